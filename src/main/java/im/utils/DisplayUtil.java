package im.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * DensityUtils plus sp conversion and the screen's size and shape.
 */
public class DisplayUtil extends DensityUtils {

    public static int sp2px(float sp) {
        float scaledDensity = Resources.getSystem().getDisplayMetrics().scaledDensity;
        return (int) (sp * scaledDensity + 0.5f);
    }

    private static DisplayMetrics realMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    /** Width over height of the screen, e.g. 1080x1920 gives 0.5625. */
    public static float getRatioPixel(Activity activity) {
        DisplayMetrics metrics = realMetrics(activity);
        return (float) metrics.widthPixels / metrics.heightPixels;
    }

    public static int getHeightPixels(Activity activity) {
        return realMetrics(activity).heightPixels;
    }
}
