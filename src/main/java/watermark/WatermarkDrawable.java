package watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

/**
 * Chat background that draws the given bitmap stretched over the bounds and repeats the
 * watermark text over it in slanted rows.
 */
public class WatermarkDrawable extends Drawable {
    private static final float ANGLE = -30f;
    private static final float TEXT_SIZE_SP = 14f;

    private final Bitmap background;
    private final String text;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WatermarkDrawable(Context context, Bitmap background, String text, int textColorRes) {
        this.background = background;
        this.text = text == null ? "" : text;
        textPaint.setColor(ContextCompat.getColor(context, textColorRes));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics()));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (background != null) {
            canvas.drawBitmap(background, null, bounds, bitmapPaint);
        }
        if (text.isEmpty()) {
            return;
        }
        float textWidth = textPaint.measureText(text);
        float stepX = textWidth * 1.5f;
        float stepY = textPaint.getTextSize() * 5f;
        // The canvas is turned around the centre, so rows are drawn over a square large enough to
        // still cover the bounds after turning.
        int diagonal = (int) Math.hypot(bounds.width(), bounds.height());
        canvas.save();
        canvas.rotate(ANGLE, bounds.exactCenterX(), bounds.exactCenterY());
        float left = bounds.exactCenterX() - diagonal / 2f;
        float top = bounds.exactCenterY() - diagonal / 2f;
        int row = 0;
        for (float y = top; y < top + diagonal; y += stepY, row++) {
            // Every other row is shifted by half a step so the texts do not form columns.
            float start = left + (row % 2 == 0 ? 0 : stepX / 2);
            for (float x = start; x < left + diagonal; x += stepX) {
                canvas.drawText(text, x, y, textPaint);
            }
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bitmapPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
