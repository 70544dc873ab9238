package app.im.ui.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Draws a solid black speech bubble whose downward arrow sits in a 25-pixel strip at the bottom of
 * its bounds. The body is a rectangle with 4dp rounded corners, traced clockwise from the
 * top-left.
 */
public class HintBubbleDrawable extends Drawable {
    private Paint paint = new Paint();
    private Path path;
    private int arrowOffset = 0;

    public HintBubbleDrawable(int arrowOffset) {
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        path = new Path();
        this.arrowOffset = arrowOffset;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        int height, width;
        height = getBounds().height();
        width = getBounds().width();

        // The corner radius is scaled by the system display density, so 4dp becomes 12 pixels at
        // density 3.
        float density = Resources.getSystem().getDisplayMetrics().density;
        float radius = 4 * density;

        path.reset();
        path.moveTo(radius, 0);
        path.lineTo(width - radius, 0);
        path.arcTo(new RectF(width - radius * 2, 0, width, radius * 2), -90, 90);

        path.lineTo(width, radius);
        path.lineTo(width, height - 25 - radius);

        path.arcTo(new RectF(width - radius * 2, height - 25 - radius * 2, width, height - 25), 0, 90);


        // arrow position measured from the right edge; centered when out of range
        int h = width - arrowOffset;
        // The arrow is 20 pixels wide and 25 tall with its tip in the middle. For width 120 and
        // arrowOffset 40, h is 80, giving a base from 80 to 100 and a tip at 90. When centered at
        // width 120, the base runs from 70 to 50 and the tip sits at 60.
        if (h >= width - 20 || h <= 0) {
            path.lineTo((width - 20) / 2 + 20, height - 25);
            path.lineTo((width - 20) / 2 + 10, height);
            path.lineTo((width - 20) / 2, height - 25);
        } else {
            path.lineTo(h + 20, height - 25);
            path.lineTo(h + 10, height);
            path.lineTo(h, height - 25);
        }
        path.lineTo(radius, height - 25);
        path.arcTo(new RectF(0, height - 25 - radius * 2, radius * 2, height -25), 90, 90);
        path.lineTo(0, radius);
        path.arcTo(new RectF(0, 0, 2 * radius, 2 * radius), 180, 90);
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the arrow strip is left transparent on both sides of the
        // arrow.
        return PixelFormat.TRANSLUCENT;
    }
}
