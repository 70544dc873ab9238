/*
 * Reacts to the server reply to a block-user change for one user id. It closes the progress
 * dialog, and on return code 0 drops that user from the locally cached block data; any other code
 * shows the server's description as a toast.
 */
package ak.im.ui.activity;

import ak.im.module.BlockData;
import im.sdk.manager.UserManager;

import rx.RxObserver;

import com.asim.protobuf.Akeychat;

class BaseChatActivity$BlockUserObserver extends RxObserver<Akeychat.ChangeBlockUserResponse> {
    final BaseChatActivity chatActivity;
    final String userId;
    BaseChatActivity$BlockUserObserver(BaseChatActivity chatActivity, String userId) {
        this.chatActivity = chatActivity;
        this.userId = userId;
    }
    @Override
    public void onNext(Akeychat.ChangeBlockUserResponse changeBlockUserResponse) {
        chatActivity.getIBaseActivity().dismissPGDialog();
        if (changeBlockUserResponse.getResult().getReturnCode() == 0) {
            //成功之后删除缓存内容
            BlockData blockData = UserManager.getInstance().getBlockData();
            // The entry is removed only when the cached small version is lower than the reply's
            // user version code. For example, a cache at 5 and a reply at 6 removes the entry,
            // while a reply at 5 leaves it in place.
            if (blockData.getSmallVersion() < changeBlockUserResponse.getUserVersionCode()) {
                blockData.getData().remove(userId);
            }
        } else {
            chatActivity.getIBaseActivity().showToast(changeBlockUserResponse.getResult().getDescription());
        }
    }

    @Override
    public void onError(Throwable thr) {
        // An error only closes the dialog; no toast is shown and the cache is left unchanged.
        chatActivity.getIBaseActivity().dismissPGDialog();
    }
}
