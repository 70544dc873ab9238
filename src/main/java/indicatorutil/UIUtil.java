package indicatorutil;

import android.content.Context;

/**
 * Unit conversion for the tab indicator views.
 */
public final class UIUtil {

    private UIUtil() {
    }

    /** Converts dp to whole pixels for the screen density, rounding to the nearest pixel. */
    public static int dip2px(Context context, double dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5);
    }
}
