/*
 * Builds the confirm dialog in code around a plain Dialog. The constructor creates every child
 * view hidden and adds them to one vertical root in a fixed order: title, message, tip, check box,
 * content frame, then button row. Each setter fills one of those views and makes it visible, so
 * the dialog shows only what the caller set. The width is stored in dp and written to the window
 * in setViewWidth and again in show. setView replaces the whole built layout with the caller's
 * view.
 */
package ak.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's confirm dialog: a title, a message, a tip, an optional check box ("journal") and up
 * to two buttons, or a view of the caller's own. The setters return this dialog so calls chain;
 * a button calls the listener it was given and the listener decides whether to dismiss.
 */
public class AKeyDialog {
    /**
     * This width is used until setViewWidth changes it. It is converted to pixels only when
     * applied.
     */
    private static final int DEFAULT_WIDTH_DP = 280;
    private static final int BUTTON_COLOR = 0xFF3A7AE0;

    private final Context context;
    private final Dialog dialog;
    private final LinearLayout root;
    private final TextView titleView;
    private final TextView messageView;
    private final TextView tipView;
    private final CheckBox journalView;
    private final FrameLayout contentLayout;
    private final LinearLayout buttonLayout;
    private final TextView negativeButton;
    private final TextView positiveButton;
    /**
     * The width is kept in dp so applyWidth converts it with the current density each time it
     * runs.
     */
    private int widthDp = DEFAULT_WIDTH_DP;

    public AKeyDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        // The framework requires window features to be requested before setContentView, which runs
        // at the end of this constructor.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The rounded white shape sits on the root. The window background is made transparent
        // below, so only the rounded shape shows.
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(8));
        root.setBackground(bg);

        titleView = newText(17, Color.BLACK);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(dp(16), dp(18), dp(16), 0);
        messageView = newText(15, 0xFF333333);
        messageView.setPadding(dp(20), dp(14), dp(20), 0);
        tipView = newText(15, 0xFF333333);
        tipView.setGravity(Gravity.CENTER);
        tipView.setPadding(dp(20), dp(18), dp(20), 0);
        // The check box stays hidden until setJournal gives it a label.
        journalView = new CheckBox(context);
        journalView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        journalView.setVisibility(View.GONE);
        // These params are kept local because only the check box gets margins.
        LinearLayout.LayoutParams journalParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        journalParams.setMargins(dp(16), dp(8), dp(16), 0);
        contentLayout = new FrameLayout(context);
        contentLayout.setVisibility(View.GONE);

        buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setPadding(0, dp(16), 0, 0);
        // The button row stays hidden until a button is set, so a dialog without buttons has no
        // empty band under the texts.
        buttonLayout.setVisibility(View.GONE);
        negativeButton = newButton(0xFF999999);
        positiveButton = newButton(BUTTON_COLOR);
        // With width 0 and weight 1 the two buttons split the row evenly. A GONE button takes no
        // weight, so a single shown button fills the row.
        buttonLayout.addView(negativeButton, new LinearLayout.LayoutParams(0, dp(48), 1));
        buttonLayout.addView(positiveButton, new LinearLayout.LayoutParams(0, dp(48), 1));

        // The order of these addView calls fixes the vertical order of the parts.
        root.addView(titleView);
        root.addView(messageView);
        root.addView(tipView);
        root.addView(journalView, journalParams);
        root.addView(contentLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(buttonLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Every text view starts GONE, and showText reveals it once it has text.
     */
    private TextView newText(int sp, int color) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        tv.setVisibility(View.GONE);
        return tv;
    }

    private TextView newButton(int color) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        tv.setVisibility(View.GONE);
        return tv;
    }

    /**
     * Rounds to the nearest pixel. For example, 15dp at density 1.5 gives 22.5 + 0.5 = 23.
     */
    private int dp(float value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Null or empty text hides the view, so setTitle("") also removes the title's padding from the
     * layout.
     */
    private static void showText(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * addView throws when a view already has a parent. Detaching first lets a view that was shown
     * elsewhere, or passed before, be added again.
     */
    private static void detach(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    public AKeyDialog setTitle(CharSequence title) {
        showText(titleView, title);
        return this;
    }

    public AKeyDialog setMessage(CharSequence message) {
        showText(messageView, message);
        return this;
    }

    /**
     * The tip follows the message size, so the two body texts stay alike.
     */
    public AKeyDialog setMessageTextSize(float sp) {
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return this;
    }

    public AKeyDialog setTip(CharSequence tip) {
        showText(tipView, tip);
        return this;
    }

    public AKeyDialog setTip(int resId) {
        return setTip(context.getString(resId));
    }

    /**
     * Shows a check box with the given label under the message; getChecked() reads it.
     */
    public AKeyDialog setJournal(CharSequence label) {
        journalView.setText(label);
        journalView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * This only sets the box's state; the box appears only after setJournal.
     */
    public AKeyDialog setCheck(boolean checked) {
        journalView.setChecked(checked);
        return this;
    }

    /**
     * This reads the box at call time, so a button listener sees the user's latest choice.
     */
    public Boolean getChecked() {
        return journalView.isChecked();
    }

    /**
     * Any button that is set also reveals the row that holds it.
     */
    private void setButton(TextView button, CharSequence text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.VISIBLE);
    }

    public AKeyDialog setPositiveButton(CharSequence text, View.OnClickListener listener) {
        setButton(positiveButton, text, listener);
        return this;
    }

    public AKeyDialog setPositiveButton(int resId, View.OnClickListener listener) {
        return setPositiveButton(context.getString(resId), listener);
    }

    /**
     * @param colorRes a color resource for the button text
     */
    public AKeyDialog setPositiveButton(CharSequence text, int colorRes, View.OnClickListener listener) {
        // colorRes is a resource id, resolved through the context's resources, not a color value.
        setPositiveTextColor(colorRes);
        return setPositiveButton(text, listener);
    }

    public AKeyDialog setNegativeButton(CharSequence text, View.OnClickListener listener) {
        setButton(negativeButton, text, listener);
        return this;
    }

    public AKeyDialog setNegativeButton(int resId, View.OnClickListener listener) {
        return setNegativeButton(context.getString(resId), listener);
    }

    /**
     * @param colorRes a color resource for the button text
     */
    public AKeyDialog setNegativeButton(CharSequence text, View.OnClickListener listener, int colorRes) {
        // Unlike the positive variant, the color resource comes after the listener here.
        setNegativeTextColor(colorRes);
        return setNegativeButton(text, listener);
    }

    public AKeyDialog setPositiveTextColor(int colorRes) {
        positiveButton.setTextColor(context.getResources().getColor(colorRes));
        return this;
    }

    public AKeyDialog setNegativeTextColor(int colorRes) {
        negativeButton.setTextColor(context.getResources().getColor(colorRes));
        return this;
    }

    public AKeyDialog setPositiveTextSize(float sp) {
        positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return this;
    }

    public AKeyDialog setNegativeTextSize(float sp) {
        negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return this;
    }

    /**
     * Puts the view between the texts and the buttons; title, message and buttons stay.
     */
    public AKeyDialog setContentView(View view) {
        detach(view);
        // Earlier content is removed first, so the frame holds at most one caller view.
        contentLayout.removeAllViews();
        contentLayout.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentLayout.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Shows the view alone, in place of the dialog's own title, texts and buttons.
     */
    public AKeyDialog setView(View view) {
        detach(view);
        // Every built child is removed, and none is added back. After this, the title, text and
        // button setters change views no longer shown.
        root.removeAllViews();
        root.addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    /**
     * Sets the dialog width in dp.
     */
    public AKeyDialog setViewWidth(int dpWidth) {
        widthDp = dpWidth;
        applyWidth();
        return this;
    }

    /**
     * Only the width changes; the height stays whatever the window already had.
     */
    private void applyWidth() {
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // For example, the default 280dp at density 3 becomes 840px.
            lp.width = dp(widthDp);
            window.setAttributes(lp);
        }
    }

    /**
     * Drops the dialog's own white frame so the view given to setView shows on its own
     * background.
     */
    public void setBack() {
        // This drops the root's rounded white shape. The window background was already made
        // transparent in the constructor.
        root.setBackground(null);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public AKeyDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public AKeyDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
        return this;
    }

    public AKeyDialog setOnCancelListener(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
        return this;
    }

    public Window getWindow() {
        return dialog.getWindow();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public AKeyDialog show() {
        dialog.show();
        // The width is applied again after showing, so a width set before show also holds on the
        // shown window.
        applyWidth();
        return this;
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
