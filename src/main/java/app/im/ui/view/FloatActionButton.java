/*
 * Custom view that draws one icon bitmap, shrunk to 60% of its source size, flush against its
 * bottom-right corner. The icon comes from the drawable styleable attribute in the two-argument
 * constructor or from a later call to setDrawable; the other constructors leave it unset, and
 * nothing is drawn until one is supplied. setColor and setShadow configure shadowPaint and request
 * a redraw.
 */
package app.im.ui.view;

import app.im.StyleableIds;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class FloatActionButton extends View {

    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int color;
    /**
     * Null until a drawable is supplied; onDraw skips drawing while it is null.
     */
    private Bitmap bitmap;

    public FloatActionButton(Context context) {
        super(context);
    }

    @TargetApi(13)
    public FloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.FloatingActionButton);
        Drawable drawable = a.getDrawable(StyleableIds.FloatingActionButton_drawable);
        // The drawable is read before recycling because the TypedArray must not be used
        // afterwards.
        a.recycle();
        if (drawable != null) {
            // Any drawable that is not a BitmapDrawable throws ClassCastException here.
            Bitmap temp = ((BitmapDrawable) drawable).getBitmap();

            Matrix matrix = new Matrix();
            int width = temp.getWidth();
            int height = temp.getHeight();
            // Both axes scale by 0.6, so a 100x100 source yields a 60x60 bitmap, filtered because
            // the last argument is true.
            float scaleWidth = 0.6f;
            float scaleHeight = 0.6f;
            matrix.postScale(scaleWidth, scaleHeight);

            bitmap = Bitmap.createBitmap(temp, 0, 0, width, height, matrix, true);
        }

        // Ensures onDraw runs for this view.
        setWillNotDraw(false);
        shadowPaint.setAntiAlias(true);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = wm.getDefaultDisplay();
        Point size = new Point();
        mDisplay.getSize(size);
    }
    public FloatActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bitmap != null) {
            // The offsets align the bitmap to the bottom-right: in a 100x100 view, a 60x60 bitmap
            // is drawn from (40, 40).
            canvas.drawBitmap(bitmap, getWidth() - bitmap.getWidth(), getHeight() - bitmap.getHeight(), bitmapPaint);
        }
    }

    public void setColor(int color) {
        this.color = color;
        shadowPaint.setColor(color);
        invalidate();
    }

    public void setDrawable(int resId) {
        // Same cast and 0.6 scaling as the constructor, replacing any earlier bitmap.
        Bitmap temp = ((BitmapDrawable) getResources().getDrawable(resId)).getBitmap();

        Matrix matrix = new Matrix();
        int width = temp.getWidth();
        int height = temp.getHeight();
        float scaleWidth = 0.6f;
        float scaleHeight = 0.6f;
        matrix.postScale(scaleWidth, scaleHeight);

        bitmap = Bitmap.createBitmap(temp, 0, 0, width, height, matrix, true);
        invalidate();
    }

    public void setShadow(float radius, float dx, float dy, int color) {
        shadowPaint.setShadowLayer(radius, dx, dy, color);
        invalidate();
    }
}
