/*
 * Applies the outcome of granting or revoking the group-manager role for one user. On "success" it
 * changes the member's role and the group's manager map in place. It also writes a local tips
 * message naming the user into the group session and posts a success toast, a GroupHolder event
 * and a NameHolder event. Any other reply is toasted as its text. The progress dialog is closed
 * only in onComplete or onError, not in onNext.
 */
package im.utils;

import app.event.GroupHolder;
import app.event.NameHolder;
import app.event.ToastEvent;

import ak.application.AKApplication;
import app.im.StringResourceIds;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.User;
import im.sdk.manager.MessageManager;
import ak.view.AKeyPGDialog;

import observer.ObservableCallback;

class GroupRoleObserver extends ObservableCallback {

    final AKeyPGDialog dialog;
    /**
     * true grants the manager role and false revokes it.
     */
    final boolean setManager;
    final Group group;
    final User user;
    /**
     * groupUser supplies only the nickname copied onto the new manager entry; user supplies the
     * name, the key and the nickname used in the tip.
     */
    final GroupUser groupUser;

    GroupRoleObserver(AKeyPGDialog d, boolean mgr, Group g, User u, GroupUser groupUser) {
        dialog = d;
        setManager = mgr;
        group = g;
        user = u;
        this.groupUser = groupUser;
    }

    @Override
    public void onComplete() {
        // The dialog is dismissed here rather than in onNext, so it stays visible until the stream
        // finishes.
        dialog.dismiss();
    }

    @Override
    public void onError(Throwable e) {
        dialog.dismiss();
        // Errors only print the stack trace; no toast is shown.
        e.printStackTrace();
    }

    @Override
    public void onNext(Object response) {
        this.onNext((String) response);
    }

    public void onNext(String result) {
        if ("success".equals(result)) {
            String msg;
            if (setManager) {
                // The user must already be in the group's member list, because the member lookup
                // result is used without a null check.
                group.getMemberByName(user.getName()).setGroupRole("group_manager");
                GroupUser newGroup = new GroupUser(user);
                newGroup.setmNickname(groupUser.getmNickname());
                // The manager map is keyed by user name, so granting the role twice replaces the
                // entry instead of adding a second one.
                group.getmGroupManagerMap().put(user.getName(), newGroup);
                msg = ResourceUtils.getString(AKApplication.getResourceForString(), StringResourceIds.set_as_owner, user.getNickName());
            } else {
                // Revoking sets the role to an empty string rather than null, and removing a name
                // that is absent from the map has no effect.
                group.getMemberByName(user.getName()).setGroupRole("");
                group.getmGroupManagerMap().remove(user.getName());
                msg = ResourceUtils.getString(AKApplication.getResourceForString(), StringResourceIds.removed_as_owner, user.getNickName());
            }
            long nowTime = TimeUtils.getRightTime();
            // The tip is stored as a received "group" message in this group's session at the
            // corrected current time, with the sender JID built from the group owner's name.
            MessageManager.getInstance().generateOneTipsMessage(StringUtils.getJidByName(group.getOwner()), group.getName(), "group", "recv_message", nowTime, msg, false);
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.success));
            EventBusHelper.sendEvent(new GroupHolder(group));
            EventBusHelper.sendEvent(new NameHolder(group.getName()));
        } else {
            // Unlike the ban observers, there is no special case for null or "failed": the reply
            // text goes straight to the toast.
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(result));
        }
    }
}
