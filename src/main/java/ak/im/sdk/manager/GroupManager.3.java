package ak.im.sdk.manager;

import app.callback.Handler2;
import app.db.DataBaseHelper;
import app.display.DisplayNameHelper;
import app.event.NameHolder;
import app.event.ResultEvent;
import app.event.ResultHintEvent;
import app.event.StickChannelEvent;
import app.im.StringResourceIds;
import app.smack.ClearScreenIQ;
import app.smack.CopyGroupIQ;
import app.smack.MucVoteInfoListIQ;
import app.smack.MucVoteOptionResultIq;
import ak.im.module.AKStrException;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.IQException;
import ak.im.module.ReviewIndex;
import ak.im.module.TempSaveMessage;
import ak.im.module.User;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.Log;
import im.utils.StringUtils;
import im.utils.TimeUtils;

import android.content.ContentValues;
import android.util.SparseArray;

import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Stanza;

// This is part 3 of 9 of the GroupManager class. It covers muc vote and review requests,
// group saving and stick handling, the special attention list and group creation.
// Members used here but declared in other parts:
//   private void enqueueGroupWork(Group group)
//   private String createGroup(Group group, String name)
//   private void handleSyncLists(ArrayList groups, ArrayList groupMembers)
//   private static void waitUntilOnline(ObservableEmitter emitter)
//   private ObservableSource getSyncObservable(String groupName)
//   private String waitForGroupExist(String groupName, String jid)
//   private static Akeychat.OpBaseResult extractOpResult(Stanza stanza)
//   private static void sendCloseMucVote(String groupName, long voteId, ObservableEmitter emitter)
//   private static void closeMucVote2(String groupName, long voteId, ObservableEmitter emitter)
//   private void copyGroupAsync(String groupJid, String roomType, ObservableEmitter emitter)
//   private static void createMucVote2(String groupName, List reviewIndexes, String title, List attachments, Akeychat.VisiblePersonnel personnel, ObservableEmitter emitter)
//   private static void createMucVoteWithLimit(String groupName, String title, List options, int limit, List attachments, Akeychat.VisiblePersonnel personnel, ObservableEmitter emitter)
//   public Group getGroupBySimpleName(String groupName)
//   public ContentValues getGroupContentValues(Group group)
//   public Group getOneGroupFromTempGroup(String groupName)
//   public String getSimpleNameByGroupname(String groupName)
//   public SparseArray<Group> getmTempGroups()
//   public boolean groupExistsInGroupmanagerBySimplename(String simpleName)
//   public String initGroupNameByMember(List<String> jids)
//   public void insert(String table, List<ContentValues> values)
//   public Object queryStrangeGroupFromServer(String groupName)
//   public String sendJoinGroupRequest(String groupName, String extra)
//   public int update(String table, ContentValues values, String where, String[] args)
//   public String updateGroupInfoToServer(Group group, String[] fieldNames, String[] fieldValues)
//   public void update(String table, ArrayList<ContentValues> values, String where, ArrayList<String[]> args)
public class GroupManager {

    Observable autoJoinMucObservable;
    private ConcurrentMap groupCache = null;
    private static DataBaseHelper dbHelper = null;
    private ConcurrentHashMap groupsByName;



    private static void sendMucVoteList(String group, ObservableEmitter emitter) {
        org.jivesoftware.smack.XMPPConnection conn = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        if (conn == null) {
            Log.w("GroupManager", "connection is null send muc vote list failed");
            emitter.onError(new IQException(IQException.OFFLINE));
            return;
        }
        Stanza iq = new MucVoteInfoListIQ(group);
        // The collector is registered before the stanza is sent so that a fast reply cannot arrive
        // unseen; a send failure is only logged, and the wait then ends in the TIMEOUT error
        // below.
        org.jivesoftware.smack.StanzaCollector collector = conn.createStanzaCollector(new org.jivesoftware.smack.filter.StanzaIdFilter(iq.getStanzaId()));
        try {
            conn.sendStanza(iq);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when send muc vote list ");
        }
        MucVoteInfoListIQ packet = null;
        try {
            packet = (MucVoteInfoListIQ) collector.nextResult(org.jivesoftware.smack.SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            // A reply of another IQ type fails the cast and is reported as SERVER_INTERNAL_ERR
            // rather than as a timeout.
            if (e instanceof ClassCastException) {
                emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            Log.w("GroupManager", "encounter excp(fail) when send muc vote list result");
        }
        // A null packet means no matching reply arrived within Smack's default reply timeout.
        if (packet == null) {
            emitter.onError(new IQException(IQException.TIMEOUT));
            return;
        }
        emitter.onNext(packet.getmResponse());
        emitter.onComplete();
    }


    private static void queryVoteOpDetail(String group, long voteId, int opId, ObservableEmitter emitter) {
        org.jivesoftware.smack.XMPPConnection conn = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        if (conn == null) {
            Log.w("GroupManager", "connection is null send query vote op detail failed");
            emitter.onError(new IQException(IQException.OFFLINE));
            return;
        }
        Stanza iq = new MucVoteOptionResultIq(group, voteId, opId);
        // Same pattern as the vote list query: register the collector first, then send, then wait
        // for the reply up to the default timeout.
        org.jivesoftware.smack.StanzaCollector collector = conn.createStanzaCollector(new org.jivesoftware.smack.filter.StanzaIdFilter(iq.getStanzaId()));
        try {
            conn.sendStanza(iq);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when send query vote op detail ");
        }
        MucVoteOptionResultIq packet = null;
        try {
            packet = (MucVoteOptionResultIq) collector.nextResult(org.jivesoftware.smack.SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            // A reply of a different IQ type surfaces here as a ClassCastException and maps to
            // SERVER_INTERNAL_ERR.
            if (e instanceof ClassCastException) {
                emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            Log.w("GroupManager", "encounter excp(fail) when send query vote op detail result");
        }
        if (packet == null) {
            emitter.onError(new IQException(IQException.TIMEOUT));
            return;
        }
        emitter.onNext(packet.getmResponse());
        emitter.onComplete();
    }

    /**
     * Walks every member of every cached group, filling in department info and then refreshing the
     * sort letters; the elapsed time is logged.
     */
    private void refreshSortLetters() {
        long startTime = System.currentTimeMillis();
        for (Iterator iterator = groupCache.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Group g = (Group) entry.getValue();
            ConcurrentHashMap<String, GroupUser> hm = g.getMemberMap();
            Set set = hm.entrySet();
            for (Iterator iterator1 = set.iterator(); iterator1.hasNext(); ) {
                Map.Entry<String, GroupUser> ennty = (Map.Entry) iterator1.next();
                GroupUser gu = ennty.getValue();
                if (gu != null) {
                    UserManager.getInstance().inflateUserDepartmentInfoAfterSetDepartmentId(gu.getUser(), false);
                    gu.refreshPY();
                }
            }
        }
        Log.i("GroupManager", "refreshSortLettersAmongGroups cost:" + (System.currentTimeMillis() - startTime));
    }

    private void joinStrangeGroup(final String name, final ObservableEmitter obsEmitter) {
        Object strangeGroupMessage = queryStrangeGroupFromServer(name);
        Group g = null;
        // Any result that is not a SparseArray leaves g null and ends in an error.
        if (strangeGroupMessage instanceof SparseArray) {
            SparseArray gs = (SparseArray) strangeGroupMessage;
            for (int i = 0; i < gs.size(); i++) {
                g = (Group) gs.get(gs.keyAt(i));
                if (name.equals(g.getSimpleName())) {
                    break;
                }
            }
        }
        if (g == null) {
            obsEmitter.onError(new RuntimeException("g is null"));
            return;
        }
        // Only the result text "success" counts as joined; any other text becomes the error
        // message.
        String result = sendJoinGroupRequest(name, "");
        if ("success".equals(result)) {
            g = getOneGroupFromTempGroup(name);
            if (g == null) {
                Log.w("GroupManager", "g is null not generate notice");
                return;
            }
            obsEmitter.onNext(result);
            obsEmitter.onComplete();
            return;
        }
        obsEmitter.onError(new RuntimeException(result));
    }

    private void stickGroupAsync(String groupName, long stickTime) {
        updateGroupStick(groupName, stickTime);
    }


    private void stickGroupWithEmitter(String groupName, long stickTime, ObservableEmitter emitter) {
        // Emits -1 when the group is not cached or the database helper is missing, otherwise the
        // updated row count.
        int ret = updateGroupStick(groupName, stickTime);
        emitter.onNext(ret);
        emitter.onComplete();
    }

    private void updateGroupInfoWithEmitter(Group g, String[] removeName, String[] addNames, ObservableEmitter emitter) {
        String s = updateGroupInfoToServer(g, removeName, addNames);
        emitter.onNext(s);
        emitter.onComplete();
    }

    private void removeGroupFromRam(String groupName) {
        if (groupName == null || groupCache == null) {
            Log.w("GroupManager", " some var is null remove failed:" + groupName);
            return;
        }
        // The cache is keyed by simple name, while the saved draft map is keyed by the full group
        // name derived from it.
        groupCache.remove(groupName);
        Map<String, CharSequence> tmp = TempSaveMessage.getInstance().getTempSaveMapList();
        if (tmp != null) {
            tmp.remove(StringUtils.getGroupNameBySimpleName(groupName));
        }
    }

    /**
     * 置顶
     */
    private int updateGroupStick(String groupName, long stickTimestamp) {
        // Only the part before "@" is used for the lookup, so a full room JID and a bare simple
        // name find the same cached group.
        Group targetGroup = getGroupBySimpleName(groupName.split("@")[0]);
        if (targetGroup == null) {
            Log.w("GroupManager", "the group is not friend:" + groupName);
            return -1;
        }
        // Memory and listeners are updated before the database write, so the new stick time shows
        // even when the write below returns -1.
        targetGroup.setStick(stickTimestamp);
        EventBusHelper.sendEvent(new StickChannelEvent("stick-group-event"));
        //更新数据库
        int ret = updateGroupStickInDb(groupName, stickTimestamp);
        Log.i("GroupManager", "check update group stick time ret:" + ret + "," + "time:" + stickTimestamp + ",name:" + groupName);
        return ret;
    }

    private int updateGroupStickInDb(String groupName, long stickTimestamp) {
        if (dbHelper == null) {
            Log.w("GroupManager", "db helper is null");
            return -1;
        }
        ContentValues cv = new ContentValues();
        cv.put("stick", stickTimestamp);
        return dbHelper.update("groups", cv, "group_name=?", new String[]{groupName});
    }

    /**
     * The list is passed as it is to insert, so its elements must already be ContentValues; insert
     * errors are only printed.
     */
    protected void saveGroups(ArrayList groups) {
        if (groups == null) {
            Log.w("GroupManager", "group list is null");
            return;
        }
        Log.i("GroupManager", "save group count: " + groups.size());
        try {
            insert("groups", groups);
            Log.i("GroupManager", "batch save success");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Converts each group to its row values first, then inserts them in one batch; insert errors
     * are only printed.
     */
    protected void saveGroupContents(ArrayList<Group> groups) {
        if (groups == null) {
            Log.w("GroupManager", "group list is null");
            return;
        }
        Log.i("GroupManager", "save group count: " + groups.size());
        ArrayList<ContentValues> values = new ArrayList<>();
        for (Group g : groups) {
            ContentValues cv = getGroupContentValues(g);
            values.add(cv);
        }
        try {
            insert("groups", values);
            Log.i("GroupManager", "batch save success");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void postSyncGroups(final ArrayList<Group> deserializeGroup, final ArrayList<Group> desGroupsWhoHaveUsers) {
        // The sync lists are handled on the shared database work queue, not on the caller's
        // thread.
        addGroupManagerWork(() -> handleSyncLists(deserializeGroup, desGroupsWhoHaveUsers));
    }

    /**
     * Rows are matched on group_simplename, one argument per group, in the same order as the
     * values; groups must not be null.
     */
    protected void updateGroups(ArrayList<Group> groups) {
        ArrayList<ContentValues> values = new ArrayList<>();
        ArrayList<String[]> args = new ArrayList<>();
        for (Group g : groups) {
            ContentValues cv = getGroupContentValues(g);
            values.add(cv);
            String[] arg = new String[]{g.getSimpleName()};
            args.add(arg);
        }
        update("groups", values, "group_simplename=?", args);
    }

    protected void updateGroupsInDb(ArrayList<Group> groups, ArrayList<ContentValues> values) {
        if (groups == null) {
            Log.w("GroupManager", "group list is null");
            return;
        }
        Log.i("GroupManager", "update group count: " + groups.size());
        try {
            if (dbHelper == null) {
                Log.w("GroupManager", "updateGroup mDBHelper id null");
                return;
            }
            int updateCount = -1;
            // values must line up index by index with groups and hold at least as many entries; a
            // negative count is only logged and the loop continues.
            for (int i = 0; i < groups.size(); i++) {
                ContentValues cv = values.get(i);
                updateCount = dbHelper.update("groups", cv,
                        "group_name=?", new String[]{groups.get(i).getName()});
                if (updateCount < 0) {
                    Log.i("GroupManager", "update group failed,group is " + groups.get(i).getName());
                }
            }
            Log.i("GroupManager", "batch update group finish");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addGroupIntoRamAndDB(final Group g) {
        // A group needs both a simple name and a member JID list; otherwise nothing is cached or
        // queued.
        if (g.getSimpleName() == null || g.getJidsStrList() == null) {
            Log.w("GroupManager", "group name is home or member list is null");
            return;
        }
        if (groupCache == null) {
            Log.w("GroupManager", "groups is null");
            return;
        }
        //添加到内存
        addGroupToRam(g);
        //添加到队列
        enqueueGroupWork(g);
    }

    /**
     * All group work goes through MessageManager's database handler rather than running on the
     * caller's thread.
     */
    public void addGroupManagerWork(Handler2 handler) {
        MessageManager.getInstance().addDBHandler(handler);
    }


    public void addGroupMemebrIntoSpecialAttentionList(final Group g, final String name, final String message) {

        // The add is queued as database work, so the server call and database update happen off
        // the caller's thread.
        addGroupManagerWork(new Handler2() {
            @Override
            public void execute() {
                if (g == null || name == null) {
                    Log.w("GroupManager", "g or name is null,add atten failed,name:" + name);
                    return;
                }
                // The group's attention list is changed in place before the server call, and this
                // new list is what gets sent as focusList.
                com.alibaba.fastjson.JSONArray array = g.getmAttentionList();
                if (array == null) {
                    array = new com.alibaba.fastjson.JSONArray();
                    array.add(name);
                    g.setmAttentionList(array);
                } else {
                    // A name already in the list is not added twice.
                    if (!array.contains(name)) {
                        array.add(name);
                    }
                }
                JSONObject object = new JSONObject();
                object.put("name", g.getSimpleName());
                object.put("focusList", g.getmAttentionList().toString());
                String result = UserManager.getInstance().setUserExtendProperties(object);
                // The local database row is written only after the server accepts the new list.
                if ("success".equals(result)) {
                    ContentValues cv = new ContentValues();
                    cv.put("attention_list", array.toString());
                    if (dbHelper != null) {
                        GroupManager.this.update("groups", cv, "group_simplename=?", new String[]{g.getSimpleName()});
                    } else {
                        Log.w("GroupManager", "dbhelper is null,update atten list failed");
                    }
                    String hint = StringUtils.getStrByResId(StringResourceIds.add_attention_success);

                    // The hint names the member only when the user belongs to this group;
                    // otherwise the generic success text is kept.
                    if (g.getUserByName(name) != null) {
                        hint = StringUtils.getStrByResId(StringResourceIds.had_do_x) + DisplayNameHelper.getUserDisplayNameWithGroupProhibit(g.getMemberByName(name), g) + StringUtils.getStrByResId(StringResourceIds.add_attention_list_success);
                    }

                    EventBus.getDefault().post(new ResultHintEvent("success", hint, g.getSimpleName(), name, message));
                    EventBusHelper.sendEvent(new NameHolder(g.getName()));
                } else {
                    if (result != null) {
                        // A non-null failure result removes the name again, undoing the in-memory
                        // change.
                        array.remove(name);
                        // "internal-server-error" is shown as localized text; any other result
                        // text is shown as it is.
                        if (result.contains("internal-server-error"))
                            EventBus.getDefault().post(new ResultHintEvent("failed", StringUtils.getStrByResId(StringResourceIds.internal_server_error), g.getSimpleName(), name, message));
                        else
                            EventBus.getDefault().post(new ResultHintEvent("failed", result, g.getSimpleName(), name, message));
                    }
                }
            }
        });

    }


    public void addGroupToRam(Group g) {
        if (g != null && groupCache != null) {
            groupCache.put(g.getSimpleName(), g);
        } else {
            Log.w("GroupManager", "add group :" + g + " failed");
        }

    }

    public void addOneIntoTempGroup(Group group) {
        if (group == null || group.getSimpleName() == null) {
            Log.w("GroupManager", "g or simple name is null,add failed");
            return;
        }
        // The key is the simple name's hashCode, so two names with equal hashes replace each other
        // in the temp groups.
        getmTempGroups().put(group.getSimpleName().hashCode(), group);
    }


    public void cancelGroupMemebrIntoSpecialAttentionList(final Group g, final String name, final String message) {
        addGroupManagerWork(new Handler2() {
            @Override
            public void execute() {
                if (g == null || name == null) {
                    Log.w("GroupManager", "g or name is null,add atten failed,name:" + name);
                    return;
                }
                com.alibaba.fastjson.JSONArray array = g.getmAttentionList();
                // With no attention list there is nothing to remove, so no request is sent and no
                // event is posted.
                if (array == null) {
                    Log.w("GroupManager", "atten list is null,return");
                    return;
                }
                // The name is removed from the in-memory list before the server call; a non-null
                // failure result adds it back at the end of the list.
                array.remove(name);
                JSONObject object = new JSONObject();
                object.put("name", g.getSimpleName());
                object.put("focusList", g.getmAttentionList().toString());
                String result = UserManager.getInstance().setUserExtendProperties(object);
                if ("success".equals(result)) {
                    ContentValues cv = new ContentValues();
                    cv.put("attention_list", array.toString());
                    if (dbHelper != null) {
                        GroupManager.this.update("groups", cv, "group_simplename=?", new String[]{g.getSimpleName()});
                    } else {
                        Log.w("GroupManager", "dbhelper is null,update atten list failed");
                    }

                    String hint = StringUtils.getStrByResId(StringResourceIds.cancel_success);

                    if (g.getUserByName(name) != null) {
                        hint = StringUtils.getStrByResId(StringResourceIds.cancel_x) + DisplayNameHelper.getUserDisplayNameWithGroupProhibit(g.getMemberByName(name), g) + StringUtils.getStrByResId(StringResourceIds.x_special_attention);
                    }

                    // Success here is posted as a ResultEvent, while failures post
                    // ResultHintEvent.
                    EventBus.getDefault().post(new ResultEvent("success", hint, g.getSimpleName(), name, message));
                    EventBusHelper.sendEvent(new NameHolder(g.getName()));
                } else {
                    if (result != null) {
                        array.add(name);
                        if (result.contains("internal-server-error"))
                            EventBus.getDefault().post(new ResultHintEvent("failed", StringUtils.getStrByResId(StringResourceIds.internal_server_error), g.getSimpleName(), name, message));
                        else
                            EventBus.getDefault().post(new ResultHintEvent("failed", result, g.getSimpleName(), name, message));
                    }
                }
            }
        });

    }


    public boolean checkIsVoteExsitInLocal(long voteId) {
        if (groupsByName != null) {
            // voteId is boxed to a Long here, so only Long keys in groupsByName can match.
            return groupsByName.containsKey(voteId);
        }
        return false;
    }

    public void checkRequestJoinMUC(String groupName) {
        if (autoJoinMucObservable != null && AkeyChatUtils.autoJoinMucListener != null) {
            // Runs only while both the observable and the listener are set: wait for online, run
            // the sync, then wait for the group to appear, on an io thread, delivering to the
            // listener on the main thread.
            Observable.<String>create(obsEmitter -> {
                waitUntilOnline(obsEmitter);
            }).<String>flatMap(jId -> getSyncObservable(jId)).map(synkJid -> waitForGroupExist(groupName, synkJid)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(AkeyChatUtils.autoJoinMucListener);
        }
    }

    public void clearAutoJoinMUCRequest() {
        if (AkeyChatUtils.autoJoinMucListener != null) {
            // The listener is cleared only when it holds a disposable; the observable is always
            // cleared, which stops checkRequestJoinMUC from starting new requests.
            Disposable dis = AkeyChatUtils.autoJoinMucListener.disposable;
            if (dis != null) {
                if (!dis.isDisposed()) {
                    AkeyChatUtils.autoJoinMucListener.disposable.dispose();
                }
                AkeyChatUtils.autoJoinMucListener = null;
            }
        }
        autoJoinMucObservable = null;
    }

    public Observable<Akeychat.OpBaseResult> clearScreenWithRx(String groupName) {
        ClearScreenIQ clearScreenIQ = new ClearScreenIQ(UserManager.getIQFromTo(), groupName);

        // The result IQ is reduced to its OpBaseResult.
        return ConnectionManager.XmppConnectionManager.getInstance().sendIQWithRx(clearScreenIQ)
                .map(resultIq -> {
                    return extractOpResult(resultIq);
                });
    }

    public Observable<Akeychat.MucReviewCloseResponse> closeMucReview(String group, long reviewId) {
        // Observable.create is lazy: the close request is sent only when this observable is
        // subscribed.
        return Observable.create(obsEmitter -> sendCloseMucVote(group, reviewId, obsEmitter));
    }

    public Observable<Akeychat.MucVoteCloseResponse> closeMucVote(String group, long voteId) {
        return Observable.create(obsEmitter -> closeMucVote2(group, voteId, obsEmitter));
    }

    /**
     * 复制群
     *
     * @param oldGroupJid 旧群jid
     * @param newRoomName 新roomName
     * @return Akeychat.OpBaseResult
     */
    public Akeychat.OpBaseResult copyOneGroup(final String oldGroupJid, final String newRoomName) {
        // Only the room part before "@" of the old JID goes into the copy request.
        Stanza iq = new CopyGroupIQ(oldGroupJid.split("@")[0], newRoomName);
        XMPPConnection conn = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        org.jivesoftware.smack.StanzaCollector collector = conn.createStanzaCollector(new org.jivesoftware.smack.filter.StanzaIdFilter(iq.getStanzaId()));
        // Blocks the calling thread for up to the default reply timeout; returns null on send
        // failure, timeout, wrong reply type or an error IQ.
        try {
            conn.sendStanza(iq);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when copy group .");
            return null;
        }
        CopyGroupIQ packet;
        try {
            packet = (CopyGroupIQ) collector.nextResult(org.jivesoftware.smack.SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (packet == null) {
            Log.w("GroupManager", "encounter excp (no resp) when send copy group  message");
            return null;
        } else {
            if (packet.getError() != null) {
                Log.w("GroupManager", "encounter excp (err code) when send copy group ." + packet.getError().toString());
                return null;
            }
            return packet.getmResponse();
        }
    }

    public Observable<Akeychat.OpBaseResult> copyOneGroupWithRx(String oldGroupJid, String newRoomName) {

        return Observable.create(obsEmitter -> copyGroupAsync(oldGroupJid, newRoomName, obsEmitter));
    }

    public Observable<Akeychat.MucReviewCreateResponse> createMucReview(String group, String title,
                                                                        List<Akeychat.AttachmentInfo> attachment, Akeychat.VisiblePersonnel visiblePersonnel,
                                                                        List<ReviewIndex> vos) {
        // The file-send check runs when this method is called, before subscription, and applies
        // only when there is at least one attachment.
        if (!AppConfigManager.getInstance().isSupportFileSend() && attachment != null && attachment.size() > 0) {
            return Observable.error(new AKStrException(StringUtils.getStrByResId(StringResourceIds.forbidden_send_file)));
        }
        return Observable.create(obsEmitter -> createMucVote2(group, vos, title, attachment, visiblePersonnel, obsEmitter));
    }

    public Observable<Akeychat.MucVoteCreateResponse> createMucVote(String group, String title, List<String> options,
                                                                    int limitedNumber, List<Akeychat.AttachmentInfo> attachment, Akeychat.VisiblePersonnel visiblePersonnel) {
        // Same eager check as for reviews: attachments are refused at call time when file sending
        // is disabled.
        if (!AppConfigManager.getInstance().isSupportFileSend() && attachment != null && attachment.size() > 0) {
            return Observable.error(new AKStrException(StringUtils.getStrByResId(StringResourceIds.forbidden_send_file)));
        }
        return Observable.create(obsEmitter -> createMucVoteWithLimit(group, title, options, limitedNumber, attachment, visiblePersonnel, obsEmitter));
    }


    /**
     * Returns the createGroup result, the existing room name, "group_create_fail", or null when no
     * user-me can be found by any lookup.
     */
    public String createOneGroup(ArrayList<String> memberJidsList, String email) {
        String username = AppConfigManager.getInstance().getUsername();
        String roomName;
        try {
            // Room name is the username, "_" and the current date value; for user "bob" and a
            // value of 1700 it starts "bob_1700", then "@conference." and the server's XMPP domain
            // are appended.
            roomName = username + "_" + TimeUtils.getCurDateLong();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("GroupManager", "create failed for room excp");
            return "group_create_fail";
        }
        roomName = roomName + "@conference." + AppConfigManager.getInstance().getServer().getXmppDomain();
        Log.i("GroupManager", "roomName :" + roomName);
        User model = UserManager.getInstance().getUserMe();
        if (model == null) {
            Log.w("GroupManager", "user me is null");
            return "group_create_fail";
        }
        Group g = new Group(roomName);
        g.setAvatarUrl("");
        g.setNews("");
        g.setOnlyAudio(false);
        g.setOnlyOwnerVoice(false);
        //create group parameters
        String binding = model.getBindingID();
        // Security is off when the binding ID is null, empty or the literal text "null"; any other
        // value turns it on.
        if (binding == null || "".equals(binding) || "null".equals(binding))
            g.setSecurity(false);
        else
            g.setSecurity(true);

        // If a group with this simple name is already cached, its room name is returned and
        // nothing is created or sent.
        if (groupExistsInGroupmanagerBySimplename(getSimpleNameByGroupname(roomName))) {
            return roomName;
        }
        g.setSimpleName(getSimpleNameByGroupname(roomName));
        g.setName(roomName);
        String resultName = initGroupNameByMember(memberJidsList);

        g.setNickName(resultName);
        g.setPubilcGroup(false);
        ConcurrentHashMap<String, GroupUser> groupUsers = new ConcurrentHashMap<>();


        User me = UserManager.getInstance().getUserMe();
        if (me == null) {
            me = UserManager.getInstance().getLocalUserMe(AppConfigManager.getInstance().getUsername());
            if (me == null) {
                me = UserManager.getInstance().getUserByName(AppConfigManager.getInstance().getUsername(), false);
                if (me == null) {
                    Log.w("GroupManager", "can't get user-me so return null.");
                    return null;
                }
            }
        }
        g.setOwner(me.getName());
        // The creator is added here only when the selected JIDs do not include their own JID;
        // otherwise the loop below adds them.
        if (!memberJidsList.contains(me.getJID())) {
            GroupUser gu = new GroupUser(me);
            gu.refreshPY();
            groupUsers.put(me.getName(), gu);
        }

        if (memberJidsList.size() > 0) {
            for (String jid : memberJidsList) {
                User u;
                if (jid.equals(UserManager.getInstance().getUserMe().getJID())) {
                    u = UserManager.getInstance().getUserMe();
                } else {
                    // Members not found among contacts are skipped, not treated as a failure.
                    u = UserManager.getInstance().getUserIncontacters(jid);
                    if (u == null) {
                        Log.w("GroupManager", "can't get user-me so some error happened null,jid:" + jid);
                        continue;
                    }
                }
                // The assistant account is never added as a member, even when selected.
                if (AkeyChatUtils.isAKeyAssistant(jid)) {
                    Log.w("GroupManager", "shouldn't select ak-assistant");
                    continue;
                }
                Log.i("GroupManager", "add one member into group,jid:" + jid);
                GroupUser gu = new GroupUser(u);
                gu.refreshPY();
                groupUsers.put(u.getName(), gu);
            }
        }
        // Zero members after filtering fails creation and returns "group_create_fail".
        if (groupUsers.size() < 1) {
            //到这一步如果group内成员<1,创群失败
            Log.w("GroupManager", "group member list is err ,so create failed.");
            return "group_create_fail";
        }
        g.setMemberList(groupUsers);
        // The group enters the cache before createGroup runs, so it is in memory before the server
        // creation result is known.
        addGroupToRam(g);
        String result = createGroup(g, email);
        return result;
    }

}
