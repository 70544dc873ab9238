/*
 * Renders the view's text into an offscreen bitmap, recolors only the part of the glyphs that
 * falls inside a horizontal band, then copies that bitmap onto the view canvas. onDraw does not
 * call super.onDraw, so this bitmap replaces the TextView's usual drawing. setXOffset moves the
 * band's left and right edges and invalidates the view. onDraw then rebuilds the whole image from
 * the current text, paint and band.
 */
package ak.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import codec.AttrAndStyleableIds;

/**
 * 用于改变颜色
 */
public class AKChangeColorTextView extends TextView {
    String tag = "AKChangeColorTextView";
    Canvas cacheCanvas;
    Bitmap cacheBitmap;
    RectF rect;
    float xOffset;
    float xOffsetEnd;
    float progress;
    TextPaint textPaint;
    Rect textBounds = new Rect();
    Paint paint;
    float top;

    public AKChangeColorTextView(Context context) {
        this(context, null);
    }

    public AKChangeColorTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AKChangeColorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrAndStyleableIds.AKChangeColorTextView, defStyleAttr, 0);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(typedArray.getColor(AttrAndStyleableIds.AKChangeColorTextView_ak_changedColor, Color.WHITE));
        typedArray.recycle();
        // SRC_IN keeps the rectangle's color only where the bitmap already has text pixels, so the
        // band tints glyphs without filling the background around them.
        PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        paint.setXfermode(mode);
        top = 0;
        // Placeholder bounds only; onDraw resets them with rect.set before every use.
        rect = new RectF(60, 10, 110, 60);
        textPaint = getPaint();
        progress = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Skips drawing before layout, since createBitmap needs a positive width and height.
        if (width <= 0 || height <= 0) {
            return;
        }
        if (cacheBitmap == null || cacheBitmap.getWidth() != width || cacheBitmap.getHeight() != height) {
            // Sized from the measured size, and recreated whenever that size changes.
            cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            cacheCanvas = new Canvas(cacheBitmap);
        }
        if (cacheCanvas == null) {
            cacheCanvas = new Canvas(cacheBitmap);
        }
        //清屏
        cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (textPaint == null) {
            textPaint = getPaint();
        }
        String text = getText().toString();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);


        cacheCanvas.drawText(text, 0f, textBounds.height(), textPaint);

        // Example: xOffset 20, xOffsetEnd 50 and a bounds height of 30 give the band (20, 0, 50,
        // 40), so only glyph pixels between x 20 and 50 take the changed color.
        rect.set(xOffset, top, xOffsetEnd, top + textBounds.height() + 10);
        cacheCanvas.drawRect(rect, paint);
        canvas.drawBitmap(cacheBitmap, 0, 0, null);


    }

    /**
     * Both edges are in view pixels from the left; invalidate schedules onDraw so the new band
     * shows.
     */
    public void setXOffset(float offset, float xOffsetEnd) {
        xOffset = offset;
        this.xOffsetEnd = xOffsetEnd;
        invalidate();
    }

}
