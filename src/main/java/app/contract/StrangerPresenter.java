/*
 * Declares resolving a stranger's role from a jid, a user and an id, starting a chat by that role
 * from an activity, and refreshing online status.
 */
package app.contract;

import ak.im.module.Role;
import ak.im.module.User;
import ak.im.ui.activity.IBaseActivity;

public interface StrangerPresenter {
    /**
     * isIOS is a boxed Boolean, so unlike the other two flags it may be null.
     */
    void refreshUserOnline(boolean isCurrentUser, boolean isOnline, Boolean isIOS);
    Role getStrangerResult(String jid, User user, String koalaId);
    void chatByRole(Role role, IBaseActivity activity);
}
