package im.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen sizes, and undoing the density scaling that the screen adaptation applies to an
 * activity (for screens laid out in real dp).
 */
public class AutoSizeHelper {

    /** Gives the activity's resources the system's own density again. */
    public static void cancelAutoSize(Activity activity) {
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        for (DisplayMetrics metrics : new DisplayMetrics[]{activity.getResources().getDisplayMetrics(),
                activity.getApplication().getResources().getDisplayMetrics()}) {
            metrics.density = system.density;
            metrics.densityDpi = system.densityDpi;
            metrics.scaledDensity = system.scaledDensity;
            metrics.xdpi = system.xdpi;
        }
    }

    private static DisplayMetrics realMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    public static int getScreenWidth(Context context) {
        return realMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return realMetrics(context).heightPixels;
    }

    /** "1080x1920, density 3.0 (480 dpi)" */
    public static String getScreenInfo(Context context) {
        DisplayMetrics metrics = realMetrics(context);
        return metrics.widthPixels + "x" + metrics.heightPixels + ", density " + metrics.density
                + " (" + metrics.densityDpi + " dpi)";
    }
}
