package im.sdk.manager;

import app.im.AppContextHolder;
import app.im.StringResources;
import app.smack.GroupUnconfirmedTopMessageIQ;
import app.worker.TaskWorker;
import codec.StringHelper;
import event.ChatListEvent;
import ak.im.module.AKSessionBean;
import ak.im.module.AKStrException;
import ak.im.module.AsimMiYunClassifyItem;
import ak.im.module.Attachment;
import ak.im.module.ChatHisBean;
import ak.im.module.ChatMessage;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.FileUtil;
import im.utils.ImageUtil;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import im.utils.TimeUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.jivesoftware.smack.packet.Stanza;

/**
 * Loads, saves and deletes chat messages: history in im_msg_his, referenced messages in
 * im_msg_ref, plus their local attachment files.
 */
public class MessageManager {
    private static final String TAG = "MessageManager";
    private static final String TABLE_CHATHIS = "im_msg_his";
    private static final String TABLE_CHATREF = "im_msg_ref";
    /**
     * A message with this status is deleted by batchUpdateMessages instead of updated.
     */
    private static final String MESSAGE_STATUS_DELETE = "delete";

    private Context context = null;
    private JSONObject extraJson = null;
    /**
     * Maps a key to its parent topic array; filled by addToTransformMap.
     */
    private HashMap<String, String[]> topicCache = new HashMap<>();
    private TaskWorker dbWorker;

    /**
     * 拉取群聊历史消息并保存到本地
     */
    private static List<ChatMessage> pullGroupMessages(String jid, long startSeqNO, long pullSize) {
        // A failed fetch returns null, which callers can tell apart from an empty page. Decoded
        // messages are saved against startSeqNO and pullSize. Unlike pullSingleMessages, no
        // ChatListEvent is posted.
        Log.i(TAG, "start pull group message,session id:" + jid + ",startSeqNO:" + startSeqNO + ",offset:" + pullSize);
        Akeychat.ChatSessionMessageGetResponse response = null;
        try {
            response = getChatSessionResponse(jid, startSeqNO, pullSize);
        } catch (Exception e) {
            Log.w(TAG, "get response is null");
            e.printStackTrace();
            return null;
        }
        //将群消息返回包解码
        List<ChatMessage> msgList = parseSessionMessages(response, "group");

        if (msgList != null) {
            MessageManager.batchSaveMessages(msgList, startSeqNO, pullSize);
        }

        Log.i(TAG, "pull message count:" + (msgList == null ? 0 : msgList.size()));
        return msgList;
    }
    /**
     * 删除文件夹下与目标名相同的子文件
     * @param targetFileName 需要删除的文件名
     * @param file 文件夹目录
     */
    private void deleteChildFiles(String targetFileName, File file) {
        if (null == file || null == targetFileName) {
            Log.w(TAG, "some var is null,delete child folder failed:" + targetFileName);
            return;
        }
        File[] files = file.listFiles();
        // listFiles gives null when file is not a directory or cannot be read. That case is logged
        // and nothing is deleted.
        if (null != files) {
            for (File target : files) {
                if (null != target && target.exists()) {
                    Log.i(TAG, "delete target file:" + target.getName());
                    // Only direct children whose name equals targetFileName are removed. Each
                    // match is emptied recursively and then deleted itself.
                    if(targetFileName.equals(target.getName())){
                        deleteFileRecursively(target);
                        target.delete();
                    }

                } else {
                    Log.w(TAG, "file is null or doesn't exist:" + target);
                }
            }
        } else {
            Log.w(TAG, "nothing child files ,delete nothing file");
        }
    }
    /**
     * 解析未确认的群置顶消息
     */
    private static ArrayList<ChatMessage> parseUnconfirmedTopMessages(Stanza stanza) {
        // A stanza of any other type, or a nonzero return code, ends in AKStrException. For a
        // return code it carries the server's description.
        if (!(stanza instanceof GroupUnconfirmedTopMessageIQ))
            throw new AKStrException("other exception");

        Akeychat.GroupUnconfirmedTopMessageGetResponse response =
                ((GroupUnconfirmedTopMessageIQ) stanza).getmResponse();

        Akeychat.OpBaseResult result = response.getResult();
        if (result.getReturnCode() != 0) {
            throw new AKStrException(result.getDescription());
        }

        ArrayList<ChatMessage> messages = new ArrayList<>();
        for (Akeychat.IMMessage message : response.getMsgsList()) {
            // The content is trimmed before parsing. A message that parses to null is dropped, and
            // the rest keep the server's order.
            Stanza stanza1 = parsePacket(message.getContent().trim());
            ChatMessage chatMessage = parseGroupChatMessage(stanza1, false);
            if (chatMessage != null)
                messages.add(chatMessage);
        }
        return messages;
    }

    /**
     * 拉取单聊历史消息
     */
    private static List<ChatMessage> pullSingleMessages(String jid, long startSeqNO, long pullSize,
                                                        String sessionType) {
        Log.i(TAG, "start pull single message,session id:" + jid + ",startSeqNO:" + startSeqNO + ",offset:" + pullSize+",chatType is "+sessionType);

        // Feedback sessions take their own path and return without the save and the ChatListEvent
        // below.
        if ("feedback".equals(sessionType)) {
            return getFeedbackSessionResponse(jid, startSeqNO, pullSize);
        }
        Akeychat.ChatSessionMessageGetResponse response = null;
        try {
            response = getChatSessionResponse(jid, startSeqNO, pullSize);
        } catch (Exception e) {
            Log.w(TAG, "get response is null");
            e.printStackTrace();
            return null;
        }

        List<ChatMessage> msgList = parseSessionMessages(response, sessionType);

        if (msgList != null) {
            MessageManager.batchSaveMessages(msgList, startSeqNO, pullSize);
            // Listeners get the same list that was just saved.
            ChatListEvent event = new ChatListEvent();
            event.messages = msgList;
            EventBusHelper.sendEvent(event);
        }

        Log.i(TAG, "pull message count:" + (msgList == null ? 0 : msgList.size()));
        return msgList;
    }

    private void clearUserMediaFiles() {
        // All five deletions share one try. An exception stops the directories after it from being
        // cleared.
        try {
            File fVideo = new File(FileUtil.getUserVideoPath());
            File fImage = new File(FileUtil.getUserImagePath());
            File fAudio = new File(FileUtil.getUserAudioPath());
            File fFiles = new File(FileUtil.getUserFilePath());
            File fTemp = new File(FileUtil.getUserTempPath());

            deleteFileRecursively(fVideo);
            deleteFileRecursively(fImage);
            deleteFileRecursively(fAudio);
            deleteFileRecursively(fFiles);
            deleteFileRecursively(fTemp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取置顶消息
     */
    private static ChatMessage getTopMessage(ArrayList<ChatMessage> list) {
        // The first element is the top message. An empty list throws instead of returning null.
        if (list.size() == 0)
            throw new AKStrException("nothing top");

        return list.get(0);
    }
    /**
     * 按时间戳分页查询本地历史消息
     *
     * @param conversation session id
     * @param start        起始时间戳
     * @param pagecount    分页个数限制 如果为负说明是向上翻页,为正为向下翻页
     * @return 返回消息列表
     */
    private List<ChatMessage> queryMessagesBeforeTimestamp(String conversation, String start, int pagecount, String chatType) {

        List<ChatMessage> result = null;
        StringBuilder sbSQL = new StringBuilder();

        try {
            // An empty conversation or any query exception returns null, not an empty list.
            if (StringUtils.empty(conversation)) {
                return null;
            }
            // Negative pagecount pages backwards: the inner query takes the |pagecount| rows just
            // older than start, newest first, and the outer query re-sorts them oldest first. For
            // pagecount -20 that gives the 20 messages right before start, in chronological order.
            if (pagecount < 0) {
                sbSQL.append(" SELECT * FROM (SELECT * FROM " + TABLE_CHATHIS + " WHERE with=? ");
                sbSQL.append(" and chatType=? ");
                sbSQL.append(" and status!=\"hide\" ");
                sbSQL.append(" and timestamp ");
                sbSQL.append(" < " );
                sbSQL.append("?");
                sbSQL.append(" ORDER BY timestamp DESC LIMIT ? , ? )");
                sbSQL.append(" ORDER BY timestamp ASC");
            } else {
                sbSQL.append(" SELECT * FROM " + TABLE_CHATHIS + " WHERE with=? ");
                sbSQL.append(" AND chatType=? ");
                sbSQL.append(" AND status!='hide' ");
                sbSQL.append(" AND timestamp ");
                sbSQL.append(" > ");
                sbSQL.append(" ? ");
                sbSQL.append(" ORDER BY timestamp ASC LIMIT ? , ? ");
            }
            Log.i(TAG, "query message sql:" + sbSQL.toString() + ",offset:" + pagecount);
            long start_time = System.currentTimeMillis();
            // The offset is always 0 and the limit is the magnitude, so the sign only picks the
            // direction. The five arguments must stay in placeholder order: with, chatType, start,
            // offset, limit.
            int rightLimit = Math.abs(pagecount);
            result = queryForList(getChatMessageRowMapper(), sbSQL.toString(), new String[]{
                    conversation, String.valueOf(chatType), String.valueOf(start), "" + 0, "" + rightLimit
            });
            long end_time = System.currentTimeMillis();
            if (result != null) {
                Log.w(TAG, "query time diff:" + (end_time - start_time) + ",count:" + result.size() + ",left limit:" + 0
                        + ",right limit:" + rightLimit);
            }

        } catch (Exception e) {
            Log.e(TAG, "query message list excp");
            e.printStackTrace();
        }

        return result;
    }


    /**
     * 删除消息的附件
     * 删除附件的操作可能会比较耗时,只能在子线程操作,不允许在其他线程操作
     *
     * @param msg 包含附件的消息
     */
    private void deleteAttachment(ChatMessage msg) {
        // Throws on the main thread instead of returning. Main-thread callers use
        // deleteChatMessageAttachment, as the error text says.
        if (AkeyChatUtils.isMainThread()) {
            throw new RuntimeException("should not invoke this method in main thread,please invoke:deleteChatMessageAttachment");
        }
        if (msg == null) {
            Log.w(TAG, "msg is null delete attachment failed");
            return;
        }

        Attachment att = msg.getAttachment();

        msg.getSecurity();

        if (att == null) {
            Log.w(TAG, "nothing attachment will be delete,delete op over-in:" + Thread.currentThread().getName());
            return;
        }

        // An emoticon the user sent keeps its files; nothing is deleted for it.
        if ("send_message".equals(msg.getDir()) && att.isEmoticon()) {
            Log.i(TAG, "deleteAttachment stop,msg is emoticon from me ");
            return;
        }

        Log.i(TAG, "we will delete attachment:" + att);
        String srcUrl = att.getSrcUri();
        File files = new File(srcUrl);

        if (files.exists()) {
            deleteLocalFile(files);
        } else {
            Log.w(TAG, "1.file:" + srcUrl + ",delete failed:" + files);
        }

        //删除图片的缩略图
        String thumbUri = att.getThumbUri();
        files = new File(thumbUri);
        if (files.exists()) {
            files.delete();
        } else {
            Log.w(TAG, "2.file:" + thumbUri + ",delete failed:" + files);

            //未加密的消息不会有.decr结尾
            if (!"plain".equals(msg.getSecurity()) && thumbUri.endsWith(".decr"))
                thumbUri = thumbUri.substring(0, thumbUri.length() - ".decr".length());

            // This is the second try. For an encrypted message "t.jpg.decr" becomes "t.jpg". For a
            // plain message it is the same path again.
            files = new File(thumbUri);
            if (files.exists()) {
                boolean b = files.delete();
            } else {
                Log.w(TAG, "3.file:" + thumbUri + ",delete failed:" + files);
            }
        }
    }


    /**
     * 从游标中获取消息的唯一id
     * @param cursor db游标
     * @param colume 未使用,始终读取unique_id列
     * @return 唯一id
     */
    private static String getUniqueIdFromCursor(Cursor cursor,int colume){
        return cursor.getString(cursor.getColumnIndex("unique_id"));
    }

    /**
     * 从数据库里获取最新消息
     *
     * @param name 会话对方的名字
     * @param time 时间戳,大于0时只查询该时间及之后的消息
     * @param pagecount 查询条数,负数按0处理
     * @param sessionType  会话类型
     * @return 消息列表
     */
    private List<ChatMessage> queryRecentMessages(String name, long time, int pagecount, String sessionType) {

        List<ChatMessage> result = null;
        int rightLimit;
        StringBuilder sbSQL = new StringBuilder();

        try {
            if (StringUtils.empty(name)) {
                return null;
            }
            sbSQL.append("SELECT * from(SELECT * FROM ");
            sbSQL.append(TABLE_CHATHIS).append(" WHERE ");
            sbSQL.append("with").append(" =? ");
            sbSQL.append(" AND chatType=? ");
            sbSQL.append(" AND status!=\"hide\" ");
            // With a positive time the inner query keeps the first pagecount messages at or after
            // time. Otherwise it keeps the newest pagecount messages. Either way the outer ORDER
            // BY returns them oldest first.
            if (time > 0) {
                // time is a long, so appending it into the SQL only adds digits. The four
                // remaining placeholders bind with, chatType, offset 0 and the limit.
                sbSQL.append(" AND timestamp>=\"").append(time+ "\" ORDER BY timestamp ASC LIMIT ? , ? )");
            } else {
                sbSQL.append(" ORDER BY timestamp DESC  LIMIT ? , ? )");
            }
            sbSQL.append(" ORDER BY timestamp ASC");
            Log.i(TAG, "query message sql:" + sbSQL.toString() + ",name:" + name);
            long start_time = System.currentTimeMillis();
            // A negative pagecount becomes LIMIT 0, which returns no rows.
            rightLimit = pagecount < 0 ? 0 : pagecount;
            result = queryForList(getChatMessageRowMapper(), sbSQL.toString(), new String[]{
                    name, String.valueOf(sessionType), Long.toString(0), Integer.toString(rightLimit)
            });
            long end_time = System.currentTimeMillis();
            if (result != null) {
                StringBuilder sb = new StringBuilder();
                for(ChatMessage message : result){
                    sb.append(message.getmSeqNO()).append(".");
                }
                Log.w(TAG, "query time diff:" + (end_time - start_time) + ",count:" + result.size() + ",time:" + time
                        + ",right limit:" + rightLimit+",name:"+name+",seq:"+sb.toString());
            }
        } catch (Exception e) {
            Log.e(TAG, "query message list excp");
            e.printStackTrace();
        }
        // 自己的会话没有任何消息时,补一条默认消息
        if (UserManager.getInstance().isUserMebyJID(name)){
            AKSessionBean sessionBean = SessionManager.getInstance().getAKSession(name);
            if (result == null ){
                result = new ArrayList<>();
            }
            if (result.size() ==0 && (sessionBean ==null || sessionBean.getLastMessageSeqNo() < 1)){
                result.add(0, createCloudDefaultMessage(null));
            }
        }

        return result;
    }
    /**
     * 生成一条名片消息
     *
     * @param cardContent 名片内容
     * @param with 会话对方
     * @param chatType 会话类型
     * @return 名片消息
     */
    protected ChatMessage createCardMessage(String cardContent, String with, String chatType) {
        final String theChatType = chatType;
        JSONObject extra = new JSONObject();

        ChatMessage msg = new ChatMessage();

        boolean needEncryption = AkeyChatUtils.needEncryption(theChatType, with);

        msg.setReadStatus("read");
        msg.setDir("send_message");
        msg.setFrom(UserManager.getInstance().getUserMe().getJID());
        msg.setType("card");
        msg.setDestroy("never_burn");
        msg.setContent(cardContent);
        msg.loadsCardInfo(cardContent);
        msg.setTime(TimeUtils.getDate(TimeUtils.getRightTime()));
        msg.setTimestamp("" + TimeUtils.getRightTime());

        msg.setSecurity(needEncryption ? "encryption" : "plain");
        setSecurity(msg, needEncryption);

        msg.setChatType(theChatType);
        msg.setWith(with);
        msg.setUniqueId(StringUtils.genMessageUniqueId());
        return msg;
    }
    /**
     * 转发照片消息
     *
     * @param chatType 会话类型
     * @param wid  转发给谁
     * @param aimgMsg 需要转发的照片消息
     * @param view 为true时不复用原消息
     * @return 新生成的照片消息
     */
    protected ChatMessage createForwardImageMessage(String chatType, String wid, ChatMessage aimgMsg, boolean view) {
        String oriSrc = null;
        String destory = null;
        String noshot = null;

        // Anti-screenshot images forward the origin file with its noshot effect and destroy mode
        // "antiShot". Other images forward the src file and keep the original's destroy mode.
        if (aimgMsg.getAttachment().getAntiShot() == 1) {
            oriSrc = aimgMsg.getAttachment().getOriginUri();
            noshot = aimgMsg.getAttachment().getNoshotEffect();
            destory = "antiShot";
        } else {
            oriSrc = aimgMsg.getAttachment().getSrcUri();
            destory = aimgMsg.getDestroy();
        }

        Uri imgUri = Uri.parse(oriSrc);
        // With view true no source message is passed, so the original message is not reused.
        ChatMessage imgMsg = getInstance().generateOneImageMessage(imgUri, chatType, wid, "", destory,
                aimgMsg.getAttachment().getOriginTextLen(), noshot, null, view ? null : aimgMsg);

        if ("burn_after_read".equals(imgMsg.getDestroy())
                && imgMsg.getAttachment().getAntiShot() == 1) {
            //阅后即焚且防截屏的图片,原文行数置为0
            imgMsg.getAttachment().setOriginTextRow(0);
        }

        return imgMsg;
    }

    protected ChatMessage createVideoMessage(Uri videoUri, Uri videoThumbUri, String destroy, ChatMessage forwardMessage
            , final int attType, String wid, String cType) {
        String fname = FileUtil.getPath(AppContextHolder.get(), videoUri);
        String videoThumb = FileUtil.getPath(AppContextHolder.get(), videoThumbUri);

        Log.i(TAG, "send video uri: " + fname + ", thumb uri: " + videoThumb + ", destroy: " + destroy + " to: " + wid);

        String chatType = cType;

        ChatMessage msg = new ChatMessage();
        long now = TimeUtils.getRightTime();

        boolean needEncryption = AkeyChatUtils.needEncryption(chatType, wid);

        msg.setReadStatus("read");
        msg.setDir("send_message");
        msg.setFrom(UserManager.getInstance().getUserMe().getJID());
        msg.setType("video");
        // "antiShot" is never stored as a destroy mode; such videos are sent as burn_after_read.
        if ("antiShot".equals(destroy)) {
            msg.setDestroy("burn_after_read");
        } else {
            msg.setDestroy(destroy);
        }
        msg.setmAttention("");
        msg.setContent(ResourceUtils.getString(context, StringResources.you_send_a_video));
        msg.setTime(TimeUtils.getDate(now));
        msg.setTimestamp("" + now);

        msg.setSecurity(needEncryption ? "encryption" : "plain");
        setSecurity(msg, needEncryption);


        msg.setChatType(chatType);
        msg.setWith(wid);
        Attachment att = null;
        //转发的视频消息复用原消息的附件
        if (forwardMessage != null && forwardMessage.getAttachment() != null &&
                !TextUtils.isEmpty(forwardMessage.getMsgStorage())) {
            att = forwardMessage.getAttachment();
            String oldPreId = forwardMessage.getMsgStorage();
            msg.setMsgStorage(changePreId(oldPreId, forwardMessage.getUniqueId()));
        } else {
            att = new Attachment();
            att.setSrcUri(fname);
            att.setFileStatus("download");
        }
        att.setAttType(attType);
        msg.setAttachment(att);

        msg.setEncryptVer(1L);

        msg.setUniqueId(StringUtils.genMessageUniqueId());

        // Without a valid thumbnail path, a thumbnail is made from the video and saved under an
        // emoticon path named by the current millis. Width and height are kept as strings.
        if (!FileUtil.checkPathValid(videoThumb)) {
            final String thumbName = FileUtil.getEmoticonPath("" + System.currentTimeMillis());
            Bitmap bitmap = ImageUtil.getVideoThumbnail(fname);
            att.setWidth(bitmap.getWidth() + StringHelper.getEmptyString());
            att.setHeight(bitmap.getHeight() + StringHelper.getEmptyString());
            ImageUtil.saveImage(bitmap, thumbName);
            videoThumb = thumbName;
        } else {
            int[] size = ImageUtil.readBitmapSize(videoThumb);
            att.setWidth(Integer.toString(size[0]));
            att.setHeight(Integer.toString(size[1]));
        }
        att.setThumbUri(videoThumb);

        MessageManager.generateOneGenFileMsgWrapper(msg, fname);

        return msg;
    }

    /**
     * 生成云端会话的默认消息
     *
     * @param systemTime 时间戳,为null时使用当前时间
     */
    protected ChatMessage createCloudDefaultMessage(String systemTime) {
        Log.i(TAG, "generate akey cloud default message");
        ChatMessage defaultMsg = new ChatMessage();
        defaultMsg.setContent(ResourceUtils.getString(AppContextHolder.getResource(), StringResources.cloud_default_msg));
        // Every default message carries this same fixed unique id.
        defaultMsg.setUniqueId("00000000000000000000000");
        // It shows as an unread incoming text in the user's own single chat, from and with the
        // user.
        defaultMsg.setDir("recv_message");
        defaultMsg.setStatus("success");
        defaultMsg.setReadStatus("unread");
        defaultMsg.setChatType("single");

        final String jid = UserManager.getInstance().getUserMe().getJID();

        defaultMsg.setWith(jid);
        defaultMsg.setFrom(jid);
        defaultMsg.setType("text");
        defaultMsg.setSecurity("plain");
        defaultMsg.setDestroy("never_burn");
        if (systemTime == null)
            defaultMsg.setTimestamp("" + TimeUtils.getRightTime());
        else
            defaultMsg.setTimestamp(systemTime);

        return defaultMsg;
    }

    /**
     * 根据消息的唯一id,返回一条数据库中的消息,该消息非被隐藏的消息
     *
     * @param msgId 消息id
     * @return 数据库中的消息
     */
    protected ChatHisBean getValidMessage(String msgId) {
        if (msgId == null) {
            Log.w(TAG, "id is null");
            return null;
        }
        Log.i(TAG, "get one valid msg:" + msgId);
        // Hidden rows never match, even when the id exists.
        return queryForObject(getChatHisRowMapper(), "SELECT *  FROM " + TABLE_CHATHIS +
                        " WHERE unique_id =? AND status<>\"hide\"",
                new String[]{msgId});
    }
    public void addDBHandler(im.sdk.manager.DbWorkTask handler) {
        this.dbWorker.addHandler(handler);
    }
    public void addOneClassifyItem(AsimMiYunClassifyItem classifyItem) {
        getClassifyItems().put(classifyItem.getDirectoryId(), classifyItem);
    }
    public void addToTransformMap(String micOss, String[] parentTopic) {
        // A later call with the same key replaces the earlier topic array.
        topicCache.put(micOss, parentTopic);
        Log.debug(TAG, "lwxtt addToTransformMap map: " + JSON.toJSONString(topicCache));
    }

    /**
     * 批量删除本地文件
     */
    public void batchDeleteAttachment(List<ChatMessage> list) {
        if (list == null) {
            Log.w(TAG, "list is null batch delete nothing");
            return;
        }
        for (ChatMessage msg : list) {
            deleteAttachment(msg);
        }
    }

    public void batchDeleteMessageByUniqueIdAsync(final ArrayList<String> uniqueId) {

        // The deletion is only queued on the db worker. The call returns before the rows are
        // deleted.
        addDBHandler(() -> batchDeleteMessages(uniqueId));
    }

    public void batchDeleteMessageByUniqueIdSync(final ArrayList<String> uniqueId) {
        // Deletes on the calling thread; attachments are not touched here.
        deleteByConditions(TABLE_CHATHIS, "unique_id=?", uniqueId);
    }

    /**
     * Takes a single message and inserts it as one row of the ref table. A null message is logged
     * and ignored.
     */
    public void batchSaveRefMessages(ChatMessage msgList) {
        if (msgList == null) {
            Log.w(TAG, "list is empty:" + msgList);
            return;
        }
        long startTime = System.currentTimeMillis();

        long re = getInstance().insert(TABLE_CHATREF, getInstance().chatMessageToContentValues(msgList));

        long endTimes = System.currentTimeMillis();
        Log.i(TAG, "will save ref message ," + "consume time:" + (endTimes - startTime) + ",result:" + re);
    }

    public void batchUpdateMessages(List<ChatMessage> messages) {
        if(null == messages || messages.size() == 0) {
            Log.w(TAG, "list is empty:" + messages);
            return ;
        }

        final List<ContentValues> contentList = new ArrayList<ContentValues>(messages.size());
        ArrayList<String[]> msgIds = new ArrayList<String[]>();

        final ArrayList<String> delMessageId = new ArrayList<String>();

        String status = null;
        for (ChatMessage message : messages) {
            if (message == null) {
                Log.w(TAG, "chat message is null");
                continue;
            }
            ContentValues contentValues = new ContentValues();
            status = message.getStatus();
            if (status != null) {
                // Rows marked delete are not updated. Their ids are collected here and the rows
                // are removed after the update.
                if (MESSAGE_STATUS_DELETE.equals(status)) {
                    delMessageId.add(message.getUniqueId());
                    continue;
                } else {
                    contentValues.put("status", message.getStatus());
                }
            }
            String readStatus = message.getReadStatus();
            if (readStatus != null) {
                contentValues.put("readStatus", message.getReadStatus());
            }
            long seqNo = message.getmSeqNO();
            // -1 means no sequence number, so seq_no is left unchanged.
            if (seqNo != -1) {
                contentValues.put("seq_no", message.getmSeqNO());
            }

            // A message with no status, read status or sequence number is skipped. This keeps
            // contentList and msgIds index-aligned, with one id array per values entry.
            if (contentValues.size() == 0) {
                Log.w(TAG, "content values is empty:" + message.getUniqueId());
                continue;
            }

            contentList.add(contentValues);
            msgIds.add(new String[]{message.getUniqueId()});
        }

        update(TABLE_CHATHIS, contentList, "unique_id=?", msgIds);


        //先查出待删除的消息,用于之后删除其附件
        List<ChatMessage> list = new ArrayList<>();
        for (String id : delMessageId) {
            ChatMessage delMessage = getOneMessageByUniqueId(id);
            if (delMessage != null) {
                list.add(delMessage);
            }
        }
        // The rows are deleted only after they have been read above, because the attachment paths
        // come from those rows. The attachments go after the rows.
        batchDeleteMessageByUniqueIdSync(delMessageId);
        if (list.size() > 0) {
            for (ChatMessage chatMessage : list) {
                Log.i(TAG, "delete attachment,msg id:" + chatMessage.getUniqueId());
                deleteChatMessageAttachment(chatMessage);
            }
        }
    }

    public void batchUpdateRefMessages(ChatMessage messages) {
        if (messages == null) {
            Log.w(TAG, "batchUpdateRefMessages ChatMessage is empty");
            return;
        }

        ContentValues contentValues = new ContentValues();
        // status is always put, so a null status is written as NULL. attachment and seq_no are
        // written only when present.
        contentValues.put("status", messages.getStatus());
        if (messages.getAttachment() != null) {
            contentValues.put("attachment", messages.getAttachment().dumps(true));
        }
        if (messages.getmSeqNO() != -1) {
            contentValues.put("seq_no", messages.getmSeqNO());
        }

        final int result = update(TABLE_CHATREF,
                contentValues, "unique_id=?", new String[]{messages.getUniqueId()});

        Log.i(TAG, "batchUpdateRefMessages result:" + result);
    }

    /**
     * 检测当前是否有voip对话正在进行,检测在io线程中执行。
     *
     * @param context 上下文
     */
    public void chechkCurrentVoipMessage(Context context) {
        // syncVoipSessions runs once on an io thread. Its result reaches the main thread, where
        // onNext ignores it.
        Observable.just("").map(s -> syncVoipSessions(context, s))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.RxObserver() {
            @Override
            public void onNext(Object session) {

            }
        });

    }



}
