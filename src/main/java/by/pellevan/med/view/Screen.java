/*
 * Reads the display metrics of the activity's default display, filling a fresh DisplayMetrics on
 * each call, and offers density, pixel size and dpi from it.
 */
package by.pellevan.med.view;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

public final class Screen {
    public static float getDensity(Activity activity) {
        return getMetrics(activity).density;
    }

    public static int getScreenWidthPixels(Activity activity) {
        return getMetrics(activity).widthPixels;
    }

    public static int getScreenHeightPixels(Activity activity) {
        return getMetrics(activity).heightPixels;
    }

    public static float getXDpi(Activity activity) {
        return getMetrics(activity).xdpi;
    }

    public static float getYDpi(Activity activity) {
        return getMetrics(activity).ydpi;
    }

    @SuppressWarnings("deprecation")
    public static DisplayMetrics getMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        // From API 17, getRealMetrics reports the full display including system decoration areas.
        // Older versions use getMetrics, which may leave those areas out.
        if (Build.VERSION.SDK_INT >= 17)
            display.getRealMetrics(dm);
        else
            display.getMetrics(dm);
        return dm;
    }
}
