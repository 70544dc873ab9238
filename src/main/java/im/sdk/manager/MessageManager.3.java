package im.sdk.manager;

import app.im.StringResourceIds;
import app.im.AppConstants;
import app.im.AppContextHolder;
import ak.im.module.AKStrException;
import ak.im.module.Attachment;
import ak.im.module.BroadcastBaseMessage;
import ak.im.module.ChatHisBean;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageBuilder;
import ak.im.module.Group;
import ak.im.module.IMMessage;
import ak.im.module.User;
import ak.im.modules.dlp.DLPManager;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.FileUtil;
import im.utils.ImageUtil;
import im.utils.Log;
import im.utils.StringUtils;
import im.utils.TimeUtils;
import app.smack.CurrentVoipQueryIQ;
import app.smack.GroupTopMessageConfirmIQ;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import androidx.annotation.Nullable;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import codec.StringHelper;

import app.event.ChatMessageEvent;
import app.event.SessionChangedEvent;
import app.event.UnburnRefreshEvent;
import app.event.ToastEvent;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.Stanza;
import org.pjsip.pjsua2.app.AKCallInfo;

public class MessageManager {

    private static Map fetchingSessions = new ConcurrentHashMap();

    private JSONObject extraJson = null;

    /**
     * Asks the server for the current call session and waits up to Smack's default reply timeout.
     * A VoIP session is handled first; MCU session info is only looked at when no VoIP info is
     * present. Always returns an empty string, whatever the outcome.
     */
    private static Object syncVoipSessions(final Context context, final String caller) {
        CurrentVoipQueryIQ currentVoipQueryIQ = new CurrentVoipQueryIQ();
        XMPPConnection connection = XmppConnectionManager.Companion.getInstance().getConnection();
        if (connection == null) {
            Log.w("MessageManager", "not connect to server in clear all msg");
            return "";
        }
        Stanza packet;
        try {
            connection.sendStanza(currentVoipQueryIQ);
            // Only the reply carrying this request's stanza id is collected.
            StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(currentVoipQueryIQ.getStanzaId()));
            // nextResult returns null on timeout. That falls through to the "other packet" log
            // below.
            packet = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());

            if (packet instanceof CurrentVoipQueryIQ) {
                CurrentVoipQueryIQ cqriq = (CurrentVoipQueryIQ) packet;
                Akeychat.VoipUserSessionQueryResponse voipUserSessionQueryResponse = cqriq.getmDelSessionResult();
                Akeychat.OpBaseResult result = voipUserSessionQueryResponse.getResult();
                int returnCode = result.getReturnCode();
                if (returnCode == 0) {

                    if (voipUserSessionQueryResponse.hasVoipSessionInfo()) {
                        //voip session
                        Akeychat.VoipSessionInfo voipSessionInfo = voipUserSessionQueryResponse.getVoipSessionInfo();
                        String callerName = voipSessionInfo.getCaller();
                        long timestamp = voipSessionInfo.getTimestamp();
                        Akeychat.VoIPType type = voipSessionInfo.getType();
                        String voipSessionId = voipSessionInfo.getVoipSessionId();
                        voipSessionInfo.getVoipSessionStatus();
                        String asimMessageType = voipSessionInfo.getAsimMessageType();
                        Log.d("MessageManager", "voipSessionStatus is " + type + "  " + asimMessageType);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("caller", callerName);
                        jsonObject.put("voipSessionId", voipSessionId);
                        jsonObject.put("type", type.name());
                        jsonObject.put("timestamp", timestamp);
                        IntentManager.Singleton.handleIntent(context, asimMessageType, jsonObject);
                    } else if (voipUserSessionQueryResponse.hasMcuSessionInfo()) {
                        Akeychat.MCUSessionInfo mcuSessionInfo = voipUserSessionQueryResponse.getMcuSessionInfo();
                        JSONObject jsonObject = new JSONObject();
                        String callerName = mcuSessionInfo.getCaller();
                        jsonObject.put("caller", callerName);
                        jsonObject.put("callId", mcuSessionInfo.getCallId());
                        Akeychat.VoIPType type = mcuSessionInfo.getType();
                        jsonObject.put("type", type.name());
                        String subject = mcuSessionInfo.getSubject();
                        long timestamp = mcuSessionInfo.getTimestamp();
                        jsonObject.put("subject", subject);
                        jsonObject.put("timestamp", timestamp);
                        String asimMessageType = mcuSessionInfo.getAsimMessageType();
                        Log.d("MessageManager", "voipSessionStatus is " + mcuSessionInfo.getType().name() + "  " + asimMessageType);
                        IntentManager.Singleton.handleIntent(context, asimMessageType, jsonObject);
                    }
                } else {
                    Log.d("MessageManager", "voipSessionStatus return code  is " + returnCode);
                }
            } else {
                Log.w("MessageManager", "other packet:" + packet);
            }

        } catch (Exception e) {
            Log.d("MessageManager", "error is " + e.getMessage());
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Saves before posting so that event subscribers find the row already stored. Emits one true,
     * then completes.
     */
    private static void saveMessageAndNotify(ChatMessage chatMessage, ObservableEmitter<Boolean> e) {
        MessageManager messageManager = MessageManager.getInstance();
        messageManager.saveIMMessage(chatMessage);
        EventBus.getDefault().post(new ChatMessageEvent(chatMessage));

        e.onNext(true);
        e.onComplete();
    }

    private ChatMessage getMessageFromCursor(Cursor cursor, int index) {
        return assembleChatMessage(cursor);
    }

    private static void saveMessagesAndNotify(List<ChatMessage> chatMessages, ObservableEmitter<Boolean> e) {
        //先保存消息，在post出去，由view层做出处理
        for (ChatMessage chatMessage : chatMessages) {
            Attachment attachment = chatMessage.getAttachment();
            if (attachment != null) {
                //深拷贝保存到数据库,否则其值受到message变化而变化
                chatMessage.setAttachment(Attachment.loads(chatMessage.getAttachment().dumps(false)));
            }
            // Only non-emoticon attachments with a file name get a read-only flag. The flag is
            // true only when the session is read-only and the file type is reviewable.
            if (attachment != null && !attachment.isEmoticon() && !TextUtils.isEmpty(attachment.getFilename())) {
                boolean ifSessionSetReadOnly = SessionManager.getInstance().getReadStatusByWith(chatMessage.getWith());
                attachment.setReadOnly(ifSessionSetReadOnly && FileUtil.judgeCanReviewByFileName(attachment.getFilename(), "directory".equals(attachment.getAkcType())));
            }
            try {
                MessageManager messageManager = MessageManager.getInstance();
                messageManager.saveIMMessage(chatMessage);
                // Reads the row back by unique id to copy the database id onto the in-memory
                // message. If this fails, the error is logged and the event is still posted
                // without that id.
                ChatMessage msg = messageManager.getOneMessageByUniqueId(chatMessage.getUniqueId());
                chatMessage.setId(msg.getId());
            } catch (Exception excp) {
                Log.e("MessageManager", "setId failed ," + excp.getMessage());
                excp.printStackTrace();
            }

            EventBus.getDefault().post(new ChatMessageEvent(chatMessage));

        }
        // Emits a single true after the whole list, even if some saves failed. An empty list just
        // emits and completes.
        e.onNext(true);
        e.onComplete();
    }

    /**
     * Returns the server description only for a GroupTopMessageConfirmIQ with return code 0. A
     * nonzero code throws with the server's description. Any other packet, including null, throws
     * "other excp".
     */
    private static String checkOpResult(Stanza packet) {
        if (packet instanceof GroupTopMessageConfirmIQ) {
            GroupTopMessageConfirmIQ cqriq = (GroupTopMessageConfirmIQ) packet;
            Akeychat.OpBaseResult opBaseResult = cqriq.getmResponse().getResult();
            if (opBaseResult.getReturnCode() == 0) {
                return opBaseResult.getDescription();
            } else {
                throw new AKStrException(opBaseResult.getDescription());
            }
        } else {
            throw new AKStrException("other excp");
        }
    }

    private void emitBroadcastMessageId(BroadcastBaseMessage broadcastMessage, ObservableEmitter<Long> observableEmitter) {
        // Emits the value returned by saveBroadcastMessage, then completes.
        observableEmitter.onNext(saveBroadcastMessage(broadcastMessage));
        observableEmitter.onComplete();
    }

    /**
     * Deletes this conversation's rows with 1 <= seq_no < seqno. For example, seqno 10 removes
     * seq_no 1 to 9. Rows with seq_no 0 or below are kept, including the -1 that locally built
     * call messages carry. The id argument is not read, and a failed statement is only printed.
     */
    private void deleteMessagesBefore(final String with, final long seqno, Long id) {
        SQLiteDatabase localDatabase = getDbHelper().getWritableDatabase();
        try {
            localDatabase.execSQL("DELETE FROM im_msg_his WHERE with=? AND seq_no <? AND seq_no >= 1", new Object[]{with, seqno});
            Log.i("MessageManager", "start delete with:" + with + " seq:" + seqno);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ordering matters here. Unread ids are collected before the unread count is reset, and then
     * reported to the server. Attachments are deleted and destroy broadcasts are sent, and only
     * then are the rows masked. The status argument is used as the chatType in the final SQL.
     */
    private void hideBurnedMessages(ChatHisBean chatBean, String status) {
        final String with = chatBean.getWith();
        ArrayList<String> ids = queryUnreadUniqueIds(with, status);
        ChatEventDispatcher.getInstance().clearMessageNotify();
        SessionManager.getInstance().updateSessionUnreadCountByWith(chatBean.getWith(), 0, "" +
                TimeUtils.getRightTime());
        setReadToServer(ids, chatBean.getWith(), status);
        EventBus.getDefault().post(new UnburnRefreshEvent());
        List<ChatMessage> messages = queryReceivedMessages(with, status);
        // With no received messages the method returns here. It then skips the attachment cleanup,
        // the session refresh and the final hide update.
        if (messages == null || messages.size() == 0) {
            Log.w("MessageManager", "there is nothing un burn message");
            return;
        }
        Intent receiptsDestroyIntent = new Intent();
        receiptsDestroyIntent.setAction(AppConstants.receiptsDestroyedAction);
        for (ChatMessage message : messages) {
            deleteAttachment(message);
            // The same Intent is reused for every broadcast. putExtra overwrites the key, so each
            // broadcast carries only the current message.
            receiptsDestroyIntent.putExtra("immessage.receipts.key.message", message);
            AppContextHolder.get().sendBroadcast(receiptsDestroyIntent);
        }
        try {
            // Blocks the calling thread for one second before the session is re-read from the
            // server, so do not call this on the main thread. If the thread is interrupted, the
            // session refresh is skipped but the hide update below still runs.
            Thread.sleep(1000);
            String sessionId = SessionManager.getInstance().getAKSession(with).getSessionId();
            SessionManager.getInstance().getOneSessionFromServer(sessionId, chatBean.getWith());
            EventBusHelper.sendEvent(new SessionChangedEvent(chatBean.getWith()));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        String whereStr = " where with = ?";
        // Rows are overwritten with 'hide', not deleted. Only received rows of this chatType that
        // are not yet hidden and not never_burn are affected.
        String updateSql = "update im_msg_his set content = 'hide', status= 'hide', attachment= 'hide' " +
                whereStr + " and chatType=? and dir='recv_message'" +
                "  and status!='hide'  and  destroy !='never_burn'";
        Log.w("MessageManager", "update should burn message to hide:" + updateSql + " with:" + with + " chatType:" + status);
        try {
            getDbHelper().getWritableDatabase().execSQL(updateSql, new Object[]{with, status});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ChatMessageBuilder generateDefaultAudioMessageBuilder(String audioUri, int audioTime) {
        ChatMessageBuilder builder = createDestroyBuilder();
        builder.setMessageContentType("audio").
                setSrcPath(audioUri).setAudioLen(audioTime);
        return builder;
    }

    public static ChatMessageBuilder generateDefaultCardMessageBuilder(String name, String type) {
        ChatMessageBuilder builder = createDestroyBuilder();
        // The type is stored as content. generateOneCardMessage uses non-empty content verbatim as
        // the card payload and skips the user and group lookup.
        builder.setMessageContentType("card").setCardName(name).setContent(type);
        return builder;
    }

    public static ChatMessageBuilder generateDefaultFileMessageBuilder(String uri, boolean imageFile) {
        ChatMessageBuilder builder = createDestroyBuilder();
        builder.setMessageContentType("file").setSrcPath(uri).setImageFile(imageFile);
        return builder;
    }

    public static ChatMessageBuilder generateDefaultImageMessageBuilder(String uri) {
        ChatMessageBuilder builder = createDestroyBuilder();
        builder.setSrcPath(uri)
                .setMessageContentType("image");
        return builder;
    }

    public static ChatMessageBuilder generateDefaultTextMessageBuilder(String content) {
        ChatMessageBuilder builder = createDestroyBuilder();
        builder.setMessageContentType("text")
                .setContent(content);
        return builder;
    }

    public static ChatMessageBuilder generateDefaultVideoMessageBuilder(String srcPath, String thumbnailPath) {
        ChatMessageBuilder builder = createDestroyBuilder();
        builder.setMessageContentType("video")
                .setSrcPath(srcPath).setThumbnailPath(thumbnailPath);
        return builder;
    }

    /**
     * 一个请求传递一篇文章
     */
    public static ChatMessage generateOneArticleMessage(IMMessage.ArticleMsgInfo articleInfo, String chatType, String with) {
        // Returns null when info is null or chatType or with is empty. Otherwise the article is
        // wrapped in a one-element list for the list overload.
        if (articleInfo == null || TextUtils.isEmpty(chatType) || TextUtils.isEmpty(with)) {
            Log.w("MessageManager", "illegal params,info:" + articleInfo + ",chatType:" + chatType + ",with:" + with);
            return null;
        }
        ArrayList<IMMessage.ArticleMsgInfo> articles = new ArrayList<>(1);
        articles.add(articleInfo);
        return generateOneArticleMessage(articles, chatType, with);
    }

    public static ChatMessage generateOneAudioMessage(ChatMessageBuilder builder) {
        // Passes the builder's fields to the instance overload.
        return MessageManager.getInstance().generateOneAudioMessage(builder.getSrcFilePath(), builder.getWith(), builder.getChatType(),
                builder.getDestroy(), builder.getAttention(), builder.getAudioLen(), builder.getReplyedMessage(),
                builder.getTransform());

    }

    public static ChatMessage generateOneCallMessage(AKCallInfo info) {
        ChatMessage message = new ChatMessage();
        message.setStatus("success");
        message.setWith(UserManager.getJidByName(info.getCallee()));
        final boolean needEncryption = AkeyChatUtils.needEncryption("single", message.getWith());
        message.setType("ak_call");
        message.setDestroy("never_burn");
        message.setTimestamp(Long.toString(TimeUtils.getRightTime()));
        message.setChatType("single");
        message.setCallInfo(info);
        message.setContent(AKCallInfo.convertCallInfoToJson(info));
        message.setUniqueId(StringUtils.genMessageUniqueId());
        // -1 marks a message not yet numbered by the server. It also keeps the row out of
        // deleteMessagesBefore, which only touches seq_no >= 1.
        message.setmSeqNO(-1L);
        message.setReadStatus("read");
        message.setDir("send_message");
        message.setFrom(UserManager.getInstance().getUserMe().getJID());
        message.setDestroy("never_burn");
        message.setUniqueId(StringUtils.genMessageUniqueId());
        // Sets the security string here; setSecurity below then does the encryption-mode setup.
        message.setSecurity(needEncryption ? "encryption" : "plain");
        if(needEncryption) {
            message.setEncryptVer(1L);
        }
        setSecurity(message, needEncryption);
        return message;
    }

    @Nullable
    public static ChatMessage generateOneCardMessage(ChatMessageBuilder builder) {
        JSONObject obj = new JSONObject();
        ChatMessage replyedMessage = builder.getReplyedMessage();
        ChatMessage chatMessage = new ChatMessage();
        String cardType = builder.getContent();
        String name = builder.getCardName();
        if (TextUtils.isEmpty(cardType)) {
            String userName = name;
            if (name.contains("@")) {
                userName = UserManager.getInstance().getUserNameByJid(name);
            }
            User user;
            if ("single".equals(builder.getCardType())) {
                // Your own card is built from the current user. Any other user must be found by
                // name, or the send is refused.
                if (AppConfigManager.getInstance().getUsername().equals(userName)) {
                    user = UserManager.getInstance().getUserMe();
                    if (user == null) {
                        Log.w("MessageManager", "unknown error,send card failed");
                        return null;
                    }
                } else {
                    user = UserManager.getInstance().getUserInfoByName(userName, false, false);
                    if (user == null) {
                        Log.w("MessageManager", "unknown error:" + userName);
                        EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.not_friend_ship_snd_card_msg_failed)));
                        return null;
                    }
                }
                String packed = null;
                if (!TextUtils.isEmpty(name) && name.contains("#")) {
                    // "alice#srv1" becomes name "alice" and serverId "srv1". "alice#" splits into
                    // one part, because trailing empty strings are dropped, so no serverId is
                    // added.
                    String info[] = name.split("#");
                    if (info.length > 1) {
                        packed = info[1];
                        name = info[0];
                    }
                }
                obj.put("name", name);
                obj.put("nickname", user.getDisplayNickName());
                obj.put("akeyid", user.getAkeyId());
                obj.put("photo_thumb_url", user.getHeadImgThumb());
                obj.put("card_type", "single");
                if (!TextUtils.isEmpty(packed)) {
                    obj.put("serverId", packed);
                }

                builder.setCardAKeyID(user.getAkeyId()).setCardNickname(user.getNickName()).
                        setCardType("single").setCardAvatarUrl(user.getHeadImgThumb());
            } else if ("group".equals(builder.getCardType())) {
                // A group card requires the group to be known locally.
                Group group = GroupManager.getInstance().getGroupBySimpleName(userName);
                if (group != null && userName != null) {
                    obj.put("name", userName);
                    obj.put("nickname", group.getNickName());
                    obj.put("akeyid", group.getAkeyId());
                    obj.put("photo_thumb_url", group.getAvatarUrl());
                    obj.put("card_type", "group");
                    builder.setCardAKeyID(group.getAkeyId()).setCardNickname(group.getNickName()).
                            setCardType("group").setCardAvatarUrl(group.getAvatarUrl());
                } else {
                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.exclude_in_group_cannt_snd_card_msg)));
                    return null;
                }
            } else if ("channel".equals(builder.getCardType())) {
                // Channel and bot cards take their fields from the builder unchanged. Any other
                // card type leaves obj empty, so the content becomes "{}".
                obj.put("name", name);
                obj.put("nickname", builder.getCardNickname());
                obj.put("akeyid", builder.getCardAKeyID());
                obj.put("photo_thumb_url", builder.getCardAvatarUrl());
                obj.put("card_type", "channel");
            } else if ("bot".equals(builder.getCardType())) {
                obj.put("name", name);
                obj.put("nickname", builder.getCardNickname());
                obj.put("akeyid", builder.getCardAKeyID());
                obj.put("photo_thumb_url", builder.getCardAvatarUrl());
                obj.put("card_type", "bot");
            }
            cardType = obj.toString();
            Log.i("MessageManager", "content:" + cardType);
        }
        final boolean needEncryption = AkeyChatUtils.needEncryption(builder.getChatType(), builder.getWith());
        chatMessage.setReadStatus("read");
        chatMessage.setDir("send_message");
        chatMessage.setFrom(UserManager.getInstance().getUserMe().getJID());
        chatMessage.setType("card");
        chatMessage.setDestroy("never_burn");
        chatMessage.setmAttention(builder.getAttention());
        chatMessage.setContent(cardType);
        //加载名片信息
        chatMessage.loadsCardInfo(cardType);
        chatMessage.setTime(TimeUtils.getDate(TimeUtils.getRightTime()));
        chatMessage.setTimestamp(TimeUtils.getRightTime() + "");
        chatMessage.setSecurity(needEncryption ? "encryption" : "plain");
        if (needEncryption) {
            chatMessage.setEncryptVer(1L);
        }
        setSecurity(chatMessage, needEncryption);
        chatMessage.setChatType(builder.getChatType());
        chatMessage.setWith(builder.getWith());
        chatMessage.setUniqueId(StringUtils.genMessageUniqueId());
        if (replyedMessage != null) {
            // A reply gets a fresh attachment that holds only the reply content.
            Attachment attachment = new Attachment();
            inflateReplyContent(attachment, replyedMessage);
            chatMessage.setAttachment(attachment);
        }

        return chatMessage;
    }

    public static ChatMessage generateOneGenFileMsgWrapper(ChatMessage message, String srcUri) {
        DLPManager.generateOneGenFileMsgExtra(message, srcUri);
        return message;
    }

    public static ChatMessage generateOneImageMessage(String srcUri, String chatType, String with,
                                                      String destroyLevel, String attention, int imgMode, String splitID,
                                                      ChatMessage replyedMessage, ChatMessage transformImgThumb) {
        return generateOneImageMessage(srcUri, chatType, with, destroyLevel, attention, imgMode, splitID, replyedMessage,
                transformImgThumb, false);
    }

    public static Observable<ChatMessage> generateOneImageMessageByRX(ChatMessageBuilder builder) {
        // Defers building to generateImageMessageSource, so the work runs when subscribed.
        return Observable.just(builder).flatMap(builderParam -> generateImageMessageSource(builderParam));
    }

    public static ChatMessage generateOneMcuCallMessage(AKCallInfo info, Group group) {
        ChatMessage message = new ChatMessage();
        message.setStatus("success");
        // A conference call message is addressed to the group name with chatType "group".
        message.setWith(group.getName());
        final boolean needEncryption = AkeyChatUtils.needEncryption("group", message.getWith());
        message.setType("ak_mcu_call");
        message.setDestroy("never_burn");
        message.setTimestamp(Long.toString(TimeUtils.getRightTime()));
        message.setChatType("group");
        message.setCallInfo(info);
        message.setContent(AKCallInfo.convertCallInfoToJson(info));
        message.setUniqueId(StringUtils.genMessageUniqueId());
        message.setmSeqNO(-1L);
        message.setReadStatus("read");
        message.setDir("send_message");
        message.setFrom(UserManager.getInstance().getUserMe().getJID());
        message.setDestroy("never_burn");
        message.setUniqueId(StringUtils.genMessageUniqueId());
        message.setSecurity(needEncryption ? "encryption" : "plain");
        if(needEncryption) {
            message.setEncryptVer(1L);
        }
        setSecurity(message, needEncryption);
        return message;
    }

    public static ChatMessage generateOneRecordMessage(ChatMessageBuilder builder) {
        ChatMessage chatMessage = new ChatMessage();
        long timestamp = TimeUtils.getRightTime();
        final boolean needEncryption = AkeyChatUtils.needEncryption(builder.getChatType(), builder.getWith());
        Attachment attachment;
        chatMessage.setReadStatus("read");
        chatMessage.setDir("send_message");
        chatMessage.setFrom(UserManager.getInstance().getUserMe().getJID());
        chatMessage.setType("video");
        String destroy = builder.getDestroy();
        // antiShot is stored as burn_after_read; every other level is kept as given.
        if ("antiShot".equals(destroy)) {
            chatMessage.setDestroy("burn_after_read");
        } else {
            chatMessage.setDestroy(destroy);
        }
        //批量发送消息特殊处理,直接使用原来消息的attachment
        ChatMessage transformedMessage = builder.getTransform();
        // For batch sending, the original message's attachment object is reused rather than
        // copied. Its storage is rewritten by changePreId with the original unique id.
        if (transformedMessage != null && !TextUtils.isEmpty(transformedMessage.getMsgStorage())) {
            Log.d("MessageManager", "batch send msg transform");
            chatMessage.setAttachment(transformedMessage.getAttachment());
            chatMessage.setMsgStorage(changePreId(transformedMessage.getMsgStorage(), transformedMessage.getUniqueId()));
        } else {
            attachment = new Attachment();
            String srcUri = builder.getSrcFilePath();
            attachment.setSrcUri(srcUri);
            String thumbnailPath = builder.getThumbnailPath();
            Log.d("MessageManager", "thumb uri:" + thumbnailPath);
            int[] size;
            // Without a valid thumbnail path, a frame is taken from the video and saved under a
            // new name built from the current millisecond time. The size then comes from that
            // bitmap.
            if (!FileUtil.checkPathValid(thumbnailPath)) {
                String thumbUri = thumbnailPath = FileUtil.getEmoticonPath("" + System.currentTimeMillis());
                //生成视频缩略图
                Bitmap bitmap = ImageUtil.getVideoThumbnail(srcUri);
                attachment.setWidth(bitmap.getWidth() + StringHelper.getEmptyString());
                attachment.setHeight(bitmap.getHeight() + StringHelper.getEmptyString());
                ImageUtil.saveImage(bitmap, thumbUri);
            } else {
                // Index 0 is width and index 1 is height.
                size = ImageUtil.readBitmapSize(thumbnailPath);
                attachment.setWidth(Integer.toString(size[0]));
                attachment.setHeight(Integer.toString(size[1]));
            }
            attachment.setThumbUri(thumbnailPath);
            inflateReplyContent(attachment, builder.getReplyedMessage());
            // The attachment starts with file status "download" and attType 0.
            attachment.setFileStatus("download");
            attachment.setAttType(0);
            chatMessage.setAttachment(attachment);
        }
        chatMessage.setContent(StringUtils.getStrByResId(StringResourceIds.you_send_a_video));
        chatMessage.setTime(TimeUtils.getDate(timestamp));
        chatMessage.setTimestamp(timestamp + "");
        chatMessage.setSecurity(needEncryption ? "encryption" : "plain");
        if (needEncryption) {
            chatMessage.setEncryptVer(1L);
        }
        //加密模式,作一下初始化标记
        setSecurity(chatMessage, needEncryption);
        chatMessage.setChatType(builder.getChatType());
        chatMessage.setWith(builder.getWith());
        chatMessage.setUniqueId(StringUtils.genMessageUniqueId());
        // The final step, applied after unique id and security are set, using the original source
        // path.
        return generateOneGenFileMsgWrapper(chatMessage, builder.getSrcFilePath());
    }

}
