/*
 * Stand-in for AndroidAutoSize (me.jessyan.autosize), which no registry serves: scales the
 * screen density so that the configured design width (or height) in dp fills the screen.
 */
package me.jessyan.autosize;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import me.jessyan.autosize.unit.UnitsManager;

public final class AutoSize {

    private AutoSize() {
    }

    /**
     * Sets AutoSize up in a process where it is not yet: records the screen and registers the
     * per-activity adaptation.
     */
    public static void initCompatMultiProcess(Context context) {
        AutoSizeConfig.getInstance().init(context);
    }

    /** Adapts the activity, and the application, to the global design size. */
    public static void autoConvertDensityOfGlobal(Activity activity) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        config.init(activity);
        if (config.isBaseOnWidth()) {
            autoConvertDensity(activity, config.getDesignWidthInDp(), true);
        } else {
            autoConvertDensity(activity, config.getDesignHeightInDp(), false);
        }
    }

    /**
     * The density becomes screen pixels / design dp along the chosen side. Text is scaled in
     * step only when sp is supported. A design size of 0 (not set) leaves the density as is.
     */
    static void autoConvertDensity(Activity activity, float sizeInDp, boolean isBaseOnWidth) {
        if (sizeInDp <= 0) {
            return;
        }
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        int screenSize = isBaseOnWidth ? config.getScreenWidth() : config.getScreenHeight();
        float targetDensity = screenSize / sizeInDp;
        int targetDensityDpi = (int) (targetDensity * DisplayMetrics.DENSITY_DEFAULT);
        float targetScaledDensity = targetDensity * (config.getInitScaledDensity() / config.getInitDensity());
        setDensity(activity, targetDensity, targetDensityDpi, targetScaledDensity);
    }

    /** Puts the activity and the application back to the system density. */
    static void cancelAdapt(Activity activity) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        setDensity(activity, config.getInitDensity(), config.getInitDensityDpi(), config.getInitScaledDensity());
    }

    private static void setDensity(Activity activity, float density, int densityDpi, float scaledDensity) {
        setDensity(activity.getResources().getDisplayMetrics(), density, densityDpi, scaledDensity);
        setDensity(activity.getApplication().getResources().getDisplayMetrics(), density, densityDpi, scaledDensity);
    }

    private static void setDensity(DisplayMetrics metrics, float density, int densityDpi, float scaledDensity) {
        UnitsManager units = AutoSizeConfig.getInstance().getUnitsManager();
        metrics.density = density;
        metrics.densityDpi = densityDpi;
        if (units.isSupportSP()) {
            metrics.scaledDensity = scaledDensity;
        }
    }
}
