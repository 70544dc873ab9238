package ak.im.sdk.manager;

import app.db.DataBaseHelper;
import app.im.StringResourceIds;
import ak.im.module.AKStrException;
import ak.im.module.Group;
import ak.im.module.IQException;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.EventBusHelper;
import im.utils.StringUtils;
import app.smack.ClearScreenIQ;
import app.smack.ErrorTextParser;
import app.smack.CreateGroupIq;
import app.smack.StanzaIdOrSenderFilter;
import app.smack.LayoutRes2;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.SparseArray;

import rx.RxObserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import com.google.protobuf.InvalidProtocolBufferException;
import app.event.ToastEvent;

import app.callback.GroupSaveHandler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONException;

public class GroupManager{
    private ArrayList primaryList;
    private ArrayList secondaryList;
    private ConcurrentHashMap groupsByName;
    private ConcurrentHashMap groupsBySimpleName;
    Observable autoJoinMucObservable;
    private ConcurrentMap groupCache=null;
    private static DataBaseHelper dbHelper;
    private SparseArray tempGroups =null;
    public GroupManager() {

        EventBus.getDefault().register(this);
        if (groupCache==null)
            groupCache=new ConcurrentHashMap(128);//初始容量128
    }
    private void enqueueGroupWork(Group group){
        addGroupManagerWork(new GroupSaveHandler(group));
    }
    private Group cursorToGroup(Cursor cursor) {
        Group group = new Group(cursor.getString(cursor.getColumnIndex("group_name")));
        // The simple name is the part of the name before the first "@", or the whole name when
        // there is no "@"; e.g. "abc@host" gives "abc".
        String[] tempStr = group.getName().split("@");
        group.setSimpleName(tempStr[0]);
        group.setNickName(cursor.getString(cursor.getColumnIndex("group_nickname")));
        group.setOwner(cursor.getString(cursor.getColumnIndex("group_owner")));
        // Boolean.parseBoolean only reads "true" (any case) as true, so a null column or a stored
        // 1 both read as false. These columns must therefore be written as text, as
        // groupToContentValues does by appending "".
        boolean isSecurity = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("group_security")));
        group.setSecurity(isSecurity);
        // set the group news
        String news = cursor.getString(cursor.getColumnIndex("group_news"));
        group.setNews(news);
        group.setAvatarUrl(cursor.getString(cursor.getColumnIndex("group_avatarurl")));

        group.setOnlyAudio(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("group_only_audio"))));
        group.setOnlyOwnerVoice(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("group_only_owner_voice"))));
        group.setAkeyId(cursor.getString(cursor.getColumnIndex("akey_id")));
        group.setAllowSearchByAkeyId(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("allow_search_by_akey_id"))));

        ConcurrentHashMap userMap =loadGroupMembers(cursor.getString(cursor.getColumnIndex("members_info")),group.getSimpleName());
        group.setMemberList(userMap);
        userMap = loadGroupMembers(cursor.getString(cursor.getColumnIndex("manager_info")),group.getSimpleName());
        group.setmGroupManagerMap(userMap);

        com.alibaba.fastjson.JSONArray attentions = loadSpecialAttentionList(cursor.getString(cursor.getColumnIndex("attention_list")));
        group.setmAttentionList(attentions);

        boolean pushStatus = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("push_status")));
        group.setPushStatus(pushStatus);
        //ver code
        long verCode= cursor.getLong(cursor.getColumnIndex("ver_code"));
        group.setmVersionCode(verCode);

        //sticked index
        long sticked= cursor.getLong(cursor.getColumnIndex("stick"));
        group.setStick(sticked);

        boolean screenShotPunish = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("screen_punish")));
        group.setScreenShotPunish(screenShotPunish);

        boolean readScreenShotPunish = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("read_screen_punish")));
        group.setReadScreenShotPunish(readScreenShotPunish);

        boolean publicGroup= Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("public_group")));
        group.setPubilcGroup(publicGroup);

        boolean blackBoard = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("black_board")));
        group.setForbiddenBlackBoard(blackBoard);

        String joinDirect = cursor.getString(cursor.getColumnIndex("join_direct"));
        // This and similar flags are written as Boolean values, which SQLite stores as 1/0, while
        // older rows may hold "true"/"false" text; both "1" and "true" are accepted. Any other
        // value, including null, reads as false.
        boolean allowJoinDirect = ("1".equals(joinDirect) || "true".equals(joinDirect));
        group.setAllowJoinDirect(allowJoinDirect);

        String memberHideString = cursor.getString(cursor.getColumnIndex("mem_hide"));
        boolean memberHide = ("1".equals(memberHideString) || "true".equals(memberHideString));
        group.setMemberHide(memberHide);

        String allowDestroyString = cursor.getString(cursor.getColumnIndex("allow_r_destroy"));
        boolean allowDestroy = ("1".equals(allowDestroyString) || "true".equals(allowDestroyString));
        group.setAllowRemoteDestroy(allowDestroy);

        // A missing key bundle only logs a warning, and a malformed one is printed and ignored; in
        // both cases the group is still returned, just without keys.
        byte[] keysBytes = cursor.getBlob(cursor.getColumnIndex("keys"));
        try {
            if(keysBytes!=null) {
                group.setmKeyBundle(Akeychat.E2EKeysPrivateBundle.parseFrom(keysBytes));
            }else
                Log.w("GroupManager", "group key bundle is null:" + group.getNickName());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        String forbiddenCheckMemInfo = cursor.getString(cursor.getColumnIndex("forbidden_check_mem_info"));
        boolean forbiddenCheckMemInfoBoolean = ("1".equals(forbiddenCheckMemInfo) || "true".equals(forbiddenCheckMemInfo));
        group.setForbiddenCheckMemInfo(forbiddenCheckMemInfoBoolean);

        List<String> banSpeakMembers = loadBanSpeakList(cursor.getString(cursor.getColumnIndex("ban_speak_mems")));
        group.setBanSpeakMembers(banSpeakMembers);

        String forbiddenBurnStr = cursor.getString(cursor.getColumnIndex("forbidden_burn"));
        boolean forbiddenBurn = ("1".equals(forbiddenBurnStr) || "true".equals(forbiddenBurnStr));
        group.setForbiddenBurn(forbiddenBurn);

        String prohibitedGroupInfoStr = cursor.getString(cursor.getColumnIndex("group_info_prohibited"));
        boolean prohibitedGroupInfo = ("1".equals(prohibitedGroupInfoStr) || "true".equals(prohibitedGroupInfoStr));
        group.setProhibitedGroupInfo(prohibitedGroupInfo);

        String allowMembersVote = cursor.getString(cursor.getColumnIndex("group_info_allow_members_vote"));
        boolean allowMembersVoteStr = ("1".equals(allowMembersVote) || "true".equals(allowMembersVote));
        group.setAllowMembersVote(allowMembersVoteStr);

        String allowMembersVoteProhibitedNickname = cursor.getString(cursor.getColumnIndex("group_nickname_prohibited"));
        boolean prohibitedNickname = ("1".equals(allowMembersVoteProhibitedNickname) || "true".equals(allowMembersVoteProhibitedNickname));
        group.setProhibitedNickname(prohibitedNickname);

        String publicOfSign = cursor.getString(cursor.getColumnIndex("sign_in_public"));
        boolean isPublicOfSign = ("1".equals(publicOfSign) || "true".equals(publicOfSign));
        group.setPublicOfSign(isPublicOfSign);

        String openOfSign = cursor.getString(cursor.getColumnIndex("sign_in_switch"));
        boolean isOpenOfSign = ("1".equals(openOfSign) || "true".equals(openOfSign));
        group.setOpenOfSign(isOpenOfSign);

        String autoOfSign = cursor.getString(cursor.getColumnIndex("sign_in_auto"));
        boolean isAutoOfSign = ("1".equals(autoOfSign) || "true".equals(autoOfSign));
        group.setAutoOfSign(isAutoOfSign);

        String passwordOfSign = cursor.getString(cursor.getColumnIndex("sign_in_message"));
        group.setPasswordOfSign(passwordOfSign);

        String strLeaveGroupRemind = cursor.getString(cursor.getColumnIndex("leave_group_remind"));
        boolean remind = ("1".equals(strLeaveGroupRemind) || "true".equals(strLeaveGroupRemind));
        group.setLeaveGroupRemind(remind);

        String strAllowSendCard = cursor.getString(cursor.getColumnIndex("group_allow_send_card"));
        boolean sendCard = ("1".equals(strAllowSendCard) || "true".equals(strAllowSendCard));
        group.setAllowSendCard(sendCard);

        int speakFrequency = cursor.getInt(cursor.getColumnIndex("group_speak_frequency"));
        group.setSpeakFrenquency(speakFrequency);

        int storeDay = cursor.getInt(cursor.getColumnIndex("group_message_store_day"));
        group.setGroupMessageStoreDay(storeDay);
        int storageDaySetType = cursor.getInt(cursor.getColumnIndex("group_info_storage_day_type"));
        group.setStorageDaySetType(storageDaySetType);

        String strAllowMuc = cursor.getString(cursor.getColumnIndex("allow_group_muc"));
        boolean allowGroupMuc = ("1".equals(strAllowMuc) || "true".equals(strAllowMuc));
        group.setGroupMuc(allowGroupMuc);
        return group;
    }

    /**
     * 创建群
     */
    private  String createGroup(final Group group, String myUsername) {
        // Returns the full room name on success, "group_create_fail" for local, send or timeout
        // failures, and the server's error description (null if it can't be parsed) when the
        // server answers with an error IQ. Each of these failure returns first drops the group
        // from the in-memory cache.
        XMPPConnection connection = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        //1 create group on server with given group name
        final String mucName = group.getName();
        if (mucName == null) {
            Log.w("GroupManager", "groupName is null");
            removeGroupFromRam(group.getSimpleName());

            return "group_create_fail";
        }
        CreateGroupIq createGroupIq = new CreateGroupIq(group, myUsername);

        // The collector is created before the request is sent so that a reply arriving at once is
        // still caught; it is keyed on the request's stanza id and the room name.
        StanzaIdOrSenderFilter filter = new StanzaIdOrSenderFilter(createGroupIq.getStanzaId(), mucName);
        StanzaCollector collector = connection.createStanzaCollector(filter);
        try {
            connection.sendStanza(createGroupIq);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when creating group.");

            removeGroupFromRam(group.getSimpleName());

            return "group_create_fail";
        }
        Stanza resultIq = null;
        try {
            // Waits at most Smack's default reply timeout; a null result means nothing arrived in
            // time.
            resultIq = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when parse create group result");

            removeGroupFromRam(group.getSimpleName());

            return "group_create_fail";
        }
        if (resultIq == null) {
            Log.w("GroupManager", "encounter excp (no resp) when send create group message");

            removeGroupFromRam(group.getSimpleName());

            return "group_create_fail";
        }
        // Only an IQ of type error counts as a rejection; any other reply is taken as acceptance.
        if ((resultIq instanceof IQ) && ((IQ) resultIq).getType() == IQ.Type.error) {

            removeGroupFromRam(group.getSimpleName());

            String xmlStr = null;
            try {
                xmlStr = ((IQ) resultIq).getChildElementXML().toString();
                xmlStr = ErrorTextParser.parseErrorText(xmlStr);
            } catch (Exception e) {
                e.printStackTrace();
                xmlStr = null;
            }

            // The parsed error text is JSON, and only its "description" field is handed back to
            // the caller.
            if (xmlStr != null) {
                JSONObject jsonObject = JSON.parseObject(xmlStr);
                xmlStr = jsonObject.getString("description");
            }
            return xmlStr;

        }
        //2 join the created room without history
        MultiUserChat muc = getMUC(mucName);
        try {
            joinWithoutHistory(muc);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager","create group failed for joinwith history failed.");

            removeGroupFromRam(group.getSimpleName());

            return "group_create_fail";
        }
        //3 sync the group list
        try {
            // A non-zero result from the group list sync is treated as failure, but an exception
            // thrown by the sync is only logged and creation goes on.
            if (getInstance().startSyncGroupList() != 0) {
                Log.w("GroupManager","some guy invite me into a group but some error happened");

                removeGroupFromRam(group.getSimpleName());

                return "group_create_fail";
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager","encounter excp in join");
        }
        Group googleFEGroup = getInstance().getGroupBySimpleName(group.getSimpleName());
        if(googleFEGroup != null){
            // Right after creation the server is told to set "group_info_allow_members_vote" to
            // "false". This runs asynchronously, so createGroup returns before it finishes. Any
            // reply other than "success" or null is shown as a toast.
            getInstance().updateGroupInfoToServerWithRx(googleFEGroup,new String[]{"group_info_allow_members_vote"},new String[]{"false"})
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RxObserver<String>() {
                        @Override
                        public void onNext(String s) {
                            if(!"success".equals(s) && s != null){
                                EventBusHelper.sendEvent(ToastEvent.newToastEvent(s));
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            Log.e("GroupManager", "updateGroupInfoToServerWithRx failed ,e is "+e.getMessage());
                        }
                    });
        }
        return mucName;
    }

    private List queryAllGroups() {
        List<Group> userList = queryForList((cursor, rowNum) -> getGroupFromCursor(cursor, rowNum), "select * from groups ", null);

        return userList;
    }

    /**
     * Only the columns named in otherChanged are written; unknown names are ignored, and an entry
     * that can't be read is skipped without stopping the rest. ver_code is always written, so an
     * empty list still yields one column.
     */
    private ContentValues groupToContentValues(Group group, JSONArray otherChanged) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < otherChanged.length(); i++) {
            try {
                String changedItem = otherChanged.getString(i);
                if ("news".equals(changedItem))
                    values.put("group_news", group.getNews());
                else if ("avatarUrl".equals(changedItem))
                    values.put("group_avatarurl", group.getAvatarUrl());
                else if ("subject".equals(changedItem))
                    values.put("group_nickname", group.getNickName());
                else if ("security".equals(changedItem)) {
                    // Written as "true"/"false" text so that parseBoolean in cursorToGroup reads
                    // it back correctly.
                    values.put("group_security", group.isSecurity() + "");
                } else if ("only_owner_voice".equals(changedItem)) {
                    values.put("group_only_owner_voice", group.isOnlyOwnerVoice() + "");
                } else if ("only_audio".equals(changedItem)) {
                    values.put("group_only_audio", group.isOnlyAudio() + "");
                } else if ("akeyid".equals(changedItem)) {
                    values.put("akey_id", group.getAkeyId());
                } else if ("akeyidsearchswitch".equals(changedItem)) {
                    values.put("allow_search_by_akey_id", group.getAllowSearchByAkeyId() + "");
                } else if ("owner".equals(changedItem)) {
                    values.put("group_owner", group.getOwner());
                } else if ("screenshot_punish".equals(changedItem)) {
                    values.put("screen_punish", group.isScreenShotPunish() + "");
                } else if ("read_screenshot_punish".equals(changedItem)) {
                    values.put("read_screen_punish", group.isReadScreenShotPunish() + "");
                } else if ("push_status".equals(changedItem)) {
                    values.put("push_status", group.getPushStatus()+"");
                }else if ("public_group".equals(changedItem)){
                    values.put("public_group",group.isPubilcGroup()+"");
                } else if ("black_board".equals(changedItem)) {
                    values.put("black_board", group.isForbiddenBlackBoard()+"");
                } else if ("group_manager".equals(changedItem)) {
                    String groupManagers = new com.alibaba.fastjson.JSONArray(group.getManagerInfoList()).toString();
                    values.put("manager_info", groupManagers);
                } else if ("join_direct".equals(changedItem)) {
                    // Stored as a Boolean, which SQLite keeps as 1/0; cursorToGroup accepts "1"
                    // for these columns for this reason.
                    values.put("join_direct", group.isAllowJoinDirect());
                }else if ("remoteDestroyAllowed".equals(changedItem)) {
                    values.put("allow_r_destroy", group.isAllowRemoteDestroy());
                } else if ("memberHide".equals(changedItem)) {
                    values.put("mem_hide", group.isMemberHide());
                } else if ("forbidden_check_mem_info".equals(changedItem)) {
                    values.put("forbidden_check_mem_info", group.isForbiddenCheckMemInfo());
                } else if ("forbidden_burn".equals(changedItem)) {
                    values.put("forbidden_burn", group.isForbiddenBurn());
                } else if ("ban_speak_mems".equals(changedItem)) {
                    values.put("ban_speak_mems", group.banSpeakMembersToJsonArray().toString());
                } else if ("group_info_prohibited".equals(changedItem)) {
                    values.put("group_info_prohibited", group.isProhibitedGroupInfo());
                } else if ("group_info_allow_members_vote".equals(changedItem)) {
                    values.put("group_info_allow_members_vote", group.getAllowMembersVote());
                } else if ("group_nickname_prohibited".equals(changedItem)) {
                    values.put("group_nickname_prohibited", group.isProhibitedNickname());
                } else if ("sign_in_auto".equals(changedItem)) {
                    values.put("sign_in_auto", group.isAutoOfSign());
                } else if ("sign_in_switch".equals(changedItem)) {
                    values.put("sign_in_switch", group.isOpenOfSign());
                } else if ("sign_in_public".equals(changedItem)) {
                    values.put("sign_in_public", group.isPublicOfSign());
                } else if ("sign_in_message".equals(changedItem)) {
                    values.put("sign_in_message", group.getPasswordOfSign());
                } else if ("leave_group_remind".equals(changedItem)) {
                    values.put("leave_group_remind", group.isLeaveGroupRemind());
                } else if ("group_allow_send_card".equals(changedItem)) {
                    values.put("group_allow_send_card", group.isAllowSendCard());
                } else if("group_speak_frequency".equals(changedItem)){
                    values.put("group_speak_frequency",group.getSpeakFrenquency());
                } else if("group_message_store_day".equals(changedItem)){
                    values.put("group_message_store_day",group.getGroupMessageStoreDay());
                }else if ("group_info_storage_day_type".equals(changedItem)) {
                    values.put("group_info_storage_day_type", group.getStorageDaySetType());
                }else if("allow_group_muc".equalsIgnoreCase(changedItem)){
                    values.put("allow_group_muc",group.isGroupMuc());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        values.put("ver_code", group.getmVersionCode());

        return values;
    }

    /**
     * Returns null rather than an empty list when the response adds no rooms. Otherwise each new
     * group is put in memory first, and then the whole batch is saved at once.
     */
    private ArrayList handleAddedMucRooms(Akeychat.AddMucRoomSyncResponse addMucRoomSyncResponse) {
        ArrayList<Group> addNew = null;

        if (addMucRoomSyncResponse.getAddMucRoomsCount() > 0) {
            List<Akeychat.MucRoomInfo> addedMucs = addMucRoomSyncResponse.getAddMucRoomsList();

            ArrayList<Group> groups = new ArrayList<>();
            for (Akeychat.MucRoomInfo addd : addedMucs) {
                Group newG = generateAGroup(addd);
                groups.add(newG);
                addGroupToRam(newG);
            }
            addNew = groups;
            saveGroupContents(groups);
        }
        return addNew;
    }

    /**
     * Rooms that are not yet known locally are collected and fetched later on an io thread. Known
     * groups changed by the update are saved together in a single updateGroups call, which runs
     * before that delayed fetch.
     */
    private void handleUpdatedMucRooms(Akeychat.MucRoomSyncResponse mucRoomSyncResponse) {
        if (mucRoomSyncResponse.getUpdateMucRoomsCount() > 0) {
            List<Akeychat.MucRoomUpdateInfo> updatedMucs = mucRoomSyncResponse.getUpdateMucRoomsList();
            ArrayList<Group> updateG = new ArrayList<>();
            boolean needForceSync = false;
            ArrayList<String> needsSync = new ArrayList<>();
            for (Akeychat.MucRoomUpdateInfo updated : updatedMucs) {
                Group current = getGroupBySimpleName(updated.getMucroommname());
                if (current == null) {
                    needsSync.add(updated.getMucroommname());
                    needForceSync = true;
                }
                if (updateGroupByMucRoomUpdateInfo(current, updated)) {
                    updateG.add(current);
                }
            }
            if (needForceSync) {
                SparseArray<Long> args=new SparseArray<>();
                args.put(5,0L);
                // fetch the unknown rooms after a random delay of 1 to 3 seconds
                double started=Math.random()*3.0 + 1.0;
                // The cast truncates a delay in [1.0, 4.0) to whole seconds; e.g. 3.9 gives 3, so
                // the wait is 1, 2 or 3 seconds.
                Observable.timer((int)started,TimeUnit.SECONDS)
                        .map(x->addMucRooms(needsSync,x))
                        .subscribeOn(Schedulers.io())
                        .subscribe(new RxObserver() {
                            @Override
                            public void onError(Throwable e) {
                                Log.e("GroupManager","needForceSync failed,"+e.getMessage());
                                AkeyChatUtils.logException(e);
                            }

                            @Override
                            public void onNext(Object s) {
                                Log.e("GroupManager","needForceSync complete");
                            }
                        });
            }
            updateGroups(updateG);
        }
    }


    private void handleSyncLists(ArrayList addGroups, ArrayList deleteGroups) {
        updateGroupsInDb(addGroups, deleteGroups);
    }

    /**
     * Blocks the calling thread, polling every 100 ms with no upper limit, until the app reports
     * being online. It then emits a single "ok" and completes. An interrupt is only logged and
     * polling continues, so this must not run on the main thread.
     */
    private static void waitUntilOnline(ObservableEmitter emitter) {
        boolean isOnline;
        Log.i("GroupManager", "check auto join mcu,-1," + Thread.currentThread().getName());
        while (true) {
            isOnline = AppConfigManager.getInstance().isOnline();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.i("GroupManager", "check auto join group,is group exist?" + isOnline);
            if (isOnline)
                break;
        }
        Log.i("GroupManager", "check auto join group,-2");
        emitter.onNext("ok");
        emitter.onComplete();
    }

    private ObservableSource getSyncObservable(String mucName) {
        return autoJoinMucObservable;
    }

    /**
     * Uses the same 100 ms polling, this time until the room exists locally, and then returns s
     * unchanged so it can sit inside a map step of a chain.
     */
    private String waitForGroupExist(String mucName, String s) {
        boolean isGroupExist;
        while (true) {
            isGroupExist = isGroupExist(mucName);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.i("GroupManager", "check auto join group,is group exist?" + isGroupExist);
            if (isGroupExist)
                break;
        }
        return s;
    }

    /**
     * Only a ClearScreenIQ reply carries a result here; any other stanza raises AKStrException
     * with the generic unknown-error text.
     */
    private static Akeychat.OpBaseResult extractOpResult(Stanza stanza) {
        if (stanza instanceof ClearScreenIQ) {
            return ((ClearScreenIQ) stanza).getMResponse().getResult();
        } else {
            throw new AKStrException(StringUtils.getStrByResId(StringResourceIds.unknow_error));
        }
    }

    /**
     * Every outcome goes through the emitter: OFFLINE with no connection, SERVER_INTERNAL_ERR when
     * the reply is not a LayoutRes2, TIMEOUT when no reply arrives, and otherwise the response
     * followed by completion.
     */
    private static void sendCloseMucVote(String mucName, long voteId, ObservableEmitter emitter) {
        XMPPConnection connection = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        if (connection == null) {
            Log.w("GroupManager", "connection is null send close muc vote failed");
            emitter.onError(new IQException(IQException.OFFLINE));
            return;
        }
        LayoutRes2 stanza = new LayoutRes2(mucName, voteId);
        StanzaIdFilter filter = new StanzaIdFilter(stanza.getStanzaId());
        StanzaCollector collector = connection.createStanzaCollector(filter);
        try {
            connection.sendStanza(stanza);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when send close muc vote  ");
        }
        LayoutRes2 resultIq = null;
        try {
            // A reply of another stanza type fails this cast with ClassCastException, which is
            // reported as SERVER_INTERNAL_ERR.
            resultIq = (LayoutRes2) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof ClassCastException) {
                emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            } else
                Log.w("GroupManager", "encounter excp(fail) when send close muc vote result");
        }
        // Any other exception while waiting leaves resultIq null, so it ends up reported as
        // TIMEOUT.
        if (resultIq == null) {
            emitter.onError(new IQException(IQException.TIMEOUT));
        } else {
            emitter.onNext(resultIq.getmResponse());
            emitter.onComplete();
        }
    }
}
