package ak.im.ui.activity;

import android.view.View;

/**
 * Closes the chat screen's tip dialog on click.
 */
class TipDismissListener implements View.OnClickListener {
    final ChatActivity activity;

    TipDismissListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.tipDialog.dismiss();
    }
}
