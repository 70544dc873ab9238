package app.im.ui.view;

import im.utils.ScreenUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows one picture full screen: it starts scaled to the screen width, can be dragged, and can be
 * zoomed with two fingers. baseScale is the screen-width scale of the picture shown last, which
 * the renderer zooms from.
 */
public class ImagePreView extends View {
	/** The scale that makes the current picture as wide as the screen. */
	public static float baseScale = 1f;

	private ZoomableImageRenderer renderer;
	private float zoom = 1f;
	private float pendingDx;
	private float pendingDy;
	private boolean zoomChanged;
	private final GestureDetector dragDetector;
	private final ScaleGestureDetector scaleDetector;

	public ImagePreView(Context context) {
		this(context, null);
	}

	public ImagePreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				pendingDx += distanceX;
				pendingDy += distanceY;
				invalidate();
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom = Math.max(1f, Math.min(4f, zoom * detector.getScaleFactor()));
				zoomChanged = true;
				invalidate();
				return true;
			}
		});
	}

	public void setImageBitmap(Bitmap bitmap) {
		if (bitmap == null || bitmap.getWidth() == 0) {
			renderer = null;
		} else {
			baseScale = ScreenUtils.screenWidth() / (float) bitmap.getWidth();
			zoom = 1f;
			renderer = new ZoomableImageRenderer(getContext(), bitmap);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (renderer == null) {
			return;
		}
		if (zoomChanged) {
			zoomChanged = false;
			renderer.zoom(canvas, zoom);
		} else {
			renderer.drawSelf(canvas, pendingDx, pendingDy, false);
		}
		pendingDx = 0;
		pendingDy = 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			dragDetector.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}
}
