package im.sdk.manager;

import ak.im.module.AKStrException;
import ak.im.module.ChatMessage;
import ak.im.module.IQException;
import ak.im.module.TranslateConfigData;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.Log;
import im.utils.StringUtils;
import im.utils.TimeUtils;
import app.smack.ClearAllMessageIQ;
import app.smack.GroupTopMessageConfirmIQ;
import app.smack.MiyunDirectoryCreateIq;
import app.smack.SingleChatMessageDeleteIq;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import app.config.AppConfig;
import im.sdk.manager.DbWorkTask;
import app.event.ToastEvent;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.Stanza;

import app.contract.ChatView;

public class MessageManager {
    private final static String TAG = "MessageManager";
    private Disposable disposable;
    private Context context;
    private HashMap classifyItems;
    private List pendingMessages;
    private transient HashMap msgTimestamps;
    private List cachedList = null;
    private ArrayList messageBuffer = new ArrayList();
    private JSONObject extraJson = null;
    HashMap chatCache = new HashMap();
    private boolean loaded;

    public Pair<Boolean, String> checkHadTransform(String sessionId, String messgeID, String filePath) {


        try {
            // The table is nested as session id, then message id, then file path, then a
            // two-element array of [uid, converted flag]. Index 0 is the uid and index 1 is the
            // flag.
            JSONObject session = (JSONObject) getTransFormTable().get(sessionId);

            JSONObject leve3 = (JSONObject) session.get(messgeID);
            JSONArray array = (JSONArray) leve3.get(filePath);
            String bConver= array.getString(1);
            String uid = array.getString(0);
            // Boolean.parseBoolean is true only for "true" in any case. Any other flag text falls
            // back to the local sequence check below.
            Boolean result = Boolean.parseBoolean(bConver);
            if (result) {
                return new Pair(true, uid);
            }
            if(!TextUtils.isEmpty(uid)){
                ChatMessage msg = getOneMessageByUniqueId(uid);
                if (msg != null) {
                    long seq = msg.getmSeqNO();
                    // A positive local sequence number counts as already transformed, even when
                    // the stored flag says otherwise.
                    if (seq > 0) {
                        return new Pair(true, uid);
                    }
                }
                return new Pair(false, uid);
            }
        }catch (Exception e){
            Log.debug(TAG,"lwxt checkHadTransform e "+e.getMessage());
        }

        // Every path that does not return reaches this throw: a missing session, message or file
        // entry, a malformed array, or an empty uid. Callers must catch NullPointerException
        // rather than test for a null result.
        throw new NullPointerException("");
    }

    public boolean checkIsUpdateMsgReadStatus4Group(ChatMessage packet, String newstatus) {
        if (packet == null) {
            Log.d(TAG, "before check msg read status,msg is null.");
            return false;
        }
        boolean result = false;
        if ("hide".equals(packet.getStatus())) {
            return false;
        }
        Log.d(TAG, "before check msg read status,target:" + newstatus + ",src:" + packet.getReadStatus());
        // A "someone read" receipt never changes a burn-after-read message.
        if ("someone_read".equals(newstatus)
                && "burn_after_read".equals(packet.getDestroy())) {
            Log.w(TAG, "someone read receipt to a burn after message");
            return false;
        }
        // getReadStatus() is dereferenced directly here and below, so a message with a null read
        // status throws. all_remote_destroyed is final: nothing replaces it.
        if (packet.getReadStatus().equals("all_remote_destroyed")) {
            return false;
        }
        // someone_remote_destroyed may only advance to all_remote_destroyed.
        if (packet.getReadStatus().equals("someone_remote_destroyed")
                && !"all_remote_destroyed".equals(newstatus)) {
            return false;
        }
        // someone_destroyed accepts all_remote_destroyed, someone_destroyed or all_destroyed.
        // all_destroyed below accepts only the first two.
        if (packet.getReadStatus().equals("someone_destroyed")) {
            if ("all_remote_destroyed".equals(newstatus) ||
                    "someone_destroyed".equals(newstatus) ||
                    "all_destroyed".equals(newstatus)) {
                return true;
            }
            return result;
        }
        if (packet.getReadStatus().equals("all_destroyed")) {
            if ("all_remote_destroyed".equals(newstatus) ||
                    "someone_destroyed".equals(newstatus)) {
                return true;
            }
            return result;
        }

        //如果不属于上面那些
        return true;
    }

    public boolean checkIsUpdateMsgSendStatus(ChatMessage src, String sendStatVal) {
        boolean result = true;
        String readStatus = src.getReadStatus();
        // Each new send status has its own blocking rule. success is ignored if the message is
        // already success or hidden. error is ignored if hidden or already received, read or
        // destroyed by the peer. inprogress is ignored once success, error or hidden. Any other
        // value is always accepted.
        if ("success".equals(sendStatVal)) {
            if ("success".equals(src.getStatus())
                    || "hide".equals(src.getStatus())) {
                result = false;
            }
        } else if ("error".equals(sendStatVal)) {
            if ("hide".equals(src.getStatus())) {
                result = false;
            }
            if ("peer_read".equals(readStatus) ||
                    "peer_received".equals(readStatus) ||
                    "peer_destroyed".equals(readStatus)) {
                result = false;
            }
        } else if ("inprogress".equals(sendStatVal)) {
            if ("success".equals(src.getStatus())
                    || "error".equals(src.getStatus())
                    || "hide".equals(src.getStatus())) {
                result = false;
            }
        }
        return result;
    }

    public boolean checkIsUpdateMsgSendStatus4Group(ChatMessage src, String newsendStatVal) {
        boolean result = true;
        // Remote-destroy statuses never overwrite a message that is in on_destroy.
        if ("someone_remote_destroyed".equals(newsendStatVal)
                || "all_remote_destroyed".equals(newsendStatVal)) {
            if ("on_destroy".equals(src.getStatus())) {
                result = false;
            }
        }
        return result;
    }

    /**
     * 根据是否存在进行过滤
     */
    public void checkLocalMessage() {
        addDBHandler(new DbWorkTask() {
            @Override
            public void execute() {
                List<String> sessions = MessageManager.getInstance().queryDistinctWiths();
                for (String session : sessions) {
                    // Group, channel and bot sessions are checked by the part before '@'. The two
                    // notification sessions and feedback sessions are never deleted. Any other
                    // session is deleted unless it is a contact or the current user.
                    if (session.contains("@conference.")) {
                        if (!GroupManager.getInstance().isGroupExist(session.split("@")[0])) {
                            Log.w(TAG, session+" does not exist in database's groups, so delete all messages of it.");
                            MessageManager.this.deleteSessionMessage(session);
                        }
                    } else if (session.contains("@channel.")) {
                        if (!ChannelManager.getSingleton().isFollowChannel(session.split("@")[0])) {
                            Log.w(TAG, session+" does not exist in database's channels, so delete all messages of it.");
                            MessageManager.this.deleteSessionMessage(session);
                        }
                    } else if (session.contains("@bot.")) {
                        if (!BotManager.getSingleton().isFollowBot(session.split("@")[0])) {
                            Log.w(TAG, session+" does not exist in database's bots, so delete all messages of it.");
                            MessageManager.this.deleteSessionMessage(session);
                        }
                    } else if (ApprovalNotificationManager.Companion.getInstance().getApprovalNotificationWith()
                            .equals(session)) {
                        Log.i(TAG, "is approval notification ignore");
                    }else if(FriendsMucNotifierHolder.Companion.getInstance().getNotificationWith().equals(session)){
                        Log.i(TAG, "is notification ignore");
                    }else if(session.contains("feedback")){
                        Log.i(TAG, "is feedback ignore");
                    } else if(!UserManager.getInstance().contactersContainsKey(session) && !UserManager.getInstance().isUserMebyJID(session)) {
                        Log.w(TAG, session+" does not exist in contacter list, so delete all messages of it.");
                        MessageManager.this.deleteSessionMessage(session);
                    }
                }
            }
        });
    }

    /**
     * Returns null for an empty username or on any query error. The username is bound as a
     * parameter, and only rows with enc_ver "0" that are not hidden are returned.
     */
    public synchronized List<ChatMessage> checkMessageList(String username) {
        List<ChatMessage> list = null;
        try {
            if (StringUtils.empty(username)) {
                return null;
            }
            String withcase = "with=? ";

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM im_msg_his WHERE ");
            sb.append(withcase);

            sb.append(" AND enc_ver=\"0\" ");
            sb.append(" AND status!=\"hide\" ");

            Log.i(TAG, "query message sql:" + sb.toString());
            long t = System.currentTimeMillis();
            MessageManager that = this;
            list = this.queryForList(
                    (cursor, rowNum) -> that.getMessageFromCursor(cursor, rowNum), sb.toString(),
                    new String[]{username});
            long nt = System.currentTimeMillis();
            if (list != null) {
                StringBuilder seqs=new StringBuilder();
                for(ChatMessage cm:list) {
                    seqs.append(cm.getmSeqNO());
                    seqs.append(".");
                }
                Log.w(TAG, "query time diff:" + (nt - t) + ",count:" + list.size()+",seq:"+seqs.toString());
            }

        } catch (Exception e) {
            Log.e(TAG, "query message list excp");
            e.printStackTrace();
        }

        return list;
    }


    public void checkSensitiveWordMaybeReportIt(ChatMessage msg) {
        Log.w(TAG, "not asmx do not check it");
    }

    public int clearAllMsg() {
        ClearAllMessageIQ clearAllMessageIQ = new ClearAllMessageIQ(AppConfigManager.getInstance().getUsername());
        XMPPConnection connection = ConnectionManager.Companion.getInstance().getConnection();
        if(connection == null){
            Log.w(TAG,"not connect to server in clear all msg");
            return -1;
        }
        Stanza packet = null;
        try {
            connection.sendStanza(clearAllMessageIQ);
            StanzaFilter filter = new StanzaIdFilter(clearAllMessageIQ.getStanzaId());
            StanzaCollector collector = connection.createStanzaCollector(filter);
            packet = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            // Returns 0 only when the reply is a ClearAllMessageIQ with return code 0. A non-zero
            // code shows its description as a toast when non-empty. No reply, another stanza type
            // or an exception gives -1.
            if (packet instanceof ClearAllMessageIQ) {
                if(((ClearAllMessageIQ) packet).getmDelSessionResult().getReturnCode()!=0){
                    String msg = ((ClearAllMessageIQ) packet).getmDelSessionResult().getDescription();
                    if(!TextUtils.isEmpty(msg)){
                        EventBusHelper.sendEvent(ToastEvent.newToastEvent(msg));
                    }
                    return -1;
                }
                else {
                    return 0;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.w(TAG,"other error:"+packet);
        return -1;
    }

    public void clearClassifyItems() {
        if (this.classifyItems != null) {
            this.classifyItems.clear();
        }
    }

    public void clearMsgTimestampData() {
        // AkeyChatUtils.checkMainThread runs before the map is touched.
        AkeyChatUtils.checkMainThread();
        if (this.msgTimestamps != null) {
            this.msgTimestamps.clear();
        }

    }

    public void clearOldTransFormMsgs() {

        if (this.messageBuffer != null) {
            this.messageBuffer.clear();
        }


    }

    public void clearWaitingTransmitList() {
        if (this.pendingMessages == null) {
            return;
        } else {
            // The list is dropped rather than emptied, so later users must handle null.
            this.pendingMessages = null;
        }
    }


    public Observable<String> consumeOneTopMessageWithRX(String with, String sessionID, long mseqno) {
        List<Long> msgseq = new ArrayList<>();
        msgseq.add(mseqno);
        // The config flag picks the path. The new provider uses sessionID, while the IQ path uses
        // with. The single sequence number is wrapped in a one-element list for both.
        if(AppConfig.INSTANCE.newTopMessageProvider()){
            return MessageConfirmManager.INSTANCE.confirm(sessionID,msgseq);
        }
        GroupTopMessageConfirmIQ mMessageConfirmIQ = new GroupTopMessageConfirmIQ(with, msgseq);
        return ConnectionManager.Companion.getInstance().sendIQWithRx(mMessageConfirmIQ).map(MessageManager::checkOpResult);
    }

    public void countDataBySession() {
        try {
            // Each row pairs a session with its highest _id minus 10000. A session whose max _id
            // is 25000 yields 15000, which is passed to deleteOldMessages.
            String sql = "select with, max(_id)-10000 from im_msg_his group by with";
            HashMap<String, String> result = this.queryCountForSession(sql, (String[]) null);
            if (result != null) {
                this.deleteOldMessages(result, "im_msg_his");
            } else {
                Log.w(TAG, "get session count failure");
            }

            // Selects the ref rows within 1000 of the table's highest _id. The resulting string is
            // handed to deleteRowsBeforeId.
            String refSql = "SELECT * FROM im_msg_ref WHERE _id > (SELECT MAX(_id) -1000 FROM im_msg_ref)";
            String refResult = this.queryCountForRef(refSql);

            Log.i(TAG, "queryCountForRef :" + refResult);
            if (refResult != null) {
                this.deleteRowsBeforeId(refResult, "im_msg_ref");
            } else {
                Log.w(TAG, "get ref session count failure");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public long createClassifyFromServer(String name) {
        XMPPConnection connection = ConnectionManager.Companion.getInstance().getConnection();
        if (connection == null) {
            Log.w(TAG, "connection is null when create classify");
            return -1;
        } else {
            long result = -1;
            Stanza packet = new MiyunDirectoryCreateIq(name, 0L);
            StanzaFilter filter = new StanzaIdFilter(packet.getStanzaId());
            // The collector is created before sending, so a reply that arrives immediately is
            // still captured.
            StanzaCollector collector = connection.createStanzaCollector(filter);

            try {
                connection.sendStanza(packet);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
                throw new IQException(IQException.OFFLINE);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            Stanza ret = null;
            try {
                ret = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            } catch (InterruptedException e) {
                e.printStackTrace();
                throw new IQException(IQException.TIMEOUT);
            }

            // Returns -1 when there is no connection or when the reply is absent or of another
            // type. It throws AKStrException on a non-zero return code, and IQException when
            // offline or interrupted while waiting.
            if (ret instanceof MiyunDirectoryCreateIq) {
                Akeychat.MiyunDirectoryCreateResponse resp = ((MiyunDirectoryCreateIq) ret).getResponse();
                if (resp.getResult().getReturnCode() != 0) {
                    throw new AKStrException(resp.getResult().getDescription());
                } else {
                    result = resp.getDirectoryId();
                }
            }

            return result;
        }
    }

    /**
     * 处理群聊接收消息翻译详情事件
     */

    public List<String> dealTranslateRcvMsgResult(Akeychat.TranslateMessagesResponse translateRcvLanIQ, ChatView transviewref, boolean openTans) {
        Log.debug(TAG, "TranslateRcvLanIQ:" + translateRcvLanIQ);
        boolean showTips = false;
        ArrayList<String> result = new ArrayList<>();
        // An empty response returns an empty list and changes nothing.
        if (translateRcvLanIQ.getTranMsgResCount() <= 0) {
            return result;
        }
        /*
         * 1.根据uid找到对应消息
         * 2.修改消息status， translate_status
         * 3.消息改变
         */
        String peer = translateRcvLanIQ.getPeername();
        ChatMessage filtMsg = null;
        String with = SessionManager.getTranslateConfigWithByPeer(peer, translateRcvLanIQ.getType().getNumber());
        TranslateConfigData translateConfigData = SessionManager.getInstance().getTranslateConfigByWith(with,translateRcvLanIQ.getType().getNumber());
        final boolean isSingle = translateRcvLanIQ.getType().getNumber() == 0;
        for (Akeychat.TranslateMessageResult item : translateRcvLanIQ.getTranMsgResList()) {
            String uid = item.getMessageId();

            ChatMessage msg = null;
            // When a view is supplied, messages are looked up through it instead of the database,
            // so the view's in-memory copies get the new translate status.
            if(transviewref==null)
                msg = getOneMessageByUniqueId(uid);
            else
                msg = transviewref.getOneMessageByUid(uid);
            if (msg == null) {
                Log.i(TAG, "dealTranslateRcvMsgResult msg is null:" + uid);
                continue;
            }
            // filtMsg ends up as the found message with the highest sequence number. Only that
            // message feeds the config update after the loop.
            if (filtMsg == null || filtMsg.getmSeqNO() < msg.getmSeqNO()) {
                filtMsg = msg;
            }
            Akeychat.TranslationRes res = item.getTranRes();
            String times = "" + res.getNumber();
            // Result 1 stores the translation and records "0" in the log map. Status 6 is used
            // when source and target language match, otherwise 2. Result 3 maps to status 3, and
            // every other result maps to status 4 with the raw number logged.
            if (res.getNumber() == 1) {
                msg.setContent_translate(item.getTranslation());
                msg.setSourceLan(item.getSrcLang());
                if(!TextUtils.isEmpty(item.getSrcLang()) && item.getSrcLang().equals(item.getTargetLang())){
                    msg.setTranslateStatus(6);
                }else {
                    msg.setTranslateStatus(2);
                }
                times = "0";
            } else if (res.getNumber() == 3) {
                msg.setTranslateStatus(3);
            } else {
                msg.setTranslateStatus(4);
            }
            if(openTans) {
                int updateCount = updateIMMessageForTranslate(msg);
                Log.i(TAG, "dealTranslateRcvMsgResult result:" + updateCount+",uid:"+uid);
            }
            // A tip message is generated per matching item, and only for non-single chats (type
            // number other than 0) whose config has receive enabled and where source equals target
            // language.
            if (translateConfigData != null&&translateConfigData.getOpenRcv()&&openTans&&!isSingle&&item.getSrcLang().equals(item.getTargetLang())) {
                getInstance().generateOneTipsMessage(msg.getWith(), msg.getWith(),
                        msg.getChatType(), "translate_tips",
                        TimeUtils.getRightTime(), "", false);
                logTranslateConfig(translateConfigData);
                showTips = true;

            }

            result.add(uid);

            // 获取存储在内存(HashMap)中的记录并删除
            HashMap config = (HashMap) chatCache
                    .get(msg.getUniqueId());
            if (config != null) {
                config.put("res", times);
                config.put("lang_s", msg.getSourceLan());
                AkeyChatUtils.logForTranslate(config);
            }
            // The cached log entry is removed whether or not it was found, so each uid is logged
            // at most once.
            chatCache.remove(msg.getUniqueId());
        }

        if(showTips){
            // showTips is set only inside a branch that already checked translateConfigData !=
            // null, so this dereference cannot be reached with a null config.
            if (translateConfigData.getOpenRcv()) {
                SessionManager.getInstance().changeSessionTranslateConfig(context,translateConfigData,2,-1L,false,"").subscribe();
            }
        }else if (translateConfigData != null) {
            // The stored source-language sequence only moves forward. With a stored 120 and a
            // newest result at seq 118, nothing is written.
            long dbseq = translateConfigData.getSourceLanMsgSeq();
            if (filtMsg != null && filtMsg.getmSeqNO() > dbseq) {
                translateConfigData.setSourceLanMsgSeq(filtMsg.getmSeqNO());
                translateConfigData.setSourceLan(filtMsg.getSourceLan() != null ? filtMsg.getSourceLan() : "");
                SessionManager.getInstance().updateTranslateConfigByWith(translateConfigData.getWith(), translateConfigData);
            }
        }


        return result;
    }

    public int delChatHisById(String _id) {
        // An empty id deletes nothing and returns 0 without touching the database.
        if (StringUtils.empty(_id)) {
            return 0;
        }
        return this.deleteByCondition("im_msg_his", "_id=?", new String[]{_id});
    }

    public int delChatHisByName(String name) {
        if (StringUtils.empty(name))
            return 0;
        else
            return this.deleteByCondition("im_msg_his", "with=?", new String[]{name});
    }

    public int delMessageByUniqueId(String uniqueId) {
        if (StringUtils.empty(uniqueId))
            return 0;
        else {
            int result = 0;
            // Delete errors are logged and reported as 0 rows.
            try {
                result = this.deleteByCondition("im_msg_his", "unique_id=?", new String[]{uniqueId});
            } catch (Exception e) {
                Log.w(TAG, "delete by condition encounter exception:" + e.getMessage());
                e.printStackTrace();
            }
            Log.i(TAG, "delete messge result:" + result + ", by unique id:" + uniqueId);
            return result;
        }
    }

    @SuppressLint("CheckResult")
    public void delMessagesBeforeSEQ(String with, long seq) {

        // A zero-delay timer on the io scheduler moves the deletion off the caller's thread. The
        // emitted value is always 0.
        Observable.timer(0L, TimeUnit.MILLISECONDS, Schedulers.io()).subscribe((aLong) -> this.deleteMessagesBefore(with, seq, aLong));
    }

    @SuppressLint("CheckResult")
    public void delMessagesOverLastSEQ(String with, long seq) {

        // Same off-thread pattern as delMessagesBeforeSEQ.
        Observable.timer(0L, TimeUnit.MILLISECONDS, Schedulers.io()).subscribe((aLong) -> this.deleteMessagesAfterSeq(with, seq, aLong));
    }

    public String delSingleChatMsgToServer(String sessionId, List<Long> seqno) {
        if (sessionId == null) {
            Log.w(TAG, "delete-singleChatMsg, sessionId is null");
            return null;
        } else if (seqno == null) {
            Log.w(TAG, "delete-singleChatMsg, seqNos is null");
            return null;
        } else {
            XMPPConnection connection = ConnectionManager.Companion.getInstance().getConnection();
            if (connection == null) {
                Log.w(TAG, "connection is null, delete-singleChatMsg failed");
                return null;
            } else {
                SingleChatMessageDeleteIq query = new SingleChatMessageDeleteIq(sessionId, seqno);
                StanzaFilter filter = new StanzaIdFilter(query.getStanzaId());
                // The collector is registered before the stanza is sent so the matching reply
                // cannot be missed.
                StanzaCollector collector = connection.createStanzaCollector(filter);

                try {
                    connection.sendStanza(query);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.w(TAG, "encounter excp(fail) when delete-singleChatMsg to server.");
                    return null;
                }

                SingleChatMessageDeleteIq result;
                try {
                    // A reply of another type fails the cast and is caught, which returns null.
                    result = (SingleChatMessageDeleteIq) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
                    collector.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.w(TAG, "encounter excp(fail) when parse delete-singleChatMsg result.");
                    return null;
                }

                // Returns null on any failure, the error text on an IQ error, and "success" only
                // for return code 0.
                if (result == null) {
                    Log.w(TAG, "encounter excp (no resp) when send delete-singleChatMsg info.");
                    return null;
                } else if (result.getError() != null) {
                    Log.w(TAG, "encounter excp (err code) when send delete-singleChatMsg info." + result.getError().toString());
                    return result.getError().toString();
                } else {
                    Akeychat.ChatMessageDeleteResponse chatMessageDeleteResponse = result.getmDelSingleMsgResult();
                    if (chatMessageDeleteResponse != null && chatMessageDeleteResponse.getResult().getReturnCode() == 0) {
                        Log.i(TAG, "delete-singleChatMsg successful");
                        return "success";
                    } else {
                        Log.i(TAG, "delete-singleChatMsg failed");
                        if (chatMessageDeleteResponse != null) {
                            EventBusHelper.sendEvent(ToastEvent.newToastEvent(chatMessageDeleteResponse.getResult().getDescription()));
                        }

                        return null;
                    }
                }
            }
        }
    }

    public Observable<Boolean> deleteAllBroadcastMessage() {
        return Observable.create((observableEmitter) ->
                this.clearBroadcastMessages(observableEmitter));
    }

    public int deleteAllMessageExceptAKCloud() {
        try {
            String username = AppConfigManager.getInstance().getUsername();
            if(TextUtils.isEmpty(username)) {
                Log.w(TAG,"user name is empty");
                return -1;
            }
            String userJid = StringUtils.getJidByName(username);
            // Keeps only the session with the user's own JID. Returns -1 for an empty username or
            // on failure, and 1 on success.
            this.getDbHelper().deleteByCondition("im_msg_his", "with!=?", new String[]{userJid});
            clearUserMediaFiles();
        }catch (Exception e){
            e.printStackTrace();
            return -1;
        }
        return 1;
    }

    public int deleteAllMessageIncludeAKCloud() {
        try {
            // Clears every message row, including the user's own session, before removing media
            // files.
            this.getDbHelper().deleteAllDataInTable("im_msg_his");
            clearUserMediaFiles();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 1;
    }

    /**
     * 不支持AI翻译时删除所有翻译提示消息
     */
    public void deleteAllTranslateTipsMsg() {
        //支持AI翻译不再删除tips消息
        if(UserManager.getInstance().isSupportAiTranslate()){
            return;
        }
        SQLiteDatabase db = this.getDbHelper().getWritableDatabase();
        try {
            String sql = "DELETE FROM im_msg_his WHERE dir=\"translate_tips\"";
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Observable<Integer> deleteBroadcastMessage(long id) {
        return Observable.create((observableEmitter) ->
                this.deleteBroadcastMsg(id, observableEmitter));
    }

    public int deleteByCondition(String tableName, String whereClause, String[] args) {
        // Without a db helper nothing is deleted and 0 is returned, the same as a delete that
        // matched no rows.
        if (this.getDbHelper() == null) {
            Log.w(TAG, "delete by condition is failed for null db helper");
            return 0;
        } else {
            return this.getDbHelper().deleteByCondition(tableName, whereClause, args);
        }
    }

    public void deleteByConditions(String tableName, String whereClause, List<String> args) {
        if (this.getDbHelper() == null) {
            Log.w(TAG, "delete by condition is failed for null db helper");
        } else {
            this.getDbHelper().deleteByConditions(tableName, whereClause, args);
        }
    }

}
