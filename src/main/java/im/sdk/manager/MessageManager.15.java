package im.sdk.manager;

import app.db.DataBaseHelper;
import ak.im.module.AttachFileManageInfo;
import ak.im.module.ChatMessage;
import ak.im.module.IMMessage;
import app.im.ui.view.AKLinkTextView;
import im.utils.AkeyChatUtils;
import im.utils.FileUtil;
import im.utils.Log;
import im.utils.EventBusHelper;
import im.utils.StringUtils;
import im.utils.TimeUtils;
import app.smack.GroupAttentionMessageGetIQ;
import app.smack.MiYunDirectoryQueryIq;
import app.smack.MiYunMessageDirectoryQueryIQ;
import app.smack.MessageManagementIQ;
import android.database.Cursor;
import android.text.TextUtils;
import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;

import event.UnreadChangedEvent;
import app.event.ChatMessageEvent3;
import app.event.ChatMessageHolder;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

public class MessageManager {


    private Disposable disposable;

    private HashMap classifyItems;
    /**
     * 消息时间戳
     */
    private transient HashMap msgTimestamps =null;


    //按会话缓存已读的消息
    ConcurrentHashMap mainCache = new ConcurrentHashMap();

    private boolean flag = false;

    HashMap dataMap = new HashMap<>();


    /**
     *  处理消息已读事件
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public  void onEventAsync(ChatMessageHolder holder){
        // Runs on an EventBus background thread, not the main thread. A holder without a message
        // is logged and dropped before any state changes.
        IMMessage msg = holder.message;
        if(null==msg){
            Log.w("MessageManager", "null msg");
            return;
        }
        // The in-memory message is marked read first, whether or not it ends up cached below.
        msg.setReadStatus("read");
        String type = msg.getType();
        boolean noneedStore = false;
        // Screenshot and tips messages are marked read but never added to the read cache.
        if (("screenshot".equals(type) ||
                "tips".equals(type))) {
            noneedStore = true;
        }
        // Unstable chats have their stored read status updated by unique id on every read,
        // independent of the cache rules below.
        if ("unstable".equals(msg.getChatType())) {
            UnstableChatManager.getIntance().updateReadStatusByUniqueID(msg.getUniqueId(), "read");
            EventBus.getDefault().post(new UnreadChangedEvent(msg.getFrom()));
        }

        //已读回执开关关闭时，只缓存小助手和审批通知的消息
        boolean isApprovalNotice = TextUtils.equals(msg.getChatType(), "approval_notice");
        // A message is cached only if it is from the assistant, is an approval notice, or the
        // receive-and-read switch is on, and it is not a screenshot or tips message.
        if ((AkeyChatUtils.isAKeyAssistant(msg.getWith())
                || AppConfigManager.getInstance().getPrivacyRecvAndReadSwitch() || isApprovalNotice)
                && !noneedStore) {
            // Messages are cached per session key from getWith(), each list a CopyOnWriteArrayList
            // so it can be read while this async handler appends. A missing list is created here
            // and stored back below.
            CopyOnWriteArrayList<IMMessage> chatMessages = (CopyOnWriteArrayList<IMMessage>) mainCache.get(msg.getWith());
            if (null == chatMessages) {
                chatMessages = new CopyOnWriteArrayList<>();
            }
            chatMessages.add(msg);
            mainCache.put(msg.getWith(), chatMessages);
            // Each cached message schedules a delayed pull, so a burst of reads becomes a series
            // of schedule calls.
            scheduleDelayedPull();
        }
    }


    /**
     * 提示类型的消息生成一条tips类型的chat message
     *
     * @param from      发送方
     * @param with      会话String id
     * @param chatType  会话类型
     * @param timestamp 消息的时间戳
     * @param content   消息内容
     * @return ChatMessage对象
     */
    public ChatMessage onlyGenerateOneTipsMessage(String from, String with, String chatType, long timestamp, String content) {
        // The same timestamp feeds both the formatted date and the string timestamp, so the two
        // fields always agree.
        String date = TimeUtils.getDate(timestamp);
        ChatMessage tipsMsg = new ChatMessage();
        tipsMsg.setUniqueId(StringUtils.genMessageUniqueId());
        tipsMsg.setDestroy("never_burn");
        tipsMsg.setDir("recv_message");
        tipsMsg.setFrom(from);
        tipsMsg.setWith(with);
        tipsMsg.setTime(date);
        tipsMsg.setTimestamp(Long.toString(timestamp));
        tipsMsg.setContent(content);
        tipsMsg.setStatus("success");
        tipsMsg.setReadStatus("read");
        tipsMsg.setSecurity("plain");
        tipsMsg.setType("tips");
        tipsMsg.setChatType(chatType);
        // Generated tips carry id "-1", are already read, never burn, and are received plain text,
        // so they are shown but not treated as unread server messages.
        tipsMsg.setId("-1");
        return tipsMsg;
    }

    public void parseArticleMsg(ChatMessage chatMessage) {
        String content = chatMessage.getContent();
        // File links are not parsed as articles.
        if (AKLinkTextView.isFileLink(content)){
            Log.w("MessageManager","is file do not parse it");
            return;
        }
        Observable<ChatMessage> chatMessageObservable = getArticleParseProcess(chatMessage, content);
        // A null observable means there is nothing to parse for this content.
        if (null == chatMessageObservable) {
            return;
        }
        // Parsing runs on the io scheduler and the result is handled on the main thread, so the
        // refresh event is posted from the main thread.
        chatMessageObservable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new rx.RxObserver<ChatMessage>(){

            @Override
            public void onNext(ChatMessage cm) {
                // A null result means the message needs no refresh, so no event is sent.
                if (cm == null) {
                    Log.w("MessageManager", "do not need refresh msg");
                    return;
                }
                EventBusHelper.sendEvent(new ChatMessageEvent3(cm, false,false));
            }

        });

    }


    public void putMsgTimestampData(String otherStringID,HashMap<String,Long> setMsgTimestamp){
        // The timestamp map is only touched on the main thread, which is why it is created lazily
        // here without locking.
        AkeyChatUtils.checkMainThread();
        if(null==msgTimestamps){
            msgTimestamps =new HashMap();
        }

        // Stores the caller's map by reference under the session id, replacing any earlier map for
        // that id.
        msgTimestamps.put(otherStringID,setMsgTimestamp);
    }

    public AttachFileManageInfo queryAKCloudMessageFromServer(long start, long len, int msgType, String with, Akeychat.ResultSortType sortType) {
        long currentTimeMillis = System.currentTimeMillis();
        XMPPConnection connection = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        if (connection == null) {
            Log.w("MessageManager", "connection is null, query-msgManagement failed");
            return null;
        }

        Stanza mgmtIq = new MiYunMessageDirectoryQueryIQ(start, len, msgType, with, sortType);
        // The collector is created before sending, so a reply that arrives quickly is still caught
        // by its stanza id.
        StanzaFilter filter1 = new StanzaIdFilter(mgmtIq.getStanzaId());
        StanzaCollector collector = connection.createStanzaCollector(filter1);

        try {
            connection.sendStanza(mgmtIq);
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.w("MessageManager", "encounter excp(fail) when query-msgManagement to server.");
            return null;
        }
        MiYunMessageDirectoryQueryIQ result;

        try {
            // Waits at most the default Smack reply timeout. A timeout gives null, which is
            // handled below.
            result = (MiYunMessageDirectoryQueryIQ) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e2) {
            e2.printStackTrace();
            Log.w("MessageManager", "encounter excp(fail) when parse query-msgManagement result.");
            return null;
        }

        if (result == null) {
            Log.w("MessageManager", "encounter excp (no resp) when send query-msgManagement info.");
            return null;
        }

        if (result.getError() != null) {
            Log.w("MessageManager", "encounter excp (err code) when send query-msgManagement info." + result.getError().toString());
            return null;
        }

        Akeychat.MiyunMessageDirectoryQueryResponse miyunMessageDirectoryQueryResponse = result.getResponse();

        // Only return code 0 counts as success. Any other code, or a missing response, returns
        // null.
        if (miyunMessageDirectoryQueryResponse != null && miyunMessageDirectoryQueryResponse.getResult().getReturnCode() == 0) {
            long time1 = System.currentTimeMillis();
            Log.w("MessageManager", "query attach file time:" + (time1 - currentTimeMillis));

            long t_cnt = miyunMessageDirectoryQueryResponse.getTotalCount();
            List<String> msgs = miyunMessageDirectoryQueryResponse.getMsgContentList();
            // The total count is the server's count, not the page size. The page holds only up to
            // len entries.
            Log.i("MessageManager", "query-msgManagement successful.total count:" + t_cnt + ",list size:" + msgs.size());

            List<ChatMessage> chatMessages = new ArrayList<>();
            for (String msgContent : msgs) {
                // Empty entries are skipped, so the returned list can be shorter than the server
                // list.
                if (!TextUtils.isEmpty(msgContent)) {
                    Message msg = parsePacket(msgContent);
                    long start_parse_time = System.currentTimeMillis();

                    ChatMessage chatMessage = parseChatMessage(msg);
                    long end_parse_time = System.currentTimeMillis();
                    Log.w("MessageManager", "parseMsg time:" + (end_parse_time - start_parse_time));
                    if (chatMessage != null) {

                        // An undownloaded file is marked downloaded when a file with the same name
                        // already exists in the user file directory, and its source points there.
                        if ("file".equals(chatMessage.getType()) && "undownload".equals(chatMessage.getAttachment().getFileStatus())) {
                            String path = FileUtil.getUserFilePath() + chatMessage.getAttachment().getFilename();
                            if (FileUtil.checkPathValid(path)) {
                                chatMessage.getAttachment().setFileStatus("download");
                                chatMessage.getAttachment().setSrcUri(path);
                            }

                        } else {
                            if (chatMessage.getAttachment() != null) {
                                // For other attachments the status is taken again from whether the
                                // stored source path exists locally.
                                chatMessage.getAttachment().setFileStatus(FileUtil.checkPathValid(chatMessage.getAttachment().getSrcUri()) ? "download" : "undownload");
                            }

                        }
                        chatMessages.add(chatMessage);
                    } else {
                        Log.w("MessageManager", "parse msgContent,chat message is null.");
                    }

                }
            }

            long time2 = System.currentTimeMillis();
            Log.w("MessageManager", "parse attach file time:" + (time2 - time1));
            AttachFileManageInfo resultInfo = new AttachFileManageInfo();
            resultInfo.setTotalCount(t_cnt);
            resultInfo.setmChatMsgs(chatMessages);
            return resultInfo;
        } else {
            Log.w("MessageManager", "query-msgManagement failed");
            return null;
        }
    }

    /**
     * 查询消息记录列表
     */
    public synchronized List<ChatMessage> queryAllMessageList(String with, String chatType) {
        StringBuilder sql = new StringBuilder();

        List<ChatMessage> chatMessages = null;
        try {
            // Returns null for an empty session id and also when the query throws, so callers must
            // handle null.
            if (StringUtils.empty(with)) {
                return null;
            }

            sql.append("SELECT * FROM im_msg_his WHERE with=? ");
            sql.append(" AND type=? ");

            Log.i("MessageManager", "query message sql:" + sql.toString());
            long time1 = System.currentTimeMillis();
            chatMessages = queryForList((resultSet, i) ->
                    mapChatMessageRow(resultSet, i), sql.toString(), new String[]{with, String.valueOf(chatType)});
            long time2 = System.currentTimeMillis();

            if (chatMessages != null) {

                StringBuilder seqNoBuffer = new StringBuilder();
                for (ChatMessage cm : chatMessages) {
                    seqNoBuffer.append(cm.getmSeqNO());
                    seqNoBuffer.append(".");
                }
                Log.w("MessageManager", "query time diff:" + (time2 - time1) + ",count:" + chatMessages.size() + ",seq:" + seqNoBuffer.toString());
            }
        } catch (Exception e) {
            Log.e("MessageManager", "query message list excp");
            e.printStackTrace();
        }
        return chatMessages;
    }

    /**
     * 查询消息列表
     * @param with 会话id
     * @param chatType 会话的类型
     * @return 返回包含chatmessage的对象列表
     */
    public Observable<List<ChatMessage>> queryAllMessageListWithRx(String with,String chatType){
        return Observable.create(emitter -> loadMessagesInThread(with, chatType, emitter));
    }

    public List<Akeychat.MiyunDirectory> queryClassifyFromServer() {
        XMPPConnection connection = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        if (connection == null) {
            Log.w("MessageManager", "connection is null");
            return null;
        }
        Stanza iq = new MiYunDirectoryQueryIq("");
        StanzaFilter filter = new StanzaIdFilter(iq.getStanzaId());
        StanzaCollector collector = connection.createStanzaCollector(filter);

        try {
            connection.sendStanza(iq);
            // Any reply that is not a directory query IQ, an exception or a timeout all give null.
            Stanza result = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            if (result instanceof MiYunDirectoryQueryIq) {
                return ((MiYunDirectoryQueryIq) result).getResponse().getMiyunDirectoryList();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * 查询数量，执行传入语句，返回数量
     *
     * @param sql
     * @return
     */
    public String queryCountForRef(String sql) {
        DataBaseHelper db = getDbHelper();
        if (db == null) {
            Log.w("MessageManager", "query count for session failed for null db helper,sql:" + sql);
            return null;
        }

        String count = null;
        Cursor cursor = null;
        try {
            // The SQL runs as given, with no bound arguments. Only the first column of the first
            // row is returned, or null when there are no rows.
            cursor = getDbHelper().getReadableDatabase().rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                count = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count;
    }

    public HashMap<String, String> queryCountForSession(String sql, String[] args) {
        DataBaseHelper db = getDbHelper();
        if (db == null) {
            Log.w("MessageManager", "query count for session failed for null db helper,sql:" + sql + ",args:" + args);
            return null;
        }

        HashMap<String, String> resultMap = null;

        Cursor cursor = null;
        try {
            cursor = getDbHelper().getReadableDatabase().rawQuery(sql, args);
            // An empty result gives an empty map. A null helper gives null, and an exception after
            // this line returns the rows read so far.
            resultMap = new HashMap<>();
            // Column 0 is the session key and column 1 its count. A repeated key keeps the last
            // row's count.
            while (cursor.moveToNext()) {
                String with = cursor.getString(0);
                String count = cursor.getString(1);
                resultMap.put(with, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return resultMap;
    }

    public <T> HashMap<String, T> queryForHashMap(DataBaseHelper.RowMapper<T> rowMapper, String sql, String[] args, String key) {
        DataBaseHelper db = getDbHelper();
        if (db == null) {
            Log.w("MessageManager", "query for list failed for null db helper,sql:" + sql + ",args:" + args);
            return null;
        }
        // These query wrappers return null when no database helper is available, instead of
        // calling through.
        return getDbHelper().queryForHashMap(rowMapper, sql, args, key);
    }

    /**
     * 查询列表，执行传入语句，转化为列表对象
     *
     * @param rowMapper
     * @param sql
     * @param args
     * @param <T>
     * @return
     */
    public <T> List<T> queryForList(DataBaseHelper.RowMapper<T> rowMapper, String sql, String[] args) {
        DataBaseHelper db = getDbHelper();
        if (db == null) {
            Log.w("MessageManager", "query for list failed for null db helper,sql:" + sql + ",args:" + args);
            return null;
        }
        return getDbHelper().queryForList(rowMapper, sql, args);
    }

    public <T> T queryForObject(DataBaseHelper.RowMapper<T> rowMapper, String sql, String args[]) {
        DataBaseHelper db = getDbHelper();
        if (db == null) {
            Log.w("MessageManager", "query for obj failed for null db helper,sql:" + sql + ",args:" + args);
            return null;
        }
        return getDbHelper().queryForObject(rowMapper, sql, args);

    }

    public List<ChatMessage> queryGroupAttentionMessage(String groupName, long lastSeq, long startReqTime) {
        GroupAttentionMessageGetIQ groupAttentionMessageGetIQ = buildSessionStanza(groupName, lastSeq, startReqTime);
        try {
            Stanza response = ConnectionManager.XmppConnectionManager.getInstance().sendIQDirectly(groupAttentionMessageGetIQ);
            // Send failures and parse failures both give null, the same as an empty reply.
            return parseGroupAttentionResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 查询关注消息,返回chat message
     *
     * @param groupName    群组的name
     * @param lastSeq      seq number
     * @param startReqTime 开始请求时间
     * @return
     */
    public Observable<List<ChatMessage>> queryGroupAttentionMessageWithRX(String groupName, long lastSeq, long startReqTime) {
        GroupAttentionMessageGetIQ groupAttentionMessageGetIQ = buildSessionStanza(groupName, lastSeq, startReqTime);
        return ConnectionManager.XmppConnectionManager.getInstance().sendIQWithRx(groupAttentionMessageGetIQ)
                .map(iq -> getStanzaValues(iq));
    }


    /**
     * 查询群消息列表
     *
     * @return
     */
    public List<ChatMessage> queryGroupMessageList(String with, long timestamp, int lt, String attnID, String src, JSONArray onlys) {
        StringBuilder sql = new StringBuilder();

        List<ChatMessage> chatMessages = null;
        try {
            if (StringUtils.empty(with)) {
                return null;
            }

            StringBuilder mainSQL = new StringBuilder();
            List<String> args = new ArrayList<>();
            args.add(with);
            sql.append("SELECT * FROM (");
            mainSQL.append("SELECT * FROM im_msg_his WHERE with=? ");
            // The sender filter is applied only when src is longer than 4 characters. Shorter
            // values are ignored, not matched.
            if (src != null && src.length() > 4) {
                mainSQL.append(" AND ");

                mainSQL.append("src");
                mainSQL.append("= ? ");
                args.add(src);
            }
            if (!TextUtils.isEmpty(attnID)) {
                mainSQL.append(" AND attention_msg = ? ");
                args.add(attnID);
            }
            // Each listed name adds one placeholder joined by OR. For example, two names give "(
            // src=? OR src=? )". The argument order must follow the placeholders: with, src,
            // attnID, names, then the limit pair.
            if (onlys != null && onlys.size() > 0) {
                mainSQL.append(" AND (");
                for (int i = 0; i < onlys.size(); i++) {
                    mainSQL.append("  src=? ");
                    args.add(String.valueOf(StringUtils.getJidByName(onlys.getString(i))));
                    if (i < onlys.size() - 1) {
                        mainSQL.append("OR");
                    }
                }
                mainSQL.append(" )");
            }
            // Messages with status hide are always excluded.
            mainSQL.append(" AND status!=\"hide\" ");
            if (timestamp > 0) {
                mainSQL.append(" AND timestamp>=\"" + timestamp + "\" ORDER BY timestamp ASC");
            } else {
                // Without a start time, the inner query takes the newest rows in descending order.
                // With lt = 20 that is the 20 latest messages.
                mainSQL.append(" ORDER BY timestamp DESC LIMIT ? , ?");
            }
            sql.append(mainSQL);
            // The outer query sorts the selected rows ascending again, so callers always get
            // oldest first.
            sql.append(") ORDER BY timestamp ASC");
            Log.i("MessageManager", "query message sql:" + sql.toString() + ",name:" + with);
            long time1 = System.currentTimeMillis();
            if (timestamp > 0) {      //如果开始时间不是0，则从某个时间点开始查询
                // With a start time, every row from that time onward is selected. lt is passed to
                // the query call here rather than bound as a LIMIT.
                chatMessages = queryForList((resultSet, i) ->
                        mapChatMessageRowU(resultSet, i), sql.toString(), args.toArray(new String[0]), lt);
            } else {
                // The offset 0 and the count lt are appended last because the LIMIT placeholders
                // come last in the SQL.
                args.add(Integer.toString(0));
                args.add(Integer.toString(lt));
                chatMessages = queryForList((resultSet, i) ->
                        mapChatMessageRowV(resultSet, i), sql.toString(), args.toArray(new String[0]));
            }
            long time2 = System.currentTimeMillis();

            if (chatMessages != null) {

                StringBuilder seqNoBuffer = new StringBuilder();
                for (ChatMessage cm : chatMessages) {
                    seqNoBuffer.append(cm.getmSeqNO());
                    seqNoBuffer.append(".");
                }
                Log.w("MessageManager", "query time diff:" + (time2 - time1) + ",count:" + chatMessages.size() + ",left limit:" + 0 + ",right limit:" + lt + ", seq:" + seqNoBuffer.toString());
            }
        } catch (Exception e) {
            Log.e("MessageManager", "query message list excp");
            e.printStackTrace();
        }
        return chatMessages;
    }

    public Observable<List<ChatMessage>> queryGroupMessageListWithRx(String with, long timestamp, int lt, String attnID, String src, JSONArray onlys) {
        return Observable.create(emitter -> emitGroupMessages(timestamp, with, attnID, src, onlys, lt, emitter));
    }

    public AttachFileManageInfo queryMessageForCheck(String with, long start,
                                                     int len, int msgType, String filter, Akeychat.ResultSortType sortType) {
        long currentTimeMillis = System.currentTimeMillis();

        // query-msgManagement //
        if (with == null) {
            Log.w("MessageManager", "query-msgManagement, sessionId is null");
            return null;
        }
        XMPPConnection connection = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        if (connection == null) {
            Log.w("MessageManager", "connection is null, query-msgManagement failed");
            return null;
        }

        // prepare builder to format message //
        Akeychat.MessageManagementGetRequest.Builder builder =
                Akeychat.MessageManagementGetRequest.newBuilder();
        builder.setSessionId(with);
        builder.setIndex(start);
        builder.setLen(len);
        builder.setMsgtype(Akeychat.MessageContentType.valueOf(msgType));
        // An empty filter is sent as an explicit "" so the builder always receives a non-null
        // value.
        if (TextUtils.isEmpty(filter))
            filter = "";
        builder.setSortType(sortType);
        builder.setFilter(filter);

        Stanza mgmtIq = new MessageManagementIQ(UserManager.getIQFromTo(), builder);
        StanzaFilter filter1 = new StanzaIdFilter(mgmtIq.getStanzaId());
        StanzaCollector collector = connection.createStanzaCollector(filter1);

        try {
            connection.sendStanza(mgmtIq);
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.w("MessageManager", "encounter excp(fail) when query-msgManagement to server.");
            return null;
        }
        MessageManagementIQ result;

        try {
            result = (MessageManagementIQ) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e2) {
            e2.printStackTrace();
            Log.w("MessageManager", "encounter excp(fail) when parse query-msgManagement result.");
            return null;
        }

        if (result == null) {
            Log.w("MessageManager", "encounter excp (no resp) when send query-msgManagement info.");
            return null;
        }

        if (result.getError() != null) {
            Log.w("MessageManager", "encounter excp (err code) when send query-msgManagement info." + result.getError().toString());
            return null;
        }

        Akeychat.MessageManagementGetResponse mmrp = result.getmMsgMgmtResponse();

        if (mmrp != null && mmrp.getResult().getReturnCode() == 0) {
            long time1 = System.currentTimeMillis();
            Log.w("MessageManager", "query attach file time:" + (time1 - currentTimeMillis));

            long t_cnt = mmrp.getTotalCount();
            List<String> msgs = mmrp.getMsgContentList();
            Log.i("MessageManager", "query-msgManagement successful.total count:" + t_cnt + ",list size:" + msgs.size());

            List<ChatMessage> chatMessages = new ArrayList<>();
            for (String msgContent : msgs) {
                if (!TextUtils.isEmpty(msgContent)) {
                    Message msg = parsePacket(msgContent);
                    long start_parse_time = System.currentTimeMillis();

                    ChatMessage chatMessage = parseChatMessage(msg);
                    // Entries that do not parse are skipped, so the list may be shorter than the
                    // server's page.
                    if (chatMessage == null) {
                        Log.w("MessageManager", "message is null ,check it:" + msgContent);
                        continue;
                    }
                    // A parsed message without a timestamp is kept but given "0", so its timestamp
                    // is never empty.
                    if (TextUtils.isEmpty(chatMessage.getTimestamp())) {
                        Log.w("MessageManager", "illegal chat msg,timestamp is null" + msg.toXML());
                        chatMessage.setTimestamp("0");
                    }
                    long end_parse_time = System.currentTimeMillis();
                    Log.w("MessageManager", "parseMsg time:" + (end_parse_time - start_parse_time));
                    // Only messages with an attachment go through attachment preparation.
                    if (chatMessage.getAttachment() != null) {
                        prepareAttachment(chatMessage);
                    }
                    chatMessages.add(chatMessage);
                }
            }

            long time2 = System.currentTimeMillis();
            Log.w("MessageManager", "parse attach file time:" + (time2 - time1));
            AttachFileManageInfo resultInfo = new AttachFileManageInfo();
            resultInfo.setTotalCount(t_cnt);
            resultInfo.setmChatMsgs(chatMessages);
            return resultInfo;
        } else {
            Log.w("MessageManager", "query-msgManagement failed");
            return null;
        }
    }




}
