package app.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A settings row that takes the touch as a whole: its children never get focus or clicks of
 * their own, so a tap anywhere on the row is the row's click.
 */
public class UniqueFocusLine extends LinearLayout {

	public UniqueFocusLine(Context context) {
		super(context);
		init();
	}

	public UniqueFocusLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public UniqueFocusLine(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		setClickable(true);
	}

	@Override
	public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
		return true;
	}
}
