/*
 * Clips the canvas to a circle centred in the view, with a radius of half the shorter side, before
 * ImageView draws, so anything outside the circle is cut off. The clip path is reused on every
 * draw, and restoreToCount removes the clip afterwards.
 */
package app.im.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image cut to a circle, for logos and avatars.
 */
public class RoundImgView extends ImageView {
	private final Path clip = new Path();

	public RoundImgView(Context context) {
		super(context);
	}

	public RoundImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImgView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Example: a 200 by 120 view gives a circle of radius 60 centred at (100, 60).
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		clip.reset();
		clip.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
