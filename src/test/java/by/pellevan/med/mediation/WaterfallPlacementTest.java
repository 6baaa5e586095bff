/*
 * Runs whole waterfall walks through WaterfallPlacement, with plugins set up by TestSupport and
 * waterfalls stored in the registry, and checks the order of the callbacks each walk emits. All
 * placements in a test share one WaterfallBus and one Registry. The listener added in setUp writes
 * every bus callback into _events as a short string. fetch clears that log, starts a walk, drains
 * the registry's pending work, and returns a copy, so each assertion sees the events of one walk
 * only. In these expectations, applovin items and saypromo items with an empty last field report
 * no fill, while saypromo items with a placement such as p1 fill.
 */
package by.pellevan.med.mediation;

import static by.pellevan.med.TestSupport.idle;
import static by.pellevan.med.TestSupport.initPlugins;
import static by.pellevan.med.TestSupport.registry;
import static by.pellevan.med.TestSupport.storeWaterfalls;
import static by.pellevan.med.TestSupport.waterfall;
import static org.junit.Assert.assertEquals;

import by.pellevan.med.AdType;
import by.pellevan.med.LineItem;
import by.pellevan.med.common.Registry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WaterfallPlacementTest {
    private Registry _reg;
    private final WaterfallBus _bus = new WaterfallBus();
    private final List<String> _events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        _reg = registry();
        // Each callback becomes one string so a whole walk can be checked with a single list
        // comparison. Error and no-fill entries carry the item id; failure entries carry the
        // placement id and the code.
        _bus.addListener(1, new WaterfallBus.Listener() {
            @Override public void onItemReady(LineItem item) { _events.add("ready " + item.getId()); }
            @Override public void onItemNoFill(LineItem item) { _events.add("nofill " + item.getId()); }
            @Override public void onItemError(LineItem item, int code, String message) { _events.add("error " + item.getId() + " " + code); }
            @Override public void onWaterfallFailed(String id, int code, String message) { _events.add("failed " + id + " " + code); }
        });
    }

    private WaterfallPlacement placement(String id, AdType adType) {
        // Each placement gets its own WaterfallHandler but uses the test's shared bus and
        // registry, so the events of every placement in a test reach the same _events log.
        return new WaterfallPlacement(id, new WaterfallHandler(adType, _bus, _reg), _bus, _reg);
    }

    private List<String> fetch(WaterfallPlacement placement) {
        // Clearing first drops events left by setup or by an earlier walk. The copy returned at
        // the end stays unchanged when a later fetch clears _events again.
        _events.clear();
        placement.fetch();
        // The walk only progresses when the registry's queued work is run, so without this the
        // returned list would be empty or partial.
        idle(_reg);
        return new ArrayList<>(_events);
    }

    @Test
    public void walksToTheItemThatFills() {
        initPlugins(_reg);
        storeWaterfalls(_reg, waterfall("b", "banner", null, "al-1:applovin:", "sp-1:saypromo:p1"));

        // al-1 reports no fill, so the walk moves on to sp-1, which fills and ends the walk
        // without a failure event.
        assertEquals(Arrays.asList("nofill al-1", "ready sp-1"), fetch(placement("b", AdType.Banner)));
    }

    @Test
    public void aWalkWithNoFillFailsAtTheBottomOrAfterAFullCircle() {
        initPlugins(_reg);
        storeWaterfalls(_reg,
                waterfall("bottom", "banner", "{\"suspend\": \"bottom\", \"resume\": \"fromSpecificItem\", \"fromItemSid\": \"b\"}",
                        "a:applovin:", "b:saypromo:", "c:applovin:"),
                waterfall("circle", "banner", "{\"suspend\": \"fullCircle\", \"resume\": \"fromSpecificItem\", \"fromItemSid\": \"cb\"}",
                        "ca:applovin:", "cb:saypromo:", "cc:applovin:"));
        WaterfallPlacement bottom = placement("bottom", AdType.Banner);
        WaterfallPlacement circle = placement("circle", AdType.Banner);

        // The first walk of a placement starts at the top, the next where the strategy says.
        assertEquals(Arrays.asList("nofill a", "nofill b", "nofill c", "failed bottom -200"), fetch(bottom));
        assertEquals(Arrays.asList("nofill b", "nofill c", "failed bottom -200"), fetch(bottom));
        // This first walk is run only so the placement has walked once and the next walk starts at
        // cb; its events are not checked.
        fetch(circle);
        // Starting at cb, the walk runs cb, then cc, wraps to ca, and fails before reaching cb
        // again. That is one full circle of three items.
        assertEquals(Arrays.asList("nofill cb", "nofill cc", "nofill ca", "failed circle -200"), fetch(circle));
    }

    @Test
    public void theNextFetchResumesAsTheStrategySays() {
        initPlugins(_reg);
        storeWaterfalls(_reg,
                waterfall("latest", "banner", "{\"suspend\": \"bottom\", \"resume\": \"fromLatestItem\"}", "la:applovin:", "lb:saypromo:p1"),
                waterfall("top", "banner", "{\"suspend\": \"bottom\", \"resume\": \"fromTopItem\"}", "ta:applovin:", "tb:saypromo:p1"),
                waterfall("failed", "banner", "{\"suspend\": \"bottom\", \"resume\": \"fromLatestItem\"}", "fa:applovin:", "fb:saypromo:"));
        WaterfallPlacement latest = placement("latest", AdType.Banner);
        WaterfallPlacement top = placement("top", AdType.Banner);
        WaterfallPlacement failed = placement("failed", AdType.Banner);

        // The first walk is la no fill then lb ready. Under fromLatestItem the second walk starts
        // at lb, which fills at once.
        fetch(latest);
        assertEquals(Arrays.asList("ready lb"), fetch(latest));
        // Under fromTopItem the second walk repeats the first one from ta.
        fetch(top);
        assertEquals(Arrays.asList("nofill ta", "ready tb"), fetch(top));
        // A failed walk starts again from the top even under fromLatestItem.
        fetch(failed);
        assertEquals(Arrays.asList("nofill fa", "nofill fb", "failed failed -200"), fetch(failed));
    }

    @Test
    public void aMissingEmptyOrMistypedWaterfallFails() {
        initPlugins(_reg);
        storeWaterfalls(_reg,
                waterfall("empty", "banner", null),
                waterfall("inter", "interstitial", null, "a:saypromo:p1"));

        // The code tells the cases apart: -201 when no waterfall is stored under the id, -202 when
        // the waterfall has no items, and -203 when its ad type is interstitial but the placement
        // is a Banner.
        assertEquals(Arrays.asList("failed none -201"), fetch(placement("none", AdType.Banner)));
        assertEquals(Arrays.asList("failed empty -202"), fetch(placement("empty", AdType.Banner)));
        assertEquals(Arrays.asList("failed inter -203"), fetch(placement("inter", AdType.Banner)));
    }

    @Test
    public void anItemOfAnUninitializedNetworkIsSkipped() {
        // No init configs: both plugins need one, so both stay Idle.
        _reg.initManager.initPlugins();
        storeWaterfalls(_reg, waterfall("b", "banner", null, "a:applovin:zone", "b:saypromo:p1"));

        // Both items are skipped without a no-fill event, so the walk goes straight to the -200
        // failure.
        assertEquals(Arrays.asList("failed b -200"), fetch(placement("b", AdType.Banner)));
    }

    @Test
    public void stopFetchingDropsTheWalkInProgress() {
        initPlugins(_reg);
        storeWaterfalls(_reg, waterfall("b", "banner", "{\"suspend\": \"bottom\", \"resume\": \"fromLatestItem\"}", "a:applovin:", "b:saypromo:p1"));
        WaterfallPlacement placement = placement("b", AdType.Banner);
        fetch(placement);

        // The walk is started and stopped before idle runs any of its steps, so it logs nothing.
        placement.fetch();
        placement.stopFetching();
        idle(_reg);
        _events.clear();

        // After the first walk ended on b, fromLatestItem would resume at b. The list starting at
        // a shows that the walk after a stopped one starts from the top.
        assertEquals(Arrays.asList("nofill a", "ready b"), fetch(placement));
    }
}
