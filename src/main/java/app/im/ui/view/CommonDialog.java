/*
 * A dialog in the CommonDialog style that inflates a layout into a LinearLayout styled as
 * DialogLayout and binds a content text, a title text, a title container and a DialogButtons row
 * by id. The title and content setters do nothing when those views are absent. The button setters
 * hand names and one listener to DialogButtons. Only the one-argument constructor also cancels
 * auto sizing when given an Activity.
 */
package app.im.ui.view;

import app.im.LayoutIds;
import app.im.ResourceIds;
import app.im.StyleResources;
import im.utils.AutoSizeHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CommonDialog extends Dialog {
	/**
	 * Ids of the button views, letting a shared click listener tell which button was pressed.
	 */
	public static final int BUTTON_1 = app.im.ResourceIds.dialog_btn1;
	public static final int BUTTON_2 = app.im.ResourceIds.dialog_btn2;
	public static final int BUTTON_3 = app.im.ResourceIds.dialog_btn3;
	protected TextView contentText;
	protected TextView titleText;
	protected DialogButtons buttons;
	private View titleContainer;

	private void bindViews(Context context, View contentView) {
		this.setContentView(contentView);
		this.contentText = (TextView) contentView.findViewById(ResourceIds.dialog_content);
		this.titleText = (TextView) contentView.findViewById(ResourceIds.dialog_title);
		this.titleContainer = contentView.findViewById(ResourceIds.dialog_titles);
		this.buttons = (DialogButtons) contentView.findViewById(ResourceIds.dialog_buttons);
	}

	public CommonDialog(Context context) {
		super(context, StyleResources.CommonDialog);
		LinearLayout linearLayout = new LinearLayout(context, null, StyleResources.DialogLayout);
		LayoutInflater inflater = LayoutInflater.from(context);
		// With a non-null root, inflate attaches the layout and returns the root, so contentView
		// is the LinearLayout wrapper and the lookups search inside it.
		View contentView = inflater.inflate(LayoutIds.dialog_tip, linearLayout);
		this.bindViews(context, contentView);
		if (context instanceof Activity) {
			AutoSizeHelper.cancelAutoSize((Activity) context);
		}

	}

	public CommonDialog(Context context, int layoutID) {
		super(context, StyleResources.CommonDialog);
		LinearLayout linearLayout = new LinearLayout(context, null, StyleResources.DialogLayout);
		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(layoutID, linearLayout);
		this.bindViews(context, contentView);
	}

	public void dismiss() {
		try {
			// Any exception from the superclass dismiss is swallowed, so a failed dismiss is
			// silently ignored.
			super.dismiss();
		} catch (Exception e) {
			;
		}

	}

	public void setButtons(String[] names, View.OnClickListener listener) {
		this.buttons.setButtons(names, listener);
	}

	public void setContent(CharSequence text) {
		if (this.contentText != null) {
			this.contentText.setText(text);
		}

	}

	/**
	 * Setting a title also shows its container. A layout with no title view hides the container
	 * instead.
	 */
	public void setTitle(CharSequence text) {
		if (this.titleText != null) {
			this.titleText.setText(text);
			this.titleContainer.setVisibility(View.VISIBLE);
		} else {
			this.titleContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Each id is resolved to a string in order, then passed on as in the string-array version.
	 */
	public void setButtons(int[] ids, View.OnClickListener listener) {
		int length = ids.length;
		String[] names = new String[length];
		Resources resources = this.getContext().getResources();

		for (int ii = 0; ii < length; ++ii) {
			names[ii] = resources.getString(ids[ii]);
		}

		this.buttons.setButtons(names, listener);
	}

	public void setContent(int id) {
		if (this.contentText != null) {
			this.contentText.setText(id);
		}

	}

	public void setTitle(int id) {
		if (this.titleText != null) {
			this.titleText.setText(id);
			this.titleContainer.setVisibility(View.VISIBLE);
		} else {
			this.titleContainer.setVisibility(View.GONE);
		}

	}
}
