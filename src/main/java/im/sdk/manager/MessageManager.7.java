package im.sdk.manager;

import app.im.StringResourceIds;
import ak.im.module.ChatMessage;
import ak.im.module.User;
import app.im.modules.redpacket.RedPacketMessageManager;
import im.utils.AkeyChatUtils;
import im.utils.FileUtil;
import im.utils.Log;
import im.utils.StringUtils;
import im.utils.TimeUtils;
import android.text.TextUtils;
import android.util.Xml;

import app.smack.Base64Codec;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import app.config.GsonHolder;
import java.io.StringReader;
import java.util.Map;
import redpacket.RedPacketMessageBody;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.pjsip.pjsua2.app.AKCallInfo;
import org.xmlpull.v1.XmlPullParser;

/**
 * Turns incoming XMPP stanzas into ChatMessage objects. Every parser here reads its fields from
 * the Jive properties on the stanza rather than from the XML itself.
 */
public class MessageManager {

    private final static String TAG = "MessageManager";

    private Map map;
    private JSONObject jsonObject = null;

    /**
     * Only a document whose first pull event is a <message> start tag is parsed. Leading text,
     * another root element or any parse error yields null, and the error is only logged.
     */
    public static Message parsePacket(String xml) {
        XmlPullParser parser = Xml.newPullParser();
        Message message = null;
        try {
            parser.setInput(new StringReader(xml));
            if (parser.next() == XmlPullParser.START_TAG && parser.getName().equals("message")) {
                message = PacketParserUtils.parseMessage(parser);
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.w(TAG, "parse packet failed");
        }
        return message;
    }

    /**
     * 解析单人聊天的消息
     */
    public static ChatMessage parseSingleChatMessage(Stanza singleStanza, boolean isGetThumbnail) {
        // Only Message stanzas carry the Jive properties used below. Any other stanza type is
        // dropped with a null result.
        if (!(singleStanza instanceof Message)) {
            Log.w(TAG, "packet is not message cancel parse single message");
            return null;
        }
        Message message = (Message) singleStanza;
        Map<String, Object> mapProp = JivePropertiesManager.getProperties(message);

        ChatMessage chatMessage = null;
        String defType = (String) mapProp.get("message.prop.type");
        String ctrlType = (String) mapProp.get("message.prop.ctrl.msgtype");
        String from = getJid(message, true);
        // The operator here is the non-short-circuit |, so every operand runs on each call, and
        // from.startsWith is reached whatever defType is. Chat, card, call, article, webpage and
        // red packet messages all go to the text parser, as do notifications from the workflow or
        // friends-and-rooms senders.
        if ("message.prop.type.chat".equals(defType) | "card".equals(ctrlType) | "ak_call".equals(ctrlType) | "articles".equals(ctrlType) | "webpage".equals(ctrlType) | "redpocket".equals(ctrlType) | "tips_redpocket".equals(ctrlType) |
                ("message.prop.type.notification".equals(defType) && from.startsWith("notification_workflow"))
                | ("message.prop.type.notification".equals(defType) && from.startsWith("notification_friendsandmucrooms"))) {
            chatMessage = parseXmppTextMessage(message);
        } else if ("screenshot".equals(ctrlType)) {
            chatMessage = parseSinglePlainMessage(message);
        } else if ("image".equals(ctrlType) || "audio".equals(ctrlType) || "video".equals(ctrlType) || "file".equals(ctrlType)) {
            chatMessage = parseXmppChatMessage(message);
            // The attachment download is synchronous, so the caller's thread blocks until it
            // returns.
            if (isGetThumbnail) {
                FileUtil.downloadMessageAttachmentSync(chatMessage);
            }
        }

        // Any unmatched control type, or a branch parser that returned null, falls back to an
        // "unknown" message. The caller therefore never gets null after the stanza type check.
        if (chatMessage == null) {
            chatMessage = parseUnknownMessage(message);   //unknow message
            Log.w(TAG, "unknown mesage:" + message.toXML());
        }

        return chatMessage;
    }

    //解析并创建简单的聊天消息对象
    public static ChatMessage parseSinglePlainMessage(Message message) {
        Map<String, Object> mapProp = JivePropertiesManager.getProperties(message);
        String ctrl_msg_type = getStringProperty(message, "message.prop.ctrl.msgtype");

        String uuid = (String) mapProp.get("message.prop.id");
        ChatMessage chatMessage = new ChatMessage();
        String from = getJid(message, true);
        String time = (String) mapProp.get("message.prop.time");
        String timestamp = (String) mapProp.get("message.prop.timestamp");


        String messageBody = message.getBody();
        String mSeq = (String) mapProp.get("message.prop.seqNo");
        long seqNo;
        try {
            // A missing seqNo property makes parseLong throw, and the sequence number becomes -1.
            seqNo = Long.parseLong(mSeq);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.w(TAG, "this message is:" + message.toXML());
            seqNo = -1;
        }
        chatMessage.setmSeqNO(seqNo);

        String destroy = (String) mapProp.get("message.prop.destroy");
        String security = (String) mapProp.get("message.prop.security");

        String currentUserName = AppConfigManager.getInstance().getUsername();
        String fromName = UserManager.getInstance().getUserNameByJid(from);

        String with = from;

        // Direction is decided by comparing user names, not full JIDs. A message the current user
        // sent from another device therefore counts as sent.
        boolean userMebyName = currentUserName.equals(fromName);

        if (userMebyName) {
            String withProp = (String) mapProp.get("message.prop.with");
            // For one's own messages the conversation partner comes from the with property,
            // because from is the current user.
            with = withProp;
        }

        if ("screenshot".equals(ctrl_msg_type)) {
            if ("single_chat".equals(messageBody)) {
                chatMessage.setUniqueId(uuid);
                chatMessage.setDir("recv_message");
                chatMessage.setFrom(from);
                chatMessage.setWith(with);
                Log.i(TAG, "recv one screen shot,with:" + (with.length()));
                chatMessage.setType("tips");
                chatMessage.setDestroy("never_burn");
                chatMessage.setChatType("single");
                chatMessage.setTime(time);
                chatMessage.setSecurity("plain");
            } else if ("unstable_chat".equals(messageBody)) {
                chatMessage.setUniqueId(uuid);
                chatMessage.setDir("recv_message");
                chatMessage.setFrom(from);
                chatMessage.setWith(with);
                chatMessage.setType("tips");
                chatMessage.setDestroy("never_burn");
                chatMessage.setChatType("unstable");
                chatMessage.setSecurity("plain");
                chatMessage.setTime(time);
                chatMessage.setUnStableChatOwner((String) mapProp.get("message.prop.unstablechatowner"));
            } else if ("burn_message".equals(messageBody)) {
                chatMessage.setUniqueId(uuid);
                chatMessage.setDir("recv_message");
                chatMessage.setFrom(from);
                chatMessage.setWith(with);
                chatMessage.setChatType("single");
                chatMessage.setType("tips");
                chatMessage.setDestroy("never_burn");
                chatMessage.setSecurity("plain");
                chatMessage.setTime(time);
            }
            // The notice text is picked separately from the fields above. A screenshot with any
            // other body gets no content and keeps only sequence number, timestamp and status.
            if ("single_chat".equals(messageBody))
                chatMessage.setContent(StringUtils.getStrByResId(StringResourceIds.you_recv_a_screenshot_single));
            else if ("unstable_chat".equals(messageBody)) {
                chatMessage.setContent(StringUtils.getStrByResId(StringResourceIds.you_recv_a_screenshot_unstable));
            } else if ("burn_message".equals(messageBody)) {
                chatMessage.setContent(StringUtils.getStrByResId(StringResourceIds.you_recv_a_screenshot_burn));
            }
            // A screenshot taken by the current user overrides both the direction and the notice
            // text set above.
            if (userMebyName) {
                chatMessage.setDir("send_message");
                chatMessage.setContent(StringUtils.getStrByResId(StringResourceIds.you_send_a_screenshot));
            }
        } else {
            if (userMebyName) {
                chatMessage.setDir("send_message");
            } else {
                chatMessage.setDir("recv_message");
            }
            chatMessage.setDestroy(destroy);
            chatMessage.setSecurity(security);
        }

        chatMessage.setTimestamp(timestamp);
        chatMessage.setStatus("success");
        return chatMessage;
    }

    public static ChatMessage parseSingleTextChatMessage(Message message, boolean isSelf) {

        if (message == null) {
            Log.w(TAG, "raw message is null ,cancel parse");
            return null;
        }

        try {

            // With isSelf the sender is always the current user's JID, whatever the stanza's from
            // says.
            String from = isSelf ? UserManager.getInstance().getUserMe().getJID() : getJid(message, true);

            String resource = getResource(message);

            // Every sender whose JID contains "customerservice" is folded into the one
            // customer-service JID.
            if (from.contains("customerservice")) {
                from = StringUtils.getJidByName("customerservice");
            }

            Map<String, Object> mapProp = JivePropertiesManager.getProperties(message);

            String uuid = (String) mapProp.get("message.prop.id");


            ChatMessage chatMessage = new ChatMessage();

            String type = (String) mapProp.get("message.prop.type");

            String ctrlType = (String) mapProp.get("message.prop.ctrl.msgtype");
            String time = (String) mapProp.get("message.prop.time");
            String destroy = (String) mapProp.get("message.prop.destroy");
            String security = (String) mapProp.get("message.prop.security");
            String chatType = (String) mapProp.get("message.prop.chattype");
            String timestamp = (String) mapProp.get("message.prop.timestamp");
            String deviceType = (String) mapProp.get("message.prop.source_device");
            String ref_uid = (String) mapProp.get("message.prop.ref_uid");
            long ref_seq = parseRefSeq(mapProp);
            String ref_src = (String) mapProp.get("message.prop.ref_src");
            String ref_body = (String) mapProp.get("message.prop.ref_body");
            String ref_original_head = (String) mapProp.get("message.prop.ref_original_msg_head");
            String ref_original_msg_type = (String) mapProp.get("message.prop.ref_original_msg_type");

            String ref_seq_no = (String) mapProp.get("message.prop.seqNo");
            String mimoTalkType = (String) mapProp.get("message.prop.type.mimoTalk");
            String mimoAddress = (String) mapProp.get("message.prop.type.mimoAddress");

            // Bot fields are stored as an empty string, never null, when the property is absent.
            if (mapProp.containsKey("message.prop.bot_msgtype")) {
                chatMessage.setBot_type((String) mapProp.get("message.prop.bot_msgtype"));
            }else{
                chatMessage.setBot_type("");
            }
            if (mapProp.containsKey("message.prop.bot_original_msgid")) {
                chatMessage.setBot_original_msg((String) mapProp.get("message.prop.bot_original_msgid"));
            }else{
                chatMessage.setBot_original_msg("");
            }


            // A missing seqNo becomes "-1", so the parse further down yields -1 instead of
            // throwing.
            ref_seq_no = ref_seq_no == null ? "-1" : ref_seq_no;
            long encryptVer = -1;
            Object encryptVerObj = mapProp.get("message.prop.encryptVer");
            // encryptVer can arrive as a Long or a String. A non-numeric string throws, and the
            // outer catch turns that into a null result.
            if (encryptVerObj instanceof Long) {
                encryptVer = (long) encryptVerObj;
            } else if (encryptVerObj instanceof String) {
                encryptVer = Long.parseLong((String) encryptVerObj);
            } else {
                encryptVer = -1;
            }
            // With no time property the current date is used, and a missing timestamp is derived
            // from that time.
            if (time == null || time.length() == 0) time = TimeUtils.getCurDateStr();
            if (timestamp == null || timestamp.isEmpty()) {
                timestamp = TimeUtils.dateToStr(time);
            }

            chatMessage.setMimoTalkChatType(mimoTalkType);
            chatMessage.setMimoTalkAddress(mimoAddress);
            chatMessage.setTime(time);
            chatMessage.setTimestamp(timestamp);

            String with = (String) mapProp.get("message.prop.with");

            String to = message.getTo().toString();
            String fromName = UserManager.getInstance().getUserNameByJid(from);

            String currentUserName = AppConfigManager.getInstance().getUsername();

            boolean userMebyName = currentUserName.equals(fromName);
            // if feed back and is customer service should compare to name
            if ("feedback".equals(chatType)) {
                // On the feedback master side only the "operator" name counts as self. The current
                // user's own name is then ignored.
                if (AppConfigManager.getInstance().isFeedBackMaster()) {
                    userMebyName = "operator".equals(fromName);
                }
            }


            if (userMebyName) {
                chatMessage.setDir("send_message");
                chatMessage.setReadStatus("read");
            } else {
                chatMessage.setDir("recv_message");
            }


            //with should be from if the message is received
            if (!userMebyName) {
                with = from;
            }

            Log.debug(TAG,"zkyfeed before with is " + with + ",from " + from + ",to " + to + ",chattype " + chatType + ",from name is " + fromName);
            // In feedback chats the partner of a received message is resolved through
            // getFeedBackWithByJid. The input is the non-operator side on the master and the
            // operator side elsewhere. Sent messages keep the with property.
            if ("feedback".equals(chatType)) {
                boolean from_is_operator = from.contains("operator");
                // feedback chat: pick the other party's jid depending on which side is the operator
                if (!userMebyName) {
                    if (AppConfigManager.getInstance().isFeedBackMaster()) {
                        with = UserManager.getFeedBackWithByJid(from_is_operator ? to : from);
                    } else {
                        with = UserManager.getFeedBackWithByJid(from_is_operator ? from : to);
                    }
                }
                Log.debug(TAG,"zkyfeed with is " + with);
            }

            // With no resource on the JID, the assistant gets an empty device and everyone else
            // falls back to the source_device property.
            if (resource == null || "".equals(resource)) {
                if (AkeyChatUtils.isAKeyAssistant(from)) {
                    resource = "";
                } else {
                    resource = deviceType;
                }
            }

            chatMessage.setUniqueId(uuid);
            chatMessage.setFrom(from);
            chatMessage.setFromHD(resource);
            chatMessage.setWith(with);
            chatMessage.setDestroy(destroy);
            chatMessage.setChatType(chatType);

            long seqNo = -1;
            try {
                seqNo = Long.parseLong(ref_seq_no);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.w(TAG, "seq no is illegal this message is:" + message.toXML());
                seqNo = -1;
            }
            chatMessage.setmSeqNO(seqNo);


            // The security property must be present. Without it this line throws and the method
            // returns null.
            boolean isEncrypted = security.contains("encryption");
            setSecurity(chatMessage, isEncrypted);
            String messageExtras = null;
            if (isEncrypted) {
                String akey = (String) mapProp.get("message.prop.akey");
                // A missing akey, or one containing "null", marks a message from an older client.
                // Its body is kept as received, undecrypted.
                if (akey == null || akey.contains("null")) {
                    Log.i(TAG, "recv encr message from old app ver  user");

                    messageExtras = message.getBody();
                    chatMessage.setSecurity(security);
                    ref_original_head = null;
                    if (TextUtils.isEmpty(ref_body)) {
                        ref_body = null;
                    }

                } else {
                    Log.i(TAG, "receive encryption message and aKey online, decrypt it,ver:" + encryptVer);
                    // Decryption order: an E2E version this client includes, then the working aKey
                    // with the legacy scheme, then storing the raw body hidden.
                    if (AKeyManager.getInstance().isIncluded(encryptVer)) {

                        chatMessage.setE2EMessage(Akeychat.E2EMessage.parseFrom(Base64Codec.decode(message.getBody())));
                        chatMessage.setEncryptVer(encryptVer);

                        User userOfKeys = UserManager.getInstance().getUserInfoByName(UserManager.getInstance().getUserNameByJid(with), true, false);
                        // The result holds the content at index 0, the quoted body at index 1 and
                        // the quoted header at index 2. A shorter array leaves the quote fields
                        // null, and a null result drops the whole message.
                        String[] resRawData = AKeyManager.getInstance().decryptSingle(userOfKeys, chatMessage, ref_body, ref_original_head);
                        if (resRawData == null) {
                            Log.w(TAG, "decrypt msg failed or exception");
                            return null;
                        }

                        //此处添加边界判断,防御处理
                        int resLength = resRawData.length;
                        messageExtras = resRawData[0];
                        ref_body = null;
                        if (1 < resLength) {
                            ref_body = resRawData[1];
                        }

                        ref_original_head = null;
                        if (2 < resLength) {
                            ref_original_head = resRawData[2];
                        }

                        // The original text is decoded into the same E2EMessage slot, replacing
                        // the one set above. Only its first decrypted element is kept.
                        String original_text = (String) mapProp.get("message.prop.original_text");
                        if (!TextUtils.isEmpty(original_text)) {
                            chatMessage.setE2EMessage(Akeychat.E2EMessage.parseFrom(Base64Codec.decode(original_text)));
                            chatMessage.setEncryptVer(encryptVer);

                            String[] originTexts = AKeyManager.getInstance().decryptSingleOriginal(userOfKeys, chatMessage);
                            if (originTexts == null) {
                                Log.w(TAG, "decrypt msg failed or exception");
                                return null;
                            }
                            chatMessage.setOriginal_content(originTexts[0]);

                        }


                    } else if (AKeyManager.getInstance().getWorkingAKey() != null) {
                        User user;
                        // Legacy decryption uses the sender's user for received messages and the
                        // current user for sent ones.
                        if (!userMebyName) {
                            user = UserManager.getInstance().getUserInfoByName(fromName);
                        } else {
                            user = UserManager.getInstance().getUserMe();
                        }
                        messageExtras = AKeyManager.getInstance().decryptData(user, message.getBody(), akey).trim();
                        if (!TextUtils.isEmpty(ref_body)) {
                            ref_body = AKeyManager.getInstance().decryptData(user, ref_body, akey).trim();
                        } else {
                            ref_body = null;
                        }
                        ref_original_head = null;

                    } else {
                        Log.i(TAG, "receive encryption message and aKey offline, save the raw data.");
                        messageExtras = message.getBody();

                        chatMessage.setSecurity("raw_encryption");
                        chatMessage.setStatus("hide");
                        ref_original_head = null;
                        if (TextUtils.isEmpty(ref_body)) {
                            ref_body = null;
                        }

                    }
                    chatMessage.setSecurity(security);
                }
            } else {
                messageExtras = message.getBody();

                try {
                    // A multi-lang property with a numeric code replaces the body with a locally
                    // built error text. Any parse failure is logged and the plain body is kept.
                    if (mapProp.containsKey("message.prop.multi-lang")) {
                        String multiLang = (String) mapProp.get("message.prop.multi-lang");
                        JSONObject multiLangObj = JSON.parseObject(multiLang);
                        if (multiLangObj != null) {
                            if (multiLangObj.containsKey("code")) {
                                Integer code = multiLangObj.getInteger("code");
                                if (code != null) {
                                    String localError = AkeyChatUtils.getLocalErrorByReturnCode(code, multiLangObj.getString("params"));
                                    if (!TextUtils.isEmpty(localError)) {
                                        messageExtras = localError;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    AkeyChatUtils.logException(ex);
                }

                chatMessage.setSecurity(security);
                ref_original_head = null;
                if (TextUtils.isEmpty(ref_body)) {
                    ref_body = null;
                }
            }
            chatMessage.setContent(messageExtras);
            // The control type takes precedence. Notifications are recognised only by type plus
            // sender prefix, and everything else becomes text.
            if ("card".equals(ctrlType)) {
                chatMessage.setType("card");
                chatMessage.loadsCardInfo(messageExtras);
            } else if ("articles".equals(ctrlType)) {
                chatMessage.setType("articles");
            } else if ("ak_call".equals(ctrlType)) {
                chatMessage.setType("ak_call");
                chatMessage.setCallInfo(GsonHolder.akGson().fromJson(messageExtras, AKCallInfo.class));
            } else if ("webpage".equals(ctrlType)) {
                chatMessage.loadShareInfoFromContent(chatMessage.getContent());
                chatMessage.setType(ctrlType);
            } else if ("message.prop.type.notification".equals(type) && from.startsWith("notification_workflow")) {
                chatMessage.setChatType("approval_notice");
                chatMessage.setType("notification");
                chatMessage.setApprovalNoticeInfo(messageExtras);
            } else if ("message.prop.type.notification".equals(type) && from.startsWith("notification_friendsandmucrooms")) {
                chatMessage.setChatType("session_type_notification");
                String notificationMsgType = (String) mapProp.get("message.prop.notification.msgtype");
                chatMessage.setType(notificationMsgType);
                //创建消息体(通知体--notification_friendsandmucrooms消息)
                chatMessage.setNotificationBean(messageExtras, notificationMsgType);
            } else if ("redpocket".equals(ctrlType)) {
                chatMessage.setType("redpocket");
                chatMessage.setRedPacketMessageBody(GsonHolder.akGson().fromJson(messageExtras, RedPacketMessageBody.class));
            } else if ("tips_redpocket".equals(ctrlType)) {
                chatMessage.setRedPacketTipsBody(RedPacketMessageManager.newInstance().parseTips(chatMessage.getContent()));
                chatMessage.setType("tips_redpocket");
            } else {
                chatMessage.setType("text");
            }

            //set message status to success
            if (!"raw_encryption".equals(chatMessage.getSecurity())) {
                chatMessage.setStatus("success");
                Log.i(TAG, "get message status success");
            }

            // The reply attachment and topic handling run after content and type are final, so
            // they see the decrypted text.
            applyReplyAttachment(chatMessage, ref_uid, ref_src, ref_body, ref_original_msg_type, ref_original_head, ref_seq);
            String content = chatMessage.getContent();
            String mucNameOrUserJid = chatMessage.getWith();
            String chatTpe = chatMessage.getChatType();
            MessageManager.getInstance().handleTopicInText(content, mucNameOrUserJid, chatTpe);
            return chatMessage;
        } catch (Exception ex) {
            Log.e(TAG, "parse received txt-like message error.");
            ex.printStackTrace();
            return null;
        }
    }//parseSingleTextChatMessage(...)

    /**
     * Builds a placeholder for a message this client cannot display. The hint text is shown, and
     * the original data is kept in msgStorage.
     */
    public static ChatMessage parseUnknownMessage(Message message) {
        Map<String, Object> mapProp = JivePropertiesManager.getProperties(message);
        String getFrom = getJid(message, true);
        String fromName = UserManager.getInstance().getUserNameByJid(getFrom);
        String time = (String) mapProp.get("message.prop.time");
        String receiver = (String) mapProp.get("message.prop.with");
        String chatType = (String) mapProp.get("message.prop.chattype");
        String uuid = (String) mapProp.get("message.prop.id");
        String timestamp = (String) mapProp.get("message.prop.timestamp");
        String unknown_msg_hint = StringUtils.getStrByResId(StringResourceIds.unknown_msg_hint);

        String mSeq = (String) mapProp.get("message.prop.seqNo");

        ChatMessage chatMessage = new ChatMessage();

        chatMessage.setUniqueId(uuid);
        String currentUserName = AppConfigManager.getInstance().getUsername();
        boolean userMebyName = currentUserName.equals(fromName);

        if (userMebyName) {
            chatMessage.setDir("send_message");
            chatMessage.setReadStatus("read");
        } else {
            chatMessage.setDir("recv_message");
        }

        long seqNo;
        try {
            seqNo = Long.parseLong(mSeq);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.w(TAG, "this message is:" + message.toXML());
            seqNo = -1;
        }
        chatMessage.setmSeqNO(seqNo);
        chatMessage.setFrom(getFrom);

        // For own messages and group chats the partner comes from the with property; otherwise it
        // is the sender.
        if (UserManager.getInstance().isUserMebyJID(getFrom)||"group".equals(chatType)) {
            chatMessage.setWith(receiver);
        } else {
            chatMessage.setWith(getFrom);
        }

        chatMessage.setChatType(chatType);

            /*
             **  not encrpted ,save plain data directly
             */
        chatMessage.setSecurity("plain");

        // The whole property map plus the body under the key "body" is serialised. A message with
        // ctrl type "image" would be stored as
        // {"message.prop.ctrl.msgtype":"image",...,"body":"..."}.
        JSONObject jsonObject=(JSONObject) JSON.toJSON(mapProp);
        jsonObject.put("body",message.getBody());

        chatMessage.setMsgStorage(jsonObject.toJSONString());

        chatMessage.setContent(unknown_msg_hint);

        String ctrlType = (String) mapProp.get("message.prop.ctrl.msgtype");
        chatMessage.setType("unknown");

        chatMessage.setStatus("success");


        if (time == null || time.length() == 0) time = TimeUtils.getCurDateStr();
        if (timestamp == null || timestamp.isEmpty()) {
            timestamp = TimeUtils.dateToStr(time);
        }
        chatMessage.setTime(time);
        chatMessage.setTimestamp(timestamp);

        return chatMessage;
    }
}
