/*
 * A Dialog whose content is built entirely in its constructor. The content is a translucent dark
 * rounded column with an indeterminate spinner, then a hint line, then a cancel text button. The
 * hint appears only once it holds non-empty text. The cancel button takes its text and click from
 * setCancelListener and appears only through setShowCancelBtn, and the two calls can come in
 * either order.
 */
package ak.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A wait dialog: a spinning progress bar over one line of hint text, and optionally a cancel
 * button whose text and click the caller gives.
 */
public class AKeyPGDialog extends Dialog {
    private final TextView hintView;
    private final TextView cancelButton;

    public AKeyPGDialog(Context context) {
        super(context);
        // The feature must be requested before setContentView runs below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        // For example, at density 2 the padding is 40px, and half of it, 20px, separates the
        // spinner, hint and button.
        int pad = (int) (20 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        // The alpha byte in this ARGB value makes the black panel partly see-through.
        bg.setColor(0xCC000000);
        bg.setCornerRadius(8 * density);
        root.setBackground(bg);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        root.addView(progressBar);

        hintView = new TextView(context);
        hintView.setTextColor(Color.WHITE);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        hintView.setGravity(Gravity.CENTER);
        hintView.setPadding(0, pad / 2, 0, 0);
        hintView.setVisibility(View.GONE);
        root.addView(hintView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        cancelButton = new TextView(context);
        cancelButton.setTextColor(Color.WHITE);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setPadding(pad, pad / 2, pad, 0);
        cancelButton.setVisibility(View.GONE);
        root.addView(cancelButton);

        setContentView(root);
        // A transparent window background leaves only the rounded panel visible.
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setHintText(CharSequence hint) {
        hintView.setText(hint);
        // Null or empty text hides the hint, leaving the spinner alone in the panel.
        hintView.setVisibility(hint == null || hint.length() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * The dialog shows one line of text, so the message is the hint text.
     */
    public void setMessage(CharSequence message) {
        setHintText(message);
    }

    public void setShowCancelBtn(boolean show) {
        // This changes visibility only; the text and click given earlier stay.
        cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Gives the cancel button its click and its text; setShowCancelBtn shows it.
     */
    public void setCancelListener(View.OnClickListener listener, CharSequence text) {
        cancelButton.setOnClickListener(listener);
        cancelButton.setText(text);
    }
}
