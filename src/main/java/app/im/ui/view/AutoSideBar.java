package app.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A letter index that shows only the letters given to setB (in the order of k) and is as tall as
 * those letters need (SideBar's measure), unless its height is fixed by the layout.
 */
public class AutoSideBar extends SideBar {
	/** Every letter the bar can show, in display order. */
	public static String[] k = LETTERS;

	public AutoSideBar(Context context) {
		super(context);
	}

	public AutoSideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * @param b the letters to show; null entries (at the end of a partly filled array) are skipped
	 */
	public void setB(String[] b) {
		int count = 0;
		for (String s : b) {
			if (s != null) {
				count++;
			}
		}
		String[] shown = new String[count];
		int i = 0;
		for (String s : b) {
			if (s != null) {
				shown[i++] = s;
			}
		}
		letters = shown;
		requestLayout();
		invalidate();
	}
}
