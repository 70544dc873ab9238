package app.im.ui.view;

import app.im.StyleableIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with rounded corners and an optional border. The corner type picks the corners
 * that are rounded: 0 all four, 1 the two bottom ones (an image under a header in a bubble),
 * 2 all but the top left (a received message), 3 all but the top right (a sent message).
 */
public class RoundImageView extends ImageView {
	private final Path clipPath = new Path();
	private final RectF rect = new RectF();
	private final float[] radii = new float[8];
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mCornerType;
	private float radius;
	private boolean borderExist;

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.RoundImageView, defStyleAttr, 0);
		mCornerType = a.getInt(StyleableIds.RoundImageView_cornerType, 0);
		radius = a.getDimension(StyleableIds.RoundImageView_round_radius, 6 * density);
		borderExist = a.getBoolean(StyleableIds.RoundImageView_round_border_exist, false);
		borderPaint.setColor(a.getColor(StyleableIds.RoundImageView_round_border_color, Color.LTGRAY));
		borderPaint.setStrokeWidth(a.getDimension(StyleableIds.RoundImageView_round_border_width, density));
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	/** Whether the border is drawn (a selected item shows it). */
	public void setMBorderExist(boolean exist) {
		if (borderExist != exist) {
			borderExist = exist;
			invalidate();
		}
	}

	public void setMCornerType(int cornerType) {
		if (mCornerType != cornerType) {
			mCornerType = cornerType;
			invalidate();
		}
	}

	/** Alpha of the image only, 0 to 1; the border keeps its own colour. */
	public void setContentAlpha(float alpha) {
		setImageAlpha(Math.round(alpha * 255));
	}

	private void updateRadii() {
		// order: top left, top right, bottom right, bottom left; x and y for each
		float topLeft = radius, topRight = radius, bottomRight = radius, bottomLeft = radius;
		if (mCornerType == 1) {
			topLeft = 0;
			topRight = 0;
		} else if (mCornerType == 2) {
			topLeft = 0;
		} else if (mCornerType == 3) {
			topRight = 0;
		}
		radii[0] = radii[1] = topLeft;
		radii[2] = radii[3] = topRight;
		radii[4] = radii[5] = bottomRight;
		radii[6] = radii[7] = bottomLeft;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		updateRadii();
		rect.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		clipPath.addRoundRect(rect, radii, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
		if (borderExist) {
			float half = borderPaint.getStrokeWidth() / 2;
			rect.inset(half, half);
			clipPath.reset();
			clipPath.addRoundRect(rect, radii, Path.Direction.CW);
			canvas.drawPath(clipPath, borderPaint);
		}
	}
}
