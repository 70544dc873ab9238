package im.utils;

import app.im.ui.view.EditableTextView;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * Hands each click, with the clicked view, to setupPermissionViews together with the text view,
 * activity, two views and editable text given at construction. The fields are public and final, so
 * the views a listener acts on are fixed once it exists.
 */
public final class ViewClickListener implements View.OnClickListener {
    public final Activity activity;
    public final EditableTextView editText;
    public final View firstView;
    public final View secondView;
    public final TextView textView;

    public ViewClickListener(TextView textView, Activity activity, View firstView, View secondView, EditableTextView editText) {
        this.textView = textView;
        this.activity = activity;
        this.firstView = firstView;
        this.secondView = secondView;
        this.editText = editText;
    }

    public final void onClick(View view) {
        AkeyChatUtils.setupPermissionViews(textView, activity,  firstView, secondView, editText, view);
    }
}
