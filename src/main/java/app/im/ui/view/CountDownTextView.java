package app.im.ui.view;

import im.utils.ResourceUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A "get the code again" text: startCountDown() disables it and counts 60 seconds down in the
 * counting text, then it shows the retry text and can be clicked again.
 */
public class CountDownTextView extends TextView {
	private static final int COUNT_DOWN_SECONDS = 60;

	private int color;
	private int enableColor;
	private int ingTextRes;
	private String retryText;
	private int secondsLeft;
	private boolean counting;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			secondsLeft--;
			if (secondsLeft <= 0) {
				finishCountDown();
			} else {
				showCounting();
				postDelayed(this, 1000);
			}
		}
	};

	public CountDownTextView(Context context) {
		super(context);
		color = getCurrentTextColor();
		enableColor = color;
	}

	public CountDownTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		color = getCurrentTextColor();
		enableColor = color;
	}

	public CountDownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		color = getCurrentTextColor();
		enableColor = color;
	}

	/** @param color the text color while it can be clicked */
	public void setColor(int color) {
		this.color = color;
		if (!counting) {
			setTextColor(color);
		}
	}

	/** @param enableColor the text color while counting down, when it cannot be clicked */
	public void setEnableColor(int enableColor) {
		this.enableColor = enableColor;
		if (counting) {
			setTextColor(enableColor);
		}
	}

	/** @param resId a string resource formatted with the seconds left */
	public void setIngText(int resId) {
		ingTextRes = resId;
	}

	public void setRetryText(String retryText) {
		this.retryText = retryText;
		if (!counting) {
			setText(retryText);
		}
	}

	public void startCountDown() {
		removeCallbacks(tick);
		counting = true;
		secondsLeft = COUNT_DOWN_SECONDS;
		setEnabled(false);
		setTextColor(enableColor);
		showCounting();
		postDelayed(tick, 1000);
	}

	private void showCounting() {
		if (ingTextRes != 0) {
			setText(ResourceUtils.getString(getContext(), ingTextRes, secondsLeft));
		} else {
			setText(String.valueOf(secondsLeft));
		}
	}

	private void finishCountDown() {
		counting = false;
		setEnabled(true);
		setTextColor(color);
		if (retryText != null) {
			setText(retryText);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(tick);
		super.onDetachedFromWindow();
	}
}
