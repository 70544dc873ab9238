package im.sdk.manager;

import app.db.DataBaseHelper;
import app.im.AppContextHolder;
import app.im.StringResources;
import ak.im.module.AKSessionBean;
import ak.im.module.AKTopic;
import ak.im.module.AppAction;
import ak.im.module.BroadcastBaseMessage;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageBuilder;
import ak.im.module.Group;
import ak.im.module.User;
import ak.im.modules.dlp.DLPManager;
import ak.im.ui.activity.IBaseActivity;
import ak.im.uitls.newtransform.AKCForwardModel;
import ak.im.uitls.newtransform.NewTransformData;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.ImageUtil;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import im.utils.TimeUtils;
import app.smack.AttentionPresenceExtension;
import app.smack.GroupAttentionMessageGetIQ;
import ak.view.AKeyDialog;
import app.worker.MessageReliabilityManager;
import app.worker.TaskWorker;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import androidx.collection.LongSparseArray;
import codec.StringHelper;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import com.google.protobuf.ByteString;
import event.AttentionMessageEvent;
import app.event.OpResultHolder;
import app.event.SessionChangedEvent;
import app.forward.ForwardCreator;
import app.forward.ForwardData;
import app.forward.ResultCallback;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.jivesoftware.smack.packet.Stanza;
import com.google.protobuf.ByteString;
import ak.im.module.AKStrException;
import ak.im.module.Attachment;
import ak.im.module.IMMessage;
import ak.im.module.ReceiveReceiptMessage;
import ak.im.module.ThirdAppInfo;
import ak.im.module.TransmissionBean;
import im.utils.FileUtil;
import codec.Md5Util;
import com.alibaba.fastjson.JSONArray;
import java.io.File;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import app.im.StringResourceIds;
import ak.im.module.ChatHisBean;
import app.smack.CurrentVoipQueryIQ;
import app.smack.GroupTopMessageConfirmIQ;
import android.graphics.Bitmap;
import androidx.annotation.Nullable;
import app.event.ChatMessageEvent;
import app.event.UnburnRefreshEvent;
import app.event.ToastEvent;
import net.zetetic.database.sqlcipher.SQLiteDatabase;
import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.pjsip.pjsua2.app.AKCallInfo;
import ak.im.module.AsimMiYunClassifyItem;
import ak.im.uitls.AKCCheckPoint;
import app.smack.ChatSessionMessageQuery;
import app.smack.FeedbackMessageStatusIq;
import app.smack.SessionMessageStatusIQ;
import app.config.CheckpointGroup;
import app.smack.Base64Codec;
import app.event.CollectDoneEvent;
import app.event.GroupListRefreshEvent;
import app.event.GroupRefreshEvent;
import rx.RxObserver;
import androidx.annotation.NonNull;
import io.reactivex.android.schedulers.AndroidSchedulers;
import java.util.concurrent.CopyOnWriteArrayList;
import org.jivesoftware.smack.SmackException;
import org.jxmpp.jid.Jid;
import ak.im.module.TranslateConfigData;
import app.callback.MessageRecvReceiptsHandler;
import app.event.ChatMessageChangeEvent;
import app.event.ComplainEvent;
import android.net.Uri;
import com.alibaba.fastjson.JSONException;
import io.reactivex.ObservableSource;
import org.jivesoftware.smack.packet.Message;
import ak.im.module.PureLinkInfo;
import app.im.modules.redpacket.RedPacketMessageManager;
import app.config.GsonHolder;
import redpacket.RedPacketMessageBody;
import android.util.Xml;
import java.io.StringReader;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;
import ak.im.module.BroadcastAudioMessage;
import ak.im.module.BroadcastCardMessage;
import ak.im.module.BroadcastFileMessage;
import ak.im.module.BroadcastImageMessage;
import ak.im.module.BroadcastTxtMessage;
import ak.im.module.BroadcastVideoMessage;
import android.annotation.SuppressLint;
import app.config.AppConfig;
import app.event.SessionEvent;
import io.reactivex.Flowable;
import app.callback.Handler;
import app.callback.FeedbackReadReceiptsHandler;
import app.callback.GroupReadReceiptHandler;
import app.callback.MessageReadReceiptsHandler;
import app.callback.UnstableReadReceiptsHandler;
import app.event.SignResultEvent;
import ak.im.module.AKey;
import ak.im.module.TokenException;
import com.google.protobuf.InvalidProtocolBufferException;
import org.pjsip.pjsua2.app.CallLog;
import java.io.IOException;
import app.smack.GroupUnconfirmedTopMessageIQ;
import event.ChatListEvent;
import ak.im.module.IQException;
import app.smack.ClearAllMessageIQ;
import app.smack.MiyunDirectoryCreateIq;
import app.smack.SingleChatMessageDeleteIq;
import kotlin.Pair;
import org.jivesoftware.smack.filter.StanzaFilter;
import app.contract.ChatView;
import app.callback.Handler;
import app.callback.TextMessageReceiveHandler;
import app.smack.MiYunDirectoryDeleteIQ;
import ak.im.module.Server;
import im.utils.HttpURLTools;
import ak.retrofit.RequestParseContentUrl;
import io.reactivex.functions.Function;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import app.im.AppConstants;
import ak.im.ui.activity.ActivitySupport;
import app.smack.GroupTopMessageConfirmExtension;
import app.smack.MiYunDirectoryModifyIq;
import app.worker.GroupFileSendHandler;
import app.worker.ProgressReporter;
import app.worker.SendFileMsgHandler;
import app.worker.SendGroupTextMsgHandler;
import app.worker.SendTextMsgHandler;
import app.event.KeyedTime;
import im.sdk.manager.XmppConnectionManager;
import ak.im.module.AttachFileManageInfo;
import app.im.ui.view.AKLinkTextView;
import app.smack.MiYunDirectoryQueryIq;
import app.smack.MiYunMessageDirectoryQueryIQ;
import app.smack.MessageManagementIQ;
import event.UnreadChangedEvent;
import app.event.ChatMessageHolder;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import ak.retrofit.QueryAppInfoAPI;
import app.smack.MucMessageStatusIQ;
import app.smack.MiYunMessageSetIQ;
import app.smack.CapacityManagementIq;
import io.reactivex.ObservableOnSubscribe;
import ak.application.AKApplication;
import ak.im.module.AKImageInfo;
import im.utils.ProtobufSeqUtils;
import app.event.ToggleState;
import org.jetbrains.annotations.NotNull;
import im.utils.ZipUtil;
import app.smack.PullFeedbackSessionMessageIQ;
import app.event.ChatMessageFlag;
import java.util.Objects;

/**
 * 消息相关的管理类，通过此对应和im_msg_his表进行交互
 *
 * this class is used to manage the messages
 *
 * Turns incoming XMPP stanzas into ChatMessage objects. Every parser here reads its fields from
 * the Jive properties on the stanza rather than from the XML itself.
 *
 * 这个类提供
 * 1.聊天消息的读取
 * 2.聊天消息的预加载
 * 3.聊天消息的初始化处理
 * 4.聊天消息的发送
 *
 * Loads, saves and deletes chat messages: history in im_msg_his, referenced messages in
 * im_msg_ref, plus their local attachment files.
 *
 * 消息管理类
 *
 * messageManager is responsible for database  operation
 */

public class MessageManager {
    private static Disposable pollDisposable;
    private static LongSparseArray seqNoSparseArray;
    /**
     * Shared by all preloads and created on the first batch that reaches the queue.
     */
    private static PriorityBlockingQueue preloadQueue;
    private static Disposable flushDisposable;
    private static Map sessionStateMap;
    private static volatile Map pendingStateMap;
    /**
     * Shared by all instances. ConcurrentHashMap rejects null keys and values.
     */
    //正在拉取丢失消息的会话标记
    private static Map fetchingSessions = new ConcurrentHashMap<>();
    private static int pollCount = 0;
    private static TaskWorker xmppSender = null;
    private static TaskWorker xmppRecver = null;
    private static MessageReliabilityManager reliabilityManager = null;
    private static volatile HashMap pendingMessageMap = new HashMap<>();
    private static ForwardCreator remindManager = new ForwardCreator();
    private Disposable batchTimerDisposable;
    private Context context;
    private HashMap classifyItems;
    private HashMap articles;
    private Map messageMap;
    private ConcurrentHashMap concurrentMessageMap;
    private ConcurrentMap sessionMap;
    private List pendingList;
    private DataBaseHelper dbHelper = null;
    private List cachedList = null;
    HashSet ignoreListForCheck = new HashSet<>();
    private boolean initialized = false;
    private ArrayList messageBuffer = new ArrayList<>();
    private JSONObject configJson = null;
    private HashMap statusCache = new HashMap<>();
    private HashMap extraCache = new HashMap<>();
    HashMap sharedCache = new HashMap<>();
    private HashSet handledIds = new HashSet<>();
    private Set concurrentIds = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private boolean initialized2;
    private TaskWorker dbWorker;

    private void deleteMessagesByWith(String with) {
        deleteByCondition("im_msg_his", "with=?", new String[]{with});
    }

    private static String readReadStatus(Cursor cursor, int position) {
        return cursor.getString(cursor.getColumnIndex("readStatus"));
    }

    /**
     * Returns visible text messages of one chat whose content contains txt and in which a topic
     * can be found, oldest first. Returns null for an empty chatid or if the query throws.
     */
    private List queryTextMessagesByWith(String chatid, String txt) {
        StringBuilder sb = new StringBuilder();
        List list = null;
        try {
            if (StringUtils.empty(chatid))
                return null;
            sb.append("SELECT * FROM ").append("im_msg_his");
            sb.append(" WHERE ").append("with").append(" =? ");
            sb.append(" AND status!=\"hide\" ");
            sb.append(" AND type=\"text\" ");
            // txt is wrapped in % for a substring match. Any % or _ inside txt also acts as a LIKE
            // wildcard.
            sb.append(" AND content LIKE ?");
            sb.append(" ORDER BY timestamp ASC");
            Log.i("MessageManager", "query message sql:" + sb.toString());
            list = queryForList(getChatMessageRowMapper(), sb.toString(), new String[]{chatid, "%" + txt + "%"});
            if (list != null) {
                // 只保留包含话题的消息
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    ChatMessage cm = (ChatMessage) it.next();
                    String ak = AKTopic.findTopic(cm.getContent());
                    if (ak == null) {
                        it.remove();
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("MessageManager", "query message list excp");
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * Applies an attention mark or cancel to each listed seq number in a group chat. It returns
     * value unchanged, except that an empty session id or seq list returns 0.
     */
    private Number handleAttentionPresence(AttentionPresenceExtension presence, Long value) {
        Akeychat.AttentionMessageManagementPresence presenceProtoData = presence.getPresenceProtoData();
        if (presenceProtoData != null) {
            String sessionId = presenceProtoData.getSessionId();
            List<Long> seqNosList = presenceProtoData.getSeqNosList();
            if (TextUtils.isEmpty(sessionId) || seqNosList == null || seqNosList.size() == 0) {
                Log.w("MessageManager", "empty data handle modify presence over");
                return 0;
            }
            // The group name is taken from the part of the session id after the first "_". With no
            // "_", indexOf gives -1 and the whole id is used.
            String groupName = StringUtils.getGroupNameBySimpleName(sessionId.substring(sessionId.indexOf("_") + 1));
            boolean cancel = presenceProtoData.getCancel();
            for (Long seqNo : seqNosList) {
                ContentValues values = new ContentValues();
                // Cancelling clears the flag with an empty string. Marking also resets the message
                // to unread so that it counts again.
                values.put("attention_msg", cancel ? "" : "attention");
                if (!cancel) {
                    values.put("readStatus", "unread");
                }
                update("im_msg_his", values, "seq_no =? AND with =? ",
                        new String[]{Long.toString(seqNo.longValue()), groupName});
                EventBusHelper.sendEvent(new AttentionMessageEvent(groupName, seqNo, cancel));
                ChatMessage message = getOneMsgByWithAndSeqNo(groupName, seqNo);
                // The session unread count is raised only for a new mark on a message found
                // locally. Cancelling never lowers it.
                if (!cancel && message != null) {
                    Log.d("MessageManager", "translate msg:" + message.toString());
                    SessionManager.getInstance()
                            .updateSessionUnreadCountByDefaultAddCome(message, "translate_atten_msg");
                    EventBusHelper.sendEvent(new SessionChangedEvent(groupName));
                }
            }
        }
        return value;
    }

    /**
     * The first poll fires at once and then every two seconds on the io scheduler. pollCount
     * starts again from zero on each start.
     */
    private static void startPollTimer() {
        pollCount = 0;
        pollDisposable = Observable.interval(0L, 2L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(time -> syncGroupsWithTimer(time));
    }

    /**
     * With regenerate, a new file message is built from the attachment's source URI. Without it,
     * the existing message is transformed. The message must have an attachment either way.
     */
    private ChatMessage generateFileMessageForForward(ChatMessage message, String with, String chatType, boolean regenerate, boolean fromForward) {
        ChatMessage source;
        if (regenerate) {
            source = null;
        } else {
            source = message;
        }
        String destroy = message.getDestroy();
        boolean isDirectory = "directory".equals(message.getAKeyType());
        String srcUri = message.getAttachment().getSrcUri();
        return source != null ? getInstance().generateOneFileMessageForTransform(with, chatType, destroy, "", source)
                : getInstance()
                .generateOneFileMessage(ImageUtil.isImageFile(message.getAttachment()), srcUri, with, chatType, destroy, "", null,
                isDirectory, fromForward);
    }

    private static void ignoreResult(Number number) {}

    /**
     * At most one pending timer exists, so calls within the same 500 ms window lead to a single
     * handleBatchTimer run.
     */
    private void scheduleBatchTimer() {
        Disposable current = batchTimerDisposable;
        if (current == null || current.isDisposed()) {
            batchTimerDisposable = Observable.timer(500L, TimeUnit.MILLISECONDS, Schedulers.io())
                    .subscribe(time -> sendPendingReadReceipts(time), Throwable::printStackTrace);
        }
    }

    /**
     * Topics are unique by the pair (tp, with). An existing pair is updated and a new one is
     * inserted.
     */
    private void saveOrUpdateTopic(AKTopic topic, Long value) {
        String[] fields = {"tp", "with"};
        String[] values = {topic.topic, topic.with};
        if (getDbHelper().isExistsByFields("topics", fields, values)) {
            updateTopic(topic);
        } else {
            insertTopic(topic);
        }
    }

    private void putMdlpInfo(String mdlpKey, ChatMessage msg) {
        DLPManager.Companion.getInstance().getMDLPInfoMap().put(mdlpKey, DLPManager.getMsgDLPDetailsWrapper(msg));
    }

    /**
     * Turns the given message, in place, into a new outgoing one. It clears the id, seq number,
     * device and attention, and gives it a fresh unique id and the current corrected time, so it
     * is stored and sent as a separate message.
     */
    private ChatMessage resetMessageForForward(ChatMessage message, String with, String chatType) {
        message.setId(null);
        message.setDir("send_message");
        message.setWith(with);
        message.setFromHD(null);
        message.setChatType(chatType);
        message.setmSeqNO(0L);
        long rightTime = TimeUtils.getRightTime();
        message.setTime(TimeUtils.getDate(rightTime));
        message.setTimestamp(rightTime + StringHelper.getEmptyString());
        message.setFrom(UserManager.getInstance().getUserMe().getJID());
        message.setmAttention(StringHelper.getEmptyString());
        message.setUniqueId(StringUtils.genMessageUniqueId());
        return message;
    }

    /**
     * The database update always runs. The error broadcast and the last-active time need an
     * application context and are skipped without one.
     */
    private static void handleMessageSendResult(String state, ChatMessage message, OpResultHolder result) {
        // Only the "unstable" state goes through the unstable-message update, and every other
        // state uses the normal update.
        if ("unstable".equals(state)) {
            UnstableChatManager.getIntance().updateUnStableIMMessage(message);
        } else {
            getInstance().updateIMMessage(message);
        }
        Context cx = AppContextHolder.get();
        if (cx == null) {
            return;
        }
        if ("error".equals(message.getStatus())) {
            Intent intent = new Intent(AppConstants.sendMessageResultAction);
            intent.putExtra("immessage.sendmessage.key.message", message);
            cx.sendBroadcast(intent);
        }
        UnstableChatManager.getIntance().setmLastActiveMsgTime(System.currentTimeMillis());
    }

    private int updateTopic(AKTopic topic) {
        ContentValues values = buildTopicValues(topic);
        if (values == null) {
            return -1;
        }
        return update("topics", values, "tp=? AND with=?", new String[]{topic.topic, topic.with});
    }

    private static void handleMessageStatusResult(ChatMessage message, OpResultHolder result) {
        getInstance().updateSendStatusAndTimestamp(message, message.getStatus(), null, -1L);
        Context cx = AppContextHolder.get();
        if (cx == null) {
            Log.w("MessageManager", "cx is null");
            return;
        }
        if ("error".equals(message.getStatus())) {
            Intent intent = new Intent(AppConstants.sendMessageResultAction);
            intent.putExtra("immessage.sendmessage.key.message", message);
            cx.sendBroadcast(intent);
        }
    }

    private static AKTopic mapTopicRow(Cursor cursor, int position) {
        String tp = cursor.getString(cursor.getColumnIndex("tp"));
        int count = cursor.getInt(cursor.getColumnIndex("count"));
        long ts = cursor.getLong(cursor.getColumnIndex("ts"));
        String with = cursor.getString(cursor.getColumnIndex("with"));
        AKTopic topic = new AKTopic();
        topic.topic = tp;
        topic.count = count;
        topic.with = with;
        topic.timestamp = ts;
        return topic;
    }

    /**
     * The builder starts as never_burn, so its messages are not burn-after-read unless set
     * otherwise.
     */
    private static ChatMessageBuilder newNeverBurnBuilder() {
        ChatMessageBuilder builder = new ChatMessageBuilder();
        builder.setDestroy("never_burn");
        return builder;
    }

    /**
     * The broadcast is saved before its sign is emitted, so subscribers only see signs of stored
     * broadcasts.
     */
    private void saveBroadcastAndEmit(BroadcastBaseMessage bm, ObservableEmitter emitter) {
        saveBroadcastMessage(bm);
        emitter.onNext(bm.getSign());
        emitter.onComplete();
    }

    /**
     * Uses the cached session's id when one exists and otherwise derives it from the chat name and
     * the own username.
     */
    private GroupAttentionMessageGetIQ buildAttentionMessageIQ(String with, long start, long end) {
        AKSessionBean akSession = SessionManager.getInstance().getAKSession(with);
        String sessionId = akSession != null ? akSession.getSessionId()
                : StringUtils.getSessionIdByName(with, AppConfigManager.getInstance().getUsername());
        return new GroupAttentionMessageGetIQ(sessionId, start, end);
    }

    private static void onDialogCancel(AKeyDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Collects unique ids of unread, visible, never-burn messages in one chat. Returns an empty
     * list, not null, if the query fails.
     */
    private ArrayList queryUnreadUniqueIds(String with, String chatType) {
        ArrayList all_uniques = new ArrayList();
        try {
            Cursor c = getDbHelper().getReadableDatabase()
                    .rawQuery("select unique_id from im_msg_his where with = ? and chatType=? and readStatus=? and status!=? and destroy=?",
                    new String[]{with, chatType, "unread", "hide", "never_burn"});
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String u_id = c.getString(c.getColumnIndex("unique_id"));
                Log.i("MessageManager", "list item:" + u_id);
                all_uniques.add(u_id);
                c.moveToNext();
            }
            c.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return all_uniques;
    }

    private static void onDialogConfirm(AKeyDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Returns visible received messages of one chat whose destroy mode is anything but never_burn,
     * or null on failure.
     */
    private List queryReceivedBurnMessages(String with, String chatType) {
        List list;
        try {
            list = queryForList(getChatMessageRowMapper(),
                    "select *  from im_msg_his where with = ? and chatType=? and dir=? and status!=? and destroy !=?",
                    new String[]{with, chatType, "recv_message", "hide", "never_burn"});
        } catch (Exception ex) {
            ex.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * Removes the dropped messages from the caller's list and forwards what remains.
     */
    private void forwardRemainingMessages(AKeyDialog dialog, List messages, List removed, IBaseActivity activity, Object[] infoArray,
            ResultCallback callback, ArrayList targets, boolean hasRemark, boolean fromRobot, View view) {
        dialog.dismiss();
        messages.removeAll(removed);
        newTransform(activity, messages, infoArray, callback, targets, hasRemark, false, fromRobot, "");
    }

    private List queryDistinctWiths() {
        return queryForList((cursor, position) -> getWithFromCursor(cursor, position), "SELECT DISTINCT with FROM im_msg_his;", null);
    }

    private static int compareBySeqNo(ChatMessage m1, ChatMessage m2) {
        return (int) (m1.getmSeqNO() - m2.getmSeqNO());
    }

    private ContentValues broadcastToContentValues(BroadcastBaseMessage message) {
        ContentValues values = new ContentValues();
        values.put("msg_content_type", message.getContentType());
        values.put("timestamp", Long.valueOf(message.getTimestamp()));
        values.put("destroy", message.getDestroy());
        values.put("broadcast_attach", message.attachToJson().toJSONString());
        values.put("targets", message.targetsToJsonArray().toJSONString());
        return values;
    }

    /**
     * Builds the forward model and hands it to the forward creator. The same returnValue is always
     * returned.
     */
    private Object buildForwardAndSend(List p, Object[] infoArray, ArrayList uniques, IBaseActivity cx, ResultCallback callback,
            boolean hasRemark, boolean from_robot, String originMsgFrom, String returnValue) {
        ForwardCreator forwardManager = getForwardCreator();
        ArrayList<ForwardData> dataList = new ArrayList<>();
        // Messages are sorted by ascending seq number so the forward keeps the original
        // conversation order. The sort changes the caller's list in place.
        Collections.sort(p, (m1, m2) -> compareBySeqNo((ChatMessage) m1, (ChatMessage) m2));
        if (p.size() > 0) {
            for (int i = 0; i < p.size(); ++i) {
                ChatMessage m = (ChatMessage) p.get(i);
                ForwardData d = new ForwardData();
                d.setType(NewTransformData.AKCForwardContentType.AKCForwardContentType_Message);
                d.setOrigincontent(m);
                d.setForwardcontent(m);
                dataList.add(d);
            }

        } else {
            // 没有消息时转发的是文件信息
            ForwardData d = new ForwardData();
            if (((Intent) infoArray[2]).getParcelableExtra("a-m-k") != null) {
                d.setType(NewTransformData.AKCForwardContentType.AKCForwardContentType_ImportFile);

            } else {
                d.setType(NewTransformData.AKCForwardContentType.AKCForwardContentType_ExportFile);
            }
            d.setOrigincontent(infoArray);
            d.setForwardcontent(infoArray);
            dataList.add(d);
        }
        AKCForwardModel maker = new AKCForwardModel();
        maker.setContents(dataList);

        int dlen = uniques.size();
        String users[] = new String[dlen];
        String tips = "";
        for (int i = 0; i < uniques.size(); i++) {
            Object dObj = uniques.get(i);
            // Only the first three nicknames are listed, joined by "、". With five targets the tip
            // holds three names plus the count text for 5.
            if (i < 3) {
                tips += (tips.isEmpty() ? "" : "、") + UserManager.getInstance().getUserSelectedNickName(dObj);
            }
            // Every target must be a User or a Group. Any other type fails the Group cast.
            if (dObj instanceof User) {
                users[i] = ((User) dObj).getName();
            } else {
                users[i] = ((Group) dObj).getSimpleName();
            }
            Log.i("devforward", "name is " + users[i]);
        }
        if (dlen > 3) {
            tips += ResourceUtils.getString(cx.getActivity(), StringResources.receive_person_num, Integer.valueOf(dlen));
        }
        if (!tips.isEmpty()) {
            tips = ResourceUtils.getString(cx.getActivity(), StringResources.new_transform_7, tips);
        }
        Log.i("devtips", "tips is " + tips);
        HashMap s_params = new HashMap();
        s_params.put("s1", "" + dataList.size());
        s_params.put("s2", "" + dlen);
        AkeyChatUtils.logNormalAppAction(false, "", AppAction.APP_ACTION_50, JSON.toJSONString(users), dataList.size(), s_params);
        maker.setPeers(users);
        forwardManager.setModel(maker);
        forwardManager.didSelect(users, cx.getActivity(), callback, tips, hasRemark, from_robot, originMsgFrom);
        return returnValue;
    }

    private DataBaseHelper.RowMapper<ChatHisBean> getChatHisRowMapper() {
        return (cursor, position) -> cursorToChatHisBean(cursor, position);
    }

    private static void onPreloadError(Throwable throwable) {
        if (throwable != null) {
            Log.w("MessageManager", "preload session message encounter exception:" + throwable.getMessage());
            throwable.printStackTrace();
        }
    }

    /**
     * A null dbHelper field is not filled here, so every call made while it is null runs
     * checkUserMe and fetches the shared helper again.
     */
    private DataBaseHelper getDbHelper() {
        DataBaseHelper helper = dbHelper;
        if (helper == null) {
            UserManager.getInstance().checkUserMe();
            helper = DataBaseHelper.getDataBaseHelper();
        }
        return helper;
    }

    /**
     * Pulls missing messages in batches until the local copy reaches the first seq number already
     * fetched for this session. startSeqNo and newSeqNo are one-element arrays so the caller sees
     * how far the pull advanced. Pulled messages are appended to target.
     */
    private static void pullLostMessages(final String with, final long[] startSeqNo, final AKSessionBean sb, final String chatType, final String aimId, final long[] newSeqNo, final List target, final Long currentSeqNO) {
        Long fetchedFirstSeqNo = (Long) lastPullSeqNoMap.get(with);
        // The batch size is fixed once, before the loop. For example, startSeqNo 101 and a
        // recorded first seq of 451 give min(350, 200) = 200 for every request.
        long number = Math.min(fetchedFirstSeqNo - startSeqNo[0], 200L);
        // 分批拉取，直到追上记录的序号
        do {
            final long newLastSeqNo = sb.getFetchedLastSeqNo();
            // Stops when no seq number lies strictly between currentSeqNO and the last fetched
            // one. For example, current 10 and last 9 give 0, so it returns; current 10 and last 8
            // give 1, so seq 9 is still missing.
            if (currentSeqNO - newLastSeqNo - 1L < 1L) {
                Log.i("MessageManager", "pullChatMessageIfNecessary last currentSeqNO " + currentSeqNO + "  newLastSeq  " + newLastSeqNo);
                // This return and the one for a null pull take the session out of fetchingSessions
                // and leave sb unchanged.
                fetchingSessions.remove(with);
                return;
            }
            Log.i("MessageManager", "start pull lost msg");
            List msgs = null;
            // Single, channel and bot chats share the single-chat pull and group chats use the
            // group pull. Any other chat type leaves msgs null and returns below.
            if ("single".equals(chatType) || "channel".equals(chatType) || "bot".equals(chatType)) {
                msgs = pullSingleMessages(aimId, startSeqNo[0], number, chatType);
            } else if ("group".equals(chatType)) {
                msgs = pullGroupMessages(aimId, startSeqNo[0], number);
            }

            if (msgs == null) {
                Log.i("MessageManager", "the pulled message from server is null");
                fetchingSessions.remove(with);
                return;
            }
            if (msgs.size() > 0) {
                // The last element of the batch is taken as its highest seq number, and the next
                // request starts one past it.
                newSeqNo[0] = ((ChatMessage) msgs.get(msgs.size() - 1)).getmSeqNO();
                startSeqNo[0] = newSeqNo[0] + 1L;
                target.addAll(msgs);
            } else {
                // An empty batch has nothing in its range, so after a one-second pause the next
                // range is requested.
                Log.w("MessageManager", "should not be empty");
                newSeqNo[0] = startSeqNo[0] + number - 1L;
                startSeqNo[0] = newSeqNo[0] + 1L;
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } while (newSeqNo[0] < fetchedFirstSeqNo - 1L);
        fetchingSessions.remove(with);
        // The max keeps the fetched-last mark from falling below fetchedFirstSeqNo when the pull
        // stops short of it.
        sb.setFetchedLastSeqNo(Math.max(newSeqNo[0], fetchedFirstSeqNo.longValue()));
        SessionManager.getInstance().updateSessionFetchedInfoAsync(sb.getFetchedFirstSeqNo(), sb.getFetchedLastSeqNo(), with);
    }

    private ChatMessage mapChatMessageRow(Cursor cursor, int position) {
        return assembleChatMessage(cursor);
    }

    /**
     * Accepts the ref seq as a Long or as a numeric string. Returns -1 when it is missing, empty
     * or not a number.
     */
    private static long parseRefSeq(Map map) {
        Object refSeq = map.get("message.prop.ref_seq");
        if (refSeq instanceof Long) {
            return (Long) refSeq;
        }
        String seq = (String) refSeq;
        if (!TextUtils.isEmpty(seq)) {
            try {
                return Long.parseLong(seq);
            } catch (NumberFormatException ex) {
                Log.i("MessageManager", "parse refSeq failed,seq:" + seq);
            }
        }
        return -1L;
    }

    /**
     * Runs on the subscriber's thread and emits the whole message list once before completing.
     */
    private void loadMessagesInThread(String with, String sessionType, ObservableEmitter listEmitter) {
        Log.i("MessageManager", "check thread-load-msg-in-db:" + Thread.currentThread().getName());
        listEmitter.onNext(queryAllMessageList(with, sessionType));
        listEmitter.onComplete();
    }

    /**
     * Maps a message to its im_msg_his row. The target column for the body depends on the type.
     */
    private ContentValues messageToContentValues(ChatMessage message) {
        ContentValues values = new ContentValues();
        values.put("unique_id", message.getUniqueId());
        values.put("status", message.getStatus());
        values.put("readStatus", message.getReadStatus());
        String type = message.getType();
        // Call messages store their dumped call log as content instead of the text.
        if (!"sip_call".equals(type) && !"voip_call".equals(type)) {
            // Articles store the title and abstract as searchable content and keep the raw content
            // in attachment. mimo_text keeps its body in attachment.
            if ("articles".equals(type)) {
                values.put("content", message.articleTitleAndAbstract());
                values.put("attachment", message.getContent());
            } else if ("mimo_text".equals(type)) {
                values.put("content", message.getContent());
                values.put("attachment", message.getMimoMessageBody());
            } else if ("notification".equals(type)) {
                values.put("content", message.getContent());
            } else {
                values.put("content", message.getContent());
            }
        } else {
            values.put("content", message.getCallLog().dumps());
        }
        values.put("with", message.getWith());
        values.put("src", message.getFrom());
        values.put("src_hd", message.getFromHD());
        values.put("type", message.getType());
        values.put("dir", message.getDir());
        values.put("chatType", message.getChatType());
        values.put("security", message.getSecurityOptions());
        values.put("destroy", message.getDestroy());
        values.put("attention_msg", message.getmAttention());
        // A non-null attachment is written after the type branch, so it replaces any attachment
        // value set there.
        if (message.getAttachment() != null) {
            values.put("attachment", message.getAttachment().dumps(true));
        }
        values.put("replyInfo", message.getReplyInfo());
        if (message.getmBeAtJidsList() != null) {
            values.put("at_msg", message.getmBeAtJidsList().toString());
        }
        values.put("timestamp", message.getTimestamp());
        values.put("enc_ver", Long.valueOf(message.getEncryptVer()));
        Akeychat.E2EMessageHead e2EHead = message.getE2EHead();
        boolean isMedia = "image".equals(type) | "video".equals(type) | "audio".equals(type);
        boolean hasFileBody = "file".equals(type) | isMedia;
        // 只有文件类消息才保存端到端加密头
        if (e2EHead != null && hasFileBody) {
            values.put("e2e_head", e2EHead.toByteArray());
        }
        values.put("content_translate", message.getContent_translate());
        values.put("original_content", message.getOriginal_content());
        values.put("translate_status", Integer.valueOf(message.getTranslateStatus()));
        values.put("source_lan", message.getSourceLan());
        values.put("seq_no", Long.valueOf(message.getmSeqNO()));
        values.put("mimo_type", message.getMimoTalkChatType());
        values.put("mimo_address", message.getMimoTalkAddress());
        values.put("storage", message.getMsgStorage());
        values.put("bot_type", message.getBot_type());
        values.put("bot_msg", message.getBot_original_msg());
        return values;
    }

    private List mapStanzaToMessages(Stanza stanza) {
        return parseGroupAttentionMessages(stanza);
    }
    private static LongSparseArray attachPathCache;
    private static Map destroyingJids;
    private static volatile Map cacheMap;
    private JSONObject extraJson =null;

    private ContentValues buildTopicValues(AKTopic topic){
        ContentValues tv = null;
        // A null topic or an empty topic name yields null. insertTopic then returns -1 without
        // touching the database.
        if(topic==null||TextUtils.isEmpty(topic.topic)){

        }else{
            tv = new ContentValues();
            tv.put("tp",topic.topic);
            tv.put("with",topic.with);
            tv.put("count",topic.count);
            tv.put("ts",topic.timestamp);
        }
        return tv;
    }

    // row mappers that build a ChatMessage from the current cursor row
    private ChatMessage rowToChatMessage(Cursor cursor, int rowNum) {
        return assembleChatMessage(cursor);
    }

    private String getTopicKey(AKTopic topic) {
        if (topic == null) {
            return null;
        }
        return buildTopicKey(topic.topic, topic.with);
    }

    /**
     * Both parts must be non-empty, otherwise the result is null. They are joined with no
     * separator before hashing, so ("ab","c") and ("a","bc") give the same key.
     */
    private String buildTopicKey(String topic, String with) {
        if (TextUtils.isEmpty(topic) || TextUtils.isEmpty(with)) {
            return null;
        }
        return Md5Util.MD5Encode(topic + with);
    }

    private ChatMessage readChatMessageRow(Cursor cursor, int rowNum) {
        return assembleChatMessage(cursor);
    }

    private List parseGroupAttentionMessages(Stanza packet) {
        // Throws AKStrException for any other stanza type and for a non-zero return code. The
        // server's description becomes the message.
        if (!(packet instanceof GroupAttentionMessageGetIQ)) {
            throw new AKStrException("other exception");
        }
        Akeychat.GroupAttentionMessageGetResponse response = ((GroupAttentionMessageGetIQ) packet).getmResponse();
        Akeychat.OpBaseResult result = response.getResult();
        if (result.getReturnCode() != 0) {
            throw new AKStrException(result.getDescription());
        }
        ArrayList<ChatMessage> messages = new ArrayList<>();
        for (Akeychat.IMMessage imMessage : response.getMsgsList()) {
            ChatMessage msg = parseGroupChatMessage(parsePacket(imMessage.getContent().trim()), false);
            // Entries that do not parse into a group message are skipped, not treated as errors.
            if (msg == null) {
                continue;
            }
            // keep the local attachment when the received one has no valid origin path
            if (msg.getAttachment() != null && !FileUtil.checkPathValid(msg.getAttachment().getOriginUri())) {
                ChatMessage local = getOneMessageByUniqueId(msg.getUniqueId());
                if (local != null && local.getAttachment() != null) {
                    msg.setAttachment(local.getAttachment());
                }
            }
            messages.add(msg);
        }
        return messages;
    }

    private ChatMessage cursorRowToChatMessage(Cursor cursor, int rowNum) {
        return assembleChatMessage(cursor);
    }

    /**
     * Precondition: msg has an attachment. If srcUri is missing, a file of the same name in the
     * user file folder counts as downloaded and becomes the new srcUri.
     */
    private void updateAttachmentFileStatus(ChatMessage msg) {
        if (FileUtil.checkPathValid(msg.getAttachment().getSrcUri())) {
            msg.getAttachment().setFileStatus("download");
        } else {
            String path = FileUtil.getUserFilePath() + FileUtil.getFileName(msg.getAttachment().getFilename());
            if (FileUtil.checkPathValid(path)) {
                msg.getAttachment().setFileStatus("download");
                msg.getAttachment().setSrcUri(path);
            } else {
                msg.getAttachment().setFileStatus("undownload");
            }
        }
    }

    public static void addProperty(Stanza packet, String name, Object value)
    {
        JivePropertiesManager.addProperty(packet, name, value);
    }

    public static void addMessageReliability(ReceiveReceiptMessage rrm)
    {
        // Without a reliability manager, or with a null receipt, the receipt is dropped with only
        // a warning.
        if (reliabilityManager==null||rrm==null)
        {
            Log.w("MessageManager", "mgr is null or rrm is null add  failed:" + rrm);
            return;
        }
        reliabilityManager.addMessage(rrm);
    }

    public static void addHandlerIntoGroup(String hashCode, long[] gm_row){
        ccCache.put(hashCode, gm_row);
        Log.i("startTimer","put");
        // A new poll timer starts only when none exists or the previous one was disposed, so
        // repeated calls share one timer.
        if(pollDisposable==null||pollDisposable.isDisposed())
        {
            startPollTimer();
        }
    }

    public static void addHandlerIntoRecver(Handler h) {
        // Handlers are dropped with only a warning while the receiver worker is unset.
        if(xmppRecver==null){
            Log.w("MessageManager","xmpp-recver is null add h failed:"+h);
            return;
        }
        xmppRecver.addHandler(h);
    }
    public static void addInDestroy(String jid){
        if(destroyingJids==null){
            destroyingJids = new ConcurrentHashMap();
        }
        // The map works as a set: each jid is stored as both key and value. It is created on first
        // use.
        destroyingJids.put(jid,jid);
    }

    public static void addOneMsgIntoTmp(ChatMessage message){
        if(message ==null){
            Log.w("MessageManager","message is null");
            return;
        }
        if(cacheMap ==null){
            cacheMap= new HashMap();
        }
        // Keyed by unique id, so a later message with the same id replaces the earlier one.
        cacheMap.put(message.getUniqueId(),message);

    }

    public static void addVoteOrReviewAttachPathList(String batchId, List<TransmissionBean> attachmentPaths){
        if(TextUtils.isEmpty(batchId) || attachmentPaths ==null){
            Log.w("MessageManager","illegal params:"+batchId);
            return;
        }

        if (attachPathCache==null){
            attachPathCache = new LongSparseArray(16);
        }
        int sz = attachmentPaths.size();
        JSONArray json = new JSONArray(sz);
        for (TransmissionBean attachmentPath : attachmentPaths) {
            json.add(attachmentPath.localPath);
        }

        // The memory cache is keyed by batchId.hashCode(), while the stored row is keyed by
        // batchId itself. Only local paths are kept.
        attachPathCache.put(batchId.hashCode(),json);
        DataBaseHelper dbHelper = getInstance().getDbHelper();
        ContentValues tv = new ContentValues();
        tv.put("key",batchId);
        tv.put("value",json.toJSONString());
        dbHelper.insert("simple_data",tv);

    }
    private void deleteMessagesByUniqueIds(ArrayList arr) {
        batchDeleteMessageByUniqueIdSync(arr);
    }
    //begin for third app info cache

    private ThirdAppInfo cacheThirdAppInfo(String with, ThirdAppInfo info) {
        // The value goes to the memory cache and is also persisted as simple data under the same
        // key.
        thirdAppInfoCache.put(with, info);

        String key = with;
        String json = info.getJsonData();
        AppConfigManager acm = AppConfigManager.getInstance();
        acm.updateSimpleData(key, json);
        return info;
    }

    public static void batchSaveMessages(List<ChatMessage> messages, long startSeqNo, long fetchCount) {
        if (messages == null || messages.size() == 0) {
            Log.w("MessageManager", "list is empty:" + messages);
            return;
        }
        List<ContentValues> valuesList = new ArrayList<>(messages.size());
        boolean startSeqMissing = true;
        AKSessionBean session = null;
        long minSeq = 0;
        long maxSeq = 0;
        long lastSeq = 0;
        long smallestSeq = 0;
        for (ChatMessage message : messages) {
            if (message == null) {
                Log.w("MessageManager", "chat message is null");
                continue;
            }
            if (session == null) {
                session = SessionManager.getInstance().getAKSession(message.getWith());
                if (session != null) {
                    minSeq = session.getFetchedFirstSeqNo();
                    maxSeq = session.getFetchedLastSeqNo();
                }
            }
            if (session != null) {
                // -1 marks an unset bound. Only messages with a valid sequence number may widen or
                // set the fetched range.
                if (message.getmSeqNO() < minSeq && message.isSeqNOValid() || minSeq == -1 && message.isSeqNOValid()) {
                    minSeq = message.getmSeqNO();
                }
                if (message.getmSeqNO() > maxSeq && message.isSeqNOValid() || maxSeq == -1 && message.isSeqNOValid()) {
                    maxSeq = message.getmSeqNO();
                }
            }
            // keep the translation of an already stored copy
            IMMessage local = getInstance().getOneMessageByUniqueId(message.getUniqueId());
            if (local != null) {
                message.setContent_translate(local.getContent_translate());
                message.setTranslateStatus(local.getTranslateStatus());
                message.setSourceLan(local.getSourceLan());
            }
            valuesList.add(getInstance().messageToContentValues(message));
            lastSeq = message.getmSeqNO();
            if (lastSeq == startSeqNo) {
                startSeqMissing = false;
            }
            // 0 serves as "not yet set", so the first message's sequence number seeds the minimum.
            if (smallestSeq == 0) {
                smallestSeq = lastSeq;
            }
            if (lastSeq < smallestSeq) {
                smallestSeq = lastSeq;
            }
        }
        Log.i("MessageManager", "we check min seq:" + minSeq + ",max seq:" + maxSeq);
        long start = System.currentTimeMillis();
        long[] ids = getInstance().insert("im_msg_his", valuesList);
        // The session's fetched range and unsynced ranges are updated only when the insert
        // returned ids and a session was found for the first message's peer.
        if (ids != null && session != null) {
            StringBuilder sb = new StringBuilder();
            for (long id : ids) {
                sb.append(id + ".");
            }
            Log.i("MessageManager", "check ret:" + sb.toString());
            session.setFetchedFirstSeqNo(minSeq);
            session.setFetchedLastSeqNo(maxSeq);
            int size = messages.size();
            if (size > 0) {
                SessionManager.getInstance().updateSessionFetchedInfoSync(minSeq, maxSeq, session.getWith());
                // A negative fetchCount means a backward fetch from startSeqNo. If fewer messages
                // came back than asked, or startSeqNo itself was absent, the whole range is
                // cleared as synced. For example, startSeqNo 100 and fetchCount -20 give endSeq
                // 81; with smallestSeq 70 the range 100..70 is cleared, and with smallestSeq 90 it
                // is 100..81.
                if (fetchCount < 0 && (size < -fetchCount || startSeqMissing)) {
                    long endSeq = startSeqNo + fetchCount + 1;
                    long removeTo = smallestSeq > 0 ? Math.min(endSeq, smallestSeq) : endSeq;
                    session.getUnSyncToLocalSeq().removeUnSyncMsgSeq(startSeqNo, removeTo);
                } else {
                    // Otherwise only the sequence numbers of the messages actually received are
                    // cleared.
                    session.getUnSyncToLocalSeq().removeUnSyncMsgSeq(messages);
                }
            }
        } else {
            Log.w("MessageManager", "session update fetch info failed");
        }
        long end = System.currentTimeMillis();
        Log.i("MessageManager", "will save message:" + valuesList.size() + ",consume time:" + (end - start) + ",last seq:" + lastSeq);
    }

    private void emitGroupMessages(long seqno, String key, String gName, String avatar, JSONArray attr, int size, ObservableEmitter e){
        Log.i("MessageManager","check thread-load-msg-in-db:"+Thread.currentThread().getName());
        List<ChatMessage> result = new ArrayList<>();
        //if has localId, load both
        //load 20 old timestamp messages first if localId exists
        if(seqno>0){
            // When seqno is set, two queries run: the newest 20 messages (start 0) and size-20
            // messages from seqno.
            int size2=20;
            List<ChatMessage> olds1 = queryGroupMessageList(key,0L,size2,gName,avatar, attr);
            List<ChatMessage> olds2 = queryGroupMessageList(key,seqno,size-size2,gName,avatar, attr);

            if(olds2 !=null)result.addAll(olds2);

            if(olds1!=null){
                if(result.isEmpty())result.addAll(olds1);
                else {
                    // The merge takes result[0] as the oldest and the last element as the newest.
                    // Older messages from olds1 are inserted at the front in their own order,
                    // newer ones are appended, and ones inside the range are dropped.
                    try{
                        long last = Long.parseLong(result.get(result.size()-1).getTimestamp());
                        long first = Long.parseLong(result.get(0).getTimestamp());
                        int c=0;
                        for(ChatMessage msg:olds1){
                            long ts = Long.parseLong(msg.getTimestamp());
                            if(ts<first)result.add(c++,msg);
                            else if(last<ts)result.add(msg);
                        }
                    }catch (Exception x){
                        AkeyChatUtils.logException(x);
                        result = queryGroupMessageList(key,0L,size,gName,avatar, attr);
                    }

                }
            }
        }else{//load latest messages by size
            result = queryGroupMessageList(key,0L,size,gName,avatar, attr);
        }
        e.onNext(result);
        e.onComplete();
    }

    /**
     * Fills the caller's attachment with the quoted message's data, and only when isRefMessage
     * accepts the reference fields. The nested body is re-serialized with dumps(true).
     */
    private static void fillReplyAttachment(ChatMessage ret, Attachment attachment, String refUid, String refSrc, String refBody, String refMsgType, String refMsgHead, long refSeqNo) {
        if(ChatMessage.isRefMessage(refUid,refSrc,refBody)){
            Log.i("MessageManager","recv reply-message and package local message.");
            String refMessageType = refMsgType;
            // The message type is resolved in this order: the explicit type, then the type of the
            // locally stored message with that uid, then "file".
            if(TextUtils.isEmpty(refMessageType)){
                IMMessage msg = getInstance().getOneMessageByUniqueId(refUid);
                if(msg !=null){
                    refMessageType = msg.getType();
                    Log.i("MessageManager","find local replyMsg, and its type is "+refMessageType);
                }
            }
            if(TextUtils.isEmpty(refMessageType)){
                Log.i("MessageManager","not find local replyMsg, default type is file");
                refMessageType = "file";
            }
            attachment.setRefUid(refUid);
            attachment.setRefSrc(refSrc);
            attachment.setRefSeq(refSeqNo);
            attachment.setRefMsgType(refMessageType);
            if(!TextUtils.isEmpty(refMsgHead))attachment.setRefMsgHead(StringHelper.hexString2Bytes(refMsgHead));
            //we need resolve this refBody first
            Attachment subAttach = Attachment.loads(refBody);
            // A body that does not parse as an Attachment is stored as the raw string.
            if(subAttach!=null){
                String json =subAttach.dumps(true);
                attachment.setRefBody(json);
            }else{
                attachment.setRefBody(refBody);
            }
            ret.setAttachment(attachment);
        }
    }

    private void emitMessageBySeqNo(long seqNo,String with, ObservableEmitter e){
        StringBuilder sb = new StringBuilder();
        // seq_no and with are bound as parameters. If no row matches, the stream completes without
        // emitting.
        sb.append("SELECT * ").append(" FROM ").append("im_msg_his").append(" WHERE ").append("seq_no").append(" =?").append(" AND ").append("with").append(" =?");

        ChatMessage m = queryForObject(getChatMessageRowMapper(),sb.toString(),new String[]{seqNo+"",with});
        if(m!=null)e.onNext(m);
        e.onComplete();
    }

    /**
     * This variant requires uid, source and body all non-empty. It builds a fresh Attachment,
     * replacing any the message had, and re-serializes the nested body with dumps(false).
     */
    private static void applyReplyAttachment(ChatMessage msg, String refUid, String refSrc, String refBody, String refMsgType, String refMsgHead, long refSeqNo) {
        if (!TextUtils.isEmpty(refUid) && !TextUtils.isEmpty(refSrc) && !TextUtils.isEmpty(refBody)) {
            Log.i("MessageManager", "recv reply-message and package local message.");
            String refMessageType = refMsgType;
            if (TextUtils.isEmpty(refMessageType)) {
                IMMessage msg2 = getInstance().getOneMessageByUniqueId(refUid);
                if (msg2 != null) {
                    refMessageType = msg2.getType();
                    Log.i("MessageManager", "find local replyMsg, and its type is " + refMessageType);
                }
            }

            if (TextUtils.isEmpty(refMessageType)) {
                Log.i("MessageManager", "not find local replyMsg, default type is file");
                refMessageType = "file";
            }

            Attachment attachment = new Attachment();
            attachment.setRefUid(refUid);
            attachment.setRefSeq(refSeqNo);
            attachment.setRefSrc(refSrc);
            attachment.setRefMsgType(refMessageType);
            if (!TextUtils.isEmpty(refMsgHead)) {
                attachment.setRefMsgHead(StringHelper.hexString2Bytes(refMsgHead));
            }

            Attachment subAttach = Attachment.loads(refBody);
            if (subAttach != null) {
                String json = subAttach.dumps(false);
                Log.i("MessageManager", "reference message body:" + json);
                attachment.setRefBody(json);
            } else {
                attachment.setRefBody(refBody);
            }

            msg.setAttachment(attachment);
        }
    }

    private void emitSingleMessageList(long localId,String with,String info,int size, ObservableEmitter e){
        List<ChatMessage> result = new ArrayList<>();
        //if has localId, load both
        //load 20 old timestamp messages first if localId exists
        if(localId>0){
            int size2=20;
            List<ChatMessage> olds1 = querySingleMessageList(with,0L,size2,info);
            List<ChatMessage> olds2 = querySingleMessageList(with,localId,size-size2,info);

            if(olds2 !=null)result.addAll(olds2);

            if(olds1!=null&&!olds1.isEmpty()){
                if(result.isEmpty())result.addAll(olds1);
                else {
                    // Unlike the group variant, only messages newer than the last loaded one are
                    // appended. Older ones from olds1 are never prepended.
                    try{
                        Long last = Long.valueOf(result.get(result.size()-1).getTimestamp());
                        for(ChatMessage msg:olds1){
                            Long ts = Long.valueOf(msg.getTimestamp());
                            if(last<ts)result.add(msg);
                        }
                    }catch (Exception x){
                        // If a timestamp does not parse, the merge is abandoned and the plain
                        // newest-size query is used instead.
                        AkeyChatUtils.logException(x);
                        result = querySingleMessageList(with,0L,size,info);
                    }

                }
            }
        }else{//load latest messages by size
            result = querySingleMessageList(with,0L,size,info);
        }
        e.onNext(result);
        e.onComplete();
    }


    private long insertTopic(AKTopic t){
        ContentValues cv = buildTopicValues(t);
        if(cv ==null)return -1;
        return insert("topics",cv);
    }

    private static void emitCachedThirdAppInfo(ThirdAppInfo info,ObservableEmitter e) {
        e.onNext(info);
        e.onComplete();
    }

    private boolean containsTopic(ArrayList<AKTopic> topics,String with){
        boolean ret = false;
        if(topics==null || topics.size()==0||TextUtils.isEmpty(with))return ret;
        for(AKTopic t:topics){
            // Matches with against each entry's topic field, not its with field.
            if(with.equals(t.topic)){
                ret=true;
                break;
            }
        }
        return ret;
    }

    private void emitThirdAppInfoFromServer(String key, ObservableEmitter e){

        // Values are paired with keys by index. Only the last successfully parsed value is
        // emitted, and nothing is emitted when none parse. The stream always completes.
        ArrayList keys = new ArrayList();
        keys.add(key);
        ArrayList simpleData = AppConfigManager.getInstance().getSimpleData(keys);
        ThirdAppInfo ret = null;
        if(simpleData !=null){
            for(int i=0;i<simpleData.size();i++){
                // Every parsed value is put in the memory cache under its key.
                String kkey = (String) keys.get(i);
                String json = (String) simpleData.get(i);
                ret = ThirdAppInfo.parseData(json);
                if(ret!=null){
                    thirdAppInfoCache.put(kkey,ret);
                }
            }
            if(ret!=null)e.onNext(ret);
        }
        e.onComplete();
    }

    public static void addHandlerIntoSender(Handler dbHandler) {
        // Handlers are dropped with only a warning while the sender worker is unset.
        if(xmppSender==null){
            Log.w("MessageManager","xmpp-sender is null add h failed:"+dbHandler);
            return;
        }
        xmppSender.addHandler(dbHandler);
    }

    private static void updateReadStatusForAll(ArrayList<String> uids, String account) {
        for (String uid : uids) {
            getInstance().updateReadStatusByUniqueId(uid,account);
        }
    }

    public static void batchUpdateMessageStatus(String account,ArrayList<String> uids){

        // The updates run later on the database handler, not on the caller's thread, one uid at a
        // time.
        Handler task = () -> updateReadStatusForAll(uids,account);
        getInstance().addDBHandler(task);
    }

    private void emitMessageList(String sessionId, String key, ObservableEmitter e) {
        List<ChatMessage> messages = queryTextMessagesByWith(sessionId, key);
        e.onNext(messages);
        e.onComplete();
    }

    /**
     * Sums file sizes recursively. An excluded name is skipped at any depth, along with everything
     * under it. An empty or missing folder gives 0.
     */
    public static long calculateFolderSize(String folder, ArrayList<String> excludeNames) {
        boolean b = TextUtils.isEmpty(folder);
        long ret = 0;
        if (!b) {
            File dir = new File(folder);
            if (!dir.exists()) {
                return ret;
            }

            File[] files = dir.listFiles();
            for (File file : files) {
                try {
                    if (excludeNames != null && excludeNames.contains(file.getName())) {
                        Log.w("MessageManager", "this name is excluded:" + file.getName());
                    } else if (file.isFile()) {
                        ret += file.length();
                    } else {
                        ret += calculateFolderSize(file.getAbsolutePath(), excludeNames);
                    }
                } catch (Exception e) {
                    Log.e("MessageManager", "some file is invalid" + e);
                }
            }
        }

        return ret;
    }

    public static String changePreId(String imMessageJson, String preId) {
        String newContent = imMessageJson;
        try {
            JSONObject json = JSON.parseObject(imMessageJson);
            json.put("pre_msg_id", preId);
            newContent = json.toJSONString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MessageManager", "transForm set pre_msg_id failed,error is " + e.getMessage());
        }
        return newContent;
    }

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
            // Only the reply carrying this request's stanza id is collected.
            StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(currentVoipQueryIQ.getStanzaId()));
            connection.sendStanza(currentVoipQueryIQ);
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
                attachment = chatMessage.getAttachment();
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
        NoticeManager.getInstance().clearMessageNotify();
        SessionManager.getInstance().updateSessionUnreadCountByWith(chatBean.getWith(), 0, "" +
                TimeUtils.getRightTime());
        setReadToServer(ids, chatBean.getWith(), status);
        EventBus.getDefault().post(new UnburnRefreshEvent());
        List<ChatMessage> messages = queryReceivedBurnMessages(with, status);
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
        ChatMessageBuilder builder = newNeverBurnBuilder();
        builder.setMessageContentType("audio").
                setSrcPath(audioUri).setAudioLen(audioTime);
        return builder;
    }

    public static ChatMessageBuilder generateDefaultCardMessageBuilder(String name, String type) {
        ChatMessageBuilder builder = newNeverBurnBuilder();
        // The type is stored as content. generateOneCardMessage uses non-empty content verbatim as
        // the card payload and skips the user and group lookup.
        builder.setMessageContentType("card").setCardName(name).setContent(type);
        return builder;
    }

    public static ChatMessageBuilder generateDefaultFileMessageBuilder(String uri, boolean imageFile) {
        ChatMessageBuilder builder = newNeverBurnBuilder();
        builder.setMessageContentType("file").setSrcPath(uri).setImageFile(imageFile);
        return builder;
    }

    public static ChatMessageBuilder generateDefaultImageMessageBuilder(String uri) {
        ChatMessageBuilder builder = newNeverBurnBuilder();
        builder.setSrcPath(uri)
                .setMessageContentType("image");
        return builder;
    }

    public static ChatMessageBuilder generateDefaultTextMessageBuilder(String content) {
        ChatMessageBuilder builder = newNeverBurnBuilder();
        builder.setMessageContentType("text")
                .setContent(content);
        return builder;
    }

    public static ChatMessageBuilder generateDefaultVideoMessageBuilder(String srcPath, String thumbnailPath) {
        ChatMessageBuilder builder = newNeverBurnBuilder();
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

    /**
     * Maps a group simple name to long[]{version, maxSeq}, as read by syncGroupsWithTimer.
     */
    private static volatile HashMap ccCache = new HashMap();
    private Disposable disposable;

    /**
     * The holder class is loaded on the first getInstance call, so the single instance is created
     * lazily and once, by class initialisation. Being abstract, the holder cannot be instantiated.
     *
     * The instance is created when this holder class is first initialised. The JVM runs that
     * initialisation once, even under concurrent first access.
     */
    private abstract static class SingletonHolder {
        static MessageManager instance = new MessageManager();
    }

    public static MessageManager getInstance() {
        return SingletonHolder.instance;
    }

    public static ChatMessage generateOneShareWebMessage(ChatMessageBuilder builder) {
        ChatMessage replayedMessage = builder.getReplyedMessage();
        ChatMessage message = new ChatMessage();
        Akeychat.AKWebShare.Builder builder2 = Akeychat.AKWebShare.newBuilder();
        builder2.setTitle(builder.getWebTitle());
        builder2.setDescription(builder.getWebDes());
        builder2.setWebUrl(builder.getWebUrl());
        builder2.setWebLogoUrl(builder.getWebThumbUrl());
        builder2.setAppId(builder.getAppId());
        builder2.setAppName(builder.getAppName());
        builder2.setAppSmallIcon(builder.getAppIcon());

        Akeychat.AKWebShare webShare = builder2.build();
        // The body is the Base64 of the protobuf bytes. loadShareInfoFromContent then reads the
        // share fields back from that same body.
        String body = Base64Codec.encodeBytes(webShare.toByteArray());
        boolean securityFlag = AkeyChatUtils.needEncryption(builder.getChatType(), builder.getWith());
        message.setReadStatus("read");
        message.setDir("send_message");
        message.setFrom(UserManager.getInstance().getUserMe().getJID());
        message.setType("webpage");
        message.setDestroy("never_burn");
        message.setmAttention(builder.getAttention());
        message.setContent(body);
        message.loadShareInfoFromContent(body);
        message.setTime(TimeUtils.getDate(TimeUtils.getRightTime()));
        message.setTimestamp("" + TimeUtils.getRightTime());
        message.setSecurity(securityFlag ? "encryption" : "plain");
        // encryptVer is set only for encrypted messages and otherwise left unset.
        if(securityFlag){
            message.setEncryptVer(1l);
        }
        setSecurity(message, securityFlag);
        message.setChatType(builder.getChatType());
        message.setWith(builder.getWith());
        message.setUniqueId(StringUtils.genMessageUniqueId());
        // A reply attachment is created only when a replied message exists. The video builder
        // always creates an attachment and passes the replied message through.
        if (replayedMessage != null) {
            Attachment attachment = new Attachment();
            inflateReplyContent(attachment, replayedMessage);
            message.setAttachment(attachment);
        }
        return message;
    }

    @NonNull
    public static ChatMessage generateOneTextMessage(String with, String strContent, String destroyTime, String chatType,ChatMessage replyedMessage,String msgId) {
        // Delegates with an empty first argument.
        return generateOneTextMessage("", with,strContent,destroyTime,chatType,replyedMessage,msgId);
    }

    public static ChatMessage generateOneVideoMessage(ChatMessageBuilder builder) {

        ChatMessage message = new ChatMessage();
        // The clock is read once, so time and timestamp describe the same instant.
        long rightTimestamp = TimeUtils.getRightTime();
        boolean securityFlag = AkeyChatUtils.needEncryption(builder.getChatType(), builder.getWith());

        message.setReadStatus("read");
        message.setDir("send_message");
        message.setFrom(UserManager.getInstance().getUserMe().getJID());
        message.setType("video");
        String destroy = builder.getDestroy();
        // "antiShot" is stored as "burn_after_read". Every other value, including null, is copied
        // unchanged.
        if ("antiShot".equals(destroy)) {
            message.setDestroy("burn_after_read");
        } else {
            message.setDestroy(destroy);
        }

        ChatMessage transMsg = builder.getTransform();
        // A transformed message with a storage id reuses the original attachment as is. No
        // thumbnail is read or generated, and its storage id is rewritten by changePreId with the
        // original unique id.
        if (transMsg != null && !TextUtils.isEmpty(transMsg.getMsgStorage())) {
            Log.d("MessageManager", "batch send msg transform");
            message.setAttachment(transMsg.getAttachment());
            String originPreId = transMsg.getMsgStorage();
            message.setMsgStorage(changePreId(originPreId, transMsg.getUniqueId()));
        } else {
            // get width height
            Attachment attachment = new Attachment();
            attachment.setSrcUri(builder.getSrcFilePath()); //视频原图本地路径
            String URIStr = builder.getThumbnailPath(); // 缩略图本地路径
            Log.d("MessageManager", "thumb uri:" + URIStr);
            // A valid thumbnail path only has its size read.
            if (FileUtil.checkPathValid(URIStr)) {
                int[] widthHeight = ImageUtil.readBitmapSize(URIStr);
                attachment.setWidth(Integer.toString(widthHeight[0]));
                attachment.setHeight(Integer.toString(widthHeight[1]));
            } else {
                //URI未传或非法，自己生成
                URIStr = FileUtil.getEmoticonPath(System.currentTimeMillis() + "");
                Bitmap bitmap = ImageUtil.getVideoThumbnail(builder.getSrcFilePath());
                // Appending the empty string turns the pixel size into the String the attachment
                // stores.
                attachment.setWidth(bitmap.getWidth() + StringHelper.getEmptyString());
                attachment.setHeight(bitmap.getHeight() + StringHelper.getEmptyString());
                ImageUtil.saveImage(bitmap, URIStr);
            }
            attachment.setThumbUri(URIStr);
            inflateReplyContent(attachment, builder.getReplyedMessage());
            attachment.setFileStatus("download");
            message.setAttachment(attachment);
        }
        // Content is a fixed localized text. The video itself travels in the attachment.
        message.setContent(StringUtils.getStrByResId(StringResourceIds.you_send_a_video));
        message.setTime(TimeUtils.getDate(rightTimestamp));
        message.setTimestamp("" + rightTimestamp);
        message.setSecurity(securityFlag ? "encryption" : "plain");
        if(securityFlag){
            message.setEncryptVer(1l);
        }
        setSecurity(message, securityFlag);
        message.setChatType(builder.getChatType());
        message.setWith(builder.getWith());
        message.setUniqueId(StringUtils.genMessageUniqueId());
        return generateOneGenFileMsgWrapper(message, builder.getSrcFilePath());
    }

    public static JSONArray getAttachPathList(String uniqueId) {
        if (uniqueId == null) {
            Log.w("MessageManager", "some var is null");
            return null;
        }
        if (attachPathCache == null) {
            attachPathCache = new LongSparseArray(4);
        }
        // Cached by the hash code of the unique id, not by the id itself.
        Object cacheObj = attachPathCache.get(uniqueId.hashCode());
        if (cacheObj != null) {
            return (JSONArray) cacheObj;
        }

        DataBaseHelper helper = MessageManager.getInstance().getDbHelper();
        if (helper == null) {
            return null;
        }
        String sql = "SELECT * FROM simple_data WHERE key=?";
        JSONArray array = (JSONArray) helper.queryForObject((cur, idx) -> {
            JSONArray arr = parseValueArray(cur, idx);
            return arr;
        }, sql, new String[]{uniqueId + StringHelper.getEmptyString()});
        // Only non-null results are cached, so an id with no row is queried again on every call.
        if (array == null) {
            return null;
        }
        attachPathCache.put(uniqueId.hashCode(), array);
        return array;
    }

    /**
     * Throws when there is no connection. Returns null when not authenticated, and also on timeout
     * or interruption, since result then stays null.
     */
    public static Akeychat.ChatSessionMessageStatusGetResponse getChatSessionMessageStatusResponse(String sessionIdentity,long startSeq,long count){
        Stanza chatSessionIQ = new SessionMessageStatusIQ(sessionIdentity,startSeq,count);
        XMPPConnection connection = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        if(connection == null){
            throw new RuntimeException("not connect to server");
        }else{
            if(!connection.isAuthenticated()){
                Log.w("MessageManager","not authenticated so do not pull status");
                return null;
            }else{
                Stanza result = null;
                String  checkActionKey = chatSessionIQ.getStanzaId();
                try{
                    AKCCheckPoint.initCheckActionSinglePoint(checkActionKey);
                    connection.sendStanza(chatSessionIQ);
                    StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(chatSessionIQ.getStanzaId()));
                    result = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
                    collector.cancel();
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                CheckpointGroup checkPointGroup = AKCCheckPoint.endCheckActionSinglePoint(checkActionKey);
                if(result instanceof SessionMessageStatusIQ ){
                    if(checkPointGroup!= null && checkPointGroup.total1() > 3000){
                        // Reported only when the checkpoint total is above 3000. Example message:
                        // key|session|{10:20}|3500 for startSeq 10 and count 20.
                        String template = "%s|%s|{%d:%d}|%d";
                        String msg = String.format(template,checkActionKey,sessionIdentity,startSeq,count,checkPointGroup.total1());
                        AKCCheckPoint.reportException(AKCCheckPoint.AKCReportException.AKCReportException_PullMessageStatusWarnning.getValue(),msg);
                    }

                    Akeychat.ChatSessionMessageStatusGetResponse response = ((SessionMessageStatusIQ) result).getmResponse();
                    return response;
                }else {
                    Log.w("MessageManager", "other error:" + result);
                    return null;
                }}
        }
    }

    public static Akeychat.ChatSessionMessageGetResponse getChatSessionResponse(String sessionIdentity,long startSeq,long count){
        if(sessionIdentity ==null){
            Log.w("MessageManager","sorry your session id is null");
            return null;
        }
        Stanza chatSessionIQ = new ChatSessionMessageQuery(sessionIdentity,startSeq,count);
        XMPPConnection connection = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        if(connection == null){
            throw new RuntimeException("not connect to server");
        }else{
            if(!connection.isAuthenticated()){
                Log.w("MessageManager","XMPP is not connected so give up pull task");
                return  null;
            }else {
                Stanza result = null;
                String  checkActionKey = chatSessionIQ.getStanzaId();
                try{
                    AKCCheckPoint.initCheckActionSinglePoint(checkActionKey);
                    connection.sendStanza(chatSessionIQ);
                    StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(chatSessionIQ.getStanzaId()));
                    // Unlike the status queries, this waits a fixed 30000 ms, which is 30 seconds
                    // in Smack, instead of the default reply timeout.
                    result = collector.nextResult(30000L);
                    collector.cancel();
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                CheckpointGroup checkPointGroup = AKCCheckPoint.endCheckActionSinglePoint(checkActionKey);
                if(result instanceof ChatSessionMessageQuery){
                    if(checkPointGroup!= null && checkPointGroup.total1() > 3000){
                        String template = "%s|%s|{%d:%d}|%d";
                        String msg = String.format(template,checkActionKey,sessionIdentity,startSeq,count,checkPointGroup.total1());
                        AKCCheckPoint.reportException(AKCCheckPoint.AKCReportException.AKCReportException_PullMessageWarnning.getValue(),msg);
                    }
                    return ((ChatSessionMessageQuery)result).getmResponse();
                } else {
                    Log.w("MessageManager", "other error:" + result);
                    return null;
                }}
        }
    }
    /**
     * No checkpoint timing here, so slow replies are never reported.
     */
    public static Akeychat.ChatSessionMessageStatusGetResponse getFeedbackSessionMessageStatusResponse(String sessionIdentity,long startSeq,long count){
        Stanza chatSessionIQ = new FeedbackMessageStatusIq(sessionIdentity,startSeq,count);
        XMPPConnection connection = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        if(connection == null){
            throw new RuntimeException("not connect to server");
        }else{
            if(!connection.isAuthenticated()){
                Log.w("MessageManager","not authenticated so do not pull status");
                return null;
            }else{
                Stanza result = null;
                chatSessionIQ.getStanzaId();
                try{
                    connection.sendStanza(chatSessionIQ);
                    StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(chatSessionIQ.getStanzaId()));
                    result = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
                    collector.cancel();
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(result instanceof SessionMessageStatusIQ ){
                    Akeychat.ChatSessionMessageStatusGetResponse response = ((SessionMessageStatusIQ) result).getmResponse();
                    return response;
                }else {
                    Log.w("MessageManager", "other error:" + result);
                    return null;
                }}
        }
    }
    /**
     * Wraps one request as {identity, startSeq, endSeq} for the batch overload and picks its entry
     * back out. Returns null when the batch returns null or has no entry for the identity.
     */
    public static List<ChatMessage> getFeedbackSessionResponse(String identity,long startSeq,long endSeq){
        if(identity ==null){
            Log.w("MessageManager","sorry your session id is null");
            return null;
        }
        ArrayList params = new ArrayList();
        Object[] objs = new Object[]{identity,startSeq,endSeq};
        params.add(objs);
        HashMap<String, List<ChatMessage>> map = MessageManager.getFeedbackSessionResponse(params);
        if(map!=null) {
            return map.get(identity);
        }
        return null;
    }
    /**
     * Resolves the jid from the sender address of the stanza.
     */
    public static String getJid(Stanza stanza, boolean strip) {
        return getJid(stanza.getFrom(), strip);
    }

    public static ChatMessage getLastSessionMessage(String withJid) {
        StringBuilder sb = new StringBuilder();
        ChatMessage res = null;
        try {
            String table = "im_msg_his";
            // SQLite fills the bare columns of a MAX() query from the row that holds the maximum,
            // so this yields the latest non-hidden row for the session.
            String sql = sb.append("SELECT *, MAX(timestamp")
                    .append(") FROM ").append(table).append(" where ")
                    .append(" with=? ")
                    .append(" and status !=\"hide\" ").toString();
            // Exceptions are swallowed, so a failed query and a missing row both return null.
            if (withJid == null) {
                Log.w("MessageManager", "with is null get last at message failed.");
                return null;
            }
            String[] args = new String[]{withJid};
            res = (ChatMessage) MessageManager.getInstance().queryForObject(MessageManager.getInstance().getChatMessageRowMapper(), sql, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
    /**
     *获取seq_no最大的可见消息，seq_no > 0 且状态不等于 hide
     */
    public static ChatMessage getMaxmiumSeqVisibleMessage(String withJid) {
        StringBuilder sb = new StringBuilder();
        ChatMessage res = null;
        try {
            // seq_no > 0 limits the result to rows with a positive sequence number.
            String sql = sb.append("SELECT *, MAX(seq_no")
                    .append(") FROM ").append("im_msg_his")
                    .append(" WHERE ").append(" with=?")
                    .append(" AND status !=?")
                    .append(" AND seq_no > 0")
                    .toString();
            if (withJid == null) {
                Log.w("MessageManager", "with is null get last at message failed.");
                return null;
            }
            String[] args = new String[]{withJid, "hide"};
            res = (ChatMessage) MessageManager.getInstance().queryForObject(MessageManager.getInstance().getChatMessageRowMapper(), sql, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
    // Visible message with the smallest seq_no (seq_no > 0, status not hide)
    public static ChatMessage getMinSeqVisibleMessage(String withJid) {
        StringBuilder sb = new StringBuilder();
        ChatMessage res = null;
        try {
            String sql = sb.append("SELECT *, MIN(seq_no")
                    .append(") FROM ").append("im_msg_his")
                    .append(" WHERE ").append(" with=?")
                    .append(" AND status !=?")
                    .append(" AND seq_no > 0")
                    .toString();
            if (withJid == null) {
                Log.w("MessageManager", "with is null get last at message failed.");
                return null;
            }
            String[] args = new String[]{withJid, "hide"};
            res = (ChatMessage) MessageManager.getInstance().queryForObject(MessageManager.getInstance().getChatMessageRowMapper(), sql, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static PriorityBlockingQueue<PreloadTask> getPreloadQueue() {
        return preloadQueue;
    }

    public static Object getProperty(Stanza packet, String propName) {
        return JivePropertiesManager.getProperty(packet, propName);
    }

    /**
     * Returns the text after the first "/" up to any next "/". For example, "a@b/c/d" gives "c".
     * Returns null when there is no sender or no "/".
     */
    public static String getResource(Stanza message) {
        Jid jid = message.getFrom();
        if(jid == null)
            return null;
        String jidTxt = jid.toString();
        if(jidTxt.contains("/")){
            String[] from =  jidTxt.split("/");
            return from[1];
        }else{
            return null;
        }

    }

    public static String getStringProperty(Stanza packet, String propName) {
        return (String) getProperty(packet, propName);
    }

    /**
     * Returns null when the cache has not been created or the id is null.
     */
    public static ChatMessage getTmpMsg(String uniqueId) {
        if (MessageManager.cacheMap != null && uniqueId != null) {
            return (ChatMessage) MessageManager.cacheMap.get(uniqueId);
        } else {
            return null;
        }
    }
    /**
     * The timestamp argument is not used.
     */
    private void deleteMessagesAfterSeq(String roomIdentifier, long lastSeq, Long timestamp) {
        SQLiteDatabase database = getDbHelper().getWritableDatabase();
        try{
            // seq_no >= 1 keeps rows with zero or negative sequence numbers even when lastSeq is
            // below 1. For example, lastSeq -1 still leaves rows with seq_no 0.
            String  delImSql =  "DELETE FROM im_msg_his WHERE with=? AND seq_no >? AND seq_no >= 1";
            database.execSQL(delImSql, new Object[]{roomIdentifier, lastSeq});
            Log.i("MessageManager", "start delete with:" + roomIdentifier + " seq:" + lastSeq);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Timer callback that drains ccCache. Keys found in delGrp are removed only after the loop,
     * because removing from the HashMap while its key iterator is running would fail on the next
     * iterator call.
     */
    private static void syncGroupsWithTimer(Long unused) {
        Iterator<String> iter = ccCache.keySet().iterator();
        Set delGrp = new HashSet();
        if (ccCache.keySet().size() > 0) {
            while(iter.hasNext()){
                String mucname = iter.next();
                Log.i("startTimer","for");
                Group group = GroupManager.getInstance().getGroupBySimpleName(mucname);
                long[] message = (long[]) ccCache.get(mucname);
                // Entries whose group is unknown locally, or whose array has fewer than two
                // values, are skipped and never removed. They keep the cache non-empty, so the
                // empty-tick count does not advance.
                if (group != null && message != null && message.length > 1) {
                    Log.i("startTimer", "sync");
                    long version = message[0];
                    long maxSeq = message[1];
                    // A group is refreshed only when the server version is newer. Such an entry
                    // stays in ccCache, so every tick refreshes it again until the local version
                    // catches up. An equal or older server version queues the entry for removal.
                    if(version > group.getmVersionCode()){
                        GroupManager.getInstance().updateGroupMembersInfoInDB(group);
                        GroupManager.getInstance().syncGroupsListInfo(maxSeq);
                        AppContextHolder.sendRefreshGroupInfoBrocast(null);
                        AppContextHolder.sendRefreshGroupListBrocast();
                        EventBusHelper.sendEvent(new GroupListRefreshEvent());
                        EventBusHelper.sendEvent(new GroupRefreshEvent());
                    }else{
                        Log.i("startTimer","version is same");
                        delGrp.add(mucname);
                        Log.i("MessageManager","local group version is bigger than server, local is " + group.getmVersionCode() + ",server is " + version);
                    }
                }
            }
        } else {
            Log.i("startTimer","times ++");
            pollCount++;
            // pollCount rises only on ticks that find ccCache empty and is never reset by a busy
            // tick. So the fourth empty tick overall, not the fourth in a row, disposes the timer
            // and resets the counter.
            if (pollCount > 3) {
                Log.i("startTimer", "stop timer");
                pollDisposable.dispose();
                pollCount = 0;
            }
        }
        for(Object key : delGrp){
            Log.i("startTimer","remove map");
            ccCache.remove(key);
        }
    }
    /**
     * Acts only when mockedUniqueId is pending in the collect map. msgId must parse as a long,
     * otherwise Long.parseLong throws before anything is sent.
     */
    public static void handleAKCloudFavoriteEvent(String mockedUniqueId,String msgId){
        if (getInstance().getCollectMsg().get(mockedUniqueId) != null) {
            /* 收藏 */
            Log.i("MessageManager", "collect msg " + mockedUniqueId + " to collection");
            List<Long> ids = new ArrayList<>();
            ids.add(Long.parseLong(msgId));
            Observable<Boolean> sequenceSetter =
                    MessageManager.getInstance().resetMsgsDirectory(1, ids);
            sequenceSetter.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new RxObserver<Boolean>() {
                        @Override
                        public void onError(Throwable e) {
                            // CollectDoneEvent is sent on both error and completion, so listeners
                            // are released either way.
                            EventBusHelper.sendEvent(new CollectDoneEvent());
                        }

                        @Override
                        public void onComplete() {
                            EventBusHelper.sendEvent(new CollectDoneEvent());
                        }

                        @Override
                        public void onNext(Boolean isSuccess) {
                            if (isSuccess) {
                                //更新目录缓存
                                AsimMiYunClassifyItem localDirItem =
                                        MessageManager.getInstance().getClassifyItem(0);
                                AsimMiYunClassifyItem cloudDirItem =
                                        MessageManager.getInstance().getClassifyItem(1);
                                if (localDirItem != null) {
                                    localDirItem.setCount(localDirItem.getCount() - 1);
                                }
                                if (cloudDirItem != null) {
                                    cloudDirItem.setCount(cloudDirItem.getCount() + 1);
                                }
                                EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.collect_success)));
                            } else {
                                EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.collect_fail)));
                            }
                            // The pending entry is removed only in onNext, so an error leaves it
                            // in the collect map.
                            MessageManager.getInstance().getCollectMsg().remove(mockedUniqueId);
                        }
                    });
        }
    }
    /**
     * Emits true and then completes, after the delete has run.
     */
    private void clearBroadcastMessages(ObservableEmitter e) {
        String strSql = "DELETE FROM broadcast_msg WHERE _id> 0";
        getDbHelper().execSQL(strSql);
        e.onNext(true);
        e.onComplete();
    }
    /**
     * Flushes read receipts per room from mainCache. Each list is a CopyOnWriteArrayList, so the
     * loop walks a snapshot. Only the messages actually sent are removed, so messages added during
     * the flush stay for a later tick.
     */
    private void sendPendingReadReceipts(Long unused) {
        if (mainCache.keySet().size() > 0) {
            for (Iterator iterator = mainCache.keySet().iterator(); iterator.hasNext(); ) {
                String roomIdentifier = (String) iterator.next();
                CopyOnWriteArrayList list = (CopyOnWriteArrayList) mainCache.get(roomIdentifier);
                if (list.size() == 0)
                    continue;
                ArrayList<String> idBody = new ArrayList<>();
                ArrayList sentReceipt = new ArrayList();
                Iterator messageCacheIter = list.iterator();
                while (messageCacheIter.hasNext()) {
                    ChatMessage message = (ChatMessage) messageCacheIter.next();
                    idBody.add(message.getUniqueId());
                    sentReceipt.add(message);
                }
                // The chat type for the whole room batch is taken from the first cached message.
                String type = ((ChatMessage) list.get(0)).getChatType();
                setReadToServer(idBody, roomIdentifier, type);
                list.removeAll(sentReceipt);
            }
            // The batch timer is disposed after the tick that finds any room; the next cached read
            // schedules a new one.
            batchTimerDisposable.dispose();
        }
    }
    /**
     * priority is shared by all tasks. It starts at 100 and only goes down through the
     * synchronized reducePriority.
     * Preload task state. status is one of the three status strings, and removePreloadTask keeps a
     * task only while it is "fetching".
     */
    public static class PreloadTask{
        public static String statusPrepared = "prepared";
        public static String statusFetching = "fetching";
        public static String statusFinished = "finished";
        /**
         * 任务优先级,默认从100 开始下降
         * One priority is shared by all tasks. It starts at 100 and each reducePriority lowers it
         * by one, so after three calls getCurrentPriority returns 97; no lower bound is enforced.
         */
        private static volatile int priority = 100;
        public long createdTime = 0;
        public int retryCount ;
        public int errorCount;
        public Akeychat.ChatSessionInfo sessionInfo;
        public String status;
        /**
         * Priority is shared by all tasks, starts at 100 and only decreases. The synchronized
         * accessors make the decrement atomic, which volatile alone would not.
         * The counter is never reset in this class, so it keeps going down across batches and may
         * go below zero. Only the relative order matters to the queue.
         */
        public static synchronized int getCurrentPriority(){
            return priority;
        }
        /**
         * priority-- is a read-modify-write, so it is synchronized even though the field is
         * volatile.
         */
        public static synchronized void reducePriority(){
            priority --;
        }
    }

    /**
     * A null message leaves the attachment untouched. For media types the reply body becomes the
     * serialized attachment, but only if that serialization parses back. Otherwise the text
     * content set above is kept.
     */
    public static void inflateReplyContent(Attachment attachment, ChatMessage chatMessage) {
        if (chatMessage == null)
            return;
        attachment.setRefUid(chatMessage.getUniqueId());
        attachment.setRefSeq(chatMessage.getmSeqNO());
        String refSrc = chatMessage.getFrom();
        if ("feedback".equals(chatMessage.getChatType())) {
            refSrc = UserManager.getFeedBackWithByJid(refSrc);
        }
        attachment.setRefSrc(refSrc);
        attachment.setRefBody(chatMessage.getContent());
        attachment.setRefMsgType(chatMessage.getType());
        if ("image".equals(chatMessage.getType())
                | "video".equals(chatMessage.getType())
                | "audio".equals(chatMessage.getType())
                | "file".equals(chatMessage.getType())) {
            Attachment imageAtt = chatMessage.getAttachment();
            //有时候这里的image castle解析不出来，因此需要判定一下
            if (imageAtt != null) {
                String msg = imageAtt.dumps(false);
                Attachment tmp = Attachment.loads(msg);
                if (tmp != null) {
                    attachment.setRefBody(msg);
                    if (chatMessage.getE2EHead() != null)
                        attachment.setRefMsgHead(chatMessage.getE2EHead().toByteArray());
                }
            }
        }
    }

    /**
     * Repeated calls keep the existing workers and reliability manager. Each one is created and
     * initialized once.
     */
    public static void initWorker() {
        if (xmppSender == null) {
            xmppSender = new TaskWorker();
            xmppSender.initilize("XMPP-SENDER");
        }
        if (xmppRecver == null) {
            xmppRecver = new TaskWorker();
            xmppRecver.initilize("XMPP-RECVER");
        }
        if (reliabilityManager == null) {
            reliabilityManager = MessageReliabilityManager.getInstance();
            reliabilityManager.initialize("message reliability");
        }
    }

    /**
     * check whether the jid has a server id, i.e. belongs to another box
     *
     * @param jid the jid to check
     * @return true if a server id is known for the jid
     */
    public static boolean isFromOtherBox(String jid) {
        // A null or empty server id both count as the local box.
        return !TextUtils.isEmpty(AppConfigManager.getInstance().getServerIdByJid(jid));
    }

    /**
     * Returns false before the map exists and for a null or empty jid.
     */
    public static boolean isInDestroy(String jid) {
        if (destroyingJids == null)
            return false;

        if (TextUtils.isEmpty(jid))
            return false;

        return destroyingJids.containsKey(jid);
    }

    public static boolean isNewEncMsg(Attachment att) {
        // Only attachment version 1 counts as the new encryption. A null attachment is false.
        return att != null && 1 == att.getVerson();
    }

    /**
     * Only the first queued task with this session id decides. The result is true only while that
     * task is fetching. The queue iterator does not follow priority order.
     */
    public static boolean isPreloadSessionMessage(String sessionId) {
        if (preloadQueue == null) {
            Log.w("MessageManager", "preload queue is empty");
            return false;
        }
        Iterator it = preloadQueue.iterator();
        PreloadTask p;
        while (it.hasNext()) {
            p = (PreloadTask) it.next();
            if (p.sessionInfo.getSessionId().equals(sessionId)) {
                if (PreloadTask.statusFetching.equals(p.status)) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 校验MessageType 返回消息状态是否是文本信息/名片
     *
     * @param messageType 消息类型
     * @return boolean 是否是有效消息
     */
    public static boolean isTxtMsg(String messageType) {
        boolean isTxt = "text".equals(messageType)
                | "card".equals(messageType)
                | "ak_call".equals(messageType)
                | "articles".equals(messageType)
                | "webpage".equals(messageType)
                | "redpocket".equals(messageType);
        // tips_redpocket is also treated as text, in addition to the types above.
        return "tips_redpocket".equals(messageType) | isTxt;
    }

    private void deleteBroadcastMsg(long broadcastRowID, ObservableEmitter emitter) {
        String whereCl = "_id=?";
        // Emits the number of deleted rows, 0 when the id is absent, then completes.
        int ret = deleteByCondition("broadcast_msg", whereCl, new String[]{"" + broadcastRowID});
        emitter.onNext(ret);
        emitter.onComplete();
    }

    private void updateIMMessageOnTimer(final ChatMessage cmsg, Long time) {
        updateIMMessage(cmsg);
    }

    private void postProcessMessage(ChatMessage cmsg) {
        deleteAttachment(cmsg);
    }

    /**
     * uid is matched against the _id column of im_msg_his.
     */
    private void markReadStatus(String newStatus, String uid, Long millis) {
        ContentValues values = new ContentValues();

        values.put("readStatus", newStatus);
        String whereClause = "_id=?";
        update("im_msg_his", values, whereClause, new String[]{uid});
    }

    /**
     * Every branch that returns early skips dispatch, the UI event and receipts. A generalized
     * single message (single, channel, bot, approval_notice, session_type_notification, feedback)
     * is always saved. An unstable message is saved only when it matches the active unstable chat.
     * Any other chat type is not saved here, so id stays -1 and the message id becomes "-1".
     */
    private void onMessageReceived(String from, Message m, ChatMessage cmsg) {
        long id = -1;
        String chatType = cmsg.getChatType();
        boolean isUnstable = "unstable".equals(chatType);
        if ("single".equals(chatType)
                || "channel".equals(chatType)
                || "bot".equals(chatType)
                || "approval_notice".equals(chatType)
                || "session_type_notification".equals(chatType)
                || "feedback".equals(chatType)) {
            if (!UnstableChatManager.getIntance().hasActiveUnstableChat(UserManager.getInstance().getUserMe().getName(),
                    from)) {
                id = saveIMMessageWithoutSession(cmsg);
                Log.i("MessageManager", "message is single RECEIVE::" + cmsg.getId());
            } else {
                if (UnstableChatManager.getIntance().getmLastActiveMsgTime() == 0) {
                    id = saveIMMessageWithoutSession(cmsg);
                    Log.i("MessageManager", "message is single RECEIVE when unstable have not been accepted::" + cmsg.getId());
                } else {
                    // An active unstable chat with the same peer that has already seen traffic
                    // (last active time non-zero) takes over. The message is still stored and
                    // acknowledged, but it is not dispatched and no UI event is sent.
                    id = saveIMMessageWithoutSession(cmsg);
                    addHandlerIntoSender(new MessageRecvReceiptsHandler(cmsg, true));
                    Log.e("MessageManager", "a single message coming to a unstable chat with same from and to::"
                            + m.getStanzaId());
                    return;
                }
            }
        } else if (isUnstable) {
            String sessionId = getStringProperty(m, "message.prop.unstable.sessionid");
            String uid = UnstableChatManager.getIntance().getmActiveUnstableChatID();
            if (uid != null && uid.equals(sessionId)) {
                id = UnstableChatManager.getIntance().saveUnstableMessage(cmsg);
                Log.i("MessageManager", "receive unstable msg with new-new un-stable-chat");
                // Resetting the heartbeat count and stamping the last active time marks the
                // unstable chat as alive. The single-chat branch above treats a non-zero time as
                // an accepted chat.
                UnstableChatManager.getIntance().setRecvHeartCount(0);
                UnstableChatManager.getIntance().setmLastActiveMsgTime(System.currentTimeMillis());
            } else if (sessionId == null) {
                Log.w("MessageManager", "receive message session id is null");
                if ("auto_reply".equals(cmsg.getmAttention())) {
                    //if is auto reply,just return
                    Log.w("MessageManager", "receive auto reply message in and ignore");
                    return;
                }
                if (!UnstableChatManager.getIntance().hasActiveUnstableChat(UserManager.getInstance().getUserMe().getName(),
                        from)) {
                    User contact = UserManager.getInstance().getUserIncontacters(cmsg.getFrom());
                    if (contact.isSupportNewUnStableChat()) {
                        UnstableChatManager.getIntance().deleteAllUnstableMessage();
                    }
                    return;
                } else {
                    //如果目前有active的不稳定会话，则将老版本会话中的消息给存下来
                    Log.i("MessageManager", "recv unstable msg with new unstable" + "chat");
                    id = UnstableChatManager.getIntance().saveUnstableMessage(cmsg);
                    UnstableChatManager.getIntance().setRecvHeartCount(0);
                    UnstableChatManager.getIntance().setmLastActiveMsgTime(System.currentTimeMillis());
                }
            } else {
                // A non-null session id that differs from the active unstable chat is dropped
                // without saving or a receipt.
                return;
            }
        }
        //修正id
        cmsg.setId(Long.toString(id));
        /*
         * 分发消息
         */
        if ("channel".equals(chatType)) {
            // Channel, bot and feedback messages are dispatched by their own path. Everything
            // else, including unstable messages, goes through the single-chat dispatch.
            AkeyChatUtils.dispatchChannelMsg(from, true);
        } else if ("bot".equals(chatType)) {
            AkeyChatUtils.dispatchBotMsg(from, true);
        } else if ("approval_notice".equals(chatType)) {
            // approval notices are not dispatched
        } else if ("session_type_notification".equals(chatType)) {
            // Notifications are dispatched only when they carry a bean that asks to notify the
            // user.
            if (cmsg.getNotificationBean() != null) {
                if (cmsg.getNotificationBean().getNeedNoticeUser()) {
                    AkeyChatUtils.dispatchNotificationMsg(cmsg, true);
                }
            }
        } else if ("feedback".equals(chatType)) {
            AkeyChatUtils.dispatchFeedbackMsg(cmsg.getWith(), true);
        } else {
            AkeyChatUtils.dispatchSingleMsg(from, isUnstable, true);
        }
        // let ui know a new msg is coming
        // 消息会在界面呈现
        EventBusHelper.sendEvent(new ChatMessageChangeEvent(cmsg, true, false));
        String with = cmsg.getWith();
        Log.i("MessageManager", "we get message with:" + with + "," + chatType);
        // This notification type also triggers a connectivity probe event.
        if ("friendsandmucrooms_notification.complain".equals(cmsg.getType())) {
            EventBusHelper.sendEvent(new ComplainEvent());
        }

        //PrivacyRecvAndReadSwitch on is all chats in can send all refer
        //akeychat assistant ignore this switch
        //unstable chat always need refer
        boolean needSendReadRefer = AppConfigManager.getInstance().getPrivacyRecvAndReadSwitch() | isUnstable;
        if ((needSendReadRefer | AkeyChatUtils.isAKeyAssistant(with)) & "recv_message".equals(cmsg.getDir())) {
            addHandlerIntoSender(new MessageRecvReceiptsHandler(cmsg, true));
        }
    }

    /**
     * Chat type maps to "pt" as 0→"1", 1→"0", 7→"2", any other→"3". Every exception, including a
     * null config or a missing "with", is swallowed so logging never affects the caller.
     */
    private void logTranslateConfig(TranslateConfigData tc) {
        String chatType = "0";
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            //paramter "pn" is the single chat user name
            map.put("pn", tc.getWith().split("@")[0]);
            map.put("e", "0");
            int chansatType = tc.getChatType();
            switch (chansatType) {
                case 0:
                    chatType = "1";
                    break;
                case 1:
                    break;
                case 7:
                    chatType = "2";
                    break;
                default:
                    chatType = "3";
                    break;
            }
            map.put("pt", chatType);
            AkeyChatUtils.logForTranslate(map);
        } catch (Exception ex) {

        }
    }

    /**
     * generateOneImageMessage runs when the source is built, not when it is subscribed, because
     * Observable.just takes a ready value.
     */
    private static ObservableSource generateImageMessageSource(ChatMessageBuilder builder) {
        return Observable.just(
                generateOneImageMessage(builder)
        );
    }

    /**
     * Only files under the user root path are deleted. When no root is known, any given file is
     * deleted.
     */
    private void deleteLocalFile(File localFile) {
        if (localFile == null)
            return;
        String absPath = localFile.getAbsolutePath();
        String root = FileUtil.getUserRootPath();
        // Delete local file only if it's our own file.
        boolean shouldDel = false;
        if (root == null) {
            shouldDel = true;
        } else {
            if (absPath.startsWith(root))
                shouldDel = true;
        }
        if (shouldDel) {
            localFile.delete();
        }
    }

    private void emitImageMessage(Uri imageUri, String content, String withUser, String to, String from,
                                  int destroyTime, String messageType, ChatMessage replyMessage,
                                  ObservableEmitter emitter) {
        // Emits exactly one message and then completes. The last argument passes no extra message.
        emitter.onNext(
                generateOneImageMessage(imageUri, content, withUser, to, from,
                        destroyTime, messageType, replyMessage, null)
        );
        emitter.onComplete();
    }

    /**
     * If a message with the same unique id is already stored, the stored copy is returned, so a
     * duplicate stanza is never parsed twice. Stanzas that are not media and not text-like yield
     * null.
     */
    private ChatMessage parseChatMessage(Stanza packet) {
        if (!(packet instanceof Message)) {
            Log.w("MessageManager", "packet is not message, don't parse this message.");
            return null;
        }
        Message message = (Message) packet;
        Map<String, Object> map = JivePropertiesManager.getProperties(message);

        String uniqueID = (String) map.get("message.prop.id");
        ChatMessage chatMsg = getOneMessageByUniqueId(uniqueID);
        if (chatMsg != null) {
            return chatMsg;
        }
        String ctrlType = (String) map.get("message.prop.ctrl.msgtype");
        String chattype = (String) map.get("message.prop.chattype");
        String type = (String) map.get("message.prop.type");
        if ("image".equals(ctrlType) || "audio".equals(ctrlType) || "video".equals(ctrlType) ||
                "file".equals(ctrlType)) {
            // Media in a generalized single chat goes through the chat parser, and media in any
            // other chat type goes through parseAttachmentMessage.
            if (ChatMessage.isGeneralizedSingleMessage(chattype)) {
                chatMsg = parseAttachChatMessage(message);
            } else {
                chatMsg = parseAttachmentMessage(message);
            }
        } else if ("message.prop.type.chat".equals(type)
                || "card".equals(ctrlType)
                || "redpocket".equals(ctrlType)
                || "articles".equals(ctrlType)
                ) {
            chatMsg = parseTextChatMessage(message);
        } else {
            Log.w("MessageManager", "ctrlType:" + ctrlType + " chatType:" + chattype + " type:" + type);
        }

        return chatMsg;
    }

    private static String getWithFromCursor(Cursor cur, int idx) {

        int columnIndex = cur.getColumnIndex("with");
        String with = cur.getString(columnIndex);
        return with;
    }


    /**
     * Returns null when the message must be ignored: the sender or group is unknown for an
     * encrypted message, group decryption yields nothing, any exception occurs while decrypting,
     * or the content does not parse as an Attachment. Callers must handle null.
     */
    private static ChatMessage parseAttachmentMessage(Message m) {
        Map<String, Object> pp = JivePropertiesManager.getProperties(m);

        String fromJid = getJid(m, true);
        String myName = AppConfigManager.getInstance().getUsername();
        String fName = fromJid.split("@")[0];

        String time = (String) pp.get("message.prop.time");
        String with = (String) pp.get("message.prop.with");
        String destu = (String) pp.get("message.prop.destroy");
        String attention = (String) pp.get("message.prop.attention");
        String security = (String) pp.get("message.prop.security");
        String chatType = (String) pp.get("message.prop.chattype");
        String type = (String) pp.get("message.prop.ctrl.msgtype");
        String uniqueId = (String) pp.get("message.prop.id");
        String groupVersion = (String) pp.get("message.prop.akey");
        String timestamp = (String) pp.get("message.prop.timestamp");
        String bat = (String) pp.get("message.prop.at");
        String sourceMT = (String) pp.get("message.prop.source_device");
        String refUid = (String) pp.get("message.prop.ref_uid");
        long refSeqNO = parseRefSeq(pp);
        String refSrc = (String) pp.get("message.prop.ref_src");
        String refBody = (String) pp.get("message.prop.ref_body");
        String refMsgHead = (String) pp.get("message.prop.ref_original_msg_head");
        String refMsgType = (String) pp.get("message.prop.ref_original_msg_type");
        String seqNO = (String) pp.get("message.prop.seqNo");
        String msgStorage = (String) pp.get("message.prop.storage");
        ChatMessage cm = new ChatMessage();
        cm.setUniqueId(uniqueId);

        // A stanza whose sender local part equals our username is our own message from another
        // device. It is stored as sent and already read.
        if (myName.equals(fName)) {
            cm.setDir("send_message");
            cm.setReadStatus("read");
        } else {
            cm.setDir("recv_message");
        }

        long encryptVersion = -1;
        Object v = pp.get("message.prop.encryptVer");
        if (v instanceof Long) {
            encryptVersion = (long) v;
        } else if (v instanceof String) {
            encryptVersion = Long.parseLong((String) v);
        }
        long seqL = -1;
        // A missing or non-numeric seqNo leaves the sequence at -1, and the stanza XML is logged.
        try {
            seqL = Long.parseLong(seqNO);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.w("MessageManager", "this message is:" + m.toXML());
        }

        // parse messageseq no
        cm.setmSeqNO(seqL);
        cm.setFrom(fromJid);
        cm.setWith(with);
        cm.setDestroy(destu);
        cm.setmAttention(attention);
        cm.setFromHD(sourceMT);
        cm.setMsgStorage(msgStorage);
        // parse be @ users list
        String targetAtList = null;
        // An "attention" message targets everyone, so the at-list becomes just our own username.
        // For username "u1" this gives ["u1"]. Invalid JSON is logged and the list is left unset.
        if ("attention".equals(attention)) {
            targetAtList = "[\"" + AppConfigManager.getInstance().getUsername() + "\"]";
        } else {
            targetAtList = bat;
        }

        try {
            cm.setmBeAtJidsList((JSONArray) JSON.parse(targetAtList));
        } catch (JSONException e) { // may be a illegal json...
            Log.w("MessageManager", "receive one at_message,parse be at jids failed");
        }

        cm.setChatType(chatType);
        cm.setSecurity(security);
        boolean needCheck = "encryption".equals(cm.getSecurity());
        setSecurity(cm, needCheck);


        cm.setContent("");


        String locTime;
        // A missing time falls back to the current local date. A missing timestamp is derived from
        // whichever time was chosen.
        if (time == null || time.length() == 0) {
            locTime = TimeUtils.getCurDateStr();
            Log.e("MessageManager", "time is error!  local time:" + locTime);
        } else {
            locTime = time;
        }

        String t = null;
        if (timestamp == null || timestamp.isEmpty()) {
            t = TimeUtils.dateToStr(locTime);
        } else {
            t = timestamp;
        }
        cm.setTime(locTime);
        cm.setTimestamp(t);

        cm.setType(type);
        if (security == null) {
            Log.w("MessageManager", "this illegal message" + m.toXML());
        }
        String content = m.getBody();
        String extra = null;
        if (needCheck) {
            try {
                //是否有该加密版本的key
                boolean hasKey = AKeyManager.getInstance().isIncluded(encryptVersion);
                User contact;
                if (myName.equals(fName)) {
                    contact = UserManager.getInstance().getUserMe();
                } else {
                    contact = UserManager.getInstance().getUserInfoByName(fName, hasKey,!hasKey);
                }
                // The group is looked up by the local part of "with". An unknown group drops the
                // message.
                String groupName = with.split("@")[0];
                Group g = GroupManager.getInstance().getGroupBySimpleName(groupName);

                if (contact == null) {
                    Log.w("MessageManager", "this guy do not in this group,ignore this message" + m.toXML());
                    return null;
                } else if (null == g) {
                    Log.w("MessageManager", "g is null so will ignore this msg");
                    return null;
                }
                cm.setSecurity(security);
                if (hasKey) {
                    cm.setEncryptVer(encryptVersion);
                    cm.setE2EMessage(Akeychat.E2EMessage.parseFrom(Base64Codec.decode(m.getBody())));
                    String[] s;
                    s = AKeyManager.getInstance().decryptGroup(g, cm, refBody, refMsgHead);
                    if (null == s) {
                        Log.w("MessageManager", "encrypted data is null so ignore this msg");
                        return null;
                    }
                    // The group decryption result is read positionally: [0] content, [1]
                    // replied-to body, [2] extra. Shorter arrays leave the missing parts null.
                    content = s[0];
                    refBody = s.length > 1 ? s[1] : null;
                    extra = s.length > 2 ? s[2] : null;
                } else { //no key for this version: decrypt with the working key if there is one
                    if (AKeyManager.getInstance().getWorkingAKey() != null) {
                        content = AKeyManager.getInstance().decryptData(contact, m.getBody(), groupVersion).trim();
                        if (!TextUtils.isEmpty(refBody)) {
                            refBody = AKeyManager.getInstance().decryptData(contact, refBody, groupVersion).trim();
                        }
                    } else {
                        Log.w("MessageManager", "working key is null parse g file");
                        content = m.getBody();
                        cm.setSecurity("raw_encryption");
                        cm.setStatus("hide");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            Log.i("MessageManager", "not encryption");
            cm.setSecurity(security);
        }

        cm.setContent(content);
        if (!"raw_encryption".equals(security)) {
            Attachment att = Attachment.loads(content);
            // Attachment content must parse, otherwise the whole message is dropped.
            if (null == att) {
                Log.w("MessageManager", "att is null");
                return null;
            }
            boolean isTmp = att.isReadOnly();
            // Reply data is filled only when ref uid, source and body are all non-empty. replyMe
            // is set when the source local part equals our username.
            if (!TextUtils.isEmpty(refUid) && !TextUtils.isEmpty(refSrc) && !TextUtils.isEmpty(refBody)) {
                //if the reply user is me ,then mark message
                if (AppConfigManager.getInstance().getUsername().equals(refSrc.split("@")[0])) {
                    cm.setReplyInfo("replyMe");
                }
                fillReplyAttachment(cm, att, refUid, refSrc, refBody, refMsgType, extra, refSeqNO);
            }
            if ("image".equals(type) || "video".equals(type)) {
                String filePath;
                // The origin uri is kept only for antiShot 1. Such images are also named by their
                // origin key below, while others use the plain key.
                if (att.getAntiShot() != 1) {
                    att.setOriginUri("");
                }
                //是否是视频
                if ("video".equals(type)) {
                    //发往视频文件地址
                    filePath = FileUtil.getVideoPathByWith(with);

                    if ("recv_message".equals(cm.getDir())) {
                        cm.setContent(StringUtils.getStrByResId(StringResourceIds.get_a_video));
                    } else {
                        cm.setContent(StringUtils.getStrByResId(StringResourceIds.you_send_a_video));
                    }

                    //拼接解密后的本地视频uri
                    String srcUri = FileUtil.getVideoPathByWith(with) + att.getKey() + ".decr";
                    if (!isWithinFolder(filePath, srcUri)) {
                        Log.w("MessageManager", "attachment path is outside its folder");
                        return null;
                    }
                    att.setSrcUri(srcUri);

                } else {
                    //发往图片文件地址
                    filePath = FileUtil.getImagePathByWith(with, isTmp);
                    //handle tmp picture
                    if (att.getOriginTextLen() != 0) {
                        if ("recv_message".equals(cm.getDir())) {
                            cm.setContent(StringUtils.getStrByResId(StringResourceIds.get_a_burn_message));
                        } else {
                            cm.setContent(StringUtils.getStrByResId(StringResourceIds.you_send_a_burn));
                        }
                    } else {
                        if ("recv_message".equals(cm.getDir())) {
                            cm.setContent(StringUtils.getStrByResId(StringResourceIds.get_a_picture));
                        } else {
                            cm.setContent(StringUtils.getStrByResId(StringResourceIds.you_send_a_picture));
                        }
                    }

                    String filename = ImageUtil.getLocalSrcImageNameByKey((1 == att.getAntiShot()) ? att
                            .getOriginKey() : att.getKey());
                    if (!isWithinFolder(filePath, filePath + filename)) {
                        Log.w("MessageManager", "attachment path is outside its folder");
                        return null;
                    }
                    att.setSrcUri(FileUtil.getImagePathByWith(with, isTmp) + filename);
                }


                //拼接解密后的本地资源缩略图
                String path = ImageUtil.getLocalSrcImageNameByKey(att.getThumbKey());
                // The thumbnail lives in the same directory as the main file, for both image and
                // video. Its key comes from the message, so the path is checked against that folder.
                if (!isWithinFolder(filePath, filePath + path)) {
                    Log.w("MessageManager", "attachment path is outside its folder");
                    return null;
                }
                att.setThumbUri(filePath + path);

                cm.setAttachment(att);
                cm.setStatus("success");
                // Image and video return here with status success, so the audio and file handling
                // below never runs for them.
                return cm;
            }

            if ("audio".equals(type)) {
                if ("recv_message".equals(cm.getDir())) {
                    cm.setContent(StringUtils.getStrByResId(StringResourceIds.get_a_voice));
                } else {
                    cm.setContent(StringUtils.getStrByResId(StringResourceIds.you_send_a_voice));
                }
                // Encrypted audio is stored with a ".decr" suffix and plain audio without it. Any
                // other security value leaves the src uri unset.
                if ("encryption".equals(security)) {
                    String path = ImageUtil.getLocalSrcImageNameByKey(att.getKey());
                    att.setSrcUri(FileUtil.getAudioPathByWith(with) + path + ".decr");
                } else if ("plain".equals(security)) {
                    String path = ImageUtil.getLocalSrcImageNameByKey(att.getKey());
                    att.setSrcUri(FileUtil.getAudioPathByWith(with) + path);
                } else {
                    Log.w("MessageManager", "other security type:" + security);
                }
                // The audio path is built from the message's key, so it is checked against the
                // audio folder.
                if (("encryption".equals(security) || "plain".equals(security))
                        && !isWithinFolder(FileUtil.getAudioPathByWith(with), att.getSrcUri())) {
                    Log.w("MessageManager", "attachment path is outside its folder");
                    return null;
                }
            } else if ("file".equals(type)) {
                if ("recv_message".equals(cm.getDir())) {
                    cm.setContent(StringUtils.getStrByResId(StringResourceIds.get_a_file));
                } else {
                    cm.setContent(StringUtils.getStrByResId(StringResourceIds.you_send_a_file));
                }
                // File attachments start as not downloaded. A thumbnail path is set only for
                // encryption or plain security.
                att.setFileStatus("undownload");
                if (!TextUtils.isEmpty(att.getThumbKey())) {
                    String path = ImageUtil.getLocalSrcImageNameByKey(att.getThumbKey());
                    if (!isWithinFolder(FileUtil.getUserFilePath(), FileUtil.getUserFilePath() + path)) {
                        Log.w("MessageManager", "attachment path is outside its folder");
                        return null;
                    }
                    if ("encryption".equals(security)) {
                        att.setThumbUri(FileUtil.getUserFilePath() + path);
                    } else if ("plain".equals(security)) {
                        att.setThumbUri(FileUtil.getUserFilePath() + path);
                    }
                }
            }
            cm.setAttachment(att);
        }

        // When the received security is raw_encryption, the status keeps whatever was set earlier.
        if (!"raw_encryption".equals(security)) {
            cm.setStatus("success");
        }

        return cm;
    }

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
            applyReplyAttachment(message, refUniqueId, refServer, refBody, refMsgType, null, refSeq);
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
            message = parseGroupCommonMessage(packet);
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
            message = parseAttachmentMessage(packet);
            // The attachment is downloaded only when the caller asks for it and the message parsed.
            if (downloadAttachment && message != null) {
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
                Group group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(with));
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
            applyReplyAttachment(message, refUniqueId, refServer, replyBody, refMsgType, replyHead, refSeq);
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
            chatMessage = parseTextChatMessage(message);
        } else if ("screenshot".equals(ctrlType)) {
            chatMessage = parseSinglePlainMessage(message);
        } else if ("image".equals(ctrlType) || "audio".equals(ctrlType) || "video".equals(ctrlType) || "file".equals(ctrlType)) {
            chatMessage = parseAttachChatMessage(message);
            // The attachment download is synchronous, so the caller's thread blocks until it
            // returns. A dropped message has nothing to download.
            if (isGetThumbnail && chatMessage != null) {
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
    private HashMap<String, PureLinkInfo> pureLinkInfoMap; //保存Url 对应的链接信息
    //每个会话最近一次触发拉取时的消息序号
    private static Map lastPullSeqNoMap=new HashMap<>();
    private ConcurrentMap<String, AKTopic> topicMap;//话题缓存
    private boolean flag;

    /**
     * 广播消息表的列索引缓存,首次读取时初始化
     * Cached cursor positions for six columns. Each stays -1 until initColumnIndexes runs.
     */
    private abstract static class CursorColumnIndex{
        static boolean columnsInitialized;
        static short idColumn=-1;
        static short contentTypeColumn=-1;
        static short destroyColumn=-1;
        static short timestampColumn=-1;
        static short attachColumn=-1;
        static short targetsColumn=-1;

        /**
         * Arguments must come in the order id, content type, timestamp, destroy, attach, targets;
         * timestamp comes before destroy. The indexes are cached statically after the first
         * cursor, so every later cursor must have the same column layout.
         * Needs at least six values, or an ArrayIndexOutOfBoundsException is thrown before
         * columnsInitialized is set.
         */
        static void initColumnIndexes(short... indexes){
            idColumn=indexes[0];
            contentTypeColumn=indexes[1];
            timestampColumn=indexes[2];
            destroyColumn=indexes[3];
            attachColumn=indexes[4];
            targetsColumn=indexes[5];
            columnsInitialized=true;
        }
    }
        /**
         * 预加载会话消息:未读较多时从已读位置开始拉取一屏,并拉取最新的一屏
         * @param info
         * @throws Exception
         */
    public static List<ChatMessage> preLoadSessionMsg(Akeychat.ChatSessionInfo info,AKSessionBean as0) throws Exception{
        // Fields come from info when it is present; as0 is read only when info is null, including
        // the chat type below.
        if (info==null&&as0==null){
            return null;
        }
        long lastSeqNo=info!=null?info.getLastMessageSeqNo():as0.getLastMessageSeqNo();
        long readSeq=info!=null?info.getLastReadSeqNo():as0.getReadServerSeq();
        int unreadCount=info!=null?info.getUnReadCount():as0.getUnread();
        int cFetchLastSeq=20;
        long pullStartSeq=-1;
        String sessionId=info!=null?info.getSessionId():as0.getSessionId();
        long differ;
        AKSessionBean as=info!=null? SessionManager.getInstance().getAKSessionBySessionId(info.getSessionId()):as0;

        // Work out the read position and the unread gap. A positive local read seq wins over a
        // smaller server value. With no read seq, the unread count stands in. Example: last 120,
        // unread 50 gives read 70 and differ 50.
        if (as!=null){

            if (as.getReadServerSeq()>0){
                readSeq=Math.max(as.getReadServerSeq(),readSeq);
                differ=lastSeqNo-readSeq;
            }else if (readSeq<=0){
                int tmpu=unreadCount>0?unreadCount:as.getUnread();
                differ=tmpu;
                readSeq=lastSeqNo-differ;

            }else {
                differ=lastSeqNo-readSeq;
            }

        }else {
            if (readSeq<=0){
                differ=unreadCount;
                if (differ>=lastSeqNo){
                    readSeq=0;
                }else if (unreadCount>0){
                    readSeq=lastSeqNo-differ;
                }else {
                    differ=20;
                    readSeq=-1;
                }
            }else {
                differ=lastSeqNo-readSeq;
            }

        }
        // A gap over 40 gets two pages of 20 that cannot overlap. Example: read 30, last 100 gives
        // 20 from 30 and 20 ending at 100. Otherwise a single newest page of max(differ, 20) is
        // used, so differ 35 gives 35 and differ 10 gives 20.
        if (differ>40){

            pullStartSeq=readSeq;
            cFetchLastSeq=-20;
        }else {
            cFetchLastSeq=-Math.max((int)differ,cFetchLastSeq);
        }

        boolean isSingleChat=info!=null?(info.getType()==Akeychat.ChatType.SingleChat):"single".equals(as0.getChatType());

        List<ChatMessage> retMosLast = null;
        List<ChatMessage> retMosFirst = null;

        if (pullStartSeq>=0){
            // The pull methods reject a start of 0, so a read position of 0 starts at 1.
            pullStartSeq=pullStartSeq==0?1:pullStartSeq;

            retMosFirst=isSingleChat?pullSingleChatMessage(sessionId, pullStartSeq, -cFetchLastSeq,"single")
                    :pullGroupChatMessage(sessionId, pullStartSeq, -cFetchLastSeq);
        }
        if (retMosFirst!=null){
            retMosLast=retMosFirst;
        }
        List<ChatMessage> retMosNewest=isSingleChat?pullSingleChatMessage(sessionId, lastSeqNo, cFetchLastSeq,"single"):pullGroupChatMessage(sessionId, lastSeqNo, cFetchLastSeq);
        if (retMosNewest!=null&&!retMosNewest.isEmpty()){
            // The newest page is appended to the list returned by the first pull, giving the
            // read-position page first and the newest page after it.
            if (retMosLast!=null){
                retMosLast.addAll(retMosNewest);
            }else {
                retMosLast=retMosNewest;
            }
        }
        Log.i("MessageManager","***with:"+sessionId+",newPullStartSeq:"+pullStartSeq+",fetchedMsg:"+(retMosLast==null?"null":""+retMosLast.size())+",pullStartSeq:"+lastSeqNo+",pageSize:"+cFetchLastSeq);

        return retMosLast;
    }

        /**
         * 根据同步结果预加载消息
         * @param response
         */
        public static void preloadMessage(Akeychat.ChangedMessageSyncResponse response){
            if (response==null){
                Log.w("MessageManager","sync response is null");
                return;
            }

            List<Akeychat.ChatSessionInfo> cslistFromResp=new ArrayList<>();
            List<Akeychat.ChatSessionInfo> addedSessions=response.getAddedSessionListList();
            List<Akeychat.ChatSessionInfo> updatedSessions=response.getUpdatedSessionListList();
            if (addedSessions!=null){
                cslistFromResp.addAll(addedSessions);
            }
            if (updatedSessions!=null){
                cslistFromResp.addAll(updatedSessions);
            }

            if (cslistFromResp.size()==0){
                Log.w("MessageManager","empty sync result do not preload session message");
                return;
            }
            // Cancel the previous subscription, so only the latest sync result drives the preload.
            // A zero-delay timer moves the work onto RxJava's computation scheduler.
            if (flushDisposable!=null&&!flushDisposable.isDisposed()){
            flushDisposable.dispose();
        }
        flushDisposable=Observable.timer(0, TimeUnit.MILLISECONDS).subscribe(aLong -> {
            Log.i("MessageManager","preload task run in thread:"+Thread.currentThread().getName());
            Iterator it=cslistFromResp.iterator();
            List<PreloadTask> plList=new ArrayList();
            List<PreloadTask> puList=new ArrayList();
            while (it.hasNext()){
                Akeychat.ChatSessionInfo csinfo=(Akeychat.ChatSessionInfo)it.next();
                long lastSeqNo=csinfo.getLastMessageSeqNo();
                String peerName=csinfo.getPeername();
                AKSessionBean as=SessionManager.getInstance().getAKSessionBySessionId(csinfo.getSessionId());
                // Skip sessions whose local fetched last seq already reaches the server's last
                // seq.
                if (as!=null&&as.getFetchedLastSeqNo()>=csinfo.getLastMessageSeqNo()){
                    continue;
                }

                PreloadTask t = new PreloadTask();
                t.status=PreloadTask.statusPrepared;
                if (as!=null){
                    // createdTime carries the fetched last seq and errorCount the unread count.
                    // retryCount is set below to the queue priority.
                    t.createdTime=as.getFetchedLastSeqNo();
                }

                t.sessionInfo=csinfo;
                t.errorCount=csinfo.getUnReadCount();
                //未读会话优先加载
                if (t.errorCount>0){
                    puList.add(t);
                }else {
                    plList.add(t);
                }
                Log.i("MessageManager","synced session info ,last-seq-no:"+lastSeqNo+",peer name:"+peerName);


            }
            /**
             * 未读会话排到最前面
             */
            if (preloadQueue==null){
                // Higher retryCount is polled first, because the comparator negates the
                // difference. The +1 keeps the initial capacity at least 1 when every session was
                // skipped. The queue is unbounded, so later batches may exceed this size.
                preloadQueue=new PriorityBlockingQueue(puList.size()+plList.size()+1,(t1,t2)->-(((PreloadTask)t1).retryCount-((PreloadTask)t2).retryCount));
            }else {
                // A new batch drops tasks from the previous batch that have not been polled yet.
                preloadQueue.clear();
            }

            if (puList.size()>0){


            Iterator it0=puList.iterator();
            while (it0.hasNext()){
                PreloadTask p=(PreloadTask) it0.next();
                // Each task takes the current priority, and the counter then drops by one. Unread
                // tasks are queued first, so they get higher values and keep their insertion
                // order.
                p.retryCount=PreloadTask.getCurrentPriority();
                PreloadTask.reducePriority();
                preloadQueue.put(p);

            }
            }else {
                Log.w("MessageManager","there is nothing unread session");
            }


            if (plList.size()>0){
                Iterator it1=plList.iterator();
                while (it1.hasNext()){
                    PreloadTask p=(PreloadTask) it1.next();
                    p.retryCount=PreloadTask.getCurrentPriority();
                    PreloadTask.reducePriority();
                    preloadQueue.put(p);

                }
            }else {
                Log.w("MessageManager","there is nothing all read session");
            }
           List fetchedMessages=null;
            int preCount=0;
            do{
                // The task stays at the head while it is processed and is removed only at the end
                // of the pass. A null peek ends the loop when the queue is empty.
                PreloadTask p=(PreloadTask)preloadQueue.peek();
                if (p==null){
                    Log.w("MessageManager","p b is null");
                    break;
                }

                Akeychat.ChatSessionInfo info=p.sessionInfo;
                p.status=PreloadTask.statusFetching;

                Akeychat.ChatType chatType=info.getType();

                if (chatType==Akeychat.ChatType.GroupChat||chatType==Akeychat.ChatType.SingleChat){
                    // The preload size limit counts only group and single chats. Channel, bot and
                    // notification sessions are always pulled with 20 from their last seq.
                    if (AppConfig.INSTANCE.preLoadSessionMsgSize()>preCount){
                        try {
                            fetchedMessages=preLoadSessionMsg(info,null);
                        } catch (Exception e) {
                            AkeyChatUtils.logException(e);
                            fetchedMessages=null;
                        }
                        preCount++;
                    }else {
                        fetchedMessages=null;
                    }

                }else if (chatType==Akeychat.ChatType.ChannelChat){
                    fetchedMessages=pullSingleChatMessage(info.getSessionId(),info.getLastMessageSeqNo(),-20L,"channel");
                }else if (chatType==Akeychat.ChatType.BotChat){

                    fetchedMessages=pullSingleChatMessage(info.getSessionId(),info.getLastMessageSeqNo(),-20L,"bot");
                }else if (chatType==Akeychat.ChatType.NotificationChat){
                 if ("notification_workflow".equals(info.getPeername())){
                      fetchedMessages=pullSingleChatMessage(info.getSessionId(),info.getLastMessageSeqNo(),-20L,"approval_notice");
                  }else if ("notification_friendsandmucrooms".equals(info.getPeername())){
                        fetchedMessages=pullSingleChatMessage(info.getSessionId(),info.getLastMessageSeqNo(),-20L,"approval_notice");
                  }else {
                        Log.w("MessageManager","other unknown NotificationChat type ignore:"+info.toString());
                  }
                }else {
                    Log.w("MessageManager","other unknown chat type ignore:"+info.toString());
                }
                p.status=PreloadTask.statusFinished;
                if (fetchedMessages==null||fetchedMessages.isEmpty()){
                    Log.w("MessageManager","fetched nothing message do not send event:"+info.getSessionId()+",size :"+preCount);
                }else {

                    Log.i("MessageManager","we preload session message count:"+fetchedMessages.size());
                    try {
                        // Only newly added sessions with unread messages get their time moved. The
                        // time comes from the earliest unread message sent by someone else.
                        if (addedSessions.contains(info)&&info.getUnReadCount()>0){
                            Iterator iterator=fetchedMessages.iterator();
                            long lastSuccessMsgTimeStamp=0;
                            //取他人发来的未读消息中最早的时间
                            while (iterator.hasNext()){
                                IMMessage m0=(ChatMessage)iterator.next();

                                if ("unread".equals(m0.getReadStatus())&&!UserManager.getInstance().getUserMe().getJID().equals(m0.getFrom())){
                                    long mtime=Long.parseLong(m0.getTimestamp());

                                    // Keep the smallest timestamp seen so far.
                                    if (lastSuccessMsgTimeStamp!=0&&lastSuccessMsgTimeStamp<mtime){
                                        continue;
                                    }
                                    lastSuccessMsgTimeStamp=mtime;
                                }
                            }
                            String combineWith="";

                            if (Akeychat.ChatType.GroupChat.equals(chatType)) {
                                combineWith=StringUtils.getGroupNameBySimpleName(info.getPeername());
                            }else if (Akeychat.ChatType.SingleChat.equals(chatType)){
                                combineWith=info.getPeername();
                                // A single-chat peer name without "@", or an empty one, is turned
                                // into a jid first.
                                if (TextUtils.isEmpty(combineWith)||!combineWith.contains("@")){
                                    combineWith=StringUtils.getJidByName(combineWith);
                                }
                            }else if (Akeychat.ChatType.ChannelChat.equals(chatType)){
                                combineWith= AkeyChatUtils.getChannelJid(info.getPeername());
                            }else if(Akeychat.ChatType.BotChat.equals(chatType)){
                                combineWith= AkeyChatUtils.getBotJid(info.getPeername());
                            }else if (Akeychat.ChatType.NotificationChat.equals(chatType)){
                                if (info.getPeername().startsWith("notification_workflow")){
                                    combineWith=ApprovalNotifier.Companion.getInstance().getApprovalNotificationWith();
                                }else if (info.getPeername().startsWith("notification_friendsandmucrooms")){
                                    combineWith= FriendsMucNotifier.Companion.getInstance().getNotificationWith();
                                }
                            }


                                Log.debug("更新",  "with "+combineWith+",time is "+lastSuccessMsgTimeStamp);
                                if (!TextUtils.isEmpty(combineWith)&&lastSuccessMsgTimeStamp>0){
                                    SessionManager.getInstance().updateSessionTimeByWith(combineWith,lastSuccessMsgTimeStamp);
                                }
                        }

                    } catch (Exception e) {
                        AkeyChatUtils.logException(e);
                    }
                    EventBusHelper.sendEvent(new SessionEvent(info.getSessionId()));
                }
                Log.i("MessageManager","load session message complete,state:"+p.status+",priority:"+p.retryCount+",unread:"+p.errorCount+",un do size:"+preloadQueue.size());

                preloadQueue.poll();
            }while (!preloadQueue.isEmpty());
            Log.i("MessageManager","preload task is finished");


        }, err -> {
                onPreloadError(err);

            });
    }


    /**
         * 检查消息序号与本地已拉取序号之间是否有缺失,有则延迟一分钟后拉取缺失的消息
         * @param cm 消息
         */

    @SuppressLint("CheckResult")
    public static void pullChatMessageIfNecessary(ChatMessage cm,String exclude0) {
        if (cm==null){
            Log.w("MessageManager","illegal params cancel pull,,cursor msg:"+cm);
            return;
        }
        if (cm.getmSeqNO()<1){
            Log.w("MessageManager","do not pull any message for illegal seq:"+cm.getmSeqNO());
            return;
        }
        String with=cm.getWith();

        AKSessionBean as=SessionManager.getInstance().getAKSession(with);
        if (as==null){
            Log.w("MessageManager","session info is null");
            return;
        }
        String sessionId=as.getSessionId();
        long dbLastSeqNo=as.getFetchedLastSeqNo();
        long cursorSeqNo=cm.getmSeqNO();
        // vlueKey counts the sequence numbers missing between the local fetched last and the
        // cursor. Example: fetched 10, cursor 15 gives 4 missing (11 to 14) and a pull from 11.
        // Fetched 10, cursor 11 gives 0, so nothing is pulled.
        long differ=cursorSeqNo-dbLastSeqNo;
        long vlueKey=differ-1;

        if (vlueKey<1){
            Log.w("MessageManager","do not need load more message,l-sno:"+dbLastSeqNo+",c-sno:"+cursorSeqNo);
            as.setFetchedLastSeqNo(cursorSeqNo);
            SessionManager.getInstance().updateSessionFetchedInfoAsync(as.getFetchedFirstSeqNo(),as.getFetchedLastSeqNo(),with);
            return;
        }
        Log.i("MessageManager","start pull b-o a msg,lastsn:"+dbLastSeqNo+",cursn:"+cursorSeqNo+",offset:"+vlueKey);

        List<ChatMessage> retList=new ArrayList<ChatMessage>((int)differ);
        // Single-element arrays let the lambda and the pull share values it can change, because a
        // lambda can only capture effectively final locals.
        long[] pullStartSeq=new long[1];
        long firstSeq=pullStartSeq[0]=dbLastSeqNo+1;
        // A fetched last of -1 gives a start of 0, which the pulls reject, so it starts at 1.
        if (firstSeq==0){
            pullStartSeq[0]=1;
        }
        long newFetchSize=Math.min(cursorSeqNo-pullStartSeq[0],200L);
        long[] nextPullSeq={pullStartSeq[0]};
        // The cursor is recorded before the in-flight check, so a call that returns early still
        // stores its cursor.
        lastPullSeqNoMap.put(with,cursorSeqNo);
        Boolean isSessionFetch= (Boolean) fetchingSessions.get(with);
        // While the flag is set for this session, later calls only record their cursor and return.
        if (Boolean.TRUE.equals(isSessionFetch)){
            Log.i("MessageManager","pullMessageLock is true, stop pulled msg");
            return;
        }
        fetchingSessions.put(with,Boolean.TRUE);
            // The pull starts after one minute on the io scheduler.
            Flowable
                    .just(Long.valueOf(cursorSeqNo))
                    .delay(1, TimeUnit.MINUTES)
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())
                    .subscribe((l)->  pullLostMessages(with,pullStartSeq,as,exclude0,sessionId,nextPullSeq,retList,l));
        }

    public static List<ChatMessage> pullChatMessageStatus(String with, long dbLastSeqNo, long maxSeqNo) {
            return pullChatMessageStatus(with,dbLastSeqNo,maxSeqNo,false);
    }

    public static List<ChatMessage> pullGroupChatMessage(String sessionId,long pullStartSeq,long fetchCount){
        // Returns null rather than an empty list for an empty session id or a start of 0 or less,
        // so callers must check for null.
        if (TextUtils.isEmpty(sessionId)||pullStartSeq<=0){
            Log.w("MessageManager","illegal params cancel pull,group session id:"+sessionId+",seqNO:"+pullStartSeq);
            return null;
        }

        return pullGroupMessages(sessionId,pullStartSeq,fetchCount);

    }



    public static List<ChatMessage> pullSingleChatMessage(String sessionId,long pullStartSeq,long pageSize,String biztype){
        // Returns null rather than an empty list for an empty session id or a start of 0 or less,
        // so callers must check for null.
        if (TextUtils.isEmpty(sessionId)||pullStartSeq<=0){
            Log.w("MessageManager","illegal params cancel pull,session id:"+sessionId+",seqNO:"+pullStartSeq);
            return null;
        }

       return pullSingleMessages(sessionId,pullStartSeq,pageSize,biztype);

    }
    HashMap chatCache=new HashMap();


    /**
     * A null topic is ignored, and the map is created on first use.
     */
    private  void cacheTopic(AKTopic t){
        if (t==null){
            return;
        }

        if (topicMap==null){
            topicMap=new ConcurrentHashMap();
        }
        topicMap.put(getTopicKey(t),t);
    }


    /**
     * Stores the link info under key. The article's content url maps to pending message ids in
     * list. At most one message, the first one that is not already an article, gets the article
     * fields and is saved. Returns null if none qualifies.
     */
    private ChatMessage attachArticleInfo(String key,String surl,HashMap list,PureLinkInfo linkInfo) {
        pureLinkInfoMap.put(key,linkInfo);
        PureLinkInfo.Article article=linkInfo.getArticleInfo();
        // Without article info, only the message for surl is looked up.
        if (article==null){
            return getOneMessageByUniqueId(surl);
        }
        Log.w("MessageManager",article.toString());
        List<String> ids = (List<String>) list.get(article.getContent_url());
        // Iterate over a copy, because the matched id is removed from the original list inside the
        // loop.
        List<String> tids=new ArrayList<>();
        tids.addAll(ids);
        boolean success=false;
        ChatMessage ms=null;
        for (String id:tids){
            ChatMessage m=getOneMessageByUniqueId(id);
            Attachment attachment = m.getAttachment();
            if (attachment!=null){
                if (ChatMessage.isArticle(attachment)){
                    continue;
                }
            }else {
                attachment=new Attachment();
                m.setAttachment(attachment);
            }
            ids.remove(id);

            attachment.setArticleTitle(article.getTitle());
            attachment.setArticleTitleImg(article.getTitle_img_url());
            attachment.setArticleDescription(article.getDescription());
            attachment.setArticleContentUrl(article.getContent_url());
            ms=m;
            getInstance().updateIMMessage(ms);
            success=true;
            break;
        }
        if (!success){
            ms=null;
        }
        return ms;

    }


    private static ChatMessage parseGroupCommonMessage(Message packet) {
        return parseGroupTextChatMessage(packet,false);
        }
    /**
     * 按序号从服务端拉取单条消息,bref为true时同时更新本地消息
     */
    public static ChatMessage queryChatMessageFromServer(String with,long seqNO,String from,boolean bref) {
        Log.w("MessageManager","one message's e2e-head is null we need get it from server:"+seqNO);
        Akeychat.ChatSessionMessageGetResponse resp = null;
        // A missing session also throws inside this try, and the result is null.
        try {
            // Asks for exactly one message starting at seqNO.
            resp = getChatSessionResponse(SessionManager.getInstance().getAKSession(with).getSessionId(),seqNO,1L);
        } catch (Exception e) {
            Log.w("MessageManager","get response is null");
            e.printStackTrace();
            return null;
        }


        List<ChatMessage> onLineMessage=parseSessionMessages(resp,from);
        if(onLineMessage!=null&&!onLineMessage.isEmpty()){

            // Only the first parsed message is used.
            ChatMessage mp = onLineMessage.get(0);
            if(bref){
                getInstance().updateIMMessage(mp);
            }
            return mp;
        }


        return null;
    }



    private BroadcastBaseMessage assembleBroadcastMessage(Cursor cursor) {

        BroadcastBaseMessage retMo=null;
        long mLocalId;
        String mType;
        long mTimestamp;
        String mDestroy;
        String mAttachment;
        String mTargets;

        if (cursor==null){
            new Exception("cursor is null assemble chat-msg failed").printStackTrace();
            return null;
        }

        // getColumnIndex gives -1 for a missing column. That value is cast to short and cached
        // like any other index.
        if (!CursorColumnIndex.columnsInitialized){
            CursorColumnIndex.initColumnIndexes((short) cursor.getColumnIndex("_id"),
                    (short) cursor.getColumnIndex("msg_content_type"),
                    (short) cursor.getColumnIndex("timestamp"),
                    (short) cursor.getColumnIndex("destroy"),
                    (short) cursor.getColumnIndex("broadcast_attach"),
                    (short) cursor.getColumnIndex("targets"));
        }

        mLocalId=cursor.getLong(CursorColumnIndex.idColumn);
        mType=cursor.getString(CursorColumnIndex.contentTypeColumn);
        mTimestamp=cursor.getLong(CursorColumnIndex.timestampColumn);
        mDestroy=cursor.getString(CursorColumnIndex.destroyColumn);
        mAttachment=cursor.getString(CursorColumnIndex.attachColumn);
        mTargets=cursor.getString(CursorColumnIndex.targetsColumn);


        // The content type picks the subclass. Every subclass gets the same row values.
        if ("text".equals(mType)){
            retMo=new BroadcastTxtMessage(mType,mTimestamp,mDestroy,mAttachment,mTargets);
        }else if ("image".equals(mType)){

            retMo=new BroadcastImageMessage(mType,mTimestamp,mDestroy,mAttachment,mTargets);
        }else if ("video".equals(mType)){
            retMo=new BroadcastVideoMessage(mType,mTimestamp,mDestroy,mAttachment,mTargets);
        }else if ("audio".equals(mType)){
            retMo=new BroadcastAudioMessage(mType,mTimestamp,mDestroy,mAttachment,mTargets);
        }else if ("file".equals(mType)){
            retMo=new BroadcastFileMessage(mType,mTimestamp,mDestroy,mAttachment,mTargets);
        }else if ("card".equals(mType)){
            retMo=new BroadcastCardMessage(mType,mTimestamp,mDestroy,mAttachment,mTargets);
        }
        retMo.setId(mLocalId);
        return retMo;
    }

    /**
     * Reads the "value" column of the cursor's current row as a JSON array; a null cursor gives
     * null.
     */
    private static JSONArray parseValueArray(Cursor cursor, int index) {
        JSONArray json = null;
        if (cursor != null) {
            json = JSON.parseArray(cursor.getString(cursor.getColumnIndex("value")));
        }
        return json;
    }

    /**
     * A null response gives null; otherwise every message in the response is parsed with the given
     * session type.
     */
    private static List parseSessionMessages(Akeychat.ChatSessionMessageGetResponse response, String type) {
        if (response == null) {
            Log.w("MessageManager", "response is null parse session message failed");
            return null;
        }
        List<Akeychat.IMMessage> messageList = response.getMsgsList();
        return parseMessageList(messageList, type);
    }



    /**
     * Posts the sign result first, then marks the message with this unique id as finished in
     * remindManager; msg must not be null.
     */
    public static void remindSendEventFinish(ChatMessage msg, TokenException e) {
        //手动调用事件
        EventBusHelper.sendEvent(new SignResultEvent(msg, e));
        remindManager.remindOneMsgFinish(msg.getUniqueId());
    }

    /**
     * Returns false when the queue was never created, the id is empty, or no cancellable task
     * exists for the session.
     */
    public static boolean removePreloadTask(String sessionId) {
        if (MessageManager.preloadQueue == null) {
            Log.w("MessageManager", "preload queue is empty");
            return false;
        }
        if (TextUtils.isEmpty(sessionId)) {
            Log.w("MessageManager", "session id is empty,so do not cancel preload task");
            return false;
        }
        // Checks if the queue contains the target object.
        Iterator i = preloadQueue.iterator();
        while (i.hasNext()) {
            PreloadTask task = (PreloadTask) i.next();//得到每一个对象
            // Only a task that is not fetching may be cancelled, and a null status counts as not
            // fetching. Only the first such task is removed, and the method returns at once, so
            // iteration never goes on after the queue changes.
            if (task.sessionInfo.getSessionId().equals(sessionId) && !PreloadTask.statusFetching.equals(task.status)) {
                Log.i("MessageManager", "not fetching session message so we cancel this task:"+sessionId);
                return preloadQueue.remove(task);
            }
        }
        Log.w("MessageManager", "can not find target task:"+sessionId);
        return false;
    }

    private ChatMessage assembleChatMessage(Cursor cursor) {
        if (cursor == null) {
            new Exception("cursor is null assemble chat-msg failed").printStackTrace();
            return null;
        }
        // Column indexes are read from the first cursor seen and cached in static fields. Every
        // later cursor must use the same projection, or fields are read from the wrong columns. A
        // column missing from that first cursor is stored as -1.
        if (!ChatMessageColumns.initialized) {
            ChatMessageColumns.initColumns((short) cursor.getColumnIndex("_id"), //columns indexes of the chat table
                    (short) cursor.getColumnIndex("unique_id"),
                    (short) cursor.getColumnIndex("chatType"),
                    (short) cursor.getColumnIndex("content"),
                    (short) cursor.getColumnIndex("type"),
                    (short) cursor.getColumnIndex("destroy"),
                    (short) cursor.getColumnIndex("attention_msg"),
                    (short) cursor.getColumnIndex("dir"),
                    (short) cursor.getColumnIndex("src"),
                    (short) cursor.getColumnIndex("src_hd"),
                    (short) cursor.getColumnIndex("readStatus"),
                    (short) cursor.getColumnIndex("status"),
                    (short) cursor.getColumnIndex("security"),
                    (short) cursor.getColumnIndex("timestamp"),
                    (short) cursor.getColumnIndex("with"),
                    (short) cursor.getColumnIndex("attachment"),
                    (short) cursor.getColumnIndex("replyInfo"),
                    (short) cursor.getColumnIndex("at_msg"),
                    (short) cursor.getColumnIndex("enc_ver"),
                    (short) cursor.getColumnIndex("e2e_head"),
                    (short) cursor.getColumnIndex("seq_no"),
                    (short) cursor.getColumnIndex("mimo_type"),
                    (short) cursor.getColumnIndex("storage"),
                    (short) cursor.getColumnIndex("bot_type"),
                    (short) cursor.getColumnIndex("bot_msg"),
                    (short) cursor.getColumnIndex("content_translate"),
                    (short) cursor.getColumnIndex("translate_status"),
                    (short) cursor.getColumnIndex("source_lan"),
                    (short) cursor.getColumnIndex("original_content"));
        }

        ChatMessage retMessage = new ChatMessage();

        retMessage.setId(cursor.getString(ChatMessageColumns.columnIndex0));
        retMessage.setUniqueId(cursor.getString(ChatMessageColumns.columnIndex1));
        retMessage.setChatType(cursor.getString(ChatMessageColumns.columnIndex2));
        String type = cursor.getString(ChatMessageColumns.columnIndex4);
        // "unknown" rows show a localized hint instead of their stored content. "articles" and
        // "mimo_text" leave content unset here; "articles" takes it from the attachment column
        // below.
        if ("unknown".equals(type)) {
            retMessage.setContent(StringUtils.getStrByResId(StringResourceIds.unknown_msg_hint));
        } else if ("articles".equals(type) || "mimo_text".equals(type)) {
        } else {
            retMessage.setContent(cursor.getString(ChatMessageColumns.columnIndex3));
        }
        retMessage.setType(type);
        // Branches are tested in order. The "session_type_notification" chat-type check is reached
        // only when the type matched none of the earlier branches. It also comes before the red
        // packet branches, so a "redpocket" row in such a session gets a notification bean, not a
        // red packet body.
        if ("card".equals(type)) {
            retMessage.loadsCardInfo(retMessage.getContent());
        } else if ("muc_vote".equals(type)){
            retMessage.loadVoteInfoFromContent(retMessage.getContent());
        } else if ("muc_review".equals(type)){
            retMessage.loadReviewInfoFromContent(retMessage.getContent());
        }else if ("sip_call".equals(type)){
            retMessage.setCallLog(CallLog.loads(retMessage.getContent()));
        } else if ("voip_call".equals(type)) {
            retMessage.setCallLog(CallLog.loads(retMessage.getContent()));
        } else if ("ak_call".equals(type) || "ak_mcu_call".equals(type)) {
            AKCallInfo info =  GsonHolder.akGson().fromJson(retMessage.getContent(), AKCallInfo.class);
            retMessage.setCallInfo(info);
        }else if ("webpage".equals(type)){
            retMessage.loadShareInfoFromContent(retMessage.getContent());
        } else if ("notification".equals(type)){
            retMessage.setApprovalNoticeInfo(retMessage.getContent());
        }else if ("session_type_notification".equals(retMessage.getChatType())){
            retMessage.setNotificationBean(retMessage.getContent(),retMessage.getType());
        }else if ("redpocket".equals(type)){
            RedPacketMessageBody msgBody = GsonHolder.akGson().fromJson(retMessage.getContent(), RedPacketMessageBody.class);
            retMessage.setRedPacketMessageBody(msgBody);
        }else if ("tips_redpocket".equals(type)){

            retMessage.setRedPacketTipsBody(RedPacketMessageManager.newInstance().parseTips(retMessage.getContent()));
        }
        retMessage.setDestroy(cursor.getString(ChatMessageColumns.columnIndex5));
        retMessage.setmAttention(cursor.getString(ChatMessageColumns.columnIndex6));
        retMessage.setDir(cursor.getString(ChatMessageColumns.columnIndex7));
        retMessage.setFrom(cursor.getString(ChatMessageColumns.columnIndex8));
        retMessage.setFromHD(cursor.getString(ChatMessageColumns.columnIndex9));
        retMessage.setReadStatus(cursor.getString(ChatMessageColumns.columnIndex10));
        retMessage.setStatus(cursor.getString(ChatMessageColumns.columnIndex11));
        String security = cursor.getString(ChatMessageColumns.columnIndex12);
        retMessage.setSecurityBySecurityOptions(security);
        retMessage.setAKeyTypeBySecurityOptions(security);


        // Encrypted rows whose security options carry no AKey type fall back to "akey.sw", the
        // same default setSecurity uses when there is no working key.
        if (TextUtils.isEmpty(retMessage.getAKeyType()) && "encryption".equals(retMessage.getSecurity())) {
            retMessage.setAKeyType("akey.sw");
        }
        retMessage.setTimestamp(cursor.getString(ChatMessageColumns.columnIndex13));
        retMessage.setWith(cursor.getString(ChatMessageColumns.columnIndex14));
        String bodyStr = cursor.getString(ChatMessageColumns.columnIndex15);
        // The attachment column holds the content for "articles", is ignored for "mimo_text", and
        // is parsed as an Attachment for every other type.
        if (bodyStr != null) {
            if ("articles".equals(type)) {
                retMessage.setContent(bodyStr);
            } else if ("mimo_text".equals(type)){

            } else {
                Attachment attachment = Attachment.loads(bodyStr);//新建对象，并解析json
                retMessage.setAttachment(attachment);
            }
        }

        retMessage.setReplyInfo(cursor.getString(ChatMessageColumns.columnIndex16));
        String atMsgString = cursor.getString(ChatMessageColumns.columnIndex17);
        long encVer = cursor.getLong(ChatMessageColumns.columnIndex18);
        retMessage.setEncryptVer(encVer);
        // The E2E head is parsed only for encryption versions that AKeyManager lists. A null or
        // malformed blob leaves the head unset, and the message is still returned.
        if (AKeyManager.getInstance().isIncluded(encVer)) {//判断ver是否在list中
            byte[] buffer = cursor.getBlob(ChatMessageColumns.columnIndex19);
            if (buffer != null) {
                try {
                    Akeychat.E2EMessageHead head = Akeychat.E2EMessageHead.parseFrom(buffer);
                    retMessage.setE2EHead(head);
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
            }
        }
        retMessage.setmSeqNO(cursor.getLong(ChatMessageColumns.columnIndex20));
        // A value that fails to parse, or is not a JSON array, is logged and the mention list
        // stays unset.
        if (!TextUtils.isEmpty(atMsgString)){
            try {
                retMessage.setmBeAtJidsList((JSONArray) JSON.parse(atMsgString));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        retMessage.setMimoTalkChatType(cursor.getString(ChatMessageColumns.columnIndex21));
        // The reads of storage, bot_type and bot_msg are wrapped, so a failed column read only
        // logs and the rest of the message still loads.
        try {
            retMessage.setMsgStorage(cursor.getString(ChatMessageColumns.columnIndex22));
        }catch(Exception e){
            Log.e("MessageManager","maybe the sql is old");
        }
        retMessage.setContent_translate(cursor.getString(ChatMessageColumns.columnIndex25));
        retMessage.setTranslateStatus(cursor.getInt(ChatMessageColumns.columnIndex26));
        retMessage.setOriginal_content(cursor.getString(ChatMessageColumns.columnIndex28));
        retMessage.setSourceLan(cursor.getString(ChatMessageColumns.columnIndex27));
        // A row with an empty type returns here, so bot_type and bot_msg are never set for it.
        if (TextUtils.isEmpty(retMessage.getType())){
            return retMessage;
        }else if(retMessage.getType().equals("sign_in")){

            // The content, Base64-decoded, holds a MucSignInInfo. On success the content
            // becomes the sign-in text; on failure the raw content is kept.
            try {
                Akeychat.MucSignInInfo info = Akeychat.MucSignInInfo.parseFrom(Base64Codec.decode(retMessage.getContent()));
                retMessage.setInInfo(info);
                retMessage.setContent(info.getSigninMessage());
            } catch (Exception e) {
                e.printStackTrace();
                Log.w("MessageManager","parse message body failed");
            }
        }
        try {
            retMessage.setBot_type(cursor.getString(ChatMessageColumns.columnIndex23));
        }catch (Exception e){
            Log.e("MessageManager","get bot_type failed , "+ e.getMessage());
        }
        try {
            retMessage.setBot_original_msg(cursor.getString(ChatMessageColumns.columnIndex24));
        }catch (Exception e){
            Log.e("MessageManager","get bot_msg failed , "+ e.getMessage());
        }
        return retMessage;
    }

    private BroadcastBaseMessage getBroadcastMessage(Cursor cursor,int dataType) {
        return assembleBroadcastMessage(cursor);
    }

    /**
     * Null input gives null, while an empty list gives an empty list.
     */
    private static List parseMessageList(List list, String type) {
        if (list == null) {
            Log.w("MessageManager", "we query nothing message");
            return null;
        }
        List<ChatMessage> messageList = new ArrayList<>();
        long pre = System.currentTimeMillis();
        for (Object object : list) {
            Akeychat.IMMessage imMessage = (Akeychat.IMMessage) object;
            if (imMessage == null) {
                Log.w("MessageManager", "im msg is null skip it");
                continue;
            }
            // Content is trimmed before it is parsed as a packet.
            org.jivesoftware.smack.packet.Message msg = parsePacket(imMessage.getContent().trim());
            ChatMessage message = null;
            if ("single".equals(type) ||
                    "channel".equals(type) ||
                    "bot".equals(type) ||
                    "approval_notice".equals(type) ||
                    "session_type_notification".equals(type) ||
                    "feedback".equals(type)) {
                Log.debug("dbgfeed", "msg is " + msg.toXML());
                message = parseSingleChatMessage(msg, false);
            } else if ("group".equals(type)) {
                message = parseGroupChatMessage(msg, false);
            }
            // Types other than the single-like ones and "group" leave message null and are skipped
            // here.
            if (message == null) {
                Log.w("MessageManager", "after parse content ,chat message is null,seqNO:" + imMessage.getSeqNo() + ",im msg:" + imMessage.toString());
                continue;
            }
            long seqNO = message.getmSeqNO();
            // Read status always comes from the server status here and overrides whatever the
            // parse set. The flag is true for messages sent from this side.
            message.setReadStatus(transformMessageStatus(imMessage.getStatus(), "send_message".equals(message.getDir())));
            // A seqNO of -1 is only logged; the message is still kept.
            if (-1L == seqNO) {
                Log.w("MessageManager", "this message seqNO is empty," + msg.toXML());
            }
            messageList.add(message);
        }
        Log.i("MessageManager", "check parse msg,consume time:" + (System.currentTimeMillis() - pre) + ",count:" + messageList.size());

        return messageList;
    }

    /**
     * The lock covers only building the Observable. The save runs on each subscription, outside
     * the lock, so subscribing twice saves twice.
     */
    public static synchronized Observable<Boolean> saveAndSendMessage(ChatMessage message) {
        return Observable.create(e -> {
            MessageManager.saveMessageAndNotify(message, e);
        });
    }

    public static synchronized Observable<Boolean> saveAndSendMessages(List<ChatMessage> list) {
        return Observable.create(e -> {
            MessageManager.saveMessagesAndNotify(list, e);
        });
    }

    //region 发送已读回执
    public static void setReadToServer(ArrayList<String> array, String from, String chatType) {
        // With the privacy switch off, nothing is sent and local read status stays unchanged.
        if (!AppConfigManager.getInstance().getPrivacyRecvAndReadSwitch()) {
            Log.w("MessageManager", "switch is off,do not send read receipts");
            return;
        }
        if ("group".equals(chatType) && !AppConfigManager.getInstance().isSupportGroupReceipt()) {
            return;
        }
        Handler handler = null;
        if ("single".equals(chatType) || "channel".equals(chatType) || "bot".equals(chatType) || "approval_notice".equals(chatType)
                || "session_type_notification".equals(chatType)) {
            handler = new MessageReadReceiptsHandler(from, array);
        } else if ("unstable".equals(chatType)) {
            handler = new UnstableReadReceiptsHandler(from, array);
        } else if ("group".equals(chatType)) {
            Group g = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(from));
            // A group at or above the size limit gets no receipt, so with a limit of N a group of
            // exactly N members is skipped. A group that is not found (null) still gets one.
            if (g != null && g.getRealGroupMemberCount() >= AppConfig.INSTANCE.supportGroupReceiptMaxSize()) {
                Log.i("MessageManager", "group member count more than " + AppConfig.INSTANCE.supportGroupReceiptMaxSize());
                return;
            }
            StringBuilder logidList = new StringBuilder();
            if (array != null) {
                for (int i = 0; i < array.size(); i++)
                {
                    // The log string starts with a comma: ["a","b"] gives ",a,b".
                    logidList.append(",");
                    logidList.append(array.get(i));
                }
            }
            handler = new GroupReadReceiptHandler(array, from);
            Log.i("MessageManager", "recv group chat read receipt action" + logidList.toString());
        } else if ("feedback".equals(chatType)) {
            handler = new FeedbackReadReceiptsHandler(array, from);
        } else {
            Log.w("MessageManager", "unknown message type want to send read receipt.");
        }
        if (handler != null) {
            addHandlerIntoSender(handler);
            // Local rows are marked read only when a handler was queued, so an unknown chat type
            // changes nothing.
            batchUpdateMessageStatus("read", array);//回执
        }
    }

    /**
     * Plain messages clear the AKey type. Encrypted ones take the working key's type, or "akey.sw"
     * when there is no working key.
     */
    public static void setSecurity(ChatMessage message, boolean withEncrypt) {
        if (withEncrypt) {
            message.setSecurity("encryption");
            AKey key = AKeyManager.getInstance().getWorkingAKey();
            message.setAKeyType(key != null ? key.getType() : "akey.sw");
        } else {
            message.setSecurity("plain");
            message.setAKeyType(null);
        }
    }

    /**
     * Keys are peers ("with") and values are _id limits: {"u1": "120"} deletes the rows of u1 with
     * _id below 120. Values of 0 or less are skipped. A value that is not an integer throws before
     * setTransactionSuccessful, so the whole batch rolls back.
     */
    private void deleteOldMessages(HashMap<String,String> messages,String dbTable) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        try {
            db.beginTransaction();
            for (Map.Entry<String, String> entry : messages.entrySet()) {
                if (Integer.parseInt(entry.getValue()) > 0) {
                    Log.w("MessageManager", "start delete:" + entry.getKey() + "," + entry.getValue());
                    db.execSQL("delete from " + dbTable + " where with=?" + " and _id <?", new Object[]{entry.getKey(), entry.getValue()});
                }
            }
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
     * Emits the whole list once, then completes.
     */
    private void emitBroadcastMessageList(ObservableEmitter<List<BroadcastBaseMessage>> e) {
        e.onNext(getBroadcastMessageList());
        e.onComplete();
    }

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
    private static final String TABLE_CHATHIS = "im_msg_his";
    private static final String TABLE_CHATREF = "im_msg_ref";
    /**
     * A message with this status is deleted by batchUpdateMessages instead of updated.
     */
    private static final String MESSAGE_STATUS_DELETE = "delete";
    /**
     * Maps a key to its parent topic array; filled by addToTransformMap.
     */
    private HashMap<String, String[]> topicCache = new HashMap<>();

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
    public void addDBHandler(Handler handler) {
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
        addDBHandler(() -> deleteMessagesByUniqueIds(uniqueId));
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

        long re = getInstance().insert(TABLE_CHATREF, getInstance().messageToContentValues(msgList));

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
        boolean result = false;
        // Only a remote-destroy status moves a message that is not yet in on_destroy to it.
        if ("someone_remote_destroyed".equals(newsendStatVal)
                || "all_remote_destroyed".equals(newsendStatVal)) {
            if (!"on_destroy".equals(src.getStatus())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 根据是否存在进行过滤
     */
    public void checkLocalMessage() {
        addDBHandler(new Handler() {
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
                    } else if (ApprovalNotifier.Companion.getInstance().getApprovalNotificationWith()
                            .equals(session)) {
                        Log.i(TAG, "is approval notification ignore");
                    }else if(FriendsMucNotifier.Companion.getInstance().getNotificationWith().equals(session)){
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
            return TopMessageManager.INSTANCE.confirm(sessionID,msgseq);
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

    /*
    转发消息转换表
     */
    private HashMap<String, HashMap<String, HashMap<String, String[]>>> currentTransformTable = new HashMap<>();
    private Map chatRecords;


    /**
     * Null is logged and ignored. On the main thread the work is handed to addDBHandler and goes
     * through postProcessMessage. On any other thread deleteAttachment runs right away.
     */
    public void deleteChatMessageAttachment(final ChatMessage chatMessage) {
        if (chatMessage == null) {
            Log.w("MessageManager", "message is null delete attachment failed");
            return;
        }
        if (AkeyChatUtils.isMainThread()) {
            addDBHandler(() -> postProcessMessage(chatMessage));
        } else {
            deleteAttachment(chatMessage);
        }
    }

    public boolean deleteClassifyFromServer(long id) {
        XMPPConnection conn = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        if (conn == null) {
            Log.w("MessageManager", "connection is null when delete classify");
            return false;
        }
        // Returns true only when the server answers with return code 0. A non-zero code throws
        // AKStrException with the server's description. No reply within the default timeout
        // returns false. A missing connection returns false before anything is sent.
        MiYunDirectoryDeleteIQ iq = new MiYunDirectoryDeleteIQ(id);
        // The collector is created before the IQ is sent, so a reply that arrives quickly is still
        // caught by the stanza-id filter.
        StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));
        try {
            conn.sendStanza(iq);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
            throw new IQException(IQException.OFFLINE);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Stanza result = null;
        try {
            // nextResult gives null when the timeout passes, which falls through to the final
            // return false. Only an interrupt while waiting is reported as TIMEOUT.
            result = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new IQException(IQException.TIMEOUT);
        }
        // Any reply that is not a MiYunDirectoryDeleteIQ also ends in false.
        if (result instanceof MiYunDirectoryDeleteIQ) {
            Akeychat.MiyunDirectoryDeleteResponse resp = ((MiYunDirectoryDeleteIQ) result).getResponse();
            if (resp.getResult().getReturnCode() != 0) {
                throw new AKStrException(resp.getResult().getDescription());
            } else {
                return true;
            }
        }
        return false;
    }

    /*
     * delete the messages of a session.
     * */

    public void deleteSessionMessage(String jid) {
        deleteSessionMessage(jid, false);
    }

    //停止消息服务
    public void destroy() {
        if (dbWorker != null) {
            Log.d("MessageManager", "dbWork destroy");
            dbWorker.destroy();
            dbWorker = null;
        }
        if (xmppSender != null) {
            Log.w("MessageManager", "destroy xmpp-sender");
            xmppSender.destroy();
            xmppSender = null;
        }
        if (xmppRecver != null) {
            Log.w("MessageManager", "destroy xmpp-recver");
            xmppRecver.destroy();
            xmppRecver = null;
        }
        if (dbHelper != null) {
            dbHelper.closeDatabase(null);
            dbHelper = null;
        }
        EventBusHelper.unregister(this);
        initialized = false;
    }

    public Handler doRecvSingleTxtOrCardMsg(final Message packet, final String threadId) {
        return new TextMessageReceiveHandler(packet, (chatMessage) -> onMessageReceived(threadId, packet, chatMessage));
    }

    public void executeHandler(Handler handler) {
        addHandlerIntoRecver(handler);
    }

    /**
     * 查找会话中序号不小于 seqNo 的第一条消息
     *
     * @param msgId 会话 jid
     * @param seqNo 起始序号
     * @return
     */
    public ChatMessage findClosestMessageWithSeq(String msgId, long seqNo) {
        if (msgId == null) {
            return null;
        }
        ChatMessage chatMessage = null;
        try {
            String sql = "SELECT * FROM im_msg_his WHERE with = ? " +
                    " AND seq_no >= ? " + " AND status!=\"hide\" " + " ORDER BY seq_no ASC LIMIT 1";
            String[] args = {msgId, "" + seqNo};
            chatMessage = (ChatMessage) queryForObject(getChatMessageRowMapper(), sql, args);
        } catch (Exception ex) {
            AkeyChatUtils.logException(ex);
        }
        return chatMessage;
    }

    public ChatMessage generalMsgForward(ChatMessage msg, Object obj, boolean shareUU, boolean transmit, String msgId) {
        ChatMessage message = null;
        // Anything that is not a Group is cast to User. Feedback-master users get the "feedback"
        // chat type instead of "single".
        String to, chatType;
        if (obj instanceof Group) {
            Group group = (Group) obj;
            chatType = "group";
            to = group.getName();
        } else {
            User user = (User) obj;
            to = user.getJID();
            if (user.isFeedBackMaster()) {
                chatType = "feedback";
            } else {
                chatType = "single";
            }
        }
        // forward text msg
        if ("text".equals(msg.getType())) {
            String originalCont = msg.getContent();
            if (!TextUtils.isEmpty(originalCont)) {
                // NUL characters are stripped from forwarded text. If stripping leaves nothing
                // (content "\0\0"), the original content is kept.
                String content = originalCont.replace("\0", "");
                if (!TextUtils.isEmpty(content)) {
                    originalCont = content;
                }
            }
            message = generateOneTextMessage(originalCont, chatType, to,
                    msg.getDestroy(), null, "");
            getInstance().handleTopicInText(message.getContent(), to,
                    message.getChatType());
        } else if ("image".equals(msg.getType())) {
            message = createForwardImageMessage(to, chatType, msg, shareUU);
        } else if ("video".equals(msg.getType())) {
            Attachment attachment = msg.getAttachment();
            String srcUrl = attachment.getSrcUri();
            String imgUrl = attachment.getThumbUri();
            putMdlpInfo(srcUrl, msg);
            // The ".decr" suffix is dropped from the thumbnail only when both the attachment
            // version and the server's file encryption version are non-zero.
            if (attachment.getVerson() != 0 && AppConfigManager.getInstance()
                    .getServer().getFile_encrypt_ver() != 0) {
                imgUrl = attachment.getThumbUri().replace(".decr", "");
            }
            message = createVideoMessage(Uri.parse(srcUrl), Uri.parse(imgUrl),
                    msg.getDestroy(), shareUU ? null : msg, attachment.getAttType(),
                    to, chatType);
        } else if ("card".equals(msg.getType())) {
            message = createCardMessage(msg.getContent(), to, chatType);
        } else if ("file".equals(msg.getType())) {
            putMdlpInfo(msg.getAttachment().getSrcUri(), msg);
            message = generateFileMessageForForward(msg, to, chatType, shareUU, false);
        } else if ("articles".equals(msg.getType())) {
            IMMessage.ArticleMsgInfo articleMsgInfo = (IMMessage.ArticleMsgInfo) msg.getArticlesInfo().get(0);
            message = generateOneArticleMessage(articleMsgInfo, chatType, to);
        } else if ("webpage".equals(msg.getType())) {
            message = resetMessageForForward(msg, to, chatType);
        } else {
            Log.i("MessageManager", "other msg type");
        }
        // File and video forwards keep the source message's status. Other types keep the status
        // their builder set.
        if ("file".equals(msg.getType()) || "video".equals(msg.getType())) {
            message.setStatus(msg.getStatus());
        }
        //设置属性,使其独立于原消息存在
        if (message.getAttachment() != null) {
            // The attachment is round-tripped through dumps/loads so the forwarded message does
            // not share an Attachment object with the source.
            message.setAttachment(Attachment.loads(message.getAttachment().dumps(false)));
        }

        // A caller-supplied msgId replaces the generated unique id before saving, so the stored
        // row carries it.
        if (!TextUtils.isEmpty(msgId)) {
            message.setUniqueId(msgId);
        }
        // The local id is the value returned by saveIMMessage, turned into a string.
        message.setId(getInstance().saveIMMessage(message) + "");
        message.setNewTransform(transmit);
        return message;
    }

    public ChatMessage generateOneFileMessage(Uri fileUri, String to,
                                              String chatType, String destruct, String attention, ChatMessage pMsg, boolean zip, boolean withMiYun) {

        String filePath = fileUri.toString();
        // If the Uri string is not a usable file path, it is resolved through FileUtil.getPath
        // with the application context.
        if (!FileUtil.checkPathValid(filePath)) {
            filePath = FileUtil
                    .getPath(AppContextHolder.get(), fileUri);
        }

        Log.i("MessageManager", "send file uri: " + fileUri
                + ", destroy: " + destruct + " to: " + to+",abp:"+filePath+",isDir:"+zip+",do not zip:"+withMiYun);
        return generateOneFileMessage(filePath, to, chatType, destruct, attention, pMsg, zip, withMiYun);
    }

    //转发的时候生成一个新的消息
    public ChatMessage generateOneFileMessageForTransform(String to,
                                                          String chatType, String destruct, String attention, ChatMessage pMsg) {
        // build a file message
        ChatMessage chatMessage = new ChatMessage();

        long rightTime = TimeUtils.getRightTime();
        boolean needEncryption = AkeyChatUtils.needEncryption(chatType, to);
        chatMessage.setReadStatus("read");
        chatMessage.setDir("send_message");
        chatMessage.setFrom(UserManager.getInstance().getUserMe().getJID());
        chatMessage.setType("file");
        // "antiShot" is stored as "burn_after_read". Every other destruct value is stored
        // unchanged.
        if ("antiShot".equals(destruct)) {
            chatMessage.setDestroy("burn_after_read");
        } else {
            chatMessage.setDestroy(destruct);
        }
        if (needEncryption) {
            chatMessage.setEncryptVer(1L);
        }
        chatMessage.setmAttention(attention);
        chatMessage.setContent(StringUtils.getStrByResId(StringResources.you_send_a_file));
        chatMessage.setTime(TimeUtils.getDate(rightTime));
        chatMessage.setTimestamp(rightTime + "");
        chatMessage.setSecurity(needEncryption ? "encryption" : "plain");
        setSecurity(chatMessage, needEncryption);
        chatMessage.setChatType(chatType);
        chatMessage.setWith(to);
        // The attachment comes from the source message rather than a fresh upload. This message is
        // built only and is not saved here.
        chatMessage.setAttachment(pMsg.getAttachment());
        if (!TextUtils.isEmpty(pMsg.getMsgStorage())) {
            // changePreId gets the source message's unique id. The new unique id is generated only
            // afterwards.
            chatMessage.setMsgStorage(changePreId(pMsg.getMsgStorage(), pMsg.getUniqueId()));
        }
        chatMessage.setUniqueId(StringUtils.genMessageUniqueId());
        return chatMessage;
    }

    public Observable<ChatMessage> generateOneImageMessageByRx(final Uri imgUri, final String to,
                                                  final String chatType, final String destroy, final String attention,
                                                  final int att_type, final String extraInfo, ChatMessage pMsg) {

        return Observable.create(e -> emitImageMessage(imgUri, to, chatType, destroy, attention, att_type, extraInfo, pMsg, e));
    }

    /*
     *generate one tips message and save it to database. not send message to server.(show only locally)  用于页面显示
     * */

    public ChatMessage generateOneTipsMessage(String from, String with, String chatType,
                                              String dir, long time, String tipText, boolean showAll) {
        // Groups limited by the member-hide property get no tips unless showAll is set. In that
        // case null is returned and nothing is saved or posted. The group id is the part of "with"
        // before "@", so "g1@x" gives "g1".
        if ("group".equals(chatType) && !showAll) {
            String gid = with.split("@")[0];
            if (GroupManager.getInstance().isLimitedByMemberHideProperty(gid)) {
                Log.w("MessageManager", "this group is limited do not handle it:" + with + "," + tipText);
                return null;
            }
        }

        String CurrentTime = TimeUtils.getDate(time);

        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setUniqueId(StringUtils.genMessageUniqueId());
        chatMessage.setDestroy("never_burn");
        chatMessage.setDir(dir);
        chatMessage.setFrom(from);
        chatMessage.setWith(with);
        chatMessage.setTime(CurrentTime);
        chatMessage.setTimestamp(Long.toString(time));
        chatMessage.setContent(tipText);
        chatMessage.setStatus("success");
        chatMessage.setReadStatus("unread");
        chatMessage.setSecurity("plain");//生成tips,安全性置为明文
        chatMessage.setType("tips");
        chatMessage.setChatType(chatType);

        // The tip is saved before the event is posted, so listeners receive a message that already
        // has its database id.
        long id = saveIMMessage(chatMessage);
        chatMessage.setId(id + "");

        EventBus.getDefault().post(new ChatMessageChangeEvent(chatMessage, true, false));
        return chatMessage;
    }

    /**
     * Loads every row of the history table. Returns null if the query fails.
     */
    public List<ChatMessage> getAllMessages() {
        List<ChatMessage> list = null;
        try {
            String sql = "select * from im_msg_his";
            list = queryForList(getChatMessageRowMapper(), sql, new String[]{});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    public List<ChatMessage> getAllRawEncrMessage() {
        List<ChatMessage> list = null;
        try {
            // Matches "raw_encryption" anywhere in the security column. Rows whose content is
            // exactly "hide" are excluded. Results run oldest first.
            String sql = "SELECT * FROM im_msg_his WHERE security LIKE ? " + "AND content!=? " + " ORDER BY timestamp ASC";
            String[] args = {"%raw_encryption%", "hide"};
            list = queryForList(getChatMessageRowMapper(), sql, args);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    public Observable<ChatMessage> getArticleParseProcess(ChatMessage message, String url) {
        // The message's unique id is recorded under the url before any fetch. Every message
        // sharing that url can then be updated from one result through attachArticleInfo.
        String key = message.getUniqueId();
        HashMap<String, List<String>> hashMap = getArticles();
        if (hashMap.get(url) == null) {
            List<String> list = new ArrayList<>();
            list.add(key);
            hashMap.put(url, list);
        } else {
            hashMap.get(url).add(key);
        }
        Observable<PureLinkInfo> observable = null;
        if (pureLinkInfoMap == null) {
            pureLinkInfoMap = new HashMap<>();
        }
        PureLinkInfo pureLinkInfo = pureLinkInfoMap.get(url);
        if (pureLinkInfo != null) {
            // A cached result with a non-zero return code returns null instead of an Observable,
            // so callers must check for null.
            if (pureLinkInfo.return_code != 0) {
                Log.w("MessageManager", "return code is not 0:" + pureLinkInfo);
                return null;
            }
            Log.w("MessageManager", "do not parse this url again:" + url);
            // A cached successful result is replayed without a network request.
            observable = Observable.create(e -> emitPureLinkInfo(pureLinkInfo, e));
        } else {
            Server server = AppConfigManager.getInstance().getServer();
            // The request goes over https to the app server host and port from the current Server
            // config.
            String baseUrl = "https://" + server.getAppSrvHost() + ":" + server.getAppSrvPort() + "/";
            OkHttpClient okHttpClient = HttpURLTools.getOkHttpClientBuilder(baseUrl
                    , AppConfigManager.getInstance().getAccessToken(), false).build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            Log.i("MessageManager", "check parse url invoke");
            RequestParseContentUrl request = retrofit.create(RequestParseContentUrl.class);

            observable = request.getParseResult(url);
        }
        return observable.map((Function<PureLinkInfo, ChatMessage>) pureLink -> attachArticleInfo(url, key, hashMap, pureLink));
    }

    public HashMap<String, List<String>> getArticles() {
        if (articles == null) {
            articles = new HashMap<>();
        }
        return articles;
    }

    public List<BroadcastBaseMessage> getBroadcastMessageList() {
        StringBuilder sb = new StringBuilder();
        List<BroadcastBaseMessage> listModel = null;
        try {
            sb.append("SELECT * FROM ").append("broadcast_msg");
            long head = System.currentTimeMillis();
            // Null arguments are passed because the query has no placeholders. Returns null if the
            // query fails.
            listModel = queryForList((cursor, index) -> assembleBroadcastMessage(cursor), sb.toString(), null);
            long end = System.currentTimeMillis();
            if (listModel != null) {
                Log.w("MessageManager", "query broadcast time diff:" + (end - head) + ",count:" + listModel.size());
            }
        } catch (Exception ex) {
            Log.e("MessageManager", "query message list excp");
            ex.printStackTrace();
        }
        return listModel;
    }

    public Observable<List<BroadcastBaseMessage>> getBroadcastMessageListWithRx() {
        return Observable.create(this::emitBroadcastMessageList);
    }

    public DataBaseHelper.RowMapper<ChatMessage> getChatMessageRowMapper() {
        return (row, rowNum) -> cursorToChatMessage(row, rowNum);
    }

    public AsimMiYunClassifyItem getClassifyItem(long id) {
        return getClassifyItems().get(id);
    }

    public ArrayList<AsimMiYunClassifyItem> getClassifyItemList() {
        final HashMap<Long, AsimMiYunClassifyItem> classifyItems = getClassifyItems();
        return new ArrayList<>(classifyItems.values());
    }

    public HashMap<Long, AsimMiYunClassifyItem> getClassifyItems() {
        if (classifyItems == null) {
            classifyItems = new HashMap<>();
        }
        return classifyItems;
    }

    public Map<String, String> getCollectMsg() {
        if (chatRecords == null) {
            chatRecords = new HashMap<>();
        }
        return chatRecords;
    }

    /**
     * Returns 0 when there is no database helper, which cannot be told apart from a query that
     * counts zero rows.
     */
    public synchronized int getCount(String sql, String[] params) {
        DataBaseHelper dataBase = getDbHelper();
        if (dataBase != null) {
            return getDbHelper().getCount(sql, params);
        }
        Log.w("MessageManager", "get count failed for null db helper,sql:" + sql + ",args:" + params);
        return 0;
    }

    /**
     * This returns the live table, so changes made by callers are seen by this manager.
     */
    public HashMap<String, HashMap<String, HashMap<String, String[]>>> getCurrentTransformTable() {
        return currentTransformTable;
    }

    public String getFileMsgStatus(String id) {
        String status = null;
        String sql = "select attachment from im_msg_his where unique_id=?";
        // Returns null when the row or its attachment cannot be read.
        String attachmentStr = (String) queryForObject((cursor, index) -> getAttachmentColumn(cursor, index), sql, new String[]{id});
        Attachment attachment = Attachment.loads(attachmentStr);
        if (attachment != null) {
            status = attachment.getFileStatus();
        }
        Log.i("MessageManager", "status:" + status + " id :" + id);
        return status;
    }

    public ForwardCreator getForwardCreator() {
        return remindManager;
    }

    /**
     * Returns null, not an empty Observable, when no session exists for gid.
     */
    public Observable<ArrayList<ChatMessage>> getGroupTopMessage(String gid, long gver, long ts) {
        AKSessionBean session = SessionManager.getInstance().getAKSession(gid);
        if (session == null) {
            Log.w("MessageManager", "akb is null");
            return null;
        }
        GroupUnconfirmedTopMessageIQ iq = new GroupUnconfirmedTopMessageIQ(session.getSessionId(), gver, ts);
        return ConnectionManager.XmppConnectionManager.getInstance().sendIQWithRx(iq).map(stanza -> parseUnconfirmedTopMessages(stanza));
    }

    /**
     * This returns the live set, not a copy.
     */
    public HashSet<String> getIgnoreListForCheck() {
        return ignoreListForCheck;
    }

    public ChatMessage getLastVoipMessage() {
        try {
            String sql = "SELECT *  FROM im_msg_his WHERE type =? OR type =?  " +
                    " ORDER BY timestamp desc LIMIT 1";
            // Both call types count, and the newest by timestamp wins.
            String[] args = {"ak_call", "ak_mcu_call"};
            return (ChatMessage) queryForObject(getChatMessageRowMapper(), sql, args);
        } catch (Exception e) {
            Log.debug("lastVoipMessage", "getLastVoipMessage error is " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    public Observable<ChatMessage> getLatestAtMessage(String gid, Boolean showUr) {
        // When the new top-message provider is enabled, the result comes entirely from
        // TopMessageManager and the session is not read here.
        if (AppConfig.INSTANCE.newTopMessageProvider()) {
            return TopMessageManager.INSTANCE.last(gid, showUr);
        }
        AKSessionBean session = SessionManager.getInstance().getAKSession(gid);
        if (session == null) {
            Log.w("MessageManager", "akb is null");
            return null;
        }
        // The session's last message sequence number is passed as the group version, with -1 as
        // the timestamp.
        Observable<ArrayList<ChatMessage>> observable = getGroupTopMessage(gid, session.getLastMessageSeqNo(), -1L);
        return observable.map((Function<ArrayList<ChatMessage>, ChatMessage>) chatMessages -> getTopMessage(chatMessages));
    }

    /*
         * get latest message by with=? that does not mention me  会话中离当前时间点最近的、未@此人的消息
         * */
    public ChatMessage getLatestMessage(String strWith, boolean includeUnconfirmedTop) {
        StringBuilder sb = new StringBuilder();
        // The current username is the pattern used to exclude messages whose at_msg mentions this
        // user.
        String uniqueId = AppConfigManager.getInstance().getUsername();
        ChatMessage message = null;

        try {
            sb.append("SELECT * FROM im_msg_his WHERE status!= ? AND with=? ");
            sb.append("AND (at_msg NOT LIKE ? OR at_msg IS NULL)");
            sb.append("AND (attention_msg != \"attention\" OR attention_msg IS NULL)");
            // When set, only messages with a positive sequence number are included.
            if (includeUnconfirmedTop) {
                sb.append("AND (seq_no > 0 )");
            }
            sb.append("AND (replyInfo IS NULL OR replyInfo=\"\") ORDER BY timestamp desc LIMIT 1");
            // The null check comes after the SQL is built but before it runs, so a null jid still
            // returns null without a query.
            if (strWith == null) {
                Log.w("MessageManager", "with is null get last at message failed.");
                return null;
            }
            String sql = sb.toString();
            String[] args = {"hide", strWith, "%" + uniqueId + "%"};
            message = (ChatMessage) queryForObject(getChatMessageRowMapper(), sql, args);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A row without a unique id is treated the same as no row.
        if (message == null || message.getUniqueId() == null) {
            Log.i("MessageManager", "get latest msg,but not found");
            return null;
        }
        Log.i("MessageManager", "get latest msg succ:" + message.getUniqueId());
        Log.i("MessageManager", message.getmSeqNO() + " get latest msg id is " + message.getUniqueId());
        return message;
    }


    /**
     * 获取会话中的最新消息
     */
    public ChatMessage getLatestMessageInSession(String strWith) {
        Log.i("MessageManager", "before queryLatestMessageInSession");
        StringBuilder sb = new StringBuilder();

        ChatMessage message = null;

        try {
            // Unlike getLatestMessage, this excludes only hidden rows and applies no mention,
            // attention or reply filters.
            sb.append("SELECT * FROM im_msg_his WHERE status!= ? AND with=? ");
            sb.append("ORDER BY timestamp desc LIMIT 1");
            if (strWith == null) {
                Log.w("MessageManager", "with is null get last at message failed.");
                return null;
            }
            String sql = sb.toString();
            String[] args = {"hide", strWith};
            message = (ChatMessage) queryForObject(getChatMessageRowMapper(), sql, args);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (message == null) {
            Log.i("MessageManager", "get latest msg in session,but not found");
            return null;
        }
        return message;
    }

    public List<String> getMessageIdListByNameBeforeTime(String chatJid,String jid,
                                                         int startIndex,int size,String chatType,String time){
        List<String> uniqueIds = null;
        try {
            // Returns null when jid is empty. startIndex counts pages from 1, so the offset is
            // (startIndex - 1) * size. With startIndex 3 and size 20, the offset is 40 and rows 41
            // to 60 are returned.
            if (StringUtils.empty(jid)) {
                return null;
            }
            uniqueIds = queryForList((cursor,index) -> getUniqueIdFromCursor(cursor,index),
                    "select unique_id from im_msg_his where with=? and src=? and chatType=? and readStatus<>? and timestamp<? order by timestamp asc limit ? , ? ",
                    new String[]{chatJid, jid , chatType, "peer_destroyed", time, (startIndex - 1) * size + "", size + ""});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return uniqueIds;
    }

    public int getMessageNumberByUniqueId(String uniqueId) {
        //get data base info
        if (getDbHelper() == null || uniqueId == null) {
            Log.w("MessageManager", "query message by id failed for null db helper,id:" + uniqueId);
            return 0;
        }
        int i = 0;
        Cursor messageCursor = null;
        try {
            messageCursor = getDbHelper().getReadableDatabase().rawQuery("select *  from im_msg_his where unique_id=?", new String[]{uniqueId});
            i = messageCursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (messageCursor != null && !messageCursor.isClosed()) {
                messageCursor.close();
            }
        }
        return i;
    }

    private List<ChatMessage> pendingMessages;
    private HashMap refMsgMap = new HashMap<>();
    private boolean topicsLoaded = false;
    private HashSet needHideRefSet = new HashSet<>();
    private Set<String> activeSet = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * These getters return the fields themselves, so callers that change the result change this
     * manager's state.
     */
    public HashMap<String, ChatMessage> getRefMsgMap() {
        return this.refMsgMap;
    }

    public HashSet<String> getNeedHideRefSet() {
        return this.needHideRefSet;
    }

    public ArrayList<ChatMessage> getOldTransFormMsgs() {
        return this.messageBuffer;
    }

    public JSONObject getTransFormTable() {
        return this.extraJson;
    }

    public List<ChatHisBean> getRecentChat() {
        return SessionManager.getInstance().getRecentSession();
    }


    public List<ChatHisBean> getRecentContactsWithLastMsg() {
        return SessionManager.getInstance().getRecentSession();
    }

    /**
     * This is null until initTempSessionData has run.
     */
    public List<ChatHisBean> getmChatSessionBeans() {
        return this.cachedList;
    }


    public List<ChatMessage> getWaitingForTransmit() {
        return pendingMessages;
    }


    /**
     * This returns null, not an empty list, when the query throws.
     */
    public List<ChatMessage> getSessionMessages(String withStr) {
        List<ChatMessage> chatMessageList = null;
        try {
            chatMessageList = (List<ChatMessage>) queryForList(getChatMessageRowMapper(),
                    "select * from im_msg_his where with=?", new String[]{withStr});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chatMessageList;
    }

    public HashMap<String, Long> getTimestampData(String txMsgId) {
        // This returns null when no timestamps are held or the id is null.
        if (msgTimestamps != null && txMsgId != null) {
            return (HashMap<String, Long>) msgTimestamps.get(txMsgId);
        }
        Log.w("MessageManager", "msg timestamp is null:" + txMsgId);
        return null;

    }

    /**
     * The sequence number is bound as its decimal string. This returns null when with is null or
     * the query throws.
     */
    public ChatMessage getOneMsgByWithAndSeqNo(String with, long seqNo) {
        ChatMessage iMMessage = null;
        if (with == null)
            return null;
        try {
            iMMessage = queryForObject(getChatMessageRowMapper(),
                    "select * from im_msg_his where with =? and seq_no =? ",
                    new String[]{with, seqNo + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return iMMessage;
    }

    @Nullable
    public ChatMessage getOneMessageByUniqueId(String uniqueId) {
        if (uniqueId == null)
            return null;
        String sql = "SELECT *  FROM " + "im_msg_his" + " WHERE " + "unique_id" + " =?";
        return (ChatMessage) queryForObject(getChatMessageRowMapper(), sql, new String[]{uniqueId});
    }

    public ChatMessage getOneRefMessageByUniqueId(String uniqueId) {
        if (uniqueId == null)
            return null;
        String sql = "SELECT *  FROM " + "im_msg_ref" + " WHERE " + "unique_id" + " =?";
        return (ChatMessage) queryForObject(getChatMessageRowMapper(), sql, new String[]{uniqueId});
    }

    public HashMap<String, HashMap<String, String>> getTranslateContentLogMap() {
        return chatCache;
    }

    public Set<String> getTranslateMsgForWaittingSet() {
        return activeSet;
    }

    public String getReadStatus(String uniqueId) {
        // The given value is matched against the _id column.
        String status = (String) queryForObject((cursor, rowNum) -> readReadStatus(cursor, rowNum),
                "select readStatus from im_msg_his where _id=?",
                new String[]{uniqueId});
        Log.i("MessageManager", "readStatus:" + status + " id :" + uniqueId);
        return status;
    }


    // 登录初始执行
    public void init(Context context, DataBaseHelper databaseHelper) {
        this.context = context;
        dbHelper = databaseHelper;
        initialized = true;
        // With no friends map, the context and helper are still stored and initialized is set. The
        // worker and topics are left for a later init call.
        if (UserManager.getInstance().getmFriendsMap() == null) {
            Log.w("MessageManager", "do not initialize worker");
            return;
        }
        // The worker is created once per instance, and repeated init calls keep the existing one.
        if (dbWorker == null) {
            (dbWorker = new TaskWorker()).initilize("MessageManager dbWork");
        }
        // The flag is set even when loadTopics caught a query failure, so topics are not reloaded
        // on the next init.
        if (!topicsLoaded) {
            loadTopics();
            topicsLoaded = true;
        }
    }

    public void initTempSessionData() {
        Log.i("MessageManager", "start init chat session data");
        cachedList = getRecentContactsWithLastMsg();
        Log.i("MessageManager", "end init chat session data,is null:" + (cachedList == null));
    }

    public boolean isInit() {
        // This is true only after init has run and a non-null helper was stored.
        return initialized ? (dbHelper == null ? false : true) : false;
    }

    public long insert(String table, ContentValues values) {
        if (getDbHelper() != null) {
            return getDbHelper().insert(table, values);
        }
        // -1 signals that nothing was inserted because no helper is set.
        Log.w("MessageManager", "db helper is null,insert failed");
        return -1;
    }

    public boolean isChatMessageDeleted(String uniqueId) {
        IMMessage message = getOneMessageByUniqueId(uniqueId);
        // A message with no stored row counts as deleted, as does a hidden one.
        if (message == null) {
            return true;
        }
        return "hide".equals(message.getStatus());
    }

    /**
     * 隐藏某个时间戳之前的所有消息
     *
     * @param timestamp 时间戳
     * @return 更新的行数，时间戳无效时为-1
     */
    public int hideAllCipherMessages(String timestamp) {
        ContentValues cv = new ContentValues();
        cv.put("status", "hide");
        cv.put("content", "hide");
        cv.put("attachment", "hide");
        int hideResult = -1;
        // A null timestamp or one shorter than 5 characters hides nothing and returns -1. The
        // update is only done for longer values.
        if (timestamp != null && timestamp.length() >= 5) {
            // The bound is inclusive, so messages stamped exactly at the timestamp are hidden too.
            hideResult = update("im_msg_his", cv, "timestamp <=?", new String[]{timestamp});
        } else {
            Log.i("MessageManager", "hide all cipher messages time less than 5");
            return hideResult;
        }
        return hideResult;
    }


    public int hideAllMessageByMucRoom(String jid, String mucRoom, String timestamp) {
        ContentValues cv = new ContentValues();
        cv.put("status", "hide");
        cv.put("content", "hide");
        cv.put("attachment", "hide");
        // Room and jid are matched as substrings through LIKE with % on both sides. The timestamp
        // bound here is strict, unlike hideAllCipherMessages.
        int hideResult = update("im_msg_his", cv, "with like ? and src like ? and timestamp<?", new String[]{"%" + mucRoom + "%", "%" + jid + "%", timestamp});

        return hideResult;
    }

    public void hideBurMessageById(ChatMessage message) {
        if (message == null)
            return;
        String id = message.getUniqueId();
        if (StringUtils.empty(id))//是空
            return;
        ContentValues cv = new ContentValues();
        cv.put("status", "hide");
        cv.put("content", "hide");
        cv.put("attachment", "hide");
        update("im_msg_his", cv, "unique_id=?", new String[]{"" + id});
        // The session is adjusted after the row is hidden, so it can drop this message from its
        // last-message state.
        SessionManager.getInstance().changeSessionWhenDelete(message.getWith(), message.getUniqueId());

    }

    public void hideGroupMsgAfterRefreshGroup(HashMap<String, ArrayList<String>> msgSerTemMap) {
        getDbHelper().hideMessage(msgSerTemMap);
    }

    @SuppressLint("CheckResult")
    public void handleTopicInText(String text, String with, String chatType) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if ("channel".equals(chatType)) {
            return;
        }
        if ("bot".equals(chatType)) {
            return;
        }
        if ("single".equals(chatType) && AkeyChatUtils.isAKeyAssistant(with)) {
            return;
        }

        String topic = AKTopic.findTopic(text);
        if (topic == null) {
            return;
        }
        AKTopic akTopic = getTopic(topic, with);
        if (akTopic == null) {
            akTopic = new AKTopic();
            akTopic.topic = topic;
            akTopic.count = 1;
            akTopic.with = with;
            cacheTopic(akTopic);
        } else {
            // The count and timestamp change in memory at once, so getTopic sees the new values
            // before the save runs.
            akTopic.count++;
        }
        akTopic.timestamp = System.currentTimeMillis();
        final AKTopic topicToSave = akTopic;
        // A zero timer on the io scheduler moves the database write off the calling thread.
        Observable.timer(0L, TimeUnit.MILLISECONDS, Schedulers.io())
                .subscribe(ll -> saveOrUpdateTopic(topicToSave, ll));
    }

    public AKTopic getTopic(String topic, String with) {
        if (TextUtils.isEmpty(topic) || TextUtils.isEmpty(with)) {
            return null;
        }
        // topicMap stays null until loadTopics finds a non-empty topic, and a null map means no
        // topics.
        if (topicMap == null) {
            return null;
        }
        return topicMap.get(buildTopicKey(topic, with));
    }

    public ArrayList<AKTopic> getTopicList(String with) {
        ArrayList<AKTopic> result = new ArrayList<>();
        if (topicMap == null) {
            return result;
        }
        if (TextUtils.isEmpty(with)) {
            return result;
        }
        for (Map.Entry<String, AKTopic> entry : topicMap.entrySet()) {
            AKTopic topic = entry.getValue();
            // This is a prefix match that leaves out the exact text. For input "ab", a topic "abc"
            // is listed but "ab" is not.
            if (topic.topic.startsWith(with)) {
                if (!topic.topic.equals(with)) {
                    // Map keys also involve the session, so the same topic text can occur under
                    // several keys. Only the first one found is kept.
                    if (!containsTopic(result, topic.topic)) {
                        result.add(topic);
                    }
                }
            }
        }
        return result;
    }

    public ThirdAppInfo getThirdAppInfo(String appId) {
        if (!TextUtils.isEmpty(appId) && thirdAppInfoCache != null) {
            return (ThirdAppInfo) thirdAppInfoCache.get(appId);
        }
        return null;
    }

    /**
     * 获取某会话中仍在发送中的消息的unique_id
     */

    public List<String> getUniqueIdForUnSendDone(String withStr) {
        List<String> unIDList = new ArrayList<>();
        try {
            SQLiteDatabase db = getDbHelper().getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT unique_id FROM " + "im_msg_his" + " WHERE with = ?" + " AND status=?",
                    new String[]{withStr, "inprogress"});
            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop
            // does not run.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String id = cursor.getString(cursor.getColumnIndex("unique_id"));
                Log.i("MessageManager", "list item:" + id);
                unIDList.add(id);
                cursor.moveToNext();
            }
            cursor.close();


        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < unIDList.size(); i++) {
            Log.i("MessageManager", "list :" + unIDList.get(i));
        }
        return unIDList;
    }

    /**
     * 隐藏某群成员在群内的所有发言
     */
    public int hideAllMessagesByGroupAndMember(String withGroupName, String jid) {
        // An empty jid returns 0 without touching the database.
        if (StringUtils.empty(jid))//是空
            return 0;
        ContentValues cv = new ContentValues();
        cv.put("status", "hide");
        // Only the status becomes hide. Content and attachment are kept, unlike
        // hideMessageByUniqueId, which also overwrites them.
        int hideResult = update("im_msg_his", cv, "with=? and src=? and chatType=?",
                new String[]{withGroupName, jid, "group"});
        Log.i(withGroupName, "hide group message by group name:" + withGroupName + ","
                + "jid:" + jid + ",ret:" + hideResult);
        return hideResult;
    }

    public int hideAllMessagesByGroup(String withGroupName) {
        if (StringUtils.empty(withGroupName))
            return 0;//是空
        try {
            ContentValues cv = new ContentValues();
            cv.put("status", "hide");
            int hideResult = update("im_msg_his", cv, "with=? and chatType=?",
                    new String[]{withGroupName, "group"});
            Log.i(withGroupName, "hide group message by group name:" + withGroupName + "," + "ret:" + hideResult);
            return hideResult;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failure returns 0, the same as when no rows matched.
        return 0;
    }

    public void hideMessageByUniqueId(String uniqueID) {
        if (StringUtils.empty(uniqueID))//是空
        {
            Log.d("MessageManager", "Because of id is empty ,hide message fial");
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("status", "hide");
        cv.put("content", "hide");
        cv.put("attachment", "hide");
        int hideResult = update("im_msg_his", cv, "unique_id=?", new String[]{"" + uniqueID});
        Log.d("MessageManager", "update message result:" + hideResult);
    }

    public int getUnreadCountBySrcAndMucRoom(String jid, String mucRoom, String timestamp) {
        // Matching is by substring on room and jid, and counts only unread, non-hidden messages
        // strictly before the timestamp.
        return getCount("select _id from im_msg_his where with like ? and src like ? and timestamp<? " +
                        "and readStatus = ? and status != ?",
                new String[]{"%" + mucRoom + "%", "%" + jid + "%", timestamp, "unread", "hide"});

    }

    /**
     * 加载相应的话题
     */
    public void loadTopics() {
        List<AKTopic> topics = null;
        try {
            topics = this.queryForList((cursor, index) -> mapTopicRow(cursor, index), "SELECT * FROM topics", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (topics != null) {
            for (AKTopic topic : topics) {
                // Rows with empty topic text are skipped. If every row is skipped, the map is
                // never created.
                if (TextUtils.isEmpty(topic.topic)) {
                    continue;
                }
                if (this.topicMap == null) {
                    // The initial capacity is twice the row count, so 10 rows give 20.
                    this.topicMap = new ConcurrentHashMap<String, AKTopic>(topics.size() << 1);
                }
                this.cacheTopic(topic);
            }
        }
    }

    public Observable<String> newSaveBroadcastMessageWithRx(BroadcastBaseMessage message) {
        return Observable.create(emitter -> saveBroadcastAndEmit(message, emitter));
    }

    public Handler handleTxtMsgBeforeSend(ChatMessage message, boolean isResend) {
        final String chatType = message.getChatType();
        Handler handler = null;
        // Single-like chat types use SendTextMsgHandler and group uses the group handler. Any
        // other chat type returns null, which callers must expect.
        if (ChatMessage.isGeneralizedSingleMessage(chatType)) {
            handler = new SendTextMsgHandler(message, isResend,
                    (mm, progress) -> handleMessageSendResult(chatType, mm, progress));
        } else if ("group".equals(chatType)) {
            handler = new SendGroupTextMsgHandler(message, isResend, (mm, progress) ->
                    handleMessageStatusResult(mm, progress), message.getWith());
        }
        return handler;
    }

    public Handler handleFileMsgBeforeSend(ChatMessage message) {
        Attachment attachment = null;
        try {
            attachment = message.getAttachment();
            int type = attachment.getAttType();
            // A negative type means it was never set. It is derived once from the message type, or
            // for files from the extension. It is then saved with updateIMMessage so later sends
            // reuse it.
            if (type < 0) {
                final String ct = message.getType();
                if ("video".equals(ct)) {
                    attachment.setAttType(3);
                } else if ("audio".equals(ct)) {
                    attachment.setAttType(2);
                } else if ("image".equals(ct)) {
                    attachment.setAttType(1);
                } else if ("file".equals(ct)) {
                    String ext = FileUtil.getFileType(attachment.getSrcUri(), false);
                    switch (ext) {
                        case "txt":
                            attachment.setAttType(4);
                            break;
                        case "word":
                        case "xps":
                        case "excel":
                        case "epub":
                            attachment.setAttType(5);
                            break;
                        case "pdf":
                            attachment.setAttType(6);
                            break;
                        case "zip":
                            attachment.setAttType(7);
                            break;
                        case "picture":
                            attachment.setAttType(8);
                            break;
                        case "audio":
                            attachment.setAttType(9);
                            break;
                        case "video":
                            attachment.setAttType(10);
                            break;
                        // Extensions not listed above are given type 11.
                        default:
                            attachment.setAttType(11);
                            break;
                    }
                }
                Log.i("MessageManager", "msg atttyp is " + attachment.getAttType());
                MessageManager.getInstance().updateIMMessage(message);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        Handler handler = null;
        final String chatType = message.getChatType();
        if ("group".equals(chatType)) {
            handler = new GroupFileSendHandler(false, message, new ProgressReporter() {

                        @Override
                        public void onSentResult(final ChatMessage mm, OpResultHolder result) {
                            if (mm != null) {
                                // When the server does not support file sending, the local row is
                                // deleted instead of updated.
                                if (!"error_not_support_sendfile".equals(mm.getStatus())) {

                                    MessageManager.getInstance().updateIMMessage(mm);
                                    if ("error".equals(mm.getStatus())) {
                                        Log.w("MessageManager", "send group file error");
                                        EventBus.getDefault().post(new ChatMessageChangeEvent(mm, false, false));

                                    }
                                } else {
                                    MessageManager.getInstance().delChatHisById(mm.getId());

                                }
                            }
                            if (result != null) {
                                // Limit-file error codes become a tip message in the same session.
                                // Every other result is reported as an upload error. The result
                                // event is posted in both cases.
                                if (AppConstants.isErrorCodeLimitFile(result.result.getReturnCode())) {
                                    MessageManager.getInstance().generateOneTipsMessage(
                                            mm.getWith(), mm.getWith(), mm.getChatType(),
                                            "recv_message",
                                            TimeUtils.getRightTime(), result.result.getDescription(), false);
                                } else {
                                    AKCCheckPoint.reportException(
                                            AKCCheckPoint.AKCReportException.AKCReportExceptionCloudFS.getValue(),
                                            "UPLOAD ERR");
                                }

                                EventBusHelper.sendEvent(result);
                            }
                        }
                    }
                    , message.getWith());
        } else if (ChatMessage.isGeneralizedSingleMessage(chatType)) {
            handler = new SendFileMsgHandler(false, false, message, new ProgressReporter() {
                @Override
                public void onSentResult(final ChatMessage mm, @Nullable OpResultHolder result) {
                    Log.d("MessageManager", "send file result in single chat");
                    // Unstable-chat messages live in UnstableChatManager. If the message is no
                    // longer there, no update or event is made.
                    if (mm.getChatType().equals("unstable")) {
                        Log.d("MessageManager", "send file  in unstable chat");
                        if (UnstableChatManager.getIntance().getUnstableMessageByUniqueID(mm.getUniqueId()) == null) {
                            return;
                        }
                        UnstableChatManager.getIntance().updateUnStableIMMessage(mm);
                    } else {
                        MessageManager.getInstance().updateIMMessage(mm);
                    }
                    if ("error".equals(mm.getStatus())) {
                        EventBus.getDefault().post(new ChatMessageChangeEvent(mm, false, false));
                    }
                    if (result != null) {
                        if (AppConstants.isErrorCodeLimitFile(result.result.getReturnCode())) {
                            MessageManager.getInstance().generateOneTipsMessage(
                                    mm.getWith(), mm.getWith(), mm.getChatType(),
                                    "recv_message",
                                    TimeUtils.getRightTime(), result.result.getDescription(),
                                    false);
                        } else {
                            AKCCheckPoint.reportException(
                                    AKCCheckPoint.AKCReportException.AKCReportExceptionCloudFS.getValue(),
                                    "UPLOAD ERR");
                        }
                        EventBusHelper.sendEvent(result);
                    }
                }
            });
        }
        return handler;
    }

    @SuppressLint("CheckResult")
    public void handleAttentionModifyPresence(AttentionPresenceExtension attentionPresence) {
        if (attentionPresence == null) {
            Log.w("MessageManager", "modify attention msg presence is null");
            return;
        }
        // The presence is handled on an io thread, and the returned number is discarded.
        Observable.timer(0L, TimeUnit.MILLISECONDS, Schedulers.io())
                .map(ll -> handleAttentionPresence(attentionPresence, ll))
                .subscribe(number -> ignoreResult(number));
    }

    public void handleTopMsgConfirmPresence(GroupTopMessageConfirmExtension extension) {
        if (extension == null) {
            Log.w("MessageManager", "top msg confirm msg presence is null");
            return;
        }
        Akeychat.GroupTopMessageConfirmPresence presence = extension.getPresenceProtoData();
        if (presence == null) {
            return;
        }
        String sessionId = presence.getSessionId();
        List<Long> seqNos = presence.getSeqNosList();
        // An empty session id or no sequence numbers ends handling before any store change or
        // event.
        if (TextUtils.isEmpty(sessionId) || seqNos == null || seqNos.size() == 0) {
            Log.w("MessageManager", "empty data do not continue handle it");
            return;
        }
        // Top messages are removed from the store only under the new provider setting. One
        // KeyedTime event per sequence number is posted either way.
        if (AppConfig.INSTANCE.newTopMessageProvider()) {
            AKSessionBean sessionBean = SessionManager.getInstance().getAKSessionBySessionId(sessionId);
            if (sessionBean != null) {
                TopMessageManager.INSTANCE.remove(sessionBean.getWith(), seqNos);
            }
        }
        for (Long item : seqNos) {
            EventBusHelper.sendEvent(new KeyedTime(sessionId, item));
        }

    }


    public boolean modifyClassifyFromServer(long id, String c) {
        XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
        if (connection == null) {
            Log.w("MessageManager", "connection is null when modify classify");
            return false;
        }
        Stanza modifyClassifyIq = new MiYunDirectoryModifyIq(c, id);
        // The collector is created before the IQ is sent so that a reply arriving immediately is
        // still caught by its stanza id.
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(modifyClassifyIq.getStanzaId()));
        try {
            connection.sendStanza(modifyClassifyIq);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
            // A dropped connection is reported as an OFFLINE IQException. An interrupt during
            // sending is only logged, and the method still waits for a reply.
            throw new IQException(IQException.OFFLINE);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Stanza result = null;
        try {
            // nextResult yields null when the default reply timeout passes, so a timeout ends in
            // the instanceof check failing and a false result. An interrupt while waiting is
            // reported as TIMEOUT instead.
            result = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new IQException(IQException.TIMEOUT);
        }
        if (result instanceof MiYunDirectoryModifyIq) {
            MiYunDirectoryModifyIq miyunDirectoryModifyIq = (MiYunDirectoryModifyIq) result;
            Akeychat.MiyunDirectoryModifyResponse response = miyunDirectoryModifyIq.getResponse();
            // A return code of 0 means success. Any other code is raised as an AKStrException
            // carrying the server's description text.
            if (response.getResult().getReturnCode() != 0)
                throw new AKStrException(response.getResult().getDescription());
            else
                return true;
        } else {
            return false;
        }
    }

    public void newTransform(ActivitySupport support, List<ChatMessage> messages, Object[] args, ResultCallback callback,
            ArrayList<Object> results, boolean flag) {
        newTransform(support.getIBaseActivity(), messages, args, callback, results, flag, true, false, "");
    }
    /**
     * 消息时间戳
     */
    private transient HashMap msgTimestamps =null;


    //按会话缓存已读的消息
    ConcurrentHashMap mainCache = new ConcurrentHashMap();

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
            scheduleBatchTimer();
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
                EventBusHelper.sendEvent(new ChatMessageChangeEvent(cm, false,false));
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
                            String path = FileUtil.getUserFilePath() + FileUtil.getFileName(chatMessage.getAttachment().getFilename());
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
    public <T> List<T> queryForList(DataBaseHelper.RowMapper<T> rowMapper, String sql, String... args) {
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
        GroupAttentionMessageGetIQ groupAttentionMessageGetIQ = buildAttentionMessageIQ(groupName, lastSeq, startReqTime);
        try {
            Stanza response = ConnectionManager.XmppConnectionManager.getInstance().sendIQDirectly(groupAttentionMessageGetIQ);
            // Send failures and parse failures both give null, the same as an empty reply.
            return parseGroupAttentionMessages(response);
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
        GroupAttentionMessageGetIQ groupAttentionMessageGetIQ = buildAttentionMessageIQ(groupName, lastSeq, startReqTime);
        return ConnectionManager.XmppConnectionManager.getInstance().sendIQWithRx(groupAttentionMessageGetIQ)
                .map(iq -> parseGroupAttentionMessages(iq));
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
                        cursorToChatMessage(resultSet, i), sql.toString(), args.toArray(new String[0]), lt);
            } else {
                // The offset 0 and the count lt are appended last because the LIMIT placeholders
                // come last in the SQL.
                args.add(Integer.toString(0));
                args.add(Integer.toString(lt));
                chatMessages = queryForList((resultSet, i) ->
                        cursorToChatMessage(resultSet, i), sql.toString(), args.toArray(new String[0]));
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
                        updateAttachmentFileStatus(chatMessage);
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

        Akeychat.CapacityManagementGetResponse response = packetSent == null ? null : packetSent.getResponse();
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
                    updateAttachmentFileStatus(mChatMessage);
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

                Stanza messageSetIQ = new MiYunMessageSetIQ(classifyId, msgIds);
                StanzaCollector stanzaCollector = conn.createStanzaCollector(new StanzaIdFilter(messageSetIQ.getStanzaId()));
                try {
                    conn.sendStanza(messageSetIQ);
                    Stanza p = stanzaCollector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
                    // true is emitted only for a MessageSetIQ reply with return code 0. Any other
                    // reply completes without emitting a value, and an exception emits false.
                    if (p instanceof MiYunMessageSetIQ && ((MiYunMessageSetIQ) p).getResponse().getResult().getReturnCode() == 0) {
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
        return insert("im_msg_his", messageToContentValues(message));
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
        Handler handler = () -> hideBurnedMessages(chat, name);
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
        Akeychat.E2EMessageHead head = message.getE2EHead();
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

    /**
     * The manager registers itself with EventBus on construction, so each instance receives
     * events; db work runs on its own worker thread.
     */
    private MessageManager() {
        EventBus.getDefault().register(this);
        initialized = false;
        dbWorker = new TaskWorker();
        dbWorker.initilize(" ak-db-worker");
    }

    /**
     * A fresh Exception is attached to the sign result, and then the pending reminder for this
     * message's unique id is closed.
     */
    public static void remindSendEventFinish(ChatMessage message) {
        SignResultEvent result = new SignResultEvent(message, new Exception());
        EventBusHelper.sendEvent(result);
        remindManager.remindOneMsgFinish(message.getUniqueId());
    }

    /**
     * Read statuses only move forward. Once a message is peer_received, peer_read, someone_read,
     * peer_destroyed or remote_destory_status, an earlier status is refused. A missing message or
     * an unknown current status allows any change.
     */
    protected boolean canUpdateReadStatus(String id, String newStatus) {
        IMMessage msg = getOneMessageByUniqueId(id + "");

        if (null == msg) {
            Log.d("MessageManager", "before check msg read status,msg is null.");
            return true;
        } else {
            Log.d("MessageManager", "before check msg read status,target:" + newStatus + ",src:" + msg.getReadStatus());
        }

        // A burn-after-read message is never marked peer_read, whatever its current status.
        if ("burn_after_read".equals(msg.getDestroy()) && "peer_read".equals(newStatus)) {
            Log.w("MessageManager", "forbidden should-burn message's status changed as peer read.");
            return false;
        }
        //any can be changed as read status.
        if ("read".equals(newStatus)) {
            return true;
        }

        if ("peer_received".equals(msg.getReadStatus())) {
            return !("read".equals(newStatus));
        }

        if ("peer_read".equals(msg.getReadStatus())) {
            return !("read".equals(newStatus) || "peer_received".equals(newStatus));
        }

        if ("peer_destroyed".equals(msg.getReadStatus())) {
            return !("read".equals(newStatus) || "peer_received".equals(newStatus) || "peer_read".equals(newStatus));
        }

        if ("remote_destory_status".equals(msg.getReadStatus())) {
            return !("read".equals(newStatus) || "peer_received".equals(newStatus) || "peer_read".equals(newStatus) || "peer_destroyed".equals(newStatus));
        }

        if ("someone_read".equals(msg.getReadStatus())) {
            return !("read".equals(newStatus) || "peer_received".equals(newStatus) || "peer_read".equals(newStatus));
        }
        return true;
    }

    public static ChatMessage generateOneImageMessage(String imageUri, String jid, String chatType, String attentions, String destroy, int textLen, String url, ChatMessage genFileImageMsg, ChatMessage needReUploadMsg, boolean needNewAtt) {
        ChatMessage message = new ChatMessage();
        long now = TimeUtils.getRightTime();
        boolean needEncrypt = AkeyChatUtils.needEncryption(chatType,jid);
        message.setReadStatus("read");
        message.setDir("send_message");
        UserManager.getInstance().checkUserMe();
        message.setFrom(UserManager.getInstance().getUserMe().getJID());
        message.setType("image");
        message.setmAttention(attentions);
        message.setContent(StringUtils.getStrByResId(StringResourceIds.you_send_a_picture));
        message.setTime(TimeUtils.getDate(now));
        message.setTimestamp(Long.toString(now));
        message.setSecurity(needEncrypt ? "encryption" : "plain");
        if (needEncrypt) {
            message.setEncryptVer(1L);
        }
        setSecurity(message, needEncrypt);
        message.setChatType(chatType);
        message.setWith(jid);
        // A re-upload takes the earlier attachment and storage only when both exist. The storage's
        // previous id is rewritten from the old message's unique id, so no new thumbnail work is
        // done.
        if (null != needReUploadMsg && null != needReUploadMsg.getAttachment() && !TextUtils.isEmpty(needReUploadMsg.getMsgStorage())) {
            message.setAttachment(needReUploadMsg.getAttachment());
            // "antiShot" is stored as burn_after_read. A non-zero textLen swaps the preview text
            // for the burn wording.
            if ("antiShot".equals(destroy)) {
                message.setDestroy("burn_after_read");
                if (0 != textLen) {
                    message.setContent(StringUtils.getStrByResId(StringResourceIds.you_send_a_burn));
                }
            } else {
                message.setDestroy(destroy);
            }
            message.setMsgStorage(changePreId(needReUploadMsg.getMsgStorage(), needReUploadMsg.getUniqueId()));
        } else {
            Attachment att = new Attachment();
            if ("antiShot".equals(destroy)) {
                message.setDestroy("burn_after_read");
                att.setSrcUri(imageUri);
                att.setOriginUri(imageUri);
                att.setOriginTextLen(textLen);
                att.setAntiShot(1);
                if (0 != textLen) {
                    message.setContent(StringUtils.getStrByResId(StringResourceIds.you_send_a_burn));
                }
                if (null != url) {
                    att.setNoshotEffect(url);
                }
            } else {
                att.setSrcUri(imageUri);
                message.setDestroy(destroy);
                inflateReplyContent(att, genFileImageMsg);
            }

            String thumbnailPath = AkeyChatUtils.generateThumbnailPath(imageUri);
            Log.i("MessageManager", "lwxthumbPath " + thumbnailPath);
            try {
                // A thumbnail left from earlier whose longer side exceeds 150 px is deleted, so
                // the next check fails and a new thumbnail is generated.
                if (needNewAtt) {
                    if (FileUtil.checkPathValid(thumbnailPath)) {
                        int[] wh = ImageUtil.readBitmapSize(thumbnailPath);
                        if (Math.max(wh[0], wh[1]) > 150
                                || Math.min(wh[0], wh[1]) < 0) {//限定缩略图最大和最小尺寸
                            FileUtil.deleteFile(thumbnailPath);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("MessageManager", "deal emoticon failed ,reason is " + e.getMessage());
                e.printStackTrace();
            }

            // Width and height come from the original image, not the thumbnail.
            if (FileUtil.checkPathValid(thumbnailPath)) {
                int[] wh = ImageUtil.readBitmapSize(imageUri);
                att.setWidth(Integer.toString(wh[0]));
                att.setHeight(Integer.toString(wh[1]));
                att.setThumbUri(thumbnailPath);
            } else {
                //还没有缩略图，重新生成
                AKImageInfo info = AkeyChatUtils.generateAKImageThumb(imageUri);
                // If generation fails, the original image is copied in as the thumbnail. If the
                // copy also fails, the size is recorded as 0x0 but the thumb path is still set.
                if (null == info) {
                    Log.i("MessageManager", "generateAKImageThumb failed");
                    try {
                        FileUtil.copyFile(new File(imageUri), thumbnailPath);
                        int[] wh = ImageUtil.readBitmapSize(thumbnailPath);
                        att.setWidth(Integer.toString(wh[0]));
                        att.setHeight(Integer.toString(wh[1]));
                    } catch (IOException e) {
                        Log.i("MessageManager", "copy thumb failed");
                        att.setWidth("0");
                        att.setHeight("0");
                    }
                    att.setThumbUri(thumbnailPath);
                } else {
                    att.setWidth(Integer.toString(info.width));
                    att.setHeight(Integer.toString(info.height));
                    att.setThumbUri(info.thumbnailPath);
                }
            }
            message.setAttachment(att);
        }
        // The unique id is assigned only after the attachment is final, just before the wrapper
        // step.
        message.setUniqueId(StringUtils.genMessageUniqueId());
        return generateOneGenFileMsgWrapper(message, imageUri);
    }

    public static ChatMessage generateOneTextMessage(String original, String content, String type, String jid, String destroy, ChatMessage genTextMsg, String attention) {
        ChatMessage message = new ChatMessage();
        boolean needEncrypt = AkeyChatUtils.needEncryption(type,jid);
        long stamp = TimeUtils.getRightTime();
        // For type "unstable", an empty ChatMessage is returned with no sender, content or unique
        // id.
        if (!"unstable".equals(type)) {
            if (null != genTextMsg) {
                Attachment att = new Attachment();
                inflateReplyContent(att, genTextMsg);
                message.setAttachment(att);
            }
            message.setReadStatus("read");
            message.setDir("send_message");
            message.setFrom(UserManager.getInstance().getUserMe().getJID());
            message.setType("text");
            message.setDestroy(destroy);
            message.setmAttention(attention);
            message.setContent(content);
            message.setOriginal_content(original);
            message.setTime(TimeUtils.getDate(stamp));
            message.setTimestamp(stamp + "");
            message.setSecurity(needEncrypt ? "encryption" : "plain");
            if (needEncrypt) {
                message.setEncryptVer(1L);
            }
            setSecurity(message, needEncrypt);
            message.setChatType(type);
            message.setWith(jid);
            message.setUniqueId(StringUtils.genMessageUniqueId());
        }
        return message;
    }

    public static String getJid(Jid user, boolean isID) {
        String jid = user.toString();
        if (!isID) {
            return jid;
        }
        // A room occupant address with a resource is resolved by the nickname after the first "/".
        // Any other address is cut to its bare part before "/".
        if (jid.contains("@conference.") && jid.contains("/")) {
            return UserManager.getJidByName(jid.split("/")[1]);
        }
        return jid.split("/")[0];
    }

    /**
     * Seqs are cut to 32 bits first. A negative seq or an empty session returns null, and the
     * order of begin and end does not matter. Returns null, never an empty list, when nothing was
     * found; otherwise the statuses are batch-updated into local storage before returning.
     */
    public static List<ChatMessage> pullChatMessageStatus(String session, long beginSeq, long endSeq, boolean forceFeedback) {

        List<ChatMessage> resultList = null;
        beginSeq = ProtobufSeqUtils.cut32Protobuf(beginSeq);
        endSeq = ProtobufSeqUtils.cut32Protobuf(endSeq);


        if (beginSeq < 0 || endSeq < 0) {
            Log.e("MessageManager", "invalid seqno:" + session);
            return null;
        }

        // Seq 0 is lifted to 1, so the span always starts at 1 or later.
        if (beginSeq < 1) {
            beginSeq = 1;
        }

        long min = Math.min(beginSeq, endSeq);
        long max = Math.max(beginSeq, endSeq);
        if (TextUtils.isEmpty(session)) {
            Log.w("MessageManager", "illegal sessionId");
            return null;
        }
        Log.d("MessageManager", "Pull Message Status:" + String.format("%s|{%d:%d}", session, min, max));
        // Out-of-range spans are only logged here and never rejected; an empty or reversed span
        // still gets requested, and an oversized one is split below.
        if (max <= min || max - min + 1 > 300) {
            Log.e("MessageManager", "over max rang:" + String.format("{%d,%d}", min, max));
        }

        // an oversized range is reduced to its first and last 100 seqs
        List<List<Long>> ranges = new ArrayList<>();
        // A span over 300 seqs fetches only its first and last 100. For example, min 1 and max
        // 1000 request 1..100 and 901..1000, and 101..900 is never pulled.
        if (max - min + 1 > 300) {
            ranges.add(new ArrayList<Long>() {{
                add(new Long(min));
                add(new Long(min + 100 - 1));
            }});
            ranges.add(new ArrayList<Long>() {{
                add(new Long(max - 100 + 1));
                add(new Long(max));
            }});
        } else {
            ranges.add(new ArrayList<Long>() {{
                add(new Long(min));
                add(new Long(max));
            }});
        }

        List<ChatMessage> result = new ArrayList<>();

        for (List<Long> range : ranges) {
            Akeychat.ChatSessionMessageStatusGetResponse response = null;
            // A failed span is logged and skipped, so the other span can still contribute results.
            try {
                if (forceFeedback) {
                    response = getFeedbackSessionMessageStatusResponse(session, range.get(0), range.get(1));
                } else {
                    response = getChatSessionMessageStatusResponse(session, range.get(0), range.get(1));
                }
            } catch (Exception e) {
                Log.w("MessageManager", "get response is null");
                e.printStackTrace();
            }
            if (null != response) {
                List<ChatMessage> list = parseSessionMessageStatus(response);
                if (null != list) {
                    result.addAll(list);
                }
                AKSessionBean sessionBean = SessionManager.getInstance().getAKSessionBySessionId(session);
                if (null != sessionBean) {
                    // Only seqs that a response actually covered are removed from the session's
                    // unsynced set.
                    sessionBean.getUnSyncToLocalSeq().removeUnSyncMsgSeq(response);
                }
            }
        }

        if (result.size() != 0) {
            resultList = result;
        }
        if (null != resultList) {
            MessageManager.getInstance().batchUpdateMessages(resultList);
        }
        return resultList;
    }

    public static Observable<Boolean> saveAndSendMessages(ChatMessage message) {
        return saveAndSendMessage(message);
    }

    public void deleteSessionMessage(String sessionId, boolean isBurn) {
        addDBHandler(new Handler() {
            @Override
            public void execute() {
                // Messages are read before the history is deleted, so that received file
                // attachments can still be found and removed afterwards.
                List<ChatMessage> list = MessageManager.this.getSessionMessages(sessionId);
                MessageManager.this.deleteMessagesByWith(sessionId);
                // The session with oneself is not dropped; its unread state is refreshed with a
                // default cloud message instead.
                if (!UserManager.getInstance().isUserMebyJID(sessionId)) {
                    SessionManager.getInstance().p(sessionId);
                } else {
                    SessionManager.getInstance().updateSessionUnreadCountByDefaultAddCome(MessageManager.this.createCloudDefaultMessage(null), "update-cloud");
                }
                ToggleState toggleState = new ToggleState();
                toggleState.label = sessionId;
                toggleState.enabled = isBurn;
                EventBus.getDefault().post(toggleState);

                //删除session的同时，删除浏览过的缓存文件
                File videoFile = new File(FileUtil.getUserVideoPath());
                File imageFile = new File(FileUtil.getUserImagePath());
                File audioFile = new File(FileUtil.getUserAudioPath());
                // Cached media is matched by the part of the session id before "@".
                MessageManager.this.deleteChildFiles(sessionId.split("@")[0], videoFile);
                MessageManager.this.deleteChildFiles(sessionId.split("@")[0], imageFile);
                MessageManager.this.deleteChildFiles(sessionId.split("@")[0], audioFile);

                if (null != list) {
                    for (ChatMessage bean : list) {
                        if ("recv_message".equals(bean.getDir()) && "file".equals(bean.getType())) {
                            MessageManager.this.deleteAttachment(bean);
                        }
                    }
                } else {
                    Log.w("MessageManager", "nothing session messages");
                }
            }
        });
    }

    public void newTransform(IBaseActivity activity, List<ChatMessage> data, Object[] args,
                             ResultCallback callback, ArrayList<Object> selectUserList, boolean isShowCompose, boolean isSingle, boolean onlyCheck, String hint) {
        ArrayList<Object> selectedList = selectUserList == null ? UserManager.getInstance().getSelectedUserList() : selectUserList;

        // The review check runs only for a single forward that is not a dry check. Any exception
        // inside it falls through to normal forwarding.
        if (AppConfigManager.getInstance().isOnlyReadSession() && isSingle && !onlyCheck) {
            try {
                List<ChatMessage> cannotReadFiles = new ArrayList<>();
                boolean isAllCannotRead = false;
                boolean needHint;
                if (data.size() > 0) {
                    for (int i = 0; i < data.size(); i++) {
                        ChatMessage message = data.get(i);
                        Attachment attachment = message.getAttachment();
                        if (null != attachment) {
                            String filename = attachment.getFilename();
                            if (!TextUtils.isEmpty(filename)) {
                                // Image and video names carry no extension, so one is appended for
                                // the type check.
                                if ("image".equals(message.getType())) {
                                    //图片没有传文件类型，添加jpg
                                    filename += ".jpg";
                                } else if ("video".equals(message.getType())) {
                                    //视频没有传文件类型，添加mp4
                                    filename += ".mp4";
                                }

                                if (!FileUtil.judgeCanReviewByFileName(filename, "directory".equals(attachment.getAkcType()))) {
                                    cannotReadFiles.add(message);
                                }
                            }
                        }
                    }
                    needHint = cannotReadFiles.size() > 0;
                    if (cannotReadFiles.size() == data.size()) {
                        isAllCannotRead = true;
                    }
                } else {
                    // no messages: check the shared file itself
                    boolean canReview = false;
                    // With no messages, args[1] must hold the shared file's Uri. A different type
                    // throws and is caught below, which skips the hint.
                    Uri uri = (Uri) args[1];
                    if (uri != null) {
                        canReview = FileUtil.judgeCanReviewByFileName(FileUtil.getPath(activity.getActivity(), uri), false);
                    }
                    needHint = !canReview;
                    isAllCannotRead = !canReview;
                }

                if (needHint) {
                    AKeyDialog dialog = new AKeyDialog(activity.getActivity());
                    if (isAllCannotRead) {
                        dialog.setTitle(ResourceUtils.getString(activity.getContext(), StringResourceIds.transForm_dialog_hint_title));
                        dialog.setMessage(ResourceUtils.getString(activity.getContext(), StringResourceIds.transForm_dialog_hint_content1));
                        dialog.setPositiveButton(ResourceUtils.getString(activity.getContext(), StringResourceIds.ok), v -> {
                            onDialogConfirm(dialog, v);
                        });
                    } else {
                        dialog.setTitle(ResourceUtils.getString(activity, StringResourceIds.transForm_dialog_hint_title));
                        dialog.setMessage(ResourceUtils.getString(activity, StringResourceIds.transForm_dialog_hint_content2));
                        dialog.setPositiveButton(ResourceUtils.getString(activity, StringResourceIds.cancel), v -> {
                            onDialogCancel(dialog, v);
                        });
                        dialog.setNegativeButton(ResourceUtils.getString(activity, StringResourceIds.transmit), v -> forwardRemainingMessages(dialog, data, cannotReadFiles,
                                activity, args, callback, selectUserList, isShowCompose, onlyCheck, v));
                    }
                    dialog.show();
                    // When a hint is shown, forwarding continues only through the dialog's
                    // transmit button, which receives selectUserList as passed in, not the
                    // fallback list.
                    return;
                }
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
            }
        }

        // A dry check shows no progress dialog, but both observer paths still call dismiss.
        if (!onlyCheck) {
            activity.showPGDialog(ResourceUtils.getString(activity, StringResourceIds.waiting));
        }
        // The forward is built on an io thread; the outcome is handled on the main thread.
        Observable.just("").map(o -> buildForwardAndSend(data, args, selectedList, activity, callback, isShowCompose, onlyCheck, hint, o))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxObserver() {
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        activity.showToast(ResourceUtils.getString(AKApplication.getResourceForString(), StringResourceIds.forwarding_failed));
                        activity.dismissPGDialog();
                    }

                    @Override
                    public void onNext(@NotNull Object s) {
                        activity.dismissPGDialog();
                    }
                });
    }

    public List<ChatMessage> querySingleMessageList(String session, long minId, int limit, String type) {
        return queryRecentMessages(session, minId, limit, type);
    }

    public ChatMessage generateOneAudioMessage(String audioUri, String jid, String chatType, String destroy, String attention, int audioLength, ChatMessage genAudioMsg, ChatMessage needReUploadMsg) {
        ChatMessage message = new ChatMessage();
        long now = TimeUtils.getRightTime();
        boolean needEncrypt = AkeyChatUtils.needEncryption(chatType,jid);
        message.setReadStatus("read");
        message.setDir("send_message");
        message.setFrom(UserManager.getInstance().getUserMe().getJID());
        message.setType("audio");
        // "antiShot" is stored as burn_after_read, the same as for images.
        if ("antiShot".equals(destroy)) {
            message.setDestroy("burn_after_read");
        } else {
            message.setDestroy(destroy);
        }
        if (needEncrypt) {
            message.setEncryptVer(1L);
        }
        message.setmAttention(attention);
        message.setContent(StringUtils.getStrByResId(StringResourceIds.you_send_a_voice));
        message.setTime(TimeUtils.getDate(now));
        message.setTimestamp(now + "");
        message.setSecurity(needEncrypt ? "encryption" : "plain");
        setSecurity(message, needEncrypt);
        message.setChatType(chatType);
        message.setWith(jid);
        // The earlier attachment is reused only when the old message's storage is empty.
        if (null != needReUploadMsg && TextUtils.isEmpty(needReUploadMsg.getMsgStorage())) {
            message.setAttachment(needReUploadMsg.getAttachment());
            message.setMsgStorage(changePreId(needReUploadMsg.getMsgStorage(), needReUploadMsg.getUniqueId()));
        } else {
            Attachment attachment = new Attachment();
            attachment.setSrcUri(audioUri);
            attachment.setAudioLength(audioLength);
            inflateReplyContent(attachment, genAudioMsg);
            // A new audio attachment starts with file status "download".
            attachment.setFileStatus("download");
            message.setAttachment(attachment);
        }

        message.setUniqueId(StringUtils.genMessageUniqueId());
        return message;
    }

    /**
     * Returns null, not an empty array, when no db helper is available; callers must check for it.
     */
    public long[] insert(String table, List<ContentValues> valuesList) {
        if (getDbHelper() != null) {
            return getDbHelper().insert(table, valuesList);
        } else {
            Log.w("MessageManager", "db helper is null,insert failed");
        }
        return null;
    }

    /**
     * Returns null when no db helper is available. The size argument is passed on as the row
     * limit.
     */
    public List<ChatMessage> queryForList(DataBaseHelper.RowMapper mapper, String sql, String[] args, int size) {
        if (getDbHelper() != null) {
            return getDbHelper().queryForNormalMessageWithSize(mapper, sql, args, size);
        } else
            Log.w("MessageManager", "query for list failed for null db helper,sql:" + sql + ",args:" + args + ",limit:" + size);
        return null;
    }

    /**
     * Returns null when no db helper is available.
     */
    public int[] update(String table, List<ContentValues> list, String where, ArrayList<String[]> valuesList) {
        if (getDbHelper() != null) {
            return getDbHelper().update(table, list, where, valuesList);
        } else {
            Log.w("MessageManager", "db helper is null,update failed");
        }
        return null;
    }

    @SuppressLint("CheckResult")
    public void updateReadStatus(String jid, String status) {
        // A zero-delay timer on the io scheduler moves marking off the caller's thread. The
        // subscription is not kept, so it cannot be cancelled.
        Observable.timer(0, TimeUnit.MILLISECONDS, Schedulers.io())
                .subscribe(aLong -> markReadStatus(status, jid, aLong));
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
                result = queryForList(((cursor, rowNum) -> cursorToChatMessage(cursor, rowNum)), sb.toString(), args.toArray(new String[0]));
            }
            else
                result = queryForList(((cursor, rowNum) -> cursorToChatMessage(cursor, rowNum)), sb.toString(), args.toArray(new String[0]), right);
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
            StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));
            replyIq = collector.nextResult(30000L);
            collector.cancel();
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
        fileMessage.setFrom(UserManager.getInstance().getUserMe().getJID());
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
        fileMessage.setFrom(UserManager.getInstance().getUserMe().getJID());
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
        Handler task = handleTxtMsgBeforeSend(msg.message, msg.flag);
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
        Handler task;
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
