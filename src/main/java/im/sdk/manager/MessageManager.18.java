package im.sdk.manager;
import im.sdk.manager.XmppConnectionManager;
import app.im.AppContextHolder;
import app.im.StringResourceIds;
import ak.im.module.AKImageInfo;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageBuilder;
import ak.im.module.IMMessage;
import im.utils.AkeyChatUtils;
import im.utils.FileUtil;
import im.utils.ImageUtil;
import im.utils.Log;
import im.utils.StringUtils;
import im.utils.TimeUtils;
import im.utils.ZipUtil;
import app.smack.PullFeedbackSessionMessageIQ;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;
import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;

import app.smack.Base64Codec;

import app.event.ChatMessageEvent;
import app.event.ChatMessageFlag;
import io.reactivex.disposables.Disposable;
import im.sdk.manager.DbWorkTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.Stanza;

public class MessageManager
{

    /**
     * Shared by all instances. ConcurrentHashMap rejects null keys and values.
     */
    private static Map fetchingSessions;
    HashMap chatCache = new HashMap();

    static
    {
        fetchingSessions = new ConcurrentHashMap();
    }

    /**
     * Loads group messages for one chat. If msgLimit > 0, it returns rows newer than timestamp.
     * Otherwise it returns rows older than timestamp. Both come back in ascending time order, at
     * most |msgLimit| rows. Returns null when from is empty or the query throws.
     */
    public synchronized List<ChatMessage> queryGroupMessageList(String from, String timestamp, int msgLimit, String attentionMsg, String from_src, JSONArray from_array)
    {
        StringBuilder sb = new StringBuilder();
        // values bound to the "?" placeholders, in the order they appear in the query
        ArrayList<String> args = new ArrayList<>();

        boolean useOldInterface = AkeyChatUtils.useOldLoadMsg();
        List result = null;
        try
        {
            if(StringUtils.empty(from))
                return null;
            // "with=?" is the first placeholder, so from must be bound before any optional filter
            // value.
            args.add(from);
            if(msgLimit > 0)
            {
                sb.append("SELECT * FROM im_msg_his WHERE with=? ");
                // A src value of four characters or fewer is treated as absent and adds no filter.
                if(from_src != null && from_src.length() > 4)
                {
                    sb.append(" AND src= ? ");
                    args.add(from_src);
                }
                if(!TextUtils.isEmpty(attentionMsg))
                {
                    sb.append(" AND attention_msg = ? ");
                    args.add(attentionMsg);
                }
                // The OR terms sit inside parentheses so they do not break the AND chain. Two
                // names give " AND (  src=? OR  src=?  )", with each name bound as the JID from
                // getJidByName.
                if(from_array != null && from_array.size() > 0)
                {
                    sb.append(" AND (");
                    for(int i = 0; i < from_array.size(); i++)
                    {
                        sb.append("  src=? ");
                        args.add(String.valueOf(StringUtils.getJidByName(from_array.getString(i))));
                        if(i < from_array.size() - 1)
                            sb.append("OR");
                    }

                    sb.append(" )");
                }
                // Only group rows are returned, and rows with status "hide" are always excluded.
                sb.append(" AND chatType=\"group\" ");
                sb.append(" AND status!=\"hide\" ");
                sb.append(" AND timestamp");
                sb.append(" > ");
                sb.append("?");
                // Bound after all optional filters because "timestamp > ?" follows them in the
                // SQL.
                args.add(String.valueOf(timestamp));
                if(useOldInterface)
                    sb.append(" ORDER BY timestamp ASC LIMIT ? , ?  ");
                else
                    sb.append(" ORDER BY timestamp ASC ");
            } else
            {
                // The inner query takes the newest rows older than timestamp (DESC with LIMIT).
                // The outer query then re-sorts them ascending, so the page nearest timestamp is
                // returned oldest first.
                if(useOldInterface)
                    sb.append("SELECT * FROM (SELECT * FROM im_msg_his WHERE with=? ");
                else
                    sb.append("SELECT * FROM im_msg_his WHERE with=? ");
                if(from_src != null && from_src.length() > 4)
                {
                    sb.append(" AND src= ? ");
                    args.add(from_src);
                }
                if(!TextUtils.isEmpty(attentionMsg))
                {
                    sb.append(" AND attention_msg = ? ");
                    args.add(attentionMsg);
                }
                if(from_array != null && from_array.size() > 0)
                {
                    sb.append(" AND (");
                    for(int i = 0; i < from_array.size(); i++)
                    {
                        sb.append("  src=? ");
                        args.add(String.valueOf(StringUtils.getJidByName(from_array.getString(i))));
                        if(i < from_array.size() - 1)
                            sb.append("OR");
                    }

                    sb.append(" )");
                }
                sb.append(" AND chatType=\"group\" ");
                sb.append(" AND status!=\"hide\" ");
                sb.append(" AND timestamp");
                sb.append(" < ");
                sb.append("?");
                args.add(String.valueOf(timestamp));
                if(useOldInterface)
                    sb.append(" ORDER BY timestamp DESC LIMIT ? , ? ) ORDER BY timestamp ASC");
                else
                    sb.append(" ORDER BY timestamp DESC");
            }
            Log.i("MessageManager", (new StringBuilder()).append("query message sql:").append(sb.toString()).toString());
            long start0 = System.currentTimeMillis();
            long end = 0L;
            // The sign of msgLimit picks the direction and its magnitude is the row count. For
            // example, -20 means the 20 messages just before timestamp.
            int right = Math.abs(msgLimit);
            // The LIMIT placeholders come last in the SQL, so offset and count are appended last.
            // The offset is end, which is always 0 here.
            if(useOldInterface)
            {
                args.add((new StringBuilder()).append("").append(end).toString());
                args.add((new StringBuilder()).append("").append(right).toString());
                result = queryForList(((cursor, rowNum) -> mapChatMessageRowS(cursor, rowNum)), sb.toString(), args.toArray(new String[0]));
            }
            else
                result = queryForList(((cursor, rowNum) -> mapChatMessageRowT(cursor, rowNum)), sb.toString(), args.toArray(new String[0]), right);
            // the new interface loads older messages newest first, so put them back in ascending order
            if(!useOldInterface && msgLimit <= 0 && result != null)
            {
                ArrayList msgList = new ArrayList();
                for(int i = result.size() - 1; i >= 0; i--)
                    msgList.add((ChatMessage)result.get(i));

                result = msgList;
            }
            long end0 = System.currentTimeMillis();
            if(result != null)
            {
                StringBuilder seqForLog = new StringBuilder();
                for(ChatMessage p : (List<ChatMessage>)result)
                    seqForLog.append(p.getmSeqNO()).append(".");

                Log.w("MessageManager", (new StringBuilder()).append("query time diff:").append(end0 - start0).append(",count:").append(result.size()).append(",left limit:").append(0).append(",right limit:").append(right)
                            .append(",seq:")
                            .append(seqForLog.toString())
                            .toString());
            }
        }
        catch(Exception e)
        {
            Log.e("MessageManager", "query message list excp");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Single-type chats are checked by canUpdateReadStatus. Group chats reload the stored message
     * first, and may also move it to "on_destroy". Any other chatType is ignored.
     */
    public void updateReadStatusByUniqueId(String uniqueId, String readStatus, String chatType)
    {
        if(ChatMessage.isGeneralizedSingleMessage(chatType))
        {
            if(!canUpdateReadStatus(uniqueId, readStatus))
            {
                Log.d("MessageManager", "check message read status failed");
                return;
            }
            ContentValues cv = new ContentValues();
            cv.put("readStatus", readStatus);
            update("im_msg_his", cv, "unique_id=?", new String[] {
                        (new StringBuilder()).append("").append(uniqueId).toString()
                    });
        } else
        if("group".equals(chatType))
        {
            ChatMessage msg = getOneMessageByUniqueId((new StringBuilder()).append("").append(uniqueId).toString());
            if(!checkIsUpdateMsgReadStatus4Group(msg, readStatus))
            {
                Log.d("MessageManager", "no need to update read status for group");
                return;
            }
            ContentValues cv = new ContentValues();
            cv.put("readStatus", readStatus);
            // readStatus and status are written in the same update, so they cannot be observed
            // half-applied.
            if(checkIsUpdateMsgSendStatus4Group(msg, readStatus))
            {
                cv.put("status", "on_destroy");
                Log.i("MessageManager", "readStatus is all/someone remote destroy but send status isn't on destroy");
            }
            update("im_msg_his", cv, "unique_id=?", new String[] {
                        (new StringBuilder()).append("").append(uniqueId).toString()
                    });
        } else
        {
            Log.d("MessageManager", "unknow messge type do nothing.");
        }
    }

    /**
     * Each sessionArray entry is [session id String, Long, Long]. The two Longs are handed to
     * batchSaveMessages for that session's messages. Returns null when the array is null, the
     * connection is not authenticated, no reply arrives, or the server returns a non-zero code.
     * Throws RuntimeException when there is no connection at all.
     */
    public static HashMap<String, List<ChatMessage>> getFeedbackSessionResponse(ArrayList<Object[]> sessionArray)
    {
        if(sessionArray == null)
        {
            Log.w("MessageManager", "sorry your session id is null");
            return null;
        }
        HashMap<String, List<ChatMessage>> result = new HashMap<>();
        PullFeedbackSessionMessageIQ iq = new PullFeedbackSessionMessageIQ(sessionArray);
        XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
        if(connection == null)
            throw new RuntimeException("not connect to server");

        if(!connection.isAuthenticated())
        {
            Log.w("MessageManager", "XMPP is not connected so give up pull task");
            return null;
        }
        Stanza replyIq;
        try
        {
            connection.sendStanza(iq);
            // The collector only accepts a stanza with this IQ's id. nextResult waits up to 30 000
            // ms and yields null on timeout.
            replyIq = connection.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId())).nextResult(30000L);
        }
        catch(SmackException.NotConnectedException e)
        {
            e.printStackTrace();
            replyIq = null;
        }
        catch(InterruptedException e)
        {
            e.printStackTrace();
            replyIq = null;
        }
        Log.w("MessageManager", (new StringBuilder()).append("other error:").append(replyIq).toString());
        if(replyIq != null)
        {
            Akeychat.ChatSessionMessageGetBulkResponse response = ((PullFeedbackSessionMessageIQ)replyIq).getmResponse();
            if(response != null)
            {
                Akeychat.OpBaseResult opRes = response.getResult();
                int ret_code = opRes.getReturnCode();
                if(0 == ret_code)
                {
                    // Request entries are keyed by session id so each response block can be
                    // matched back to its two Long values. If a session id is repeated, the last
                    // entry wins.
                    HashMap<String, Object[]> sessionMap = new HashMap<>();
                    for(Object[] fServerSessions : sessionArray)
                        sessionMap.put((String)fServerSessions[0], fServerSessions);
                    List<Akeychat.ResponseSessionMessage> msgs = response.getResponseMsgList();
                    if(msgs.size() > 0)
                    {
                        for(Akeychat.ResponseSessionMessage oneMsg : msgs)
                        {
                            String sessionId = oneMsg.getSessionId();
                            Object[] fs = sessionMap.get(sessionId);
                            List chatMessageList = parseMessageList(oneMsg.getMsgsList(), "feedback");
                            // Sessions whose messages fail to parse are left out of the returned
                            // map.
                            if(chatMessageList != null)
                            {
                                // fs[1] and fs[2] must be boxed Long values, or these casts throw
                                // ClassCastException.
                                batchSaveMessages(chatMessageList, (Long)fs[1], (Long)fs[2]);
                                result.put(sessionId, chatMessageList);
                            }
                        }

                    }
                    return result;
                }
                Log.i("MessageManager", (new StringBuilder()).append("getFeedbackSessionResponse failed,code is ").append(ret_code).append(",res ").append(opRes.getDescription()).toString());
            } else
            {
                Log.i("MessageManager", "getFeedbackSessionResponse failed,response is null");
            }
        } else
        {
            Log.i("MessageManager", "getFeedbackSessionResponse failed,packet is null");
        }
        return null;
    }

    public static ChatMessage generateOneTextMessage(ChatMessageBuilder builder, String uniqueId)
    {
        return generateOneTextMessage(uniqueId, builder.getContent(), builder.getChatType(), builder.getWith(),
                builder.getDestroy(), builder.getReplyedMessage(), builder.getAttention());
    }

    /**
     * Builds an outgoing file message. Vault files are first copied to a temp file. A directory is
     * zipped unless isZipped is set, and the attachment then points at the zip. Only an image
     * whose thumbnail fails gets status "error"; the message is still returned.
     */
    public ChatMessage generateOneFileMessage(boolean isImage, String srcFile, String from, String chatType, String destroy, String attentionMsg,
            ChatMessage replyedMessage, boolean isDir, boolean isZipped)
    {
        ChatMessage fileMessage = new ChatMessage();
        long curTime = TimeUtils.getRightTime();
        boolean needSecurity = AkeyChatUtils.needEncryption(chatType, from);
        String fromSrc = srcFile;
        fileMessage.setReadStatus("read");
        fileMessage.setDir("send_message");
        String str1 = UserManager.getInstance().getUserMe().getJID();
        fileMessage.setFrom(str1);
        fileMessage.setType("file");
        // "antiShot" is stored as "burn_after_read"; every other value is kept as given.
        if("antiShot".equals(destroy))
            fileMessage.setDestroy("burn_after_read");
        else
            fileMessage.setDestroy(destroy);
        if(needSecurity)
            fileMessage.setEncryptVer(1L);
        fileMessage.setmAttention(attentionMsg);
        fileMessage.setContent(StringUtils.getStrByResId(StringResourceIds.you_send_a_file));
        fileMessage.setTime(TimeUtils.getDate(curTime));
        fileMessage.setTimestamp((new StringBuilder()).append("").append(curTime).toString());
        fileMessage.setSecurity(needSecurity ? "encryption" : "plain");
        setSecurity(fileMessage, needSecurity);
        fileMessage.setChatType(chatType);
        fileMessage.setWith(from);
        Attachment attachment = new Attachment();
        File aFile = null;
        if(FileUtil.isVaultPath(srcFile))
        {
            aFile = FileUtil.copyVaultFileToTemp(srcFile);
            // Throws NullPointerException if the vault copy produced no file, so nothing is built
            // from a missing source.
            Objects.requireNonNull(aFile);
        }
        else
            aFile = new File(srcFile);
        if(aFile.isDirectory() && !isZipped)
        {
            String zippedName = ZipUtil.getZipFileName(aFile.getName());
            ZipUtil.zipFile(srcFile, zippedName);
            aFile = new File(zippedName);
            // fromSrc now names the zip, so size, srcUri and the image check all refer to the
            // archive.
            fromSrc = aFile.getAbsolutePath();
            attachment.setAkcType("directory");
        }
        // isDir marks the attachment as a directory even when no zipping happened here.
        if(isDir)
            attachment.setAkcType("directory");
        // If the file does not exist, size and srcUri stay unset while the message is still
        // produced.
        if(aFile.exists())
        {
            attachment.setSize((new StringBuilder()).append("").append(aFile.length()).toString());
            attachment.setSrcUri(fromSrc);
        }
        attachment.setFileStatus("download");
        inflateReplyContent(attachment, replyedMessage);
        fileMessage.setAttachment(attachment);
        // isImage forces the image path even when the file name is not recognised as an image.
        if(ImageUtil.isImage(fromSrc) || isImage)
        {
            fileMessage.setImageFile(true);
            AKImageInfo imgThumb = AkeyChatUtils.generateAKImageThumb(fromSrc);
            if(imgThumb != null)
            {
                attachment.setThumbUri(imgThumb.thumbnailPath);
                attachment.setWidth(Integer.toString(imgThumb.width));
                attachment.setHeight(Integer.toString(imgThumb.height));
                File thumb0 = new File(imgThumb.thumbnailPath);
                attachment.setThumbSize(Long.toString(thumb0.length()));
            } else
            {
                Log.w("MessageManager", "return null send failed");
                fileMessage.setStatus("error");
            }
        } else
        {
            fileMessage.setImageFile(false);
        }
        // The unique id is assigned last, just before the wrapper receives the finished message.
        fileMessage.setUniqueId(StringUtils.genMessageUniqueId());
        return generateOneGenFileMsgWrapper(fileMessage, fromSrc);
    }

    public ChatMessage generateOneFileMessage(String srcFile, String from, String chatType, String destroy, String attentionMsg, ChatMessage replyedMessage,
            boolean isDir, boolean isZipped)
    {
        return generateOneFileMessage(false, srcFile, from, chatType, destroy, attentionMsg, replyedMessage, isDir, isZipped);
    }

    /**
     * A forwarded message with stored content reuses its attachment, image flag and storage. The
     * storage is rewritten by changePreId with the original unique id. srcFile is then not read,
     * zipped or thumbnailed.
     */
    public ChatMessage generateOneFileMessage(String srcFile, String from, String chatType, String destroy, String attentionMsg, ChatMessage replyedMessage,
            boolean isDir, boolean isZipped, ChatMessage transChatMsgStored)
    {
        ChatMessage fileMessage = new ChatMessage();
        long curTime = TimeUtils.getRightTime();
        boolean needSecurity = AkeyChatUtils.needEncryption(chatType, from);
        String fromSrc = srcFile;
        fileMessage.setReadStatus("read");
        fileMessage.setDir("send_message");
        String str1 = UserManager.getInstance().getUserMe().getJID();
        fileMessage.setFrom(str1);
        fileMessage.setType("file");
        if("antiShot".equals(destroy))
            fileMessage.setDestroy("burn_after_read");
        else
            fileMessage.setDestroy(destroy);
        if(needSecurity)
            fileMessage.setEncryptVer(1L);
        fileMessage.setmAttention(attentionMsg);
        fileMessage.setContent(StringUtils.getStrByResId(StringResourceIds.you_send_a_file));
        fileMessage.setTime(TimeUtils.getDate(curTime));
        fileMessage.setTimestamp((new StringBuilder()).append("").append(curTime).toString());
        fileMessage.setSecurity(needSecurity ? "encryption" : "plain");
        setSecurity(fileMessage, needSecurity);
        fileMessage.setChatType(chatType);
        fileMessage.setWith(from);
        if(transChatMsgStored != null && !TextUtils.isEmpty(transChatMsgStored.getMsgStorage()))
        {
            fileMessage.setAttachment(transChatMsgStored.getAttachment());
            fileMessage.setMsgStorage(changePreId(transChatMsgStored.getMsgStorage(), transChatMsgStored.getUniqueId()));
            fileMessage.setImageFile(transChatMsgStored.isImageFile());
        } else
        {
            Attachment attachment = new Attachment();
            File aFile = new File(srcFile);
            if(aFile.isDirectory() && !isZipped)
            {
                String zippedName = ZipUtil.getZipFileName(aFile.getName());
                ZipUtil.zipFile(srcFile, zippedName);
                aFile = new File(zippedName);
                fromSrc = aFile.getAbsolutePath();
                attachment.setAkcType("directory");
            }
            if(isDir)
                attachment.setAkcType("directory");
            if(aFile.exists())
            {
                attachment.setSize((new StringBuilder()).append("").append(aFile.length()).toString());
                attachment.setSrcUri(fromSrc);
            }
            attachment.setFileStatus("download");
            inflateReplyContent(attachment, replyedMessage);
            fileMessage.setAttachment(attachment);
            if(ImageUtil.isImage(fromSrc))
            {
                fileMessage.setImageFile(true);
                AKImageInfo imgThumb = AkeyChatUtils.generateAKImageThumb(fromSrc);
                if(imgThumb != null)
                {
                    attachment.setThumbUri(imgThumb.thumbnailPath);
                    attachment.setWidth(Integer.toString(imgThumb.width));
                    attachment.setHeight(Integer.toString(imgThumb.height));
                    File thumb0 = new File(imgThumb.thumbnailPath);
                    attachment.setThumbSize(Long.toString(thumb0.length()));
                } else
                {
                    Log.w("MessageManager", "return null send failed");
                    fileMessage.setStatus("error");
                }
            } else
            {
                fileMessage.setImageFile(false);
            }
        }
        fileMessage.setUniqueId(StringUtils.genMessageUniqueId());
        return generateOneGenFileMsgWrapper(fileMessage, fromSrc);
    }

    /**
     * The Uri is resolved to a file path before the path-based overload runs.
     */
    public ChatMessage generateOneImageMessage(Uri srcUri, String with, String chatType, String attentionMsg, String destroy, int noshotLength,
            String destroyType, ChatMessage replyedMessage
            , ChatMessage transForSend)
    {
        return generateOneImageMessage(FileUtil.getPath(AppContextHolder.get(), srcUri), with, chatType, attentionMsg, destroy, noshotLength,
                                       destroyType, replyedMessage, transForSend);
    }

    public static ChatMessage generateOneImageMessage(ChatMessageBuilder builder)
    {
        ChatMessage result = generateOneImageMessage(builder.getSrcFilePath(), builder.getWith(), builder.getChatType(), builder.getAttention(),
                builder.getDestroy(), builder.getNoshotLength(), builder.getDestroyType(), builder.getReplyedMessage(), builder.getTransform());
        // Emoticon flags are applied after generation, and only when an attachment exists.
        if(builder.isEmoticon() && result.getAttachment() != null)
        {
            result.getAttachment().setEmoticon(true);
            result.getAttachment().setSendReadOnly(false);
        }
        return result;
    }

    public static ChatMessage generateOneFileMessage(ChatMessageBuilder builder)
    {
        return getInstance().generateOneFileMessage(builder.getSrcFilePath(), builder.getWith(), builder.getChatType(),
                builder.getDestroy(), builder.getAttention(), builder.getReplyedMessage(), builder.isDirectory(),
                builder.isDoNotZip(), builder.getTransform());
    }

    /**
     * Runs on an EventBus background thread. A null task means nothing is queued.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(final ChatMessageFlag msg)
    {
        Thread.currentThread().setName((new StringBuilder()).append("send-card-event-").append(Thread.currentThread()).toString());
        DbWorkTask task = handleTxtMsgBeforeSend(msg.message, msg.flag);
        if(task != null)
            addHandlerIntoSender(task);
    }

    /**
     * Only "text" messages get the sensitive-word check, and it runs before the send task is
     * built.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(ChatMessageEvent event)
    {
        if(event == null)
            return;
        ChatMessage chatMsg = event.message;
        String msgType = chatMsg.getType();
        boolean isSensitiveWordCheckEnable = "text".equals(msgType);
        if(isSensitiveWordCheckEnable)
            getInstance().checkSensitiveWordMaybeReportIt(chatMsg);
        // These types are sent through the text path with the flag set to true; any other type
        // goes through the file path.
        boolean isTxtForSend = false;
        isTxtForSend = isTxtForSend | ("text".equals(msgType));
        isTxtForSend = isTxtForSend | ("card".equals(msgType));
        isTxtForSend = isTxtForSend | ("ak_call".equals(msgType));
        isTxtForSend = isTxtForSend | ("ak_mcu_call".equals(msgType));
        isTxtForSend = isTxtForSend | ("articles".equals(msgType));
        isTxtForSend = isTxtForSend | ("webpage".equals(msgType));
        isTxtForSend = isTxtForSend | ("redpocket".equals(msgType));
        isTxtForSend = isTxtForSend | ("tips_redpocket".equals(msgType));
        DbWorkTask task;
        if(isTxtForSend)
            task = handleTxtMsgBeforeSend(chatMsg, true);
        else
            task = handleFileMsgBeforeSend(chatMsg);
        addHandlerIntoSender(task);
    }

    // Throws the given throwable unchecked, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T
    {
        // The cast to T is erased at run time, so any Throwable, checked or not, passes through
        // unchanged and is never rejected by this cast.
        throw (T)thrown;
    }

    /**
     * The instance is created when this holder class is first initialised. The JVM runs that
     * initialisation once, even under concurrent first access.
     */
    private abstract static class SingletonHolder
    {

        static MessageManager instance = new MessageManager();

    }
    private Disposable disposable;
    private HashMap classifyItems;

    /**
     * Cached column positions for message rows. Each stays -1 until initColumns runs.
     */
    private abstract static class ChatMessageColumns
    {

        static boolean initialized;
        static short columnIndex0 = -1;
        static short columnIndex1 = -1;
        static short columnIndex2 = -1;
        static short columnIndex3 = -1;
        static short columnIndex4 = -1;
        static short columnIndex5 = -1;
        static short columnIndex6 = -1;
        static short columnIndex7 = -1;
        static short columnIndex8 = -1;
        static short columnIndex9 = -1;
        static short columnIndex10 = -1;
        static short columnIndex11 = -1;
        static short columnIndex12 = -1;
        static short columnIndex13 = -1;
        static short columnIndex14 = -1;
        static short columnIndex15 = -1;
        static short columnIndex16 = -1;
        static short columnIndex17 = -1;
        static short columnIndex18 = -1;
        static short columnIndex19 = -1;
        static short columnIndex20 = -1;
        static short columnIndex21 = -1;
        static short columnIndex22 = -1;
        static short columnIndex23 = -1;
        static short columnIndex24 = -1;
        static short columnIndex25 = -1;
        static short columnIndex26 = -1;
        static short columnIndex27 = -1;
        static short columnIndex28 = -1;

        /**
         * Needs at least 29 values in field order, or an ArrayIndexOutOfBoundsException is thrown
         * and initialized stays false.
         */
        static void initColumns(short... args)
        {
            columnIndex0 = args[0];
            columnIndex1 = args[1];
            columnIndex2 = args[2];
            columnIndex3 = args[3];
            columnIndex4 = args[4];
            columnIndex5 = args[5];
            columnIndex6 = args[6];
            columnIndex7 = args[7];
            columnIndex8 = args[8];
            columnIndex9 = args[9];
            columnIndex10 = args[10];
            columnIndex11 = args[11];
            columnIndex12 = args[12];
            columnIndex13 = args[13];
            columnIndex14 = args[14];
            columnIndex15 = args[15];
            columnIndex16 = args[16];
            columnIndex17 = args[17];
            columnIndex18 = args[18];
            columnIndex19 = args[19];
            columnIndex20 = args[20];
            columnIndex21 = args[21];
            columnIndex22 = args[22];
            columnIndex23 = args[23];
            columnIndex24 = args[24];
            columnIndex25 = args[25];
            columnIndex26 = args[26];
            columnIndex27 = args[27];
            columnIndex28 = args[28];
            // Set only after every index has been assigned, so a true flag means all 29 come from
            // the same call.
            initialized = true;
        }

    }

    /**
     * Cached cursor positions for six columns. Each stays -1 until initColumnIndexes runs.
     */
    private static abstract class CursorColumnIndex
    {

        static boolean columnsInitialized;
        static short idColumn;
        static short contentTypeColumn;
        static short destroyColumn;
        static short timestampColumn;
        static short attachColumn;
        static short targetsColumn;

        static {
            idColumn = -1;
            contentTypeColumn = -1;
            destroyColumn = -1;
            timestampColumn = -1;
            attachColumn = -1;
            targetsColumn = -1;
        }

        /**
         * Needs at least six values, or an ArrayIndexOutOfBoundsException is thrown before
         * columnsInitialized is set.
         */
        static void initColumnIndexes(short... args)
        {
            idColumn = args[0];
            contentTypeColumn = args[1];
            // The argument order differs from the field order: args[2] is the timestamp column and
            // args[3] the destroy column. Callers must pass id, content type, timestamp, destroy,
            // attach, targets.
            timestampColumn = args[2];
            destroyColumn = args[3];
            attachColumn = args[4];
            targetsColumn = args[5];
            columnsInitialized = true;
        }

    }

    /**
     * priority is one counter shared by every task. It starts at 100 and each reducePriority call
     * lowers it by one, with no lower bound in this class.
     */
    public static class PreloadTask
    {

        public String status;
        public int retryCount;
        public int errorCount;
        public long createdTime = 0L;
        public Akeychat.ChatSessionInfo sessionInfo;
        public static String statusPrepared = "prepared";
        public static String statusFetching = "fetching";
        public static String statusFinished = "finished";
        private static volatile int priority = 100;

        public static synchronized int getCurrentPriority()
        {
            return priority;
        }

        /**
         * priority-- is a read-modify-write, so it is synchronized even though the field is
         * volatile.
         */
        public static synchronized void reducePriority()
        {
            priority--;
        }
    }

    /**
     * Returns null for a null or empty list. Otherwise each info becomes one Article. The content
     * is the Base64 of the serialized Articles message, and the result is marked "success" and
     * "never_burn".
     */
    public static ChatMessage generateOneArticleMessage(ArrayList<IMMessage.ArticleMsgInfo> articleInfos, String chatType, String with)
    {
        if(articleInfos==null||articleInfos.size()==0){
            Log.w("MessageManager","illegal infos:"+articleInfos);
            return null;
        }
        boolean needSecurity = AkeyChatUtils.needEncryption(chatType, with);

        ChatMessage chatMsg = new ChatMessage();
        chatMsg.setType("articles");
        Akeychat.Articles.Builder articles=Akeychat.Articles.newBuilder();
        ArrayList<Akeychat.Article> arrayList=new ArrayList<>();
        for(IMMessage.ArticleMsgInfo info:articleInfos){
            Akeychat.Article.Builder article=Akeychat.Article.newBuilder();
            article.setArticleId(info.articleId);
            article.setChannelInnerId(info.channelName);
            article.setTitle(info.articleTitle);
            article.setAllowForwarding(info.allowForward);
            article.setDigest(info.articleAbstract);
            article.setTitleImgKey(info.articleImgKey);
            arrayList.add(article.build());
        }
        articles.addAllArticles(arrayList);
        chatMsg.setWith(with);
        chatMsg.setDir("send_message");
        chatMsg.setReadStatus("read");
        chatMsg.setStatus("success");
        chatMsg.setSecurity(needSecurity ? "encryption" : "plain");
        setSecurity(chatMsg, needSecurity);
        chatMsg.setDestroy("never_burn");
        chatMsg.setChatType(chatType);
        // The timestamp is the raw millisecond value as a string, matching the numeric comparisons
        // in the message queries.
        chatMsg.setTimestamp("" + TimeUtils.getRightTime());
        chatMsg.setTime(TimeUtils.getCurDateStr());
        chatMsg.setFrom(StringUtils.getJidByName(AppConfigManager.getInstance().
                getUsername()));
        chatMsg.setUniqueId(StringUtils.genMessageUniqueId());
        chatMsg.setContent(Base64Codec.encodeBytes(articles.build().toByteArray()));
        return chatMsg;
    }

}
