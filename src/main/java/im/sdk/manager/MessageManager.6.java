package im.sdk.manager;

import app.im.StringResourceIds;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.PureLinkInfo;
import ak.im.module.User;
import app.im.modules.redpacket.RedPacketMessageManager;
import im.utils.AkeyChatUtils;
import im.utils.FileUtil;
import im.utils.Log;
import im.utils.StringUtils;
import im.utils.TimeUtils;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import app.config.GsonHolder;

import app.smack.Base64Codec;
import codec.StringHelper;
import io.reactivex.ObservableEmitter;
import java.util.List;
import java.util.Map;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.pjsip.pjsua2.app.AKCallInfo;

import redpacket.RedPacketMessageBody;

public class MessageManager {

    private List pendingMessages;
    private JSONObject extraJson =null;

    // Emits the link info once and completes the stream.
    private static void emitPureLinkInfo(PureLinkInfo info, ObservableEmitter emitter) {
        emitter.onNext(info);
        emitter.onComplete();
    }

    /**
     * Builds a sign-in message. The body is a Base64 MucSignInInfo protobuf, kept raw as content
     * and also parsed into sign-in info. Encryption properties are read, but the body is never
     * decrypted here.
     */
    private static ChatMessage parseMucSignInMessage(Message packet) {
        final Map<String, Object> properties = JivePropertiesManager.getProperties(packet);
        String from = getJid(packet, true);
        String account = from.split("@")[0];
        String time = (String) properties.get("message.prop.time");
        String with = (String) properties.get("message.prop.with");
        String ctrlMsgType = (String) properties.get("message.prop.ctrl.msgtype");
        String destroy = (String) properties.get("message.prop.destroy");
        // A missing destroy property means the message never burns.
        if (TextUtils.isEmpty(destroy)) {
            destroy = "never_burn";
        }
        String attentionJids = (String) properties.get("message.prop.attention");
        String at = (String) properties.get("message.prop.at");
        String security = (String) properties.get("message.prop.security");
        String chatType = (String) properties.get("message.prop.chattype");
        String packetId = (String) properties.get("message.prop.id");
        String timeStampStr = (String) properties.get("message.prop.timestamp");
        String fromHD = (String) properties.get("message.prop.source_device");
        String refUniqueId = (String) properties.get("message.prop.ref_uid");
        long refSeq = parseRefSeq(properties);
        String refServer = (String) properties.get("message.prop.ref_src");
        String refBody = (String) properties.get("message.prop.ref_body");
        String refOriginalMsgHead = (String) properties.get("message.prop.ref_original_msg_head");
        String refMsgType = (String) properties.get("message.prop.ref_original_msg_type");
        String seqNoStr = (String) properties.get("message.prop.seqNo");
        Object encryptVerObject = properties.get("message.prop.encryptVer");
        long encryptVersion = -1;
        if (encryptVerObject instanceof Long)
            encryptVersion = (Long) encryptVerObject;
        else if (encryptVerObject instanceof String)
            encryptVersion = Long.parseLong((String) encryptVerObject);
        ChatMessage message = new ChatMessage();
        boolean decrypt = false;
        Log.i("MessageManager", "ctrl type:" + ctrlMsgType + "," + properties.get("message.prop.im.msgtype"));
        message.setUniqueId(packetId);
        {
            if (AppConfigManager.getInstance().getUsername().equals(account)) {
                message.setDir("send_message");
                message.setReadStatus("read");
                decrypt = true;
            } else {
                message.setDir("recv_message");
                decrypt = false;
            }
        }

        long seqno = -1;
        try {
            seqno = Long.parseLong(seqNoStr);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("MessageManager", "this message is:" + packet.toXML());
        }
        message.setmSeqNO(seqno);
        message.setFrom(from);
        message.setWith(with);
        message.setDestroy(destroy);
        message.setmAttention(attentionJids);
        message.setFromHD(fromHD);
        // a message for everyone's attention mentions the current user, unless it is our own
        if ("attention".equals(attentionJids) && !decrypt) {
            at = "[\"" + AppConfigManager.getInstance().getUsername() + "\"]";
        }
        try {
            message.setmBeAtJidsList((JSONArray) JSON.parse(at));
        } catch (JSONException e) {
            Log.w("MessageManager", "recv one at_message,parse be at jids failed");
        }

        message.setChatType(chatType);
        boolean needDecrypt = false;
        needDecrypt = security.contains("encryption");
        String content = packet.getBody();
        //设置数据加解密标志。
        message.setSecurity(security);
        // An empty quoted body counts as none, so no reply info is built.
        if (TextUtils.isEmpty(refBody))
            refBody = null;

        try {
            // A body that fails to decode still yields a message, only without sign-in info.
            Akeychat.MucSignInInfo signInInfo = Akeychat.MucSignInInfo.parseFrom(Base64Codec.decode(packet.getBody()));
            message.setInInfo(signInInfo);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("MessageManager", "parse message body failed" + packet.toXML());
        }
        String beAtList = "";
        if (message.getmBeAtJidsList() != null) {
            beAtList = message.getmBeAtJidsList().toString();
        }
        // This is a substring test on the list's JSON text. On a match the list keeps only this
        // account.
        if (beAtList.contains(AppConfigManager.getInstance().getUsername())) {
            at = "[\"" + AppConfigManager.getInstance().getUsername() + "\"]";
            try {
                message.setmBeAtJidsList((JSONArray) JSON.parse(at));
            } catch (JSONException e) {
                Log.w("MessageManager", "recv one at_message,parse be at jids failed");
            }
        }

        message.setContent(content);
            message.setType("sign_in");

        // set decrypt flag
        setSecurity(message, needDecrypt);
        //判断是否是回复消息
        if (!TextUtils.isEmpty(refUniqueId) && !TextUtils.isEmpty(refServer) && !TextUtils.isEmpty(refBody)) {
            Log.i("MessageManager", "recv reply-message and package local message.");
            // replyMe is set when the quoted message came from this account, e.g. "alice@host"
            // gives "alice".
            if (AppConfigManager.getInstance().getUsername().equals(refServer.split("@")[0]))
                message.setReplyInfo("replyMe");
            fillReplyMessage(message, refUniqueId, refServer, refBody, refMsgType, null, refSeq);
        }

        message.setStatus("success");
        if (time == null || time.length() == 0) {
            time = TimeUtils.getCurDateStr();
            Log.e("MessageManager", "time is error!  local time:" + time);
        }
        if (timeStampStr == null || timeStampStr.isEmpty()) {
            timeStampStr = TimeUtils.dateToStr(time);
        }
        message.setTime(time);
        message.setTimestamp(timeStampStr);
        MessageManager.getInstance().handleTopicInText(message.getContent(), message.getWith(), message.getChatType());
        return message;
    }

    public static ChatMessage parseGroupChatMessage(Stanza stanza, boolean downloadAttachment) {
        // Non-message stanzas return null.
        if (!(stanza instanceof Message)) {
            Log.w("MessageManager", "packet is not message cancel parse single message");
            return null;
        }
        Message packet = (Message) stanza;
        Map<String, Object> properties = JivePropertiesManager.getProperties(packet);
        String type = (String) properties.get("message.prop.type");
        String ctrlMsgType = (String) properties.get("message.prop.ctrl.msgtype");
        ChatMessage message;
        // Text-like control types share the group text parser. "|" evaluates every comparison,
        // with the same result as "||" here since equals on a literal cannot throw.
        if ("message.prop.type.chat".equals(type) | "card".equals(ctrlMsgType) | "articles".equals(ctrlMsgType)
                | "webpage".equals(ctrlMsgType) | "redpocket".equals(ctrlMsgType)
                | "tips_redpocket".equals(ctrlMsgType) | "ak_mcu_call".equals(ctrlMsgType)) {
            message = parseGroupTextMessage(packet);
        } else if ("muc_signin".equals(ctrlMsgType)) {
            message = parseMucSignInMessage(packet);
        } else if ("screenshot".equals(ctrlMsgType)) {
            message = parseGroupScreenShotMessage(packet);
        } else if (!"image".equals(ctrlMsgType) && !"audio".equals(ctrlMsgType) && !"video".equals(ctrlMsgType)
                && !"file".equals(ctrlMsgType)) {
            // Anything that is not image, audio, video or file lands here. Votes and reviews have
            // their own parser, and every other type is parsed as unknown.
            if (!"muc_vote".equals(ctrlMsgType) && !"muc_review".equals(ctrlMsgType)) {
                message = parseUnknownMessage(packet);
                Log.w("MessageManager", "unknown mesage:" + packet.toXML());
            } else {
                message = parseGroupVoteReviewMessage(packet);
            }
        } else {
            message = parseGroupFileMessage(packet);
            // The attachment is downloaded only when the caller asks for it.
            if (downloadAttachment) {
                FileUtil.downloadMessageAttachmentSync(message);
            }
        }
        // A parser that returns null still falls back to the unknown-message parser, so a dropped
        // message is kept as an unknown one.
        if (message == null) {
            message = parseUnknownMessage(packet);
            Log.w("MessageManager", "unknown mesage:" + packet.toXML());
        }
        return message;
    }

    /**
     * Builds a local tips entry for a screenshot notice. It is always treated as received, plain
     * and never burning, whoever sent it.
     */
    public static ChatMessage parseGroupScreenShotMessage(Message packet) {
        final Map<String, Object> properties = JivePropertiesManager.getProperties(packet);
        String from = getJid(packet, true);
        String time = (String) properties.get("message.prop.time");
        String with = (String) properties.get("message.prop.with");
        String chatType = (String) properties.get("message.prop.chattype");
        String packetId = (String) properties.get("message.prop.id");
        String timeStampStr = (String) properties.get("message.prop.timestamp");
        final String seqNoStr = (String) properties.get("message.prop.seqNo");
        String content = packet.getBody();

        long seqno = -1;
        try {
            seqno = Long.parseLong(seqNoStr);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("MessageManager", "this message is:" + packet.toXML());
        }
        ChatMessage message = new ChatMessage();


        message.setmSeqNO(seqno);
        message.setUniqueId(packetId);
        {
            message.setDir("recv_message");
        }
        message.setFrom(from);
        message.setWith(with);
        //默认为tips消息
        message.setType("tips");
        message.setDestroy("never_burn");
        message.setChatType(chatType);
        message.setSecurity("plain");

        //接收到人员截屏返回的消息，提示截屏消息
        if ("group_chat".equals(content)) {
            // The body names the kind of chat the screenshot was taken in. For either known value
            // chatType becomes "group". Any other body leaves the content unset and keeps the
            // packet's chatType.
            message.setChatType("group");
            message.setContent(StringUtils.getStrByResId(StringResourceIds.you_recv_a_screenshot_group));
        } else if ("burn_message".equals(content)) {
            message.setChatType("group");
            message.setContent(StringUtils.getStrByResId(StringResourceIds.you_recv_a_screenshot_burn));
        }

        {
            message.setStatus("success");
        }

        if (time == null || time.length() == 0) {
            time = TimeUtils.getCurDateStr();
            Log.e("MessageManager", "time is error!  local time:" + time);
        }
        if (timeStampStr == null || timeStampStr.isEmpty()) {
            timeStampStr = TimeUtils.dateToStr(time);
        }
        message.setTime(time);
        message.setTimestamp(timeStampStr);
        return message;
    }


    public static ChatMessage parseGroupTextChatMessage(Message packet, boolean fromMe) {
        final Map<String, Object> properties = JivePropertiesManager.getProperties(packet);
        // Own messages take this account's JID, others take the sender from the packet. The
        // account is the part before the first "@", e.g. "alice@host/res" gives "alice".
        String from = fromMe ? UserManager.getInstance().getUserMe().getJID() : getJid(packet, true);
        String account = from.split("@")[0];
        String time = (String) properties.get("message.prop.time");
        String with = (String) properties.get("message.prop.with");
        String ctrlMsgType = (String) properties.get("message.prop.ctrl.msgtype");
        String destroy = (String) properties.get("message.prop.destroy");
        String attentionJids = (String) properties.get("message.prop.attention");
        String at = (String) properties.get("message.prop.at");
        String security = (String) properties.get("message.prop.security");
        String chatType = (String) properties.get("message.prop.chattype");
        String packetId = (String) properties.get("message.prop.id");
        String timeStampStr = (String) properties.get("message.prop.timestamp");
        String fromHD = (String) properties.get("message.prop.source_device");
        String refUniqueId = (String) properties.get("message.prop.ref_uid");
        long refSeq = parseRefSeq(properties);
        String refServer = (String) properties.get("message.prop.ref_src");
        String refBody = (String) properties.get("message.prop.ref_body");
        String refOriginalMsgHead = (String) properties.get("message.prop.ref_original_msg_head");
        String refMsgType = (String) properties.get("message.prop.ref_original_msg_type");
        String seqNoStr = (String) properties.get("message.prop.seqNo");
        Object encryptVerObject = properties.get("message.prop.encryptVer");
        long encryptVersion = -1;
        if (encryptVerObject instanceof Long)
            encryptVersion = (Long) encryptVerObject;
        else if (encryptVerObject instanceof String)
            encryptVersion = Long.parseLong((String) encryptVerObject);
        ChatMessage message = new ChatMessage();
        boolean decrypt = false;
        Log.i("MessageManager", "ctrl type:" + ctrlMsgType + "," + properties.get("message.prop.im.msgtype"));
        message.setUniqueId(packetId);
        {
            // Direction follows the account: own messages are "send_message" and already read.
            // decrypt is true only for own messages. It picks the local user as key owner and
            // suppresses the attention rewrite.
            if (AppConfigManager.getInstance().getUsername().equals(account)) {
                message.setDir("send_message");
                message.setReadStatus("read");
                decrypt = true;
            } else {
                message.setDir("recv_message");
                decrypt = false;
            }
        }
        // A missing or non-numeric seqNo leaves -1. Long.parseLong(null) also throws and is caught
        // here.
        long seqno = -1;
        try {
            seqno = Long.parseLong(seqNoStr);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("MessageManager", "this message is:" + packet.toXML());
        }
        message.setmSeqNO(seqno);
        message.setFrom(from);
        message.setWith(with);
        message.setDestroy(destroy);
        message.setmAttention(attentionJids);
        message.setFromHD(fromHD);
        // a message for everyone's attention mentions the current user, unless it is our own
        if ("attention".equals(attentionJids) && !decrypt) {
            at = "[\"" + AppConfigManager.getInstance().getUsername() + "\"]";
        }
        try {
            message.setmBeAtJidsList((JSONArray) JSON.parse(at));
        } catch (JSONException e) {
            Log.w("MessageManager", "recv one at_message,parse be at jids failed");
        }

        message.setChatType(chatType);
        boolean needDecrypt = false;
        // Any security value containing "encryption" takes the decrypt path.
        needDecrypt = security.contains("encryption");
        String content = packet.getBody();
        // body and head of the quoted message used for the reply info
        String replyBody = null;
        String replyHead = null;
        int error = 0;//设置消息状态错误标志，默认为0，no error。
        if (needDecrypt) {
            try {
                Group group = GroupInfoManager.getInstance().getGroupBySimpleName(GroupInfoManager.getInstance().getSimpleNameByGroupname(with));
                // The group is needed by decryptGroup below. Without it the message is dropped
                // instead of stored.
                if (group == null) {
                    Log.w("MessageManager", "group is null maybe lost message:" + with);
                    return null;
                }
                //判断数据的加密方式，使用的akey的数字签名和相应的头
                User user = decrypt
                        ? UserManager.getInstance().getUserMe()
                        :UserManager.getInstance().getUserInfoByName(account,
                                AKeyManager.getInstance().isIncluded(encryptVersion),
                                !AKeyManager.getInstance().isIncluded(encryptVersion));
                // user is the local user for own messages and otherwise the sender looked up by
                // account. It is used by the per-user decryption below and in the old-version log
                // line.
                String aKeyDigest = (String) properties.get("message.prop.akey");
                // A missing digest, or one containing "null", means the body and the quoted body
                // are used as sent, with no decryption.
                if (aKeyDigest == null || aKeyDigest.contains("null")) {
                    Log.i("MessageManager", "recv encr file message from old app ver " + user.getAppVer() + " user");
                    content = packet.getBody();
                    message.setSecurity(security);
                    if (!TextUtils.isEmpty(refBody))
                        replyBody = refBody;
                } else {
                    //开始解密数据
                    Log.i("MessageManager", "recv encryption  message and akey online, decrypt it.");
                    String[] decryptData = null;
                    if (AKeyManager.getInstance().isIncluded(encryptVersion)) {
                        //群解密
                        message.setE2EMessage(Akeychat.E2EMessage.parseFrom(Base64Codec.decode(packet.getBody())));
                        message.setEncryptVer(encryptVersion);
                        // decryptGroup reads the E2E message set just above, so it must run before
                        // that field is replaced by the original-text message further down. Its
                        // result holds the content, then optionally the quoted body, then the
                        // quoted head. A null result drops the whole message.
                        decryptData = AKeyManager.getInstance().decryptGroup(group, message, refBody, refOriginalMsgHead);
                        if (decryptData == null) {
                            Log.w("MessageManager", "decrypt group text failed");
                            return null;
                        }
                        //保存解密后的数据
                        content = decryptData[0];
                        if (decryptData.length > 1)
                            replyBody = decryptData[1];
                        if (decryptData.length > 2)
                            replyHead = decryptData[2];
                        String originalText = (String) properties.get("message.prop.original_text");
                        if (!TextUtils.isEmpty(originalText)) {
                            // This overwrites the E2E message used for the body, so after this
                            // branch the message carries the original text's E2E message. If the
                            // original text fails to decrypt, the whole message is dropped, not
                            // just the original content.
                            message.setE2EMessage(Akeychat.E2EMessage.parseFrom(Base64Codec.decode(originalText)));
                            message.setEncryptVer(encryptVersion);
                            String[] o_decryptData = AKeyManager.getInstance().decryptGroupOriginal(group, message);
                            if (o_decryptData != null) {
                                message.setOriginal_content(o_decryptData[0]);
                            } else {
                                Log.w("MessageManager", "decrypt msg failed or exception");
                                return null;
                            }
                        }
                    } else if (AKeyManager.getInstance().getWorkingAKey() != null) {
                        //先解密，再保存
                        content = AKeyManager.getInstance().decryptData(user, packet.getBody(), aKeyDigest);//解密文本消息
                        // Decrypted text and the decrypted quoted body are trimmed. The raw paths
                        // keep the body untouched.
                        content = content.trim();
                        message.setSecurity(security);
                        if (!TextUtils.isEmpty(refBody)) {
                            //话题的引用body

                            replyBody = AKeyManager.getInstance().decryptData(user, refBody, aKeyDigest);//局部解密，解密引用消息头部body
                            replyBody = replyBody.trim();
                        }
                    } else {//密钥不在线，保存原始数据，等到密钥在线的时候再重新解密保存数据
                        Log.i("MessageManager", "recv encryption file message and akey offline, save the raw data.");
                        content = packet.getBody();
                        message.setSecurity("raw_encryption");
                        // A non-zero error makes the status "hide" further down instead of
                        // "success".
                        error = 1;
                        if (!TextUtils.isEmpty(refBody)) {
                            replyBody = refBody;
                        }
                    }
                }
            } catch (AKeyManager.NoWorkingAKey e) {
                // A missing working key or a missing sender user is handled like an offline key:
                // the raw body is kept and the message is hidden. Unlike that branch, replyBody
                // stays null here, so no reply info is attached.
                e.printStackTrace();
                content = packet.getBody();
                message.setSecurity("raw_encryption");
                error = 1;
            } catch (AKeyManager.NoUser e) {
                e.printStackTrace();
                content = packet.getBody();
                message.setSecurity("raw_encryption");
                error = 1;
            } catch (Exception e) {
                // Any other failure drops the message by returning null. parseGroupChatMessage
                // then falls back to parseUnknownMessage.
                Log.e("MessageManager", "decrypt the received g-t message error:" + packet.toXML());
                AkeyChatUtils.logException(e);
                return null;
            }
        } else {
            content = packet.getBody();
            message.setSecurity(security);
            if (!TextUtils.isEmpty(refBody))
                replyBody = refBody;
        }
        message.setContent(content);
        // content is the decrypted text when decryption succeeded, else the raw body. Any control
        // type not listed, including plain chat, becomes "text".
        if ("card".equals(ctrlMsgType)) {
            message.setType("card");
            message.loadsCardInfo(content);
        } else if ("articles".equals(ctrlMsgType)) {
            message.setType("articles");
        } else if ("webpage".equals(ctrlMsgType)) {
            message.loadShareInfoFromContent(message.getContent());
            message.setType(ctrlMsgType);
        } else if ("redpocket".equals(ctrlMsgType)) {
            message.setType(ctrlMsgType);
            message.setRedPacketMessageBody(GsonHolder.akGson().fromJson(content,RedPacketMessageBody.class));
        }else if("ak_mcu_call".equals(ctrlMsgType)){
            message.setType("ak_mcu_call");
            message.setCallInfo(GsonHolder.akGson().fromJson(content, AKCallInfo.class));
        }else if ("tips_redpocket".equals(ctrlMsgType)) {
            message.setRedPacketTipsBody(RedPacketMessageManager.newInstance().parseTips(message.getContent()));
            message.setType(ctrlMsgType);
        } else {
            message.setType("text");
        }

        // set decrypt flag
        setSecurity(message, needDecrypt);
        //判断是否是回复消息
        if (!TextUtils.isEmpty(refUniqueId) && !TextUtils.isEmpty(refServer) && !TextUtils.isEmpty(replyBody)) {
            // Reply info needs a non-empty quoted body after decryption. replyMe is set when the
            // quoted message came from this account.
            Log.i("MessageManager", "recv reply-message and package local message.");
            if (AppConfigManager.getInstance().getUsername().equals(refServer.split("@")[0]))
                message.setReplyInfo("replyMe");
            fillReplyMessage(message, refUniqueId, refServer, replyBody, refMsgType, replyHead, refSeq);
        }
        // Only a deferred decryption hides the message.
        if (error != 0) {
            message.setStatus("hide");
        } else {
            message.setStatus("success");
        }

        // A missing time falls back to the local clock, and a missing timestamp is derived from
        // that time, so both are always set.
        if (time == null || time.length() == 0) {
            time = TimeUtils.getCurDateStr();
            Log.e("MessageManager", "time is error!  local time:" + time);
        }
        if (timeStampStr == null || timeStampStr.isEmpty()) {
            timeStampStr = TimeUtils.dateToStr(time);
        }
        message.setTime(time);
        message.setTimestamp(timeStampStr);
        // Topics are read from the final content, after decryption.
        MessageManager.getInstance().handleTopicInText(message.getContent(), message.getWith(), message.getChatType());
        return message;
    }

    /**
     * Returns null when anything fails, including a missing or non-numeric timestamp.
     */
    public static ChatMessage parseGroupVoteReviewMessage(Message packet) {
        String body = packet.getBody();
        ChatMessage cm = new ChatMessage();
        try {
            Map<String, Object> properties = JivePropertiesManager.getProperties(packet);
            String from = getJid(packet, true);
            String account = from.split("@")[0];
            String with = (String) properties.get("message.prop.with");
            String ctrlMsgType = (String) properties.get("message.prop.ctrl.msgtype");
            String chatType = (String) properties.get("message.prop.chattype");
            String packetId = (String) properties.get("message.prop.id");
            String timeStampStr = (String) properties.get("message.prop.timestamp");
            String seqNoStr = (String) properties.get("message.prop.seqNo");
            // Unlike seqNo, the timestamp is required: a parse failure goes to the outer catch and
            // yields null. Time is derived from it, and message.prop.time is not read.
            long timeStamp = Long.parseLong(timeStampStr);
            // Security comes from the chat settings via needEncryption, not from the packet. The
            // body is stored as sent.
            boolean decrypt = AkeyChatUtils.needEncryption(chatType, with);
            // Only received messages get a read status, "unread".
            if (AppConfigManager.getInstance().getUsername().equals(account))
                cm.setDir("send_message");
            else {
                cm.setDir("recv_message");
                cm.setReadStatus("unread");
            }
            long seqno = -1;
            try {
                seqno = Long.parseLong(seqNoStr);
            } catch (Exception e) {
                e.printStackTrace();
                Log.w("MessageManager", "this message is:" + packet.toXML());
            }
            cm.setmSeqNO(seqno);
            cm.setFrom(from);
            cm.setType(ctrlMsgType);
            cm.setDestroy("never_burn");
            cm.setmAttention(StringHelper.getEmptyString());
            if ("muc_vote".equals(ctrlMsgType)) {
                cm.setContent(body);
                cm.loadVoteInfoFromContent(cm.getContent());
            } else if ("muc_review".equals(ctrlMsgType)) {
                cm.setContent(body);
                cm.loadReviewInfoFromContent(cm.getContent());
            }
            cm.setTime(TimeUtils.getDate(timeStamp));
            cm.setTimestamp(timeStamp + StringHelper.getEmptyString());
            cm.setSecurity(decrypt ? "encryption" : "plain");
            setSecurity(cm, decrypt);
            cm.setChatType(chatType);
            cm.setWith(with);
            cm.setUniqueId(packetId);

            cm.setStatus("success");

            return cm;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
