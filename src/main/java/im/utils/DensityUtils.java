package im.utils;

import android.content.res.Resources;

/**
 * Conversions between dp and pixels with the density of the screen.
 */
public class DensityUtils {

    public static int dip2px(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int px2dip(float px) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }
}
