package app.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebView that takes part in nested scrolling, so a pull-to-refresh parent can pull when the
 * page is at its top, and that sends the headers given to addHttpHeader with every page it loads.
 */
public class NestedScrollWebView extends WebView {
	private final Map<String, String> headers = new HashMap<>();
	private final int[] consumed = new int[2];
	private final int[] offset = new int[2];
	private float lastY;

	public NestedScrollWebView(Context context) {
		super(context);
		setNestedScrollingEnabled(true);
	}

	public NestedScrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNestedScrollingEnabled(true);
	}

	public NestedScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setNestedScrollingEnabled(true);
	}

	public void addHttpHeader(String name, String value) {
		headers.put(name, value);
	}

	@Override
	public void loadUrl(String url) {
		if (headers.isEmpty()) {
			super.loadUrl(url);
		} else {
			super.loadUrl(url, new HashMap<>(headers));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				startNestedScroll(SCROLL_AXIS_VERTICAL);
				break;
			case MotionEvent.ACTION_MOVE: {
				int dy = (int) (lastY - event.getY());
				lastY = event.getY();
				// The parent may take part of the move first; at the top of the page the rest
				// goes to it after the page has scrolled what it could.
				if (dispatchNestedPreScroll(0, dy, consumed, offset)) {
					dy -= consumed[1];
				}
				int before = getScrollY();
				boolean handled = super.onTouchEvent(event);
				int used = getScrollY() - before;
				dispatchNestedScroll(0, used, 0, dy - used, offset);
				return handled;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				stopNestedScroll();
				break;
			default:
				break;
		}
		return super.onTouchEvent(event);
	}
}
