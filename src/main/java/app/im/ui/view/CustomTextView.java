/*
 * A TextView that reads the text and customHint attributes as string resource ids, resolves them
 * through ResourceUtils, and applies them only when the result is non-empty. Each lookup runs in
 * its own try, so a failure on the text does not stop the hint.
 */
package app.im.ui.view;

import app.im.StyleableIds;
import im.utils.ResourceUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {

	private void applyAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.CustomTextView);

			try {
				String rawText = typedArray.getString(StyleableIds.CustomTextView_text);
				int textResId = typedArray.getResourceId(StyleableIds.CustomTextView_text, -1);
				// throws for a missing resource id, which skips the lookup
				String resIdEntryName = this.getResources().getResourceEntryName(textResId);
				String textStrings = ResourceUtils.getString(context, textResId);
				if (!TextUtils.isEmpty(textStrings)) {
					this.setText(textStrings);
				}
			} catch (Exception e) {
				;
			}

			try {
				// -1 comes back when the attribute is not a reference. getResourceEntryName then
				// throws Resources.NotFoundException and the hint is skipped.
				int hintResId = typedArray.getResourceId(StyleableIds.CustomTextView_customHint, -1);
				String editIdEntryName = this.getResources().getResourceEntryName(hintResId);
				String hintStrings = ResourceUtils.getString(context, hintResId);
				if (!TextUtils.isEmpty(hintStrings)) {
					this.setHint(hintStrings);
				}
			} catch (Exception e) {
				;
			}

			// Recycled only after both attributes are read.
			typedArray.recycle();
		}

	}

	public CustomTextView(Context context) {
		super(context);
		this.applyAttributes(context, null);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.applyAttributes(context, attrs);
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.applyAttributes(context, attrs);
	}
}
