/*
 * Handles the server's reply to a change-block-user request. It closes the progress dialog and,
 * when the server's version is newer, records the blocked user locally, then reports the dialog's
 * checked state to the caller; a non-zero return code shows the server's description instead.
 */
package im.utils;

import app.im.StringResourceIds;
import ak.im.module.BlockData;
import im.sdk.manager.UserManager;
import ak.im.ui.activity.IBaseActivity;
import ak.view.AKeyDialog;

import android.content.Context;

import com.asim.protobuf.Akeychat;

import app.event.ToastEvent;

import callback.Callback;

import java.util.ArrayList;

class BlockUserObserver extends observer.ObservableCallback {
    final IBaseActivity baseActivity;
    final ArrayList blockUsers;
    final Callback callback;
    final AKeyDialog dialog;
    final Context context;

    BlockUserObserver(IBaseActivity baseactivity, ArrayList blockUsers, Callback callback, AKeyDialog dialog, Context context) {
        this.baseActivity = baseactivity;
        this.blockUsers = blockUsers;
        this.callback = callback;
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onError(Throwable e) {
        baseActivity.dismissPGDialog();
        AkeyChatUtils.logException(e);
        EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(context, StringResourceIds.add_new_user_failure)));
    }

    @Override
    public void onNext(Object o) {
        // The stream is expected to carry only ChangeBlockUserResponse values; anything else
        // throws ClassCastException here.
        onNext((Akeychat.ChangeBlockUserResponse) o);
    }

    public void onNext(Akeychat.ChangeBlockUserResponse iq) {
        baseActivity.dismissPGDialog();
        if (iq.getResult().getReturnCode() == 0) {
            long version = iq.getUserVersionCode();
            BlockData blockData = UserManager.getInstance().getBlockData();
            // Only a newer server version adds the entry: local 5 against response 6 adds it,
            // local 6 against 6 does not. The raw list must then hold a String at index 0.
            if (blockData.getSmallVersion() < version) {
                blockData.getData().add((String) blockUsers.get(0));
            }
            callback.invoke(dialog.getChecked());
        } else {
            baseActivity.showToast(iq.getResult().getDescription());
        }
    }
}
