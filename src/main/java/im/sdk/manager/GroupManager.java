/*
 * Keeps the client's view of joined chat groups in step with the XMPP server through three stores:
 * an in-memory map of Group objects keyed by simple name, a SQLite "groups" table reached through
 * the static dbHelper, and custom IQ exchanges for creating, joining, quitting, destroying,
 * editing and voting in groups. Most server calls follow one pattern: build an IQ, open a
 * StanzaCollector filtered on its stanza id, send it, block for a reply, cancel the collector,
 * then turn a wrong reply type, a null reply or an error into a return value or an emitter error.
 * Server sync responses enter through syncGroupsListInfo, which saves added rooms, deletes removed
 * ones, applies per-field updates and records the new list version code. Per-group and list
 * version codes decide whether a local change is applied in place or a full list sync is
 * requested. Slow database work is queued on MessageManager's DB handler, and each Rx wrapper runs
 * its blocking body on whatever thread subscribes.
 */
package im.sdk.manager;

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
import app.smack.MucReviewCloseIq;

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
import ak.event.SpeakException;
import ak.im.module.GroupSpeakBean;
import ak.im.module.ReviewIndex;
import im.utils.TimeUtils;
import app.smack.AttentionMessageManagementIq;
import app.smack.MucReviewCreateIq;
import app.smack.MucReviewDeleteIQ;
import app.smack.MucReviewIQ;
import app.smack.MucReviewInfoListIq;
import app.smack.MucReviewInfoQueryIq;
import app.smack.MucVoteCloseIQ;
import app.smack.MucVoteCreateIQ;
import app.smack.MucVoteInfoQueryIQ;
import app.smack.RemoveMucVoteStanza;
import app.smack.SubmitVoteDetailStanza;
import android.text.TextUtils;
import event.GroupChangedEvent;
import app.event.GroupListRefreshEvent;
import app.callback.Handler;
import app.display.DisplayNameHelper;
import app.event.NameHolder;
import app.event.ResultEvent;
import app.event.ResultHintEvent;
import app.event.StickChannelEvent;
import app.smack.CopyGroupIQ;
import app.smack.MucVoteInfoListIQ;
import app.smack.MucVoteOptionResultIq;
import ak.im.module.GroupUser;
import ak.im.module.TempSaveMessage;
import ak.im.module.User;
import io.reactivex.disposables.Disposable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import app.im.AppContextHolder;
import im.utils.ResourceUtils;
import app.smack.DestroyGroupIq;
import android.content.Context;
import java.util.HashMap;
import org.jivesoftware.smack.packet.AbstractError;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;
import app.event.GroupStatusEvent;
import app.event.GroupNameEvent;
import app.event.ChatMessageChangeEvent;
import app.event.JoinGroupResultEvent;
import app.im.AppConstants;
import app.im.R;
import app.smack.GroupInfoStanza;
import app.smack.GroupsInfoResult;
import ak.im.module.ChatMessage;
import ak.im.module.MUCMemberAliasUpdate;
import ak.im.uitls.AKTools;
import android.content.Intent;
import androidx.annotation.Nullable;
import com.google.protobuf.ByteString;
import java.util.Collections;
import java.util.Comparator;
import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import app.smack.InviteGroupMemberIQ;
import app.smack.JoinAllMucRoomIQ;
import app.smack.KickMemberIQ;
import androidx.annotation.NonNull;
import app.event.GroupMembersChangedEvent;
import app.callback.ReJoinAllGroupHandler;
import java.util.Date;
import org.jivesoftware.smack.packet.ErrorIQ;
import app.config.GsonHolder;
import api.ApiResponse;
import ak.im.module.PublicGroupInfo;
import app.smack.GetMucLastSeenIQ;
import app.smack.MucKeyBundleQuery;
import app.smack.MucRoomIQ;
import app.smack.MucRoomReplyIq;
import app.smack.MucRoomSubIq;
import app.smack.PublicMucQueryIQ;
import app.smack.QuitGroupIq;
import app.event.ChatMessageNotice;
import app.event.DealResultEvent;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.packet.XMPPError;
import app.im.StringResources;
import app.smack.OneKeyLogin;
import app.smack.MucRoomOwnerChangeIQ;
import app.smack.AllInfoSyncIq;
import event.GroupOwnerTransferEvent;
import app.event.NamedPair;
import java.util.HashSet;

/**
 * Holds joined groups in groupCache keyed by simple name (the part before "@"), and groups not yet
 * confirmed by the server in tempGroups. Server requests here block until a reply or the default
 * Smack reply timeout.
 *
 * Process-wide singleton. Its single instance is created in InstanceHolder, and several methods
 * here read and write the shared static dbHelper.
 */
public class GroupManager{
    private ArrayList primaryList;
    private ArrayList secondaryList;
    /**
     * Filled lazily by generateVoteData with MucVoteInfo values keyed by vote id (a Long), and
     * read by getMucVoteResultByVoteId, checkIsVoteExsitInLocal and removeLocalVoteInfo. It stays
     * null until the first vote is recorded, and each of those readers treats null as an empty
     * map.
     */
    private ConcurrentHashMap groupsByName;
    private ConcurrentHashMap groupsBySimpleName;
    /**
     * Cold source set by requestAutoJoinMUC; assigning it sends nothing. checkRequestJoinMUC
     * subscribes to it through getSyncObservable once the client is online, and
     * clearAutoJoinMUCRequest sets it back to null, after which checkRequestJoinMUC does nothing.
     */
    Observable autoJoinMucObservable;
    /**
     * Static, so it is shared process-wide rather than per instance; initDbHelper sets it and
     * destroy closes and nulls it. Most database methods here check it for null first and then log
     * and return -1, 0, null or nothing; isGroupExitsInDbBySimpleName instead catches the
     * NullPointerException.
     */
    private static DataBaseHelper dbHelper;
    /**
     * Keys are String.hashCode() of the simple name, the key used by addOneIntoTempGroup,
     * getOneGroupFromTempGroup and isGroupInTempCache. getmTempGroups creates the array on first
     * use, so code that reads the field directly must handle null.
     */
    private SparseArray<Group> tempGroups = null;//存在没有上服务器确认的群,由临时群生成的group
    public GroupManager() {

        EventBus.getDefault().register(this);
        // Java runs field initializers, including groupCache = null, before this body, so the
        // check is true here and the map is created with an initial capacity of 128.
        if (groupCache==null)
            groupCache=new ConcurrentHashMap(128);//初始容量128
    }
    /**
     * Wraps the group in a GroupSaveHandler and hands it to the MessageManager DB queue, so the
     * caller returns before the row is written; addGroupIntoRamAndDB uses this right after putting
     * the group in memory.
     */
    private void enqueueGroupWork(Group group){
        addGroupManagerWork(new GroupSaveHandler(group));
    }
    /**
     * Rebuilds a Group from one row of the groups table and mirrors getGroupContentValues.
     * Booleans come back in two ways because they are written in two ways: columns written as text
     * ("true"/"false") are read with Boolean.parseBoolean, while columns written with
     * ContentValues.put(Boolean) are kept by SQLite as 1 or 0 and are read by accepting either "1"
     * or "true".
     */
    private Group cursorToGroup(Cursor cursor) {
        Group group = new Group(cursor.getString(cursor.getColumnIndex("group_name")));
        String[] tempStr = group.getName().split("@");
        group.setSimpleName(tempStr[0]);
        group.setNickName(cursor.getString(cursor.getColumnIndex("group_nickname")));
        group.setOwner(cursor.getString(cursor.getColumnIndex("group_owner")));
        // Boolean.parseBoolean yields true only for "true" in any letter case, so a null or empty
        // column reads as false.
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

        // members_info holds a JSON array of {username, nickname} objects; loadGroupMembers turns
        // it into a map keyed by username and returns an empty map for an empty string.
        // manager_info below uses the same format.
        ConcurrentHashMap userMap =loadGroupMembers(cursor.getString(cursor.getColumnIndex("members_info")),group.getSimpleName());
        group.setMemberList(userMap);
        userMap = loadGroupMembers(cursor.getString(cursor.getColumnIndex("manager_info")),group.getSimpleName());
        group.setmGroupManagerMap(userMap);

        // The attention list may be null here when the column is empty or fails to parse;
        // addGroupMemebrIntoSpecialAttentionList creates the array when it needs one.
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

        // join_direct and most columns after it are written with put(Boolean); SQLite stores them
        // as integers, so the string read back is "1" or "0". Accepting "true" as well keeps rows
        // written as text readable.
        String joinDirect = cursor.getString(cursor.getColumnIndex("join_direct"));
        boolean allowJoinDirect = ("1".equals(joinDirect) || "true".equals(joinDirect));
        group.setAllowJoinDirect(allowJoinDirect);

        String memberHideString = cursor.getString(cursor.getColumnIndex("mem_hide"));
        boolean memberHide = ("1".equals(memberHideString) || "true".equals(memberHideString));
        group.setMemberHide(memberHide);

        String allowDestroyString = cursor.getString(cursor.getColumnIndex("allow_r_destroy"));
        boolean allowDestroy = ("1".equals(allowDestroyString) || "true".equals(allowDestroyString));
        group.setAllowRemoteDestroy(allowDestroy);

        // A null blob leaves the key bundle unset and only logs a warning; an unparsable blob is
        // printed and also leaves it unset, so the rest of the group still loads.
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

        // loadBanSpeakList returns an empty list for an empty or invalid column, never null.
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
        // Creates the room on the server, joins it, then syncs the group list. Both callers
        // (createOneGroup and createOneGroupByUserObj) have already put the group into groupCache,
        // so each failure path removes it again with removeGroupFromRam before returning
        // "group_create_fail". An error reply instead returns the server's "description" text, or
        // null if that cannot be parsed; success returns the full room name.
        XMPPConnection connection = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        //1 create group on server with given group name
        final String mucName = group.getName();
        if (mucName == null) {
            Log.w("GroupManager", "groupName is null");
            removeGroupFromRam(group.getSimpleName());

            return "group_create_fail";
        }
        // myUsername is handed to CreateGroupIq as given; both create methods pass their own
        // second argument through to here.
        CreateGroupIq createGroupIq = new CreateGroupIq(group, myUsername);

        // Built from the request's stanza id and the room name; whatever stanza first matches this
        // filter becomes the result, so it need not be an IQ, which the instanceof check below
        // allows for.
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
            // nextResult blocks for up to the Smack default reply timeout and returns null when
            // nothing arrives, which the null check below turns into a failure.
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
        // An error IQ means the server refused the room. The child element is run through
        // ErrorTextParser into JSON and its "description" field becomes the return value, so
        // callers get readable text rather than the failure marker.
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

            // If parsing threw, xmlStr is null here and null is returned, which callers must treat
            // as a failure as well.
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
            // A non-zero sync result removes the group and fails creation, but an exception thrown
            // by the sync is only logged and creation goes on.
            if (getInstance().startSyncGroupList() != 0) {
                Log.w("GroupManager","some guy invite me into a group but some error happened");

                removeGroupFromRam(group.getSimpleName());

                return "group_create_fail";
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager","encounter excp in join");
        }
        // The group is read from the cache again after the sync, so the property update below
        // targets whatever entry the cache holds now; if the cache has no entry, the update is
        // skipped.
        Group googleFEGroup = getInstance().getGroupBySimpleName(group.getSimpleName());
        if(googleFEGroup != null){
            // Sends group_info_allow_members_vote=false for the new group without waiting: the
            // request runs on the IO scheduler and only a non-"success" reply is shown, as a toast
            // on the main thread. Its outcome does not change the value returned here.
            getInstance().updateGroupInfoToServerWithRx(googleFEGroup,new String[]{"group_info_allow_members_vote"},new String[]{"false"})
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RxObserver<String>() {
                        @Override
                        public void onNext(String s) {
                            // updateGroupInfoToServer answers "success", a readable failure text
                            // or null, so only non-null failures are toasted.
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

    /**
     * Maps every row through getGroupFromCursor; queryForList returns null when dbHelper is null,
     * which initGroupLocal checks.
     */
    private List queryAllGroups() {
        List<Group> userList = queryForList((cursor, rowNum) -> getGroupFromCursor(cursor, rowNum), "select * from groups ", null);

        return userList;
    }

    /**
     * Builds a partial update for updateGroupBasicInfoToDB. Each entry of otherChanged is a change
     * key such as "subject" or "avatarUrl", and only the matching column (group_nickname,
     * group_avatarurl, ...) is written from the group's current value. Unknown keys are skipped,
     * and ver_code is written in every case.
     */
    private ContentValues groupToContentValues(Group group, JSONArray otherChanged) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < otherChanged.length(); i++) {
            try {
                String changedItem = otherChanged.getString(i);
                // Keys use the server's property names, which differ from the column names in
                // several cases, e.g. "news" maps to group_news and "owner" to group_owner.
                if ("news".equals(changedItem))
                    values.put("group_news", group.getNews());
                else if ("avatarUrl".equals(changedItem))
                    values.put("group_avatarurl", group.getAvatarUrl());
                else if ("subject".equals(changedItem))
                    values.put("group_nickname", group.getNickName());
                else if ("security".equals(changedItem)) {
                    // These flags are stored as "true"/"false" text via + "", matching how
                    // cursorToGroup reads them with Boolean.parseBoolean; from join_direct on,
                    // most flags are stored as SQLite integers instead.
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
                    // A change to one manager rewrites the whole manager_info JSON array from the
                    // group's current manager list.
                    String groupManagers = new com.alibaba.fastjson.JSONArray(group.getManagerInfoList()).toString();
                    values.put("manager_info", groupManagers);
                } else if ("join_direct".equals(changedItem)) {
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
     * Turns each added room into a Group with generateAGroup, puts it in groupCache and
     * batch-inserts them all. Returns null when the response adds no rooms, otherwise the list of
     * new groups.
     */
    private ArrayList handleAddedMucRooms(Akeychat.AddMucRoomSyncResponse addMucRoomSyncResponse) {
        ArrayList<Group> addNew = null;

        if (addMucRoomSyncResponse.getAddMucRoomsCount() > 0) {
            List<Akeychat.MucRoomInfo> addedMucs = addMucRoomSyncResponse.getAddMucRoomsList();

            ArrayList<Group> groups = new ArrayList<>();
            for (Akeychat.MucRoomInfo addd : addedMucs) {
                Group newG = generateAGroup(addd);
                groups.add(newG);
                // Groups enter memory before the database insert, so they stay visible even when
                // the insert fails, since insert errors are only printed.
                addGroupToRam(newG);
            }
            addNew = groups;
            saveGroupContents(groups);
        }
        return addNew;
    }

    /**
     * Applies a sync response's per-room updates. Rooms already cached are changed in memory and
     * then written in one batch; rooms the cache does not know are collected and fetched in full a
     * little later by addMucRooms.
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
                // When current is null, updateGroupByMucRoomUpdateInfo logs and returns false, so
                // unknown rooms never reach updateG.
                if (updateGroupByMucRoomUpdateInfo(current, updated)) {
                    updateG.add(current);
                }
            }
            if (needForceSync) {
                SparseArray<Long> args=new SparseArray<>();
                args.put(5,0L);
                // fetch the unknown rooms after a random delay of 1 to 3 seconds
                double started=Math.random()*3.0 + 1.0;
                // timer emits a single 0L after the delay, which map passes to addMucRooms as its
                // second argument. The cast truncates: a random value of 0.9 gives 3.7 and a
                // 3-second wait, so the delay is 1, 2 or 3 whole seconds. The work runs on the IO
                // scheduler and its result is only logged.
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
            // Every changed group is written by simple name in one batch call; the new member
            // lists and properties reach the database only here.
            updateGroups(updateG);
        }
    }


    /**
     * Pairs groups with ContentValues by index and writes them; postSyncGroups queues this on the
     * DB worker.
     */
    private void handleSyncLists(ArrayList addGroups, ArrayList deleteGroups) {
        updateGroupsInDb(addGroups, deleteGroups);
    }

    /**
     * Blocks the calling thread, polling AppConfigManager.isOnline every 100 ms, until the client
     * is online, then emits "ok" and completes. An interrupt is printed and polling goes on, so
     * only an online state ends the loop.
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

    /**
     * Returns autoJoinMucObservable as set by requestAutoJoinMUC; subscribing to it inside the
     * flatMap of checkRequestJoinMUC is what runs joinStrangeGroup.
     */
    private ObservableSource<String> getSyncObservable(String mucName) {
        return autoJoinMucObservable;
    }

    /**
     * Polls isGroupExist every 100 ms on the calling thread until the group appears in groupCache,
     * then returns s unchanged so the join result flows on to the listener.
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
     * Map step for clearScreenWithRx: a ClearScreenIQ reply yields its OpBaseResult, and any other
     * stanza throws AKStrException with the localized unknown-error text, which Rx delivers as
     * onError.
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
     * the reply is not a MucReviewCloseIq, TIMEOUT when no reply arrives, and otherwise the response
     * followed by completion.
     */
    private static void sendCloseMucVote(String mucName, long voteId, ObservableEmitter emitter) {
        XMPPConnection connection = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        if (connection == null) {
            Log.w("GroupManager", "connection is null send close muc vote failed");
            emitter.onError(new IQException(IQException.OFFLINE));
            return;
        }
        MucReviewCloseIq stanza = new MucReviewCloseIq(mucName, voteId);
        StanzaIdFilter filter = new StanzaIdFilter(stanza.getStanzaId());
        StanzaCollector collector = connection.createStanzaCollector(filter);
        // A send failure is only logged; the method still waits for a reply and reports TIMEOUT
        // when none comes.
        try {
            connection.sendStanza(stanza);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when send close muc vote  ");
        }
        MucReviewCloseIq resultIq = null;
        try {
            // A reply of another type, such as an error IQ, makes this cast throw
            // ClassCastException, reported as SERVER_INTERNAL_ERR. Any other exception leaves
            // resultIq null and ends as TIMEOUT.
            resultIq = (MucReviewCloseIq) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e) {
            collector.cancel();
            e.printStackTrace();
            if (e instanceof ClassCastException) {
                emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            } else
                Log.w("GroupManager", "encounter excp(fail) when send close muc vote result");
        }
        if (resultIq == null) {
            emitter.onError(new IQException(IQException.TIMEOUT));
        } else {
            emitter.onNext(resultIq.getmResponse());
            emitter.onComplete();
        }
    }

    /**
     * Holder idiom: INSTANCE is built when this class is first initialized, which happens on the
     * first getInstance call, and the JVM runs that initialization only once, even under concurrent
     * access.
     */
    abstract static class InstanceHolder {
        static final GroupManager INSTANCE = new GroupManager();
    }

    /**
     * Adapts cursorToGroup to the RowMapper shape that queryForList expects.
     */
    private Group getGroupFromCursor(Cursor cr, int retriCount) {
        return cursorToGroup(cr);
    }

    public static GroupManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Map step of the delayed timer in handleUpdatedMucRooms: fetches full info for rooms the
     * cache lacks, adds them to memory and the database, and returns either the server's non-zero
     * return code or the number of rooms the server sent.
     */
    private Object addMucRooms(ArrayList<String> roomList, Long lastUpdated){
        Akeychat.AddMucRoomSyncResponse groupInfoResponse = getGroupInfoResponse(roomList).getResponse();
        Akeychat.OpBaseResult r = groupInfoResponse.getResult();
        if(r.getReturnCode() != 0) return r.getReturnCode();
        ArrayList<String> upgraded = handleAddedMucRooms(groupInfoResponse);
        // Sessions for the new groups are removed and resynced, and the two refresh events are
        // posted, only when at least one group was added.
        if(upgraded != null && upgraded.size() > 0) {
            SessionManager.getInstance().removeSessionByGroupAndSync(upgraded);
            EventBusHelper.sendEvent(new GroupChangedEvent());
            EventBusHelper.sendEvent(new GroupListRefreshEvent());
        }
        return groupInfoResponse.getAddMucRoomsCount();
    }

    /**
     * Map step for modifyAttentionMsg: returns 0 for a successful AttentionMessageManagementIq and
     * otherwise throws AKStrException carrying the unknown-error text or the server's description,
     * so subscribers see failures as onError.
     */
    private static Integer checkOpResult(Stanza r) {
        if(!(r instanceof AttentionMessageManagementIq))
            throw new AKStrException(StringUtils.getStrByResId(StringResourceIds.unknow_error));
        AttentionMessageManagementIq resultStanza = (AttentionMessageManagementIq)r;
        Akeychat.OpBaseResult opBaseResult = resultStanza.getmResponse().getResult();
        int retCode = opBaseResult.getReturnCode();
        if(retCode != 0){
            throw new AKStrException(opBaseResult.getDescription());
        }
        return retCode;
    }

    /**
     * Same request-and-wait pattern as sendCloseMucVote, for MucVoteCloseIQ: OFFLINE without a
     * connection, SERVER_INTERNAL_ERR for a reply of another type, TIMEOUT with no reply,
     * otherwise the response followed by completion.
     */
    private static void closeMucVote2(String grpName, long voteId, ObservableEmitter subscriber) {
        XMPPConnection conn = ConnectionManager.Companion.getInstance().getConnection();
        if(conn == null){
            Log.w("GroupManager","connection is null " +
                    "send close muc vote failed");
            subscriber.onError(new IQException(IQException.OFFLINE));
            return;
        }
        MucVoteCloseIQ request = new MucVoteCloseIQ(grpName,voteId);
        final StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(request.getStanzaId()));
        MucVoteCloseIQ response = null;
        try {
            conn.sendStanza(request);
        }catch (Exception e){
            e.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when send close muc vote " +
                    " ");
        }
        try {
            response = (MucVoteCloseIQ)collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        }catch (Exception e){
            collector.cancel();
            e.printStackTrace();
            if(e instanceof ClassCastException) {
                subscriber.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            Log.w("GroupManager","encounter excp(fail) when send close muc vote " +
                    "result");
        }
        if(response == null) {
            subscriber.onError(new IQException(IQException.TIMEOUT));
            return;
        }
        subscriber.onNext(response.getmResponse());
        subscriber.onComplete();
    }

    /**
     * Creates a review-style poll. Before anything is sent, the group's speak-frequency limit is
     * checked; the group must be in groupCache, because its full name is read from the cached
     * entry.
     */
    private static void createMucVote2(String grpName, List<ReviewIndex> selections, String title, List<Akeychat.AttachmentInfo> votingUsers, Akeychat.VisiblePersonnel profile, ObservableEmitter subscriber) {
        XMPPConnection conn = ConnectionManager.Companion.getInstance().getConnection();
        if(conn == null){
            Log.w("GroupManager","connection is null " +
                    "send create muc vote failed");
            subscriber.onError(new IQException(IQException.OFFLINE));
            return;
        }
        // CheckGroupSpeakBeans receives the full group name and the current year-month string; a
        // positive result is a wait time, delivered inside SpeakException so the screen can show
        // how long to wait.
        int time =AppConfigManager.getInstance().CheckGroupSpeakBeans(new GroupSpeakBean(GroupManager.getInstance().getGroupBySimpleName(grpName).getName(),"", TimeUtils.long2ymFormat(TimeUtils.getCurDateLong())));
        if(time > 0 ){
            Log.d("GroupManager","speak times is out," +
                    "groupName is " + grpName);
            SpeakException exception = new SpeakException();
            exception.setTime(time);
            subscriber.onError(exception);
            return;
        }
        List<Akeychat.MucReviewItem> itemList = null;
        if(selections != null){
            Akeychat.MucReviewItem.Builder builder ;
            // Only selections with a non-empty name, min and max become items, and ids go to kept
            // entries in order: for [A valid, B without max, C valid], A gets id 0 and C gets id
            // 1. itemList stays null when selections is null or no entry qualifies.
            for(int i = 0,id = 0;i<selections.size();) {
                ReviewIndex index = selections.get(i);
                String name = index.getIndex();
                String minScore = index.getMin();
                String maxScore = index.getMax();
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(minScore) && !TextUtils.isEmpty(maxScore)) {
                    builder = Akeychat.MucReviewItem.newBuilder();
                    builder.setName(selections.get(i).getIndex());
                    builder.setItemId(id++);
                    // The score range travels in the maxScore field as "min-max", e.g. min "1" and
                    // max "10" become "1-10".
                    builder.setMaxScore(minScore+"-"+maxScore);
                    if(itemList == null) itemList = new ArrayList<>();
                    itemList.add(builder.build());
                }
                i++;
            }
        }
        MucReviewCreateIq request = new MucReviewCreateIq(grpName,title,votingUsers,profile,itemList);
        final StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(request.getStanzaId()));
        MucReviewCreateIq response = null;
        try {
            conn.sendStanza(request);
        }catch (Exception e){
            e.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when send create muc vote " +
                    "ready ");
        }
        try {
            response = (MucReviewCreateIq) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        }catch (Exception e){
            collector.cancel();
            e.printStackTrace();
            if(e instanceof ClassCastException) {
                subscriber.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            Log.w("GroupManager","encounter excp(fail) when send create muc vote " +
                    "result");
        }
        if(response == null) {
            subscriber.onError(new IQException(IQException.TIMEOUT));
            return;
        }
        subscriber.onNext(response.getmResponse());
        subscriber.onComplete();
    }

    /**
     * Creates a choice poll: the same speak-frequency check as createMucVote2, then a
     * MucVoteCreateIQ carrying the options and selectionMode, with the usual OFFLINE,
     * SERVER_INTERNAL_ERR and TIMEOUT outcomes.
     */
    private static void createMucVoteWithLimit(String grpName, String title, List<String> selections,
                                               int selectionMode, List<Akeychat.AttachmentInfo> votingUsers,
                                               Akeychat.VisiblePersonnel personnel, ObservableEmitter subscriber) {
        XMPPConnection conn = ConnectionManager.Companion.getInstance().getConnection();
        if(conn == null){
            Log.w("GroupManager","connection is null " +
                    "send create muc vote failed");
            subscriber.onError(new IQException(IQException.OFFLINE));
            return;
        }
        int time =AppConfigManager.getInstance().CheckGroupSpeakBeans(new GroupSpeakBean(GroupManager.getInstance().getGroupBySimpleName(grpName).getName(),"", TimeUtils.long2ymFormat(TimeUtils.getCurDateLong())));
        if(time > 0 ){
            Log.d("GroupManager","speak times is out," +
                    "groupName is " + grpName);
            SpeakException exception = new SpeakException();
            exception.setTime(time);
            subscriber.onError(exception);
            return;
        }
        MucVoteCreateIQ request = new MucVoteCreateIQ(grpName,title,selections,selectionMode, votingUsers,personnel);
        final StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(request.getStanzaId()));
        MucVoteCreateIQ response = null;
        try {
            conn.sendStanza(request);
        }catch (Exception e){
            e.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when send create muc vote " +
                    "ready ");
        }
        try {
            response = (MucVoteCreateIQ) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        }catch (Exception e){
            collector.cancel();
            e.printStackTrace();
            if(e instanceof ClassCastException) {
                subscriber.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            Log.w("GroupManager","encounter excp(fail) when send create muc vote " +
                    "result");
        }
        if(response == null) {
            subscriber.onError(new IQException(IQException.TIMEOUT));
            return;
        }
        subscriber.onNext(response.getmResponse());
        subscriber.onComplete();
    }

    /**
     * Deletes a review through MucReviewDeleteIQ with the usual outcomes: OFFLINE,
     * SERVER_INTERNAL_ERR for a reply of another type, TIMEOUT, or the response followed by
     * completion.
     */
    private static void deleteMucVote2(String grpName, long voteId, ObservableEmitter subscriber) {
        XMPPConnection conn = ConnectionManager.Companion.getInstance().getConnection();
        if(conn == null){
            Log.w("GroupManager","connection is null " +
                    "send delete muc vote failed");
            subscriber.onError(new IQException(IQException.OFFLINE));
            return;
        }
        MucReviewDeleteIQ request = new MucReviewDeleteIQ(grpName,voteId);
        final StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(request.getStanzaId()));
        MucReviewDeleteIQ response = null;
        try {
            conn.sendStanza(request);
        }catch (Exception e){
            e.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when delete muc vote " +
                    " ");
        }
        try {
            response = (MucReviewDeleteIQ)collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        }catch (Exception e){
            collector.cancel();
            e.printStackTrace();
            if(e instanceof ClassCastException) {
                subscriber.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            Log.w("GroupManager","encounter excp(fail) when send delete muc vote " +
                    "result");
        }
        if(response == null) {
            subscriber.onError(new IQException(IQException.TIMEOUT));
            return;
        }
        subscriber.onNext(response.getmResponse());
        subscriber.onComplete();
    }

    /**
     * Returns a localized reason when the current user may not send this message type to the
     * group, or the marker "C-S-M-P" when sending is allowed. Checks run in order: security mode,
     * membership in groupCache, owner-only speech, audio-only mode, then a personal speaking ban.
     */
    public static String checkSendGroupMessage(String grpName, String type){
        //检测安全模式
        if(!AKeyManager.isSecurity())
            return StringUtils.getStrByResId(StringResourceIds.no_sec_mode_forbidden_send_msg);
        //给不存在的组发消息
        if(!GroupManager.getInstance().isGroupExist(grpName)){
            return StringUtils.getStrByResId(StringResourceIds.you_not_in_group);
        }

        Group group = GroupManager.getInstance().getGroupBySimpleName(grpName);

        if(group == null){
            return StringUtils.getStrByResId(StringResourceIds.not_in_this_chat);
        }
        //只有群主可以说话
        if(group.isOnlyOwnerVoice()){
            // In owner-only mode, owners and managers may speak, but audio-only still limits them:
            // an owner sending type "text" gets the audio-only text, and a plain member gets the
            // banned text for any type.
            if(!group.isOwnerOrManager(AppConfigManager.getInstance().getUsername())){
                return StringUtils.getStrByResId(StringResourceIds.group_banned_select_mode);
            }else {
                //如果是群主，则检测群主是否只允许发送语音
                if(group.isOnlyAudio() && !"audio".equals(type)){
                    return StringUtils.getStrByResId(StringResourceIds.group_audio_select_mode);
                }
            }
        }else if(group.isOnlyAudio()){   //如果群主没有设置只有自己可以说话，则只允许发送语音
            // Audio-only without owner-only applies to every sender, the owner included.
            if(!"audio".equals(type)){
                return StringUtils.getStrByResId(StringResourceIds.group_audio_select_mode);
            }
        }else {  //既不是只允许群主说话，也不是只允许语音发送，则检测群成员是否被禁言
            // Only the owner is exempt from a personal speaking ban; managers are checked like
            // other members.
            if(!group.isOwner(AppConfigManager.getInstance().getUsername())){
                //被禁言了
                if(group.isMemberBanSpeak(AppConfigManager.getInstance().getUsername()))
                    return StringUtils.getStrByResId(StringResourceIds.you_had_ban);
            }
        }

        // Callers compare against this marker, not null, to learn that sending is allowed.
        return "C-S-M-P";
    }

    /**
     * Emits grpName and completes only when a returned group's simple name equals it. A null
     * entry, no matching group, or a reply that is not a SparseArray ends in onError.
     */
    private void checkGroupExists(String grpName, ObservableEmitter emitter){
        // queryStrangeGroupFromServer returns a SparseArray on success or the strings "error" or
        // "empty", which reach the else branch. As a side effect every group it finds is also
        // stored in tempGroups.
        Object response = queryStrangeGroupFromServer(grpName);
        if(response instanceof SparseArray){
            SparseArray<Group> groups = (SparseArray<Group>)response;
            for(int i = 0;i<groups.size();i++) {
                int key = groups.keyAt(i);
                Group g = groups.get(key);
                if(g == null) {
                    emitter.onError(new RuntimeException("g is null"));
                    return;
                }
                if(grpName.equals(g.getSimpleName())){
                    emitter.onNext(grpName);
                    emitter.onComplete();
                    return;
                }
            }
            emitter.onError(new RuntimeException("group not found"));
        }else {
            emitter.onError(new RuntimeException("query group failed"));
        }
    }

    /**
     * Plain String.compareTo order, used to sort manager names in getGroupInfoList so the built
     * list does not depend on map iteration order.
     */
    private static int compareStrings(String s1,String s2){
        return s1.compareTo(s2);
    }

    /**
     * Any reply other than GetMucLastSeenIQ is reported as SERVER_INTERNAL_ERR. Exceptions thrown while
     * reading the response are forwarded as onError.
     */
    private static void emitStanzaResponse(Stanza response, ObservableEmitter subscriber) {
        try {
            if (response instanceof GetMucLastSeenIQ) {
                subscriber.onNext(((GetMucLastSeenIQ) response).getMResponse());
                subscriber.onComplete();
            } else {

                Log.w("GroupManager", "illegal pack");
                subscriber.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
            }
        } catch (Exception e) {
            subscriber.onError(e);
        }
    }

    /**
     * Wraps emitStanzaResponse in an Observable so queryGroupLastSeen can flatMap the reply from
     * sendIQWithRx into a typed response.
     */
    private static ObservableSource createResponseSource(final Stanza response) {
        return Observable.create(subscriber -> emitStanzaResponse(response,subscriber));
    }

    /**
     * Queries one review by id with MucReviewInfoQueryIq; the outcomes match the other vote
     * helpers: OFFLINE, SERVER_INTERNAL_ERR, TIMEOUT or the response.
     */
    private static void queryMucVoteInfo2(String grpName, long voteId, ObservableEmitter subscriber) {
        XMPPConnection conn = ConnectionManager.Companion.getInstance().getConnection();
        if(conn == null){
            Log.w("GroupManager","connection is null " +
                    "send muc vote info failed");
            subscriber.onError(new IQException(IQException.OFFLINE));
            return;
        }
        MucReviewInfoQueryIq request = new MucReviewInfoQueryIq(grpName, voteId);
        final StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(request.getStanzaId()));
        MucReviewInfoQueryIq response = null;
        try {
            conn.sendStanza(request);
        }catch (Exception e){
            e.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when send muc vote info");
        }
        try {
            response = (MucReviewInfoQueryIq) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        }catch (Exception e){
            collector.cancel();
            e.printStackTrace();
            if(e instanceof ClassCastException) {
                subscriber.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            Log.w("GroupManager","encounter excp(fail) when send muc vote info " +
                    "result");
        }
        if(response == null) {
            subscriber.onError(new IQException(IQException.TIMEOUT));
            return;
        }
        subscriber.onNext(response.getmResponse());
        subscriber.onComplete();
    }

    /**
     * Lists the group's reviews with MucReviewInfoListIq, with the same offline, wrong-reply and
     * timeout outcomes as the other vote helpers.
     */
    private static void queryMucVoteList2(String grpName, ObservableEmitter subscriber) {
        XMPPConnection conn = ConnectionManager.Companion.getInstance().getConnection();
        if(conn == null){
            Log.w("GroupManager","connection is null " +
                    "send muc vote list failed");
            subscriber.onError(new IQException(IQException.OFFLINE));
            return;
        }
        MucReviewInfoListIq request = new MucReviewInfoListIq(grpName);
        final StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(request.getStanzaId()));
        MucReviewInfoListIq response = null;
        try {
            conn.sendStanza(request);
        }catch (Exception e){
            e.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when send muc vote list ");
        }
        try {
            response = (MucReviewInfoListIq) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        }catch (Exception e){
            collector.cancel();
            e.printStackTrace();
            if(e instanceof ClassCastException) {
                subscriber.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            Log.w("GroupManager","encounter excp(fail) when send muc vote list " +
                    "result");
        }
        if(response == null) {
            subscriber.onError(new IQException(IQException.TIMEOUT));
            return;
        }
        // This reply type exposes its payload through getResponse rather than getmResponse.
        subscriber.onNext(response.getResponse());
        subscriber.onComplete();
    }

    /**
     * Queries one choice poll by id with MucVoteInfoQueryIQ; the outcomes match the other vote
     * helpers.
     */
    private static void queryMucVoteResult(String grpName, long voteId, ObservableEmitter subscriber) {
        XMPPConnection conn = ConnectionManager.Companion.getInstance().getConnection();
        if(conn == null){
            Log.w("GroupManager","connection is null " +
                    "send muc vote info failed");
            subscriber.onError(new IQException(IQException.OFFLINE));
            return;
        }
        MucVoteInfoQueryIQ request = new MucVoteInfoQueryIQ(grpName, voteId);
        final StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(request.getStanzaId()));
        MucVoteInfoQueryIQ response = null;
        try {
            conn.sendStanza(request);
        }catch (Exception e){
            e.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when send muc vote info");
        }
        try {
            response = (MucVoteInfoQueryIQ) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        }catch (Exception e){
            collector.cancel();
            e.printStackTrace();
            if(e instanceof ClassCastException) {
                subscriber.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            Log.w("GroupManager","encounter excp(fail) when send muc vote info " +
                    "result");
        }
        if(response == null) {
            subscriber.onError(new IQException(IQException.TIMEOUT));
            return;
        }
        subscriber.onNext(response.getmResponse());
        subscriber.onComplete();
    }

    /**
     * Deletes a choice poll with RemoveMucVoteStanza; the outcomes match the other vote helpers.
     */
    private static void removeMucVote(String grpName, long voteId, ObservableEmitter subscriber) {
        XMPPConnection conn = ConnectionManager.Companion.getInstance().getConnection();
        if(conn == null){
            Log.w("GroupManager","connection is null " +
                    "send delete muc vote failed");
            subscriber.onError(new IQException(IQException.OFFLINE));
            return;
        }
        RemoveMucVoteStanza request = new RemoveMucVoteStanza(grpName,voteId);
        final StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(request.getStanzaId()));
        RemoveMucVoteStanza response = null;
        try {
            conn.sendStanza(request);
        }catch (Exception e){
            e.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when delete muc vote " +
                    " ");
        }
        try {
            response = (RemoveMucVoteStanza)collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        }catch (Exception e){
            collector.cancel();
            e.printStackTrace();
            if(e instanceof ClassCastException) {
                subscriber.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            Log.w("GroupManager","encounter excp(fail) when send delete muc vote " +
                    "result");
        }
        if(response == null) {
            subscriber.onError(new IQException(IQException.TIMEOUT));
            return;
        }
        subscriber.onNext(response.getmResponse());
        subscriber.onComplete();
    }

    /**
     * Submits an answer to a review. The sender field is filled with the current username from
     * AppConfigManager, not supplied by the caller.
     */
    private static void submitVote(String grpName, long pkId, String pickHash, List<Akeychat.MucReviewItem> indexIds, ObservableEmitter subscriber) {
        XMPPConnection conn = ConnectionManager.Companion.getInstance().getConnection();
        if(conn == null){
            Log.w("GroupManager","connection is null " +
                    "send do vote failed");
            subscriber.onError(new IQException(IQException.OFFLINE));
            return;
        }
        String from = AppConfigManager.getInstance().getUsername();
        MucReviewIQ request = new MucReviewIQ(grpName,from,pkId,pickHash,indexIds);
        final StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(request.getStanzaId()));
        MucReviewIQ response = null;
        try {
            conn.sendStanza(request);
        }catch (Exception e){
            e.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when send do vote  detail ");
        }
        try {
            response = (MucReviewIQ)collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        }catch (Exception e){
            collector.cancel();
            e.printStackTrace();
            if(e instanceof ClassCastException) {
                subscriber.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            Log.w("GroupManager","encounter excp(fail) when send do vote " +
                    "result");
        }
        if(response == null) {
            subscriber.onError(new IQException(IQException.TIMEOUT));
            return;
        }
        subscriber.onNext(response.getmResponse());
        subscriber.onComplete();
    }

    /**
     * Submits the picked options for a poll; like submitVote, it fills the sender from
     * AppConfigManager.
     */
    private static void submitVoteDetail(String grpName, long pickId, List<Integer> pickItems, String payload, ObservableEmitter e) {
        XMPPConnection conn = ConnectionManager.Companion.getInstance().getConnection();
        if(conn == null){
            Log.w("GroupManager","connection is null " +
                    "send do vote failed");
            e.onError(new IQException(IQException.OFFLINE));
            return;
        }
        String from = AppConfigManager.getInstance().getUsername();
        SubmitVoteDetailStanza request = new SubmitVoteDetailStanza(grpName, from, pickId, pickItems,payload);
        final StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(request.getStanzaId()));
        SubmitVoteDetailStanza response = null;
        try {
            conn.sendStanza(request);
        }catch (Exception ex){
            ex.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when send do vote  detail ");
        }
        try {
            response = (SubmitVoteDetailStanza)collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        }catch (Exception ex){
            collector.cancel();
            ex.printStackTrace();
            if(ex instanceof ClassCastException) {
                e.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            Log.w("GroupManager","encounter excp(fail) when send do vote " +
                    "result");
        }
        if(response == null) {
            e.onError(new IQException(IQException.TIMEOUT));
            return;
        }
        // Unlike its siblings, a reply with no payload is reported as an unknown-error
        // AKStrException instead of being emitted.
        if(response.getmResponse() == null ){
            e.onError(new AKStrException(StringUtils.getStrByResId(StringResourceIds.unknow_error)));
            return;
        }
        e.onNext(response.getmResponse());
        e.onComplete();
    }

    /**
     * Runs the blocking copyOneGroup on the subscribing thread and emits its OpBaseResult.
     */
    private void copyGroupAsync(String newGroupNpk,String newGroupName, ObservableEmitter emitter){
        Object response = copyOneGroup(newGroupNpk,newGroupName);
        emitter.onNext(response);
        emitter.onComplete();
    }



    /**
     * Lists choice polls with MucVoteInfoListIQ; the outcomes match the other vote helpers.
     */
    private static void sendMucVoteList(String group, ObservableEmitter emitter) {
        org.jivesoftware.smack.XMPPConnection conn = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        if (conn == null) {
            Log.w("GroupManager", "connection is null send muc vote list failed");
            emitter.onError(new IQException(IQException.OFFLINE));
            return;
        }
        Stanza iq = new MucVoteInfoListIQ(group);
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
            collector.cancel();
            e.printStackTrace();
            if (e instanceof ClassCastException) {
                emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            Log.w("GroupManager", "encounter excp(fail) when send muc vote list result");
        }
        if (packet == null) {
            emitter.onError(new IQException(IQException.TIMEOUT));
            return;
        }
        emitter.onNext(packet.getmResponse());
        emitter.onComplete();
    }


    /**
     * Fetches who picked option opId of poll voteId, with the usual OFFLINE, SERVER_INTERNAL_ERR
     * and TIMEOUT outcomes.
     */
    private static void queryVoteOpDetail(String group, long voteId, int opId, ObservableEmitter emitter) {
        org.jivesoftware.smack.XMPPConnection conn = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        if (conn == null) {
            Log.w("GroupManager", "connection is null send query vote op detail failed");
            emitter.onError(new IQException(IQException.OFFLINE));
            return;
        }
        Stanza iq = new MucVoteOptionResultIq(group, voteId, opId);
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
            collector.cancel();
            e.printStackTrace();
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
     * For each member of each cached group, reloads department info and recomputes the pinyin sort
     * letters, then logs the elapsed milliseconds. Runs on the DB worker through
     * refreshSortLettersAmongGroups.
     */
    private void refreshSortLetters() {
        long startTime = System.currentTimeMillis();
        for (Iterator iterator = groupCache.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Group g = (Group) entry.getValue();
            // ConcurrentHashMap iterators are weakly consistent, so groups or members added or
            // removed during the walk do not throw; they may or may not be visited.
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

    /**
     * Body of the auto-join observable: finds the group on the server, sends a join request with
     * an empty reason, and emits "success" or an error carrying the server's text.
     */
    private void joinStrangeGroup(final String name, final ObservableEmitter obsEmitter) {
        Object strangeGroupMessage = queryStrangeGroupFromServer(name);
        Group g = null;
        if (strangeGroupMessage instanceof SparseArray) {
            SparseArray gs = (SparseArray) strangeGroupMessage;
            // Stops at the entry whose simple name matches; g stays null only when the reply was
            // not a SparseArray or held no entries.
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
        // sendJoinGroupRequest returns "success", the server's error text, or null; anything but
        // "success" becomes a RuntimeException with that text as its message.
        String result = sendJoinGroupRequest(name, "");
        if ("success".equals(result)) {
            // queryStrangeGroupFromServer above stored the found group in tempGroups, which is
            // where it is read back here.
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


    /**
     * Emits the value of updateGroupStick: the rows updated, or -1 when the group is not cached or
     * no database is set.
     */
    private void stickGroupWithEmitter(String groupName, long stickTime, ObservableEmitter emitter) {
        int ret = updateGroupStick(groupName, stickTime);
        emitter.onNext(ret);
        emitter.onComplete();
    }

    /**
     * Emits the outcome string of updateGroupInfoToServer as the single item, then completes.
     */
    private void updateGroupInfoWithEmitter(Group g, String[] removeName, String[] addNames, ObservableEmitter emitter) {
        String s = updateGroupInfoToServer(g, removeName, addNames);
        emitter.onNext(s);
        emitter.onComplete();
    }

    /**
     * Removes the group from groupCache and drops any unsent draft saved for its full name in
     * TempSaveMessage.
     */
    private void removeGroupFromRam(String groupName) {
        if (groupName == null || groupCache == null) {
            Log.w("GroupManager", " some var is null remove failed:" + groupName);
            return;
        }
        groupCache.remove(groupName);
        // Drafts are keyed by full group name, so the simple name is turned back into one first.
        Map<String, CharSequence> tmp = TempSaveMessage.getInstance().getTempSaveMapList();
        if (tmp != null) {
            tmp.remove(StringUtils.getGroupNameBySimpleName(groupName));
        }
    }

    /**
     * 置顶
     */
    private int updateGroupStick(String groupName, long stickTimestamp) {
        // The cache lookup uses the part before '@', while the database update below matches the
        // group_name column against the argument exactly as passed.
        Group targetGroup = getGroupBySimpleName(groupName.split("@")[0]);
        if (targetGroup == null) {
            Log.w("GroupManager", "the group is not friend:" + groupName);
            return -1;
        }
        targetGroup.setStick(stickTimestamp);
        // The event goes out before the database write, so listeners can re-sort from the
        // in-memory stick time.
        EventBusHelper.sendEvent(new StickChannelEvent("stick-group-event"));
        //更新数据库
        int ret = updateGroupStickInDb(groupName, stickTimestamp);
        Log.i("GroupManager", "check update group stick time ret:" + ret + "," + "time:" + stickTimestamp + ",name:" + groupName);
        return ret;
    }

    /**
     * Writes only the stick column for the row whose group_name equals groupName; returns the row
     * count, or -1 without a database.
     */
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
     * Inserts the list as given, whose entries insert treats as ContentValues; any exception is
     * printed rather than thrown.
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
     * Converts each group with getGroupContentValues and inserts all rows in one call; insert
     * errors are printed and do not reach the caller.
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

    /**
     * Queues handleSyncLists on the DB worker. The two lists must line up by index, because
     * values.get(i) is written for groups.get(i).
     */
    protected void postSyncGroups(final ArrayList<Group> deserializeGroup, final ArrayList<ContentValues> desGroupsWhoHaveUsers) {
        addGroupManagerWork(() -> handleSyncLists(deserializeGroup, desGroupsWhoHaveUsers));
    }

    /**
     * Builds one full ContentValues and one where-argument per group and updates by
     * group_simplename in a single batch call.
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

    /**
     * Updates by full group_name, one row per index. A negative count is logged for that group; an
     * exception stops the remaining rows and is only printed.
     */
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
            // values must have at least as many entries as groups.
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

    /**
     * Requires a simple name and a non-null member JID list. The group goes into memory now, and
     * the database save is queued to run later on the DB worker.
     */
    public void addGroupIntoRamAndDB(final Group g) {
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
     * Every queued group task goes onto MessageManager's DB handler queue.
     */
    public void addGroupManagerWork(Handler handler) {
        MessageManager.getInstance().addDBHandler(handler);
    }


    /**
     * Queued on the DB worker. The name is added to the group's attention array first, then the
     * whole list is sent as the user's extended property "focusList". On "success" the column is
     * saved and a ResultHintEvent plus a NameHolder refresh are posted; on any other non-null
     * result the name is removed again and a failure event is posted. A null result posts nothing.
     */
    public void addGroupMemebrIntoSpecialAttentionList(final Group g, final String name, final String message) {

        addGroupManagerWork(new Handler() {
            @Override
            public void execute() {
                if (g == null || name == null) {
                    Log.w("GroupManager", "g or name is null,add atten failed,name:" + name);
                    return;
                }
                // The array belongs to the group object, so the addition is visible to readers at
                // once, before the server answers.
                com.alibaba.fastjson.JSONArray array = g.getmAttentionList();
                if (array == null) {
                    array = new com.alibaba.fastjson.JSONArray();
                    array.add(name);
                    g.setmAttentionList(array);
                } else {
                    if (!array.contains(name)) {
                        array.add(name);
                    }
                }
                // The server receives the full current list as a JSON string under the group's
                // simple name, not a single change.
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
                    String hint = StringUtils.getStrByResId(StringResourceIds.add_attention_success);

                    // When the user is a member, the hint names them by this group's display-name
                    // rules; otherwise the generic success text is kept.
                    if (g.getUserByName(name) != null) {
                        hint = StringUtils.getStrByResId(StringResourceIds.had_do_x) + DisplayNameHelper.getUserDisplayNameWithGroupProhibit(g.getMemberByName(name), g) + StringUtils.getStrByResId(StringResourceIds.add_attention_list_success);
                    }

                    EventBus.getDefault().post(new ResultHintEvent("success", hint, g.getSimpleName(), name, message));
                    EventBusHelper.sendEvent(new NameHolder(g.getName()));
                } else {
                    // A server text containing "internal-server-error" is replaced by the
                    // localized internal-error message before it is shown.
                    if (result != null) {
                        array.remove(name);
                        if (result.contains("internal-server-error"))
                            EventBus.getDefault().post(new ResultHintEvent("failed", StringUtils.getStrByResId(StringResourceIds.internal_server_error), g.getSimpleName(), name, message));
                        else
                            EventBus.getDefault().post(new ResultHintEvent("failed", result, g.getSimpleName(), name, message));
                    }
                }
            }
        });

    }


    /**
     * Keyed by simple name, so a group with the same simple name replaces the earlier entry.
     */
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
        // Keyed by the simple name's hash, so a group with the same simple name replaces the
        // earlier one.
        getmTempGroups().put(group.getSimpleName().hashCode(), group);
    }


    /**
     * Mirror of addGroupMemebrIntoSpecialAttentionList: the name is removed first, the whole list
     * is sent, and on a non-null failure it is added back. Success posts a ResultEvent rather than
     * a ResultHintEvent. Nothing happens when the group has no attention list yet.
     */
    public void cancelGroupMemebrIntoSpecialAttentionList(final Group g, final String name, final String message) {
        addGroupManagerWork(new Handler() {
            @Override
            public void execute() {
                if (g == null || name == null) {
                    Log.w("GroupManager", "g or name is null,add atten failed,name:" + name);
                    return;
                }
                com.alibaba.fastjson.JSONArray array = g.getmAttentionList();
                if (array == null) {
                    Log.w("GroupManager", "atten list is null,return");
                    return;
                }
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


    /**
     * voteId is boxed to Long, matching the Long keys that generateVoteData writes.
     */
    public boolean checkIsVoteExsitInLocal(long voteId) {
        if (groupsByName != null) {
            return groupsByName.containsKey(voteId);
        }
        return false;
    }

    /**
     * Runs only when requestAutoJoinMUC has stored a join source and a listener is set. On the IO
     * scheduler it waits until online, subscribes to the join source (which runs
     * joinStrangeGroup), then waits until groupName appears in groupCache; the join result reaches
     * the listener on the main thread.
     */
    public void checkRequestJoinMUC(String groupName) {
        if (autoJoinMucObservable != null && AkeyChatUtils.autoJoinMucListener != null) {
            Observable.<String>create(obsEmitter -> {
                waitUntilOnline(obsEmitter);
            }).<String>flatMap(jId -> getSyncObservable(jId)).map(synkJid -> waitForGroupExist(groupName, synkJid)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(AkeyChatUtils.autoJoinMucListener);
        }
    }

    /**
     * The listener is disposed and dropped only when it holds a disposable; the stored join source
     * is cleared in every case, so a later checkRequestJoinMUC does nothing until
     * requestAutoJoinMUC is called again.
     */
    public void clearAutoJoinMUCRequest() {
        if (AkeyChatUtils.autoJoinMucListener != null) {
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

    /**
     * The IQ is built from UserManager.getIQFromTo() and the group name; its reply becomes an
     * OpBaseResult through extractOpResult, or onError for an unexpected reply.
     */
    public Observable<Akeychat.OpBaseResult> clearScreenWithRx(String groupName) {
        ClearScreenIQ clearScreenIQ = new ClearScreenIQ(UserManager.getIQFromTo(), groupName);

        return ConnectionManager.XmppConnectionManager.getInstance().sendIQWithRx(clearScreenIQ)
                .map(resultIq -> {
                    return extractOpResult(resultIq);
                });
    }

    /**
     * Nothing is sent until subscription; the blocking request then runs on the subscribing
     * thread, so subscribing on the main thread blocks it for up to the reply timeout.
     */
    public Observable<Akeychat.MucReviewCloseResponse> closeMucReview(String group, long reviewId) {
        return Observable.create(obsEmitter -> sendCloseMucVote(group, reviewId, obsEmitter));
    }

    /**
     * Same lazy behavior as closeMucReview, for a choice poll.
     */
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
        // The old group is named by its simple name. Returns null on a send failure, no reply, a
        // reply of another type or an error reply; otherwise the server's OpBaseResult.
        Stanza iq = new CopyGroupIQ(oldGroupJid.split("@")[0], newRoomName);
        XMPPConnection conn = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        org.jivesoftware.smack.StanzaCollector collector = conn.createStanzaCollector(new org.jivesoftware.smack.filter.StanzaIdFilter(iq.getStanzaId()));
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
            collector.cancel();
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

    /**
     * Lazy wrapper; the blocking copy runs when subscribed.
     */
    public Observable<Akeychat.OpBaseResult> copyOneGroupWithRx(String oldGroupJid, String newRoomName) {

        return Observable.create(obsEmitter -> copyGroupAsync(oldGroupJid, newRoomName, obsEmitter));
    }

    public Observable<Akeychat.MucReviewCreateResponse> createMucReview(String group, String title,
                                                                        List<Akeychat.AttachmentInfo> attachment, Akeychat.VisiblePersonnel visiblePersonnel,
                                                                        List<ReviewIndex> vos) {
        // Attachments are refused up front when file sending is disabled, before any network
        // traffic.
        if (!AppConfigManager.getInstance().isSupportFileSend() && attachment != null && attachment.size() > 0) {
            return Observable.error(new AKStrException(StringUtils.getStrByResId(StringResourceIds.forbidden_send_file)));
        }
        return Observable.create(obsEmitter -> createMucVote2(group, vos, title, attachment, visiblePersonnel, obsEmitter));
    }

    public Observable<Akeychat.MucVoteCreateResponse> createMucVote(String group, String title, List<String> options,
                                                                    int limitedNumber, List<Akeychat.AttachmentInfo> attachment, Akeychat.VisiblePersonnel visiblePersonnel) {
        // Same attachment rule as createMucReview.
        if (!AppConfigManager.getInstance().isSupportFileSend() && attachment != null && attachment.size() > 0) {
            return Observable.error(new AKStrException(StringUtils.getStrByResId(StringResourceIds.forbidden_send_file)));
        }
        return Observable.create(obsEmitter -> createMucVoteWithLimit(group, title, options, limitedNumber, attachment, visiblePersonnel, obsEmitter));
    }


    /**
     * Builds a new Group locally and hands it to createGroup. Returns the full room name on
     * success or when a group with that simple name is already cached, "group_create_fail" or a
     * server description on failure, and null when the current user cannot be found.
     */
    public String createOneGroup(ArrayList<String> memberJidsList, String email) {
        String username = AppConfigManager.getInstance().getUsername();
        String roomName;
        try {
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
        // Security is on only when the user has a binding id that is neither empty nor the text
        // "null".
        if (binding == null || "".equals(binding) || "null".equals(binding))
            g.setSecurity(false);
        else
            g.setSecurity(true);

        // A cached group with this simple name short-circuits creation: its room name is returned
        // and nothing is sent.
        if (groupExistsInGroupmanagerBySimplename(getSimpleNameByGroupname(roomName))) {
            return roomName;
        }
        g.setSimpleName(getSimpleNameByGroupname(roomName));
        g.setName(roomName);
        // initGroupNameByMember builds the default nickname from the chosen members and shortens
        // it past 15 characters.
        String resultName = initGroupNameByMember(memberJidsList);

        g.setNickName(resultName);
        g.setPubilcGroup(false);
        ConcurrentHashMap<String, GroupUser> groupUsers = new ConcurrentHashMap<>();


        // Falls back from the in-memory user to the local database and then to a general lookup;
        // if all three give null, null is returned rather than the failure marker.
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
        // The creator is added as a member unless their own JID is already in the list, in which
        // case the loop below adds them through getUserMe.
        if (!memberJidsList.contains(me.getJID())) {
            GroupUser gu = new GroupUser(me);
            gu.refreshPY();
            groupUsers.put(me.getName(), gu);
        }

        if (memberJidsList.size() > 0) {
            for (String jid : memberJidsList) {
                User u;
                // Each other JID must resolve to a contact; unknown JIDs are skipped with a
                // warning instead of failing creation.
                if (jid.equals(UserManager.getInstance().getUserMe().getJID())) {
                    u = UserManager.getInstance().getUserMe();
                } else {
                    u = UserManager.getInstance().getUserIncontacters(jid);
                    if (u == null) {
                        Log.w("GroupManager", "can't get user-me so some error happened null,jid:" + jid);
                        continue;
                    }
                }
                // The assistant account is skipped even when selected.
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
        // At least one member is needed, and the creator counts toward it.
        if (groupUsers.size() < 1) {
            //到这一步如果group内成员<1,创群失败
            Log.w("GroupManager", "group member list is err ,so create failed.");
            return "group_create_fail";
        }
        g.setMemberList(groupUsers);
        // Every failure path in createGroup removes this cache entry again.
        addGroupToRam(g);
        String result = createGroup(g, email);
        return result;
    }
    /**
     * Review infos keyed by review id, filled by generateReview and read by
     * getMucReviewResultByVoteId; null until the first review arrives.
     */
    private ConcurrentHashMap reviewMap;

    /**
     * Takes full group names. For each one it deletes the session messages, clears its
     * notification and notices, and removes it from memory; then all rows are deleted at once by
     * group_name.
     */
    public void deleteGroups(ArrayList<String> groupNameList) {
        if ((groupNameList == null) || (groupNameList.size() == 0)) {
            Log.i("GroupManager", "do not need delete groups data");
            return;
        }
        MessageManager messageManager = MessageManager.getInstance();
        NoticeManager noticeManager = NoticeManager.getInstance();

        Iterator it = groupNameList.iterator();
        while (it.hasNext()) {
            String groupName = (String) it.next();
            messageManager.deleteSessionMessage(groupName);
            noticeManager.clearIMMessageNotify(groupName);
            noticeManager.delNoticeByWith(groupName);
            deleteGroupInRamByGroupName(groupName);
        }
        // The database delete matches full names, so rows are found only when the list holds full
        // names.
        delGroupsInDB(groupNameList);
    }

    /**
     * Same flow as createOneGroup, but members arrive as User objects, null entries are skipped,
     * and the assistant account is not filtered. Its second argument goes to createGroup as the
     * myUsername value for CreateGroupIq.
     */
    public String createOneGroupByUserObj(List<User> members, String news) {
        String myUserName = AppConfigManager.getInstance().getUsername();

        String roomName;
        try {
            roomName = myUserName + "_" + TimeUtils.getCurDateLong();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("GroupManager", "create failed for room exception");
            return "group_create_fail";
        }
        roomName = roomName + "@conference." + AppConfigManager.getInstance().getServer().getXmppDomain();
        Log.i("GroupManager", "roomName :" + roomName);

        User userMe = UserManager.getInstance().getUserMe();
        if (userMe == null) {
            Log.w("GroupManager", "user me is null");
            return "group_create_fail";
        }
        Group g = new Group(roomName);
        g.setAvatarUrl("");
        g.setNews("");
        g.setOnlyAudio(false);
        g.setOnlyOwnerVoice(false);
        String bindingId= userMe.getBindingID();
        // Security is on only for a binding id that is non-null, non-empty and not the text
        // "null".
        if(bindingId!=null&&!"".equals(bindingId)&&!"null".equals(bindingId)) {
            g.setSecurity(true);
        }else{
            g.setSecurity(false);
        }
        // A cached group with this simple name short-circuits creation and returns the room name.
        if (groupExistsInGroupmanagerBySimplename(getSimpleNameByGroupname(roomName))) {
            return roomName;
        }
        g.setSimpleName(getSimpleNameByGroupname(roomName));
        g.setName(roomName);
        g.setNickName(initGroupNameByMemberObj(members));
        g.setPubilcGroup(false);
        ConcurrentHashMap realMembers = new ConcurrentHashMap();
        userMe = UserManager.getInstance().getUserMe();
        if (userMe == null) {
            userMe = UserManager.getInstance().getLocalUserMe(AppConfigManager.getInstance().getUsername());
            if (userMe == null) {
                userMe = UserManager.getInstance().getUserByName(AppConfigManager.getInstance().getUsername(),false);
                if (userMe == null) {
                    Log.w("GroupManager", "can't get userme so return null.");
                    return null;
                }
            }
        }
        g.setOwner(userMe.getName());

        // The creator is added as a member unless the list already holds an equal User object.
        if (!members.contains(userMe)) {
            GroupUser groupuser = new GroupUser(userMe);
            groupuser.refreshPY();
            realMembers.put(userMe.getName(), groupuser);
        }
        if (members.size() > 0) {
            Iterator failed = members.iterator();
            while (failed.hasNext()) {
                User user = (User) failed.next();
                if (user == null) {
                    Log.w("GroupManager", "can't get user so some error happened null.");
                } else {
                    Log.i("GroupManager", "add one stranger into group,jid:" + user.getJID());
                    GroupUser groupuser = new GroupUser(user);
                    groupuser.refreshPY();
                    realMembers.put(user.getName(), groupuser);
                }
            }
        }
        // At least one member is required, the creator included.
        if (realMembers.size() < 1) {
            Log.w("GroupManager", "group memebr list is err ,so create failed.");
            return "group_create_fail";
        } else {
            g.setMemberList(realMembers);
            addGroupToRam(g);
            String simpleName = createGroup(g, news);
            return simpleName;
        }
    }

    /**
     * Deletes the row whose group_simplename equals simpleName and logs the count; without a
     * database only a debug line is written.
     */
    public void delGroupBySimplenameLocal(String simpleName) {
        if (dbHelper == null) {
            Log.d("GroupManager", "mDBHelper id null");
        } else {
            int ret = this.deleteByField("groups", "group_simplename", simpleName);
            Log.i("GroupManager", "delete group by simplelocal name:" + simpleName + ",result:" + ret);
        }
    }

    /**
     * Takes full group names and deletes them in one call.
     */
    public void delGroupsInDB(ArrayList<String> list) {
        if (dbHelper == null) {
            Log.d("GroupManager", "mDBHelper id null");
        } else {
            this.deleteByField("groups", "group_name", list);
        }
    }

    /**
     * Returns the number of deleted rows, or 0 without a database.
     */
    public int deleteByField(String table, String field, String value) {
        if (dbHelper == null) {
            Log.w("GroupManager", "delete by filed is failed for null db helper");
            return 0;
        } else {
            return dbHelper.deleteByField(table, field, value);
        }
    }

    /**
     * Accepts a full name and cuts it at '@'.
     */
    public void deleteGroupInRamByGroupName(String name) {
        deleteGroupInRamByGroupSimepleName(getSimpleNameByGroupname(name));
    }

    public void deleteGroupInRamByGroupSimepleName(String simplename) {
        if (groupCache != null && simplename != null) {
            removeGroupFromRam(simplename);
        } else {
            // Printing a fresh exception records the caller's stack in the log when a null name or
            // cache arrives.
            new Exception("remove group excp").printStackTrace();
            Log.w("GroupManager", "some var is null delete group form ram failed,simple name:" + simplename);
        }
    }

    /**
     * Lazy; the blocking delete runs on the subscribing thread.
     */
    public Observable<Akeychat.MucReviewDeleteResponse> deleteMucReview(String groupName, long reviewId) {
        return Observable.create(emitter -> deleteMucVote2(groupName, reviewId, emitter));
    }

    /**
     * Lazy; the blocking delete runs on the subscribing thread.
     */
    public Observable<Akeychat.MucVoteDeleteResponse> deleteMucVote(String groupName, long voteId) {
        return Observable.create(emitter -> removeMucVote(groupName, voteId, emitter));
    }

    /**
     * Tears down the singleton's state: closes and nulls the shared database helper, empties and
     * nulls groupCache, and unregisters from EventBus. Nothing here rebuilds groupCache, so
     * afterwards cache reads return null, false or empty results and addGroupToRam only logs.
     */
    public void destroy() {
        if (this.dbHelper != null) {
            this.dbHelper.closeDatabase(null);
            this.dbHelper = null;
        }
        if (this.groupCache != null) {
            this.groupCache.clear();
            this.groupCache = null;
        }
        EventBusHelper.unregister(this);
    }

    /**
     * Destroys the group on the server. Returns true when the server confirms and the group is
     * cached, after local cleanup and a version step or list sync, and also when the server says
     * the group no longer exists, after the same cleanup. Other outcomes return false, and a reply
     * of an unexpected type may show the server's text as a toast.
     */
    public boolean destroyOneGroup(String groupName,boolean remoteDestroy) {
        Stanza destroyGroup = new DestroyGroupIq(groupName.split("@")[0], remoteDestroy);
        ConnectionManager connectionManager = ConnectionManager.XmppConnectionManager.getInstance();
        XMPPConnection connection = connectionManager.getConnection();
        StanzaCollector responseCollector = connection.createStanzaCollector(new StanzaIdFilter(destroyGroup.getStanzaId()));
        Stanza response = null;
        DestroyGroupIq responseIq = null;
        try {
            connection.sendStanza(destroyGroup);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when quit group .");
            return false;
        }
        // The plain Smack default reply timeout, the same wait as most calls here.
        long timeout = SmackConfiguration.getDefaultReplyTimeout();

        try {
            response = responseCollector.nextResult(timeout);
            responseCollector.cancel();
            // nextResult gives null on timeout and casting null does not throw, so a timeout
            // reaches the null check below; a reply of another type throws ClassCastException and
            // lands in the catch.
            responseIq = (DestroyGroupIq) response;
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when parse quit group  result");
            try {
                // When the error text contains "is not exists", the group is already gone on the
                // server, so it is cleared from notifications, memory and the database, and the
                // list is resynced.
                String errorText = ErrorTextParser.parseErrorText(((IQ)response).getChildElementXML().toString());
                if (errorText != null && errorText.contains("is not exists")) {
                    NoticeManager.getInstance().clearIMMessageNotify(groupName);
                    deleteGroupInRamByGroupName(groupName);
                    AppContextHolder.sendRefreshGroupInfoBrocast(null);
                    AppContextHolder.sendRefreshMsgBroadcast();
                    AppContextHolder.sendRefreshGroupListBrocast();
                    delGroupBySimplenameLocal(getSimpleNameByGroupname(groupName));
                    syncGroupsListInfo();
                    return true;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Only the wrong-type case goes on to the toast; other exceptions return false.
            if (!(e instanceof ClassCastException)){
                return false;
            }
            AbstractError error = ((IQ)response).getError();
            if (error != null){
                String message = error.getDescriptiveText();
                if (!TextUtils.isEmpty(message)){
                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(message));
                }
            }
            return false;
        }

        // Checks run in order: no reply, error reply, server refusal, then local cleanup.
        if (responseIq == null) {
            Log.w("GroupManager", "encounter excp (no resp) when send quit group  message");
            return false;
        } else if (responseIq.getError() != null) {
            Log.w("GroupManager", "encounter excp (err code) when send quit group ." + responseIq.getError().toString());
            return false;
        } else if (!responseIq.isDestroyGroupSuccess()) {
            return false;
        } else if (groupCache != null) {
            // The server's list version after the destroy, used below to step or resync.
            long groupListVersionCode = responseIq.getmListVersionCode();
            // Local cleanup runs only for a group that is still cached; otherwise the server
            // success is reported as false.
            if (groupExistsInGroupmanagerBySimplename(getSimpleNameByGroupname(groupName))) {
                try {
                    NoticeManager.getInstance().clearIMMessageNotify(groupName);
                    deleteGroupInRamByGroupName(groupName);
                    AppContextHolder.sendRefreshGroupInfoBrocast(null);
                    AppContextHolder.sendRefreshMsgBroadcast();
                    AppContextHolder.sendRefreshGroupListBrocast();
                    delGroupBySimplenameLocal(getSimpleNameByGroupname(groupName));
                    // When dontNeedSyncAllGroup accepts the step from the stored list version to
                    // the server's (third argument 1), only the stored version is advanced;
                    // otherwise a full list sync runs.
                    if (StringUtils.dontNeedSyncAllGroup(getInstance().getGroupListVersionCode(), groupListVersionCode, 1)) {
                        updateGroupsListSyncInfo(groupListVersionCode);
                    } else {
                        getInstance().syncGroupsListInfo(groupListVersionCode);
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Deletes from the user table the members of this group who are not members of any other
     * cached group, so users known only through this group go with it.
     */
    public void deleteStrangersInGroupFromDB(String groupName) {
        Group group = getGroupBySimpleName(getSimpleNameByGroupname(groupName));
        if (group == null) {
            return;
        }
        ArrayList strangerList = new ArrayList();
        // The map holds member names from every group except the one whose full name equals
        // groupName; it is null when the cache is empty, and then no name is collected.
        HashMap nameList = getMultipleGroupsMembersNameList(groupName);
        Iterator it = group.getMemberListName().iterator();

        String name;
        while (it.hasNext()) {
            name = (String) it.next();
            if (nameList != null && !nameList.containsKey(name)) {
                strangerList.add(name);
            }
        }
        UserManager.getInstance().deleteStrangersFromDB(strangerList);
    }

    /**
     * Lazy; the blocking submit runs on the subscribing thread.
     */
    public Observable<Akeychat.MucReviewResponse> doReview(String groupName, long reviewId, String content,
            List<Akeychat.MucReviewItem> items) {
        return Observable.create(emitter -> submitVote(groupName, reviewId, content, items, emitter));
    }

    /**
     * Lazy; the blocking submit runs on the subscribing thread.
     */
    public Observable<Akeychat.MucVoteResponse> doVote(String groupName, long voteId, List<Integer> options, String remark) {
        return Observable.create(emitter -> submitVoteDetail(groupName, voteId, options, remark, emitter));
    }

    /**
     * Looks up every member's User, creating a minimal User for unknown ones, and neither caches
     * nor saves the result.
     */
    public Group generateAGroup(Akeychat.MucRoomInfo info) {
        return generateAGroup(info, false);
    }

    /**
     * Builds a Group from server room info, puts it in groupCache and returns its full
     * ContentValues for a batch save. Fields absent from the message keep Group defaults, except
     * that remote destroy, automatic sign-in and public sign-in become true, and card sending and
     * speak frequency are set to false and 0.
     */
    public ContentValues generateAGroupToSave(Akeychat.MucRoomInfo info, boolean skipUserLookup) {
        Group group = new Group(StringUtils.getGroupNameBySimpleName(info.getMucroommname()));
        // The server sends the simple name; getGroupNameBySimpleName adds the domain back.
        group.setmVersionCode(info.getVersioncode());
        if (info.hasSubject()) {
            group.setNickName(info.getSubject());
        }
        group.setOwner(info.getOwner());
        if (info.hasNews()) {
            group.setNews(info.getNews());
        }
        if (info.hasSecurity()) {
            group.setSecurity(info.getSecurity());
        }
        if (info.hasAvatarUrl()) {
            group.setAvatarUrl(info.getAvatarUrl());
        }
        if (info.hasOnlyOwnerVoice()) {
            group.setOnlyOwnerVoice(info.getOnlyOwnerVoice());
        }
        if (info.hasOnlyAudio()) {
            group.setOnlyAudio(info.getOnlyAudio());
        }
        if (info.hasAkeyid()) {
            group.setAkeyId(info.getAkeyid());
        }
        if (info.hasAkeyidsearch()) {
            group.setAllowSearchByAkeyId(info.getAkeyidsearch());
        }
        if (info.hasScreenshotPunish()) {
            group.setScreenShotPunish(info.getScreenshotPunish());
        }
        if (info.hasReadonlyScreenshotPunish()) {
            group.setReadScreenShotPunish(info.getReadonlyScreenshotPunish());
        }
        if (info.getMemberinfolistCount() > 0) {
            List<Akeychat.MucMemberInfo> memberInfoList = info.getMemberinfolistList();
            if (memberInfoList != null) {
                ConcurrentHashMap<String, GroupUser> members = new ConcurrentHashMap<>();
                boolean meHandled = false;
                for (Akeychat.MucMemberInfo memberInfo : memberInfoList) {
                    String username = memberInfo.getUsername();
                    User user;
                    // Only the first entry with the current username uses the in-memory user; any
                    // repeat falls through to the lookup.
                    if (!meHandled && AppConfigManager.getInstance().getUsername().equals(username)) {
                        user = UserManager.getInstance().getUserMe();
                        meHandled = true;
                    } else if (!skipUserLookup) {
                        user = UserManager.getInstance().getUserInfoByNameForGroup(username);
                    } else {
                        user = null;
                    }
                    GroupUser groupUser;
                    // With skipUserLookup, other members get a GroupUser holding only the
                    // username; otherwise an unknown user gets a minimal User with name and JID so
                    // the member is still listed.
                    if (skipUserLookup && user == null) {
                        groupUser = new GroupUser(null, username);
                    } else {
                        if (user == null) {
                            user = new User();
                            user.setName(username);
                            user.setJID(UserManager.getJidByName(username));
                        }
                        groupUser = new GroupUser(user);
                    }
                    if (memberInfo.hasNickname()) {
                        groupUser.setmNickname(memberInfo.getNickname());
                    }
                    members.put(username, groupUser);
                }
                group.setMemberList(members);
            }
        }
        if (info.hasIsPublic()) {
            group.setPubilcGroup(info.getIsPublic());
        }
        if (info.hasMemberCount()) {
            group.setMemberCount(info.getMemberCount());
        }
        if (info.hasMemberSendTopMessage()) {
            // The server flag says members may post top messages, so it is stored inverted: true
            // becomes not forbidden.
            group.setForbiddenBlackBoard(!info.getMemberSendTopMessage());
        }
        // Managers must already be members; names not in the member map are logged and skipped,
        // which is why the member map is built first.
        if (info.getMucroomManagersCount() > 0) {
            for (String managerName : info.getMucroomManagersList()) {
                GroupUser manager = group.getMemberByName(managerName);
                if (manager != null) {
                    group.getmGroupManagerMap().put(managerName, manager);
                } else {
                    Log.d("GroupManager",
                            "the manager is not exist in group, key is " + managerName + ",group name is " + group.getName());
                }
            }
        }
        // The empty-managers flag is applied after the list, so when both are set the managers end
        // up cleared.
        if (info.hasEmptyMucroomManagers() && info.getEmptyMucroomManagers()) {
            group.getmGroupManagerMap().clear();
        }
        if (info.hasAutoRequestAgree()) {
            group.setAllowJoinDirect(info.getAutoRequestAgree());
        }
        // An absent flag means remote destroy is allowed.
        if (info.hasRemoteDestroyAllowed()) {
            group.setAllowRemoteDestroy(info.getRemoteDestroyAllowed());
        } else {
            group.setAllowRemoteDestroy(true);
        }
        if (info.hasPrivateKeyBundle()) {
            group.setmKeyBundle(info.getPrivateKeyBundle());
        }
        if (info.hasMemberHide()) {
            group.setMemberHide(info.getMemberHide());
        }
        if (info.hasBanViewMemberInfo()) {
            group.setForbiddenCheckMemInfo(info.getBanViewMemberInfo());
        }
        if (info.getBanSpeakMembersCount() > 0) {
            group.setBanSpeakMembers(info.getBanSpeakMembersList());
        }
        if (info.hasEmptyBanSpeakMembers() && info.getEmptyBanSpeakMembers()) {
            group.setBanSpeakMembers(new ArrayList<>());
        }
        if (info.hasForbiddenBurn()) {
            group.setForbiddenBurn(info.getForbiddenBurn());
        }
        if (info.hasGroupInfoProhibited()) {
            group.setProhibitedGroupInfo(info.getGroupInfoProhibited());
        }
        if (info.hasAllowMembersVote()) {
            group.setAllowMembersVote(info.getAllowMembersVote());
        }
        if (info.hasStorageDayType()) {
            group.setStorageDaySetType(info.getStorageDayType().getNumber());
        }
        if (info.hasForbidModGroupNickname()) {
            group.setProhibitedNickname(info.getForbidModGroupNickname());
        }
        // Absent sign-in flags default to automatic and public.
        if (info.hasSignInAuto()) {
            group.setAutoOfSign(info.getSignInAuto());
        } else {
            group.setAutoOfSign(true);
        }
        if (info.hasSignInPublic()) {
            group.setPublicOfSign(info.getSignInPublic());
        } else {
            group.setPublicOfSign(true);
        }
        if (info.hasSignInSwitch()) {
            group.setOpenOfSign(info.getSignInSwitch());
        }
        if (info.hasSignInMessage()) {
            group.setPasswordOfSign(info.getSignInMessage());
        }
        if (info.hasLeaveGroupRemind()) {
            group.setLeaveGroupRemind(info.getLeaveGroupRemind());
        }
        // Absent card and frequency fields are set explicitly to false and 0.
        if (info.hasAllowMembersSendCards()) {
            group.setAllowSendCard(info.getAllowMembersSendCards());
        } else {
            group.setAllowSendCard(false);
        }
        if (info.hasSendMessageLimit()) {
            group.setSpeakFrenquency(info.getSendMessageLimit().getNumber());
        } else {
            group.setSpeakFrenquency(0);
        }
        if (info.hasGroupMessageStoreDay()) {
            group.setGroupMessageStoreDay(info.getGroupMessageStoreDay());
        }
        if (info.hasAllowMembersVoip()) {
            group.setGroupMuc(info.getAllowMembersVoip());
        }
        // The group is cached here, so callers that save the returned values need not add it
        // again.
        addGroupToRam(group);
        return getGroupContentValues(group);
    }

    /**
     * Stores the review by id, creating the map on first use; a newer info with the same id
     * replaces the old one.
     */
    public void generateReview(Akeychat.MucReviewInfo info) {
        if (reviewMap == null) {
            reviewMap = new ConcurrentHashMap<>();
        }
        reviewMap.put(info.getMucReviewId(), info);
    }

    /**
     * Builds the "X transferred the group to Y" tip and stores it as a received group message from
     * the current owner's JID at the current time, so group.getOwner() must still be the old
     * owner. The first template argument names the new owner (their display name, "you", or the
     * original-owner text when they are not a member) and the second names the old owner ("you" or
     * their display name).
     */
    public void generateTransferGroupOnwerTipsMessage(String newOwnerName, Group group) {
        // The old owner must still be a member of the cached group, because the lookup result is
        // used directly.
        String oldOwnerName = group.getUserByName(group.getOwner()).getName();
        GroupUser newOwner;
        if (isMemberInGroupByName(newOwnerName, group.getName())) {
            newOwner = group.getMemberByName(newOwnerName);
        } else {
            newOwner = null;
        }
        String tips;
        if (AppConfigManager.getInstance().getUsername().equals(oldOwnerName)) {
            if (newOwner != null) {
                tips = StringUtils.getStrByResId(StringResourceIds.x_transfer_group_to_x,
                        DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(newOwner),
                        StringUtils.getStrByResId(StringResourceIds.you));
            } else {
                tips = StringUtils.getStrByResId(StringResourceIds.x_transfer_group_to_x,
                        StringUtils.getStrByResId(StringResourceIds.original_group_owner),
                        StringUtils.getStrByResId(StringResourceIds.you));
            }
        } else if (newOwner != null) {
            if (AppConfigManager.getInstance().getUsername().equals(newOwner.getName())) {
                tips = StringUtils.getStrByResId(StringResourceIds.x_transfer_group_to_x,
                        StringUtils.getStrByResId(StringResourceIds.you),
                        DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(group.getUserByName(group.getOwner())));
            } else {
                tips = StringUtils.getStrByResId(StringResourceIds.x_transfer_group_to_x,
                        DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(newOwner),
                        DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(group.getUserByName(group.getOwner())));
            }
        } else {
            tips = StringUtils.getStrByResId(StringResourceIds.x_transfer_group_to_x,
                    StringUtils.getStrByResId(StringResourceIds.original_group_owner),
                    DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(group.getUserByName(group.getOwner())));
        }
        MessageManager.getInstance().generateOneTipsMessage(StringUtils.getJidByName(group.getOwner()), group.getName(),
                "group", "recv_message", TimeUtils.getRightTime(), tips, false);
    }

    /**
     * Records each vote in list order; a later entry with the same vote id replaces an earlier
     * one.
     */
    public void generateVoteData(List<Akeychat.MucVoteInfo> list) {
        if (list == null) {
            Log.w("GroupManager", "list is null");
            return;
        }
        for (Akeychat.MucVoteInfo info : list) {
            generateVoteData(info);
        }
    }

    /**
     * Returns a new list of the cached groups in map iteration order, or an empty list when the
     * cache is gone.
     */
    public ArrayList<Group> getAllGroup() {
        Group g = null;
        ArrayList<Group> arrGroups = new ArrayList<Group>();
        if (groupCache == null) {
            Log.d("GroupManager", "groups is null.");
            return arrGroups;
        } else {
            Iterator iter = groupCache.keySet().iterator();
            while (iter.hasNext()) {
                String g_simpleName = (String) iter.next();
                g = groupCache.get(g_simpleName);
                if (g != null) {
                    arrGroups.add(g);
                }
            }
            return arrGroups;
        }
    }
    
    /**
     * Looks for a member entry first, then any known user, and falls back to the "account was
     * logged out" text; a null argument yields an empty string.
     */
    @Deprecated
    public String getDisplayNickForGroupMember(Group group, String userJid, Context context) {
        if (group == null || userJid == null || context == null)
            return "";
        GroupUser gu = group.getMemberByName(userJid);
        if (gu != null) {
            return DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(gu);
        }
        User u = UserManager.getInstance().getUserInfoByName(userJid, false, false);
        if (u != null) {
            return DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(u);
        }
        return ResourceUtils.getString(context, StringResourceIds.the_account_was_logout);
    }

    /**
     * Returns null for a string that is not a valid bare JID, which getMUC checks.
     */
    public EntityBareJid getEntityBareJid(String jid) {
        try {
            return JidCreate.entityBareFrom(jid);
        } catch (XmppStringprepException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * One entry per cached group whose attention list is not empty: withId is the group JID
     * rebuilt from the simple name, and value is the list as a JSON string. The builder is cleared
     * and reused for each group.
     */
    public List<Akeychat.UserPrivateWithString> getFocusList() {
        List<Akeychat.UserPrivateWithString> resList = new ArrayList<>();
        if (groupCache == null) {
            Log.w("GroupManager", "contacter is null get null push status list");
            return resList;
        } else {
            Iterator iter = groupCache.keySet().iterator();
            Akeychat.UserPrivateWithString.Builder user = Akeychat.UserPrivateWithString.newBuilder();
            while (iter.hasNext()) {
                String contactkey = (String) iter.next();
                Group g = groupCache.get(contactkey);
                if (g == null) {
                    Log.w("GroupManager", "sorry its(" + contactkey + ") info is null,skit it");
                } else {
                    user.clear();
                    com.alibaba.fastjson.JSONArray arr = g.getmAttentionList();
                    if (arr == null || arr.size() == 0) {
                        continue;
                    }
                    user.setWithId(StringUtils.getJidByName((contactkey)));
                    user.setValue(arr.toJSONString());
                    resList.add(user.build());
                }
            }
            return resList;
        }
    }

    private static final String TAG = "GroupManager";

    /**
     * Main cache of joined groups, keyed by simple name. Created in the constructor and nulled by
     * destroy, so readers take a local copy or check it for null.
     */
    private ConcurrentMap<String, Group> groupCache = null;
    private ArrayList tempList1;
    private ArrayList tempList2;

    //key是投票id
    private ConcurrentHashMap<Long, Akeychat.MucVoteInfo> voteResultMap;

    //key是评审id
    private ConcurrentHashMap<Long, Akeychat.MucReviewInfo> reviewResultMap;

    /**
     * 获取群组信息
     *
     * @return 群
     */
    public Group getGroupByAkeyId(String akeyId) {
        // Linear scan over the cache, returning the first group whose AkeyId equals akeyId, or
        // null when none does.
        if (groupCache == null || akeyId == null) {
            Log.w(TAG, "groups or akey id is null,fialed for getting group by akeyid:" + akeyId);
            return null;
        }
        ConcurrentMap<String, Group> groups = groupCache;
        Set<String> keys = groups.keySet();
        Group g;
        for (String key : keys) {
            g = groups.get(key);
            if (akeyId.equals(g.getAkeyId())) {
                return g;
            }
        }
        return null;
    }

    /**
     * 从内存中获取群信息
     * @param simpleGroupName 群的简单名
     * @return 返回群信息
     */
    @Nullable
    public Group getGroupBySimpleName(String simpleGroupName) {
        if (simpleGroupName == null) {
            Log.w(TAG, "simple name is null");
            return null;
        }
        // Reading the field once into a local means a concurrent destroy cannot turn it null
        // between the check and the get.
        ConcurrentMap<String, Group> groups = groupCache;
        if (groups == null) {
            Log.e(TAG, "groups is null,this is not normal.");
            return null;
        }
        return groups.get(simpleGroupName);
    }

    /**
     * Full row for an insert or a whole-row update. keys and attention_list are written only when
     * set, so an update leaves the stored blob or list untouched when the group has none. Flags
     * written with + "" are text and the others SQLite integers; cursorToGroup reads each kind
     * accordingly.
     */
    public ContentValues getGroupContentValues(Group group) {
        ContentValues values = new ContentValues();
        values.put("group_name", group.getName());
        values.put("group_simplename", group.getSimpleName());
        values.put("ver_code", group.getmVersionCode());
        values.put("group_nickname", group.getNickName());
        values.put("group_owner", group.getOwner());
        values.put("group_news", group.getNews());
        values.put("group_security", group.isSecurity() + "");
        values.put("group_avatarurl", group.getAvatarUrl());

        values.put("group_only_owner_voice", group.isOnlyOwnerVoice() + "");
        values.put("group_only_audio", group.isOnlyAudio() + "");
        values.put("akey_id", group.getAkeyId());
        values.put("allow_search_by_akey_id", group.getAllowSearchByAkeyId() + "");
        values.put("screen_punish", group.isScreenShotPunish() + "");
        values.put("members_info", new com.alibaba.fastjson.JSONArray(group.getMemberInfoList()).toString());
        values.put("public_group", group.isPubilcGroup() + "");
        values.put("black_board", group.isForbiddenBlackBoard() + "");
        values.put("manager_info", new com.alibaba.fastjson.JSONArray(group.getManagerInfoList()).toString());
        if (group.getmAttentionList() != null) {
            values.put("attention_list", group.getmAttentionList().toString());
        }
        values.put("push_status", group.getPushStatus() + "");
        values.put("join_direct", group.isAllowJoinDirect());
        values.put("allow_r_destroy", group.isAllowRemoteDestroy());

        Akeychat.E2EKeysPrivateBundle keyBundle = group.getmKeyBundle();
        if (keyBundle != null) {
            values.put("keys", keyBundle.toByteArray());
        }
        values.put("mem_hide", group.isMemberHide());
        values.put("forbidden_check_mem_info", group.isForbiddenCheckMemInfo());
        values.put("ban_speak_mems", group.banSpeakMembersToJsonArray().toString());
        values.put("forbidden_burn", group.isForbiddenBurn());

        values.put("group_info_prohibited", group.isProhibitedGroupInfo());
        values.put("group_nickname_prohibited", group.isProhibitedNickname());
        values.put("sign_in_auto", group.isAutoOfSign());
        values.put("sign_in_public", group.isPublicOfSign());
        values.put("sign_in_switch", group.isOpenOfSign());
        values.put("sign_in_message", group.getPasswordOfSign());
        values.put("leave_group_remind", group.isLeaveGroupRemind());
        values.put("group_allow_send_card", group.isAllowSendCard() + "");
        values.put("group_speak_frequency", group.getSpeakFrenquency());
        values.put("group_message_store_day", group.getGroupMessageStoreDay());
        values.put("group_info_storage_day_type", group.getStorageDaySetType());
        values.put("group_info_allow_members_vote", group.getAllowMembersVote());
        values.put("allow_group_muc", group.isGroupMuc());
        values.put("read_screen_punish", group.isReadScreenShotPunish()+"");

        return values;

    }

    /**
     * 获取群信息列表
     */
    public List<Akeychat.MucRoomInfo> getGroupInfoList() {
        // Builds one MucRoomInfo per cached group from local state, in the server's message
        // format. Member and manager lists are sorted by username so the output order does not
        // depend on map iteration.
        ConcurrentMap<String, Group> groups = groupCache;
        if (groups == null) {
            Log.w(TAG, "contacters is null in get  friend info list");
            return null;
        }
        List<Akeychat.MucRoomInfo> ret = new ArrayList<Akeychat.MucRoomInfo>();
        Set<String> keys = groups.keySet();
        Iterator<String> iterator = keys.iterator();
        Group g;
        Akeychat.MucRoomInfo.Builder builder = Akeychat.MucRoomInfo.newBuilder();
        List<Akeychat.MucMemberInfo> mucMemberInfoList;
        while (iterator.hasNext()) {
            String next = iterator.next();
            g = groups.get(next);
            if (g == null) {
                Log.w(TAG, "user info is null:" + next);
                continue;
            }
            // The builder is reused across groups; clear drops the previous group's fields and
            // lists.
            builder.clear();
            builder.setMucroommname(g.getSimpleName());
            builder.setVersioncode(g.getmVersionCode());

            builder.setSubject(g.getNickName());
            builder.setOwner(g.getOwner());
            if (!TextUtils.isEmpty(g.getNews())) {
                builder.setNews(g.getNews());
            }
            builder.setSecurity(g.isSecurity());
            if (!TextUtils.isEmpty(g.getAvatarUrl())) {
                builder.setAvatarUrl(g.getAvatarUrl());
            }

            builder.setOnlyOwnerVoice(g.isOnlyOwnerVoice());
            builder.setOnlyAudio(g.isOnlyAudio());
            if (!TextUtils.isEmpty(g.getAkeyId()))
                builder.setAkeyid(g.getAkeyId());
            builder.setAkeyidsearch(g.getAllowSearchByAkeyId());
            builder.setScreenshotPunish(g.isScreenShotPunish());
            mucMemberInfoList = g.getMucMemberInfoList();
            if (mucMemberInfoList != null) {
                if (mucMemberInfoList.size() > 0) {
                    Collections.sort(mucMemberInfoList, new Comparator<Akeychat.MucMemberInfo>() {
                        @Override
                        public int compare(Akeychat.MucMemberInfo o1, Akeychat.MucMemberInfo o2) {
                            return o1.getUsername().compareTo(o2.getUsername());
                        }
                    });
                }
                for (Akeychat.MucMemberInfo mucMemberInfo : mucMemberInfoList) {
                    builder.addMemberinfolist(mucMemberInfo);
                }
            }
            builder.setIsPublic(g.isPubilcGroup());
            builder.setMemberSendTopMessage(g.isForbiddenBlackBoard());
            List<String> mucManagerInfoList = g.getMucManagerInfoList();
            // An empty or null manager list is sent as the explicit empty flag instead of as an
            // empty list.
            if(mucManagerInfoList == null || mucManagerInfoList.size() == 0){
                builder.setEmptyMucroomManagers(true);
            }else{
                builder.setEmptyMucroomManagers(false);
                Collections.sort(mucManagerInfoList, (o1, o2) -> compareStrings(o1, o2));
                builder.addAllMucroomManagers(mucManagerInfoList);
            }
            builder.setAutoRequestAgree(g.isAllowJoinDirect());
            builder.setRemoteDestroyAllowed(g.isAllowRemoteDestroy());
            Akeychat.MucRoomInfo mucRoomInfo = builder.build();
            ret.add(mucRoomInfo);
        }
        return ret;
    }

    /**
     * 获取群组列表信息
     *
     * @param groupIDList
     */
    public GroupInfoStanza getGroupInfoResponse(ArrayList<String> groupIDList) {
        // Fetches full info for the listed rooms, waiting up to 90 seconds rather than the default
        // timeout. Returns null without a connection, on a send failure, on timeout, on a reply of
        // another type (after logging its parsed error text) or on an error reply.
        GroupInfoStanza result = null;
        Stanza packet = null;
        StanzaCollector collector = null;
        GroupInfoStanza request = new GroupInfoStanza(groupIDList);
        XmppConnectionManager cm = XmppConnectionManager.Companion.getInstance();
        XMPPConnection con = cm.getConnection();
        if (con == null) {
            Log.w(TAG, "connection is null sync all failed");
            return null;
        }
        collector = con.createStanzaCollector(new StanzaIdFilter(request.getStanzaId()));

        try {

            con.sendStanza(request);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "encounter excp(fail) when sync all ");
            return null;
        }

        try {
            packet = collector.nextResult(90 * 1000);
            collector.cancel();
            result = (GroupInfoStanza) packet;
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "encounter excp(fail) when sync all result");
            if (packet == null) {
                Log.w(TAG, "packet is null");
                return null;
            } else {
                if (e instanceof ClassCastException) {
                    IQ iqResult = (IQ) packet;
                    String helpMessage = null;
                    try {
                        helpMessage = ErrorTextParser.parseErrorText(iqResult.getChildElementXML().toString());
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    Log.w(TAG, "query my pro text:" + helpMessage);
                }
                return null;
            }

        }

        if (result == null) {
            Log.w(TAG, "response is null when  sync all result");
            return null;
        }

        if (result.getError() != null) {
            Log.w(TAG, "encounter excp (err code) when sync all:" + result.getError().toString());
            return null;
        }

        return result;
    }

    /**
     * Version stored under the "groups_list" sync key; the base for choosing between stepping the
     * version and a full sync.
     */
    public long getGroupListVersionCode() {
        return UserManager.getInstance().getSyncInfoVersionCode("groups_list");
    }

    public ConcurrentMap<String, Group> getGroups() {
        return groupCache;
    }

    /**
     * Unlike most calls here, failures are thrown as RuntimeException: a send failure, a reply of
     * another type, or no reply. For a wrong-type reply the exception message is the error's
     * generator text, which queryStrangeGroupFromServer checks for "the room is not exist".
     */
    public GroupsInfoResult getGroupsInfoFromServer(XMPPConnection connection, String groupJidlist) throws XMPPException {
        GroupsInfoResult result = null;
        Stanza packet = null;
        StanzaCollector collector = null;
        GroupsInfoResult request = new GroupsInfoResult(groupJidlist);
        collector = connection.createStanzaCollector(new StanzaIdFilter(request.getStanzaId()));
        try {

            connection.sendStanza(request);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "encounter excp(fail) when send query group message");
            throw new RuntimeException("GroupExtension message send  failed.");

        }

        try {

            packet = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
            result = (GroupsInfoResult) packet;
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "encounter excp(fail) when parse query group message result:" + packet.getError().getErrorGenerator());
            throw new RuntimeException(packet.getError().getErrorGenerator());

        }

        if (result == null) {
            Log.w(TAG, "encounter excp (no resp) when send query group message");
            throw new RuntimeException("No response from server");
        }

        return result;
    }

    /**
     * Full names of all cached groups, in map iteration order.
     */
    public List<String> getGroupsNameList() {
        List<String> groupsNameList = new ArrayList<String>();
        ConcurrentMap<String, Group> groups = groupCache;
        if (groups == null) {
            return groupsNameList;
        }
        Group g;
        Set<String> indexKeySet = groups.keySet();
        for (String index : indexKeySet) {
            try {
                g = groups.get(index);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            if (g != null) {
                groupsNameList.add(g.getName());
            } else {
                Log.w(TAG, "get one group error,index:" + index + ",mSimpleGroups:" + g);
            }
        }
        return groupsNameList;

    }

    /**
     * 获取群聊天对象
     *
     * @param jid
     */
    public MultiUserChat getMUC(String jid) {
        // Returns the Smack MultiUserChat for a full room JID from the connection's manager, or
        // null when the JID is invalid.
        XmppConnectionManager cm = XmppConnectionManager.Companion.getInstance();
        AbstractXMPPConnection con = cm.getConnection();
        EntityBareJid mucRoomJid = getEntityBareJid(jid);
        if (mucRoomJid == null) {
            Log.w(TAG, "jid is null");
            return null;
        }
        MultiUserChatManager manager = MultiUserChatManager.getInstanceFor(con);
        MultiUserChat muc = manager.getMultiUserChat(mucRoomJid);
        return muc;
    }

    /**
     * Null when no review has been stored yet or the id is unknown.
     */
    public Akeychat.MucReviewInfo getMucReviewResultByVoteId(long vote_id) {
        if (reviewMap == null) return null;
        return (Akeychat.MucReviewInfo) reviewMap.get(vote_id);
    }

    /**
     * Reads groupsByName, where generateVoteData keeps choice polls by vote id.
     */
    public Akeychat.MucVoteInfo getMucVoteResultByVoteId(long vote_id) {
        if (groupsByName == null) return null;
        return (Akeychat.MucVoteInfo) groupsByName.get(vote_id);
    }

    /**
     * Builds the set of member names across cached groups, skipping the group whose full name
     * equals the argument; keys and values hold the same name. Null when the cache is empty or
     * gone.
     */
    public HashMap<String,String> getMultipleGroupsMembersNameList(String userName) {
        if(groupCache==null || groupCache.size()==0) {
            return null;
        }
        HashMap<String, String> nameHashMap = new HashMap<>();
        List<String> groupNameList = getGroupsNameList();
        for(String groupname:groupNameList){
            if(groupname.equals(userName)){
               continue;
            }
            // The cache is keyed by simple name, so the full name is cut at '@'.
            Group mGroup=groupCache.get(groupname.split("@")[0]);
            ArrayList<String> memberNameList = mGroup.getMemberListName();
            if(memberNameList==null || memberNameList.size()==0) {
                continue;
            }
            for(String name:memberNameList) {
                // The map acts as a set, so a name shared by several groups is stored once.
                if(nameHashMap.containsKey(name)){
                    continue;
                }
                nameHashMap.put(name,name);
            }
        }
        return nameHashMap;
    }



    /**
     * 从临时群组中取出群组信息
     *
     * @param simpleGroupName 群的简单名
     * @return 群组 失败返回null
     */
    public Group getOneGroupFromTempGroup(String simpleGroupName) {
        // Looks up by the simple name's hash, the key addOneIntoTempGroup uses.
        if (tempGroups == null || simpleGroupName == null) {
            Log.w(TAG, "mtemp groups or simple name is null," + simpleGroupName);
            return null;
        }
        return getmTempGroups().get(simpleGroupName.hashCode());
    }

    /**
     * withId is the full group name here.
     */
    public List<Akeychat.UserPrivateWithBoolean> getPushSwitchList() {
        List<Akeychat.UserPrivateWithBoolean> ret = new ArrayList<>();
        ConcurrentMap<String, Group> contacters = groupCache;
        if (contacters == null) {
            Log.w(TAG, "contacter is null get null push status list");
            return ret;
        }
        Set<String> keys = contacters.keySet();
        Iterator<String> iterator = keys.iterator();
        Group c;


        Akeychat.UserPrivateWithBoolean.Builder builder = Akeychat.UserPrivateWithBoolean.newBuilder();
        while (iterator.hasNext()) {
            String next = iterator.next();
            c = contacters.get(next);
            if (c == null) {
                Log.w(TAG, "sorry its(" + next + ") info is null,skit it");
                continue;
            }
            builder.clear();
            builder.setWithId(c.getName());
            //上报的值与本地推送状态相反
            builder.setValue(!c.getPushStatus());
            ret.add(builder.build());
        }
        return ret;
    }

    public String getSimpleNameByGroupname(String groupName) {
        if (groupName != null) {
            return groupName.split("@")[0];
        } else {
            return null;
        }
    }

    public ArrayList<Object> getTmepList1() {
        return tempList1;
    }

    public ArrayList<Object> getTmepList2() {
        return tempList2;
    }

    /**
     * Creates the array on first use with room for 16 entries.
     */
    public SparseArray<Group> getmTempGroups() {
        if (tempGroups == null)
            tempGroups = new SparseArray<Group>(16);
        return tempGroups;
    }

    /**
     * Accepts a full or simple name.
     */
    public boolean groupExists(String groupname) {
        return groupExistsInGroupmanagerBySimplename(groupname.split("@")[0]);
    }

    public boolean groupExistsInGroupmanagerBySimplename(String simpleGroupName) {
        ConcurrentMap<String, Group> groups = groupCache;
        if (groups == null) {
            return false;
        } else {
            return groups.containsKey(simpleGroupName);
        }
    }

    /**
     * Acts on the result of quitFromExistGroup. "quit_success" needs nothing here. "not_in" means
     * the server no longer has this user in the group, so messages are hidden, the group leaves
     * memory and the database, and a GroupStatusEvent with code 3 plus a list refresh are posted.
     * Any other text shows the quit-failed toast through a broadcast.
     */
    public void handleExitGroupResult(Group g, String result) {
        if (!"quit_success".equals(result)) {
            if ("not_in".equals(result)) {
                String groupname = g.getName();
                MessageManager.getInstance().hideAllMessagesByGroup(groupname);
                getInstance().deleteGroupInRamByGroupName(groupname);
                String simpleName = groupname.split("@")[0];
                getInstance().delGroupBySimplenameLocal(simpleName);
                EventBus.getDefault().post(new GroupStatusEvent(simpleName, 3));
                EventBusHelper.sendEvent(new GroupListRefreshEvent());
            } else {
                Intent i = new Intent(AppConstants.showToastAction);
                i.putExtra("toast_content_string_key", StringUtils.getStrByResId(R.string.quit_group_failed));
                AppContextHolder.get().sendBroadcast(i);
            }
        }
    }

    /**
     * Applies a member's new nickname. The group must be cached and the user a member, since both
     * are used directly.
     */
    public void handleGroupMemberAliasUpdate(MUCMemberAliasUpdate memberAlias, String groupSimpleName) {
        if (memberAlias != null) {
            Log.i(TAG, "get muc member info:" + memberAlias.getMemberInfo().toString());
            Group g = getInstance().getGroupBySimpleName(groupSimpleName);
            Akeychat.MucRoomUpdatePresenceMessage updatePresenceMessage = memberAlias.getMemberInfo().getUpdateMessage();
            long r_v_code = updatePresenceMessage.getVersioncode();
            long list_v_code = updatePresenceMessage.getListversioncode();
            String userName = updatePresenceMessage.getUsername();
            String userNickName = updatePresenceMessage.getNickname();
            Log.i(TAG, "r-g-v-code:" + r_v_code + ",l-g-v:" + g.getmVersionCode() + ",list-v-c:" + list_v_code);
            // The nickname changes in memory before the version check, so it changes in every
            // branch; it reaches the database only when the versions are consecutive.
            g.getMemberByName(userName).setmNickname(userNickName);
            // Example: with local version 5, remote 6 is the next step, so 6 is stored and
            // persisted with the list version; remote 9 means changes were skipped, so a full list
            // sync runs; remote 5 or lower is ignored.
            if (r_v_code - 1 == g.getmVersionCode()) {
                g.setmVersionCode(r_v_code);
                getInstance().updateGroupMembersInfoInDB(g);
                getInstance().updateGroupsListSyncInfo(list_v_code);
            } else if (r_v_code > g.getmVersionCode()) {
                getInstance().syncGroupsListInfo(list_v_code);
            } else {
                Log.w(TAG, "illegal ver-code-alias,ignore");
            }
            // The name event is posted in all three branches.
            EventBusHelper.sendEvent(new GroupNameEvent(userName, groupSimpleName));

        } else {
            Log.w(TAG, "muc member info update alisa is null");
        }
    }

    /**
     * Returns groupUser unchanged when present. Otherwise builds one for someone no longer in the
     * group: from a known user (not in group, not signed out), or from a placeholder named with
     * the "account was logged out" text and marked signed out.
     */
    public GroupUser handleGroupMemberForVoteReviewDetails(GroupUser groupUser, String memberName, Context context) {
        if (groupUser == null) {
            User userInfo = UserManager.getInstance().getUserInfoByName(memberName, false, false);
            GroupUser groupUser1;
            if (userInfo == null) {
                userInfo = new User();
                userInfo.setName(memberName);
                userInfo.setNickName(ResourceUtils.getString(context, R.string.the_account_was_logout));
                userInfo.setJID(UserManager.getJidByName(memberName));
                groupUser1 = new GroupUser(userInfo);
                groupUser1.setInGroup(false);
                groupUser1.setSignOut(true);
            } else {
                groupUser1 = new GroupUser(userInfo);
                groupUser1.setInGroup(false);
                groupUser1.setSignOut(false);
            }
            groupUser = groupUser1;
        }
        return groupUser;
    }

    /**
     * 是否在群内以及是否注销的给它处理再添加到list里面
     * @param groupUserArrayList 增加的list信息
     * @param groupUser 目标的用户
     * @param memberName 目标的用户名
     * @param tempSize list大小上限
     */
    public void handleGroupUserForVoteAndReview(ArrayList<GroupUser> groupUserArrayList, GroupUser groupUser,String memberName,int tempSize) {
        // Nothing is added once the list reaches tempSize; a null groupUser is replaced by one
        // built from the user lookup or by a signed-out placeholder.
        if(groupUser!=null&&groupUserArrayList.size()<tempSize){
            groupUserArrayList.add(groupUser);
        } else if(groupUser==null&&groupUserArrayList.size()<tempSize){
            User userInfo = UserManager.getInstance().getUserInfoByName(memberName, false, false);
            if (userInfo != null) {//member has not logged out
                GroupUser groupUser1 = new GroupUser(userInfo);
                groupUser1.setInGroup(false);
                groupUser1.setSignOut(false);
                groupUser = groupUser1;
            } else {
                User user = new User();
                user.setName(memberName);
                user.setJID(UserManager.getJidByName(memberName));
                groupUser = new GroupUser(user);
                groupUser.setInGroup(false);
                groupUser.setSignOut(true);
            }
            groupUserArrayList.add(groupUser);
        }
    }

    /**
     * Turns a vote or review message into a chat message marked "success", saves it, posts a
     * change event and lets NoticeManager notify for the group.
     */
    public void handleMucVoteMessage(Message message) {
        if (message == null) {
            Log.w(TAG, "muc vote msg is null");
            return;
        }
        Log.i(TAG, "handle vote msg");
        ChatMessage parseGroupVoteReviewMessage = MessageManager.parseGroupVoteReviewMessage(message);
        if (parseGroupVoteReviewMessage != null) {
            ////消息状态会改成“success”了。也就是说，比如投票表决这种消息状态会变为成功的。
            parseGroupVoteReviewMessage.setStatus("success");
            MessageManager.getInstance().saveIMMessage(parseGroupVoteReviewMessage);
            EventBusHelper.sendEvent(new ChatMessageChangeEvent(parseGroupVoteReviewMessage, true, false));
            NoticeManager.getInstance().dispatchGroupMsg(parseGroupVoteReviewMessage.getFrom(), parseGroupVoteReviewMessage.getWith(), false);
        } else {
            Log.i(TAG, "get empty chat message");
        }
    }

    /**
     * Only failures have an effect: the status text, or a generic request-failed text when it is
     * null, is toasted. On success it only checks that the group is in tempGroups.
     */
    public void handleRequestJoinGroupResult(JoinGroupResultEvent joinGroupResultEvent) {
        String status = joinGroupResultEvent.status;
        String groupname = joinGroupResultEvent.groupName;
        if ("success".equals(status)) {
            Group g = getOneGroupFromTempGroup(groupname);
            if (g == null) {
                Log.w(TAG, "g is null not generate notice");
                return;
            }
        } else {
            if (status != null) {
                AkeyChatUtils.showToast(status);
            } else {
                AkeyChatUtils.showToast(StringUtils.getStrByResId(R.string.request_failed));
            }
        }
    }

    /**
     * Saves the strangers listed in a sync response directly, without the worker queue. Returns 0
     * in every case, so the check in syncGroupsListInfo passes.
     */
    public int handleStranger(Akeychat.MucRoomSyncResponse response) {
        if (response.getSyncMucStrangersCount() > 0) {
            List strangerList = AKTools.getStrangerList(response.getSyncMucStrangersList());
            if (!strangerList.isEmpty()) {
                ArrayList<Object> checkData = new ArrayList<Object>(strangerList);
                UserManager.getInstance().batchSaveStrangerWithoutWorker(checkData);
            }
        }
        return 0;
    }

    /**
     * Must run before any database method here; the helper is static, so it serves the single
     * instance until destroy.
     */
    public void initDbHelper(DataBaseHelper helper) {
        dbHelper = helper;
    }

    /**
     * Loads every stored row into groupCache and logs load and insert times. Nothing loads when
     * queryForList returns null because no database is set.
     */
    public void initGroupLocal() {
        long time1 = System.currentTimeMillis();
        List<Group> groupList = queryAllGroups();
        if (groupList != null) {
            long time2 = System.currentTimeMillis();
            Log.i(TAG, "load groups from db,consume time:" + (time2 - time1));
            for (Group gg : groupList) {
                addGroupToRam(gg);
            }
            long time3 = System.currentTimeMillis();
            Log.i(TAG, "add groups into ram,consume time:" + (time3 - time2));
        }
    }

    /**
     * Default nickname: the current user's nickname, the separator, then the contacts' nicknames
     * joined by the separator. A JID with no contact adds no nickname, but its separator is still
     * added.
     */
    @NonNull
    public String initGroupNameByMember(List<String> userStrs) {
        String groupName;
        if (userStrs.size() == 0)
            groupName = UserManager.getInstance().getUserMe().getNickName();
        else {
            groupName = UserManager.getInstance().getUserMe().getNickName()
                    + StringUtils.getStrByResId(StringResourceIds.splitflag);
            // len and i place the separator only between entries, not after the last one.
            int len = userStrs.size(), i = 0;
            //根据群成员的数量确定要显示的群名称
            for (String jid : userStrs) {
                User user = UserManager.getInstance().getUserIncontacters(jid);
                if (null != user)
                    groupName += user.getNickName();
                ++i;
                if (i < len) {
                    groupName += ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.splitflag);
                }
            }
        }
        // Names over 15 characters become the first 12 plus "...", e.g. a 20-character name
        // becomes 15 characters long.
        if (groupName.length() > 15) {//名称过长时截断
            groupName = groupName.substring(0, 12) + "...";
        }
        return groupName;
    }

    //groupName：张三、李四
    public String initGroupNameByMemberObj(List<User> users) {
        // Same rules as initGroupNameByMember, but starts from the current user's display name and
        // takes nicknames straight from the User objects.
        String groupName = "";
        if (users.size() == 0)
            groupName = UserManager.getInstance().getUserMe().getDisplayName();
        else {
            groupName = UserManager.getInstance().getUserMe().getDisplayName()
                    + StringUtils.getStrByResId(StringResourceIds.splitflag);
            int len = users.size(), i = 0;
            //根据群成员的数量确定要显示的群名称
            for (User user : users) {
                if (null != user)
                    groupName += user.getNickName();
                ++i;
                if (i < len) {
                    groupName += ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.splitflag);
                }
            }
        }
        if (groupName.length() > 15) {//名称过长时截断
            groupName = groupName.substring(0, 12) + "...";
        }
        return groupName;
    }

    /**
     * Batch insert; logs and skips when no database is set.
     */
    public void insert(String tableName, List<ContentValues> list) {
        if (dbHelper != null)
            dbHelper.insert(tableName, list);
        else
            Log.w("GroupManager", "db helper is null,insert failed");
    }

    /**
     * Sends the invite and returns the raw reply: an ErrorIQ as it is, so the caller can read the
     * server's text, the InviteGroupMemberIQ on success, or null on a send failure, timeout, other
     * reply type or error.
     */
    public Stanza inviteMember(String simpleName, JSONArray usersName) {
        ConnectionManager connectionManager = ConnectionManager.XmppConnectionManager.getInstance();
        XMPPConnection conn = connectionManager.getConnection();
        Stanza newInviteIQ = new InviteGroupMemberIQ(simpleName, usersName);
        StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(newInviteIQ.getStanzaId()));
        try {
            conn.sendStanza(newInviteIQ);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when invite group memebr.");
            return null;
        }
        InviteGroupMemberIQ invitedgInviteIQ;
        try {
            Stanza result = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
            // Returned before the cast so its error text reaches inviteMemberIntoExistGroup.
            if (result instanceof ErrorIQ)
                return result;
            // A timeout gives null here, which fails on the next line inside the try and makes the
            // method return null.
            invitedgInviteIQ = (InviteGroupMemberIQ) result;
            Log.w("GroupManager", "encounter excp(fail" + invitedgInviteIQ.getmInviteResult());
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when parse invite group mem result" + e.toString());
            return null;
        }
        if (invitedgInviteIQ.getError() != null) {
            Log.w("GroupManager", "encounter excp (err code) when send invite group member."
                    + invitedgInviteIQ.getError().toString());
            return null;
        }
        return invitedgInviteIQ;

    }

    /**
     * Invites the given JIDs to a cached group and, on success, adds them locally. Returns
     * "success", the server's description for an ErrorIQ, or null when the group has no member map
     * or the request fails.
     */
    public String inviteMemberIntoExistGroup(String sessionId, ArrayList<String> invitedMems) {
        String groupJid = sessionId;
        String groupSimpleName = groupJid.split("@")[0];
        JSONArray jsonArray = new JSONArray();
        Group group = getGroupBySimpleName(groupSimpleName);
        List<String> allUserJids = new ArrayList<>();
        //在多人聊天页面现有要被邀请的用户,计算出真实邀请的群用户
        ConcurrentHashMap<String, GroupUser> groupMembers = group.getMemberMap();
        if (groupMembers == null) return null;
        // Every existing member must carry a User, since its JID is read directly.
        for (String memUserName : groupMembers.keySet()) {
            GroupUser gu = groupMembers.get(memUserName);
            User u = gu.getUser();
            allUserJids.add(u.getJID());
        }

        // Only JIDs not yet in the group are sent, as bare usernames; a JID repeated in the input
        // is sent once.
        for (String userJid : invitedMems) {
            if (!allUserJids.contains(userJid)) {
                allUserJids.add(userJid);
                jsonArray.put(userJid.split("@")[0]);
            }
        }
        Stanza newInviteIQ = inviteMember(group.getSimpleName(), jsonArray);
        if (newInviteIQ == null)
            return null;
        if (newInviteIQ instanceof ErrorIQ) {
            ErrorIQ errorIQ = (ErrorIQ) newInviteIQ;
            String errorJSONString = errorIQ.getError().getDescriptiveText();
            // The error's descriptive text is JSON read into ApiResponse, whose description is
            // returned.
            ApiResponse apiResponse = GsonHolder.akGson().fromJson(errorJSONString, ApiResponse.class);
            return apiResponse.getDescription();
        }
        ArrayList<User> newInviteUsers = null;
        // The loop covers every invited JID, existing members included, so each one's join-request
        // notice is marked allowed.
        for (String userJid : invitedMems) {
            GroupUser groupUser = group.getMemberByJID(userJid);
            if (groupUser == null) {
                User strangers = UserManager.getInstance().getUserIncontacters(userJid);
                // Contacts are used as they are; only users fetched as strangers are collected and
                // saved to the database afterwards.
                if (strangers == null) {
                    strangers = UserManager.getInstance().getOneStrangerByJid(userJid);
                    if (newInviteUsers == null) {
                        newInviteUsers = new ArrayList<>();
                    }
                    newInviteUsers.add(strangers);
                }
                groupUser = new GroupUser(strangers);
                groupUser.refreshPY();
                group.addOneMemberIntoMap(groupUser);
            }
            //更新该用户入群通知的状态
            NoticeManager.getInstance().updateStatusByWithAndSrc(sessionId, userJid.split("@")[0],
                    "group_request_notify_2",
                    "allow_join_group_2");
        }
        if (newInviteUsers != null && newInviteUsers.size() > 0) {
            //新加入的用户存数据库
            UserManager.getInstance().batchSaveStranger(newInviteUsers);
        }
        InviteGroupMemberIQ invitedgInviteIQ = (InviteGroupMemberIQ) newInviteIQ;
        long newGroupCode = invitedgInviteIQ.getmGroupVersionCode();
        long listVersionCode = invitedgInviteIQ.getmListVersionCode();
        // Example: local version 5 and server 6: 5 is not greater than 5, so 6 is stored and saved
        // with the member list; server 8: 7 > 5, so a full list sync runs instead.
        if (newGroupCode - 1 > group.getmVersionCode()) {
            syncGroupsListInfo(listVersionCode);
        } else {
            group.setmVersionCode(newGroupCode);
            updateGroupMembersInfoInDB(group);
            updateGroupsListSyncInfo(listVersionCode);
        }
        // Posted in both branches so member screens reload.
        EventBus.getDefault().post(new GroupMembersChangedEvent(group.getSimpleName()));
        return "success";
    }

    /**
     * 判断某个用户在该群组中是否有远程焚毁权限,先判断是否为该群组的群主或管理员，再看该群组的配置
     */
    public boolean isAllowRemoteDestroy(String group, String jid) {
        if (group == null || jid == null)
            return false;
        // Accepts a full or simple name.
        String simpleName = group.contains("@") ? group.split("@")[0] : group;
        Group g = getGroupBySimpleName(simpleName);
        if (g == null)
            return false;
        //如果是群主或管理员，返回true
        if (g.isOwnerOrManager(jid))
            return true;
        return g.isAllowRemoteDestroy();
    }

    /**
     * Owners and managers may always post to the blackboard; others only when it is not forbidden.
     * An unknown group or null argument gives false.
     */
    public boolean isAllowSendBlackboard(String group, String jid) {
        if (group == null || jid == null) {
            return false;
        }
        String simpleName = group.contains("@") ? group.split("@")[0] : group;
        Group g = getGroupBySimpleName(simpleName);
        if (g == null) {
            return false;
        }
        if (g.isOwnerOrManager(jid)) {
            return true;
        }
        return !g.isForbiddenBlackBoard();
    }

    public boolean isGroupExist(String groupName) {
        if (groupCache == null || groupName == null) {
            Log.w("GroupManager", "groups or simple name is null," + groupName);
            return false;
        }
        String simpleName = groupName;
        // A full name is cut at '@'; a simple name is used as it is.
        if (groupName.contains("@")) {
            simpleName = groupName.split("@")[0];
            return (groupCache.get(simpleName) != null);
        }
        return (groupCache.get(groupName) != null);
    }

    public boolean isGroupExitsInDbBySimpleName(String simpleName) {
        boolean bHaveOne = false;
        try {
            // A null dbHelper throws inside the call and is caught, giving false.
            bHaveOne = dbHelper.isExistsByField("groups", "group_simplename", simpleName);
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.d("GroupManager", "GroupExitsInDbBySimpleName mDBHelper id null");
        }
        return bHaveOne;
    }

    /**
     * 判断某群组是否还在临时群组里。
     *
     * @param simpleName 要判断的群名
     * @return 如果存在则返回true，反之false。
     */
    public boolean isGroupInTempCache(String simpleName) {
        if (TextUtils.isEmpty(simpleName)) return false;
        if (tempGroups == null)
            return false;
        Group temp = tempGroups.get(simpleName.hashCode());
        return temp != null;
    }

    /**
     * 判断某个群组里是否有权限发现成员，要注意只要群主和群里有权限的管理员才可以看到群成员详细信息
     */
    public boolean isLimitedByMemberHideProperty(String simpleName) {
        Group g = getGroupBySimpleName(simpleName);
        if (g == null) {
            Log.w("GroupManager", "group is null:" + simpleName);
            return false;
        }
        // When the current user is unknown, members are treated as hidden.
        User me = UserManager.getInstance().getUserMe();
        if (me == null) {
            Log.w("GroupManager", "user me is null:" + simpleName);
            return true;
        }
        if (g.isOwnerOrManager(me.getJID())) return false;
        return g.isMemberHide();
    }

    /**
     * 禁言模式下判断用户是否被限制发言
     */
    public boolean isLimitedInBanMode(String sessionId) {
        String simpleGName = sessionId;
        // Session ids containing "conference." are full names and are cut to the simple name.
        if (sessionId.contains("conference.")) {
            simpleGName = getSimpleNameByGroupname(sessionId);
        }
        Group g = getGroupBySimpleName(simpleGName);
        User me = UserManager.getInstance().getUserMe();
        if (me == null || g == null) {
            Log.w("GroupManager", "me or g is null:" + g);
            return false;
        }

        // Owner-only limits everyone but owners and managers; audio-only reports every sender as
        // limited, owners included.
        if (g.isOnlyOwnerVoice()) {
            return !g.isOwnerOrManager(me.getJID());
        } else if (g.isOnlyAudio()) {//群里设置了禁止发言
            return true;
        } else {
            return false;
        }
    }


    /**
     * 判断某个名字是否在某个群组里面.
     *
     * @param name     要判断的名字
     * @param fullName 该群的名字
     * @return 如果存在则返回true，不存在或出错返回false.
     */
    public boolean isMemberInGroupByName(String name, String fullName) {
        if (name == null || fullName == null) {
            Log.w("GroupManager", "some var is null,group name:" + fullName + ",name:" + name);
            return false;
        }

        // Matches name against member usernames exactly.
        String groupName = getSimpleNameByGroupname(fullName);
        Group group = groupCache.get(groupName);
        if (group == null) {
            Log.w("GroupManager", "g is null judge failed");
            return false;
        }
        ArrayList<String> members = group.getMemberListName();
        int size = members.size();
        for (int i = 0; i < size; i++) {
            if (members.get(i).equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 某人是否在其他群组中
     */
    public boolean isOneMemberInOtherGroup(String uname, String currGroup) {
        // Keys of the returned map are member names of every group except currGroup, so this
        // checks whether uname is among them.
        HashMap<String, String> groups = getMultipleGroupsMembersNameList(currGroup);
        if (groups == null) return false;
        return groups.containsKey(uname);
    }

    /**
     * 判断某个名字是否在某些群组里面,如果有在群组中,则返回true,
     * 这个uname对应的是这个用户名,不是群名.
     */
    public boolean isSomeBodyInGroups(String uname) {
        if (groupCache == null || uname == null) {
            Log.w("GroupManager", "some var is null,uname:" + uname);
            return false;
        }
        for (Object groupName : groupCache.keySet()) {
            Group g = groupCache.get(groupName);
            if (g == null) continue;
            if (g.isMemberInGroup(uname)) return true;
        }

        return false;
    }

    /**
     * Returns "success" when the server answers with a result IQ, the error's string form for an
     * error reply, and null for no connection, a send failure, a timeout or a reply of another
     * kind.
     */
    public String joinAllMucroomToServer() {
        ConnectionManager connectionManager = ConnectionManager.XmppConnectionManager.getInstance();
        XMPPConnection conn = connectionManager.getConnection();
        if (conn == null) {
            Log.w("GroupManager", "connection is null,join-all-mucroom failed");
            return null;
        }
        Stanza newSetPresenceIQ = new JoinAllMucRoomIQ();
        StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(newSetPresenceIQ.getStanzaId()));
        try {
            conn.sendStanza(newSetPresenceIQ);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when join-all-mucroom to server.");
            return null;
        }
        IQ joinAllMucRoomIQ;
        try {
            Stanza result = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
            joinAllMucRoomIQ = (IQ) result;
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when parse join-all-mucroom result.");
            return null;
        }
        if (joinAllMucRoomIQ == null) {
            Log.w("GroupManager", "encounter excp (no resp) when send join-all-mucroom info.");
            return null;
        }
        if (joinAllMucRoomIQ.getError() != null) {
            Log.w("GroupManager", "encounter excp (err code) when send join-all-mucroom info."
                    + joinAllMucRoomIQ.getError().toString());
            return joinAllMucRoomIQ.getError().toString();
        }
        if ("result".equals(joinAllMucRoomIQ.getType().toString())) {
            Log.i("GroupManager", "join-all-mucroom successful");
            return "success";
        } else {
            Log.i("GroupManager", "join-all-mucroom failed");
            return null;
        }
    }

    /**
     * 群聊室不为空时，向消息发送器添加重新加入所有群的处理器。
     */
    public void joinWithHistory(MultiUserChat chat, int maxChars)
            throws Exception {
        if (chat == null) {
            Log.w("GroupManager", "muc is null");
            return;
        }
        // Each call queues a new ReJoinAllGroupHandler; chat is only checked for null.
        MessageManager.addHandlerIntoSender(new ReJoinAllGroupHandler());
    }

    /**
     * 群聊室不为空时，向消息发送器添加重新加入所有群的处理器。
     */
    public void joinWithSince(MultiUserChat chat, Date since)
            throws Exception {
        if (chat == null) {
            Log.w("GroupManager", "muc is null join failed");
            return;
        }
        MessageManager.addHandlerIntoSender(new ReJoinAllGroupHandler());
    }

    /**
     * 群聊室不为空时，向消息发送器添加重新加入所有群的处理器。
     */
    public void joinWithoutHistory(MultiUserChat chat)
            throws Exception {
        if (chat == null) {
            Log.w("GroupManager", "muc is null");
            return;
        }
        MessageManager.addHandlerIntoSender(new ReJoinAllGroupHandler());
    }

    /**
     * Kicks users from a group. Returns "kick_success", "kick_failed", the localized
     * already-removed text, or a server description.
     */
    public String kickMemberFromExistGroup(String groupJid, JSONArray usersName) {
        ConnectionManager connectionManager = ConnectionManager.XmppConnectionManager.getInstance();
        String simpleGName = getSimpleNameByGroupname(groupJid);
        // The server takes bare usernames, so each entry is cut at '@'.
        JSONArray Jusers = new JSONArray();//只踢去掉domain的用户名
        try {
            for (int i = 0; i < usersName.length(); i++) {
                Jusers.put(usersName.getString(i).split("@")[0]);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Stanza newKickIQ = new KickMemberIQ(simpleGName, Jusers);
        Stanza result = null;
        XMPPConnection connection = connectionManager.getConnection();
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(newKickIQ.getStanzaId()));
        try {
            connection.sendStanza(newKickIQ);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when kick group memebr.");
            return "kick_failed";
        }

        KickMemberIQ kickGroupMemberIQ;
        try {
            result = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
            // A reply of another type makes this cast throw and moves to the error handling below.
            kickGroupMemberIQ = (KickMemberIQ) result;
        } catch (Exception e) {
            e.printStackTrace();
            if (result != null) {
                Log.i("GroupManager", "encounter excp(fail) when parse kick group mem result," + result.toXML().toString());
                //在此处根据网络请求异常的信息，来过滤出来，服务器携带的错误：不能踢不属于群成员的人的逻辑
                if (result.getError() != null) {
                    // An error text saying the users are "not in the room" means they are already
                    // gone on the server, so they are removed locally, their messages hidden, the
                    // member list saved and the list resynced, and the already-removed text is
                    // returned.
                    String errInfo = result.getError().getDescriptiveText();
                    if (!TextUtils.isEmpty(errInfo) && errInfo.contains("not in the room")) {
                        Group group = getGroupBySimpleName(simpleGName);
                        UserManager.getJidByName(AppConfigManager.getInstance().getUsername());
                        for (int i = 0; i < usersName.length(); i++) {
                            String hideThisUserJID = null;
                            try {
                                hideThisUserJID = usersName.getString(i);
                                String friendJID = hideThisUserJID.split("@")[0];
                                group.removeOneMemberFromMap(friendJID);
                                MessageManager.getInstance().hideAllMessagesByGroupAndMember(groupJid, hideThisUserJID);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }

                        String responseText = ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds
                                .had_removed);
                        updateGroupMembersInfoInDB(group);
                        syncGroupsListInfo();
                        AppContextHolder.sendRefreshGroupInfoBrocast(groupJid);
                        return responseText;
                    } else if (result.getError().getErrorGenerator() != null
                            && result.getError().getErrorGenerator().contains("not in the room")) {
                        // The same case reported through the error generator also writes a removal
                        // tip message for each user and returns "kick_success".
                        Group group = getGroupBySimpleName(simpleGName);
                        String myJID = UserManager.getJidByName(AppConfigManager.getInstance().getUsername());
                        for (int i = 0; i < usersName.length(); i++) {
                            String hideThisUserJID = null;
                            try {
                                hideThisUserJID = usersName.getString(i);//hideThisUserJID为带domain的,
                                String degradeMsgWaiting = StringUtils
                                        .generateGroupTipsContent(StringResourceIds.x_removed_group,
                                                groupJid, hideThisUserJID, myJID);
                                MessageManager.getInstance().generateOneTipsMessage(StringUtils.getJidByName(group.getOwner()),
                                        groupJid, "group",
                                        "recv_message",
                                        TimeUtils.getRightTime(),
                                        degradeMsgWaiting, false);
                                String friendJID = hideThisUserJID.split("@")[0];
                                group.removeOneMemberFromMap(friendJID);
                                MessageManager.getInstance().hideAllMessagesByGroupAndMember(groupJid, hideThisUserJID);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }

                        updateGroupMembersInfoInDB(group);
                        syncGroupsListInfo();
                        AppContextHolder.sendRefreshGroupInfoBrocast(groupJid);
                        return "kick_success";
                    } else if (!TextUtils.isEmpty(errInfo) && errInfo.contains("description")) {
                        // Otherwise a JSON error text with a "description" field yields that
                        // description.
                        try {
                            JSONObject errorObj = JSON.parseObject(errInfo);
                            if (errorObj.containsKey("description")) {
                                return errorObj.getString("description");
                            }
                        } catch (Exception ignored) {
                        }

                    }

                }
            }
            return "kick_failed";
        }
        if (kickGroupMemberIQ == null) {
            Log.w("GroupManager", "encounter excp (no resp) when send kick group mem message");
            return "kick_failed";
        }
        if (kickGroupMemberIQ.getError() != null) {
            Log.w("GroupManager", "encounter excp (err code) when send kick group member."
                    + kickGroupMemberIQ.getError().toString());
            return "kick_failed";
        }
        // The server's own success flag decides the result.
        if (kickGroupMemberIQ.isKickGroupMemberSuccess()) {
            return "kick_success";
        } else {
            return "kick_failed";
        }

    }

    /**
     * 解析字符串为发言限制名单.
     */
    public List<String> loadBanSpeakList(String benSpeakList) {
        // For example, "[\"u1\",\"u2\"]" gives [u1, u2]; empty or invalid text gives an empty
        // list.
        List<String> banList = new ArrayList<String>();
        com.alibaba.fastjson.JSONArray list;
        try {
            if (!TextUtils.isEmpty(benSpeakList)) {
                list = JSON.parseArray(benSpeakList);
                for (int i = 0; i < list.size(); i++) {
                    banList.add(list.getString(i));
                }
            }
        } catch (com.alibaba.fastjson.JSONException e1) {
            e1.printStackTrace();
        }
        return banList;
    }

    public ConcurrentHashMap<String, GroupUser> loadGroupMembers(String membersStr, String simpleGroupName) {
        ConcurrentHashMap<String, GroupUser> groupMembers = new ConcurrentHashMap<String, GroupUser>(); //群成员
        // Null or empty input gives an empty map, never null.
        if (membersStr == null || membersStr.length() == 0) return groupMembers;
        // A parse error partway through keeps the entries added before it.
        try {

            com.alibaba.fastjson.JSONArray memberIn = JSON.parseArray(membersStr);
            JSONObject nodeValue;
            boolean meFound = false;
            User me = null;
            // Entries without a username are logged and skipped.
            for (int j = 0; j < memberIn.size(); j++) {
                nodeValue = memberIn.getJSONObject(j);
                String userName = nodeValue.getString("username");
                String memberName = nodeValue.getString("nickname");
                if (StringUtils.isEmptyString(userName)) {
                    Log.w("GroupManager", "user name is null," + userName
                            + ",nick:" + memberName + ",in group:" + simpleGroupName);
                } else {
                    // Only the first entry with the current username gets the full in-memory user;
                    // other members get a GroupUser holding just the username.
                    if (!meFound && AppConfigManager.getInstance().getUsername().equals(userName)) {
                        me = UserManager.getInstance().getUserMe();
                        meFound = true;
                    } else {
                        me = null;
                    }
                    GroupUser tempGU = null;
                    if (me == null) {
                        tempGU = new GroupUser(null, userName);
                    } else {
                        tempGU = new GroupUser(me);
                    }
                    tempGU.loadNickname(memberName);
                    groupMembers.put(userName, tempGU);
                }
            }
        } catch (com.alibaba.fastjson.JSONException e1) {
            e1.printStackTrace();
            Log.w("GroupManager", "load group :" + simpleGroupName + "'s members error");
        }
        return groupMembers;
    }

    public com.alibaba.fastjson.JSONArray loadSpecialAttentionList(String attentionList) {
        // Returns null when parsing fails; callers null-check.
        com.alibaba.fastjson.JSONArray array = null;
        try {
            array = JSON.parseArray(attentionList);
        } catch (com.alibaba.fastjson.JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * 对消息进行标星操作
     */
    public Observable<Integer> modifyAttentionMsg(ChatMessage msg, boolean starFalg) {
        // Stars or unstars one message on the server. Returns null instead of an Observable when
        // the message or current user is null, when a non-manager tries it in a group that forbids
        // the blackboard (a toast is shown), or when the message's sequence number is below 1.
        if (msg == null) {
            Log.w("GroupManager", "msg is null add attention failed");
            return null;
        }
        User userMe = UserManager.getInstance().getUserMe();
        if (userMe == null) {
            Log.w("GroupManager", "use me is null");
            return null;
        }
        if ("group".equals(msg.getChatType()) && !TextUtils.isEmpty(msg.getWith())) {
            Group g = GroupManager.getInstance().getGroupBySimpleName(msg.getWith().split("@")[0]);
            if (g != null && g.isForbiddenBlackBoard() && !g.isOwnerOrManager(userMe.getJID())) {
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.group_no_black_board));
                return null;
            }
        }

        // The session id combines the chat partner and the current username.
        String mySessionId = StringUtils.getSessionIdByName(msg.getWith(), userMe.getName());
        long seq = msg.getmSeqNO();
        if (seq < 1) {
            Log.w("GroupManager", "illegal seq do not continue");
            return null;
        }
        List<Long> seqs = new ArrayList<Long>();
        seqs.add(seq);
        AttentionMessageManagementIq attentionMessageManagementIq = new
                AttentionMessageManagementIq(mySessionId, seqs, starFalg);
        // checkOpResult turns a non-zero server code into onError.
        return ConnectionManager.XmppConnectionManager.getInstance().sendIQWithRx(attentionMessageManagementIq)
                .map(s -> checkOpResult(s));
    }

    /**
     * Handles a join-request decision on an EventBus background thread. On a server "success" for
     * "allow", the requester is added locally when the versions allow it. A DealResultEvent with
     * the server's text is posted, except when "allow" finds the group absent from the cache.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(ChatMessageNotice event){
        String roomSimName = event.notification.getMucroom();
        String requesterName = event.notification.getRequester();//申请者name
        final String[] mrooms = new String[]{roomSimName};
        // Single-element arrays: one room, one requester, and event.text in the request-id
        // position.
        MucRoomReplyIq reply = replyJoinGroupRequest(mrooms,new String[]{requesterName},new String[]{event.text});
        if(reply == null){
            EventBus.getDefault().post(new DealResultEvent(event.message,requesterName,event.text,null));
            return;
        }
        String text = reply.extraText;
        NoticeManager.getInstance();
        if("success".equals(text)){
            if("allow".equals(event.text)){
                long remoteGroupVersionCode = reply.getmGroupVersionCode(roomSimName);
                long remoteListVersionCode = reply.getmListVersionCode();
                Group g = getGroupBySimpleName(roomSimName);
                if(g == null){
                    Log.i("GroupManager","group is null");
                    return;
                }
                Log.i("GroupManager","handle join group event,r-g-v-c:"+remoteGroupVersionCode+",l-g-v-c:"+g.getmVersionCode()+",list-g-v-c:"+remoteListVersionCode);
                // The requester is added only when not already a member.
                if(g.getMemberMap() != null) {
                    User user_ = UserManager.getInstance().getUserInfoByName(requesterName, true, false);
                    GroupUser gu = g.getMemberByJID(StringUtils.getJidByName(requesterName));
                    if (gu == null) {
                        // Example: with local group version 5, remote 7 means a change was
                        // skipped, so a full sync runs; remote 6 is the next step and goes on to
                        // the list-version check.
                        boolean needSyncGroup = remoteGroupVersionCode - 1 > g.getmVersionCode();
                        if (needSyncGroup) {
                            syncGroupsListInfo(remoteListVersionCode);
                        } else {
                            // Even a consecutive group version falls back to a full sync when
                            // dontNeedSyncAllGroup rejects the list-version step.
                            boolean versionContinue = StringUtils.dontNeedSyncAllGroup(getGroupListVersionCode(), remoteListVersionCode, 1);
                            if(!versionContinue){
                                syncGroupsListInfo(remoteListVersionCode);
                            }else{
                                // The requester is added with the user fetched above, then members
                                // and versions are saved.
                                g.setmVersionCode(remoteGroupVersionCode);
                                gu = new GroupUser(user_);
                                gu.refreshPY();
                                g.addOneMemberIntoMap(gu);
                                updateGroupMembersInfoInDB(g);
                                updateGroupsListSyncInfo(remoteListVersionCode);
                            }
                        }
                    }
                }else{
                    Log.w("GroupManager","group is null,simple name:"+roomSimName);
                }
            } else if("reject".equals(event.text)){

            }else if("ignore".equals(event.text)){

            }
            EventBus.getDefault().post(new DealResultEvent(event.message,requesterName,event.text,text));
        }else{
            StringUtils.getStrByResId(StringResourceIds.join_group_request_not_exist);
            EventBus.getDefault().post(new DealResultEvent(event.message,requesterName,event.text,text));
        }
    }

    /**
     * 从服务器上获取该群的最新数据。
     * @param simpleName 群名
     * @return proto buffer对象
     */
    public Akeychat.MucroomBasicGetResponse queryDeleteGroupFromServer(String simpleName){
        // Returns the raw room info for one simple name, or null on an XMPPException or no result.
        XMPPConnection xmppConnection = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        GroupsInfoResult res;
        try {
            res = getGroupsInfoFromServer(xmppConnection,simpleName);
        } catch (XMPPException e) {
            e.printStackTrace();
            Log.i("GroupManager","query group encounter excp,err-info:"+e.getMessage());
            return null;
        }
        if(res == null){
            return null;
        }
        return res.getStrangerMucroomsResponse();
    }

    /**
     * Returns null without a database, otherwise maps each row with rowMapper.
     */
    public <T> List<T> queryForList(DataBaseHelper.RowMapper<T> rowMapper, String sql, String[] args){
        DataBaseHelper _helper = dbHelper;
        if(_helper == null){
            Log.w("GroupManager","query for list failed for null db helper,sql:"+sql+",args:"+args);
            return null;
        }
        return _helper.queryForList(rowMapper,sql,args);
    }

    /**
     * Same null rule as queryForList, for a single row.
     */
    public <T> T queryForObject(DataBaseHelper.RowMapper<T> rowMapper, String sql, String[] args){
        DataBaseHelper _helper = dbHelper;
        if(_helper == null){
            Log.w("GroupManager","query for obj failed for null db helper,sql:"+sql+",args:"+args);
            return null;
        }
        return _helper.queryForObject(rowMapper,sql,args);
    }

    public Observable<String> queryGroupInfoRx(String simpleName) {
        // Lazy: on subscription the server is queried, and the name is emitted only if found.
        return Observable.create(e->checkGroupExists(simpleName,e));
    }

    public Observable<Akeychat.MucroomLastSeenQueryResponse> queryGroupLastSeen(String simpleName){
        GetMucLastSeenIQ iq = new GetMucLastSeenIQ(simpleName);
        // The raw reply's type is checked by createResponseSource before anything is emitted.
        return ConnectionManager.XmppConnectionManager.getInstance().sendIQWithRx(iq).flatMap (e->createResponseSource(e));
    }

    /**
     * 查询群的私有密钥包。该操作是同步的方式。
     * @param simpleName 群名
     * @return Akeychat.E2EKeysPrivateBundle，查询成功，如果失败则返回null
     */
    public Akeychat.E2EKeysPrivateBundle queryGroupPrivateKeyBundle(String simpleName){
        // As a side effect, a cached group gets the new bundle and its whole row rewritten; errors
        // while saving are printed and the bundle is still returned.
        Stanza result = null;
        try {
            // sendIQDirectly blocks until a reply or an exception; anything other than a
            // MucKeyBundleQuery gives null.
            result = ConnectionManager.XmppConnectionManager.getInstance().sendIQDirectly(new MucKeyBundleQuery(simpleName));
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager","query key bundle failed");
            return null;
        }
        if(result instanceof MucKeyBundleQuery){
            MucKeyBundleQuery query = (MucKeyBundleQuery) result;
            Akeychat.MucroomE2EKeyBundleQueryResponse response = query.getProtoResponse();
            Group g = getGroupBySimpleName(simpleName);
            if(g != null){
                g.setmKeyBundle(response.getKeybundle());
                try {
                    updateWholeGroupInfoInDB(g);//保存至本地数据库
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return response.getKeybundle();
        }else{
            Log.w("GroupManager","can't get group : "+simpleName+"'s key bundle");
            return null;
        }
    }

    /**
     * 查询某条举报信息
     */
    public Observable<Akeychat.MucReviewInfoQueryResponse> queryMucReviewInfo(String subs,long id){
        // Lazy; the blocking query runs on the subscribing thread.
        return Observable.create(e ->queryMucVoteInfo2(subs,id,e));
    }

    public Observable<Akeychat.MucReviewInfoListResponse> queryMucReviewList(String subs){
        // Lazy; the blocking query runs on the subscribing thread.
        return Observable.create(e -> queryMucVoteList2(subs,e));
    }

    /**
     * 查询投票信息
     */
    public Observable<Akeychat.MucVoteInfoQueryResponse> queryMucVoteInfo(String subs, long id){
        // Lazy; the blocking query runs on the subscribing thread.
        return Observable.create(e -> queryMucVoteResult(subs,id,e));
    }

    public Observable<Akeychat.MucVoteInfoListResponse> queryMucVoteList(String simpleName){
        // Lazy; the blocking query runs on the subscribing thread.
        return Observable.create(e->sendMucVoteList(simpleName,e));
    }

    /**
     * 查询投票的结果
     * @param opIndex   要查询的选项
     */
    public Observable<Akeychat.MucVoteOptionResultResponse> queryMucVoteOptionDetail(String subs, long id, int opIndex){
        // Lazy; the blocking query runs on the subscribing thread.
        return Observable.create(e -> queryVoteOpDetail(subs,id,opIndex,e));
    }

    /**
     * Searches public groups page by page: start is the offset, pageLimit the page size, and fuzzy
     * is passed to the server as given. Returns null without a connection, with no reply, or on an
     * error reply.
     */
    public PublicGroupInfo queryPublicGroup(String filter, int start, int pageLimit, boolean fuzzy){
        XMPPConnection connection = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        if(connection == null){
            Log.w("GroupManager","connection is null,query public-group failed.");
            return null;
        }
        PublicMucQueryIQ iq = new PublicMucQueryIQ(filter,start,pageLimit,fuzzy);
        StanzaCollector collector = connection
                .createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));
        try {
            connection.sendStanza(iq);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when query public-group.");
        }
        PublicMucQueryIQ privResult = null;
        try {
            privResult = (PublicMucQueryIQ) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e) {
            collector.cancel();
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when query public-group result.");
        }
        if (privResult == null) {
            Log.w("GroupManager", "encounter excp (no resp) when query public-group info.");
            return null;
        } else if (privResult.getError() != null) {
            Log.w("GroupManager", "encounter excp (err code) when query public-group info." + privResult.getError().toString());
            return null;
        }
        // The result pairs the server's total count with this page's groups.
        PublicGroupInfo pi = new PublicGroupInfo();
        pi.mTotalCount = privResult.getTotalCount();
        pi.mGroups = privResult.getmPublicGroups();
        return pi;
    }

    /**
     * 从服务器上查询群
     * @param filter 要查询的群
     * @return SparseArray<Group> 查询失败则返回“error”。如果服务器没有找到，则返回“empty”
     */
    public Object queryStrangeGroupFromServer(String filter){
        // Each room found becomes a Group stored both in tempGroups and in the returned array,
        // keyed by the simple name's hash, with its owner set to a stranger user built from the
        // reply. Rooms that fail to convert are skipped.
        XMPPConnection xmppConnection = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        GroupsInfoResult res;
        try {
            res = getGroupsInfoFromServer(xmppConnection,filter);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("GroupManager","query group encounter excp,err-info:"+e.getMessage());
            // The server's "the room is not exist" text maps to "empty"; other failures map to
            // "error".
            if(e.getMessage() != null && e.getMessage().contains("the room is not exist")){
                Log.i("GroupManager","query group encounter excp,empty br.");
                return "empty";
            }else {
                return "error";
            }
        }
        if(res == null){
            return "error";
        }
        Akeychat.MucroomBasicGetResponse basicGetResponse = res.getStrangerMucroomsResponse();
        List<Akeychat.MucroomBasicSearchInfo> strangerGroups = basicGetResponse.getMucroomsList();
        SparseArray<Group> sg = new SparseArray<>();
        for (Akeychat.MucroomBasicSearchInfo searchInfo : strangerGroups) {
            Group group = null;
            try {
                group = generateAGroup(searchInfo.getMucroom());
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            //表示该用户是群主
            User u = UserManager.getInstance().generateAStranger(searchInfo.getOwner(),null);
            group.setmOwner(u);
            sg.put(group.getSimpleName().hashCode(),group);
            this.addOneIntoTempGroup(group);
        }
        return sg;
    }

    /**
     * @return 成功则返回“quit_success”失败则返回“quit_failed”，不在群中返回“not_in”
     */
    public String quitFromExistGroup(String simpleName){
        // Sends QuitGroupIq for the simple name. On success the list version is stepped or a full
        // sync runs; the local group is not removed here.
        QuitGroupIq iq = new QuitGroupIq(simpleName.split("@")[0]);
        XMPPConnection connection = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        StanzaCollector collector = connection
                .createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));
        try {
             connection.sendStanza(iq);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when quit group .");
            return "quit_failed";
        }
        QuitGroupIq privResult;
        IQ packet = null;
        String errText = null;
        try {
            // A timeout returns null, casting null does not throw, and the null check below
            // returns "quit_failed".
            packet = (IQ) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
            privResult = (QuitGroupIq) packet;
        } catch (Exception e) {
            e.printStackTrace();
            if(e instanceof ClassCastException){
                try {
                    errText = ErrorTextParser.parseErrorText(packet.getChildElementXML().toString());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // An error saying the group does not exist or the user is not in the room maps to
                // "not_in", which handleExitGroupResult turns into local cleanup.
                if(errText != null && (errText.contains("is not exists")
                        || errText.contains("not in the room"))){
                    Log.w("GroupManager",errText);
                    return "not_in";
                }
            }
            Log.w("GroupManager", "encounter excp(fail) when parse quit group  result");
            return "quit_failed";
        }
        if (privResult == null) {
            Log.w("GroupManager", "encounter excp (no resp) when send quit group  message");
            return "quit_failed";
        } else if (privResult.getError() != null) {
            Log.w("GroupManager", "encounter excp (err code) when send quit group ." + privResult.getError().toString());
            return "quit_failed";
        }else if(privResult.isQuitGroupSuccess()){
            long lv = privResult.getmListVersionCode();
            long localListVersion = GroupManager.getInstance().getGroupListVersionCode();
            // When dontNeedSyncAllGroup accepts the step from the stored list version to lv, only
            // the stored version moves; otherwise a full sync runs.
            boolean canUpdateV = StringUtils.dontNeedSyncAllGroup(localListVersion,lv,1);
            if(canUpdateV){
                updateGroupsListSyncInfo(lv);
            }else{
                GroupManager.getInstance().syncGroupsListInfo(lv);
            }
            return "quit_success";
        }else{
            Log.w("GroupManager","quit failed for result is not success");
            return "quit_failed";
        }
    }

    /**
     * 退出群
     */
    public boolean quitGroup(String jid){
        // Local cleanup only, returning true in every case. Strangers are deleted first because
        // that step looks the group up in the cache, which the removal below empties.
        if(groupCache != null) {
            deleteStrangersInGroupFromDB(jid);
            NoticeManager.getInstance().clearAllGroupAtMessagesNotify(jid);

            String simpleName = getSimpleNameByGroupname(jid);
            removeGroupFromRam(simpleName);
            NoticeManager.getInstance().clearRosterMessageNotify();
            NoticeManager.getInstance().clearIMMessageNotify(jid);
            delGroupBySimplenameLocal(simpleName);
        }
        return true;
    }

    /**
     * Queued so the walk over every member runs on the DB worker, not on the caller's thread.
     */
    public void refreshSortLettersAmongGroups() {
        addGroupManagerWork(() -> refreshSortLetters());
    }

    public void removeLocalVoteInfo(long id){
        ConcurrentHashMap map = groupsByName;
        if(map != null){
            // The key is boxed to Long to match the map's keys.
            map.remove(Long.valueOf(id));
        }
    }

    /**
     * 批量处理请求。接受某个用户或者多个用户加群的请求
     * @param simpleNames 群名
     * @param usernames 申请人用户名
     * @param requestIDs 原始请求id
     */
    public MucRoomReplyIq replyJoinGroupRequest(String[] simpleNames, String[] usernames,String[] requestIDs){
        // The three arrays are parallel: index i names a room, a requester and a request id. The
        // reply's extraText carries the result text or, on failure, the error text or a localized
        // message; null means no usable reply.
        if(simpleNames == null || simpleNames.length < 1){
            Log.w("GroupManager","invalid simgple name send reply failed");
            return null;
        }
        MucRoomReplyIq iq = new MucRoomReplyIq(simpleNames,usernames,requestIDs);
        XMPPConnection connection = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        if(connection == null){
            Log.w("GroupManager", "connection is null send reply failed");
            return null;
        }
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));
        try {
            connection.sendStanza(iq);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when  reply");
            return null;
        }
        MucRoomReplyIq privResult;
        Stanza packetXep = null;
        try {
            packetXep = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
            privResult = (MucRoomReplyIq) packetXep;
        } catch (Exception e) {
            e.printStackTrace();
            if(e instanceof ClassCastException) {
                IQ packet = (IQ)packetXep;
                // internal_server_error posts the generator text as a toast and returns null;
                // jid_malformed with MucRoomRequestNotFoundException returns a new reply whose
                // extraText says the request no longer exists; other conditions use a JSON
                // description when present.
                if (packet.getError().getCondition() == XMPPError.Condition.internal_server_error) {
                    String errTXT = packet.getError().getErrorGenerator();
                    Log.w("GroupManager", "set akeyid error text:" + errTXT);
                    EventBus.getDefault().post(new ToastEvent(errTXT));
                    return null;
                } else if(packet.getError().getCondition() == XMPPError.Condition.jid_malformed){
                    String errorTXT = packet.getError().getErrorGenerator();
                    if(errorTXT != null && errorTXT.contains("MucRoomRequestNotFoundException")){
                        MucRoomReplyIq tempResult = new MucRoomReplyIq();
                        tempResult.extraText = StringUtils.getStrByResId(StringResourceIds.join_group_request_not_exist);
                        return tempResult;
                    }
                }else{
                    try {
                        String errorText = packet.getError().getDescriptiveText();
                        if(!TextUtils.isEmpty(errorText)){
                            JSONObject errorJson = JSON.parseObject(errorText);
                            if(errorJson.containsKey("description") && errorJson.containsKey("return_code")){
                                String errDesc = errorJson.getString("description");
                                if(!TextUtils.isEmpty(errDesc)){
                                    MucRoomReplyIq tempResult = new MucRoomReplyIq();
                                    tempResult.extraText = errDesc;
                                    return tempResult;
                                }
                            }
                        }
                    }catch (Exception e1){

                    }
                }
            }
            Log.w("GroupManager", "encounter excp(fail) when reply result");
            return null;
        }
        if (privResult == null) {
            Log.w("GroupManager", "response is null when  reply result");
            return null;
        } else if (privResult.getError() != null) {
            Log.w("GroupManager", "encounter excp (err code) when  reply  :" + privResult.getError().toString());
            privResult.extraText = privResult.getError().toString();
            return privResult;
        }
        // On success extraText holds the server's result text, which onEventAsync compares with
        // "success".
        privResult.extraText = privResult.getmResult();
        return privResult;
    }

    public void requestAutoJoinMUC(String mucSimpleName) {
        Log.i("GroupManager","check auto join muc:"+mucSimpleName);
        // Only stores a cold observable; nothing is sent until checkRequestJoinMUC subscribes to
        // it.
        autoJoinMucObservable = Observable.create(e -> joinStrangeGroup(mucSimpleName,e));
    }

    public void saveGroupIntoDB(Group group) {
        Log.i("GroupManager","save group, groupname: "+group.getName());
        ContentValues values = getGroupContentValues(group);
        try {
            // Inserts the full row; the log shows the new row id, or -1 without a database.
            Log.i("GroupManager","save group result:"+insert("groups",values));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送加群请求
     * @param simpleName 简单群名
     * @param reason 申请理由
     * @return 加群请求成功则返回“success”否则返回错误提示
     */
    public String sendJoinGroupRequest(String simpleName,String reason){
        // Names shorter than 4 characters are rejected with null before any network use.
        if(simpleName == null || simpleName.length() < 4){
            Log.w("GroupManager","invalid simgple name send failed");
            return null;
        }
        MucRoomSubIq iq = new MucRoomSubIq(simpleName,reason);
        XMPPConnection connection = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        if(connection == null){
            Log.w("GroupManager", "connection is null send failed");
            return null;
        }
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));
        try {
            connection.sendStanza(iq);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when  join group ");
            return null;
        }
        MucRoomSubIq privResult;
        IQ packet = null;
        try {
            packet = (IQ) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
            privResult = (MucRoomSubIq) packet;
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when join group  result");
            // A reply of another type carries an error whose parsed JSON "description" is
            // returned, so the caller sees the server's message.
            if(e instanceof ClassCastException) {
                try {
                    String errorText = packet.getChildElementXML().toString();
                    errorText = ErrorTextParser.parseErrorText(errorText);
                    Log.w("GroupManager", "send join group text:" + errorText);
                    JSONObject json = JSON.parseObject(errorText);
                    return json.getString("description");
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return null;
                }
            }
            return null;
        }
        // Returns "success" only when the server flags success; an error reply returns its string
        // form.
        if (privResult == null) {
            Log.w("GroupManager", "response is null when  join group  result");
            return null;
        } else if (privResult.getError() != null) {
            Log.w("GroupManager", "encounter excp (err code) when  join group  :" + privResult.getError().toString());
            return privResult.getError().toString();
        }else if(privResult.isSuccess()){
            return "success";
        }else{
            return null;
        }
    }

    /**
     * 设置群的akyid信息
     * @param simpleName 群名
     * @param akId akid
     */
    public MucRoomIQ setGroupAlias(String simpleName,String akId){
        // The returned IQ is the result carrier: its mucRoomInfo holds the server's result text on
        // success or an error text to show. Null means no usable reply.
        if(simpleName == null || simpleName.length() < 4){
            Log.w("GroupManager","invalid simgple name send akyid failed");
            return null;
        }
        MucRoomIQ iq = new MucRoomIQ(simpleName,akId);
        XMPPConnection connection = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        // Offline and send failures return the request object itself with a localized
        // network-error text in mucRoomInfo.
        if(connection == null){
            Log.w("GroupManager", "connection is null send ak id failed");
            iq.mucRoomInfo = StringUtils.getStrByResId(StringResourceIds.net_err_op_failed);
            return iq;
        }
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));
        try {
            connection.sendStanza(iq);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when  set akeyid");
            iq.mucRoomInfo = StringUtils.getStrByResId(StringResourceIds.net_err_op_failed);
            return iq;
        }
        MucRoomIQ privResult = null;
        Stanza packet = null;
        try {
            packet = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
            privResult = (MucRoomIQ) packet;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof ClassCastException) {
                IQ errPacket = (IQ) packet;
                if (errPacket == null) {
                    return null;
                }
                XMPPError xmppError =  errPacket.getError();
                if(xmppError == null){
                    return null;
                }
                // feature_not_implemented maps to a localized text; other conditions fall through
                // to the JSON in the descriptive text.
                XMPPError.Condition err = xmppError.getCondition();
                if(err != null){
                    // For internal_server_error, the error generator holds JSON whose
                    // "description" becomes mucRoomInfo, which the screen shows.
                    if(err == XMPPError.Condition.internal_server_error){
                        String errTXT = xmppError.getErrorGenerator();
                        Log.w("GroupManager", "set akeyid error text:" + errTXT);
                        //错误会被捕捉到act当中。用来显示
                        JSONObject jo = JSON.parseObject(errTXT);
                        iq.mucRoomInfo = jo.getString("description");
                        return iq;
                    } else if(err == XMPPError.Condition.feature_not_implemented){
                        Log.w("GroupManager", "feature-not-implement");
                        iq.mucRoomInfo = StringUtils.getStrByResId(StringResourceIds.feature_not_implement);
                        return iq;
                    }
                }
                String errorText = xmppError.getDescriptiveText();
                if(!TextUtils.isEmpty(errorText)){
                    try {
                        JSONObject errorJson = JSON.parseObject(errorText);
                        if(errorJson.containsKey("description")){
                            errorText = errorJson.getString("description");
                            iq.mucRoomInfo = errorText;
                            return iq;
                        }
                    } catch (Exception e1) {

                    }
                }
                return null;
            }
            Log.w("GroupManager", "encounter excp(fail) when set akeyid result");
            return null;
        }
        if (privResult == null) {
            Log.w("GroupManager", "response is null when  set akeyid result");
            return null;
        } else if (privResult.getError() != null) {
            Log.w("GroupManager", "encounter excp (err code) when  set ak id  :" + privResult.getError().toString());
            privResult.mucRoomInfo = privResult.getError().toString();
            return privResult;
        }
        // Success copies the server's result into mucRoomInfo.
        privResult.mucRoomInfo = privResult.getmResult();
        return privResult;
    }

    public void setTmepList1(ArrayList list1){
        tempList1 = list1;
    }

    public void setTmepList2(ArrayList list2) {
        tempList2 = list2;
    }

    /**
     * Replaces the temp-group array; null is allowed and is replaced on the next getmTempGroups.
     */
    public void setmTempGroups(SparseArray<Group> tempGroups) {
        this.tempGroups = tempGroups;
    }

    /**
     * Returns the row count, or -1 without a database.
     */
    public int update(String table, ContentValues v, String whereClause, String[] whereArgs) {
        if(dbHelper != null) {
            return dbHelper.update(table, v, whereClause, whereArgs);
        }else {
            Log.w("GroupManager","db helper is null,update failed");
            return -1;
        }
    }

    /**
     * Writes only the changed columns plus ver_code. Returns "success" when exactly one row
     * changed, "failed" otherwise, and null without a database or input.
     */
    public String updateGroupBasicInfoToDB(Group group, JSONArray modifys) {
        if(dbHelper == null) {
            Log.d("GroupManager", "updateGroup mDBHelper id null");
            return null;
        }
        if(group == null || modifys == null) {
            Log.w("GroupManager","group is null, "+group+"or modifys is null,"+modifys);
            return null;
        }
        ContentValues cv = groupToContentValues(group, modifys);
        if(cv.size() == 0) {
            Log.w("GroupManager","content values is 0,do not save");
            return "not_save";
        }
        int c = update("groups", cv, "group_simplename=?", new String[]{group.getSimpleName()});
        if(c == 1) {
            return "success";
        }else {
            return "failed";
        }
    }

    public int startSyncGroupList() {
        long groupsListVersionCode = UserManager.getInstance().getSyncInfoVersionCode("groups_list");
        // Zero or negative becomes 0, which startSyncGroupList treats as a full sync with removal
        // of groups the server does not list.
        if(groupsListVersionCode <= 0) {
            groupsListVersionCode = 0;
        }
        return startSyncGroupList(groupsListVersionCode);
    }



    /**
     * Queued; the stick update runs on the DB worker.
     */
    public void stickGroupSessionAsync(String groupId, long version) {
        addGroupManagerWork(() -> stickGroupAsync(groupId, version));
    }

    /**
     * Lazy; the emitted int is the update count or -1.
     */
    public Observable<Integer> stickGroupSessionWithRx(String groupId, long version) {
        return Observable.create((ObservableEmitter<Integer> emitter) -> stickGroupWithEmitter(groupId, version, emitter));

    }

    /**
     * Requests a sync from the stored "groups_list" version without first comparing it with a
     * server version.
     */
    public int syncGroupsListInfo() {
        ArrayList<String> list = new ArrayList<>();
        list.add("groups_list");
        SparseArray<Long> groupsListVersionCode = SyncManager.getSingleton().getSyncInfoVersionCode(list);
        return syncGroupsListInfo(groupsListVersionCode);
    }

    /**
     * Transfers ownership. Returns "success" after updating the cached group and its owner column,
     * a server text, an error string, or null.
     */
    public String transferGroupOwner(String mGroupSimpleName, String mNewOwner) {
        if (mGroupSimpleName == null || mGroupSimpleName.length() < 4) {
            Log.w("GroupManager", "invalid simgple name send akyid failed");
            return null;
        }
        MucRoomOwnerChangeIQ mucRoomOwnerChangeIQ = new MucRoomOwnerChangeIQ(mGroupSimpleName, mNewOwner);
        XMPPConnection connection = ConnectionManager.Companion.getInstance().getConnection();
        if (connection == null) {
            Log.w("GroupManager", "connection is null send ak id failed");
            return null;
        }
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(mucRoomOwnerChangeIQ.getStanzaId()));
        try {
            connection.sendStanza(mucRoomOwnerChangeIQ);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when  set akeyid");
            return ResourceUtils.getString(AppContextHolder.getResource(), StringResources.net_err_op_failed);
        }
        Stanza result = null;
        try {
            // A timeout gives null, which the null check below reports; a reply of another type
            // goes to the catch, where the server's JSON description is returned when available.
            result = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
            mucRoomOwnerChangeIQ = (MucRoomOwnerChangeIQ) result;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof ClassCastException) {
                XMPPError xmppError = ((IQ) result).getError();
                if (xmppError != null) {
                    if((xmppError.getCondition() != null)
                       && (xmppError.getCondition() == XMPPError.Condition.internal_server_error)) {
                        String info = xmppError.getErrorGenerator();
                        Log.w("GroupManager","set akeyid error text:"+info);
                        JSONObject error = JSON.parseObject(info);
                        return error.getString("description");
                    }
                    try{
                        String errorText = xmppError.getDescriptiveText();
                        if (!TextUtils.isEmpty(errorText)) {
                            JSONObject jsonObject = JSON.parseObject(errorText);
                            if(jsonObject.containsKey("description")) {
                                return jsonObject.getString("description");
                            }
                        }
                    }catch (Exception ex) {}
                }
            } else {
                Log.w("GroupManager", "encounter excp(fail) when set akeyid result");
            }
            return null;
        }
        if (mucRoomOwnerChangeIQ == null) {
            Log.w("GroupManager", "response is null when  set akeyid result");
            return null;
        } else if (mucRoomOwnerChangeIQ.getError() != null) {
            Log.w("GroupManager", "encounter excp (err code) when  set ak id  :" + mucRoomOwnerChangeIQ.getError().toString());
            return mucRoomOwnerChangeIQ.getError().toString();
        } else if (!mucRoomOwnerChangeIQ.isSuccess()) {
            return mucRoomOwnerChangeIQ.getmResult();
        }
        // The group must be cached after a server success, since it is used directly.
        Group group = getGroupBySimpleName(mGroupSimpleName);
        group.setOwner(mNewOwner);
        // The current user stops being listed as a manager after handing over ownership.
        group.getmGroupManagerMap().remove(AppConfigManager.getInstance().getUsername());
        ContentValues values = new ContentValues();
        values.put("group_owner", group.getOwner());
        if (dbHelper != null) {
             update("groups", values, "group_simplename=?",
					new String[]{group.getSimpleName()});
        } else {
			Log.w("GroupManager","dbhelper is null,remote success,but local fialed,terrible,and nothing to do for now");
		}

        return "success";
    }

    /**
     * Saves the member and manager lists together with the group version, so a reload sees them at
     * the same version.
     */
    public void updateGroupMembersInfoInDB(Group group) {
        ContentValues cv = new ContentValues();
        com.alibaba.fastjson.JSONArray jsonArray = new com.alibaba.fastjson.JSONArray(group.getMemberInfoList());
        com.alibaba.fastjson.JSONArray manageJsonArray = new com.alibaba.fastjson.JSONArray(group.getManagerInfoList());
        cv .put("members_info",jsonArray.toString());
        cv.put("manager_info",manageJsonArray.toString());
        cv.put("ver_code", group.getmVersionCode());
        update("groups", cv,
				"group_simplename=?", new String[]{group.getSimpleName()});

    }

    /**
     * Rewrites the attention_list column from the group's current list.
     */
    public void updateGroupAttentionListInDB(Group group) {
        ContentValues cv = new ContentValues();
        com.alibaba.fastjson.JSONArray jsonArray = new com.alibaba.fastjson.JSONArray(group.getmAttentionList());
        cv.put("attention_list", jsonArray.toString());
        if (dbHelper != null) {
             update("groups", cv, "group_simplename=?", 
					new String[]{group.getSimpleName()} );
        } else {
			Log.w("GroupManager","dbhelper is null,update attention list failed");
		}
    }

    /**
     * Copies the fields present in a server update into the group and returns true when something
     * needing a database write changed. The version code is copied without counting as a change,
     * and an unchanged owner is not counted.
     */
    public boolean updateGroupByMucRoomUpdateInfo(Group group, Akeychat.MucRoomUpdateInfo info) {
        if (info == null || group == null) {
            Log.w("GroupManager", "some var is null:" + group);
            return false;
        }
        boolean isUpdate = false;
        if (info.hasVersioncode()) {
            group.setmVersionCode(info.getVersioncode());
        }
        if (info.hasSubject()) {
            isUpdate = true;
            group.setNickName(info.getSubject());
        }
        if (info.hasOwner()) {
            String oOwner = group.getOwner();
            String nOwner = info.getOwner();
            if (!nOwner.equals(oOwner)) {
                group.setOwner(nOwner);
                isUpdate = true;
            }
        }
        if (info.hasNews()) {
            isUpdate = true;
            group.setNews(info.getNews());
        }
        if (info.hasSecurity()) {
            isUpdate = true;
            group.setSecurity(info.getSecurity());
        }
        if (info.hasAvatarUrl()) {
            isUpdate = true;
            group.setAvatarUrl(info.getAvatarUrl());
        }
        if (info.hasOnlyOwnerVoice()) {
            isUpdate = true;
            group.setOnlyOwnerVoice(info.getOnlyOwnerVoice());
        }
        if (info.hasOnlyAudio()) {
            isUpdate = true;
            group.setOnlyAudio(info.getOnlyAudio());
        }
        if (info.hasAkeyid()) {
            isUpdate = true;
            group.setAkeyId(info.getAkeyid());
        }
        if (info.hasAkeyidsearch()) {
            isUpdate = true;
            group.setAllowSearchByAkeyId(info.getAkeyidsearch());
        }
        if (info.hasScreenshotPunish()) {
            isUpdate = true;
            group.setScreenShotPunish(info.getScreenshotPunish());
        }
        if (info.hasReadonlyScreenshotPunish()) {
            isUpdate = true;
            group.setReadScreenShotPunish(info.getReadonlyScreenshotPunish());
        }
        // Protobuf repeated getters return an empty list, not null, so this block runs every time
        // and marks the group changed.
        List<Akeychat.MucMemberUpdateInfo> infos = info.getMemberinfolistList();
        if (infos != null) {
            for(Akeychat.MucMemberUpdateInfo uInfo:infos) {
                // Each update entry may add, delete and rename members, applied in that order.
                ConcurrentHashMap<String,GroupUser> userMap  = group.getMemberMap();
                List<Akeychat.MucMemberInfo> addList = uInfo.getAddMucMembersList();
                if (addList != null && addList.size() > 0) {
                    for(Akeychat.MucMemberInfo iu:addList) {
                        String un = iu.getUsername();
                        // Unknown users get a minimal User, also cached as a stranger, so the
                        // member still shows in the list.
                        User tu = UserManager.getInstance().getUserInfoByName(un);
                        if (tu == null) {
                            Log.w("GroupManager", "user is null,update group member excp:" + un);
                            //不存在的用户都加入陌生人账户缓存
                            tu = new User();
                            tu.setName(un);
                            tu.setJID(StringUtils.getJidByName(un));
                            UserManager.getInstance().addOneStrangerIntoRam(tu);
                        }
                        GroupUser gmu = new GroupUser(tu);
                        iu.getNickname();
                        userMap.put(un, gmu);
                    }
                }
                List<String> deleteList = uInfo.getDeleteMucMembersList();
                if (deleteList != null && deleteList.size() > 0) {
                    for(String del:deleteList) {
                        userMap.remove(del);
                    }
                }
                List<Akeychat.MucMemberInfo> updateList = uInfo.getUpdateMucMembersList();
                if (updateList != null && updateList.size() > 0) {
                    for(Akeychat.MucMemberInfo update:updateList) {
                        GroupUser gu = userMap.get(update.getUsername());
                        if (update.hasNickname()) {
                            if (gu != null) {
                                gu.setmNickname(update.getNickname());
                            } else {
                                Log.w("GroupManager","some err happen,g user is null,update nickname failed:"+gu);
                            }
                        }
                    }
                }
            }
            isUpdate = true;
        }
        if(info.hasIsPublic()){
            isUpdate = true;
            group.setPubilcGroup(info.getIsPublic());
        }
        if(info.hasMemberSendTopMessage()){
            isUpdate = true;
            group.setForbiddenBlackBoard(!info.getMemberSendTopMessage());
        }
        // When the flag is present the manager map is rebuilt: cleared, then refilled from the
        // list unless the flag says empty. Names not in the member map are logged and skipped.
        if(info.hasEmptyMucroomManagers()){
            isUpdate = true;
            group.getmGroupManagerMap().clear();
            if(!info.getEmptyMucroomManagers()){
                List<String> manager = info.getMucroomManagersList();
                for(String iu:manager){
                    GroupUser user = group.getMemberByName(iu);
                    if(user!=null){
                        group.getmGroupManagerMap().put(iu, user);
                    } else {
                        Log.e("GroupManager", "the manager " + iu + " is not the member of the group");
                    }
                }
            }
        }

        if(info.hasAutoRequestAgree()){
            isUpdate =true;
            group.setAllowJoinDirect(info.getAutoRequestAgree());
        }

        if (info.hasRemoteDestroyAllowed()) {
            group.setAllowRemoteDestroy(info.getRemoteDestroyAllowed());
            isUpdate = true;
        }

        if (info.hasMemberHide()) {
            group.setMemberHide(info.getMemberHide());
            isUpdate = true;
        }

        // A non-empty list replaces the ban list; clearing it takes the empty flag below. Neither
        // step sets isUpdate, and neither does forbiddenBurn.
        List<String> banMembers = info.getBanSpeakMembersList();
        if (banMembers != null && banMembers.size() > 0) {
            group.setBanSpeakMembers(banMembers);
        }

        if (info.hasBanViewMemberInfo()) {
            group.setForbiddenCheckMemInfo(info.getBanViewMemberInfo());
            isUpdate = true;
        }

        if (info.hasEmptyBanSpeakMembers()) {
            if (info.getEmptyBanSpeakMembers()) {
                group.setBanSpeakMembers(new ArrayList<>());
            }
        }

        if (info.hasForbiddenBurn()) {
            group.setForbiddenBurn(info.getForbiddenBurn());
        }

        if (info.hasGroupInfoProhibited()) {
            group.setProhibitedGroupInfo(info.getGroupInfoProhibited());
            isUpdate = true;
        }
        if (info.hasAllowMembersVote()) {
            group.setAllowMembersVote(info.getAllowMembersVote());
            isUpdate = true;
        }
        if (info.hasStorageDayType()) {
            group.setStorageDaySetType(info.getStorageDayType().getNumber());
            isUpdate = true;
        }

        if (info.hasForbidModGroupNickname()) {
            group.setProhibitedNickname(info.getForbidModGroupNickname());
            isUpdate = true;
        }
        if (info.hasSignInAuto()) {
            group.setAutoOfSign(info.getSignInAuto());
            isUpdate = true;
        }
        if (info.hasSignInPublic()) {
            group.setPublicOfSign(info.getSignInPublic());
            isUpdate = true;
        }
        if (info.hasSignInSwitch()) {
            group.setOpenOfSign(info.getSignInSwitch());
            isUpdate = true;
        }
        if (info.hasSignInMessage()) {
            group.setPasswordOfSign(info.getSignInMessage());
            isUpdate = true;
        }
        if (info.hasLeaveGroupRemind()) {
            group.setLeaveGroupRemind(info.getLeaveGroupRemind());
            isUpdate = true;
        }
        if (info.hasAllowMembersSendCards()) {
            group.setAllowSendCard(info.getAllowMembersSendCards());
            isUpdate = true;
        }
        if (info.hasSendMessageLimit()) {
            group.setSpeakFrenquency(info.getSendMessageLimit().getNumber());
            isUpdate = true;
        }
        if (info.hasGroupMessageStoreDay()) {
            group.setGroupMessageStoreDay(info.getGroupMessageStoreDay());
            isUpdate = true;
        }
        if (info.hasAllowMembersVoip()) {
            group.setGroupMuc(info.getAllowMembersVoip());
            isUpdate = true;
        }
        return isUpdate;
    }

    /**
     * Sends a group property change and mirrors it locally; keys and values are parallel. Returns
     * "success" when the server accepts, its description when it refuses, a parsed error text, the
     * network-error text for no reply, "failed" when sending fails, or null.
     */
    public String updateGroupInfoToServer(Group group, String[] keys, String[] values) {
        int l = keys.length;
        OneKeyLogin updateIQ = new OneKeyLogin(group.getSimpleName(), keys, values);
        XMPPConnection connection = ConnectionManager.Companion.getInstance().getConnection();
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(updateIQ.getStanzaId()));
        try {
            connection.sendStanza(updateIQ);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when update group info .");
            return "failed";
        }
        IQ result = null;
        try {
            // A timeout gives null, the cast passes, and the null check below returns the
            // network-error text.
            result = (IQ) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
            updateIQ = (OneKeyLogin) result;
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when parse update group info result");
            XMPPError error = null;
            if(result != null) {
                error = result.getError();
            }
            // A reply of another type is parsed for a JSON "description"; if the parsed text is
            // not JSON it is returned raw.
            if (e instanceof ClassCastException) {
                if(error != null) {
                    String description = null;
                    try {
                        description = ErrorTextParser.parseErrorText(result.getChildElementXML().toString());
                    }catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if(!TextUtils.isEmpty(description)) {
                        try {
                            JSONObject der = JSON.parseObject(description);
                            if(der != null) return der.getString("description");
                        }catch (Exception ex) {
                            ex.printStackTrace();
                            return description;
                        }
                    }
                }else {
                    Log.w("GroupManager","unknown error happened-update-group");
                }
            }
            return null;
        }
        if (updateIQ == null) {
            Log.w("GroupManager", "encounter excp (no resp) when send update group info  message");
            return StringUtils.getStrByResId(StringResources.net_err_op_failed);
        } else if (updateIQ.getError() != null) {
            Log.w("GroupManager", "encounter excp (err code) when send update group info ." + updateIQ.getError().toString());
            return null;
        }
        // The keys become the change list for updateGroupBasicInfoToDB, so only those columns are
        // written.
        JSONArray modifyFields = new JSONArray ();
        for(int i=0;i<keys.length;i++) {
            modifyFields.put(keys[i]);
        }
        Akeychat.MucRoomSetPropertiesResponse ukr = updateIQ.getmUpdateResult();

        if(ukr.getResult().getReturnCode() == 0) {
            long rver = ukr.getVersioncode();
            long rsver = ukr.getListversioncode();
            Log.i("GroupManager","update group info,local ver-code:"+group.getmVersionCode()+",remote-ver-code:"+rver);

            // Example: with local version 5, server 8 means changes were skipped, so a full sync
            // runs; server 6 is applied field by field and saved; server 5 or lower changes
            // nothing locally but is still reported as success.
            if(group.getmVersionCode() < rver - 1 ) {
                int ret = syncGroupsListInfo(rsver);
                Log.i("GroupManager","sync all ret:"+ret);
            }else if(rver > group.getmVersionCode()) {
                group.setmVersionCode(rver);
                for(int i=0;i<l;i++) {
                    String key = keys[i];
                    if("subject".equals(key)) {
                        group.setNickName(values[i]);
                    } else if ("news".equals(key)) {
                        group.setNews(values[i]);
                    } else if ("security".equals(key)) {
                        group.setSecurity(Boolean.parseBoolean(values[i]));
                    } else if ("avatarUrl".equals(key)) {
                        group.setAvatarUrl(values[i]);
                    } else if ("only_owner_voice".equals(key)) {
                        group.setOnlyOwnerVoice(Boolean.parseBoolean(values[i]));
                    } else if ("only_audio".equals(key)) {
                        group.setOnlyAudio(Boolean.parseBoolean(values[i]));
                    } else if ("akeyid".equals(key)) {
                        group.setAkeyId(values[i]);
                    }else if("akeyidsearchswitch".equals(key)) {
                        group.setAllowSearchByAkeyId(Boolean.parseBoolean(values[i]));
                    } else if ("screenshot_punish".equals(key)) {
                        group.setScreenShotPunish(Boolean.parseBoolean(values[i]));
                    } else if ("read_screenshot_punish".equals(key)) {
                        group.setReadScreenShotPunish(Boolean.parseBoolean(values[i]));
                    } else if ("public_group".equals(key)) {
                        group.setPubilcGroup(Boolean.parseBoolean(values[i]));
                    } else if ("black_board".equals(key)) {
                        // The server value says members may post, so it is stored inverted.
                        group.setForbiddenBlackBoard(!Boolean.parseBoolean(values[i]));
                    } else if ("group_manager".equals(key)) {
                        // Add/remove keys use two values: values[i] is the member name and
                        // values[i+1] is "true" to add or "false" to remove, so values must reach
                        // one index past the key.
                        boolean manager = Boolean.parseBoolean(values[i+1]);
                        if(manager){
                            group.getmGroupManagerMap().put(values[i], group.getMemberByName(values[i]));
                        } else {
                            group.getmGroupManagerMap().remove(values[i]);
                        }
                    } else if ("join_direct".equals(key)) {
                        group.setAllowJoinDirect(Boolean.parseBoolean(values[i]));
                    } else if ("remoteDestroyAllowed".equals(key)) {
                        group.setAllowRemoteDestroy(Boolean.parseBoolean(values[i]));
                    } else if ("memberHide".equals(key)) {
                        group.setMemberHide(Boolean.parseBoolean(values[i]));
                    } else if ("allow_group_muc".equals(key)) {
                        group.setGroupMuc(Boolean.parseBoolean(values[i]));
                    } else if ("forbidden_check_mem_info".equals(key)){
                        group.setForbiddenCheckMemInfo(Boolean.parseBoolean(values[i]));
                    } else if ("forbidden_burn".equals(key)){
                        group.setForbiddenBurn(Boolean.parseBoolean(values[i]));
                    } else if ("ban_speak_mems".equals(key)){
                        boolean isAdd = Boolean.parseBoolean(values[i+1]);
                        if(isAdd){
                            group.getBanSpeakMembers().add(values[i]);
                        } else {
                            group.getBanSpeakMembers().remove(values[i]);
                        }
                    } else if ("group_info_prohibited".equals(key)) {
                        group.setProhibitedGroupInfo(Boolean.parseBoolean(values[i]));
                    } else if ("group_info_allow_members_vote".equals(key)) {
                        group.setAllowMembersVote(Boolean.parseBoolean(values[i]));
                    } else if ("group_nickname_prohibited".equals(key)) {
                        group.setProhibitedNickname(Boolean.parseBoolean(values[i]));
                    } else if ("sign_in_message".equals(key)) {
                        group.setPasswordOfSign(values[i]);
                    } else if ("sign_in_switch".equals(key)) {
                        group.setOpenOfSign(Boolean.parseBoolean(values[i]));
                    } else if ("sign_in_auto".equals(key)) {
                        group.setAutoOfSign(Boolean.parseBoolean(values[i]));
                    } else if ("sign_in_public".equals(key)) {
                        group.setPublicOfSign(Boolean.parseBoolean(values[i]));
                    } else if ("leave_group_remind".equals(key)) {
                        group.setLeaveGroupRemind(Boolean.parseBoolean(values[i]));
                    } else if ("group_speak_frequency".equals(key)) {
                        // Numeric keys need integer text; Integer.valueOf throws
                        // NumberFormatException for anything else.
                        group.setSpeakFrenquency(Integer.valueOf(values[i]));
                    } else if ("group_message_store_day".equals(key)) {
                        group.setGroupMessageStoreDay(Integer.valueOf(values[i]));
                    } else if ("group_info_storage_day_type".equals(key)) {
                        group.setStorageDaySetType(Integer.valueOf(values[i]));
                    }
                }
                //更新信息
                updateGroupBasicInfoToDB(group, modifyFields);
                // The list version advances only after the local copy and its row are updated.
                updateGroupsListSyncInfo(rsver);
            }
            return "success";
        }else {
            Log.i("GroupManager","update group-failed-check "+keys[0]+" failed");
            return ukr.getResult().getDescription();
        }


    }

    /**
     * Lazy; the blocking update runs on the subscribing thread.
     */
    public Observable<String> updateGroupInfoToServerWithRx(Group group, String[] keys, String[] values) {
        return Observable.create(emitter -> updateGroupInfoWithEmitter(group, keys, values, emitter));
    }
    /**
     * 更新群推送状态boolean
     *
     * @param pushStatus
     *            推送状态
     * @param group
     *            group对象
     */
    public  void updateGroupPushStatus(boolean pushStatus, Group group) {
        // Writes the push flag as text; when no row exists yet, a full row is inserted carrying
        // the flag instead.
        ContentValues values = new ContentValues();
        values.put("push_status", pushStatus + "");
        if (dbHelper == null) {
            Log.w(TAG, "updateGroup mDBHelper id null");
            return;
        }
        if (dbHelper.isExistsByField("groups",
                "group_name", group.getName())) {
            dbHelper.update("groups", values,
                    "group_name=?", new String[] { group.getName() });
        } else {
            // 群记录可能不存在，此时插入一条记录
            ContentValues row = getGroupContentValues(group);
            // The full row already holds the group's push status; this sets the requested value in
            // case they differ.
            row.put("push_status", pushStatus + "");
            dbHelper.insert("groups", row);
        }
    }
    public  void updateGroupSignInfoInDB(Group group){
        ContentValues cv = new ContentValues();
        if (group.isHasAutoChanged()) {
            cv.put("sign_in_auto", group.isAutoOfSign());
        }
        if (group.isHasOpenChanged()) {
            cv.put("sign_in_switch", group.isOpenOfSign());
        }
        if (group.isHasPublicChanged()) {
            cv.put("sign_in_public", group.isPublicOfSign());
        }
        if (group.isHasPassWordChanged()) {
            cv.put("sign_in_message", group.getPasswordOfSign());
        }
    }

    /**
     * Stores the new list version under the "groups_list" sync key.
     */
    public void updateGroupsListSyncInfo(long newVersionCode) {
        SyncManager.getSingleton().updateSyncInfo("groups_list", newVersionCode);
    }

    /**
     * Rewrites every column from the group, matched by simple name.
     */
    public  void updateWholeGroupInfoInDB(Group g){
        if (dbHelper == null) {
            Log.w(TAG, "updateGroup mDBHelper is null-update-whole-g-info");
            return;
        }
        update("groups", getGroupContentValues(g), "group_simplename=?"
                , new String[]{g.getSimpleName()});
    }

    /**
     * judge a user is in group
     *
     * @param groupname group name
     * @param username  user name
     * @return true if user is in group
     */
    public  boolean userIsInGroup(String groupname, String username) {
        User u = new User();
        u.setJID(username);
        Group g = getGroupBySimpleName(getSimpleNameByGroupname(groupname));
        if (g == null) {
            Log.i(TAG, "groupname ：" + groupname + ",group is not exits");
            return false;
        }
        // username may be a JID or a bare name; it is cut at '@' before the member check.
        return g.isMemberInGroup(username.split("@")[0]);
    }

    /**
     * Builds a Group from server room info without caching or saving it. With
     * allowCreateUserWhereNonSupport false each other member is looked up and a minimal User is
     * made when unknown; with true no lookup is done and the member holds only its username.
     * Defaults for absent fields match generateAGroupToSave.
     */
    public  Group generateAGroup(Akeychat.MucRoomInfo mucRoomInfo,boolean allowCreateUserWhereNonSupport){
        Group mGroup = new Group(StringUtils.getGroupNameBySimpleName(mucRoomInfo.getMucroommname()));
        mGroup.setmVersionCode(mucRoomInfo.getVersioncode());
        if (mucRoomInfo.hasSubject()){
            mGroup.setNickName(mucRoomInfo.getSubject());
        }
        mGroup.setOwner(mucRoomInfo.getOwner());
        if (mucRoomInfo.hasNews()){
            mGroup.setNews(mucRoomInfo.getNews());
        }
        if (mucRoomInfo.hasSecurity()){
            mGroup.setSecurity(mucRoomInfo.getSecurity());
        }
        if (mucRoomInfo.hasAvatarUrl()){
            mGroup.setAvatarUrl(mucRoomInfo.getAvatarUrl());
        }
        if (mucRoomInfo.hasOnlyOwnerVoice()){
            mGroup.setOnlyOwnerVoice(mucRoomInfo.getOnlyOwnerVoice());
        }
        if (mucRoomInfo.hasOnlyAudio()){
            mGroup.setOnlyAudio(mucRoomInfo.getOnlyAudio());
        }
        if (mucRoomInfo.hasAkeyid()){
            mGroup.setAkeyId(mucRoomInfo.getAkeyid());
        }
        if (mucRoomInfo.hasAkeyidsearch()){
            mGroup.setAllowSearchByAkeyId(mucRoomInfo.getAkeyidsearch());
        }
        if (mucRoomInfo.hasScreenshotPunish()){
            mGroup.setScreenShotPunish(mucRoomInfo.getScreenshotPunish());
        }
        if (mucRoomInfo.hasReadonlyScreenshotPunish()){
            mGroup.setReadScreenShotPunish(mucRoomInfo.getReadonlyScreenshotPunish());
        }
        if (mucRoomInfo.getMemberinfolistCount()>0) {
            List<Akeychat.MucMemberInfo> memberinfolistList = mucRoomInfo.getMemberinfolistList();
            if (memberinfolistList != null) {
                ConcurrentHashMap<String,GroupUser> userList = new ConcurrentHashMap<>();
                boolean meExist = false;
                for (Akeychat.MucMemberInfo mucMemberInfo : memberinfolistList) {
                    String username = mucMemberInfo.getUsername();
                    User userTemp = null;
                    // Only the first entry with the current username uses the in-memory user.
                    if (!meExist && AppConfigManager.getInstance().getUsername().equals(username)) {
                        userTemp = UserManager.getInstance().getUserMe();
                        meExist = true;
                    } else if (!allowCreateUserWhereNonSupport){
                        userTemp = UserManager.getInstance().getUserInfoByNameForGroup(username);
                    }
                    GroupUser userGroupTemp = null;
                    if (allowCreateUserWhereNonSupport&&(null==userTemp)){//重新生成一个groupuser，成员昵称仍然可以显示
                        userGroupTemp = new GroupUser(null,username);
                    }else {
                        if (userTemp == null) {
                            userTemp = new User();
                            userTemp.setName(username);
                            userTemp.setJID(UserManager.getJidByName(username));
                        }
                        userGroupTemp = new GroupUser(userTemp);
                    }
                    if (mucMemberInfo.hasNickname()) {
                        userGroupTemp.setmNickname(mucMemberInfo.getNickname());
                    }
                    userList.put(username, userGroupTemp);
                }
                mGroup.setMemberList(userList);
            }
        }
        if (mucRoomInfo.hasIsPublic())
            mGroup.setPubilcGroup(mucRoomInfo.getIsPublic());
        if (mucRoomInfo.hasMemberCount())
            mGroup.setMemberCount(mucRoomInfo.getMemberCount());
        if (mucRoomInfo.hasMemberSendTopMessage())
            mGroup.setForbiddenBlackBoard(!mucRoomInfo.getMemberSendTopMessage());//条件取反
        if (mucRoomInfo.getMucroomManagersCount() >0){
            List<String> mucroomManagersList = mucRoomInfo.getMucroomManagersList();
            for (String key:mucroomManagersList){
                GroupUser groupUserManager = mGroup.getMemberByName(key);
                if (groupUserManager!=null){
                    mGroup.getmGroupManagerMap().put(key,groupUserManager);
                }else {
                    Log.d(TAG,"the manager is not exist in group, key is "+key+",group name is "+
                            mGroup.getName());
                }
            }
        }
        if (mucRoomInfo.hasEmptyMucroomManagers()){
            if (mucRoomInfo.getEmptyMucroomManagers()){
                mGroup.getmGroupManagerMap().clear();
            }
        }
        if (mucRoomInfo.hasAutoRequestAgree()){
            mGroup.setAllowJoinDirect(mucRoomInfo.getAutoRequestAgree());
        }
        // An absent flag means remote destroy is allowed.
        if (mucRoomInfo.hasRemoteDestroyAllowed()){
            mGroup.setAllowRemoteDestroy(mucRoomInfo.getRemoteDestroyAllowed());
        }else {
            mGroup.setAllowRemoteDestroy(true);//默认为允许远程解散
        }
        if (mucRoomInfo.hasPrivateKeyBundle()){
            mGroup.setmKeyBundle(mucRoomInfo.getPrivateKeyBundle());
        }

        if (mucRoomInfo.hasMemberHide()){
            mGroup.setMemberHide(mucRoomInfo.getMemberHide());
        }

        //成员是否可以查看群成员信息
        if (mucRoomInfo.hasBanViewMemberInfo()){
            mGroup.setForbiddenCheckMemInfo(mucRoomInfo.getBanViewMemberInfo());
        }
        //专人禁言
        if (mucRoomInfo.getBanSpeakMembersCount()>0){
            mGroup.setBanSpeakMembers(mucRoomInfo.getBanSpeakMembersList());
        }
        if (mucRoomInfo.hasEmptyBanSpeakMembers()){
            if (mucRoomInfo.getEmptyBanSpeakMembers()){
                mGroup.setBanSpeakMembers(new ArrayList<>());
            }
        }
        if (mucRoomInfo.hasForbiddenBurn()){
            mGroup.setForbiddenBurn(mucRoomInfo.getForbiddenBurn());
        }
        if (mucRoomInfo.hasGroupInfoProhibited()){
            mGroup.setProhibitedGroupInfo(mucRoomInfo.getGroupInfoProhibited());
        }
        if (mucRoomInfo.hasAllowMembersVote()){
            mGroup.setAllowMembersVote(mucRoomInfo.getAllowMembersVote());
        }
        if (mucRoomInfo.hasStorageDayType()){
            mGroup.setStorageDaySetType(mucRoomInfo.getStorageDayType().getNumber());
        }
        if (mucRoomInfo.hasForbidModGroupNickname()){
            mGroup.setProhibitedNickname(mucRoomInfo.getForbidModGroupNickname());
        }
        // Absent sign-in flags default to automatic and public.
        if (mucRoomInfo.hasSignInAuto()){
            mGroup.setAutoOfSign(mucRoomInfo.getSignInAuto());
        }else {
            mGroup.setAutoOfSign(true);
        }
        if (mucRoomInfo.hasSignInPublic()){
            mGroup.setPublicOfSign(mucRoomInfo.getSignInPublic());
        }else {
            mGroup.setPublicOfSign(true);
        }

        if (mucRoomInfo.hasSignInSwitch()){
            mGroup.setOpenOfSign(mucRoomInfo.getSignInSwitch());
        }
        if (mucRoomInfo.hasSignInMessage()){
            mGroup.setPasswordOfSign(mucRoomInfo.getSignInMessage());
        }
        if (mucRoomInfo.hasLeaveGroupRemind()){
            mGroup.setLeaveGroupRemind(mucRoomInfo.getLeaveGroupRemind());
        }
        if (mucRoomInfo.hasAllowMembersSendCards()){
            mGroup.setAllowSendCard(mucRoomInfo.getAllowMembersSendCards());
        }else {
            mGroup.setAllowSendCard(false);
        }
        if (mucRoomInfo.hasSendMessageLimit()){
            mGroup.setSpeakFrenquency(mucRoomInfo.getSendMessageLimit().getNumber()); //返回的是protobuf自动生成的代码
        }else {
            mGroup.setSpeakFrenquency(0);
        }
        if (mucRoomInfo.hasGroupMessageStoreDay()){
            mGroup.setGroupMessageStoreDay(mucRoomInfo.getGroupMessageStoreDay());
        }
        if (mucRoomInfo.hasAllowMembersVoip()){
            mGroup.setGroupMuc(mucRoomInfo.getAllowMembersVoip());
        }
        return mGroup;
    }


    /**
     * Asks SyncManager for a sync from versionCode under key 5 and hands the room part of the
     * reply to syncGroupsListInfo. Returns 0 when a reply was processed, -1 when there was no
     * reply or no sync response.
     */
    public int startSyncGroupList(long versionCode) {
        SparseArray<Long> req = new SparseArray<>();
        req.put(5, versionCode);
        AllInfoSyncIq allInfoResponse = SyncManager.getSingleton().getSyncInfoResponse(req);
        if (allInfoResponse != null) {
            Akeychat.AllSyncResponse response = allInfoResponse.getmAllSyncResponse();
            if (response != null) {
                // versionCode 0 turns on deletion of local groups the server did not list.
                syncGroupsListInfo(response.getMucRoomSyncResponse(), (versionCode==0L));
                return 0;
            } else {
                Log.w(TAG, "response is null sync failed");
                return -1;
            }
        } else {
            Log.w(TAG, "group sync is null sync failed");
            return -1;
        }
    }

    /**
     * Deletes every row whose whereFiled value is in values; logs and skips without a database.
     */
    public void deleteByField(String tableName, String whereFiled, List<String> values) {
        if (dbHelper == null) {
            Log.w(TAG, "delete by filed is failed for null db helper");
            return;
        }
        dbHelper.deleteByField(tableName, whereFiled, values);
    }

    /**
     * Stores the vote by id, creating the map on first use; a newer info with the same id replaces
     * the old one.
     */
    public void generateVoteData(Akeychat.MucVoteInfo mucVoteInfo) {
        if (groupsByName == null) {
            groupsByName = new ConcurrentHashMap<>();
        }
        groupsByName.put(mucVoteInfo.getMucVoteId(), mucVoteInfo);
    }

    /**
     * Returns the new row id, or -1 without a database.
     */
    public long insert(String tableName, ContentValues values) {
        if (dbHelper != null) {
            return dbHelper.insert(tableName, values);
        }
        Log.w(TAG, "db helper is null,insert failed");
        return -1;
    }

    /**
     * Batch update pairing valuesList and whereclause by index; logs and skips without a database.
     */
    public void update(String tableName, ArrayList<ContentValues> valuesList,
                          String where, ArrayList<String[]> whereclause) {
        if (dbHelper != null) {
            dbHelper.update(tableName, valuesList, where, whereclause);
        } else {
            Log.w(TAG, "db helper is null,update failed");
        }
    }

    /**
     * Logs the first entry's version and processes the reply without deleting unlisted groups; -1
     * when no reply comes.
     */
    public  int syncGroupsListInfo(SparseArray<Long> addinfo) {
        Log.w(TAG,"local ver code:"+addinfo.get(addinfo.keyAt(0)).longValue());
        //直接从服务器取得最新的版本号，然后更新
        AllInfoSyncIq rs = SyncManager.getSingleton().getSyncInfoResponse(addinfo);
        if (rs == null) {
            return -1;
        }
        return syncGroupsListInfo(rs.getmAllSyncResponse().getMucRoomSyncResponse());
    }

    /**
     * 同步服务端的群列表
     *
     * @param serverVer 服务器端群版本号
     * @return 同步成功返回0，失败返回-1
     */
    public  int syncGroupsListInfo(long serverVer) {
        ArrayList<String> syncKeys = new ArrayList<>();
        syncKeys.add("groups_list");
        SparseArray<Long> addinfo = SyncManager.getSingleton().getSyncInfoVersionCode(syncKeys);
        // Example: server 12 and local 10 make a sync run; a server version of 10 or lower returns
        // 0 without any request.
        long clientVer = addinfo.get(addinfo.keyAt(0));
        Log.w(TAG,"remote ver code:"+serverVer+",local ver code:"+clientVer);
        if (serverVer > clientVer) {
            AllInfoSyncIq rs = SyncManager.getSingleton().getSyncInfoResponse(addinfo);
            if (rs == null) {
                return -1;
            }
            return syncGroupsListInfo(rs.getmAllSyncResponse().getMucRoomSyncResponse());
        } else {
            return 0;
        }
    }

    public int syncGroupsListInfo(Akeychat.MucRoomSyncResponse mucRoomSyncResponse) {
        return syncGroupsListInfo(mucRoomSyncResponse,false);
    }

    /**
     * @param delRemoveGroup 同步的时候是否删除不存在于单端中的信息
     * */
    public  int syncGroupsListInfo(Akeychat.MucRoomSyncResponse mucRoomSyncResponse,boolean delRemoveGroup) {
        // Order: save strangers, add new rooms, delete removed rooms, optionally delete local
        // rooms the server no longer lists, apply updates, store the new version, then queue the
        // sort-letter refresh. Returns handleStranger's code when non-zero, otherwise 0.
        int ret = handleStranger(mucRoomSyncResponse);
        if (ret != 0)
            return ret;
        HashSet<String> serverGroups = new HashSet<>();
        ArrayList<String> staleGroupNames = new ArrayList<>();
        if (mucRoomSyncResponse.getAddMucRoomsCount() > 0) { //服务器有新的群的时候才执行这个命令
            List<Akeychat.MucRoomInfo> add = mucRoomSyncResponse.getAddMucRoomsList();
            // serverGroups is filled only here and is later read as the set of group names the
            // server still has. If the response adds no rooms and delRemoveGroup is true, the set
            // stays empty and every local group is deleted below.
            ArrayList<Group> addlist = new ArrayList<>(AKTools.getGroupList(add, serverGroups,delRemoveGroup));
            saveGroupContents(addlist);
        }
        if(mucRoomSyncResponse.getDeleteMucRoomsCount()>0){
            List<String> deletelist = mucRoomSyncResponse.getDeleteMucRoomsList();
            if (deletelist !=null) {
                ArrayList<String> temp = new ArrayList<>(deletelist.size());
                for (String simpleName : deletelist) {
                    // Delete entries are expected as simple names; entries that already contain
                    // "@conference." are skipped, not converted.
                    if (simpleName!=null&&!simpleName.contains("@conference.")){
                        temp.add(StringUtils.getGroupNameBySimpleName(simpleName));
                    }
                }
                deleteGroups(temp);
            }
        }
        // Compares the full name of every cached group with the names the server sent.
        if (delRemoveGroup) {//检查是否有需要删除的无效的群信息，结果等于“本地群-远端群”的结果，也就是本地多群的情况
            ArrayList<Group> allGroups = new ArrayList<>(getInstance().getAllGroup());
            for (Group g : allGroups) {
                if (!serverGroups.contains(g.getName())) {
                    staleGroupNames.add(g.getName());
                }
            }
            if (staleGroupNames.size() > 0) {
                deleteGroups(staleGroupNames);
            }
        }
        handleUpdatedMucRooms(mucRoomSyncResponse);
        // The version is stored after all changes are applied.
        updateGroupsListSyncInfo(mucRoomSyncResponse.getVersioncode());
        refreshSortLettersAmongGroups(); //刷新群组的排序字母
        return 0;
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(GroupOwnerTransferEvent event){
        String actionResult = transferGroupOwner(event.groupSimpleName,event.member);
        if ("success".equals(actionResult)){
            Group g = getGroupBySimpleName(event.groupSimpleName);
            if (g!=null){
                g.getmGroupManagerMap().remove(event.member);
            }
            NoticeManager.getInstance().deleteHandlingGroupRequest(
                    StringUtils.getGroupNameBySimpleName(event.groupSimpleName));
        }else {
            Log.w(TAG,"other failed br");
        }
        EventBus.getDefault().post(new NamedPair(actionResult,event.member));
    }
}
