/*
 * Receives XMPP message stanzas through a Smack StanzaListener held by a MessageListenerManger,
 * and routes each stanza by its type and control-type properties. processStanza runs for each
 * stanza. It drops stanzas with empty bodies and separates out stanzas from the current account.
 * It then either picks one Handler task to queue at the end, or queues its own handler and returns
 * early. The private helpers run later from MessageManager's receiver or sender handler queues.
 * There they update the message store, sessions, files and notifications, and post EventBus change
 * events. The helpers keep no state of their own and work only through the MessageManager,
 * SessionManager, UnstableChatManager and related singletons.
 */
package im.sdk.manager;

import app.im.AppConstants;
import ak.im.module.AKSessionBean;
import ak.im.module.ChatMessage;
import ak.im.module.CtrlMessage;
import ak.im.module.IMMessage;
import ak.im.module.ReceiveReceiptMessage;
import ak.im.module.User;
import ak.im.uitls.AKCCheckPoint;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.FileUtil;
import im.utils.Log;
import im.utils.StringUtils;
import im.utils.TimeUtils;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import app.event.BurnMessageEvent;
import app.event.ChatMessageChangeEvent;
import event.DestroyReceiptEvent;
import app.event.IdSequenceEvent;
import app.event.TagTypeEvent;

import app.callback.Handler;
import app.callback.RecvFileMsgHandler;
import app.callback.ReadStatusUpdateHandler;
import app.callback.RemoteDestroyHandler;
import app.callback.RemoteBulkDestroyHandler;
import app.callback.SingleDestroyReceiptHandler;
import app.callback.MessageRecvReceiptsHandler;
import app.callback.RecvPlainMsgHandler;

import app.config.CheckpointGroup;
import codec.StringHelper;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Listener tied to one owning MessageListenerManger, whose context is the only instance state it
 * reads.
 */
class MessageListenerManger$1 implements StanzaListener {
    /**
     * Owning manager; its context field is used for the destroy broadcast and for building
     * RecvFileMsgHandler.
     */
    final MessageListenerManger this$0;

    MessageListenerManger$1(MessageListenerManger this$0) {
        super();
        this.this$0 = this$0;
    }

    /** Deletes a message that the peer destroyed remotely. */
    private void handleRemoteDestroy(String messageId) {
        // The lookup runs before deletion so the stored message is still available for the
        // broadcast, file cleanup and session update; it may be null, and the broadcast is still
        // sent with a null extra.
        ChatMessage msg2delete = MessageManager.getInstance().getOneMessageByUniqueId(messageId);
        Intent delMsgIntent = new Intent(AppConstants.recvDestroyMsgDelAction);
        delMsgIntent.putExtra("message.prop.type.chat", msg2delete);
        this.this$0.context.sendBroadcast(delMsgIntent);
        // For file messages, a download still in progress is cancelled instead; otherwise the
        // local copy is deleted, its path built from the user file directory plus the attachment's
        // file name.
        if (msg2delete != null && "file".equals(msg2delete.getType())) {
            if (DownloadFileManager.getInstance().isDownloading(messageId)) {
                Log.i("MessageListenerManger", "stopDownloadingFile");
                DownloadFileManager.getInstance().stopDownloadingFile(messageId);
            } else {
                Log.i("MessageListenerManger", "deleteFile");
                FileUtil.deleteFile(FileUtil.getUserFilePath() + FileUtil.getFileName(msg2delete.getAttachment().getFilename()));
            }
        }
        // The id is trimmed only for the delete call; only a return value of exactly 1 is treated
        // as a real removal, and any other value is just logged.
        int ret = MessageManager.getInstance().delMessageByUniqueId(messageId.trim());
        Log.i("MessageListenerManger", "delMessageByUniqueId ret:" + ret);
        if (ret == 1) {
            // 更新session
            SessionManager.getInstance().updateSessionUnreadCountReduceByDefault(msg2delete.getWith(), msg2delete.getTimestamp(), messageId);
            // Listeners receive a change event followed by a burn event for the removed message.
            EventBusHelper.sendEvent(new ChatMessageChangeEvent(msg2delete, true));
            EventBusHelper.sendEvent(new BurnMessageEvent(msg2delete));
        } else {
            //ignore
            Log.i("MessageListenerManger", "new version remote destroy::not really");
        }
    }

    /**
     * Stores a received screenshot notice once: a non-zero count for its unique id means a copy is
     * already stored and nothing else happens.
     */
    private static void saveScreenshotMessage(String from, ChatMessage msg) {
        // already saved
        if (MessageManager.getInstance().getMessageNumberByUniqueId(msg.getUniqueId()) != 0) {
            return;
        }
        // Unstable-chat notices go to the unstable store and all others to the main store; the
        // returned row id, turned into text, becomes the message id before dispatch and the change
        // event.
        msg.setId(Long.toString("unstable".equals(msg.getChatType()) ?
                UnstableChatManager.getIntance().saveUnstableMessage(msg) :
                MessageManager.getInstance().saveIMMessage(msg)));
        AkeyChatUtils.dispatchSingleMsg(from,
                "unstable".equals(msg.getChatType()), false);
        EventBusHelper.sendEvent(
                new ChatMessageChangeEvent(msg, true, false));
    }

    /**
     * Handles a peer's burn receipt: the read status is set to peer_destroyed first, then the
     * message is read back, announced as changed, deleted, removed from its session and announced
     * as burned. When no message with this id is stored, only the status update is attempted.
     */
    private static void handleBurnReceipt(String recvMessageUniqueId) {
        MessageManager.getInstance().updateReadStatusByUniqueId(recvMessageUniqueId, "peer_destroyed");
        ChatMessage msg2delete = MessageManager.getInstance().getOneMessageByUniqueId(recvMessageUniqueId);
        if (msg2delete == null) {
            return;
        }
        // This change event is posted straight on the default EventBus before the delete, while
        // the later burn event goes through EventBusHelper.
        EventBus.getDefault().post(new ChatMessageChangeEvent(msg2delete, false, false));
        MessageManager.getInstance().delMessageByUniqueId(recvMessageUniqueId.trim());
        SessionManager.getInstance().changeSessionWhenDelete(msg2delete.getWith(), recvMessageUniqueId);
        EventBusHelper.sendEvent(new BurnMessageEvent(msg2delete));
    }

    /**
     * Same deletion steps as the burn receipt but with no status update and no change event; ids
     * with no stored message are ignored.
     */
    private static void handleRemoteDestroyReceipt(String messageId) {
        ChatMessage msg2delete = MessageManager.getInstance().getOneMessageByUniqueId(messageId);
        if (msg2delete == null) {
            return;
        }
        MessageManager.getInstance().delMessageByUniqueId(messageId.trim());
        SessionManager.getInstance().changeSessionWhenDelete(msg2delete.getWith(), messageId);
        EventBusHelper.sendEvent(new BurnMessageEvent(msg2delete));
    }

    /**
     * 更新与用户的这个sessionWith下的消息为已销毁（老消息）
     *
     * @param message jid_destroy_all_receipts 控制消息
     */
    private static void handleDestroyAllReceipts(Message message) {
        try {
            // The body carries the jid of the conversation whose older messages are marked as
            // destroyed.
            String withJid = message.getBody().trim();
            // Prefers the numeric timestamp property; if it is absent, the formatted time property
            // is parsed with pattern yyyy-MM-dd HH:mm:ss and its millisecond value is used as the
            // string.
            String timestamp = MessageManager.getStringProperty(message, "message.prop.timestamp");
            if (timestamp == null) {
                String time = MessageManager.getStringProperty(message, "message.prop.time");
                timestamp = "" + TimeUtils.str2Long(time, "yyyy-MM-dd HH:mm:ss");
            }
            // -1 is kept for the event if the timestamp string is not a number, while the status
            // update below still receives the raw string.
            long longTimestamp = -1;
            try {
                longTimestamp = Long.parseLong(timestamp);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String senderJid = UserManager.getInstance().getUserMe().getJID();
            AKSessionBean session = SessionManager.getInstance().getAKSession(withJid);
            // With no local session, only the stored messages are marked; with one, the latest
            // message is read before marking so it can be compared with the session afterwards.
            if (session == null) {
                Log.i("MessageListenerManger", "session is not exit");
                MessageManager.getInstance().updateReadStatusByUser(withJid, senderJid, "remote_destory_status", timestamp);
            } else {
                ChatMessage latestMessage = MessageManager.getInstance().getLatestMessageInSession(withJid);
                MessageManager.getInstance().updateReadStatusByUser(withJid, senderJid, "remote_destory_status", timestamp);
                // If the newest stored message has the session's last sequence number, or is a
                // call record, local data is current and the unread count is reset to 0 locally.
                // Otherwise the session is fetched again from the server. Example: latest seq 42
                // with session seq 42 resets locally; 41 against 42 pulls from the server.
                if (latestMessage != null && (latestMessage.getmSeqNO() == session.getLastMessageSeqNo() || "call".equals(latestMessage.getType()))) {
                    SessionManager.getInstance().updateSessionUnreadCountReduce(withJid, 0, true);
                } else {
                    Log.i("MessageListenerManger", "last seq:" + (latestMessage != null ? latestMessage.getmSeqNO() : null) + " session seq:" + session.getLastMessageSeqNo());
                    SessionManager.getInstance().pullOneSessionFromServerByWith(withJid);
                }
            }
            // Sent in both branches, with this account's username and the parsed timestamp, or -1.
            EventBusHelper.sendEvent(new DestroyReceiptEvent(AppConfigManager.getInstance().getUsername(), longTimestamp));
        } catch (Exception e) {
            // Any failure in the steps above is only printed, so later steps of this receipt are
            // skipped.
            e.printStackTrace();
        }
    }

    /**
     * Marks one sent message as peer_read both in storage and on the loaded object, then posts a
     * change event.
     */
    private static void handleReadReceipt(String recvMessageUniqueId) {
        ChatMessage msg2delete;
        if ((msg2delete = MessageManager.getInstance().getOneMessageByUniqueId(recvMessageUniqueId)) != null) {
            String key = StringUtils.getJidByName(AppConfigManager.getInstance().getUsername());
            // A message whose with and from are both this account's own jid is a self-conversation
            // and keeps its read status.
            if (key.equals(msg2delete.getWith()) && key.equals(msg2delete.getFrom())) {
                Log.w("MessageListenerManger", "akey cloud msg do not need update read status");
                return;
            }
            MessageManager.getInstance().updateReadStatusByUniqueId(recvMessageUniqueId, "peer_read");
            msg2delete.setReadStatus("peer_read");
            msg2delete.setStatus("success");
        } else {
            // not in the message table, try the unstable chat
            msg2delete = UnstableChatManager.getIntance().updateReadStatusByUniqueID(recvMessageUniqueId, "peer_read");
            if (msg2delete == null) {
                return;
            }
        }
        EventBusHelper.sendEvent(new ChatMessageChangeEvent(msg2delete, false, false));
    }

    /**
     * Marks each stored message from fromJid with a sequence number in the inclusive range
     * startSeq..endSeq as peer_read, posting one change event per message found and skipping gaps.
     * Example: 5 and 7 checks seqs 5, 6 and 7; 8 and 7 does nothing.
     */
    private static void handleFeedbackReadReceipts(Long startSeq, Long endSeq, String fromJid) {
        if (startSeq > endSeq) {
            return;
        }
        for (long i = startSeq; i <= endSeq; i++) {
            ChatMessage cMsg = MessageManager.getInstance().getOneMsgByWithAndSeqNo(fromJid, i);
            if (cMsg != null) {
                MessageManager.getInstance().updateReadStatusByUniqueId(cMsg.getUniqueId(), "peer_read");
                cMsg.setReadStatus("peer_read");
                cMsg.setStatus("success");
                EventBusHelper.sendEvent(new ChatMessageChangeEvent(cMsg, false, false));
            }
        }
    }

    /**
     * Applies a delivery receipt to a message this account sent.
     */
    private void handleRecvReceipts(String recvMessageUniqueId, String status, String fromHD, Message message) {
        ChatMessage msg;
        if ((msg = MessageManager.getInstance().getOneMessageByUniqueId(recvMessageUniqueId)) != null) {
            // Messages this device received are left unchanged, and so are self-conversation
            // messages checked just below.
            if ("recv_message".equals(msg.getDir())) {
                Log.w("MessageListenerManger", "i'm receive part don't update");
                return;
            }

            String key = StringUtils.getJidByName(AppConfigManager.getInstance().getUsername());
            if (key.equals(msg.getWith()) && key.equals(msg.getFrom())) {
                Log.w("MessageListenerManger", "akey cloud msg do not need update read status");
                return;
            }
            if ("online".equals(status)) {
                // An online receipt closes stage s3 and then the whole send action, both under a
                // key built from the fixed prefix and the message unique id.
                AKCCheckPoint.actionPointEnd("CHECKPOINT_MESSAGE_SEND2" + recvMessageUniqueId,
                        "s3");

                // 结束消息发送打点并上报
                CheckpointGroup actionGroup =
                        AKCCheckPoint.endCheckAction("CHECKPOINT_MESSAGE_SEND2" + recvMessageUniqueId);
                // A null group means no action was recorded under that key, so nothing is reported
                // and only an error is logged.
                if (actionGroup != null) {
                    String messageOfType = msg.getType();
                    String sessionTypeString = msg.getChatType();
                    String toID = UserManager.getInstance().getUserNameByJid(msg.getWith());
                    // The report carries recipient name, unique id, message type and chat type;
                    // its error payload uses a text key for text messages and an image key for
                    // every other type.
                    AKCCheckPoint.aliyunLog(actionGroup.info(new AKCCheckPoint.AkcSendMessageStatus(toID, recvMessageUniqueId, messageOfType, sessionTypeString) {
                        public Object getError() {
                            JSONObject result = new JSONObject();
                            if ("text".equals(getMessageOfType())) {
                                result.put("text", "发送文字消息用时");
                            } else {
                                result.put("image", "发送图片消息用时");
                            }
                            return result;
                        }
                    }), AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_MSGSEND.getValue());

                } else {
                    Log.e("MessageListenerManger", "action:" + recvMessageUniqueId + ",is null");
                }
            }

            // Storage gets status success, read status peer_received and the receiving device; the
            // loaded object is updated too, so the change event carries the new state.
            MessageManager.getInstance().updateReadStatusAndFromHDByUniqueId(
                    recvMessageUniqueId, "success",
                    "peer_received", fromHD);
            msg.setReadStatus("peer_received");
            msg.setStatus("success");
        } else {
            // not in the message table, try the unstable chat
            msg = UnstableChatManager.getIntance().updateReadStatusByUniqueID(recvMessageUniqueId, "peer_received");
            if (msg == null) {
                return;
            }
            // The privacy flag comes from the receipt stanza's chattype property, not from the
            // stored message.
            if ("unstable".equals(MessageManager.getStringProperty(message, "message.prop.chattype"))) {
                msg.setpPrivacy(true);
            }
            // Records the local time at which this unstable message was acknowledged, keyed by its
            // unique id.
            UnstableChatManager.getIntance().getRecvTimes().put(recvMessageUniqueId, TimeUtils.getCurDateLong());
        }
        EventBusHelper.sendEvent(new ChatMessageChangeEvent(msg, false, false));
    }

    /**
     * deal message with attachment
     *
     * @param from    message sender jid
     * @param message message stanza
     * @param msg     message entity
     */
    private static void handleAttachmentMessage(String from, Message message, ChatMessage msg) {
        // -1 stays as the id if the chat type matches neither branch below, and that message is
        // still dispatched and announced.
        long chatMessageId = -1;
        String chatType = msg.getChatType();
        // Single, channel, bot and feedback messages are saved without a session update.
        if ("single".equals(chatType) ||
                "channel".equals(chatType) ||
                "bot".equals(chatType) ||
                "feedback".equals(chatType)) {
            // When an unstable chat with this sender exists and has already seen activity (last
            // active time non-zero), the plain message is dropped. If no activity has been seen
            // yet, the message is saved as usual.
            if (UnstableChatManager.getIntance().hasActiveUnstableChat(
                    UserManager.getInstance().getUserMe().getName(), from)) {
                if (UnstableChatManager.getIntance().getmLastActiveMsgTime() != 0) {
                    Log.w("MessageListenerManger",
                            "a single message coming to a unstable chat with same from and to::" + message.getStanzaId() + "time::" + UnstableChatManager.getIntance().getmLastActiveMsgTime());
                    return;
                }
                chatMessageId = MessageManager.getInstance().saveIMMessageWithoutSession(msg);
                Log.i("MessageListenerManger", "message is single RECEIVE when unstable have not been accepted::"
                        + msg.getId());
            } else {
                chatMessageId = MessageManager.getInstance().saveIMMessageWithoutSession(msg);
                Log.i("MessageListenerManger", "message is single RECEIVE::"
                        + msg.getId());
            }
        } else if ("unstable".equals(msg.getChatType())) {
			/*
			 * there is a new session has been active
			 */
            String sessionid =
                    MessageManager.getStringProperty(message, "message.prop.unstable.sessionid");
            String curSessionId = UnstableChatManager.getIntance()
                    .getmActiveUnstableChatID();
            // Unstable messages are kept only if their session id equals the active one, or if
            // they carry no session id while an unstable chat with the sender is active. That
            // second case also resets the heartbeat counter and records now as the last activity
            // time. Anything else returns without dispatch or events.
            if (curSessionId != null && sessionid != null
                    && curSessionId.equals(sessionid)) {// current session
                chatMessageId = UnstableChatManager.getIntance()
                        .saveUnstableMessage(msg);
            } else if (sessionid == null && UnstableChatManager.getIntance()
                    .hasActiveUnstableChat(UserManager.getInstance().getUserMe().getName(), from)) {
                chatMessageId = UnstableChatManager.getIntance()
                        .saveUnstableMessage(msg);
                UnstableChatManager.getIntance().setRecvHeartCount(0);
                UnstableChatManager.getIntance().setmLastActiveMsgTime(System.currentTimeMillis());
            } else {
                Log.w("MessageListenerManger",
                        "coming message is not for current session::" + message.getStanzaId());
                return;
            }
        }
        // The stored row id is written back into the message before it is dispatched and
        // announced.
        msg.setId(StringHelper.getEmptyString() + chatMessageId);
        // Dispatch depends on chat type; feedback is keyed by the message's with jid, and every
        // other type by the sender.
        if ("channel".equals(chatType)) {
            AkeyChatUtils.dispatchChannelMsg(from, true);
        } else if ("bot".equals(chatType)) {
            AkeyChatUtils.dispatchBotMsg(from, true);
        } else if ("feedback".equals(chatType)) {
            AkeyChatUtils.dispatchFeedbackMsg(msg.getWith(), true);
        } else {
            AkeyChatUtils.dispatchSingleMsg(from,
                    "unstable".equals(msg.getChatType()), true);
        }

        EventBusHelper.sendEvent(
                new ChatMessageChangeEvent(msg, true, false));
        /*
         *  server customerservice always send recv receipts
         */
        if ((msg.getWith().contains("customerservice") ||
                AppConfigManager.getInstance().getPrivacyRecvAndReadSwitch() ||
                "unstable".equals(msg.getChatType())) && "recv_message".equals(msg.getDir())) {
            // A delivery receipt is queued only for incoming messages, and only when the peer jid
            // contains customerservice, the privacy receive/read switch is on, or the chat is
            // unstable.
            MessageManager.addHandlerIntoRecver(new MessageRecvReceiptsHandler(msg, true));
        }
    }

    /**
     * Called for each incoming stanza, which is cast to Message. Stanzas with an empty body go
     * straight to the final log line. Otherwise the method classifies the stanza, and each branch
     * either queues its own handler and returns, or sets task, which is queued once at the end.
     */
    @Override
    public void processStanza(Stanza stanza) {
        Log.i("MessageListenerManger", "chat message listener in" + stanza.getStanzaId());
        String stanzaId = stanza.getStanzaId();
        Message message = (Message) stanza;
        // from is the sender jid; many branches below test it by prefix or compare it with this
        // account.
        String from = MessageManager.getJid(message, true);
        if (!TextUtils.isEmpty(message.getBody())) {
            String myname = AppConfigManager.getInstance().getUsername();
            String msgType = MessageManager.getStringProperty(message, "message.prop.type");
            String resource = MessageManager.getResource(message);
            // The control type decides nearly all the routing below.
            String ctrlType = MessageManager.getStringProperty(message,
                    "message.prop.ctrl.msgtype");
            // A friend request leads to an analytics report only when the requester differs from
            // this account; parse or lookup failures are swallowed so that routing goes on.
            if ("friendsandmucrooms_notification.friend_request".equals(ctrlType)) {
                try {
                    JSONObject data = JSON.parseObject(message.getBody());
                    String name = UserManager.getInstance().getUserNameByJid(data.getString("requester"));
                    if (!AppConfigManager.getInstance().getUsername().equals(name)) {
                        AKCCheckPoint.aliyunLog(new AKCCheckPoint.AKCShareLinkStatus(name) {
                            // to_id 获取好友关系链变化的发送者id，数量等等
                            public Object getError() {
                                JSONObject result = new JSONObject();
                                result.put("to_id", getToID());
                                result.put("action", AKCCheckPoint.AKC_FRIENDSHIP_RECEIVEFRIENDSAPPLY);
                                result.put("click_count", "1");
                                return result;
                            }
                        }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_FRIENDSHIP.getValue());
                    }
                } catch (Exception e) {
                }
            }
            // feedback is true only when feedback handling is enabled and the sender starts with
            // operator; such senders are handled like this account in the check below.
            boolean feedback = AppConfigManager.getInstance().canDealFeedback() && from.startsWith("operator");
            if (UserManager.getInstance().isUserMebyJID(from) || feedback) {
                // A stanza from this account is treated as foreign when its local part differs
                // from myname (unless feedback), or when it is neither a chat nor an attachment.
                // For those, only the listed control types continue and all others return.
                // Example: a read_receipts stanza passes, an unlisted control type is dropped.
                if ((!myname.equals(from.split("@")[0]) && !feedback) || (!"message.prop.type.chat".equals(msgType) &&
                        !CtrlMessage.isAttachmentMsg(ctrlType))) {
                    Log.i("MessageListenerManger", "receive message from  user " + from);
                    // only these control messages are handled here
                    if (!("remote_destroy".equals(ctrlType)
                            || "bulk_remote_destroy".equals(ctrlType)
                            || "jid_remote_destroy".equals(ctrlType)
                            || "destroy_receipts".equals(ctrlType)
                            || "remote_destroy_receipts".equals(ctrlType)
                            || "bulk_remote_destroy_receipts".equals(ctrlType)
                            || "room_remote_destroy_receipts".equals(ctrlType)
                            || "jid_destroy_all_receipts".equals(ctrlType)
                            || "read_receipts".equals(ctrlType)
                            || "feedback_read_receipts".equals(ctrlType)
                            || "recv_receipts".equals(ctrlType)
                            || "muc_confirm_receipts".equals(ctrlType)
                            || "remote_server_connection_status".equals(ctrlType)
                            || "remote_server_unavailable".equals(ctrlType))) {
                        Log.w("MessageListenerManger", "other chat type ,ignore:" + ctrlType);
                        return;
                    }
                } else {
                    // Own chat or attachment message from another device: its receipt is tracked
                    // for reliability, then the favorite handler gets the id and sequence number.
                    Log.i("MessageListenerManger", "receive message from me:" + resource);
                    ReceiveReceiptMessage msgRecvRecpt = new ReceiveReceiptMessage(message);
                    msgRecvRecpt.setMessageType("message");
                    String timestamp =
                        MessageManager.getStringProperty(message, "message.prop.timestamp");
                    String jid =
                        MessageManager.getStringProperty(message, "message.prop.with");
                    String id =
                        MessageManager.getStringProperty(message, "message.prop.id");
                    String seqNo = MessageManager.getStringProperty(message, "message.prop.seqNo");
                    // The receipt id joins the with property and the id property. Example: with
                    // a@x and id 7 gives a@x_7.
                    String messageId = jid + "_" + id;
                    msgRecvRecpt.setMessageID(messageId);
                    msgRecvRecpt.setTimestamp(timestamp);
                    if (seqNo != null) {
                        msgRecvRecpt.setmSeqNO(Long.parseLong(seqNo));
                    } else {
                        // An absent sequence number is recorded as -1.
                        msgRecvRecpt.setmSeqNO(Long.parseLong("-1"));
                    }
                    Log.i("MessageListenerManger", "receive message from me ,id:" + messageId + ",timestamp:" + timestamp);
                    // add msgRecvRecpt
                    MessageManager.addMessageReliability(msgRecvRecpt);

                    MessageManager.handleAKCloudFavoriteEvent(id, seqNo);
                }
            }

            // A message from this exact resource of this account never reaches the routing below.
            // For chat messages, when sensitive-word checks or tag marking are on, a positive
            // sequence number is published with the message id first. Parse failures are ignored,
            // and the method returns either way.
            if (AppConfigManager.getInstance()
                    .getResource()
                    .equals(resource) && UserManager.getInstance().isUserMebyJID(from)) {
                // 如果是我自已的消息,不改变会话列表。
                Log.w("MessageListenerManger", "resource is me,ignore this message:" + resource);
                if ("message.prop.type.chat".equals(msgType)
                        && (AppConfigManager.getInstance().needCheckSensitive() || AppConfigManager.getInstance().needMarkTag())
                ) {
                    try {
                        String seqStr =
                            MessageManager.getStringProperty(message, "message.prop.seqNo");
                        String id = MessageManager.getStringProperty(message, "message.prop.id");
                        long seqNo = Long.parseLong(seqStr);
                        if (seqNo > 0) {
                            EventBusHelper.sendEvent(new IdSequenceEvent(id, seqNo));
                        }
                    } catch (Exception e) {
                    }

                }
                return;
            }
            Handler task = null;
            // Chat, card, articles, ak_call, webpage, redpocket, tips_redpocket, and workflow or
            // friend/room notification messages all share the single text-or-card receive path.
            // Each comparison is evaluated, since the operator is non-short-circuit.
            if ("message.prop.type.chat".equals(msgType)
                    | "card".equals(ctrlType)
                    | "articles".equals(ctrlType)
                    | "ak_call".equals(ctrlType)
                    | "webpage".equals(ctrlType)
                    | "redpocket".equals(ctrlType)
                    | "tips_redpocket".equals(ctrlType)
                    | ("message.prop.type.notification".equals(msgType) && from.startsWith("notification_workflow"))
                    | ("message.prop.type.notification".equals(msgType) && from.startsWith("notification_friendsandmucrooms"))
            ) {
                task = MessageManager.getInstance().doRecvSingleTxtOrCardMsg(message, from);
            } else if ("message.prop.type.sys".equals(msgType)) {
                // System messages go to the unstable chat manager, deferred into a task.
                task = () -> UnstableChatManager.getIntance().handleCtrlMessage(from, message);
            } else {
                Log.i("MessageListenerManger", "message is control message:" + ctrlType);
                // The body is the target unique id. For non-workflow senders it may instead be a
                // JSON object whose messageid field holds the id, and if parsing fails the raw
                // body is kept. Example: a body of {"messageid":"m1"} targets m1.
                if ("remote_destroy".equals(ctrlType)) {
                    String messageId = message.getBody();
                    Log.i("MessageListenerManger", "REMOTE DESTROY");
                    if (from.startsWith("notification_workflow")) {
                        messageId = message.getBody();
                    } else {
                        JSONObject jsonData = null;
                        try {
                            if (messageId.startsWith("{")) {
                                jsonData = JSON.parseObject(messageId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (jsonData != null) {
                            messageId = jsonData.getString("messageid");
                        }
                    }

                    final IMMessage msg2delete = new ChatMessage();
                    msg2delete.setUniqueId(messageId);
                    msg2delete.setWith(MessageManager.getJid(message, true));
                    msg2delete.setFromHD(MessageManager.getResource(message));
                    Log.i("MessageListenerManger",
                            "receive remote destroy command for message unique id,single chat:" + messageId);
                    final String destroyId = messageId;
                    // destroyId is a final copy so the lambda can capture the id after any
                    // reassignment above.
                    MessageManager.addHandlerIntoRecver(() -> handleRemoteDestroy(destroyId));
                } else if ("bulk_remote_destroy".equals(ctrlType)) {
                    Log.i("MessageListenerManger", "receive bulk remote destroy command in single chat.");
                    // Commands without the to property are the old format and are queued with mode
                    // 0; the others use mode 1. Both read the id array under
                    // destroy_msgs_id_list_key, and a JSON parse failure is only printed.
                    String bindJid =
                            UserManager.getStrJid(ConnectionManager.XmppConnectionManager.getInstance()
                                    .getConnection().getUser());
                    JSONTokener tokener = new JSONTokener(message.getBody());
                    String to = MessageManager.getStringProperty(message, "message.prop.to");
                    if (to == null) {
                        Log.w("MessageListenerManger", "BULK REMOTE DESTROY old version");
                        try {
                            org.json.JSONObject cmd_destroy = (org.json.JSONObject) tokener.nextValue();
                            MessageManager.addHandlerIntoRecver(
                                    new RemoteBulkDestroyHandler(cmd_destroy.getJSONArray("destroy_msgs_id_list_key")
                                            , from, 0, stanzaId));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    to.equals(bindJid);
                    try {
                        org.json.JSONObject cmd_destroy = (org.json.JSONObject) tokener.nextValue();
                        MessageManager.addHandlerIntoRecver(
                                new RemoteBulkDestroyHandler(cmd_destroy.getJSONArray("destroy_msgs_id_list_key")
                                        , from, 1, stanzaId));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                } else if ("jid_remote_destroy".equals(ctrlType)) {
                    // The body is a jid whose whole conversation was destroyed. A tag event is
                    // sent for the sender, and the timestamp is resolved as in the receipt
                    // helpers. Notifications for that jid are cleared right away on this thread,
                    // and RemoteDestroyHandler then does the deletion with the sending resource
                    // and timestamp.
                    String messageId = message.getBody();
                    String destroyResource = MessageManager.getResource(message);
                    EventBusHelper.sendEvent(new TagTypeEvent(from, 1));

                    String timestamp =
                        MessageManager.getStringProperty(message, "message.prop.timestamp");
                    if (timestamp == null) {
                        String time = MessageManager.getStringProperty(message, "message.prop.time");
                        timestamp = "" + TimeUtils.str2Long(time, "yyyy-MM-dd HH:mm:ss");
                    }
                    User user = UserManager.getInstance().getUserIncontacters(messageId);
                    if (user != null) {
                        NoticeManager.getInstance().clearIMMessageNotify(user.getName());
                    }

                    NoticeManager.getInstance().delNoticeByWith(messageId);


                    Log.i("MessageListenerManger", "receive jid remote destroy command  ,jid:"
                            + messageId);
                    MessageManager.addHandlerIntoRecver(new RemoteDestroyHandler(messageId, destroyResource, timestamp));
                    return;
                } else if ("screenshot".equals(ctrlType)) {
                    // RecvPlainMsgHandler builds the ChatMessage and passes it to
                    // saveScreenshotMessage.
                    task = new RecvPlainMsgHandler(message, (msg1)
                            -> saveScreenshotMessage(from, msg1));
                    MessageManager.addHandlerIntoRecver(task);
                    return;
                } else if ("destroy_receipts".equals(ctrlType)) {
                    // Only receipts without a chat type property are handled; the id comes from
                    // the id property, whereas read_receipts takes it from the body.
                    String messageUniqueID =
                            MessageManager.getStringProperty(message, "message.prop.id");
                    String chatType =
                            MessageManager.getStringProperty(message, "message.prop.type.chat");
                    if (chatType == null || "".equals(chatType)) {
                        Log.i("MessageListenerManger",
                                "receive message burn receipts command for message unique id:" + messageUniqueID);
                        MessageManager.addHandlerIntoRecver(() -> handleBurnReceipt(messageUniqueID));
                    }
                    return;
                } else if ("remote_destroy_receipts".equals(ctrlType)) {
                    // The trimmed body is the id of the message the peer confirmed destroying.
                    final String messageId = message.getBody().trim();
                    Log.i("MessageListenerManger",
                            "receive message remote destroy receipts command for message unique id:" + messageId);
                    MessageManager.addHandlerIntoRecver(() -> handleRemoteDestroyReceipt(messageId));
                    return;
                } else if ("bulk_remote_destroy_receipts".equals(ctrlType)) {
                    Log.i("MessageListenerManger", "receive bulk remote destroy receipt in single chat.");
                    // Bulk destroy receipts go to the sender handler queue, unlike the single
                    // destroy commands, which use the receiver queue.
                    JSONTokener tokener = new JSONTokener(message.getBody());
                    try {
                        org.json.JSONObject cmd_destroy = (org.json.JSONObject) tokener.nextValue();
                        MessageManager.addHandlerIntoSender(new SingleDestroyReceiptHandler(cmd_destroy.getJSONArray("destroy_msgs_id_list_key"), from));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                } else if ("room_remote_destroy_receipts".equals(ctrlType)) {
                    // The body's mucroom field names the room; ReadStatusUpdateHandler gets it
                    // with a timestamp resolved like the others. A JSON failure is printed and
                    // nothing is queued.
                    Log.i("MessageListenerManger", "receive room remote destroy receipt");
                    String room = null;
                    JSONTokener tokener = new JSONTokener(message.getBody());
                    try {
                        org.json.JSONObject cmd_destroy = (org.json.JSONObject) tokener.nextValue();
                        room = cmd_destroy.getString("mucroom");
                        String timestamp =
                                MessageManager.getStringProperty(message, "message.prop.timestamp");
                        if (timestamp == null) {
                            String time = MessageManager.getStringProperty(message, "message.prop.time");
                            timestamp = "" + TimeUtils.str2Long(time, "yyyy-MM-dd HH:mm:ss");
                        }
                        MessageManager.addHandlerIntoSender(new ReadStatusUpdateHandler(room, timestamp));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                } else if ("jid_destroy_all_receipts".equals(ctrlType)) {
                    Log.i("MessageListenerManger", "receive jid all destroy");
                    // The whole stanza is captured so the helper reads its body and timestamp
                    // later on the sender queue.
                    MessageManager.addHandlerIntoSender(() -> handleDestroyAllReceipts(message));
                    return;

                } else if ("read_receipts".equals(ctrlType)) {
                    // Here the body is the unique id of the message that was read.
                    String messageUniqueID = message.getBody();
                    String chatType =
                            MessageManager.getStringProperty(message, "message.prop.type.chat");
                    if (chatType == null || "".equals(chatType)) {
                        Log.i("MessageListenerManger",
                                "receive message read receipts command for message unique id:" + messageUniqueID);
                        MessageManager.addHandlerIntoRecver(() -> handleReadReceipt(messageUniqueID));
                    }
                    return;
                } else if ("feedback_read_receipts".equals(ctrlType)) {
                    String messagePayload = message.getBody();
                    // start_seq and end_seq are cast to int before boxing, so they must be parsed
                    // as Integer values. Any other form throws, is logged, and nothing is queued.
                    final String fromJid = message.getFrom().toString();
                    JSONObject payload = JSON.parseObject(messagePayload);
                    try {
                        final Long startSeq = Long.valueOf((int) payload.get("start_seq"));
                        final Long endSeq = Long.valueOf((int) payload.get("end_seq"));
                        Log.i("MessageListenerManger",
                                "receive message read receipts command for message unique id:" + startSeq + "-" + endSeq);
                        MessageManager.addHandlerIntoRecver(() -> handleFeedbackReadReceipts(startSeq, endSeq, fromJid));
                    } catch (Exception e) {
                        AkeyChatUtils.logException(e);
                    }
                    return;
                } else if ("recv_receipts".equals(ctrlType)) {
                    final String recvMessageUniqueId = message.getBody();
                    // fromHD is empty for customer-service senders and for jids without a slash;
                    // otherwise it is the whole jid.
                    final String fromHD = MessageManager.getJid(message, true).contains("customerservice") ?
                            "" : (MessageManager.getJid(message, true).contains("/") ?
                            MessageManager.getJid(message, true) : "");
                    // A value of online makes the helper close the send checkpoint for this id.
                    final String status = MessageManager.getStringProperty(message,
                            "message.prop.ctrl.recvreceiptstype");
                    Log.i("MessageListenerManger",
                            "receive message receive receipts command for message unique id:" + recvMessageUniqueId + "&&:" +
                                    fromHD + ",recvreceiptstype:" + status);
                    MessageManager.addHandlerIntoRecver(() -> handleRecvReceipts(recvMessageUniqueId, status, fromHD, message));
                    return;
                } else if (CtrlMessage.isAttachmentMsg(ctrlType)) {
                    // RecvFileMsgHandler needs the owning manager's context and is given
                    // handleAttachmentMessage as the callback for the parsed message.
                    task = new RecvFileMsgHandler(this.this$0.context, message, (msg2) -> handleAttachmentMessage(from, message, msg2));
                } else if ("card".equals(ctrlType)) {
                    task = MessageManager.getInstance().doRecvSingleTxtOrCardMsg(message, from);
                } else if ("remote_server_connection_status".equals(ctrlType)) {
                    // server status changed, update
                    String body = message.getBody();
                    Log.i("MessageListenerManger", "server status changed:" + body);
                    // The stored server status changes only when the body has both server_id and
                    // status; otherwise the body is logged and ignored.
                    JSONObject json = JSON.parseObject(body);
                    if (json.containsKey("server_id") && json.containsKey("status")) {
                        String serverId = json.getString("server_id");
                        String serverStatus = json.getString("status");
                        AppConfigManager.getInstance().updateServerStatus(serverId, serverStatus);
                    } else {
                        Log.w("MessageListenerManger", "illegal body ignore:" + body);
                    }
                } else if ("remote_server_unavailable".equals(ctrlType)) {
                    // ignore
                } else {
                    // An unrecognised type becomes a presence task only when it carries a
                    // non-empty sequence number; otherwise it is just logged.
                    Log.d("MessageListenerManger", "unknown message: " + message.toXML());
                    if (!TextUtils.isEmpty(MessageManager.getStringProperty(message, "message.prop.seqNo"))) {
                        task = MessageListenerManger.createPresenceMessageTask(message);
                    }
                }
            }
            // Queues the single task chosen above; branches that queued their own work have
            // already returned.
            if (task != null) {
                MessageManager.addHandlerIntoRecver(task);
            }
        }

        // Reached for stanzas with empty bodies and for every path that did not return early.
        Log.i("MessageListenerManger", "chat message listener out");
    }
}
