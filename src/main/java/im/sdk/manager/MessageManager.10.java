package im.sdk.manager;

import app.im.StringResourceIds;
import ak.im.module.Attachment;
import ak.im.module.ChatHisBean;
import ak.im.module.ChatMessage;
import ak.im.module.User;
import im.utils.AkeyChatUtils;
import im.utils.FileUtil;
import im.utils.ImageUtil;
import im.utils.Log;
import im.utils.StringUtils;
import im.utils.TimeUtils;
import android.database.Cursor;
import android.text.TextUtils;
import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;
import app.smack.Base64Codec;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;

public class MessageManager {

    // Builds status-update messages from the server's message status response
    private static List<ChatMessage> parseSessionMessageStatus(Akeychat.ChatSessionMessageStatusGetResponse response) {
        if (response == null) {
            Log.w("MessageManager", "response is null parse session message failed");
            return null;
        }
        List<Akeychat.IMMessageStatus> msgsList = response.getMsgsList();
        if (msgsList == null) {
            Log.w("MessageManager", "we query nothing message");
            return null;
        }
        List<ChatMessage> list = new ArrayList<>();
        for (Akeychat.IMMessageStatus status : msgsList) {
            if (status == null) {
                Log.w("MessageManager", "im msg is null skip it");
                continue;
            }
            ChatMessage localMessage = getInstance().getOneMessageByUniqueId(status.getId());
            if (localMessage == null) {
                continue;
            }
            ChatMessage message = new ChatMessage();
            message.setReadStatus(localMessage.getReadStatus());
            // The server sequence number is taken only while the local copy still has none (-1). A
            // stored number is never overwritten.
            if (localMessage.getmSeqNO() == -1L) {
                message.setmSeqNO(status.getSeqNo());
            }
            if ("send_message".equals(localMessage.getDir())) {
                if (!"hide".equals(localMessage.getStatus())
                        && !"on_destroy".equals(localMessage.getStatus())) {
                    message.setStatus("success");
                } else {
                    message.setStatus(null);
                }
                if ("group".equals(localMessage.getChatType())) {
                    if (status.getStatus() == Akeychat.MessageStatus.Deleted) {
                        message.setStatus("hide");
                        message.setReadStatus(null);
                    } else if (status.getStatus() == Akeychat.MessageStatus.SomeReaded) {
                        // Read states only move forward: someone_read < all_read <
                        // someone_destroyed < all_destroyed, and on_destroy blocks every step. For
                        // example, a local all_read with a server SomeReaded gives a null read
                        // status, not a downgrade.
                        if (!"all_read".equals(localMessage.getReadStatus())
                                && !"someone_destroyed".equals(localMessage.getReadStatus())
                                && !"all_destroyed".equals(localMessage.getReadStatus())
                                && !"on_destroy".equals(localMessage.getStatus())) {
                            message.setReadStatus("someone_read");
                        } else {
                            message.setReadStatus(null);
                        }
                    } else if (status.getStatus() == Akeychat.MessageStatus.AllReaded) {
                        if (!"someone_destroyed".equals(localMessage.getReadStatus())
                                && !"all_destroyed".equals(localMessage.getReadStatus())
                                && !"on_destroy".equals(localMessage.getStatus())) {
                            message.setReadStatus("all_read");
                        } else {
                            message.setReadStatus(null);
                        }
                    } else if (status.getStatus() == Akeychat.MessageStatus.SomeDestroyed) {
                        if (!"all_destroyed".equals(localMessage.getReadStatus())
                                && !"on_destroy".equals(localMessage.getStatus())) {
                            message.setReadStatus("someone_destroyed");
                        } else {
                            message.setReadStatus(null);
                        }
                    } else if (status.getStatus() == Akeychat.MessageStatus.AllDestroyed) {
                        if (!"on_destroy".equals(localMessage.getStatus())) {
                            message.setStatus("hide");
                            message.setReadStatus("all_destroyed");
                        } else {
                            message.setReadStatus(null);
                        }
                    } else {
                        message.setReadStatus(null);
                    }
                } else if ("single".equals(localMessage.getChatType())
                        || "channel".equals(localMessage.getChatType())
                        || "bot".equals(localMessage.getChatType())
                        || "feedback".equals(localMessage.getChatType())) {
                    if (status.getStatus() == Akeychat.MessageStatus.Deleted) {
                        message.setStatus("delete");
                        message.setReadStatus(null);
                    } else if (status.getStatus() == Akeychat.MessageStatus.Received) {
                        if (!"peer_read".equals(localMessage.getReadStatus())
                                && !"peer_destroyed".equals(localMessage.getReadStatus())
                                && !"on_destroy".equals(localMessage.getStatus())) {
                            message.setReadStatus("peer_received");
                        } else {
                            message.setReadStatus(null);
                        }
                    } else if (status.getStatus() == Akeychat.MessageStatus.Readed) {
                        if (!"peer_destroyed".equals(localMessage.getReadStatus())
                                && !"on_destroy".equals(localMessage.getStatus())) {
                            message.setReadStatus("peer_read");
                        } else {
                            message.setReadStatus(null);
                        }
                    } else if (status.getStatus() == Akeychat.MessageStatus.Destroyed) {
                        // A destroyed burn-after-read message is hidden. Any other destroyed
                        // message keeps only the read status copied from the local row.
                        if ("burn_after_read".equals(localMessage.getDestroy())) {
                            message.setStatus("hide");
                        } else {
                            message.setReadStatus(null);
                        }
                    } else {
                        message.setReadStatus(null);
                    }
                }
            } else if (status.getStatus() == Akeychat.MessageStatus.Deleted) {
                if ("hide".equals(localMessage.getStatus())) {
                    message.setStatus("hide");
                    message.setReadStatus("read");
                } else {
                    message.setStatus("delete");
                    message.setReadStatus(null);
                }
            } else if (status.getStatus() == Akeychat.MessageStatus.Destroyed) {
                message.setStatus("hide");
                message.setReadStatus("read");
            } else if ("hide".equals(localMessage.getStatus())) {
                message.setStatus("hide");
                message.setReadStatus("read");
            } else {
                message.setStatus("success");
                Akeychat.MessageStatus serverStatus = status.getStatus();
                if (serverStatus == Akeychat.MessageStatus.Readed) {
                    message.setReadStatus("read");
                } else {
                    boolean isVoteOrReview = "muc_vote".equals(localMessage.getType())
                            || "muc_review".equals(localMessage.getType());
                    boolean isFailedVoteOrReview = isVoteOrReview && "error".equals(localMessage.getStatus());
                    // When group receipts are off, a plain Sended status for a received group
                    // message is left out of the result list entirely. Failed vote or review
                    // messages are the exception and still get an entry.
                    if ("group".equals(localMessage.getChatType()) && serverStatus == Akeychat.MessageStatus.Sended
                            && !AppConfigManager.getInstance().isSupportGroupReceipt() && !isFailedVoteOrReview) {
                        continue;
                    }
                    // Confirmed clears the @-mention list by setting an empty JSON array.
                    if (serverStatus == Akeychat.MessageStatus.Confirmed) {
                        message.setmBeAtJidsList(new JSONArray());
                    }
                }
            }
            message.setUniqueId(status.getId());
            list.add(message);
        }
        return list;
    }

    /**
     * A null status gives "" while an unknown status gives "unread", so callers can tell the two
     * apart. Only Sended looks at isRead.
     */
    public static String transformMessageStatus(Akeychat.MessageStatus status, boolean isRead) {
        if (status == null) {
            Log.w("MessageManager", "server status is empty");
            return "";
        }
        if (Akeychat.MessageStatus.Deleted == status) {
            return "hide";
        }
        if (Akeychat.MessageStatus.Received == status) {
            return "peer_received";
        }
        if (Akeychat.MessageStatus.Readed == status) {
            return "peer_read";
        }
        if (Akeychat.MessageStatus.Destroyed == status) {
            return "peer_destroyed";
        }
        if (Akeychat.MessageStatus.Sended == status) {
            if (isRead) {
                return "read";
            }
            return "unread";
        }
        if (Akeychat.MessageStatus.SomeReaded == status) {
            return "someone_read";
        }
        if (Akeychat.MessageStatus.AllReaded == status) {
            return "all_read";
        }
        if (Akeychat.MessageStatus.SomeDestroyed == status) {
            return "someone_destroyed";
        }
        if (Akeychat.MessageStatus.AllDestroyed == status) {
            return "all_destroyed";
        }
        Log.w("MessageManager", "other status:" + status);
        return "unread";
    }

    // Deletes all rows of the table whose _id is lower than the given id
    private void deleteRowsBeforeId(String id, String tableName) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        try {
            db.beginTransaction();
            // Integer.valueOf throws on a non-numeric id. The catch swallows it, so nothing is
            // deleted and the transaction ends without being marked successful.
            db.execSQL("delete from " + tableName + " where _id <\"" + Integer.valueOf(id) + "\"");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * Returns null when _id is null. Callers must handle a null bean for such rows.
     */
    private static ChatHisBean cursorToChatHisBean(Cursor cursor, int position) {
        ChatHisBean bean = new ChatHisBean();
        if (cursor.isNull(cursor.getColumnIndex("_id"))) {
            return null;
        }
        bean.setId(cursor.getString(cursor.getColumnIndex("_id")));
        bean.setFrom(cursor.getString(cursor.getColumnIndex("src")));
        bean.setWith(cursor.getString(cursor.getColumnIndex("with")));
        bean.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));
        bean.setChatType(cursor.getString(cursor.getColumnIndex("chatType")));
        bean.setDir(cursor.getString(cursor.getColumnIndex("dir")));
        bean.setDestroy(cursor.getString(cursor.getColumnIndex("destroy")));
        bean.setType(cursor.getString(cursor.getColumnIndex("type")));
        bean.setContent(cursor.getString(cursor.getColumnIndex("content")));
        bean.setmAtmsg(cursor.getString(cursor.getColumnIndex("at_msg")));
        bean.setmAttention(cursor.getString(cursor.getColumnIndex("attention_msg")));
        bean.setmReplyInfo(cursor.getString(cursor.getColumnIndex("replyInfo")));
        if (!TextUtils.isEmpty(bean.getmAtmsg()) || !TextUtils.isEmpty(bean.getmAttention())
                || !TextUtils.isEmpty(bean.getmReplyInfo())) {
            // Only the local part of the sender is kept, e.g. "u1@host" becomes "u1".
            bean.setmAtOrAttenMsgSrc(cursor.getString(cursor.getColumnIndex("src")).split("@")[0]);
        }
        return bean;
    }

    private static ChatMessage parseAttachChatMessage(Message xmppMsg) {
        if (xmppMsg == null) {
            Log.w("MessageManager", "raw message is null ,cancel parse");
            return null;
        }

        String jid = getJid(xmppMsg, true);

        String resource = null;
        // The resource is read from the packet only for non-customer-service senders.
        // Customer-service jids are then replaced with the fixed customerservice jid.
        if (!jid.contains("customerservice")) {
            resource = getResource(xmppMsg);
        }

        if (jid.contains("customerservice")) {
            jid = StringUtils.getJidByName("customerservice");
        }

        Map<String, Object> properties = JivePropertiesManager.getProperties(xmppMsg);
        String time = (String) properties.get("message.prop.time");
        String destroy = (String) properties.get("message.prop.destroy");
        String security = (String) (properties.get("message.prop.security"));
        String chatType = (String) properties.get("message.prop.chattype");
        String msgType = (String) properties.get("message.prop.ctrl.msgtype");
        String id = (String) properties.get("message.prop.id");
        String timestamp = (String) properties.get("message.prop.timestamp");
        String sourceDevice = (String) properties.get("message.prop.source_device");
        String refUid = (String) properties.get("message.prop.ref_uid");
        long refSeq = parseRefSeq(properties);
        String refSrc = (String) properties.get("message.prop.ref_src");
        String refBody = (String) properties.get("message.prop.ref_body");
        String refOriginalMsgHead = (String) properties.get("message.prop.ref_original_msg_head");
        String refOriginalMsgType = (String) properties.get("message.prop.ref_original_msg_type");
        String seqNo = (String) properties.get("message.prop.seqNo");
        String with = (String) properties.get("message.prop.with");
        //msg store type
        String msgStorage = (String) properties.get("message.prop.storage");

        // An empty resource falls back to the source-device property, except for the assistant
        // account.
        if ((resource == null || resource.equals("")) && !AkeyChatUtils.isAKeyAssistant(jid)) {
            resource = sourceDevice;
        }

        long encryptVer = -1;
        Object encryptVerObj = properties.get("message.prop.encryptVer");
        // The encryption version may arrive as a Long or as a String. -1 means it was not present.
        if (encryptVerObj instanceof Long) {
            encryptVer = (Long) encryptVerObj;
        } else if (encryptVerObj instanceof String) {
            encryptVer = Long.parseLong((String) encryptVerObj);
        }

        ChatMessage msg = new ChatMessage();
        String userName = AppConfigManager.getInstance().getUsername();
        String fromName = UserManager.getInstance().getUserNameByJid(jid);
        String to = xmppMsg.getTo().toString();

        // A message counts as sent when the sender's name is our own username. On a feedback
        // master client, only the "operator" name counts as sent.
        boolean isSend = userName.equals(fromName);

        if ("feedback".equals(chatType) && AppConfigManager.getInstance().isFeedBackMaster()) {
            isSend = "operator".equals(fromName);
        }

        if (isSend) {
            msg.setDir("send_message");
            msg.setReadStatus("read");
        } else {
            msg.setDir("recv_message");
        }

        // For received messages the conversation partner is the sender, whatever the with property
        // says.
        if (!isSend) {
            with = jid;
        }

        Log.debug("MessageManager", "lwxfeed before with is " + with + ",from " + jid + ",to " + to + ",chattype " + chatType + ",from name is " + fromName);

        // For received feedback chats the partner depends on two things: whether the sender is an
        // operator, and whether this client is the feedback master. The master keys on the
        // non-operator side and other clients key on the operator side.
        if ("feedback".equals(chatType)) {
            boolean isCustomerService = jid.contains("operator");
            if (!isSend) {
                if (AppConfigManager.getInstance().isFeedBackMaster()) {
                    with = UserManager.getFeedBackWithByJid(isCustomerService ? to : jid);
                } else {
                    with = UserManager.getFeedBackWithByJid(isCustomerService ? jid : to);
                }
            }
            Log.debug("MessageManager", "lwxfeed with is " + with);
        }

        msg.setUniqueId(id);
        msg.setFrom(jid);
        msg.setFromHD(resource);
        msg.setWith(with);
        msg.setDestroy(destroy);
        msg.setChatType(chatType);
        msg.setMsgStorage(msgStorage);
        // The sequence number stays -1 for unstable chats or when seqNo does not parse as a
        // number.
        long i = -1;
        try {
            if (!"unstable".equals(chatType)) {
                i = Long.parseLong(seqNo);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Log.w("MessageManager", "this message is:" + xmppMsg.toXML());
        }
        msg.setmSeqNO(i);
        String xmlData = xmppMsg.getBody();
        String refMsg = null;
        String replyAttc = null;

        //encrypted the received file message
        if (security.contains("encryption")) {
            //the data that received from the old app vesion is raw data
            try {
                String akey = (String) properties.get("message.prop.akey");
                // An akey that is missing or contains "null" marks a sender on an old app version.
                // The body is kept as sent.
                if (akey == null || akey.contains("null")) {
                    Log.i("MessageManager", "recv encr file message from old app ver user");
                    if (!TextUtils.isEmpty(refBody)) {
                        refMsg = refBody;
                    }
                } else {
                    Log.i("MessageManager", "recv encryption file message and akey online, decrypt it.");
                    // Known encryption versions use the E2E path. The decrypt result is an array
                    // of body, quoted message and reply attachment, in that order, and any of the
                    // last two may be missing.
                    if (AKeyManager.getInstance().isIncluded(encryptVer)) {
                        msg.setEncryptVer(encryptVer);
                        Akeychat.E2EMessage e2EMsg = Akeychat.E2EMessage.parseFrom(Base64Codec.decode(xmppMsg.getBody()));
                        msg.setE2EMessage(e2EMsg);
                        User user = UserManager.getInstance().getUserInfoByName(UserManager.getInstance().getUserNameByJid(with), true, false);
                        String content[] = AKeyManager.getInstance().decryptSingle(user, msg, refBody, refOriginalMsgHead);
                        if (content == null) {
                            Log.w("MessageManager", "we get attach single msg but decrypt failed");
                            return null;
                        }
                        xmlData = content[0];
                        int length = content.length;
                        if (length > 1) {
                            refMsg = content[1];
                        }
                        if (length > 2) {
                            replyAttc = content[2];
                        }
                    } else {
                        // Otherwise the body is decrypted with the working akey. The key belongs
                        // to the sender for received messages and to ourselves for sent ones.
                        if (AKeyManager.getInstance().getWorkingAKey() != null) {
                            User user = null;
                            if (!isSend) {
                                user = UserManager.getInstance().getUserInfoByName(fromName);
                            } else {
                                user = UserManager.getInstance().getUserMe();
                            }
                            xmlData = AKeyManager.getInstance().decryptData(user, xmppMsg.getBody(), akey);
                            if (!TextUtils.isEmpty(refBody)) {
                                refMsg = AKeyManager.getInstance().decryptData(user, refBody, akey);
                            }
                        } else {
                            // With no working akey the raw body is stored and the message is
                            // hidden until it can be decrypted.
                            Log.i("MessageManager", "recv encryption file message and akey offline, save the raw data.");
                            xmlData = xmppMsg.getBody();
                            msg.setStatus("hide");       //hide the undecrypted message
                            if (!TextUtils.isEmpty(refBody)) {
                                refMsg = refBody;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("MessageManager", "decrypt the received s-file message error.");
                e.printStackTrace();
                return null;
            }
        } else {
            if (!TextUtils.isEmpty(refBody)) {
                refMsg = refBody;
            }
        }

        setSecurity(msg, "encryption".equals(security));
        msg.setContent(xmlData);

        // A missing server time falls back to the local current time, and the timestamp is then
        // derived from that time.
        if (time == null || time.length() == 0) {
            time = TimeUtils.getCurDateStr();
            Log.e("MessageManager", "time is error!  local time:" + time);
        }

        if (timestamp == null || timestamp.isEmpty()) {
            timestamp = TimeUtils.dateToStr(time);
        }

        msg.setTime(time);
        msg.setTimestamp(timestamp);
        msg.setType(msgType);

        //the raw file message do not need the fill attachment
        if (!"raw_encryption".equals(msg.getSecurity())) {
            Attachment attachment = Attachment.loads(xmlData);
            // A body that does not load as an attachment drops the message.
            if (attachment == null) {
                Log.w("MessageManager", "att is null");
                return null;
            }
            boolean isPrivate = attachment.isReadOnly();

            fillReplyAttachment(msg, attachment, refUid, refSrc, refMsg, refOriginalMsgType, replyAttc, refSeq);

            if ("image".equals(msgType) || "video".equals(msgType)) {
                // The original URI is kept only for anti-screenshot attachments (antiShot == 1).
                if (attachment.getAntiShot() != 1)
                    attachment.setOriginUri("");
                String attUri;
                String attPath;
                if ("video".equals(msgType)) {
                    attPath = FileUtil.getVideoPathByWith(with, isPrivate);
                    if ("recv_message".equals(msg.getDir())) {
                        msg.setContent(StringUtils.getStrByResId(StringResourceIds.get_a_video));
                    } else {
                        msg.setContent(StringUtils.getStrByResId(StringResourceIds.you_send_a_video));

                    }
                    // The video source file is the attachment key plus ".decr" inside the per-chat
                    // video folder. The path is checked against that folder because the key comes
                    // from the message.
                    attUri = attPath + attachment.getKey() + ".decr";
                    if (!isWithinFolder(attPath, attUri)) {
                        Log.w("MessageManager", "attachment path is outside its folder");
                        return null;
                    }
                    attachment.setSrcUri(attUri);
                } else {
                    attPath = FileUtil.getImagePathByWith(with, isPrivate);
                    if (attachment.getOriginTextLen() != 0) {
                        if ("recv_message".equals(msg.getDir())) {
                            msg.setContent(StringUtils.getStrByResId(StringResourceIds.get_a_burn_message));
                        } else {
                            msg.setContent(StringUtils.getStrByResId(StringResourceIds.you_send_a_burn));
                        }
                    } else {
                        if ("recv_message".equals(msg.getDir())) {
                            msg.setContent(StringUtils.getStrByResId(StringResourceIds.get_a_picture));
                        } else {
                            msg.setContent(StringUtils.getStrByResId(StringResourceIds.you_send_a_picture));
                        }
                    }

                    // Anti-screenshot images are stored under the original key, and other images
                    // under the regular key.
                    if (attachment.getAntiShot() == 1) {
                        attUri = attPath + ImageUtil.getLocalSrcImageNameByKey(attachment.getOriginKey());
                    } else {
                        attUri = attPath + ImageUtil.getLocalSrcImageNameByKey(attachment.getKey());
                    }
                    if (!isWithinFolder(attPath, attUri)) {
                        Log.w("MessageManager", "attachment path is outside its folder");
                        return null;
                    }
                    attachment.setSrcUri(attUri);
                }
                // The thumbnail path is built from a key taken from the message, so it gets the
                // same folder check. On failure the whole message is dropped.
                attUri = attPath + ImageUtil.getLocalSrcImageNameByKey(attachment.getThumbKey());
                if (!isWithinFolder(attPath, attUri)) {
                    Log.w("MessageManager", "attachment path is outside its folder");
                    return null;
                }
                attachment.setThumbUri(attUri);
                Log.i("MessageManager", "att is " + attachment);
                msg.setAttachment(attachment);
                // Image and video messages return here, so the shared attachment and status steps
                // below are not reached for them.
                msg.setStatus("success");
                return msg;
            } else if ("audio".equals(msgType)) {
                if (isSend) {
                    String tmp = StringUtils.getStrByResId(StringResourceIds.you_send_a_voice);
                    msg.setContent(tmp);
                } else {
                    msg.setContent(StringUtils.getStrByResId(StringResourceIds.get_a_voice));
                }
            } else if ("file".equals(msgType)) {
                if ("recv_message".equals(msg.getDir())) {
                    msg.setContent(StringUtils.getStrByResId(StringResourceIds.get_a_file));
                } else {
                    msg.setContent(StringUtils.getStrByResId(StringResourceIds.you_send_a_file));
                }
                // File attachments start as "undownload". Only the thumbnail path is set here,
                // under the user file folder.
                attachment.setFileStatus("undownload");
                String key = attachment.getThumbKey();
                if (!TextUtils.isEmpty(key)) {
                    String uri = ImageUtil.getLocalSrcImageNameByKey(key);
                    String folder = FileUtil.getUserFilePath();
                    uri = folder + uri;
                    if (!isWithinFolder(folder, uri)) {
                        Log.w("MessageManager", "attachment path is outside its folder");
                        return null;
                    }
                    attachment.setThumbUri(uri);
                }
            } else {
                Log.i("MessageManager", "RECV A UNKWON");
                return null;
            }

            msg.setAttachment(attachment);
        }
        //raw file messages are not marked as success
        if (!"raw_encryption".equals(msg.getSecurity())) {
            msg.setStatus("success");
        }

        return msg;
    }

    private ChatMessage cursorToChatMessage(Cursor cursor, int position) {
        return assembleChatMessage(cursor);
    }

    private static ChatMessage parseTextChatMessage(Message message) {
        return parseSingleTextChatMessage(message, false);
    }

    /**
     * Only regular files are removed. Directories, including f itself, stay in place. A null or
     * unreadable folder is logged and skipped.
     */
    private void deleteFileRecursively(File f) {

        if (f == null) {
            Log.w("MessageManager", " folder is null");
            return;
        }

        if (f.isFile()) {
            f.delete();
            return;
        }

        File[] files = f.listFiles();
        if (files != null) {
            for (File child : files) {
                if (child != null && child.exists()) {
                    if (child.isDirectory()) {
                        deleteFileRecursively(child);
                    } else {
                        child.delete();
                    }
                } else Log.w("MessageManager", "one file is null");
            }
        } else {
            Log.w("MessageManager", f.getName() + " folder is null");
        }

        // The folder is listed again so the log shows how many entries are left.
        File[] str = f.listFiles();
        if (str != null) {
            Log.i("MessageManager", "delete " + f.getName() + " finish" + ",child files count:" + str.length);
        } else {
            Log.i("MessageManager", "delete " + f.getName() + "finish" + ",child files is null");
        }

    }

    private static String getAttachmentColumn(Cursor cursor, int idx) {
        return cursor.getString(cursor.getColumnIndex("attachment"));
    }

    /**
     * Both paths are made canonical, so ".." parts and symbolic links are resolved before
     * comparing. The base gets a trailing separator so that "/data/img2/x" is not taken as inside
     * "/data/img". A null folder becomes the current directory, and any IOException counts as
     * outside.
     */
    private static boolean isWithinFolder(String folder, String path) {
        try {
            String base = new File(folder == null ? "" : folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

}
