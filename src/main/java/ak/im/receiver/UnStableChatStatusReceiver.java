/*
 * Turns call-state broadcasts into activity launches. It reads an UnStableCallInfo from the extra
 * under callStateInfoKey and stops when the intent or that extra is missing. Any of fourteen
 * listed states opens UnStableInCallScreen with that info, and the two accept states also open
 * NewUnStableChatActivity for the remote JID. Both intents set NEW_TASK, which starting an
 * activity from a receiver context requires, and SINGLE_TOP.
 */
package ak.im.receiver;

import app.im.AppConstants;
import ak.im.module.UnStableCallInfo;
import ak.im.module.User;
import im.sdk.manager.UnstableChatManager;
import im.sdk.manager.UserManager;
import ak.im.ui.activity.NewUnStableChatActivity;
import ak.im.ui.activity.UnStableInCallScreen;
import im.utils.Log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UnStableChatStatusReceiver extends BroadcastReceiver {

    /**
     * The key includes the process id, so only extras put under the same
     * AppConstants.processId-based key are found.
     */
    public static final String callStateInfoKey = "callstateinfo_key" + "_" + AppConstants.processId;

    /**
     * Builds the intent that opens UnStableInCallScreen with callInfo under the
     * "unstablecallinfo_key" extra.
     */
    private Intent createCallIntent(Context context, UnStableCallInfo callInfo) {
        Intent intent = new Intent();
        intent.setClass(context, UnStableInCallScreen.class);
        intent.putExtra("unstablecallinfo_key", callInfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Single launch point for both activities; it uses the receiver's context, so each intent
     * passed here must carry FLAG_ACTIVITY_NEW_TASK, as both callers set.
     */
    private void startCallActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent==null) return;
        UnStableCallInfo callStateInfo = intent.getParcelableExtra(callStateInfoKey);
        // Without this extra nothing is logged or launched.
        if (callStateInfo == null) return;

        Log.i("UnStableChatStatusReceiver","state :" + callStateInfo.getState() + " jid:" + callStateInfo.getJID() + " id:" + callStateInfo.getUnStableChatID());
        // The two checks are separate ifs, not if/else, and the two accept states appear in both.
        // For them the in-call screen is started first and the chat activity right after.
        if ("callstate_calling".equals(callStateInfo.getState()) //正在呼叫
           || "callstate_sendinvite_ok".equals(callStateInfo.getState()) //已经给被叫方发出了邀请信息 弹出窗口显示
           || "callstate_recvring".equals(callStateInfo.getState()) //收到振铃 弹出窗口显示
           || "callstate_recvbusy".equals(callStateInfo.getState()) //对方忙 弹出窗显示
           || "callstate_recvrefuse".equals(callStateInfo.getState()) //对方拒绝 弹出窗显示
           || "callstate_recvinvite".equals(callStateInfo.getState()) //收到邀请 弹出窗口显示
           || "callstate_recvaccept".equals(callStateInfo.getState()) //收到接收邀请提示
           || "callstate_recvcancle".equals(callStateInfo.getState()) //收到取消邀请
           || "callstate_canncle".equals(callStateInfo.getState()) //收到cancel
           || "callstate_recvring_outtime".equals(callStateInfo.getState()) //收到被叫方振铃超时
           || "callstate_sendcancle_ok".equals(callStateInfo.getState()) //主动取消邀请提示
           || "callstate_sendcancle_err".equals(callStateInfo.getState()) //主动取消邀请失败
           || "callstate_sendaccept_ok".equals(callStateInfo.getState()) //被叫方显示接听中
           || "callstate_sendaccept_err".equals(callStateInfo.getState())) { //接听失败
            Intent intentCall = createCallIntent(context, callStateInfo);
            startCallActivity(context, intentCall);
        }

        if ("callstate_sendaccept_ok".equals(callStateInfo.getState())//接听
            || "callstate_recvaccept".equals(callStateInfo.getState())) { //被叫方收到接听
            Intent intent1 = new Intent();
            intent1.setClass(context, NewUnStableChatActivity.class);
            // Marks the chat being opened with the "unstable" chat type.
            intent1.putExtra("message.prop.chattype", "unstable");
            User user = UserManager.getInstance().getUserMe();
            // The chat key comes from UnstableChatManager, looked up by the local user's JID and
            // the remote JID in callStateInfo; the remote JID is passed again on its own as
            // "aim_user".
            intent1.putExtra("unstable.key", UnstableChatManager.getIntance().getUnstableChatOwner(user.getJID(), callStateInfo.getJID()));
            intent1.putExtra("aim_user",callStateInfo.getJID());
            intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
            startCallActivity(context,intent1);
        }
    }

}
