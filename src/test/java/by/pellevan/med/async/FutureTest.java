/*
 * Checks how Future chains built on HandlerPromise reach their final Mapping. A value passes
 * through each map, a map that throws skips the maps after it and lands in recover, and a promise
 * rejected before its chain is attached still reaches recover. Results appear in _seen only after
 * the main looper is idled.
 */
package by.pellevan.med.async;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FutureTest {
    private final List<String> _seen = new ArrayList<>();

    /**
     * The final step of every chain; it logs either the value or the error message, so each chain
     * adds exactly one entry.
     */
    private Mapping<Integer, Void> record() {
        return new Mapping<Integer, Void>() {
            @Override
            public Result<Void> map(Integer it) {
                _seen.add("value " + it);
                return result();
            }

            @Override
            public Result<Void> recover(Exception e) {
                _seen.add("error " + e.getMessage());
                return result();
            }
        };
    }

    /**
     * It overrides only map, so an error passes straight through it to the next step, which the
     * thrown and rejected chains rely on.
     */
    private static Mapping<Integer, Integer> plusOne() {
        return new Mapping<Integer, Integer>() {
            @Override
            public Result<Integer> map(Integer it) {
                return result(it + 1);
            }
        };
    }

    @Test
    public void chainsDeliverAValueAThrownMapAndARejection() {
        HandlerPromise<Integer> value = new HandlerPromise<>(new MainHandler());
        // 1 becomes 2 in plusOne and is recorded as "value 2".
        value.getFuture().then(plusOne()).then(record());
        value.resolve(1);

        HandlerPromise<Integer> thrown = new HandlerPromise<>(new MainHandler());
        thrown.getFuture().then(new Mapping<Integer, Integer>() {
            @Override
            public Result<Integer> map(Integer it) throws Exception {
                throw new Exception("thrown");
            }
        }).then(plusOne()).then(record());
        thrown.resolve(1);

        // A rejection skips every map on its way to a recover.
        HandlerPromise<Integer> rejected = new HandlerPromise<>(new MainHandler());
        // The promise settles before then is called, so the chain attaches to a promise that is
        // already rejected.
        rejected.reject(new Exception("rejected"));
        rejected.getFuture().then(plusOne()).then(record());

        // This runs the callbacks posted to the main looper and settles all three chains; the set
        // comparison ignores their relative order.
        shadowOf(Looper.getMainLooper()).idle();
        // Each chain runs in order; the three chains interleave.
        assertEquals(new HashSet<>(Arrays.asList("value 2", "error thrown", "error rejected")), new HashSet<>(_seen));
    }
}
