/*
 * Sends one control message for an unstable chat over the current XMPP connection. It then maps
 * the message's control type and the send outcome to a call state. Depending on the type, it
 * starts or stops ringing, clears the active chat id, or wipes unstable messages and their
 * notifications. For most states it passes the state, peer and body on to listeners, either as an
 * event or as a broadcast intent.
 */
package app.callback;

import ak.application.AKApplication;
import ak.im.module.UnStableCallInfo;
import ak.im.receiver.UnStableChatStatusReceiver;
import im.sdk.manager.MessageManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.NoticeManager;
import im.sdk.manager.UnstableChatManager;
import app.im.AppConstants;
import app.im.AppContextHolder;
import im.utils.Log;
import im.utils.EventBusHelper;
import im.sdk.manager.ConnectionManager;
import app.event.ForwardIntentEvent;

import android.content.Intent;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

/**
 * 发送非稳定聊天的控制消息
 */

public class UnStableChatCtrlMsgHandler implements Handler {

    private final Message message;
    private final XMPPConnection connection;
    private final String msgType;

    public UnStableChatCtrlMsgHandler(Message message) {
        this.message = message;
        connection = ConnectionManager.Companion.getInstance().getConnection();
        // The control type comes from the 'message.prop.sys.msgtype' property. When that property
        // is missing, execute sends nothing.
        this.msgType = MessageManager.getStringProperty(message, "message.prop.sys.msgtype");
    }

    /**
     * 通知发送的状态，分发广播和EventBus
     */
    private void notifyCallState(String chatid, String body, boolean bsucc) {

        // Each known type maps to an '_ok' or '_err' state according to bsucc. For example,
        // 'launch_unstablechat_ring' sent without error gives 'callstate_sendring_ok' and starts
        // ringing for chatid. The config type and unknown types leave callstate null.
        Intent intent = new Intent(AppConstants.unstableChatCallStateAction);
        String callstate = null;
        if (msgType.equals("launch_unstablechat_in")) {
            if (bsucc) {
                callstate = "callstate_sendinvite_ok";
            } else {
                callstate = "callstate_sendinvite_err";
            }
        } else if (msgType.equals("launch_unstablechat_ring")) {
            if (bsucc) {
                callstate = "callstate_sendring_ok";
            } else {
                callstate = "callstate_sendring_err";
            }
            if (bsucc) {
                UnstableChatManager.getIntance().startRing(chatid);
            }
        } else if (msgType.equals("launch_unstablechat_accept")) {
            if (bsucc) {
                callstate = "callstate_sendaccept_ok";
            } else {
                callstate = "callstate_sendaccept_err";
            }
            // Ringing stops after an accept whether or not it was sent.
            UnstableChatManager.getIntance().stopRing();
        } else if (msgType.equals("launch_unstablechat_busy")) {
            if (bsucc) {
                callstate = "callstate_sendbusy_ok";
            } else {
                callstate = "callstate_sendbusy_err";
            }
        } else if (msgType.equals("launch_unstablechat_cancle")) {
            if (bsucc) {
                callstate = "callstate_sendcancle_ok";
            } else {
                callstate = "callstate_sendcancle_err";
            }
            // A cancel clears the active chat id whatever the outcome.
            UnstableChatManager.getIntance().setmActiveUnstableChatID(null);
        } else if (msgType.equals("launch_unstablechat_refuse")) {
            if (bsucc) {
                callstate = "callstate_sendrefuse_ok";
            } else {
                callstate = "callstate_sendrefuse_err";
            }
        } else if (msgType.equals("destroy_unstatblechat_in")) {
            if (bsucc) {
                callstate = "callstate_senddestroy_ok";
            } else {
                callstate = "callstate_senddestroy_err";
            }
            // A destroy clears all unstable messages, their notifications, the last activity time
            // and the active chat id, whatever the outcome.
            UnstableChatManager.getIntance().deleteAllUnstableMessage();
            NoticeManager.getInstance().clearUnstableMessageNotify();
            UnstableChatManager.getIntance().setmLastActiveMsgTime(0);
            UnstableChatManager.getIntance().setmActiveUnstableChatID(null);
        } else if (msgType.equals("unstablechat_heart")) {
            if (bsucc) {
                callstate = "callstate_sendheart_ok";
            } else {
                callstate = "callstate_sendheart_err";
            }
        } else if (msgType.equals("launch_unstablechat_config")) {
        }

        // A failed invite, ring or accept, and any cancel, also end the call locally by clearing
        // the active id and stopping the ring.
        if ("callstate_sendinvite_err".equals(callstate)
                || "callstate_sendring_err".equals(callstate)
                || "callstate_sendaccept_err".equals(callstate)
                || "callstate_sendcancle_ok".equals(callstate)
                || "callstate_sendcancle_err".equals(callstate)) {
            Log.i("SendUnStableChatCtrlMsgHandler", "cancle unstable call:" + callstate);
            UnstableChatManager.getIntance().setmActiveUnstableChatID(null);

            UnstableChatManager.getIntance().stopRing();
        }
        // Busy, heartbeat and ring states are not passed on. Every other state is sent on,
        // including the null state from config or unknown types.
        if ("callstate_sendbusy_ok".equals(callstate)
                || "callstate_sendbusy_err".equals(callstate)
                || "callstate_sendheart_err".equals(callstate)
                || "callstate_sendheart_ok".equals(callstate)
                || "callstate_sendring_ok".equals(callstate)
                || "callstate_sendring_err".equals(callstate)) {
        } else {
            intent.putExtra(UnStableChatStatusReceiver.callStateInfoKey, new UnStableCallInfo(chatid, callstate, body));
            // When judgeCalculator returns true, the intent goes out wrapped in an event bus
            // event. Otherwise it is broadcast from the application context.
            if (AKApplication.judgeCalculator())
                EventBusHelper.sendEvent(new ForwardIntentEvent(intent));
            else
                AppContextHolder.get().sendBroadcast(intent);
        }
    }

    @Override
    public void execute() {
        Log.d("SendUnStableChatCtrlMsgHandler", "Handler execute");
        // No call state is reported in this case.
        if (message == null || connection == null || msgType == null) {
            Log.w("SendUnStableChatCtrlMsgHandler", "some var is null,con:" + connection + ",ctr:" +
                    msgType + ",msg:" + message);
            return;
        }

        boolean bsucc = true;
        try {

            // A heartbeat clears the received-heart flag and starts the outgoing heart check
            // before sending. It also uses its body as the packet id.
            if ("unstablechat_heart".equals(msgType)) {
                Log.i("SendUnStableChatCtrlMsgHandler", "heart msg need receipt");
                UnstableChatManager.getIntance().setRecvHeart(false);
                UnstableChatManager.getIntance().startmOutHeartCheck();
                message.setPacketID(message.getBody());
            }

            connection.sendStanza(message);
        } catch (Exception e) {
            e.printStackTrace();
            // Any send exception becomes the '_err' state instead of propagating.
            bsucc = false;
        }


        // The peer passed on is the string form of the message's recipient.
        notifyCallState(UserManager.getStrJid(message.getTo()), message.getBody(), bsucc);

    }
}
