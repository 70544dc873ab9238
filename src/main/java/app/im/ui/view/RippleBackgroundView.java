/*
 * The constructor does all the setup: it reads the attributes, adds amount ring views centred in
 * the layout, and builds one AnimatorSet. In that set each ring scales from 1 to scale and fades
 * from opaque to clear, repeating forever. Ring i starts i * duration / amount after the first, so
 * the rings leave the centre at even intervals. All rings draw with one shared Paint.
 * startRippleAnimation and stopRippleAnimation show or hide the rings and start or end the set,
 * and the animating flag makes repeated calls do nothing.
 */
package app.im.ui.view;

import app.im.StyleableIds;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Rings that grow out from the centre and fade, one after another, while the ripple animation
 * runs (around the avatar of an incoming call, for example). Number, colour, size, speed and
 * fill or stroke come from the RippleBackgroundView attributes.
 */
public class RippleBackgroundView extends RelativeLayout {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<View> rings = new ArrayList<>();
	private AnimatorSet animatorSet;
	private boolean animating;

	public RippleBackgroundView(Context context) {
		this(context, null);
	}

	public RippleBackgroundView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RippleBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.RippleBackgroundView, defStyleAttr, 0);
		int color = a.getColor(StyleableIds.RippleBackgroundView_ripple_color, Color.parseColor("#663A7AE0"));
		float strokeWidth = a.getDimension(StyleableIds.RippleBackgroundView_ripple_width, 2 * density);
		float radius = a.getDimension(StyleableIds.RippleBackgroundView_ripple_radius, 32 * density);
		int duration = a.getInt(StyleableIds.RippleBackgroundView_ripple_duration, 3000);
		// At least one ring, so the delay division below never divides by zero.
		int amount = Math.max(1, a.getInt(StyleableIds.RippleBackgroundView_ripple_amount, 6));
		float scale = a.getFloat(StyleableIds.RippleBackgroundView_ripple_scale, 6f);
		// ripple_type 1 strokes the rings; any other value fills them.
		boolean stroke = a.getInt(StyleableIds.RippleBackgroundView_ripple_type, 0) == 1;
		a.recycle();

		paint.setColor(color);
		paint.setStyle(stroke ? Paint.Style.STROKE : Paint.Style.FILL);
		// With a fill, the stroke width is 0, so onDraw's inset leaves the full radius.
		paint.setStrokeWidth(stroke ? strokeWidth : 0);

		// Example: at density 2, a 32dp radius and a 2dp stroke give 64 and 4 px, so each ring
		// view is 2 * 68 = 136 px square.
		int size = (int) (2 * (radius + strokeWidth));
		// With the defaults this is 3000 / 6 = 500 ms between rings.
		int delay = duration / amount;
		List<Animator> animators = new ArrayList<>();
		for (int i = 0; i < amount; i++) {
			View ring = new View(context) {
				@Override
				protected void onDraw(Canvas canvas) {
					float r = Math.min(getWidth(), getHeight()) / 2f;
					// Insetting by the stroke width keeps the centred stroke inside the view
					// bounds.
					canvas.drawCircle(r, r, r - paint.getStrokeWidth(), paint);
				}
			};
			// Rings stay hidden until the animation starts.
			ring.setVisibility(INVISIBLE);
			LayoutParams lp = new LayoutParams(size, size);
			lp.addRule(CENTER_IN_PARENT, TRUE);
			addView(ring, lp);
			rings.add(ring);
			animators.add(repeat(ObjectAnimator.ofFloat(ring, "scaleX", 1f, scale), duration, i * delay));
			animators.add(repeat(ObjectAnimator.ofFloat(ring, "scaleY", 1f, scale), duration, i * delay));
			animators.add(repeat(ObjectAnimator.ofFloat(ring, "alpha", 1f, 0f), duration, i * delay));
		}
		animatorSet = new AnimatorSet();
		// An interpolator set on the AnimatorSet is applied to each of its child animators.
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animatorSet.playTogether(animators);
	}

	private static ObjectAnimator repeat(ObjectAnimator animator, int duration, int delay) {
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.RESTART);
		// The start delay applies only before the first run; repeats restart at once, so each ring
		// keeps its offset.
		animator.setStartDelay(delay);
		animator.setDuration(duration);
		return animator;
	}

	public void startRippleAnimation() {
		if (animating) {
			return;
		}
		for (View ring : rings) {
			ring.setVisibility(VISIBLE);
		}
		animatorSet.start();
		animating = true;
	}

	public void stopRippleAnimation() {
		if (!animating) {
			return;
		}
		// end() jumps every animator to its end values; the rings are then hidden, and a later
		// start begins again from the start values.
		animatorSet.end();
		for (View ring : rings) {
			ring.setVisibility(INVISIBLE);
		}
		animating = false;
	}
}
