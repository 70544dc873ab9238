/*
 * Closes the group info screen's tip dialog whenever the view it is set on is clicked.
 */
package ak.im.ui.activity;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final GroupInfoActivity activity;

    DismissClickListener(GroupInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.tipDialog.dismiss();
    }
}
