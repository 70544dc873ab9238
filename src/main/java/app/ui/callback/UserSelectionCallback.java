/*
 * Selection callback that applies each check or uncheck to UserManager's selected-user list, and
 * can finish the activity while clearing that list. With clearBeforeSelect set, each call first
 * calls clearAllSelectedUserInList before applying the change.
 */
package app.ui.callback;

import im.sdk.manager.UserManager;

import android.app.Activity;

/**
 * 选择联系人的回调抽象类
 */
public abstract class UserSelectionCallback implements SelectionCallback {
    protected Activity activity;
    protected boolean clearBeforeSelect = false;
    public UserSelectionCallback(Activity activity){
        this.activity = activity;
    }
    public UserSelectionCallback(Activity activity,boolean clearBeforeSelect){
        this.activity = activity;
        this.clearBeforeSelect = clearBeforeSelect;
    }
    @Override
    public void callback(Object selected ,boolean checked){
        // This clear runs on every call, unchecks included, before the add or remove below.
        if(clearBeforeSelect)
            UserManager.getInstance().clearAllSelectedUserInList();
        if(!checked){
            UserManager.getInstance().removeSelectedUser(selected);
        }else{
            // The membership check keeps the same item from being added twice.
            if(!UserManager.getInstance().isUserSelected(selected))
                UserManager.getInstance().addSelectedUserIntoList(selected);
        }
    }


    @Override
    public void finishActivityAndClearSelectedData() {
        // With a null activity nothing happens, and the selected list is not cleared either.
        if(activity != null) {
            activity.finish();
            UserManager.getInstance().clearSelectedUserList();
        }
    }
}
