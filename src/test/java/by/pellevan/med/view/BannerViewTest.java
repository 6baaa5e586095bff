/*
 * Checks AdBannerLayout and AdBannerView on a Robolectric activity. It covers where the layout
 * places the banner, how it hides the banner, and how a shown ad is sized and given its callbacks.
 * The layout and the view do their work through MainHandler, so every step is followed by draining
 * the main looper. The hdpi qualifier fixes the screen density at 1.5, which the size checks
 * depend on.
 */
package by.pellevan.med.view;

import static by.pellevan.med.TestSupport.activity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import by.pellevan.med.BannerPosition;
import by.pellevan.med.async.MainHandler;
import by.pellevan.med.common.ContextReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "hdpi")
public class BannerViewTest {
    private Activity _activity;
    private AdBannerLayout _layout;
    private AdBannerView _banner;
    private final List<String> _calls = new ArrayList<>();

    @Before
    public void setUp() {
        _activity = activity();
        _layout = new AdBannerLayout(_activity, BannerPosition.TopRight, new MainHandler());
        _banner = new AdBannerView(new ContextReference(_activity), new MainHandler());
        _layout.setView(_banner);
        idle();
    }

    private static void idle() {
        // Runs all tasks posted to the main looper; layout and view changes made through
        // MainHandler only take effect here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RelativeLayout host() {
        ViewGroup content = _activity.findViewById(android.R.id.content);
        // Takes the last child of the activity's content view, where the layout's RelativeLayout
        // is expected to sit.
        return (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
    }

    private View show(String name, AdViewContainer.Params params) {
        final String ad = name;
        TextView view = new TextView(_activity);
        view.setText("An ad of some width");
        _banner.showAd(view, params, new AdViewContainer.AdViewCallback() {
            @Override public void onShown(View adView) { _calls.add("shown " + ad); }
            @Override public void destroy() { _calls.add("destroy " + ad); }
        });
        idle();
        return view;
    }

    @Test
    public void theLayoutPlacesTheBannerAndHidesIt() {
        // TopRight maps to TOP|RIGHT gravity on the host, and BottomLeft to BOTTOM|LEFT after
        // setPosition.
        assertEquals(Gravity.TOP | Gravity.RIGHT, host().getGravity());
        _layout.setPosition(BannerPosition.BottomLeft);
        idle();
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, host().getGravity());
        assertEquals(_banner.getView(), host().getChildAt(0));

        _layout.setVisibility(false);
        idle();
        assertEquals(View.GONE, host().getVisibility());
        _layout.setVisibility(true);
        idle();
        assertEquals(View.VISIBLE, host().getVisibility());
        // Hiding a second time checks that the banner can be hidden again after being shown.
        _layout.setVisibility(false);
        idle();
        assertEquals(View.GONE, host().getVisibility());
    }

    @Test
    public void aSizedBannerIsScaledByDensity() {
        show("a", AdViewContainer.Params.BannerDefault);

        ViewGroup.LayoutParams params = _banner.getView().getLayoutParams();
        // At hdpi's density of 1.5, the expected 480 by 75 pixels correspond to 320 by 50 dp.
        assertEquals(480, params.width);
        assertEquals(75, params.height);
    }

    @Test
    public void anUnsizedBannerTakesTheAdsSizeAndEachAdIsShownOnce() {
        View first = show("a", AdViewContainer.Params.None);
        ViewGroup.LayoutParams params = _banner.getView().getLayoutParams();
        assertTrue(first.getWidth() > 0);
        // With Params.None the banner's layout params take the ad view's measured pixel size
        // instead of a density-scaled one.
        assertEquals(first.getWidth(), params.width);
        assertEquals(first.getHeight(), params.height);

        // A second layout pass of the same ad must not report it as shown again. The recorded
        // calls therefore hold shown a only once, and showing b destroys a before b is shown.
        first.requestLayout();
        idle();
        show("b", AdViewContainer.Params.None);
        assertEquals(Arrays.asList("shown a", "destroy a", "shown b"), _calls);
    }
}
