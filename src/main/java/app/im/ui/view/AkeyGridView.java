package app.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that is as tall as all its rows, so it can sit inside a scrolling page without a
 * scroll of its own.
 */
public class AkeyGridView extends GridView {

	public AkeyGridView(Context context) {
		super(context);
	}

	public AkeyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AkeyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
