/*
 * Same lookup as the button: a nonzero text id from the styled attributes is resolved through
 * ResourceUtils. A non-empty result overrides the checkbox text from XML. The context-only
 * constructor leaves the text untouched.
 */
package app.im.ui.view;

import app.im.StyleableIds;
import im.utils.ResourceUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A CheckBox whose text comes from the text attribute of CustomTextView, resolved through
 * ResourceUtils.getString so it follows the app's language.
 */
public class LanCheckBox extends CheckBox {

	private void applyAttributes(Context context, AttributeSet attrs) {
		if (attrs == null) {
			return;
		}
		TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.CustomTextView);
		int textResId = typedArray.getResourceId(StyleableIds.CustomTextView_text, 0);
		// The TypedArray is released before the string lookup, which needs only the id.
		typedArray.recycle();
		if (textResId != 0) {
			String text = ResourceUtils.getString(context, textResId);
			// With no usable text, the label set by the CheckBox superclass stays.
			if (!TextUtils.isEmpty(text)) {
				this.setText(text);
			}
		}
	}

	public LanCheckBox(Context context) {
		super(context);
	}

	public LanCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.applyAttributes(context, attrs);
	}

	public LanCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.applyAttributes(context, attrs);
	}
}
