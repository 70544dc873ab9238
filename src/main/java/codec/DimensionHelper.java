package codec;

import android.content.Context;
import android.util.TypedValue;

/**
 * Helper for playing with dimensions.
 */
public class DimensionHelper {
    /**
     * 将dip 或 dp 值转换为px值，保证尺寸大小不变
     *
     * @param context  上下文
     * @param dipValue dp值
     * @return px值
     */
    public static int dipToPx(Context context, float dipValue) {
        // The cast truncates toward zero. For example, 10.7 px becomes 10 px. The scale comes from
        // the current display metrics.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dipValue, context.getResources().getDisplayMetrics());

    }
}
