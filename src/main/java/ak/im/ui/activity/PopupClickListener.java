/*
 * Click listener that keeps a fragment together with a popup window and its views, and on every
 * click hands all of them plus the clicked view to AttachFileManageFragment.handlePopupClick,
 * which does the actual work.
 */
package ak.im.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

public final class PopupClickListener implements View.OnClickListener {
    public final AttachFileManageFragment owner;
    public final PopupWindow popupWindow;
    public final TextView titleView;
    public final ImageView iconView;
    public final TextView messageView;
    public final ImageView closeIconView;

    public PopupClickListener(AttachFileManageFragment owner,
                       PopupWindow popupWindow,
                       TextView titleView,
                       ImageView iconView,
                       TextView messageView,
                       ImageView closeIconView) {
        this.owner = owner;
        this.popupWindow = popupWindow;
        this.titleView = titleView;
        this.iconView = iconView;
        this.messageView = messageView;
        this.closeIconView = closeIconView;
    }

    /**
     * Every click takes the same path whatever view was clicked; the fields are final, so the
     * listener always targets the popup it was built with.
     */
    @Override
    public final void onClick(View v) {
        AttachFileManageFragment
                .handlePopupClick(owner, popupWindow, titleView, iconView, messageView, closeIconView, v);
    }
}
