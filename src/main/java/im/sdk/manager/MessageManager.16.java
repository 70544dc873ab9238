package im.sdk.manager;
import ak.im.module.AttachFileManageInfo;
import ak.im.module.Attachment;
import ak.im.module.BroadcastBaseMessage;
import ak.im.module.ChatHisBean;
import ak.im.module.ChatMessage;
import ak.im.module.IQException;
import ak.im.module.Server;
import ak.im.module.ThirdAppInfo;
import im.utils.HttpURLTools;
import im.utils.Log;
import im.utils.StringUtils;
import ak.retrofit.QueryAppInfoAPI;
import app.smack.MucMessageStatusIQ;
import app.smack.MessageSetIQ;
import app.smack.CapacityManagementIq;
import app.worker.TaskWorker;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import com.google.protobuf.b_2;

import app.callback.Handler2;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * messageManager is responsible for database  operation
 */
public class MessageManager {

    private TaskWorker dbWorker;
    private Map chatRecords;
    private JSONObject extraJson = null;
    private List pendingMessages;

    private HashMap classifyItems;
    private HashMap topicCache = new HashMap();
    private HashMap refMsgMap = new HashMap();
    private boolean initialized = false;
    private ConcurrentHashMap<String, ThirdAppInfo> thirdAppInfoCache;


    /**
     * query attach file
     */
    public AttachFileManageInfo queryMessageForManage(String with, String filter, long seq, int limit, String type, Akeychat.ResultSortType sortType) {
        long queryBeginT = System.currentTimeMillis();
        XMPPConnection conn = XmppConnectionManager.getInstance().getConnection();
        if (conn == null) {
            Log.w("MessageManager", "connection is null, query-msgManagement failed");
            return null;
        }
        Stanza stanza = new CapacityManagementIq(with, filter, seq, limit, type, sortType);
        // The collector is created before the stanza is sent, so a reply that arrives right away
        // is still caught by its stanza id.
        StanzaCollector capacityIqCollector = conn.createStanzaCollector(new StanzaIdFilter(stanza.getStanzaId()));
        try {
            conn.sendStanza(stanza);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("MessageManager", "encounter excp(fail) when query-msgManagement to server.");
            // A send failure is thrown as IQException rather than returned as null. Callers must
            // handle both the null result and this exception.
            throw new IQException(IQException.OFFLINE);

        }

        CapacityManagementIq packetSent;
        try {
            // This waits up to Smack's default reply timeout for the reply with the same stanza
            // id. Cancel then stops the collector from gathering more stanzas.
            packetSent = (CapacityManagementIq) capacityIqCollector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            //cancel
            capacityIqCollector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("MessageManager", "encounter excp(fail) when parse query-msgManagement result.");
            throw new IQException((IQException.OFFLINE));
        }

        Akeychat.CapacityManagementGetResponse response = packetSent.getResponse();
        // Only return code 0 counts as success; any other code, or no response, gives null.
        if (response != null && response.getResult().getReturnCode() == 0) {
            long queryT = System.currentTimeMillis();
            Log.w("MessageManager", "query attach file time:" + (queryT - queryBeginT));
            // totalCount is the count reported by the server. It can differ from the size of the
            // returned list, because empty and hidden entries are dropped below.
            long totalCount = response.getTotalCount();
            List list = response.getMsgContentList();
            Log.i("MessageManager", "query-msgManagement successful.total count:" + totalCount + ",list size:" + list.size());
            List<ChatMessage> mChatList = new ArrayList<>();
            ChatMessage mChatMessage;
            Iterator it = list.iterator();

            while (it.hasNext()) {
                String msgContent = (String) it.next();
                // Empty entries and messages with status "hide" are skipped. Attachments are
                // prepared before a message is added to the result.
                if (TextUtils.isEmpty(msgContent)) {
                    continue;
                }
                Message msgPacket = parsePacket(msgContent);
                long parseMsgBeginTime = System.currentTimeMillis();
                mChatMessage = parseChatMessage(msgPacket);
                long parseMsgEndTime = System.currentTimeMillis();
                if (mChatMessage == null || "hide".equals(mChatMessage.getStatus())) {
                    Log.w("MessageManager", "parse msgContent,chat message is null or status is hide.");
                    continue;
                }

                Log.w("MessageManager", "parseMsg time:" + (parseMsgEndTime - parseMsgBeginTime) + ",check msg timestamp:" + mChatMessage.getTimestamp());

                if (mChatMessage.getAttachment() != null) {
                    prepareAttachment(mChatMessage);
                }
                mChatList.add(mChatMessage);
            }
            Log.w("MessageManager", "parse attach file time:" + (System.currentTimeMillis() - queryT));
            AttachFileManageInfo mInfo = new AttachFileManageInfo();
            mInfo.setTotalCount(totalCount);
            mInfo.setmChatMsgs(mChatList);
            return mInfo;
        }
        Log.w("MessageManager", "query-msgManagement failed");
        return null;
    }

    /**
     * query message from database by session name & seq_no
     *
     * @param with   session name
     * @param seq_no seq_no
     * @return chatMessage
     */

    public Observable<ChatMessage> queryMessageFromDBByWithAndSeq(String with, long seq_no) {
        return Observable.create(emitter -> emitMessageBySeqNo(seq_no, with, emitter));
    }

    /**
     * query message list with specified name & limit num
     * <p>
     * any time want to query database, use this function as possible.
     *
     * @param with   session name
     * @param seq_no seq_no
     * @param limit  limit
     * @return chatMessage list
     */
    public List<ChatMessage> queryMessageListWithLimit(String with, long seq_no, int limit, String type, String resource) {
        StringBuilder sql = new StringBuilder();
        List<ChatMessage> chatMessages = null;

        try {
            // An empty session name returns null. Any exception is logged and swallowed, so a
            // caller cannot tell a failed query from a null result.
            if (StringUtils.empty(with)) return null;
            List<String> args = new ArrayList<>();
            args.add(with);
            sql.append("SELECT * FROM ");
            sql.append("im_msg_his");
            sql.append(" WHERE ");
            sql.append("with");
            sql.append(" =? ");
            sql.append(" AND chatType=? ");
            args.add(type);
            sql.append(" AND status!=\"hide\" ");
            // The sign of limit sets the direction. A limit of 0 or more reads rows after seq_no
            // in ascending order, and a negative limit reads rows before it in descending order.
            // For example, seq_no 100 and limit -20 give "seq_no < 100 ORDER BY seq_no DESC LIMIT
            // 20", which is the 20 messages just before 100, newest first.
            sql.append(" AND seq_no" + (limit >= 0 ? " > " : " < ") + seq_no + " ");
            // Rows with seq_no 0 or below are never returned by this query, whatever the
            // direction.
            sql.append(" AND seq_no > 0");
            if (!TextUtils.isEmpty(resource)) {
                sql.append(" AND type=? ");
                args.add(resource);
            }

            // Math.abs is needed because the sign of limit has already been used for the
            // direction. Only seq_no and the limit are concatenated into the SQL; with, type and
            // resource are bound as arguments.
            sql.append(" ORDER BY seq_no" + (limit < 0 ? " DESC" : " ASC") + " LIMIT " + (Math.abs(limit)));
            Log.i("MessageManager", "query message sql:" + sql.toString() + ",name:" + with);
            long start = System.currentTimeMillis();
            // Clamping limit here comes after the SQL is built, so it only changes the value in
            // the log line below.
            if (limit < 0) {
                limit = 0;
            }
            chatMessages = queryForList(getChatMessageRowMapper(), sql.toString(), args.toArray(new String[0]));
            long end = System.currentTimeMillis();

            if (chatMessages != null) {
                StringBuilder sb = new StringBuilder();
                for (ChatMessage chatMessage : chatMessages) {

                    sb.append(chatMessage.getmSeqNO());
                    sb.append(".");
                }
                Log.w("MessageManager", "query time diff:" + (end - start) + ",count:" + chatMessages.size()
                        + ",left limit:" + seq_no + ",right limit:" + limit
                        + ",name:" + with + ",seq:" + sb.toString());
            }
        } catch (Exception e) {
            Log.e("MessageManager", "query message list excp");
            e.printStackTrace();
        }
        return chatMessages;
    }


    /**
     * query group read status from server
     *
     * @param roomName group name
     * @param chatId   chatId
     * @param msgType  msg type
     * @return status array, or null on failure
     */
    public JSONArray queryMsgStatusFromServer(String roomName, String chatId, String msgType) {
        XMPPConnection conn = XmppConnectionManager.getInstance().getConnection();
        Stanza messageStatusIQ = new MucMessageStatusIQ(roomName, chatId, msgType);
        StanzaCollector capacityIqCollector = conn.createStanzaCollector(new StanzaIdFilter(messageStatusIQ.getStanzaId()));
        try {
            conn.sendStanza(messageStatusIQ);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("MessageManager", "encounter excp(fail) when send query group ids");
            return null;

        }
        MucMessageStatusIQ packetSent;
        try {
            packetSent = (MucMessageStatusIQ) capacityIqCollector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            //cancel
            capacityIqCollector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("MessageManager", "encounter excp(fail) when parse query group-id message result");
            return null;
        }
        if (packetSent == null) {
            Log.w("MessageManager", "response is null when parse query group-id message result");
            return null;
        }
        if (packetSent.getError() != null) {
            Log.w("MessageManager", "encounter excp (err code) when send query group ids" + ":" + packetSent.getError().toString());
            // A 501 error is only logged for reference; like any other error it still yields null.
            if ("feature-not-implemented(501)".equals(packetSent.getError().toString())) {
                Log.w("MessageManager", "feature-not-implemented(501)");
            }
            return null;
        } else if (packetSent.isSuccess()) {
            // The array is returned only when the reply has no error and reports success; every
            // other reply gives null.
            return packetSent.getmArray();
        }

        return null;
    }

    /**
     * query ref messages limit with specified session name & limit num
     *
     * @param with  session name
     * @param limit limit
     * @return chatMessage list
     */
    public List<ChatMessage> queryRefMessageListWithLimit(String with, int limit) {
        StringBuilder sql = new StringBuilder();
        List<ChatMessage> chatMessages = null;
        try {
            if (StringUtils.empty(with)) return null;
            sql.append("SELECT * FROM ");
            sql.append("im_msg_ref");
            sql.append(" WHERE ");
            sql.append("with");
            sql.append(" =? ");
            // This query has no ORDER BY, so the row order is whatever the database yields. The
            // sign of limit is dropped.
            sql.append(" LIMIT " + Math.abs(limit));

            Log.i("MessageManager", "query message sql:" + sql + ",name:" + with);
            long start = System.currentTimeMillis();
            if (limit < 0) {
                limit = 0;
            }
            chatMessages = queryForList(getChatMessageRowMapper(), sql.toString(), new String[]{with});
            long end = System.currentTimeMillis();

            if (chatMessages != null) {
                StringBuilder sb = new StringBuilder();
                for (ChatMessage chatMessage : chatMessages) {

                    sb.append(chatMessage.getmSeqNO());
                    sb.append(".");
                }
                Log.w("MessageManager", "query time diff:" + (end - start) + ",count:" + chatMessages.size()
                        + ",right limit:" + limit
                        + ",name:" + with + ",seq:" + sb.toString());
            }
        } catch (Exception e) {
            Log.e("MessageManager", "query message list excp");
            e.printStackTrace();
        }
        return chatMessages;
    }


    /**
     * get single chat session message
     *
     * @param with      session name
     * @param type      type
     * @param limit     limit
     * @param timestamp timestamp
     * @return chatMessage list
     */
    public List<ChatMessage> querySingleMessageList(String with, String type, int limit, String timestamp) {
        return queryMessagesBeforeTimestamp(with, type, limit, timestamp);
    }

    public Observable<List<ChatMessage>> querySingleMessageListWithRx(String with, long seq_no, int limit, String chatType) {
        return Observable.create(emitter -> emitSingleMessageList(seq_no, with, chatType, limit, emitter));
    }

    public Observable<ThirdAppInfo> queryThirdAppInfo(String appId) {
        // The cache is created on first use. A cached entry is emitted on its own, with no network
        // request.
        if (thirdAppInfoCache == null) {
            thirdAppInfoCache = new ConcurrentHashMap<>();
        }
        ThirdAppInfo thirdAppInfo = thirdAppInfoCache.get(appId);
        if (thirdAppInfo != null) {
            return Observable.create(emitter -> emitCachedThirdAppInfo(thirdAppInfo, emitter));
        }
        Observable<ThirdAppInfo> thirdAppInfoObservable = Observable.create(emitter -> emitThirdAppInfoFromServer(appId, emitter));
        Server server = AppConfigManager.getInstance().getServer();
        StringBuilder sb = new StringBuilder();
        sb.append("https://").append(server.getAppSrvHost()).append(":").append(server.getAppSrvPort());
        OkHttpClient okHttpClient = HttpURLTools.getOkHttpClientBuilder(sb.toString(), AppConfigManager.getInstance().getAccessToken(), false).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(sb.toString()).client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build();

        QueryAppInfoAPI api = retrofit.create(QueryAppInfoAPI.class);
        // The remote result is cached before it is emitted. The request runs on the io scheduler
        // and its result is delivered on the main thread.
        Observable<ThirdAppInfo> remoteThirdAppInfo = api.queryInfo(appId).map(appInfoBean -> cacheThirdAppInfo(appId, appInfoBean)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

        // mergeDelayError lets each source deliver its items even if the other one fails. Any
        // error is only reported after both sources finish.
        return Observable.mergeDelayError(thirdAppInfoObservable, remoteThirdAppInfo);
    }

    public Observable<List<ChatMessage>> queryTopicListWithRx(String fileDir, String mainId) {
        return Observable.create(emitter -> emitMessageList(fileDir, mainId, emitter));
    }

    public void removeFromTransformTable(String unique) {
        Log.debug("MessageManager", "lwxtt removeFromTransformTable unid " + unique);
        try {
            if (TextUtils.isEmpty(unique))
                return;
            // A topicCache entry holds three keys: [0] and [1] lead through the nested maps of the
            // transform table, and [2] is the entry that is replaced. A missing key or wrong type
            // throws, which is swallowed here, so the table is then not saved.
            String[] result = (String[]) topicCache.get(unique);
            if (result == null)
                return;
            HashMap akeyTable = getCurrentTransformTable();
            if (akeyTable == null)
                return;
            HashMap fileMap = (HashMap) ((HashMap) akeyTable.get(result[0])).get(result[1]);
            fileMap.put(result[2], new String[]{
                    unique, "true"
            });
            String json = JSON.toJSONString(akeyTable);
            saveTransformTable(json);
        } catch (Exception exception) {
        }
    }

    public Observable<Boolean> resetMsgsDirectory(long classifyId, List<Long> msgIds) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                XMPPConnection conn = XmppConnectionManager.getInstance().getConnection();
                if (conn == null) {
                    Log.w("MessageManager", "connection is null when delete classify");
                    // With no connection, subscribers get false and then completion.
                    emitter.onNext(Boolean.valueOf(false));
                    emitter.onComplete();
                    return;
                }

                Stanza messageSetIQ = new MessageSetIQ(classifyId, msgIds);
                StanzaCollector stanzaCollector = conn.createStanzaCollector(new StanzaIdFilter(messageSetIQ.getStanzaId()));
                try {
                    conn.sendStanza(messageSetIQ);
                    Stanza p = stanzaCollector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
                    // true is emitted only for a MessageSetIQ reply with return code 0. Any other
                    // reply completes without emitting a value, and an exception emits false.
                    if (p instanceof MessageSetIQ && ((MessageSetIQ) p).getResponse().getResult().getReturnCode() == 0) {
                        emitter.onNext(Boolean.valueOf(true));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onNext(Boolean.valueOf(false));
                }
                emitter.onComplete();
            }
        });
    }

    public void removeOneClassifyItem(long mClassifyId) {
        if (classifyItems == null) {
            return;
        }
        // The id is autoboxed to Long, so this only removes entries whose key is a Long.
        classifyItems.remove(mClassifyId);
    }

    public long saveBroadcastMessage(BroadcastBaseMessage message) {
        return insert("broadcast_msg", broadcastToContentValues(message));
    }

    public Observable<Long> saveBroadcastMessageWithRx(BroadcastBaseMessage message) {
        return Observable.create(emitter -> emitBroadcastMessageId(message, emitter));
    }

    /**
     * save IM message
     *
     * @param message
     * @return inserted row number.
     */
    public long saveIMMessage(ChatMessage message) {
        try {
            // The session unread count is updated before the message is saved. A failure there is
            // logged and does not stop the save.
            SessionManager.getInstance().updateSessionUnreadCountByDefault(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saveIMMessageWithoutSession(message);
    }

    public long saveIMMessageWithoutSession(ChatMessage message) {
        Log.debug("MessageManager", "saveIMMessageWithoutSession " + message.getEncryptVer() + "," + message.getUniqueId());
        return insert("im_msg_his", chatMessageToContentValues(message));
    }

    /**
     * synchronized serializes writers on this instance, so concurrent saves of the transform table
     * do not interleave.
     */
    public synchronized void saveTransformTable(String tbJson) {
        AppConfigManager appConfigManager = AppConfigManager.getInstance();
        appConfigManager.getMMKV().putString(appConfigManager.transFormTableKey(), tbJson);
    }

    /**
     * set all operation between client & user unread messages to read statue
     *
     * @param name
     */
    public void setAllUnreadMessageToRead(ChatHisBean chat, String name) {
        // The work is queued on dbWorker and runs later, not on the caller's thread.
        Handler2 handler = () -> hideBurnedMessages(chat, name);
        dbWorker.addHandler(handler);
    }

    public void setRefMsgMap(HashMap<String, ChatMessage> map) {
        refMsgMap = map;
    }

    public void setTransFormTable(JSONObject obj) {
        extraJson = obj;
    }

    public void setWaitingForTransmit(List<ChatMessage> list) {
        pendingMessages = list;
    }

    public void translateGeneralMsgAttention(String uniqueId, boolean isAtMeMsg) {
        ContentValues values = new ContentValues();
        values.put("attention_msg", "attention");
        if (isAtMeMsg) {
            // at_msg is stored as a JSON array holding only the current user's name. For example,
            // a username of u1 gives ["u1"].
            String atSelfName = "[\"" + AppConfigManager.getInstance().getUsername() + "\"]";
            values.put("at_msg", atSelfName);
        }

        update("im_msg_his", values, "unique_id=?", new String[]{uniqueId});
    }

    /**
     * update data with specified table and where as condition
     *
     * @param table
     * @param values
     * @param where
     * @param whereArgs
     * @return
     */
    public int update(String table, ContentValues values, String where, String[] whereArgs) {
        if (getDbHelper() != null) {

            return getDbHelper().update(table, values, where, whereArgs);
        }
        // This returns -1 when there is no db helper, while updateById returns 0 in the same case.
        Log.w("MessageManager", "db helper is null,update failed");
        return -1;
    }

    public int updateById(String table, String id, ContentValues contentValues) {
        if (getDbHelper() == null) {
            Log.w("MessageManager", "update by id failed for null db helper" + "," + "table:" + table + ",id:" + id + ",values:" + contentValues);
            return 0;
        }
        return getDbHelper().updateById(table, id, contentValues);

    }

    public void updateFileSrcUriOrDownloadStatus(String uniqueId, Attachment attachment) {
        ContentValues values = new ContentValues();
        if (attachment != null) {
            values.put("attachment", attachment.dumps(true));
        }
        update("im_msg_his", values, "unique_id=?", new String[]{"" + uniqueId});
    }

    public int updateIMMessage(ChatMessage message) {
        ContentValues values = new ContentValues();
        values.put("unique_id", message.getUniqueId());
        values.put("status", message.getStatus());
        values.put("content", message.getContent());
        values.put("with", message.getWith());
        values.put("src", message.getFrom());
        values.put("type", message.getType());
        values.put("dir", message.getDir());
        values.put("chatType", message.getChatType());
        values.put("security", message.getSecurityOptions());
        values.put("destroy", message.getDestroy());
        values.put("attention_msg", message.getmAttention());
        // The attachment and e2e_head columns are only written when present, so a null keeps the
        // stored value.
        if (message.getAttachment() != null) {
            values.put("attachment", message.getAttachment().dumps(true));
        }
        values.put("timestamp", message.getTimestamp());
        values.put("enc_ver", Long.valueOf(message.getEncryptVer()));
        b_2 head = message.getE2EHead();
        if (head != null)
            values.put("e2e_head", head.toByteArray());

        values.put("content_translate", message.getContent_translate());
        values.put("original_content", message.getOriginal_content());
        values.put("translate_status", message.getTranslateStatus());
        values.put("source_lan", message.getSourceLan());

        return updateById("im_msg_his", message.getId(), values);
    }

    @SuppressLint("CheckResult")
    public void updateIMMessageAsync(ChatMessage message) {
        // A zero-delay timer on the io scheduler only moves the update off the calling thread. The
        // Disposable is not kept, which is why CheckResult is suppressed.
        Observable.timer(0, TimeUnit.MILLISECONDS, Schedulers.io()).subscribe(tick -> updateIMMessageOnTimer(message, tick));
    }

    public int updateIMMessageForTranslate(ChatMessage message) {
        ContentValues values = new ContentValues();
        values.put("content_translate", message.getContent_translate());
        values.put("original_content", message.getOriginal_content());
        values.put("translate_status", message.getTranslateStatus());
        values.put("source_lan", message.getSourceLan());

        return updateById("im_msg_his", message.getId(), values);
    }

    public void updateMessagesByLogin() {
        ContentValues values = new ContentValues();
        values.put("status", "error");
        // Every outgoing message still marked inprogress is set to error.
        update("im_msg_his", values, "status=?  and dir=? ", new String[]{"inprogress", "send_message"});

    }

    public int updateMessagesBySession(String name, String status) {
        if (StringUtils.empty(name)) return 0;
        ContentValues msgs = new ContentValues();
        msgs.put("status", status);

        // Only messages sent in this session are changed; received messages keep their status.
        int count = update("im_msg_his", msgs, "with=? and dir=? ", new String[]{name, "send_message"});
        return count;
    }

    public void updateMsgStorage(String msgUniqueID, String attachmentStorage) {
        ContentValues values = new ContentValues();
        values.put("storage", attachmentStorage);
        update("im_msg_his", values, "unique_id=?", new String[]{msgUniqueID});

    }

    public void updateMsgStorageAndAttachment(String msgUniqueId, String attachmentStorage, String attachmentJson) {
        ContentValues values = new ContentValues();
        values.put("storage", attachmentStorage);
        values.put("attachment", attachmentJson);
        update("im_msg_his", values, "unique_id=?", new String[]{msgUniqueId});
    }

    /**
     * update message read statue
     *
     * @param from
     * @param status
     * @param type
     */
    public void updateReadStatus(String from, String status, String type) {
        ContentValues values = new ContentValues();
        values.put("readStatus", status);
        // Only rows that are still unread are changed, so messages already marked otherwise keep
        // their status.
        update("im_msg_his", values, "with=? and chatType=? and readStatus=?", new String[]{from, type, "unread"});

    }

    public void updateReadStatusAndFromHDByUniqueId(String unique_id, String isBurn, String readStatus, String src_hd) {
        ContentValues values = new ContentValues();
        values.put("src_hd", src_hd);
        values.put("status", isBurn);
        // src_hd and status are always written, but readStatus is written only when
        // canUpdateReadStatus allows it.
        if (canUpdateReadStatus(unique_id, readStatus)) {
            values.put("readStatus", readStatus);
        }

        update("im_msg_his", values, "unique_id=?", new String[]{"" + unique_id});
    }

    /**
     * update read statue by message id
     *
     * @param unique_id
     * @param status
     */
    public void updateReadStatusByUniqueId(String unique_id, String status) {
        if (!canUpdateReadStatus(unique_id, status)) {
            Log.d("MessageManager", "check message read status failed");
            return;
        }
        ContentValues values = new ContentValues();
        values.put("readStatus", status);
        Log.i("MessageManager", "update statue::" + status);
        update("im_msg_his", values, "unique_id=?", new String[]{"" + unique_id});
    }

    /**
     * update read statue by user
     *
     * @param from
     * @param user
     * @param status
     * @param timeStamp
     * @return
     */
    public int updateReadStatusByUser(String from, String user, String status, String timeStamp) {
        ContentValues values = new ContentValues();
        values.put("readStatus", status);
        // Every message from this user in the session before the timestamp has its status, content
        // and attachment overwritten with "hide". Hidden rows are then excluded by
        // queryMessageListWithLimit.
        values.put("status", "hide");
        values.put("content", "hide");
        values.put("attachment", "hide");
        return update("im_msg_his", values, "with = ? and src = ? and timestamp<?", new String[]{from, user, timeStamp});
    }

    /**
     * update message send status
     *
     * @param chatMessage
     * @param status
     * @param timeStamp
     * @param seq
     */
    public synchronized void updateSendStatusAndTimestamp(ChatMessage chatMessage, String status, String timeStamp, long seq) {
        if (chatMessage == null) {
            Log.w("MessageManager", "msg is null,do not update");
            return;
        }
        ContentValues values = new ContentValues();
        // timestamp and seq_no are set only on success, and status only when
        // checkIsUpdateMsgSendStatus allows it. If neither applies, no update is issued.
        if ("success".equals(status)) {
            values.put("timestamp", timeStamp);
            values.put("seq_no", seq);
        }
        if (!checkIsUpdateMsgSendStatus(chatMessage, status)) {
            Log.i("MessageManager", "msg send status is " + chatMessage.getStatus() + ", target send status is " + status + ", so do not need to update");

        } else {
            values.put("status", status);
        }
        if (values.size() > 0) {
            update("im_msg_his", values, "unique_id=?", new String[]{chatMessage.getUniqueId()});
        }

    }

    public void updateStatusByUniqueId(String unique_id, String status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        update("im_msg_his", values, "unique_id=?", new String[]{unique_id});
    }
}
