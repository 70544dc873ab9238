/*
 * Acts on the outcome of a record-audio permission request. If permission is granted it starts a
 * voice call to jid from the given activity; if it is denied it stores false in the app's MMKV
 * store under the RECORD_AUDIO permission name.
 */
package ak.im.ui.activity;

import im.sdk.manager.AppConfigManager;
import im.utils.AkeyChatUtils;

import android.Manifest;
import android.app.Activity;

import rx.RxObserver;

class BaseChatActivity$RecordAudioPermissionObserver extends RxObserver<Boolean> {
    final BaseChatActivity chatActivity;
    final Activity activity;
    final String jid;
    BaseChatActivity$RecordAudioPermissionObserver(BaseChatActivity chatActivity, Activity activity, String jid) {
        this.chatActivity = chatActivity;
        this.activity = activity;
        this.jid = jid;
    }
    @Override
    public void onNext(Boolean aBoolean) {

        //如果允许录音权限，则发起语音聊天
        if (aBoolean) {
            // The call is launched from the activity field rather than chatActivity, so the
            // creator decides which Activity hosts it.
            AkeyChatUtils.prepareAVCall(activity,jid,false,false);
        } else {
            //如果点击了拒绝，用mmkv记录一下状态
            AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.RECORD_AUDIO,false);
        }
    }
}
