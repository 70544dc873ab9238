/*
 * Part of the stand-in for the PDF-signing SDK (com.almetix), which no registry serves.
 * The handwriting layer: strokes follow the finger with the current pen (size, colour and type:
 * 0 ballpoint, 1 brush, 2 pencil, 3 water pen) until they are cleared.
 */
package com.almetix.iapppdf.ui.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PDFHandWriteView extends View {

    private static final int TYPE_BRUSH = 1;
    private static final int TYPE_PENCIL = 2;
    private static final int TYPE_WATER_PEN = 3;

    private static final class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    private final List<Stroke> strokes = new ArrayList<>();
    private Stroke current;
    private int penSize = 2;
    private int penColor = 0xFF000000;
    private int penType;

    public PDFHandWriteView(Context context) {
        super(context);
    }

    public PDFHandWriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Pen for the strokes drawn from now on. */
    public void setPenInfo(int size, int color, int type) {
        penSize = size;
        penColor = color;
        penType = type;
    }

    /** Removes every stroke. */
    public void doClearHandwriteInfo() {
        strokes.clear();
        current = null;
        invalidate();
    }

    /** Whether there is handwriting to save. */
    public boolean canSave() {
        return !strokes.isEmpty();
    }

    private Paint newPaint() {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setColor(penColor);
        // Half the pen size in dp is the stroke width; the pencil is thinner and lighter, the
        // water pen half transparent.
        float width = Math.max(1f, penSize * getResources().getDisplayMetrics().density / 2f);
        switch (penType) {
            case TYPE_PENCIL:
                p.setStrokeWidth(Math.max(1f, width / 2f));
                p.setAlpha(200);
                break;
            case TYPE_WATER_PEN:
                p.setStrokeWidth(width);
                p.setAlpha(128);
                break;
            case TYPE_BRUSH:
                p.setStrokeWidth(width);
                p.setStrokeCap(Paint.Cap.SQUARE);
                break;
            default:
                p.setStrokeWidth(width);
                break;
        }
        return p;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke(newPaint());
                current.path.moveTo(x, y);
                strokes.add(current);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.path.lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                current = null;
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Stroke s : strokes) {
            canvas.drawPath(s.path, s.paint);
        }
    }
}
