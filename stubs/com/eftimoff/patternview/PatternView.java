/*
 * Stand-in for patternview (com.eftimoff.patternview), which no registry serves: a 3 x 3 grid of
 * dots. The user draws a pattern through the dots with one finger; when the finger lifts, the
 * pattern-detected listener is told. The pattern stays drawn until it is cleared.
 */
package com.eftimoff.patternview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.eftimoff.patternview.cells.Cell;

import java.util.ArrayList;
import java.util.List;

public class PatternView extends View {

    private static final int SIZE = 3;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Cell> pattern = new ArrayList<>();
    private final boolean[][] selected = new boolean[SIZE][SIZE];

    private OnPatternDetectedListener onPatternDetectedListener;
    private boolean drawing;
    private float fingerX;
    private float fingerY;

    /** Told when the user lifts the finger after drawing a pattern. */
    public interface OnPatternDetectedListener {
        void onPatternDetected();
    }

    /** Implemented by screens that react to the pattern being cleared. */
    public interface OnPatternClearedListener {
        void onPatternCleared();
    }

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        dotPaint.setColor(Color.LTGRAY);
        selectedPaint.setColor(0xFF4A90E2);
        pathPaint.setColor(0xFF4A90E2);
        pathPaint.setStrokeWidth(4 * density);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternDetectedListener(OnPatternDetectedListener listener) {
        onPatternDetectedListener = listener;
    }

    /** The dots of the drawn pattern, in drawing order; a copy. */
    public List<Cell> getPattern() {
        return new ArrayList<>(pattern);
    }

    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : selected) {
            java.util.Arrays.fill(row, false);
        }
        drawing = false;
        invalidate();
    }

    private float cellSize() {
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellSize() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellSize() * (row + 0.5f);
    }

    /** Adds the dot under (x, y), if any and not yet in the pattern. */
    private void hit(float x, float y) {
        float size = cellSize();
        if (size <= 0) {
            return;
        }
        int column = (int) ((x - getPaddingLeft()) / size);
        int row = (int) ((y - getPaddingTop()) / size);
        if (row < 0 || row >= SIZE || column < 0 || column >= SIZE || selected[row][column]) {
            return;
        }
        // Only the inner part of a cell counts, so a dot can be passed diagonally.
        if (Math.hypot(x - centerX(column), y - centerY(row)) > size / 3f) {
            return;
        }
        selected[row][column] = true;
        pattern.add(new Cell(row, column));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                drawing = true;
                hit(fingerX, fingerY);
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                hit(fingerX, fingerY);
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                if (!pattern.isEmpty() && onPatternDetectedListener != null) {
                    onPatternDetectedListener.onPatternDetected();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = cellSize();
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1);
            Cell b = pattern.get(i);
            canvas.drawLine(centerX(a.getColumn()), centerY(a.getRow()), centerX(b.getColumn()), centerY(b.getRow()), pathPaint);
        }
        if (drawing && !pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), fingerX, fingerY, pathPaint);
        }
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                canvas.drawCircle(centerX(column), centerY(row), size / 8f,
                        selected[row][column] ? selectedPaint : dotPaint);
            }
        }
    }
}
