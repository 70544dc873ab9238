/*
 * Shows a CommonDialog built from a text-entry layout, returns what the user typed, and lets
 * callers cap its length and line count.
 */
package app.im.ui.view;

import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;

import app.im.ResourceIds;
import app.im.ResourceIds2;

public class EditTextDialog extends CommonDialog {
	
	private EditText editText;

	public EditTextDialog(Context context) {
		super(context, ResourceIds2.dialog_edittext);
		// Runs after the superclass constructor so that the edit field is looked up only once the
		// layout id has been handed on.
		initViews();
	}

	private void initViews() {
		editText = (EditText) findViewById(ResourceIds.dialog_edit);
	}
	
	public String getEditeInput() {
		return editText.getText().toString();
	}
	
	public String getInputText() {
		return editText.getText().toString();
	}
	
	public void setMaxInputLength(int length) {
		// setFilters replaces the whole filter array, so any earlier filters are dropped and only
		// this length cap applies.
		InputFilter[] filters = {new InputFilter.LengthFilter(length)};
		editText.setFilters(filters);
	}
	
	public void setMaxInputLines(int lines) {
		editText.setMaxLines(lines);
	}
}
