/*
 * Point positions come from one shared geometry: startX and step put point i at startX + step * i,
 * onDraw uses that to place the line, the ticks and the knob, and onTouchEvent runs it backwards
 * by rounding a touch x to the nearest index. currentProgress is the only changing state.
 * setCurrentProgress writes it without a callback, while touches write it and call the listener
 * only when the index changes. The style attributes are read once, in the constructor.
 */
package app.im.ui.view;

import app.im.StyleableIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A font size slider: a line with totalCount evenly spaced points and a round knob on the chosen
 * one. Dragging or tapping moves the knob to the nearest point and reports that point's index.
 */
public class SetTextSizeView extends View {

	public interface OnPointResultListener {
		void onPointResult(int position);
	}

	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int totalCount;
	private float circleRadius;
	private int currentProgress;
	private OnPointResultListener listener;

	public SetTextSizeView(Context context) {
		this(context, null);
	}

	public SetTextSizeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.SetTextSizeView);
		circlePaint.setColor(a.getColor(StyleableIds.SetTextSizeView_circleColors, Color.WHITE));
		circleRadius = a.getDimension(StyleableIds.SetTextSizeView_circleRadius, 10 * density);
		linePaint.setColor(a.getColor(StyleableIds.SetTextSizeView_lineColor, Color.GRAY));
		linePaint.setStrokeWidth(a.getDimension(StyleableIds.SetTextSizeView_lineWidth, density));
		// At least two points, so step never divides by zero; an attribute value of 1 or less
		// becomes 2.
		totalCount = Math.max(2, a.getInt(StyleableIds.SetTextSizeView_totalCount, 5));
		a.recycle();
		// The knob gets a soft drop shadow one density unit below it; the software layer below
		// lets the shadow show, since hardware-accelerated drawing on older platform versions
		// ignores a shadow layer on shapes other than text.
		circlePaint.setShadowLayer(2 * density, 0, density, 0x40000000);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setOnPointResultListener(OnPointResultListener listener) {
		this.listener = listener;
	}

	/** Moves the knob to the point with this index, without telling the listener. */
	public void setCurrentProgress(int progress) {
		// Clamped to a real point: with 5 points, 7 becomes 4 and -1 becomes 0.
		currentProgress = Math.max(0, Math.min(totalCount - 1, progress));
		invalidate();
	}

	private float startX() {
		// The first point sits one radius inside the left padding, so the knob drawn there stays
		// within the padding.
		return getPaddingLeft() + circleRadius;
	}

	private float step() {
		// The width left after padding and one radius at each end, split into totalCount - 1 gaps.
		// Example: width 420, padding 10 on each side, radius 20, 5 points gives (420 - 20 - 40) /
		// 4 = 90, so points at x 30, 120, 210, 300, 390. Before layout the width is 0 and the
		// result is negative.
		return (getWidth() - getPaddingLeft() - getPaddingRight() - 2 * circleRadius) / (totalCount - 1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cy = getHeight() / 2f;
		float start = startX();
		float step = step();
		canvas.drawLine(start, cy, start + step * (totalCount - 1), cy, linePaint);
		// Each tick reaches half a radius above and below the line.
		float tick = circleRadius / 2;
		for (int i = 0; i < totalCount; i++) {
			float x = start + step * i;
			canvas.drawLine(x, cy - tick, x, cy + tick, linePaint);
		}
		canvas.drawCircle(start + step * currentProgress, cy, circleRadius, circlePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
			float step = step();
			// Inverse of the point formula: with the example geometry, x 170 gives (170 - 30) / 90
			// = 1.56, which rounds to index 2. A step of zero or less (too narrow, or not laid
			// out) gives index 0.
			int position = step <= 0 ? 0 : Math.round((event.getX() - startX()) / step);
			// Touches left of the first point or right of the last one snap to the end points.
			position = Math.max(0, Math.min(totalCount - 1, position));
			// A drag that stays near one point reports nothing more; only a change of index
			// redraws and calls the listener.
			if (position != currentProgress) {
				currentProgress = position;
				invalidate();
				if (listener != null) {
					listener.onPointResult(position);
				}
			}
			// Lifting the finger counts as a click, so click listeners and accessibility see the
			// tap.
			if (action == MotionEvent.ACTION_UP) {
				performClick();
			}
			// Consuming the down event is what makes the following move and up events arrive here.
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}
}
