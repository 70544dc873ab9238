package app.im.ui.view;

import app.im.ResourceIds;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The row of buttons at the bottom of a CommonDialog: up to three, side by side with equal width.
 * They get the ids CommonDialog.BUTTON_1 to BUTTON_3 from left to right, so one listener can
 * tell which was pressed.
 */
public class DialogButtons extends LinearLayout {
	private static final int[] IDS = {ResourceIds.dialog_btn1, ResourceIds.dialog_btn2, ResourceIds.dialog_btn3};

	public DialogButtons(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public DialogButtons(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * Shows one button per name (at most three), in place of the buttons shown before.
	 */
	public void setButtons(String[] names, OnClickListener listener) {
		removeAllViews();
		float density = getResources().getDisplayMetrics().density;
		int count = Math.min(names.length, IDS.length);
		for (int i = 0; i < count; i++) {
			TextView button = new TextView(getContext());
			button.setId(IDS[i]);
			button.setText(names[i]);
			button.setGravity(Gravity.CENTER);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			button.setOnClickListener(listener);
			addView(button, new LayoutParams(0, (int) (48 * density), 1));
		}
	}
}
