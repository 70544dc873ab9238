/*
 * Builds its whole content in code, and both constructors run the same init. The content is a
 * vertical, rounded, translucent black panel holding an indeterminate progress bar and a title
 * view. The title view stays hidden until setTitle gives it text.
 */
package app.im.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A wait dialog: a spinning progress bar with the title as its text under it.
 */
public class ProgressDialog extends Dialog {
	private TextView titleView;

	public ProgressDialog(Context context) {
		super(context);
		init(context);
	}

	public ProgressDialog(Context context, int themeResId) {
		super(context, themeResId);
		init(context);
	}

	private void init(Context context) {
		// The title feature has to be requested before setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (20 * density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		// A high alpha byte on black gives a mostly opaque dark panel.
		bg.setColor(0xCC000000);
		bg.setCornerRadius(8 * density);
		root.setBackground(bg);
		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		root.addView(progressBar);
		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		titleView.setGravity(Gravity.CENTER);
		titleView.setPadding(0, pad / 2, 0, 0);
		titleView.setVisibility(View.GONE);
		root.addView(titleView);
		setContentView(root);
		Window window = getWindow();
		if (window != null) {
			// A transparent window background leaves only the rounded panel visible, without the
			// default dialog frame.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
		// A null or empty title hides the text view, so the panel shrinks to just the progress
		// bar.
		titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
	}
}
