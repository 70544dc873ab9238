/*
 * Keeps the signed-in user, the friend cache, the stranger cache, the organisation tree, presence
 * resources and last-seen data in memory. It maps User objects to rows of the contacts, strangers,
 * my_info and akey_assistant tables through a shared DataBaseHelper. It also sends the
 * user-related XMPP queries, either by blocking on a StanzaCollector for the reply or through the
 * connection manager's sendIQDirectly and sendIQWithRx, and wraps many of them in RxJava
 * observables. The expected order is initDbhelper, then initLocalFriends and initLocalStrangers,
 * then presence and last-seen queries. Many database writes are queued on MessageManager's
 * database handler through addUserManagerWork.
 */
package im.sdk.manager;

import app.callback.Handler;
import app.db.DataBaseHelper;
import ak.im.module.BlockData;
import ak.im.module.IQException;
import ak.im.module.TalbeVoData;
import ak.im.module.OrgDepBean;
import ak.im.module.OrganizationBean;
import ak.im.module.User;
import im.utils.HexUtils;
import im.utils.Log;
import app.smack.AddFriendIQ;
import app.smack.FeedbackUserStatusIQ;
import app.smack.GetFriendLastSeenIQ;
import app.smack.GetStrangerLastSeenIQ;
import app.smack.IqFromTo;
import app.smack.PasscodeSetupChallengeIQ;
import app.smack.PasscodeSetupIQ;
import app.smack.PublicUserDepartmentIq;
import app.smack.QueryStrangerUserIQ;
import app.smack.UserTalbeVoSetIQ;
import app.smack.UserPrivateInfoSetIQ;
import app.smack.Base64Codec;
import codec.StringHelper;
import app.config.GsonHolder;
import app.config.TimeRangeUtils;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.SparseArray;
import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.view.akcencrypt.api.AKCEncryptWrapper;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.PresenceEventListener;
import ak.application.AKApplication;
import app.im.AppContextHolder;
import app.im.StringResourceIds;
import ak.im.module.AKStrException;
import ak.im.module.OrgNode;
import ak.im.ui.activity.NewUserInfoActivity;
import ak.im.uitls.AKCCheckPoint;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import im.utils.TimeUtils;
import app.smack.ChangeBlockUserIQ;
import app.smack.ErrorTextParser;
import app.smack.PasscodeAuthChallengeIQ;
import app.smack.PasscodeDeleteIQ;
import app.smack.PasscodeVerifyIQ;
import app.smack.UserPropertiesSetIQ;
import app.smack.UserPublicInfoIq;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import crypto.HmacUtils;
import app.event.StickChannelEvent;
import lombok.SneakyThrows;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.XMPPError;
import ak.im.module.Server;
import im.utils.AkeyChatUtils;
import androidx.annotation.Nullable;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.DomainBareJid;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;
import ak.im.module.ChatMessage;
import ak.im.module.GroupUser;
import app.smack.GetApprovalListIQ;
import app.display.DisplayNameHelper;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import ak.im.module.Role;
import app.smack.UserBasicQuery;
import ak.im.module.UserLastSeenData;
import im.utils.UserSortComparator;
import im.utils.OrgNodeUserComparator;
import androidx.annotation.NonNull;
import io.reactivex.Flowable;
import java.util.Collections;
import java.util.Set;
import org.jxmpp.jid.parts.Resourcepart;
import ak.im.module.Group;
import app.smack.FeedbackUserInfoIQ;
import app.smack.FeedbackUserStatusIQ;
import app.smack.UserSearchIQ2;
import android.content.ContentResolver;
import app.event.FriendLastSeenUpdateEvent;
import app.event.StringEvent;
import java.util.concurrent.CopyOnWriteArrayList;
import kotlin.Pair;
import org.jivesoftware.smack.roster.RosterEntry;
import app.ui.callback.SelectionCallback;
import ak.im.module.AddressBookInfo;
import ak.im.module.Notice;
import ak.im.module.TempSaveMessage;
import app.smack.FriendInfo;
import app.smack.FriendKeyBundleQueryIQ;
import app.smack.PublicUserQueryIQ;
import app.smack.PublicUserWithPhoneIQ;
import app.smack.UserExPropertiesSetIQ;
import app.smack.UserSearchIQ;
import app.event.TipsEvent;
import app.event.FriendDeletedEvent;
import org.jivesoftware.smack.SmackException;
import org.pjsip.pjsua2.app.VoIpManager;
import app.config.AppConfig;
import im.sdk.manager.XmppConnectionManager;
import app.smack.AllInfoSyncIq;
import app.event.ToastEvent;
import app.event.BlockDataChangedEvent;
import io.reactivex.functions.Function;
import app.ui.callback.ErrorInfoListener;
import app.event.DisplayNameEvent;
import app.event.PresenceChanged;
import app.event.UserOnlineEvent;
import app.im.StringResources;
import ak.im.module.LastSeenBean;
import im.utils.TimeUtil;
import org.jxmpp.jid.FullJid;
import com.uber.autodispose.AutoDisposeConverter;
import rx.RxObserver;

/**
 * Builds User and organization data from server IQ replies and database rows, and wraps the
 * queries in Rx observables.
 *
 * Holds contact and current-user state and maps User fields to rows of the contacts table; one
 * shared instance is reached through getInstance().
 *
 * 用户管理
 *
 * Holds the signed-in user's contact cache, the pending multi-select list and local settings, and
 * sends the user-related XMPP queries; most members are reached through getInstance().
 */
public class UserManager {
    /**
     * Root-level user nodes whose sort number is not zero; getAllOrgList creates a new list on
     * each call and classifyNode fills it.
     */
    ArrayList               contactList;
    /**
     * Root-level user nodes with sort number zero and a sort letter other than "#"; getAllOrgList
     * rebuilds it on each call.
     */
    ArrayList               groupList;
    /**
     * The signed-in user. getUserMe, getLocalUserMe and generateUserMePublicInfoBySyncResponse
     * create it lazily, and setUserMe and updateUserMeInRam merge later data into the same
     * instance.
     */
    private User            myUser = null;
    /**
     * The pseudo user for the private cloud chat; getPrivateCloud builds it on its first call and
     * returns the same instance afterwards.
     */
    private User            lastUser = null;
    /**
     * Root-level user nodes whose sort letter is "#"; getAllOrgList appends them at the end of its
     * result.
     */
    ArrayList               hashNodes;

    /**
     * The current friend last-seen subscription. Both queryALlFriendsLastSeen and the one-argument
     * getFriendListExceptAKAssistantAndFeedBack dispose the previous observer before storing a new
     * one, so only the newest query writes its results into the map.
     */
    RxObserver lastSeenObserver = null;
    /**
     * Created once by addPresenceListener; later calls remove it from the roster and add it again,
     * so it is never registered twice.
     */
    private PresenceEventListener presenceListener = null;

    /**
     * Session id for the feedback operator chat, built lazily as "<my name>_operator"; an empty
     * string means it has not been computed yet.
     */
    private String                          contactOperatorSessionId = "";
    /**
     * Block list with its two version numbers; getBlockData creates an empty one on first use, and
     * setBlockData and saveBlockData replace it.
     */
    private BlockData                       blockData                = null;
    /**
     * 自动添加好友
     */
    Observable                     autoAddFriendObservable;
    RxObserver                     lastSeenSubscription     = null;

    /**
     * Starts with switch value 0, the same value setUserTalbeVo sends when the switch is off.
     */
    private TalbeVoData          talbeVoData            = new TalbeVoData(0,"","");
    //只需要一个
    private static DataBaseHelper database = null;


    public String searchKeyword = "";
    /**
     * Starts enabled; only setBiometricEnable changes it.
     */
    boolean biometricEnable = true;

    /**
     * Runs on the subscriber's thread through queryDepartment. It sends one PublicUserDepartmentIq
     * and blocks until the default reply timeout. Departments whose parent is depart_id are
     * listed; deeper departments are only updated. Strangers are then attached. Example: depart_id
     * 5, department A (parent 5, count 3) and department B (parent 7) give a list holding A, with
     * size and totalCount both raised by 3. The completed result IQ is emitted once. A missing
     * connection, a send failure or a timeout ends the stream with an error.
     */
    private void queryPublicUsers(long depart_id,
                                        int page_size,
                                        int page_index,
                                        boolean sub,
                                        ObservableEmitter emitter){
        // The IQ constructor takes the page index before the page size, the reverse of this
        // method's parameter order.
        PublicUserDepartmentIq iq      = new PublicUserDepartmentIq(depart_id,page_index,page_size,sub);
        XMPPConnection con   = ConnectionManager.Companion.getInstance().getConnection();
        if(null == con){
            Log.w("UserManager","connection is null query public user failed");
            emitter.onError(new RuntimeException("bad network"));
            return;
        }
        Akeychat.PublicUserDepartmentResponse response;
        // The collector is registered before the stanza is sent, so a reply that arrives
        // immediately is still captured.
        StanzaCollector         collector = con.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));
        try {
            con.sendStanza(iq);
        } catch (Exception e) {
            // Cancelling removes the collector from the connection; without it the collector would
            // keep gathering stanzas with this id.
            collector.cancel();
            emitter.onError(e);
            Log.w("UserManager","encounter excp(fail) when query public user ");
            return;
        }
        PublicUserDepartmentIq result = null;
        try {
            // nextResult returns null when no reply arrives in time, which the null check below
            // turns into a TIMEOUT error.
            result = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager","encounter excp(fail) when query public user result");
            collector.cancel();
        }
        if(null == result){
            emitter.onError(new IQException(IQException.TIMEOUT));
            return;
        }
        response        = result.getmResponse();
        List<Akeychat.Department> deps= response.getDepartmentList();
        List<Akeychat.StrangerInfo> strangers = response.getPublicUserListList();
        List<Object>  resultData    = new ArrayList<>();
        long totalCount = response.getTotalCount();
        List<Akeychat.Department> oneLevel = new ArrayList<>();
        List<Akeychat.Department> twoLevel = new ArrayList<>();
        // Direct child departments by id string, so strangers in those departments can get their
        // organisation display names below.
        Map<String, OrganizationBean> orgCache  = new HashMap<>(20);
        int size = 0 ;
        if(deps!= null) {
            for (Akeychat.Department dep : deps) {
                // Only the department's parent is compared, so a child of a child always lands in
                // twoLevel.
                if(dep.getParentDepartmentId() == depart_id)
                    oneLevel.add(dep);
                else
                    twoLevel.add(dep);
            }
            // departments below the direct children are updated but not listed
            for (Akeychat.Department dep : twoLevel) {
                OrganizationBean orgBean =
                        EnterpriseManager.getInstance().getOrganizationById(dep.getDepartmentId()+StringHelper.getEmptyString());
                // The bean returned by EnterpriseManager is changed in place when one exists;
                // otherwise a new bean is filled.
                if(null == orgBean)
                    orgBean = new OrganizationBean();
                orgBean.mId          = dep.getDepartmentId()+StringHelper.getEmptyString();
                orgBean.mCount       = dep.getCount();
                orgBean.mParentId    = dep.getParentDepartmentId()+StringHelper.getEmptyString();
                orgBean.mDepartment  = dep.getName();
                orgBean.setmPriority(dep.getPriority());
                orgBean.setVirtual(dep.getIsVirtual());
            }
            // Direct children of depart_id become list entries, shown collapsed, and their member
            // counts are added to both size and totalCount.
            for (Akeychat.Department dep : oneLevel) {
                OrganizationBean orgBean =
                        EnterpriseManager.getInstance().getOrganizationById(dep.getDepartmentId()+StringHelper.getEmptyString());
                if(null == orgBean)
                    orgBean = new OrganizationBean();
                orgBean.mId          = dep.getDepartmentId()+StringHelper.getEmptyString();
                orgBean.mCount       = dep.getCount();
                orgBean.mParentId    = dep.getParentDepartmentId()+StringHelper.getEmptyString();
                orgBean.mDepartment  = dep.getName();
                orgBean.setmPriority(dep.getPriority());
                orgBean.setVirtual(dep.getIsVirtual());
                orgCache.put(orgBean.mId,orgBean);
                orgBean.setExpanded(false);
                size += dep.getCount();
                // totalCount starts at the server's total and grows by each direct child's count;
                // size starts at zero and counts child members plus listed strangers.
                totalCount += dep.getCount();
                resultData.add(orgBean);
            }
        }
        // Each stranger is built with a null source, so generateAStranger also puts it in the
        // check map and the stranger cache.
        for (Akeychat.StrangerInfo strangerInfo : strangers) {
            if(null != strangerInfo) {
                User      user       = generateAStranger(strangerInfo, null);
                // The stranger's department id is looked up among the direct children; strangers
                // in deeper departments keep their own org names.
                OrganizationBean grandParent = (OrganizationBean) orgCache.get(user.getmDepartment() + StringHelper.getEmptyString());
                if(grandParent != null){
                    user.setSimpleOrgName(grandParent.getSimpleOrgDisplayName());
                    user.setDetailOrgName(grandParent.getDetailOrgName());
                    user.setmOrgName(grandParent.getOrgDisplayName());

                }
                size++;
                resultData.add(user);
            }
        }
        // The last pass keeps only entries directly under depart_id: departments by parent id, and
        // users by department id. Long.parseLong reads the parent id from its string form.
        Iterator<Object> iterator = resultData.iterator();
        while (iterator.hasNext()){
            Object object = iterator.next();
            if(object instanceof OrganizationBean) {
                OrganizationBean orgBean = (OrganizationBean) object;
                if(depart_id!=Long.parseLong(orgBean.getmParentId())){
                    iterator.remove();
                }
            } else if(object instanceof User) {
                User user = (User) object;
                if(depart_id!=user.getmDepartment()){
                    iterator.remove();
                }
            }
        }
        // The counts and the filtered list are stored on the reply IQ itself, which is the single
        // item emitted.
        result.setmTotalCount(totalCount);
        result.size = size;
        result.totalCount = totalCount;
        result.departments = resultData;
        emitter.onNext(result);
        emitter.onComplete();
    }

    //FeedbackUserStatus
    private static void handleFeedbackStatus(Stanza result, ObservableEmitter emitter) {

        try {
            // Any reply type other than FeedbackUserStatusIQ, and any exception while reading it,
            // ends the stream with an error instead of emitting a value.
            if(result instanceof FeedbackUserStatusIQ) {
                FeedbackUserStatusIQ iq = (FeedbackUserStatusIQ) result;
                // Only return code 0 emits the status value. Other codes are logged and end the
                // stream with an error.
                if(iq.getmResponse().getResult().getReturnCode() == 0){
                    int value = iq.getmResponse().getStatus();
                    emitter.onNext(value);
                    emitter.onComplete();
                } else {
                    Log.i("UserManager","queryFeedbackUserStatus faild,"+iq.getmResponse().getResult().getReturnCode()+","+iq.getmResponse().getResult().getDescription());
                    emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                }
            } else {
                Log.w("UserManager","illegal pack");
                emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
            }
        } catch (Exception e) {
            emitter.onError(e);
        }
    }

    /**
     * Wraps one reply in a new Observable, so a flatMap after sendIQWithRx turns the reply into
     * the status value or an error.
     */
    private static ObservableSource createFeedbackStatusObservable(Stanza result) {
        return Observable.create(emitter -> handleFeedbackStatus(result, emitter));
    }

    /**
     * Throws when last seen is switched off in the configuration, so no IQ is sent. Otherwise it
     * blocks for the reply. rethrow passes unchecked exceptions through unchanged and wraps
     * checked ones, so the Rx map in queryFriendsLastSeen can deliver any of them to onError.
     */
    private static Akeychat.FriendLastSeenQueryResponse queryLastSeen(List<String> friendsList) {
        try {
            if(!AppConfigManager.getInstance().getLastSeenBean().getLastSeen()){
                throw new Exception("lastSeenBean is false");
            }
            GetFriendLastSeenIQ iq = new GetFriendLastSeenIQ(friendsList);
            Stanza result          = ConnectionManager.Companion.getInstance().sendIQDirectly(iq);
            if(result instanceof GetFriendLastSeenIQ)
                return ((GetFriendLastSeenIQ)result).getMResponse();
            else
                Log.w("UserManager","illegal pack");
            throw new IQException(IQException.SERVER_INTERNAL_ERR);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * When the first requested id has a "#serverId" suffix, the server with that id is looked up
     * and its domain is set as the reply's sender before the users are read. Example: "u1#s2"
     * selects server "s2". Any other reply type ends with SERVER_INTERNAL_ERR.
     */
    private static void handlePublicUsersResponse(Stanza result, List<String> all, ObservableEmitter emitter) {
        if(result instanceof QueryStrangerUserIQ){
            QueryStrangerUserIQ rIq = ((QueryStrangerUserIQ)result);
            if (all != null && all.size() > 0){
                String jidFistUser = all.get(0);
                if (!TextUtils.isEmpty(jidFistUser) && jidFistUser.contains("#") && jidFistUser.split("#").length > 1){
                    Akeychat.ServerSyncResponseV2 serverByIdFromNet = AppConfigManager.getInstance().getServerById(jidFistUser.split("#")[1]);
                    if (serverByIdFromNet != null){
                        rIq.setFrom(serverByIdFromNet.getDomain());
                    }
                }
            }
            emitter.onNext(((QueryStrangerUserIQ)result).getPublicUsers());
            emitter.onComplete();
        } else {
            Log.w("UserManager","illegal pack");
            emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
        }
    }

    private static ObservableSource createPublicUsersObservable(List<String> all, Stanza result) {
        return  Observable.create(emitter -> handlePublicUsersResponse(result, all, emitter));
    }

    /**
     * Emits the stranger last-seen response from a matching reply and completes; any other reply
     * type or an exception becomes an error.
     */
    private static void handleResponseEmit(Stanza result, ObservableEmitter emitter) {
        try {
            if(result instanceof GetStrangerLastSeenIQ){
                emitter.onNext(((GetStrangerLastSeenIQ)result).getMResponse());
                emitter.onComplete();
            } else {
                Log.w("UserManager","illegal pack");
                emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
            }
        } catch (Exception e) {
            //处理异常
            emitter.onError(e);
        }
    }

    private static ObservableSource createResponseObservable(Stanza result) {
        return Observable.create(emitter -> handleResponseEmit(result, emitter));
    }
    /**
     * Sends one AddFriendIQ and retries the same stanza on the same collector. The loop ends after
     * the third attempt or as soon as a reply reports success. Example: no reply twice, then a
     * failed reply, gives retry 3, so the loop stops and the failed result is emitted. A reply of
     * another type raises ClassCastException and ends with SERVER_INTERNAL_ERR. A null last reply
     * ends with TIMEOUT.
     */
    private static void addUserInternal(String uid,
                                        String recommId,
                                        String checkCode,
                                        ObservableEmitter emitter) {
        //检查时间
        Log.i("UserManager","check time:"+System.currentTimeMillis()+","+Thread.currentThread().getName());
        XMPPConnection con   = ConnectionManager.Companion.getInstance().getConnection();
        if(null == con){
            Log.w("UserManager","connection is null send add user failed");
            emitter.onError(new IQException(IQException.OFFLINE));
            return;
        }
        IqFromTo iqFromTo    = getIQFromTo();
        Stanza iq   = new AddFriendIQ(iqFromTo, uid,recommId,checkCode);
        int    retry= 0;
        StanzaCollector         collector = con.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));
        Stanza  result = null;
        AddFriendIQ aresult = null;
        // resend up to three times until the server reports success
        while(true) {
            try {
                // A send failure is only logged; the loop still waits for a reply and counts the
                // attempt.
                con.sendStanza(iq);
            } catch (Exception e) {
                e.printStackTrace();
                Log.w("UserManager","encounter excp(fail) when send add user ");
            }
            try {
                //等待回应,超时或者强制
                result = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Casting null succeeds, so a timed-out round counts as an attempt, and only a
                // reply of a different class reaches the catch.
                aresult = (AddFriendIQ) result;
                retry++;
                retry = (short) retry;
                if(retry >= 3 ||(null != aresult && aresult.isSuccess())){
                    collector.cancel();
                    break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if(ex instanceof ClassCastException){
                    collector.cancel();
                    emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                    return;
                }
                Log.w("UserManager","encounter excp(fail) when send add user result");
                break;
            }
        }
        if(null == aresult){
            //超时了
            emitter.onError(new IQException(IQException.TIMEOUT));
            return ;
        }
        emitter.onNext(aresult.getMResult());
        emitter.onComplete();
        return;
    }


    /**
     * Runs on the database worker when queued by saveOrUpdateUserInfoInDBWithWorker; writes every
     * contacts column for the user.
     */
    private void saveUserToDb(User user) {
        saveOrUpdateUserInDBWithoutWorker(user);
    }

    /**
     * 保存陌生人至对应的地方
     * @param tmp
     */
    private void logStrangerSave(User tmp) {
        // The logged value is a row count, a row id, or -1 when the stranger was skipped as null,
        // as the signed-in user, or for an empty display name.
        long uid = addOneStrangerOrUpdateInDB(tmp);
        Log.i("UserManager", "save or update stranger user result:"+uid+",uname:"+tmp.getName());
    }

    /**
     * Two round trips. The challenge IQ is built from the first two arguments. When its return
     * code is 0, randomValue's bytes are hashed with the reply's salt and the opslimit, memlimit,
     * parallelism and version from its kdf_params JSON into 32 bytes. These are sent
     * Base64-encoded with the reply's token. The setup response is returned on success; otherwise
     * the failing result object is returned, so callers must check the returned type.
     */
    private static Object setupPasscode(String passcode,boolean isEmpty,String randomValue,String domain) {
        PasscodeSetupChallengeIQ passcodeSetupChallengeIQ = new PasscodeSetupChallengeIQ(passcode,isEmpty);
        Stanza value_Stanza_challenge = ConnectionManager.Companion.getInstance().sendIQDirectly(passcodeSetupChallengeIQ);
        if(!(value_Stanza_challenge instanceof PasscodeSetupChallengeIQ)){
            Log.w("UserManager","illegal pack");
            throw new IQException(IQException.SERVER_INTERNAL_ERR);
        }
        Akeychat.PasscodeSetupChallengeResponse value = ((PasscodeSetupChallengeIQ)value_Stanza_challenge).getMResponse();
        if(value.getResult().getReturnCode() == 0){
            String identifier = value.getToken();
            String kdf_params = value.getKdfParams();
            JSONObject kdf_params_json = JSON.parseObject(kdf_params);
            ByteString p2 = value.getSalt();
            byte[] png = AKCEncryptWrapper.getInstance().NativePWDHASH(randomValue.getBytes(),p2.toByteArray(),kdf_params_json.getLong("opslimit"),kdf_params_json.getLong("memlimit"),kdf_params_json.getLong("parallelism"),kdf_params_json.getLong("version"),32L);
            PasscodeSetupIQ passcodeSetupIQ = new PasscodeSetupIQ(Base64Codec.encodeBytes(png),identifier);
            Stanza value_Stanza = ConnectionManager.Companion.getInstance().sendIQDirectly(passcodeSetupIQ);
            if(!(value_Stanza instanceof PasscodeSetupIQ)){
                Log.w("UserManager","illegal pack");
                throw new IQException(IQException.SERVER_INTERNAL_ERR);
            }
            PasscodeSetupIQ passcodeSetupIQ1 = (PasscodeSetupIQ)value_Stanza;
            if(passcodeSetupIQ1.getMResponse().getResult().getReturnCode() == 0){
                return passcodeSetupIQ1.getMResponse();
            }else{
                return passcodeSetupIQ1.getMResponse().getResult();
            }
        } else {
            return value.getResult();
        }
    }

    /**
     * Builds the switch value (1 when on, 0 when off) with the device's time-zone offset and the
     * given time, and sends it with randomValue. A reply of another type throws IQException;
     * inside the Rx map in setUserNightClock that becomes onError.
     */
    private static Akeychat.UserTalbeVoSetResponse setUserTalbeVo(boolean switch1,String time,String randomValue,String domain){
        String  tzOffset = TimeRangeUtils.INSTANCE.getTimeZoneOffset();
        TalbeVoData talbeVoData = new TalbeVoData(switch1?1:0,tzOffset,time);
        UserTalbeVoSetIQ userTalbeVoSetIQ = new UserTalbeVoSetIQ(talbeVoData,randomValue);
        Stanza result = ConnectionManager.Companion.getInstance().sendIQDirectly(userTalbeVoSetIQ);
        if(result instanceof UserTalbeVoSetIQ) {
            return ((UserTalbeVoSetIQ)result).getMResponse();
        } else{
            Log.w("UserManager","illegal pack");
            throw new IQException(IQException.SERVER_INTERNAL_ERR);
        }
    }

    /**
     * Emits the response of a UserPrivateInfoSetIQ reply and completes; any other reply type ends
     * with SERVER_INTERNAL_ERR.
     */
    private static void handleTalbeVoResponse(Stanza result, ObservableEmitter emitter) {
        try {
            if(result instanceof UserPrivateInfoSetIQ) {
                emitter.onNext(((UserPrivateInfoSetIQ)result).getMResponse());
                emitter.onComplete();
            } else {
                Log.w("UserManager","illegal pack");
                emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
            }
        } catch (Exception e) {
            emitter.onError(e);
        }
    }

    /**
     * Maps one contacts row to a new User. The JID is not stored in the row; it is rebuilt from
     * the name. Null avatar and akey id columns leave the User's own defaults in place. An
     * unreadable pub_key blob is ignored, so the bundle stays unset.
     */
    private User userFromCursor(Cursor cursor){
        User tmp = new User();
        tmp.setUser_role_id(cursor.getString(cursor.getColumnIndex("role_id")));
        tmp.setName(cursor.getString(cursor.getColumnIndex("contact_name")));
        tmp.setJID(getJidByName(tmp.getName()));
        tmp.setVersionCode(cursor.getLong(cursor.getColumnIndex("ver_code")));
        tmp.loadNicknameAndNamePY(cursor.getString(cursor.getColumnIndex("contact_nickname")),
                cursor.getString(cursor.getColumnIndex("contact_namepy")),
                cursor.getString(cursor.getColumnIndex("contact_sortletters")),
                cursor.getString(cursor.getColumnIndex("contact_namecode")),
                cursor.getString(cursor.getColumnIndex("contact_namefirstchar")),
                cursor.getString(cursor.getColumnIndex("alias")));

        tmp.setGender(cursor.getString(cursor.getColumnIndex("contact_gender")));
        tmp.setRemark(cursor.getString(cursor.getColumnIndex("contact_remark")));
        tmp.setRegion(cursor.getString(cursor.getColumnIndex("contact_location")));
        if(null != cursor.getString(cursor.getColumnIndex("thumbnail_url"))){
            tmp.setHeadImgThumb(cursor.getString(cursor.getColumnIndex("thumbnail_url")));
        }
        if(null != cursor.getString(cursor.getColumnIndex("original_avatar_url"))){
            tmp.setHeadImgOrignal(cursor.getString(cursor.getColumnIndex("original_avatar_url")));
        }
        tmp.setBindingID(cursor.getString(cursor.getColumnIndex("contact_bindingid")));
        tmp.setmPlatform(cursor.getString(cursor.getColumnIndex("platform")));
        tmp.setAppVer(cursor.getString(cursor.getColumnIndex("app_ver")));
        tmp.setShowPhoneNumber(cursor.getString(cursor.getColumnIndex("show_phone_switch")));
        if(null != cursor.getString(cursor.getColumnIndex("akey_id"))) {
            tmp.setAkeyId(cursor.getString(cursor.getColumnIndex("akey_id")));
        }

        tmp.setPasscodeSwitch(HexUtils.getDBSwicth(cursor.getString(cursor.getColumnIndex("passcode_switch"))));
        // Boolean.parseBoolean gives true only for the text "true", ignoring case, so null or any
        // other stored value reads as false.
        tmp.setScreenShotPunish(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("screen_shot_punish"))));
        tmp.setmDepartment(cursor.getLong(cursor.getColumnIndex("department")));
        tmp.setStick(cursor.getLong(cursor.getColumnIndex("stick")));
        tmp.setmGroup(cursor.getString(cursor.getColumnIndex("contact_group")));
        tmp.setmSortNumber(cursor.getFloat(cursor.getColumnIndex("contact_sort_number")));
        byte[] bundleData = cursor.getBlob(cursor.getColumnIndex("pub_key"));
        //获取公钥
        try {
            if(null == bundleData){
                Log.w("UserManager","illegal pub-key,need check code:"+tmp.getName());
            } else {
                Akeychat.E2EKeysPublicBundle publicBundle = Akeychat.E2EKeysPublicBundle.parseFrom(bundleData);
                tmp.setmPubKeyBundle(publicBundle);
            }
        } catch (InvalidProtocolBufferException e) {
        }
        tmp.setDuty(cursor.getString(cursor.getColumnIndex("duty")));
        String labels = cursor.getString(cursor.getColumnIndex("label"));
        if(!TextUtils.isEmpty(labels)){
            tmp.setLabel(labels);
            tmp.formatLabels();
        }
        tmp.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        String wechat = cursor.getString(cursor.getColumnIndex("mimo_wechat"));
        String email = cursor.getString(cursor.getColumnIndex("mimo_email"));
        String thuraya = cursor.getString(cursor.getColumnIndex("mimo_thuraya"));
        String bdsId = cursor.getString(cursor.getColumnIndex("mimo_bd"));
        String whatsapp = cursor.getString(cursor.getColumnIndex("mimo_whatsapp"));
        String newgroup = cursor.getString(cursor.getColumnIndex("new_group"));
        tmp.setWeChatNick(wechat);
        tmp.setEmailAddress(email);
        tmp.setThurayaId(thuraya);
        tmp.setBdsId(bdsId);
        tmp.setWhatsAppId(whatsapp);
        // An empty column or the literal "[]" leaves the user's new-group list untouched instead
        // of parsing an empty array.
        if (!TextUtils.isEmpty(newgroup) && !"[]".equals(newgroup)) {
            Gson gson = GsonHolder.akGson();
            // 创建一个TypeToken对象，用于获取List<OrgDepBean>的Type
            TypeToken<List<OrgDepBean>> typeToken = new TypeToken<List<OrgDepBean>>() {};
            List<OrgDepBean> list = gson.fromJson(newgroup, typeToken.getType());
            tmp.setNewGroup(list);
        }
        tmp.setPushStatus(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("push_status"))));
        tmp.setAccountStatus(cursor.getString(cursor.getColumnIndex("user_status")));
        tmp.setCustomShowServerName(
            Boolean.parseBoolean(
                cursor.getString(
                    cursor.getColumnIndex(
                        "custom_use_local_nickname"
                    )
                )
            )
        );

        // getColumnIndex returns -1 when the column does not exist, so databases without this
        // column skip it; negative stored values are ignored as well.
        int pos = cursor.getColumnIndex("contact_last_seen");
        if(pos >= 0){
            int lastSeen = cursor.getInt(pos);
            if(lastSeen >= 0)
                tmp.setLastSeen(lastSeen);
        }
        return tmp;
    }

    private static ObservableSource createTalbeVoObservable(Stanza result) {
        return Observable.create(emitter -> handleTalbeVoResponse(result, emitter));
    }

    /**
     * Rows per page when contacts are loaded in parallel by loadContactsInPages; initLocalFriends
     * uses the same number, 4000, as its threshold.
     */
    private static final int PAGE_SZIE = 4000;
    /**
     * Worker threads in the pool created by loadContactsInPages.
     */
    private static final int THREAD_POOL_SIZE = 6;
    private static final String TAG = "UserManager";
    /**
     * Label sent with StickChannelEvent whenever setUserStick changes a friend's stick time.
     */
    private static final String EVENT_LABEL_STK_USR = "stick-user-event";

    /**
     * 读取一行陌生人资料
     *
     * @param cursor 游标
     * @return 陌生人
     */
    private User readStranger(Cursor cursor) {
        User user = getOneStrangerByName(cursor.getString(cursor.getColumnIndex("stg_name")), true);
        user.loadNicknameAndNamePY(cursor.getString(cursor.getColumnIndex("stg_nick_name")),
                cursor.getString(cursor.getColumnIndex("stg_name_py")),
                cursor.getString(cursor.getColumnIndex("stg_sort_letter")),
                cursor.getString(cursor.getColumnIndex("stg_name_code")),
                cursor.getString(cursor.getColumnIndex("stg_name_initial")), null);
        user.setGender(cursor.getString(cursor.getColumnIndex("stg_gender")));
        user.setRemark(cursor.getString(cursor.getColumnIndex("stg_remark")));
        user.setRegion(cursor.getString(cursor.getColumnIndex("stg_location")));
        user.setHeadImgThumb(cursor.getString(cursor.getColumnIndex("stg_thumb_url")));
        user.setHeadImgOrignal(cursor.getString(cursor.getColumnIndex("stg_org_avt_url")));
        user.setAkeyId(cursor.getString(cursor.getColumnIndex("stg_akey_id")));
        user.setmDepartment(cursor.getLong(cursor.getColumnIndex("stg_department")));
        user.setGroup(cursor.getString(cursor.getColumnIndex("stg_group")), true);
        user.setmSortNumber(cursor.getFloat(cursor.getColumnIndex("stg_sort_number")));
        user.setDuty(cursor.getString(cursor.getColumnIndex("stg_duty")));
        user.setUser_role_id(cursor.getString(cursor.getColumnIndex("role_id")));
        user.setUserStatus(cursor.getString(cursor.getColumnIndex("stg_status")));
        byte[] keys = cursor.getBlob(cursor.getColumnIndex("stg_pub_key"));
        if (keys != null) {
            try {
                user.setmPubKeyBundle(Akeychat.E2EKeysPublicBundle.parseFrom(keys));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        String newGroup = cursor.getString(cursor.getColumnIndex("stg_new_group")); //新版单位信息
        if (!TextUtils.isEmpty(newGroup) && !"[]".equals(newGroup)) {
            Gson gson = GsonHolder.akGson();
            List<OrgDepBean> orgs = gson.fromJson(newGroup,
                    new TypeToken<List<OrgDepBean>>() {
                    }.getType());
            user.setNewGroup(orgs);
        }
        return user;
    }

    private void stickUser(final String name, final long time) {
        // Used by stickFriendSessionAsync; the result code of setUserStick is dropped.
        setUserStick(name, time);
    }

    /**
     * Sends the block or unblock request and waits for the reply. A non-zero return code is logged
     * as an error checkpoint with type "3025". Success logs type "91" for blocking or "92" for
     * unblocking, with the names. The response is returned either way. A reply of another type, or
     * a null response, is logged and returns null. Exceptions are logged and rethrown.
     */
    private Akeychat.ChangeBlockUserResponse changeBlockUser(
            ArrayList<String> blockUsers, boolean isBlock) {

        HashMap<String, String> map = new HashMap<>();

        try {
            ChangeBlockUserIQ changeBlockUserIQ = new ChangeBlockUserIQ(blockUsers, isBlock);

            XmppConnectionManager xmppConnectionManager = XmppConnectionManager.Companion.getInstance();
            Stanza resultIQ = xmppConnectionManager.sendIQDirectly(changeBlockUserIQ);

            if (resultIQ instanceof ChangeBlockUserIQ){
                ChangeBlockUserIQ changeBlockUserIQResult = (ChangeBlockUserIQ) resultIQ;

                Akeychat.ChangeBlockUserResponse changeBlockUserResponse = changeBlockUserIQResult.getMResponse();
                if (changeBlockUserResponse != null){
                    if (changeBlockUserResponse.getResult().getReturnCode() != 0){
                        map.put("t", "3025");
                        map.put("msg", "isBlock:" + isBlock + ",response:" + JSON.toJSONString(changeBlockUserResponse));
                        AKCCheckPoint.aliyunLog(map, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
                    }else {
                        map.put("t", isBlock == true ? "91" : "92");
                        map.put("tex", JSON.toJSONString(blockUsers));
                        AKCCheckPoint.aliyunLog(map, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APP_ACTION.getValue());
                    }
                    return changeBlockUserResponse;
                }

            }else{
                Log.w(TAG, "illegal pack");
            }

            map.put("t", "3025");
            map.put("msg", "isBlock:" + isBlock + ",Stanza:" + JSON.toJSONString(resultIQ));
            AKCCheckPoint.aliyunLog(map, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
            return null;
        } catch (Exception e) {
            map.put("t", "3025");
            map.put("msg", "isBlock:" + isBlock + ",error:" + e.getMessage());
            AKCCheckPoint.aliyunLog(map, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
            throw e;
        }

    }

    /**
     * Emits the setUserStick result (rows updated, or -1 when the name is not a friend) and
     * completes.
     */
    private void stickUserObservable(final String name, final long time,
                                     ObservableEmitter latch) {
        int i = setUserStick(name, time);
        latch.onNext(i);
        latch.onComplete();
    }

    private void onOrgNodeUpdated(String depId) {
    }

    @SneakyThrows
    private static Akeychat.UserPublicSetResponse parseUserPublicSetResponse(Stanza responsePkg) {
        if (!(responsePkg instanceof UserPublicInfoIq)) {
            JSONObject excuse = JSON.parseObject(ErrorTextParser.parseErrorText(((IQ) responsePkg).getChildElementXML().toString()));
            throw new AKStrException(excuse.getString("description"));
        }
        UserPublicInfoIq iq = (UserPublicInfoIq) responsePkg;
        return iq.getUserPublicSetResponse();
    }

    /**
     * Drops the user's node from the organisation tree; nodes are keyed by user name. Nothing
     * happens while the tree has not been built.
     */
    private void removeUserFromOrgTree(String name) {
        if (orgNodes == null || name == null) {
            return;
        }
        orgNodes.remove(name);
    }

    /**
     * Creates the map on first use, then ignores null and the signed-in user. Nodes are keyed by
     * user name. Department 0 means a root node; otherwise the parent is the department's id when
     * EnterpriseManager knows it, and "0" when it does not. Example: department 12 with a known
     * organisation gives mParentId "12".
     */
    private void addUserToOrgTree(User user) {
        if (orgNodes == null) {
            orgNodes = new ConcurrentHashMap();
        }

        if (user == null) {
            Log.w(TAG, "user is null");
            return;
        }

        if (AppConfigManager.getInstance().getUsername().equals(
                user.getName())) {
            return;
        }

        String depId = Long.toString(user.getmDepartment());

        OrganizationBean org = EnterpriseManager.getInstance()
                .getOrganizationById(depId);

        // An existing node is reused, so a user who changes department keeps one node with an
        // updated parent.
        OrgNode node = (OrgNode) orgNodes.get(user.getName());
        if (node == null) {
            node = new OrgNode(user.getName());
            orgNodes.put(user.getName(), node);
        }

        if ("0".equals(depId)) {
            //没有部门的，默认认为是根节点
            node.mParentId = "0";
            node.setmUser(user);
            return;
        }


        if (org != null) {
            node.mParentId = org.mId;
        } else {
            node.mParentId = "0";
        }
        node.setmUser(user);
        onOrgNodeUpdated(depId);

    }

    /**
     * 更新我自己的公有信息
     * 如果返回的response不为空与，本地又去更新version code
     */
    private void updateMyPublicInfo(ArrayList mapList) {

        // Sent without a listener and without a toast; a null response leaves the local version
        // code unchanged.
        Akeychat.UserPublicSetResponse response = updateUserPublicInfo(myUser, mapList, null, false);
        if (response != null) {
            long newVersionCode = response.getVersioncode();
            myUser.setVersionCode(newVersionCode);
            SyncManager.getSingleton().updateSyncInfo("my_public_info", newVersionCode);
            // Passing myUser to setUserMe merges it with itself, which cannot be rejected for
            // version, and then writes the my_info row.
            setUserMe(myUser);
        }
    }

    /**
     * Deletes rows by field
     *
     * @param column field
     * @param where  where
     * @return ret
     */
    private int deleteUserByField(String column, String where, String name) {
        // Returns the number of deleted rows, or 0 when no database helper can be obtained.
        if (getDbHelper() != null) {
            int ret = getDbHelper().deleteByField(column, where, name);
            return ret;
        }
        Log.w(TAG, "delete by field is failed for null db helper");
        return 0;

    }

    /**
     * 返回值是token字符串则认证成功；如果返回的是ServerReturnCode对象则认证失败。
     *
     * @param auth_scene 认证场景，具体值参照Akeychat.MFAScene枚举类
     */
    @SneakyThrows
    private static Object authenticateMfa(Akeychat.MFAScene auth_scene, String absPasscode, String strPasscodePrefix) {

        // The scene goes into a challenge request. The reply's challenge is answered with an HMAC
        // keyed by a 32-byte hash of the base passcode, and the verify reply's token is returned.
        // Scene number 2 also needs a delete request with that token before the token is returned.
        // A non-zero return code at any step returns that step's result object. A reply of an
        // unexpected type throws SERVER_INTERNAL_ERR.
        PasscodeAuthChallengeIQ mfaAuthChallengeIQ = new PasscodeAuthChallengeIQ(auth_scene);

        XmppConnectionManager xmppConnectionManager = XmppConnectionManager.Companion.getInstance();
        Stanza temStanza = xmppConnectionManager.sendIQDirectly(mfaAuthChallengeIQ);

        if (temStanza instanceof PasscodeAuthChallengeIQ) {
            Akeychat.PasscodeAuthChallengeResponse response = ((PasscodeAuthChallengeIQ) temStanza).getMResponse();
            //此处判断返回码是否为0
            if (response.getResult().getReturnCode() == 0) {

                //3、对挑战码response.result.challenge用基口令派生的密钥进行HMAC256运算,生成response_hash
                //用基口令派生的密钥基口令+response.result.salt使用response.result.kdf_params中的参数, Argon2id算法进行PWDHASH,生成key_from_passcode
                String token = response.getToken();
                JSONObject kdf_params = JSON.parseObject(response.getKdfParams());
                ByteString salt = response.getSalt();
                ByteString challenge = response.getChallenge();
                byte[] key_from_passcode = AKCEncryptWrapper.getInstance().NativePWDHASH(absPasscode.getBytes(), salt.toByteArray(),
                        kdf_params.getLong("opslimit"), kdf_params.getLong("memlimit"), kdf_params.getLong("parallelism"),
                        kdf_params.getLong("version"), 32);

                //对挑战码response.result.challenge用基口令派生的密钥进行HMAC256运算,生成response_hash
                String response_hash = HmacUtils.calculateHmac(challenge.toByteArray(), key_from_passcode);

                //创建已发送验证的包
                PasscodeVerifyIQ mfaVerifyIQ = new PasscodeVerifyIQ(token, response_hash);

                Stanza resultIq = xmppConnectionManager.sendIQDirectly(mfaVerifyIQ);
                if (resultIq instanceof PasscodeVerifyIQ) {
                    PasscodeVerifyIQ mfaVerifyIQResult = (PasscodeVerifyIQ) resultIq;

                    //此处判断返回码是否为0
                    if (mfaVerifyIQResult.getMResponse().getResult().getReturnCode() == 0) {

                        //使用token(passcode_token)
                        String returnToken = mfaVerifyIQResult.getMResponse().getToken();

                        //场景编号为2时，再发送清除请求
                        if (auth_scene.getNumber() == 2) {
                            PasscodeDeleteIQ mfaClearIQ = new PasscodeDeleteIQ(returnToken);
                            Stanza mfaClearIQResult = xmppConnectionManager.sendIQDirectly(mfaClearIQ);
                            if (mfaClearIQResult instanceof PasscodeDeleteIQ) {
                                PasscodeDeleteIQ mfaClearIQ1 = (PasscodeDeleteIQ) mfaClearIQResult;
                                //此处判断返回码是否为0
                                if (mfaClearIQ1.getResult().getReturnCode() == 0) {
                                    return returnToken;
                                } else {
                                    return mfaClearIQ1.getMResponse().getResult();
                                }
                            } else {
                                Log.w(TAG, "illegal pack");
                                throw new IQException(IQException.SERVER_INTERNAL_ERR);
                            }
                        } else {
                            return returnToken;
                        }
                    } else {
                        return mfaVerifyIQResult.getMResponse().getResult();
                    }
                } else {
                    Log.w(TAG, "illegal pack");
                    throw new IQException(IQException.SERVER_INTERNAL_ERR);
                }
            } else {
                //表示有错误发生，错误内容参照result返回的信息
                return response.getResult();
            }
        } else {
            Log.w(TAG, "illegal pack");
            throw new IQException(IQException.SERVER_INTERNAL_ERR);
        }
    }

    /**
     * Deletes every row whose column matches one of the names in a single helper call; nothing
     * happens without a helper.
     */
    private void deleteUsersByField(String table, String whereColumn, ArrayList names) {
        if (getDbHelper() == null) {
            Log.w(TAG, "delete by field is failed for null db helper");
            return;
        }
        getDbHelper().deleteByField(table, whereColumn, names);
    }

    /**
     * 获取客服专员
     */
    private User getCustomerServiceUser() {
        if (getDbHelper() == null) {
            Log.w(TAG, "db helper is null");
            return null;
        }
        Object user = queryUserObject((cursor, index) -> buildAKeyAssistantUser(cursor, index), "select * from akey_assistant where akey_assistant_name=?", new String[]{"customerservice"});
        return (User) user;

    }

    /**
     * Loads every contacts row in one query; initLocalFriends uses it for smaller tables and as
     * the fallback when paged loading fails.
     */
    private List getAllFriends() {
        String sql;
        sql = "SELECT * FROM contacts";
        List<User> shadow = queryUserList((cursor, index) -> readContactRow(cursor, index), sql);

        return shadow;

    }

    /**
     * Returns null, not an empty list, when no helper is available; callers such as
     * queryAllStrangers check for it.
     */
    private List queryUserList(DataBaseHelper.RowMapper rowMapper, String sql) {
        if (getDbHelper() == null) {
            Log.w(TAG, "query For List is failed for null db helper");
            return null;
        }
        return getDbHelper().queryForList(rowMapper, sql, null);
    }

    /**
     * 并行加载所有的好友到内存中
     */
    private ExecutorService loadContactsInPages(List friendCache) {
        int maxSize = getDbHelper().getCount("contacts", null);
        ExecutorService pool = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
        int page = (maxSize + PAGE_SZIE - 1) / PAGE_SZIE;
        Log.i(TAG, "getAllFriendsFromDBNew maxContactSize is " + maxSize + "," +
                "page" + ":" + page);
        for (int i = 0; i < page; i++) {
            int finalI = i;
            pool.submit(() -> loadContactsPage(finalI, PAGE_SZIE, friendCache));
        }
        return pool;
    }

    /**
     * Returns null both when the helper is missing and when the row mapper yields nothing; callers
     * cast the result.
     */
    private Object queryUserObject(DataBaseHelper.RowMapper rowMapper, String sql, String[] args) {
        if (getDbHelper() == null) {
            Log.w(TAG, "query for obj failed for null db helper,sql:" + sql + ",args:" + args);
            return null;
        }
        return getDbHelper().queryForObject(rowMapper, sql, args);
    }


    /**
     * 查询所有的陌生人
     */
    private List queryAllStrangers() {
        long now = System.currentTimeMillis();
        Log.i(TAG, "start query all strangers:" + Thread.currentThread().getName());
        List<User> users = queryUserList((cursor, index) -> readStrangerRow(cursor, index), "select * from strangers");
        if (users == null) return new ArrayList();
        Log.i(TAG, "query all strangers over,consume time:" + (System.currentTimeMillis() - now) + ",count:" + users.size());
        return users;
    }


    /**
     * Removes the node, then walks up: when the removed node's parent has no remaining children,
     * the parent id is removed too. Example: removing user "u1" under "12" also removes id "12"
     * once no node has parent "12". The climb stops at an id with no node in the map.
     */
    private void removeOrgNode(String id) {
        if (orgNodes == null) {
            return;
        }

        OrgNode node = (OrgNode) orgNodes.get(id);
        orgNodes.remove(id);

        if (node != null) {
            List<OrgNode> child = getChildNodes(node.mParentId);

            if (child == null || child.size() == 0) {
                removeOrgNode(node.mParentId);
            }
        }

    }

    /**
     * Linear scan over the whole map; an empty list is returned for a null parent id or an unbuilt
     * tree.
     */
    private List getChildNodes(String parentId) {
        List<OrgNode> childList = new ArrayList<OrgNode>();
        if (parentId == null) {
            return childList;
        }

        if (orgNodes == null) {
            return childList;
        }

        Iterator iter = orgNodes.keySet().iterator();

        while (iter.hasNext()) {
            Object key = iter.next();
            OrgNode node = (OrgNode) orgNodes.get(key);

            if (parentId.equals(node.mParentId)) {
                childList.add(node);
            }
        }

        return childList;

    }


    /**
     * 设置自己的个人属性
     */
    private String setMyPrivateInfo(JSONObject object) {
        //返回字符串有可能为null
        Stanza propertiesIq;
        Stanza response = null;
        String excuse;
        IQ iq;
        UserPropertiesSetIQ iqback = null;
        StanzaCollector collector = null;
        propertiesIq = new UserPropertiesSetIQ(object);
        XmppConnectionManager manager = XmppConnectionManager.Companion.getInstance();
        XMPPConnection conn = manager.getConnection();
        if (conn == null) {
            Log.w(TAG, "connection is null set properties failed");
            return ResourceUtils.getStrByResId(StringResourceIds.net_err_op_failed);
        }
        collector = conn.createStanzaCollector(new StanzaIdFilter(propertiesIq.getStanzaId()));
        try {
            conn.sendStanza(propertiesIq);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "encounter excp(fail) when set properties ");
            return ResourceUtils.getStrByResId(StringResourceIds.net_err_op_failed);
        }
        //检查发送属性set请求返回是否正常
        try {
            response = collector.nextResult(SmackConfiguration
                    .getDefaultReplyTimeout());
            iqback = (UserPropertiesSetIQ) response;
            collector.cancel();
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.w(TAG, "encounter excp(fail) when set my properties result");
            if (e1 instanceof ClassCastException) {
                iq = (IQ) response;
                if (iq.getError().getCondition() == XMPPError.Condition.internal_server_error) {
                    excuse = iq.getError().getConditionText();
                    Log.w(TAG, "query my pro text:" + excuse);
                    return excuse;
                } else if (iq.getError().getCondition() == XMPPError.Condition.feature_not_implemented) {
                    Log.w(TAG, "query my pro text:" + iq.getError().getConditionText());
                    return "success";
                } else if (iq.getError().getCondition() == XMPPError.Condition.jid_malformed) {
                    return ResourceUtils.getStrByResId(StringResourceIds.server_error_try_later);
                }
            }
            return null;
        }
        if (iqback == null) {
            Log.w(TAG, "response is null when  set my properties result");
            return null;
        }

        if (iqback.getError() != null) {
            excuse = iqback.getError().toString();
            Log.w(TAG, "encounter excp (err code) when  set my properties:" + excuse);
            return excuse;
        }
        if (iqback.isSuccess()) {
            // The returned version code is recorded under "my_private_info", so the next sync
            // starts from it.
            SyncManager.getSingleton().updateSyncInfo("my_private_info", iqback.getVersionCode());
            return "success";
        } else {
            excuse = ResourceUtils.getStrByResId(StringResourceIds.unkown_error);
            return excuse;
        }
    }


    /**
     * Fetches the shared helper again when it was never set or was cleared by destroy.
     */
    private DataBaseHelper getDbHelper() {
        if (database == null) {
            Log.w(TAG, "dbhelper is null get again");
            database = DataBaseHelper.getDataBaseHelper();
        }
        return database;
    }

    /**
     * Called only for root nodes: a non-zero sort number goes to contactList, sort letter "#" to
     * hashNodes, anything else to groupList. The node must carry a user.
     */
    private void classifyNode(OrgNode node) {
        if (node.getmUser().getmSortNumber() != 0) {
            contactList.add(node);
        } else if ((node.getmUser().getSortLetters()).equals("#")) {
            hashNodes.add(node);
        } else {
            groupList.add(node);
        }
    }

    /**
     * Builds the offline label. Today, with a user-info screen on top, it shows the time.
     * Otherwise minutes are shown: at most 1 shows 1, under 60 shows the count, and larger values
     * are whole hours. Example: 150 minutes gives 150 / 60 = 2 hours. Yesterday shows the time.
     * Older days show the date, plus the time when a user-info screen is on top. A null time reads
     * as offline.
     */
    private String formatLastSeen(Long offlineTime) {
        if (offlineTime == null) {
            return StringUtils.getString(AppContextHolder.getResource(), StringResourceIds.offline);
        }
        String res;
        Activity top = AKApplication.getTopActivity();
        Context context = top;
        boolean isNewUserInfo = top instanceof NewUserInfoActivity;
        long currentTime = TimeUtils.getRightTime();
        boolean isToday = TimeUtils.isTheSameDay(currentTime, offlineTime);
        if (isToday) {
            //同一天区别显示
            long mis = Math.abs(currentTime - offlineTime) / (1000 * 60);
            if (isNewUserInfo) {
                //上次在线：今天 hh:mm
                res = StringUtils.getString(context, StringResourceIds.lng_userlastseen_offline_timeformat_today_time, TimeUtils.getDate(offlineTime, "HH:mm"));
            } else {
                /*
                多少分钟前
                lng_userlastseen_offline_timeformat_today_minute
                多少小时前
                lng_userlastseen_offline_timeformat_today_hours
                 */
                if (mis <= 1) {
                    res = StringUtils.getString(AppContextHolder.getResource(), StringResourceIds.lng_userlastseen_offline_timeformat_today_minute,
                            1);
                } else if (mis < 60) {
                    res = StringUtils.getString(AppContextHolder.getResource(), StringResourceIds.lng_userlastseen_offline_timeformat_today_minute, mis);

                } else {
                    long hours = mis / 60;
                    if (hours <= 1) {
                        //lng_userlastseen_offline_timeformat_today_hour
                        res = StringUtils.getString(AppContextHolder.getResource(),
                                StringResourceIds.lng_userlastseen_offline_timeformat_today_hour,
                                1);
                    } else {
                        res = StringUtils.getString(AppContextHolder.getResource(),
                                StringResourceIds.lng_userlastseen_offline_timeformat_today_hours,
                                hours);
                    }
                }
            }

        } else if (TimeUtils.isYesterday(offlineTime)) {
            /*
            昨天 09:00
            lng_userlastseen_offline_timeformat_yesterday_time
             */
            res = StringUtils.getString(context, StringResourceIds.lng_userlastseen_offline_timeformat_yesterday_time,
                    TimeUtils.getDate(offlineTime, "HH:mm"));
        } else {
            if (isNewUserInfo) {
                /*
                3月06日 09:00
                lng_userlastseen_offline_timeformat_date_time
                 */
                res = StringUtils.getString(context, StringResourceIds.lng_userlastseen_offline_timeformat_date_time,
                        TimeUtils.getDayForUserOnline(offlineTime),
                        TimeUtils.getDate(offlineTime, "HH:mm"));

            } else {

                /*
                3月06日
                lng_userlastseen_offline_timeformat_date
                 */
                res = StringUtils.getString(context, StringResourceIds.lng_userlastseen_offline_timeformat_date,
                        TimeUtils.getDayForUserOnline(offlineTime));
            }
        }
        return res;
    }

    /**
     * 设置用户置顶，有副作用
     *
     * @param name user name
     * @param time time
     * @return 如果名字对应用户不存在，则返回-1
     */
    private int setUserStick(String name, long time) {
        //update cache
        User user = getContacterByUserName(name);
        if (user == null) {
            Log.w(TAG, "the user is not friend:" + name);
            return -1;
        }
        user.setStick(time);
        EventBusHelper.sendEvent(new StickChannelEvent(EVENT_LABEL_STK_USR));
        //update db
        int ret = updateStick(name, time);

        Log.i(TAG, "check update user stick time ret:" + ret + ",time:" + time + ",name:" + name);
        return ret;
    }

    /**
     * Every column saveOrUpdateUserInDBWithoutWorker and newSaveOrUpdateUserInDBWithoutWorker pass
     * on, so each of them writes a full contacts row.
     */
    private String[] getContactColumns() {
        final String[] COLUMNS_FRIEND = new String[]{"contact_name",
                "contact_nickname", "contact_remark", "contact_gender",
                "contact_location", "contact_namepy",
                "contact_namefirstchar", "contact_sortletters",
                "contact_namecode", "contact_publickey",
                "contact_bindingid", "passcode_switch",
                "app_ver", "ver_code", "alias",
                "original_avatar_url", "platform",
                "thumbnail_url", "show_phone_switch",
                "akey_id", "push_status",
                "screen_shot_punish",
                "member_level", "expired_time",
                "department", "contact_group", "duty", "label", "contact_sort_number",
                "pub_key", "phone", "mimo_wechat", "mimo_email",
                "mimo_thuraya", "mimo_bd", "mimo_whatsapp", "new_group", "role_id", "user_status", "custom_use_local_nickname"
                , "contact_last_seen"
        };

        return COLUMNS_FRIEND;
    }

    /**
     * Returns the helper's updated-row count, or -1 without a database; the check uses the field
     * so that no new helper is fetched here.
     */
    private int updateUserRows(String table, ContentValues contentValues, String whereClause, String[] args) {
        if (database != null) {
            return getDbHelper().update(table,
                    contentValues,
                    whereClause, args);
        } else {
            Log.w(TAG, "db helper is null,update failed");
        }
        return -1;
    }


    /**
     * The array is assigned before queryAllStrangers runs. readStranger's lookups during that load
     * therefore find it and fill it instead of starting another load. destroy sets it back to
     * null, so the next call reloads.
     */
    private SparseArray getStrangerCache() {
        if (sparseUsers == null) {
            sparseUsers = new SparseArray(50);
            queryAllStrangers();
        }
        return sparseUsers;
    }
    Observable onlineObservable;
    private User currentUser = null;
    private SparseArray userSparseArray = null;

    /**
     * Builds values only for the named columns. contact_publickey is skipped, and pub_key is
     * omitted when the bundle is null. contact_name is always added as the key, then the row is
     * updated when the name exists and inserted otherwise. Example: updateUser(u, "alias") writes
     * alias and contact_name. Returns rows updated or the new row id, 0 when nothing maps, and -1
     * for a null user, a missing database or a failed insert.
     */
    private long updateUser(User user, String... columns) {
        if (user == null) {
            Log.w("UserManager", "update user failed,user is null");
            return -1;
        }
        if (database == null) {
            Log.w("UserManager", "update user failed,db is null,name:" + user.getName());
            return -1;
        }
        if (columns == null || columns.length == 0) {
            Log.w("UserManager", "column is empty,update user failed,u:" + user.getName());
            return 0;
        }
        long row = -1;
        ContentValues cv = new ContentValues();
        for (int i = 0; i < columns.length; ++i) {
            String column = columns[i];
            if ("contact_name".equals(column)) {
                cv.put("contact_name", user.getName());
            } else if ("contact_nickname".equals(column)) {
                if (TextUtils.isEmpty(user.getNickName())) {
                    AkeyChatUtils.logException(new Exception("check user name is empty"));
                }
                cv.put("contact_nickname", user.getNickName());
            } else if ("contact_namepy".equals(column)) {
                cv.put("contact_namepy", user.getNamepy());
            } else if ("contact_namefirstchar".equals(column)) {
                cv.put("contact_namefirstchar", user.getNameFirstChar());
            } else if ("contact_sortletters".equals(column)) {
                cv.put("contact_sortletters", user.getSortLetters());
            } else if ("contact_remark".equals(column)) {
                cv.put("contact_remark", user.getRemark());
            } else if ("contact_gender".equals(column)) {
                cv.put("contact_gender", user.getGender().toString());
            } else if ("contact_location".equals(column)) {
                cv.put("contact_location", user.getRegion());
            } else if ("contact_publickey".equals(column)) {
                // the public key column is not written here
            } else if ("contact_bindingid".equals(column)) {
                cv.put("contact_bindingid", user.getBindingID());
            } else if ("passcode_switch".equals(column)) {
                // Booleans are stored as "true" or "false" text; userFromCursor reads them back
                // with getDBSwicth or parseBoolean.
                cv.put("passcode_switch", user.getPasscodeSwitch() + "");
            } else if ("app_ver".equals(column)) {
                cv.put("app_ver", user.getAppVer());
            } else if ("alias".equals(column)) {
                cv.put("alias", user.getRemarkNickName());
            } else if ("original_avatar_url".equals(column)) {
                cv.put("original_avatar_url", user.getHeadImgOrignal());
            } else if ("platform".equals(column)) {
                cv.put("platform", user.getmPlatform());
            } else if ("thumbnail_url".equals(column)) {
                cv.put("thumbnail_url", user.getHeadImgThumb());
            } else if ("contact_namecode".equals(column)) {
                cv.put("contact_namecode", user.getNamecode());
            } else if ("show_phone_switch".equals(column)) {
                cv.put("show_phone_switch", user.isShowPhoneNumber() + "");
            } else if ("akey_id".equals(column)) {
                cv.put("akey_id", user.getAkeyId());
            } else if ("ver_code".equals(column)) {
                cv.put("ver_code", user.getVersionCode());
            } else if ("push_status".equals(column)) {
                cv.put("push_status", user.getPushStatus() + "");
            } else if ("screen_shot_punish".equals(column)) {
                cv.put("screen_shot_punish", user.isScreenShotPunish() + "");
            } else if ("department".equals(column)) {
                cv.put("department", user.getmDepartment());
            } else if ("contact_group".equals(column)) {
                cv.put("contact_group", user.getmGroup());
            } else if ("contact_sort_number".equals(column)) {
                cv.put("contact_sort_number", user.getmSortNumber());
            } else if ("pub_key".equals(column)) {
                Akeychat.E2EKeysPublicBundle pubKeyBundle = user.getmPubKeyBundle();
                if (pubKeyBundle != null) {
                    cv.put("pub_key", pubKeyBundle.toByteArray());
                } else {
                    Log.w("UserManager", "user:" + user.getName() + "'s pub-key is null pls check code");
                }
            } else if ("duty".equals(column)) {
                cv.put("duty", user.getDuty());
            } else if ("label".equals(column)) {
                cv.put("label", user.getLabel());
            } else if ("phone".equals(column)) {
                cv.put("phone", user.getPhone());
            } else if ("mimo_email".equals(column)) {
                cv.put("mimo_email", user.getEmailAddress());
            } else if ("mimo_wechat".equals(column)) {
                cv.put("mimo_wechat", user.getWeChatNick());
            } else if ("mimo_bd".equals(column)) {
                cv.put("mimo_bd", user.getBdsId());
            } else if ("mimo_thuraya".equals(column)) {
                cv.put("mimo_thuraya", user.getThurayaId());
            } else if ("mimo_whatsapp".equals(column)) {
                cv.put("mimo_whatsapp", user.getWhatsAppId());
            } else if ("new_group".equals(column)) {
                // Stored as Gson JSON; userFromCursor parses the column back with the same Gson
                // and type token.
                cv.put("new_group", GsonHolder.akGson().toJson(user.getNewGroup()));
            } else if ("role_id".equals(column)) {
                cv.put("role_id", user.getUser_role_id());
            } else if ("user_status".equals(column)) {
                cv.put("user_status", user.getAccountStatus());
            } else if ("custom_use_local_nickname".equals(column)) {
                cv.put("custom_use_local_nickname", user.isCustomShowServerName() + "");
            } else if ("contact_last_seen".equals(column)) {
                cv.put("contact_last_seen", user.getLastSeen());
            }
        }
        // The emptiness check runs before contact_name is added, so a call naming only
        // contact_publickey or unknown columns writes nothing.
        if (cv.size() == 0) {
            Log.w("UserManager", "update user:" + user.getName() + "'s nothing");
            return 0;
        }
        if (!cv.containsKey("contact_name")) {
            cv.put("contact_name", user.getName());
        }
        if (isContactExists(user.getName())) {
            row = updateUserRows("contacts", cv, "contact_name=?", new String[]{user.getName()});
        } else {
            row = insert("contacts", cv);
        }
        return row;
    }

    private boolean isAssistantExists(String name) {
        return getDbHelper().isExistsByField("akey_assistant", "akey_assistant_name", name);
    }

    private boolean isMyInfoExists(String name) {
        return getDbHelper().isExistsByField("my_info", "my_info_name", name);
    }

    /**
     * The customer-service account lives in akey_assistant, so its stick time goes there; every
     * other name updates contacts.
     */
    private int updateStick(String name, long theTime) {
        ContentValues cv = new ContentValues();
        if ("customerservice".equals(name)) {
            cv.put("stick", theTime);
            return getDbHelper().update("akey_assistant", cv, "akey_assistant_name=?", new String[]{name});
        } else {
            cv.put("stick", theTime);
            return getDbHelper().update("contacts", cv, "contact_name=?", new String[]{name});
        }
    }

    private boolean isStrangerExists(String name) {
        return getDbHelper().isExistsByField("strangers", "stg_name", name);
    }

    /**
     * Uses the same column mapping as updateUser but only builds the values, for callers that
     * insert many rows at once. It returns null for a null user, a missing database or no columns.
     * Unlike updateUser, it returns the values even when only contact_name ends up in them.
     */
    private ContentValues buildUserValues(User user, String... columns) {
        if (user == null) {
            Log.w("UserManager", "update user failed,user is null");
            return null;
        }
        if (database == null) {
            Log.w("UserManager", "update user failed,db is null,name:" + user.getName());
            return null;
        }
        if (columns == null || columns.length == 0) {
            Log.w("UserManager", "column is empty,update user failed,u:" + user.getName());
            return null;
        }
        ContentValues cv = new ContentValues();
        for (int i = 0; i < columns.length; ++i) {
            String column = columns[i];
            if ("contact_name".equals(column)) {
                cv.put("contact_name", user.getName());
            } else if ("contact_nickname".equals(column)) {
                if (TextUtils.isEmpty(user.getNickName())) {
                    AkeyChatUtils.logException(new Exception("check user name is empty"));
                }
                cv.put("contact_nickname", user.getNickName());
            } else if ("contact_namepy".equals(column)) {
                cv.put("contact_namepy", user.getNamepy());
            } else if ("contact_namefirstchar".equals(column)) {
                cv.put("contact_namefirstchar", user.getNameFirstChar());
            } else if ("contact_sortletters".equals(column)) {
                cv.put("contact_sortletters", user.getSortLetters());
            } else if ("contact_remark".equals(column)) {
                cv.put("contact_remark", user.getRemark());
            } else if ("contact_gender".equals(column)) {
                cv.put("contact_gender", user.getGender().toString());
            } else if ("contact_location".equals(column)) {
                cv.put("contact_location", user.getRegion());
            } else if ("contact_publickey".equals(column)) {
                // the public key column is not written here
            } else if ("contact_bindingid".equals(column)) {
                cv.put("contact_bindingid", user.getBindingID());
            } else if ("passcode_switch".equals(column)) {
                cv.put("passcode_switch", user.getPasscodeSwitch() + "");
            } else if ("app_ver".equals(column)) {
                cv.put("app_ver", user.getAppVer());
            } else if ("alias".equals(column)) {
                cv.put("alias", user.getRemarkNickName());
            } else if ("original_avatar_url".equals(column)) {
                cv.put("original_avatar_url", user.getHeadImgOrignal());
            } else if ("platform".equals(column)) {
                cv.put("platform", user.getmPlatform());
            } else if ("thumbnail_url".equals(column)) {
                cv.put("thumbnail_url", user.getHeadImgThumb());
            } else if ("contact_namecode".equals(column)) {
                cv.put("contact_namecode", user.getNamecode());
            } else if ("show_phone_switch".equals(column)) {
                cv.put("show_phone_switch", user.isShowPhoneNumber() + "");
            } else if ("akey_id".equals(column)) {
                cv.put("akey_id", user.getAkeyId());
            } else if ("ver_code".equals(column)) {
                cv.put("ver_code", user.getVersionCode());
            } else if ("push_status".equals(column)) {
                cv.put("push_status", user.getPushStatus() + "");
            } else if ("screen_shot_punish".equals(column)) {
                cv.put("screen_shot_punish", user.isScreenShotPunish() + "");
            } else if ("department".equals(column)) {
                cv.put("department", user.getmDepartment());
            } else if ("contact_group".equals(column)) {
                cv.put("contact_group", user.getmGroup());
            } else if ("contact_sort_number".equals(column)) {
                cv.put("contact_sort_number", user.getmSortNumber());
            } else if ("pub_key".equals(column)) {
                Akeychat.E2EKeysPublicBundle pubKeyBundle = user.getmPubKeyBundle();
                if (pubKeyBundle != null) {
                    cv.put("pub_key", pubKeyBundle.toByteArray());
                } else {
                    Log.w("UserManager", "user:" + user.getName() + "'s pub-key is null pls check code");
                }
            } else if ("duty".equals(column)) {
                cv.put("duty", user.getDuty());
            } else if ("label".equals(column)) {
                cv.put("label", user.getLabel());
            } else if ("phone".equals(column)) {
                cv.put("phone", user.getPhone());
            } else if ("mimo_email".equals(column)) {
                cv.put("mimo_email", user.getEmailAddress());
            } else if ("mimo_wechat".equals(column)) {
                cv.put("mimo_wechat", user.getWeChatNick());
            } else if ("mimo_bd".equals(column)) {
                cv.put("mimo_bd", user.getBdsId());
            } else if ("mimo_thuraya".equals(column)) {
                cv.put("mimo_thuraya", user.getThurayaId());
            } else if ("mimo_whatsapp".equals(column)) {
                cv.put("mimo_whatsapp", user.getWhatsAppId());
            } else if ("new_group".equals(column)) {
                cv.put("new_group", GsonHolder.akGson().toJson(user.getNewGroup()));
            } else if ("role_id".equals(column)) {
                cv.put("role_id", user.getUser_role_id());
            } else if ("user_status".equals(column)) {
                cv.put("user_status", user.getAccountStatus());
            } else if ("custom_use_local_nickname".equals(column)) {
                cv.put("custom_use_local_nickname", user.isCustomShowServerName() + "");
            } else if ("contact_last_seen".equals(column)) {
                cv.put("contact_last_seen", user.getLastSeen());
            }
        }
        if (!cv.containsKey("contact_name")) {
            cv.put("contact_name", user.getName());
        }
        return cv;
    }

    private boolean isContactExists(String name) {
        return getDbHelper().isExistsByField("contacts", "contact_name", name);
    }

    /**
     * Uses the loaded user's JID when one exists, and otherwise builds one from the configured
     * user name.
     */
    public static String getMyStrJid() {
        User u = getInstance().getUserMe();
        if (u == null) {
            return getJidByName(AppConfigManager.getInstance().getUsername());
        }
        return u.getJID();
    }

    /**
     * Names containing "#" belong to another server and are resolved through the configuration;
     * when that yields nothing, or for plain names, the local XMPP domain is appended. Example:
     * "u1" gives "u1@" plus the domain. Without a server or domain the result is null.
     */
    @Nullable
    public static String getJidByName(String name) {
        AppConfigManager configManager = AppConfigManager.getInstance();
        Server server = configManager.getServer();
        if (server == null || name == null || server.getXmppDomain() == null) {
            return null;
        }
        if (name.contains("#")) {
            String nameForOtherServer = configManager.getJidByNameForOtherServer(name);
            if (!TextUtils.isEmpty(nameForOtherServer)) {
                return nameForOtherServer;
            }
        }
        return name + "@" + server.getXmppDomain();
    }

    /**
     * Returns null when the text fails XMPP string preparation; the same holds for the other
     * JidCreate helpers below.
     */
    public static DomainBareJid getDomainJid(String domain) {
        try {
            return JidCreate.domainBareFrom(domain);
        } catch (XmppStringprepException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static BareJid getBareJid(String jid) {
        try {
            return JidCreate.bareFrom(jid);
        } catch (XmppStringprepException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses the text as a bare JID too, so any resource part is dropped.
     */
    public static Jid getJid(String jid) {
        try {
            return JidCreate.bareFrom(jid);
        } catch (XmppStringprepException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static EntityBareJid getEntityJid(String jid) {
        try {
            return JidCreate.entityBareFrom(jid);
        } catch (XmppStringprepException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getStrJid(Jid jid) {
        return jid.toString();
    }

    public static BareJid getMyJid() {
        try {
            return JidCreate.bareFrom(getMyStrJid());
        } catch (XmppStringprepException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * From the signed-in user's bare JID to the own server's domain; throws when no server is
     * configured.
     */
    public static IqFromTo getIQFromTo() {
        DomainBareJid domain = getDomainJid(AppConfigManager.getInstance().getServer().getXmppDomain());
        BareJid requestJid = getMyJid();
        return new IqFromTo(requestJid, domain);
    }

    /**
     * A null server id, or an id the configuration does not know, falls back to the own server's
     * domain.
     */
    public static IqFromTo getIQFromToByServerId(String sortId) {
        AppConfigManager configManager = AppConfigManager.getInstance();
        Server server = configManager.getServer();
        DomainBareJid domainBareJid;
        if (sortId == null) {
            domainBareJid = getDomainJid(server.getXmppDomain());
        } else {
            Akeychat.ServerSyncResponseV2 serverSyncResponseV2 = configManager.getServerById(sortId);
            if (serverSyncResponseV2 != null) {
                domainBareJid = getDomainJid(serverSyncResponseV2.getDomain());
            } else {
                domainBareJid = getDomainJid(server.getXmppDomain());
            }
        }

        BareJid requestJid = getMyJid();
        return new IqFromTo(requestJid, domainBareJid);
    }

    /**
     * Examples: "a@b" gives "b"; "b" gives "b" itself; "a@" splits into one part and gives null;
     * empty input logs a stack trace and gives null.
     */
    public static String getDomainFromJid(String jid) {
        if (TextUtils.isEmpty(jid)) {
            Log.w("UserManager", "jid is null get domain is failed");
            new Exception("check jid invoke").printStackTrace();
        } else if (jid.contains("@")) {
            String[] strings = jid.split("@");
            if (strings.length > 1) {
                return strings[1];   // 0 is name
            } else {
                Log.w("UserManager", "illegal jid:" + jid);
                return null;
            }
        } else {
            return jid;
        }
        return null;
    }

    public static String getWithByFeedbackSessionId(String with) {
        if (!TextUtils.isEmpty(with)) {
            if (with.contains("_")) {
                String[] parts = with.split("_");
                return getFeedBackWithByJid(parts[1]);
            }
        }
        return with;
    }

    public static String getFeedBackWithByJid(String with) {
        if (TextUtils.isEmpty(with)) {
            return with;
        }
        if (with.contains("feedback")) {
            return with;
        }
        if (with.contains("@")) {
            String[] parts = with.split("@");
            if (parts.length == 2) {
                return parts[0] + "@" + "feedback" + "." + parts[1];
            }
        }
        return with + "@" + "feedback" + "." + AppConfigManager.getInstance().getServer().getXmppDomain();
    }

    /**
     * Returns "C-S-M-P" when sending is allowed, and otherwise the message to show. In the
     * assistant chat, burn-after-read, card, file, articles and unknown types are refused, while
     * text, audio, video and image pass. Elsewhere security mode is required, and burn-after-read
     * to one's own account is refused.
     */
    public static String checkSendSingleMessage(String with, String msgType, String burnMode) {
        if (AkeyChatUtils.isAKeyAssistant(with)) {
            User ass = getInstance().getUserIncontacters("customerservice");
            if ("burn_after_read".equals(burnMode)) {
                return StringUtils.getStrByResId(StringResourceIds.send_message_customerservice, ass.getNickName());
            } else if ("card".equals(msgType)) {
                return StringUtils.getStrByResId(StringResourceIds.card_customerservice_hint, ass.getNickName());
            } else if ("file".equals(msgType)) {
                return StringUtils.getStrByResId(StringResourceIds.file_not_support_in_session, ass.getNickName());
            } else if ("articles".equals(msgType)) {
                return StringUtils.getStrByResId(StringResourceIds.article_not_support_in_session, ass.getNickName());
            } else if ("text".equals(msgType) || "audio".equals(msgType) || "video".equals(msgType)
                    || "image".equals(msgType)) {
                return "C-S-M-P";
            } else {
                return StringUtils.getStrByResId(StringResourceIds.comm_not_support_in_session, ass.getNickName());
            }
        } else {
            if (!AKeyManager.isSecurity()) {
                return StringUtils.getStrByResId(StringResourceIds.no_sec_mode_forbidden_send_msg);
            } else if ("burn_after_read".equals(burnMode)) {
                if (AppConfigManager.getInstance().getUsername().equals(with)) {
                    return StringUtils.getStrByResId(StringResourceIds.burn_not_support_in_session, StringUtils.getStrByResId(StringResourceIds.ak_cloud));
                }
            }
        }
        return "C-S-M-P";
    }

    private void saveStrangers(ArrayList<Object> list) {
        batchSaveStrangerWithoutWorker(list);
    }

    /**
     * Only the first list is sent; the second argument is ignored.
     */
    private Akeychat.ChangeBlockUserResponse addBlockUsers(ArrayList list, ArrayList unused) {
        return changeBlockUser(list, true);
    }

    private Akeychat.ChangeBlockUserResponse removeBlockUser(String name) {
        ArrayList list = new ArrayList<>();
        list.add(name);
        return changeBlockUser(list, false);
    }

    // blocks the emitting thread until the app is online, then emits once
    private static void waitForOnline(ObservableEmitter emitter) {
        Log.i("UserManager", "check auto add friend,-1," + Thread.currentThread().getName());
        boolean online;
        do {
            online = AppConfigManager.getInstance().isOnline();
            if (!online) {
                try {
                    // Checks every 2 seconds on the emitting thread.
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Log.i("UserManager", "check auto add friend,is app online?" + online);
        } while (!online);
        Log.i("UserManager", "check auto add friend,-2");
        emitter.onNext("ok");
        emitter.onComplete();
    }

    private ObservableSource toOnlineObservable(String value) {
        return onlineObservable;
    }

    /**
     * Blocks the calling thread, polling every 100 ms, until the app reports being online, then
     * emits a single "ok" and completes; an interrupt ends the wait without emitting. It must not
     * run on the main thread.
     */
    private static void waitUntilOnline(ObservableEmitter<String> emitter) {
        while (!AppConfigManager.getInstance().isOnline()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restoring the interrupt flag lets the thread's owner see the interruption after
                // this method returns.
                Thread.currentThread().interrupt();
                return;
            }
        }
        Log.i(TAG, "check auto add friend,online now");
        emitter.onNext("ok");
        emitter.onComplete();
    }

    /**
     * The pending auto-add-friend request set by requestAutoAddFriend; name is the value that
     * waitUntilOnline emitted.
     */
    private Observable<Akeychat.OpBaseResult> getListObservable(String name) {
        return autoAddFriendObservable;
    }

    /**
     * Turns any throwable into an unchecked one for a method without a throws clause: runtime
     * exceptions and errors pass unchanged, a checked exception is wrapped.
     */
    private static RuntimeException rethrow(Throwable thrown) {
        if (thrown instanceof Error) {
            // Errors are thrown directly instead of returned, so only exceptions ever reach the
            // caller's throw statement.
            throw (Error) thrown;
        }
        if (thrown instanceof RuntimeException) {
            return (RuntimeException) thrown;
        }
        return new RuntimeException(thrown);
    }

    /**
     * Holds the result for 1.5 seconds on the calling thread; an interrupt cuts the wait short but
     * still returns the result.
     */
    private static Akeychat.OpBaseResult delayResult(Akeychat.OpBaseResult result) {
        try {
            Thread.sleep(1500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

    private User readUserRow(Cursor cursor, int position) {
        return userFromCursor(cursor);
    }

    private User readContactRow(Cursor cursor, int position) {
        return userFromCursor(cursor);
    }

    /**
     * Loads one page with LIMIT and OFFSET. Example: page 2 of 4000 reads rows 8000 to 11999. It
     * appends to the shared list from a pool thread.
     */
    private void loadContactsPage(int page, int pageSize, List result) {
        Log.i("UserManager",
                "\u4efb\u52a1 " + page + " \u6b63\u5728\u7531\u7ebf\u7a0b " + Thread.currentThread().getName()
                + " \u6267\u884c");
        result.addAll(queryUserList((cursor, position) -> readContactRow(cursor, position),
                "SELECT * FROM contacts LIMIT " + pageSize + " OFFSET " + pageSize * page));
        Log.i("UserManager", "\u4efb\u52a1 " + page + " \u6267\u884c\u5b8c\u6bd5");
    }

    private User readStrangerRow(Cursor cursor, int position) {
        return readStranger(cursor);
    }

    /**
     * Keeps only friends without a last-seen entry yet. Example: 10 friends, 7 already known, give
     * a list of 3 names. An empty result becomes Observable.empty, so no query is sent.
     */
    private ObservableSource collectUsersWithoutLastSeen(List users, long startTime) {
        List<String> names = new ArrayList<>();
        if (!users.isEmpty()) {
            for (User user : (List<User>) users) {
                if (!getFriendLastSeenDataHashMap().containsKey(user.getName())) {
                    names.add(user.getName());
                }
            }
        }
        Log.i("UserManager",
                "getFriendListExceptAKAssistantAndFeedBack cost time2:" + (System.currentTimeMillis() - startTime) + ",size:"
                + users.size() + "," + names.size());
        if (names.isEmpty()) {
            return Observable.empty();
        }
        return Observable.just(names);
    }

    /**
     * Delegates to the shared instance's query, which is built lazily and sent when subscribed.
     */
    private static ObservableSource requestFriendsLastSeen(List names) {
        return getInstance().queryFriendsLastSeen(names);
    }

    /**
     * The holder class is initialised by the JVM on its first use, which creates the single
     * instance exactly once.
     */
    public static UserManager getInstance() {
        return InstanceHolder.instance;
    }

    abstract static class InstanceHolder {
        static final UserManager instance = new UserManager();
    }
    private ArrayMap arrayMap = new ArrayMap<>();

    /**
     * Fills the existing myUser when there is one, so references already held elsewhere see the
     * new values. An exception in any read stops the fill where it happened, and the partly filled
     * user is still returned. For example, a null friend-list column makes split throw.
     */
    private User loadLocalUserMe(String myName, Cursor cursor, int index) {
        User u = null;
        try {
            u = myUser;
            if (u == null) {
                u = new User();
                u.setName(myName);
                u.setJID(getJidByName(myName));
                Log.i(TAG, "new user me obj in get-local-user-me:" + u.hashCode());
            }
            u.setName(myName);
            //get my info
            u.setVersionCode(cursor
                    .getLong(cursor
                            .getColumnIndex("my_info_ver_code")));
            u.setJID(getJidByName(myName));
            u.loadNicknameAndNamePY(cursor
                            .getString(cursor
                                    .getColumnIndex("my_info_nickname")), cursor.getString(
                    cursor
                            .getColumnIndex("my_info_namepy")), cursor.getString(cursor
                    .getColumnIndex("my_info_sortletters")), null, cursor.getString(cursor
                    .getColumnIndex("my_info_namefirstchar")), "");

            u.setGender(cursor.getString(cursor
                    .getColumnIndex("my_info_gender")));
            u.setRemark(cursor.getString(cursor
                    .getColumnIndex("my_info_remark")));
            u.setRegion(cursor.getString(cursor
                    .getColumnIndex("my_info_location")));

            if (cursor.getString(cursor.getColumnIndex("my_info_thumbnail_url")) != null) {
                u.setHeadImgThumb(cursor
                        .getString(cursor
                                .getColumnIndex("my_info_thumbnail_url")));
            }
            if (cursor.getString(cursor.getColumnIndex("my_info_avatar_url")) != null) {
                u.setHeadImgOrignal(cursor
                        .getString(cursor
                                .getColumnIndex("my_info_avatar_url")));
            }
            u.setBindingID(cursor
                    .getString(cursor
                            .getColumnIndex("my_info_bindingid")));
            u.setPublicKey(cursor
                    .getString(cursor
                            .getColumnIndex("my_info_publickey")));
            u.setmPlatform(cursor.getString(cursor.getColumnIndex("my_info_platform")));
            u.setAppVer(cursor.getString(cursor.getColumnIndex("my_info_app_ver")));

            if (cursor.getString(cursor.getColumnIndex("my_info_show_phone_switch")) != null) {
                u.setShowPhoneNumber(cursor.getString(cursor
                        .getColumnIndex("my_info_show_phone_switch")));
            }
            u.setAkeyId(cursor.getString(cursor.getColumnIndex("my_info_akey_id")));
            u.setPasscodeSwitch(StringUtils.getDBSwicth(cursor.getString(cursor
                    .getColumnIndex("my_info_passcode"))));
            if (cursor.getString(cursor.getColumnIndex("my_info_screenshot_punish")) != null) {
                u.setScreenShotPunish(Boolean.parseBoolean(cursor.getString(cursor
                        .getColumnIndex("my_info_screenshot_punish"))));
            }
            u.setmDepartment(cursor.getLong(cursor.getColumnIndex("my_info_department")));
            u.setmGroup(cursor.getString(cursor.getColumnIndex("my_info_group")));
            u.setmSortNumber(cursor.getFloat(cursor.getColumnIndex("my_info_sort_number")));
            u.setDuty(cursor.getString(cursor.getColumnIndex("duty")));
            u.setLabel(cursor.getString(cursor.getColumnIndex("label")));
            u.formatLabels();
            u.setUser_role_id(cursor.getString(cursor.getColumnIndex("my_info_role")));
            u.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            String mimo_wechat = cursor.getString(cursor.getColumnIndex("mimo_wechat"));
            String mimo_email = cursor.getString(cursor.getColumnIndex("mimo_email"));
            String mimo_thuraya = cursor.getString(cursor.getColumnIndex("mimo_thuraya"));
            String mimo_bds = cursor.getString(cursor.getColumnIndex("mimo_bd"));
            String mimo_whatsapp = cursor.getString(cursor.getColumnIndex("mimo_whatsapp"));
            String newGroup = cursor.getString(cursor.getColumnIndex("new_group"));

            u.setWeChatNick(mimo_wechat);
            u.setEmailAddress(mimo_email);
            u.setThurayaId(mimo_thuraya);
            u.setBdsId(mimo_bds);
            u.setWhatsAppId(mimo_whatsapp);

            String fList = cursor.getString(cursor.getColumnIndex("my_info_f_friend_list"));
            String nList = cursor.getString(cursor.getColumnIndex("my_info_f_no_read_friend_list"));
            // Comma-separated names become sets; setUserMe writes them back joined with commas.
            // Example: "a,b" gives {a, b}, and an empty column gives a set holding one empty
            // string.
            u.setfFriendList(new HashSet(Arrays.asList(fList.split(","))));
            u.setfRFriendList(new HashSet(Arrays.asList(nList.split(","))));
            int lastSeenIdx = cursor.getColumnIndex("my_info_last_seen");
            if(lastSeenIdx>=0){
                int lastSeen = cursor.getInt(lastSeenIdx);
                if(lastSeen>=0)
                    u.setLastSeen(lastSeen);
            }
            u.setNewGroup(
                    GsonHolder.akGson().fromJson(newGroup,
                            new TypeToken<List<OrgDepBean>>(){
                            }.getType()
                    )
            );
        } catch (Exception e) {
            Log.i(TAG, "getLocalUserMe error is " + e.getMessage());
            AkeyChatUtils.logException(e);
        }
        return u;
    }

    private static String getSyncVerCode(Cursor cursor, int index){
        return cursor.getString(cursor.getColumnIndex("sync_ver_code"));
    }

    /**
     * The JID is fixed as "customerservice@" plus the own domain. The pinyin fields are "@", the
     * department is 0, and the sort number is the smallest float value.
     */
    private static User buildAKeyAssistantUser(Cursor cursor, int index){
        User user = new User();
        user.setName(cursor.getString(cursor
                .getColumnIndex("akey_assistant_name")));
        user.setJID("customerservice@" + AppConfigManager.getInstance().getServer().getXmppDomain());
        user.setGender(cursor.getString(cursor
                .getColumnIndex("akey_assistant_gender")));
        user.loadNicknameAndNamePY(cursor.getString(cursor
                .getColumnIndex("akey_assistant_nickname")), "@", "@", "1", "@", null);
        user.setRemark(cursor
                .getString(cursor
                        .getColumnIndex("akey_assistant_remark")));
        user.setRegion(cursor.getString(cursor
                .getColumnIndex("akey_assistant_location")));
        user.setHeadImgOrignal(cursor
                .getString(cursor
                        .getColumnIndex("akey_assistant_avatar_url")));
        user.setHeadImgThumb(cursor
                .getString(cursor
                        .getColumnIndex("akey_assistant_thumbnail_url")));
        user.setVersionCode(cursor
                .getLong(cursor
                        .getColumnIndex("akey_assistant_ver_code")));
        user.setStick(cursor.getLong(cursor.getColumnIndex("stick")));
        user.setmDepartment(0L);
        user.setmSortNumber(-Float.MAX_VALUE);
        return user;
    }

    /**
     * A null list means all friends except the assistant and feedback accounts. An empty list
     * becomes Observable.empty, so no IQ is sent and the observer only completes.
     */
    private ObservableSource<List<String>> getFriendNamesObservable(List<String> names) {
        if (names == null) {
            names = getFriendNamesExceptAKAssistantAndFeedBack();
        }
        return names.isEmpty() ? Observable.empty() : Observable.just(names);
    }

    /**
     * A null response completes with no item; any other reply type ends with SERVER_INTERNAL_ERR.
     */
    private static void emitApprovalList(Stanza packet, ObservableEmitter e) {
        if (packet instanceof GetApprovalListIQ) {
            Akeychat.GetApprovalListResponse response = ((GetApprovalListIQ) packet).getMResponse();
            if (response != null) {
                e.onNext(response.getInfoList());
            }
            e.onComplete();
        } else {
            Log.w(TAG, "illegal pack");
            e.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
        }
    }

    private static ObservableSource createApprovalObservable(Stanza packet) {
        return Observable.create(e -> emitApprovalList(packet, e));
    }

    /**
     * Each stranger is built with a null source, so it is also registered in the check map and the
     * stranger cache.
     */
    private List generateStrangers(List strangers) {
        List list = new ArrayList();
        for (Object stranger : strangers) {
            User user = generateAStranger((Akeychat.StrangerInfo)stranger, null);
            if (user != null) {
                list.add(user);
            }
        }
        return list;
    }

    public boolean JudgeReadMsgCantSave(ChatMessage chatMessage) {
        return chatMessage != null && chatMessage.getAttachment() != null
                && chatMessage.getAttachment().isReadOnly();
    }

    /**
     * Keyed by the name's hash code in the sparse array; a later user with the same key replaces
     * the earlier one. Synchronized on the manager, like getOneStrangerByName.
     */
    public synchronized void addOneStrangerIntoRam(User user) {
        if (user == null || user.getName() == null) {
            Log.w(TAG, "u or name is null add failed");
            return;
        }

        getStrangerCache().put(user.getName().hashCode(), user);
    }

    /**
     * Returns -1 for null, for the signed-in user, and for a user whose display name without org
     * group is empty. Otherwise it updates the strangers row by name, or inserts one, and returns
     * the row count or row id.
     */
    public long addOneStrangerOrUpdateInDB(User user) {
        if (user == null || AppConfigManager.getInstance().getUsername().equals(user.getName())) {
            Log.w(TAG, "user is null or its me so save stranger failed.");
            return -1;
        }
        boolean exist = isStrangerExists(user.getName());
        ContentValues contentValues = getStrangerContentValues(user);
        if(TextUtils.isEmpty(DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(user))){
            return -1L;
        }
        if (exist) {
            return updateUserRows("strangers", contentValues, "stg_name=?",
                    new String[]{user.getName()});
        }
        return insert("strangers", contentValues);
    }

    public void addOneTempUser(User user) {
        if (user == null || user.getName() == null) {
            Log.w(TAG, "u or user name is null");
            return;
        }
        // Temporary users live in a separate array keyed by name hash and are read back with
        // getOneTempUser.
        sparseCache.put(user.getName().hashCode(), user);
    }

    //添加到已保存人员，添加到组织列表
    public void addOneUserIntoContacters(User user) {
        if (contacters != null) {
            if (user != null && user.getName() != null) {
                contacters.put(user.getName(), user);
                if (!AppConfigManager.isNeedHideCustomServiceUI() || !AkeyChatUtils.isAKeyAssistant(user.getJID())) {
                    if (!user.getName().equals("operator"))
                        addUserToOrgTree(user);
                }
            } else {
                Log.w(TAG, "user is null add into mFriendsMap failed:" + (user != null ? user.getName() : null));
            }
        } else {
            Log.w(TAG, "mFriendsMap is null add into mFriendsMap failed:" + user);
        }
    }

    /**
     * An already cached stranger is updated in place so existing references see the change; a new
     * one is cached. The database write queued afterwards uses the incoming user object.
     */
    public void addOrUpdateStrangerInRamAndDB(User user) {
        if (user == null || user.getName() == null || user.getName().equals(AppConfigManager.getInstance().getUsername())) {
            return;
        }
        User oldUser = getOneStrangerByName(user.getName(), false);
        if (oldUser == null) {
            addOneStrangerIntoRam(user);
        } else {
            updateOldUserByNewUser(oldUser, user);
        }
        saveStrangerIntoDB(user);
    }

    /**
     * The listener is removed before it is added, so repeated calls after reconnects never
     * register it twice.
     */
    public void addPresenceListener() {
        Roster roster = ConnectionManager.Companion.getInstance().getRoster();
        if (roster == null) {
            Log.w(TAG, "roster is null");
            return;
        }
        if (presenceListener == null) {
            presenceListener = new UserPresenceListener();
        } else {
            roster.removePresenceEventListener(presenceListener);
        }
        roster.addPresenceEventListener(presenceListener);
    }

    /**
     * contains uses equals, so the same object, or one equal to it, is not added twice.
     */
    public void addSelectedUserIntoList(Object user) {
        if (pendingList == null) {
            pendingList = new ArrayList();
        }
        if (!pendingList.contains(user)) {
            pendingList.add(user);
        }
    }

    /**
     * Creates the map on first use; entries are keyed by user name and replace earlier ones.
     */
    public void addStgIntoCheckMap(User user) {
        if(userMap == null) {
            userMap = new ConcurrentHashMap();
        }
        if (user == null)
            return;
        userMap.put(user.getName(), user);
    }

    /**
     * Queued on MessageManager's database handler; the task runs later there, not on the caller's
     * thread.
     */
    public void addUserManagerWork(Handler dbWorkTask) {
        MessageManager.getInstance().addDBHandler(dbWorkTask);
    }

    /**
     * A configured automatic option wins over the user's own auto-cancel time.
     */
    public int autoCancelTime() {
        return AppConfigManager.getInstance().isAutoCancel() ? AppConfigManager.getInstance().getAutoCancelOption() : PrivateInfoManager.Companion.getInstance().getUserAutoCancelTime();
    }

    public void batchDeleteLocalUsersNoWork(List<String> users) {
        if (database != null && users != null) {
            getDbHelper().deleteByField("contacts", "contact_name", users);
        } else {
            Log.w(TAG, "some var is null,del-local-usrs-failed");
        }
    }

    public long[] batchSaveFriendWithoutWorker(List<ContentValues> contentValuesList) {
        return getDbHelper().insert("contacts", contentValuesList);
    }

    public void batchSaveStranger(final ArrayList<?> stragers) {
        UserManager userManager = this;
        addUserManagerWork(() -> userManager.batchSaveStrangerWithoutWorker(stragers));
    }

    /**
     * The element type is decided by the first element: User lists read users directly, and
     * GroupUser lists read each group user's user. Nulls and the signed-in user are skipped. All
     * rows go in one insert call.
     */
    public void batchSaveStrangerWithoutWorker(ArrayList<?> list) {
        if (database != null && list != null && list.size() > 0) {
            long currentTimeMillis = System.currentTimeMillis();
            ArrayList contentValuesList = new ArrayList();
            Object obj = list.get(0);
            if (obj instanceof User) {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    User user = (User) it.next();
                    if (user != null && !AppConfigManager.getInstance().getUsername().equals(user.getName())) {
                        contentValuesList.add(getStrangerContentValues(user));
                    }
                }
            } else if (obj instanceof GroupUser) {
                Iterator it2 = list.iterator();
                while (it2.hasNext()) {
                    GroupUser groupUser = (GroupUser) it2.next();
                    if (groupUser != null && !AppConfigManager.getInstance().getUsername().equals(groupUser.getName())) {
                        contentValuesList.add(getStrangerContentValues(groupUser.getUser()));
                    }
                }
            }
            getDbHelper().insert("strangers", contentValuesList);
            Log.i(TAG, "batch save-stg consume time:" + (System.currentTimeMillis() - currentTimeMillis) + ",size:" + list.size());
        }
    }

    /**
     * The list goes through map when subscribed, so the request is sent only then, on the
     * subscriber's thread.
     */
    public Observable<Akeychat.ChangeBlockUserResponse> blockUser(ArrayList<String> users) {
        UserManager userManager = this;
        return Observable.just(users).map(users2 -> userManager.addBlockUsers(users, users2));
    }

    public Observable<Akeychat.ChangeBlockUserResponse> cancelBlockUser(String user) {
        UserManager userManager = this;
        return Observable.just(user).map(user2 -> userManager.removeBlockUser(user2));
    }

    /**
     * Runs only when both the pending request and its observer exist. It waits on an io thread
     * until online, subscribes to the pending request, holds the result 1.5 seconds, fails after
     * 30 seconds in total, and delivers on the main thread.
     */
    public void checkRequestAddFriend() {
        if (autoAddFriendObservable != null && AkeyChatUtils.autoAddFriendObserver != null) {
            UserManager userManager = this;
            Observable.<String>create(e -> UserManager.waitUntilOnline(e))
                    .<Akeychat.OpBaseResult>flatMap(name -> userManager.getListObservable(name))
                    .map(orgNameList -> delayResult(orgNameList))
                    .subscribeOn(Schedulers.io()).timeout(30, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(AkeyChatUtils.autoAddFriendObserver);
        }
    }

    public void checkUserMe() {
        String myName = AppConfigManager.getInstance().getUsername();
        // Reloads from the database when there is no user yet, or when the JID built from the
        // configured name differs, such as after the account or server changed.
        if (myUser == null || !getJidByName(myName).equals(myUser.getJID())) {
            Log.w(TAG, "userMe is null or should be reinitialize!");
            myUser = getLocalUserMe(AppConfigManager.getInstance().getUsername());
        }
    }

    public void clearAllSelectedUserInList() {
        if (pendingList != null) {
            pendingList.clear();
        }
    }

    /**
     * The observer is disposed and dropped only when it holds a disposable; the pending request is
     * always cleared.
     */
    public void clearAutoAddFriendRequest() {
        if (AkeyChatUtils.autoAddFriendObserver != null) {
            if (AkeyChatUtils.autoAddFriendObserver.disposable != null) {
                if (!AkeyChatUtils.autoAddFriendObserver.disposable.isDisposed()) {
                    AkeyChatUtils.autoAddFriendObserver.disposable.dispose();
                }
                AkeyChatUtils.autoAddFriendObserver = null;
            }
        }
        //清空观察函数
        autoAddFriendObservable = null;
    }

    /**
     * Drops nodes without a user, leaving only user nodes; notifyOrganizationsDataSetUpdated calls
     * this before adding users again.
     */
    public void clearOrgNodes() {
        if (orgNodes != null) {
            Iterator iterator = orgNodes.entrySet().iterator();
            while (iterator.hasNext()) {
                if (((OrgNode) ((Map.Entry) iterator.next()).getValue()).getmUser() == null) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Unlike clearAllSelectedUserInList, this also drops the list, so getSelectedUserList creates
     * a new one.
     */
    public void clearSelectedUserList() {
        if (pendingList != null) {
            pendingList.clear();
            pendingList = null;
        }
    }

    public void clearSelectedUsers() {
        departmentUsers = null;
    }

    /**
     * Moves the user's node to the root instead of deleting it.
     */
    public void clearUserOrgByUser(String uName) {
        OrgNode node;
        if (TextUtils.isEmpty(uName))
            return;
        node = (OrgNode) orgNodes.get(uName);
        if (node == null) {
            return;
        }
        node.mParentId = "0";
    }

    /**
     * A JID is turned into a cache key first. Example: "u1@" plus the own domain gives "u1", while
     * a JID on another server gives "u1#" plus that server's id. Plain names are looked up
     * unchanged.
     */
    public boolean contactersContainsKey(String name) {
        boolean result = false;
        if (name != null && contacters != null) {
            if (name.contains("@")) {
                String currentServerDomain = AppConfigManager.getInstance().getCurrentServerDomain();
                if (!TextUtils.isEmpty(currentServerDomain) && !name.contains(currentServerDomain)) {
                    name = getInstance().getUserNameByJid(name);
                } else {
                    name = getUserNameByJid(name);
                }
            }
            if (contacters.get(name) != null) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Sends a subscribe presence carrying the status text; an unparsable JID or a missing roster
     * or connection returns without sending.
     */
    public void createSubscriber(String username, String nick, String status) throws XMPPException {
        AbstractXMPPConnection connection = ConnectionManager.Companion.getInstance().getConnection();
        Roster roster = ConnectionManager.Companion.getInstance().getRoster();
        BareJid bareJid = null;
        try {
            bareJid = JidCreate.bareFrom(username);
        } catch (XmppStringprepException e1) {
            e1.printStackTrace();
            return;
        }
        if (roster == null || connection == null) {
            Log.w(TAG, "roster is null");
            return;
        }
        try {
            Presence temp_presence = new Presence(Presence.Type.subscribe);
            temp_presence.setTo(bareJid);
            temp_presence.setStatus(status);
            ConnectionManager.Companion.getInstance().sendPresence(temp_presence);
            Log.i(TAG, "createSubscriber tips:" + status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delUserLocal(String userName) {
        deleteUserByField("contacts", "contact_name", userName);
    }

    public int deleteOneStrangerFromDB(String key) {
        return deleteUserByField("strangers", "stg_name", key);
    }

    public void deleteStrangersFromDB(ArrayList<String> list) {
        deleteUsersByField("strangers", "stg_name", list);
    }

    /**
     * Closes the database, clears the friend, stranger and phone-contact caches and sets them to
     * null. getStrangerCache reloads strangers on its next call.
     */
    public void destroy() {
        if (database != null) {
            database.closeDatabase(null);
            database = null;
        }
        if (contacters != null) {
            contacters.clear();
            contacters = null;
        }
        if (sparseUsers != null) {
            sparseUsers.clear();
            sparseUsers = null;
        }
        if (extraCache != null) {
            extraCache.clear();
            extraCache = null;
        }
    }


    /**
     * The friend is keyed "username#serverId" for other servers. A friend not in the cache is
     * taken from the stranger cache and moved into the friend cache before filling. A cached
     * version code higher than the response's returns null with nothing changed. Fields are copied
     * only when present in the response.
     */
    public User generateAFriend(Akeychat.UserPublicSyncResponse response){
        if (response==null) {
            return null;
        }
        String nick_name = response.getUsername();
        if(response.hasServerId()){
            nick_name = nick_name+"#"+response.getServerId();
        }
        User friend = getContacterByUserName(nick_name);
        if(friend == null){
            friend = getOneStrangerByName(nick_name,true);
            addOneUserIntoContacters(friend);
        }

        if(response.hasVersioncode()){
            if(friend.getVersionCode()>response.getVersioncode()){
                Log.w("UserManager","give up update,cur ver_code:"+friend.getVersionCode()+",targer ver-code:"+response.getVersioncode());
                return null;
            }
            friend.setVersionCode(response.getVersioncode());
        }
        if(response.hasUsername()){
            // The plain username is set here; the "#serverId" suffix is added again at the end, so
            // the name matches the lookup key. Example: "u1" from server "s2" ends as "u1#s2".
            friend.setName(response.getUsername());
            friend.setJID(getJidByName(friend.getName()));
        }
        if(response.hasNickname()){
            friend.setNickName(response.getNickname());
        }
        // A missing role keeps the current one, and uses the default role only when none is set.
        if (response.hasUserRoleId())
            friend.setUser_role_id(response.getUserRoleId());
        else
            if(TextUtils.isEmpty(friend.getUser_role_id()))
                friend.setUser_role_id(Role.DEFAULT);
        if(response.hasSex()){
            friend.setGender(response.getSex().toString());
        }
        if(response.hasRemark()){
            friend.setRemark(response.getRemark());
        }
        if(response.hasRegion()){
            friend.setRegion(response.getRegion());
        }
        if(response.hasPhotoThumbUrl()){
            friend.setHeadImgThumb(response.getPhotoThumbUrl());
        }
        if(response.hasPhotoOriginalUrl()){
            friend.setHeadImgOrignal(response.getPhotoOriginalUrl());
        }
        if(response.hasBindingId())
            friend.setBindingID(response.getBindingId());
        if (response.hasAppPlt()){
            friend.setmPlatform(response.getAppPlt().toString());
        }
        if(response.hasAppVer()){
            friend.setAppVer(response.getAppVer());
        }
        if (response.hasShowPhoneSwitch()){
            friend.setShowPhoneNumber(Boolean.toString(response.getShowPhoneSwitch()));
        }

        // Present means set; an explicit empty flag clears it to ""; otherwise the current value
        // is kept.
        if (response.hasAkeyid()) {
            friend.setAkeyId(response.getAkeyid());
        } else if (response.hasSetAkeyidEmpty()) {
            friend.setAkeyId("");
        } else {
            Log.w("UserManager", "no akey id:"+friend.getName());
        }

        if (response.hasPasscode()){
            friend.setPasscodeSwitch(response.getPasscode());
        }
        if(response.hasScreenshotPunish()){
            friend.setScreenShotPunish(response.getScreenshotPunish());
        }

        // Setting the department also refreshes the organisation names and moves the user's node
        // in the tree.
        if(response.hasDepartmentId()){
            friend.setmDepartment(response.getDepartmentId());
            inflateUserDepartmentInfoAfterSetDepartmentId(friend,true);
        }
        if(response.hasGroup()){
            friend.setmGroup(response.getGroup());
        }
        if(response.hasSortNumber()){
            friend.setmSortNumber(response.getSortNumber());
        }
        if(response.hasPublicKeyBundle()){
            friend.setmPubKeyBundle(response.getPublicKeyBundle());
        }
        if(response.hasDuty()){
            friend.setDuty(response.getDuty());
        }
        if (response.hasLabel()){
            friend.setLabel(response.getLabel());
            friend.formatLabels();
        }
        if (response.hasPhonenumber()){
            friend.setPhone(response.getPhonenumber());
        }
        if (response.hasWeixinNickname()){
            friend.setWeChatNick(response.getWeixinNickname());
        }
        if (response.hasEmailAddress()){
            friend.setEmailAddress(response.getEmailAddress());
        }
        if (response.hasThurayaId()){
            friend.setThurayaId(response.getThurayaId());
        }
        if (response.hasBeidouId()){
            friend.setBdsId(response.getBeidouId());
        }
        if (response.hasWhatsappId()){
            friend.setWhatsAppId(response.getWhatsappId());
        }
        if (response.hasUserStatus()){
            friend.setAccountStatus(response.getUserStatus().name());
        }

        if(response.getNewGroupList().size() > 0){
            List<Akeychat.GroupInfo> newGroup = response.getNewGroupList();
            List<OrgDepBean> orgList = new ArrayList<>();
            for (Akeychat.GroupInfo group : newGroup) {
                OrgDepBean orgDepBean = new OrgDepBean(group.getDepartmentId(), group.getDuty());
                orgList.add(orgDepBean);
            }
            friend.setNewGroup(orgList);
        }

        if (response.hasServerId()){
            String currentServer = response.getServerId();
            friend.setName(friend.getName()+"#"+currentServer);
            friend.setJID(AppConfigManager.getInstance().getJidByNameForOtherServer(friend.getName()));
        }

        if (response.hasUserLastSeenOpt()){
            friend.setLastSeen(response.getUserLastSeenOpt().getNumber());
        }
        return friend;
    }

    /**
     * Reuses the cached assistant, or a new user, and always gives it the customer-service JID.
     * The sort number is the smallest float value. A response without a username returns null.
     */
    public User generateAKAssistantInfoSyncResponse(Akeychat.AkeyXiaomiSyncResponse response){
        if(response == null){
            Log.w("UserManager","akey xiaomi response is null.");
            return null;
        }
        Log.d("UserManager", "Customer Service info response :" +   response.getVersioncode() + "" + " " +response.getUsername());
        String userName = response.getUsername();
        User AccountAssistantInfo = getContacterByUserName(userName);
        if(AccountAssistantInfo == null){
            AccountAssistantInfo = new User();
            AccountAssistantInfo.setName(userName);
        }
        AccountAssistantInfo.setJID("customerservice@"+AppConfigManager.getInstance().getServer().getXmppDomain());

        if(response.hasUsername()){
            AccountAssistantInfo.setName(response.getUsername());
            if(response.hasVersioncode()){
                AccountAssistantInfo.setVersionCode(response.getVersioncode());
            }

            if(response.hasIsNickChanged()){
                AccountAssistantInfo.setCustomShowServerName(response.getIsNickChanged());
            }

            if(response.hasNickname()){
                AccountAssistantInfo.loadNicknameAndNamePY(response.getNickname(),"@","@","1","@",null);
            }


            if(response.hasSex()){
                AccountAssistantInfo.setGender(response.getSex().name());
            }
            if(response.hasRemark()){
                AccountAssistantInfo.setRemark(response.getRemark());
            }
            if(response.hasRegion()){
                AccountAssistantInfo.setRegion(response.getRegion());
            }
            if(response.hasPhotoThumbUrl()){
                AccountAssistantInfo.setHeadImgThumb(response.getPhotoThumbUrl());
            }
            if(response.hasPhotoOriginalUrl()){
                AccountAssistantInfo.setHeadImgOrignal(response.getPhotoOriginalUrl());
            }
            AccountAssistantInfo.setmSortNumber(-3.4028235E38F);
            Log.d("UserManager", "Customer Service :" + AccountAssistantInfo.toString());

        }else{
            Log.w("UserManager","do not has a user name,"+response.toString());
            return null;
        }
        return AccountAssistantInfo;
    }

    /**
     * With a non-null source the stranger stays detached. With null it is registered in the check
     * map and the stranger cache before filling, so the cached object receives the fields set
     * here. It is always a new User, so an earlier cached object with the same key is replaced. A
     * missing or empty role becomes the default role.
     */
    public User generateAStranger(Akeychat.StrangerInfo response, String from){
        if(response == null){
            return null;
        }
        User stranger = null;
        if(from!=null) {
            stranger = new User();
            stranger.setName(response.getUsername());
            stranger.setJID(getJidByName(response.getUsername()));
        }else{
            stranger = new User();
            stranger.setName(response.getUsername());
            stranger.setJID(getJidByName(response.getUsername()));
            addStgIntoCheckMap(stranger);
            addOneStrangerIntoRam(stranger);
        }
        if(response.hasNickname()){
            stranger.setNickName(response.getNickname());
        }
        if(response.hasSex()){
            stranger.setGender(response.getSex().toString());
        }

        if(response.hasRemark()){
            stranger.setRemark(response.getRemark());
        }
        if(response.hasRegion()){
            stranger.setRegion(response.getRegion());
        }
        if(response.hasPhotoThumbUrl()){
            stranger.setHeadImgThumb(response.getPhotoThumbUrl());
        }
        if(response.hasPhotoOriginalUrl()){
            stranger.setHeadImgOrignal(response.getPhotoOriginalUrl());
        }
        if (response.hasAkeyid()) {
            stranger.setAkeyId(response.getAkeyid());
        } else if (response.hasSetAkeyidEmpty()) {
            stranger.setAkeyId("");
        }
        if (response.hasDepartmentId()) {
            stranger.setmDepartment(response.getDepartmentId());
            inflateUserDepartmentInfoAfterSetDepartmentId(stranger, false);
        }
        if (response.hasGroup())
            stranger.setmGroup(response.getGroup());
        if (response.hasSortNumber())
            stranger.setmSortNumber(response.getSortNumber());
        if (response.hasDuty())
            stranger.setDuty(response.getDuty());
        if (response.hasUserRoleId() && !TextUtils.isEmpty(response.getUserRoleId()))
            stranger.setUser_role_id(response.getUserRoleId());
        else
            stranger.setUser_role_id(Role.DEFAULT);
        if (response.hasUserStatus()){
            stranger.setAccountStatus(response.getUserStatus().name());
        }
        if (response.getNewGroupList().size()>0){
            List<Akeychat.GroupInfo> newGroup = response.getNewGroupList();
            List<OrgDepBean> orgList = new ArrayList<>();
            for (Akeychat.GroupInfo group : newGroup) {
                OrgDepBean orgDepBean = new OrgDepBean(group.getDepartmentId(), group.getDuty());
                orgList.add(orgDepBean);
            }
            stranger.setNewGroup(orgList);
        }
        return stranger;
    }

    /**
     * Returns null when the stranger is already cached, so repeated names yield no row. Otherwise
     * a new stranger is cached, filled from the response and returned as strangers-table values
     * for a batch insert.
     */
    public ContentValues generateAStrangerToSave(Akeychat.StrangerInfo response){
        if(response == null){
            return null;
        }
        ContentValues contentValues = null;
        String username = response.getUsername();
        if (getInstance().getOneStrangerByName(username,false)!=null) {
            return contentValues;
        }

        User stranger = new User();
        stranger.setName(username);
        stranger.setJID(getJidByName(username));
        addOneStrangerIntoRam(stranger);
        if(response.hasNickname()){
            stranger.setNickName(response.getNickname());
        }
        if(response.hasSex()){
            stranger.setGender(response.getSex().toString());
        }
        if(response.hasRemark()){
            stranger.setRemark(response.getRemark());
        }
        if(response.hasRegion()){
            stranger.setRegion(response.getRegion());
        }
        if(response.hasPhotoThumbUrl()){
            stranger.setHeadImgThumb(response.getPhotoThumbUrl());
        }
        if(response.hasPhotoOriginalUrl()){
            stranger.setHeadImgOrignal(response.getPhotoOriginalUrl());
        }
        if (response.hasAkeyid()) {
            stranger.setAkeyId(response.getAkeyid());
        } else if (response.hasSetAkeyidEmpty()) {
            stranger.setAkeyId("");
        }
        if (response.hasDepartmentId()) {
            stranger.setmDepartment(response.getDepartmentId());
            inflateUserDepartmentInfoAfterSetDepartmentId(stranger, false);
        }
        if (response.hasGroup())
            stranger.setmGroup(response.getGroup());
        if (response.hasSortNumber())
            stranger.setmSortNumber(response.getSortNumber());
        if (response.hasDuty())
            stranger.setDuty(response.getDuty());
        if (response.hasUserRoleId() && !TextUtils.isEmpty(response.getUserRoleId()))
            stranger.setUser_role_id(response.getUserRoleId());
        else
            stranger.setUser_role_id(Role.DEFAULT);
        if (response.hasUserStatus()){
            stranger.setAccountStatus(response.getUserStatus().name());
        }
        if (!response.getNewGroupList().isEmpty()) {
            Log.debug("UserManager","here:"+response.getNewGroupList().toString());
            List<Akeychat.GroupInfo> newGroup = response.getNewGroupList();
            List<OrgDepBean> orgList = new ArrayList<>();
            for (Akeychat.GroupInfo group : newGroup) {
                OrgDepBean orgDepBean = new OrgDepBean(group.getDepartmentId(), group.getDuty());
                orgList.add(orgDepBean);
            }
            stranger.setNewGroup(orgList);
        }
        contentValues = getStrangerContentValues(stranger);
        return contentValues;
    }

    /**
     * Creates myUser when needed and fills it only when the response has a username; otherwise it
     * returns null. The JID uses the own domain. Friend screenshot-punish entries update two sets:
     * a readonly value of true removes the name from the read-only set and false adds it; a
     * screenshot value of true adds the name to the other set and false removes it.
     */
    public User generateUserMePublicInfoBySyncResponse(Akeychat.UserPublicSyncResponse response){
        if(response==null){
            return null;
        }
        List<String> blockContacter = new ArrayList<>();
        if(myUser==null){
            myUser = new User();
            Log.i("UserManager","new user me obj in sync-me:"+myUser.hashCode());
        }
        if(response.hasUsername()){
            myUser.setName(response.getUsername());
            myUser.setJID(myUser.getName() + "@" + AppConfigManager.getInstance().getServer().getXmppDomain());
            if(response.hasVersioncode()){
                myUser.setVersionCode(response.getVersioncode());
            }
            if(response.hasNickname()){
                myUser.setNickName(response.getNickname());
            }
            if(response.hasSex()){
                myUser.setGender(response.getSex().name());
            }
            if(response.hasRemark()){
                myUser.setRemark(response.getRemark());
            }
            if(response.hasRegion()){
                myUser.setRegion(response.getRegion());
            }
            if(response.hasPhotoThumbUrl()){
                myUser.setHeadImgThumb(response.getPhotoThumbUrl());
            }
            if(response.hasPhotoOriginalUrl()){
                myUser.setHeadImgOrignal(response.getPhotoOriginalUrl());
            }
            if(response.hasBindingId())  myUser.setBindingID(response.getBindingId());
            if(response.hasPublicKey()) myUser.setPublicKey(response.getPublicKey());
            if(response.hasShowPhoneSwitch()){
                myUser.setShowPhoneNumber(response.getShowPhoneSwitch()+"");
            }

            if (response.hasAkeyid()) {
                myUser.setAkeyId(response.getAkeyid());
                // Only the Base64 form of the akey id is logged.
                Log.i("UserManager", "my akey id is:" + Base64Codec.encodeBytes(response.getAkeyid().getBytes()));
            } else if (response.hasSetAkeyidEmpty()) {
                myUser.setAkeyId("");
            } else {
                Log.i("UserManager", "my akey id is empty");
            }

            if (response.hasPasscode()){
                myUser.setPasscodeSwitch(response.getPasscode());
            }

            if(response.hasScreenshotPunish()){
                myUser.setScreenShotPunish(response.getScreenshotPunish());
            }
            if(response.hasDepartmentId()){
                myUser.setmDepartment(response.getDepartmentId());
                inflateUserDepartmentInfoAfterSetDepartmentId(myUser,true);
            }
            if(response.hasGroup()){
                myUser.setmGroup(response.getGroup());
            }
            if(response.hasSortNumber()){
                myUser.setmSortNumber(response.getSortNumber());
            }
            if(response.hasPublicKeyBundle()){
                myUser.setmPubKeyBundle(response.getPublicKeyBundle());
            }
            if(response.hasDuty()){
                myUser.setDuty(response.getDuty());
            }
            if (response.hasLabel()){
                myUser.setLabel(response.getLabel());
                myUser.formatLabels();
            }
            if (response.hasPhonenumber()){
                String phone = response.getPhonenumber();
                myUser.setPhone(phone);
            }
            if (response.hasWeixinNickname()){
                myUser.setWeChatNick(response.getWeixinNickname());
            }
            if (response.hasEmailAddress()){
                myUser.setEmailAddress(response.getEmailAddress());
            }
            if (response.hasThurayaId()){
                myUser.setThurayaId(response.getThurayaId());
            }
            if (response.hasBeidouId()){
                myUser.setBdsId(response.getBeidouId());
            }
            if (response.hasWhatsappId()){
                myUser.setWhatsAppId(response.getWhatsappId());
            }

            if(response.getNewGroupList().size() > 0){
                List<Akeychat.GroupInfo> newGroup = response.getNewGroupList();
                List<OrgDepBean> orgList = new ArrayList<>();
                for (Akeychat.GroupInfo group : newGroup) {
                    OrgDepBean orgDepBean = new OrgDepBean(group.getDepartmentId(), group.getDuty());
                    orgList.add(orgDepBean);
                }
                myUser.setNewGroup(orgList);
            }

            if (response.hasUserRoleId()) {
                myUser.setUser_role_id(response.getUserRoleId());
            }else{
                myUser.setUser_role_id(Role.DEFAULT);
            }

            Log.debug("qzt值",response.toString());
            if(response.getFriendReadonlyScreenshotPunishCount()>0){
                for (Akeychat.FriendReadonlyScreenshotPunish readonlyScreenshotPunish : response.getFriendReadonlyScreenshotPunishList()) {
                    Log.debug("qzt值",readonlyScreenshotPunish.toString());
                    if(readonlyScreenshotPunish.getValue()){
                        myUser.getfRFriendList().remove(readonlyScreenshotPunish.getUsername());
                    }else{
                        myUser.getfRFriendList().add(readonlyScreenshotPunish.getUsername());
                    }
                }

            }
            if(response.getFriendScreenshotPunishCount()>0){
                for (Akeychat.FriendScreenshotPunish screenshotPunish : response.getFriendScreenshotPunishList()) {
                    if(screenshotPunish.getValue()){
                        myUser.getfFriendList().add(screenshotPunish.getUsername());
                    }else{
                        myUser.getfFriendList().remove(screenshotPunish.getUsername());
                    }
                }
            }
            if (response.hasUserLastSeenOpt())
                myUser.setLastSeen(response.getUserLastSeenOpt().getNumber());
            return myUser;
        }
        return null;
    }

    /**
     * 向服务器查询用户的基本信息（请求类）
     */
    public UserBasicQuery getAStrangerFromServer(String userName) {
        UserBasicQuery response = null;
        UserBasicQuery queryRequest = new UserBasicQuery(userName);
        XMPPConnection xmppConnection = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        if (xmppConnection == null) {
            Log.w("UserManager", "connection is null query user failed");
            return response;
        }
        StanzaCollector  collector = xmppConnection.createStanzaCollector(new StanzaIdFilter(queryRequest.getStanzaId()));
        try {
            xmppConnection.sendStanza(queryRequest);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager", "encounter excp(fail) when query user ");
            return response;
        }

        try {
            response = (UserBasicQuery) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
            if (response == null) {
                Log.w("UserManager", "response is null when  query user result");
                return response;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager", "encounter excp(fail) whenquery user result");
            return response;
        }

        return response;
    }

    /**
     * 生成别名列表
     */
    public List<Akeychat.UserPrivateWithString> getAliasList(){
        List<Akeychat.UserPrivateWithString> userPrivateWithStringList = new ArrayList<>();
        Map contacterMap = contacters;
        if(contacterMap==null){
            Log.w("UserManager","contacter is null get null push status list");
            return userPrivateWithStringList;
        }
        Iterator userNames = contacterMap.keySet().iterator();
        Akeychat.UserPrivateWithString.Builder userPrivateWithStringBuilder = Akeychat.UserPrivateWithString.newBuilder();
        while (userNames.hasNext()){
            String name = (String)userNames.next();
            if("customerservice".equals(name)){
                Log.w("UserManager","akey xiaomi do not need caculate alias");
                continue;
            }
            User friend = (User)contacterMap.get(name);
            if(friend==null){
                Log.w("UserManager","sorry his("+name+") info is null,skit him/her");
                continue;
            }
            String showName = friend.getRemarkNickName();
            if(TextUtils.isEmpty(showName)){
                continue;
            }
            userPrivateWithStringBuilder.clear();
            userPrivateWithStringBuilder.setWithId(getJidByName(name));
            userPrivateWithStringBuilder.setValue(showName);
            userPrivateWithStringList.add(userPrivateWithStringBuilder.build());
        }
        return userPrivateWithStringList;
    }
    private Map strangersToCheck;
    /**
     * Organisation tree nodes keyed by user name; each node's mParentId is a department id, or "0"
     * for the root.
     */
    private ConcurrentMap<String, OrgNode> orgNodes;
    /**
     * Users, group users and groups picked in a multi-select screen; created on demand.
     */
    private ArrayList<Object> pendingList;
    /**
     * The friend cache, keyed by user name, with "#serverId" appended for friends on other
     * servers.
     */
    private ConcurrentHashMap<String, User> contacters = null;
    private List<User> departmentUsers = null;
    /**
     * Stranger cache keyed by the name's hash code; null until getStrangerCache loads it.
     */
    private SparseArray<User> sparseUsers = null;
    private SparseArray<User> sparseCache = new SparseArray<User>();//tmp user cache

    /**
     * Phone numbers from the device address book mapped to display names; filled by
     * initPhoneContacts.
     */
    private Map<String, String> extraCache = null;
    private SparseArray<User> sparseStatus = null;//unsubscribe contact cache
    /**
     * 一个用户的 Resource 列表
     */
    private ArrayMap<BareJid, HashSet<Resourcepart>> resourcesByJid = new ArrayMap<>();
    /**
     * Last-seen data for strangers, keyed by user name; read by getUserLastSeenStatus.
     */
    HashMap<String, UserLastSeenData> indexMap = new HashMap<>();

    /**
     * Returns one ordered list. Non-root user nodes come first, then nodes without a user, both
     * sorted with UserSortComparator. Root users with a sort number follow, then the other root
     * users, then "#" users. The local list collects nodes without a user and is not returned
     * itself.
     */
    public ArrayList<OrgNode> getAllOrgList() {
        ArrayList<OrgNode> list = new ArrayList();
        if (orgNodes == null) {
            Log.w("UserManager", "empty nodes");
            return list;
        }
        ArrayList<OrgNode> userNodes = new ArrayList<>();
        ArrayList<OrgNode> depNodes = new ArrayList<>();
        Iterator<String> iterator = orgNodes.keySet().iterator();
        contactList = new ArrayList<>();
        hashNodes = new ArrayList<>();
        groupList = new ArrayList<>();
        while (iterator.hasNext()) {
            OrgNode orgNode = orgNodes.get(iterator.next());
            if (orgNode != null && orgNode.getmUser() == null) {
                list.add(orgNode);
            } else if (orgNode != null && orgNode.getmUser() != null) {
                if ("0".equals(orgNode.mParentId)) {
                    classifyNode(orgNode);
                } else {
                    userNodes.add(orgNode);
                }
            }
        }
        depNodes.addAll(list);
        Collections.sort(depNodes, new UserSortComparator());
        Collections.sort(userNodes, new UserSortComparator());
        Collections.sort(contactList, new OrgNodeUserComparator(1));
        Collections.sort(groupList, new OrgNodeUserComparator(0));
        userNodes.addAll(depNodes);
        userNodes.addAll(contactList);
        userNodes.addAll(groupList);
        userNodes.addAll(hashNodes);
        return userNodes;
    }

    @Deprecated
    public Flowable<ArrayList<OrgNode>> getAllOrgListWithRx() {
        return Flowable.just(getAllOrgList());
    }

    public OrgNode getOrgNode(String jid) {
        return orgNodes.get(jid);
    }

    /**
     * Desktop wins over phone, and phone over a bare online resource. Resources starting with
     * "desktop." count as desktop, and any other non-empty resource as phone. A JID with no
     * tracked resources reads as offline.
     */
    public String getAvailablePlatform(String jid) {
        if (TextUtils.isEmpty(jid)) {
            return StringUtils.getStrByResId(StringResourceIds.offline);
        }
        HashSet<Resourcepart> resources = resourcesByJid.get(getBareJid(jid));
        if (resources == null) {
            //没有进入该map的对象直接返回离线
            return StringUtils.getStrByResId(StringResourceIds.offline);
        }
        boolean online = false;
        boolean phoneOnline = false;
        boolean pcOnline = false;
        for (Resourcepart resource : resources) {
            String resourceStr = resource.toString();
            if (resourceStr.startsWith("desktop.")) {
                pcOnline = true;
            } else if (!TextUtils.isEmpty(resourceStr)) {//其他平台算手机
                phoneOnline = true;
            } else {
                online = true;
            }
        }

        if (pcOnline) {
            return StringUtils.getStrByResId(StringResourceIds.desktop_online);
        }
        if (phoneOnline) {
            return StringUtils.getStrByResId(StringResourceIds.phone_online);
        }
        if (online) {
            return StringUtils.getStrByResId(StringResourceIds.online);
        }
        return StringUtils.getStrByResId(StringResourceIds.offline);
    }
    public BlockData getBlockData() {
        if (null == blockData) {
            blockData = new BlockData(0L, 0L, new HashSet<String>());
        }
        return blockData;
    }

    /**
     * While the customer-service UI is hidden, the count excludes one entry, or two when
     * "operator" is cached. Example: 10 keys including "operator" give 8.
     */
    public int getContactCount() {
        if (null == contacters) {
            return 0;
        }
        //需要时隐藏掉客服号码
        if (AppConfigManager.isNeedHideCustomServiceUI()) {
            if (null == contacters.keySet() || 0 == contacters.keySet().size()) {
                return contacters.keySet().size();
            } else {
                if (contacters.containsKey("operator")) {
                    return contacters.keySet().size() - 2;
                } else {
                    return contacters.keySet().size() - 1;
                }
            }
        }
        return contacters.keySet().size();
    }

    public String getContactOperatorSessionId() {
        if (contactOperatorSessionId.isEmpty()) {
            User me = getUserMe();
            contactOperatorSessionId = me.getName() + "_operator";
        }
        return contactOperatorSessionId;
    }

    @Nullable
    public User getContacterByUserName(String userName) {
        if (contacters == null || userName == null) {
            Log.w("UserManager", "some var is null get user failed:" + contacters + "," + "name:" + userName);
            return null;
        }
        User user = (User) contacters.get(userName);
        return user;
    }

    public User getCurrentUserMeObject() {
        return myUser;
    }

    public int getFriendCount() {
        if (contacters == null) {
            return 0;
        }

        return contacters.size();
    }

    /**
     * One entry per cached friend except the assistant and the signed-in user. Optional strings
     * are set only when non-empty, because protobuf setters reject null values. The builder is
     * cleared and reused for each friend.
     */
    public List<Akeychat.UserPublicSyncResponse> getFriendInfoList() {
        if (null == contacters) {
            Log.w("UserManager", "mFriendsMap is null in get  friend info list");
            return null;
        }

        List<Akeychat.UserPublicSyncResponse> list = new ArrayList<>();
        Iterator<String> iterator = contacters.keySet().iterator();
        Akeychat.UserPublicSyncResponse.Builder builder = Akeychat.UserPublicSyncResponse.newBuilder();
        while (iterator.hasNext()) {
            String userName = iterator.next();
            User contacter = (User) contacters.get(userName);
            if (null == contacter) {
                Log.w("UserManager", "user info is null:" + userName);
                continue;
            }

            if ("customerservice".equals(contacter.getName())) {
                Log.w("UserManager", "its akey-xiaomi do not check in friends list ");
                continue;
            }
            if (AppConfigManager.getInstance().getUsername().equals(contacter.getName())) {
                Log.w("UserManager", "its me do not check in friends list ");
                continue;
            }
            builder.clear();
            contacter.getName();
            builder.setUsername(contacter.getName());
            builder.setVersioncode(contacter.getVersionCode());
            builder.setNickname(contacter.getNickName());
            builder.setSex(User.transformSex(contacter.getGender()));
            if (!TextUtils.isEmpty(contacter.getRemark())) {
                builder.setRemark(contacter.getRemark());
            }

            if (!TextUtils.isEmpty(contacter.getRegion())) {
                builder.setRegion(contacter.getRegion());
            }

            if (!TextUtils.isEmpty(contacter.getHeadImgThumb())) {
                builder.setPhotoThumbUrl(contacter.getHeadImgThumb());
            }
            if (!TextUtils.isEmpty(contacter.getHeadImgOrignal())) {
                builder.setPhotoOriginalUrl(contacter.getHeadImgOrignal());
            }

            if (!TextUtils.isEmpty(contacter.getBindingID())) {
                builder.setBindingId(contacter.getBindingID());
            }
            builder.setAppPlt(User.transformPlatform(contacter.getmPlatform()));
            if (!TextUtils.isEmpty(contacter.getAppVer())) {
                builder.setAppVer(contacter.getAppVer());
            }
            builder.setShowPhoneSwitch(contacter.isShowPhoneNumber());

            final String akeyId = contacter.getAkeyId();
            if (!TextUtils.isEmpty(akeyId)) {
                builder.setAkeyid(akeyId);
            }

            builder.setPasscode(contacter.getPasscodeSwitch());
            builder.setScreenshotPunish(contacter.isScreenShotPunish());
            builder.setDepartmentId(contacter.getmDepartment());
            final String group = contacter.getmGroup();
            if (!TextUtils.isEmpty(group)) {
                builder.setGroup(group);
            }
            builder.setSortNumber(contacter.getmSortNumber());
            list.add(builder.build());
        }
        return list;
    }

    public HashMap<String, UserLastSeenData> getFriendLastSeenDataHashMap() {
        return friendLastSeenData;
    }

    HashMap<String, UserLastSeenData> friendLastSeenData = new HashMap<>();

    /**
     * Throws before friends are loaded; the signed-in user is left out by JID.
     */
    public List<User> getFriendList() {
        if (null == contacters) {
            throw new RuntimeException("mFriendsMap is null");
        }
        List<User> userList = new ArrayList<>();
        Map<String, User> friendsMap = contacters;
        final Set<String> keySet = friendsMap.keySet();
        for (final String key : keySet) {
            User curUser = friendsMap.get(key);
            if (null != curUser && !isUserMebyJID(curUser.getJID())) {
                userList.add(curUser);
            }
        }
        return userList;
    }

    public List<User> getFriendListExceptAKAssistantAndFeedBack() {
        return getFriendListExceptAKAssistantAndFeedBack(null);
    }

    /**
     * Names of friends other than the assistant and feedback accounts, without duplicates; an
     * empty list is returned before friends are loaded.
     */
    public List<String> getFriendNamesExceptAKAssistantAndFeedBack() {
        List<String> list = new ArrayList<>();
        Map<String, User> friendsMap = contacters;
        if (friendsMap == null) {
            return list;
        }
        final Set<String> keySet = friendsMap.keySet();
        for (final String key : keySet) {
            User curUser = friendsMap.get(key);
            boolean akeyAssistant = AkeyChatUtils.isAKeyAssistant(curUser.getName());
            boolean feedBack = curUser.isFeedBackMaster();
            if (akeyAssistant || feedBack) {
                // 从好友列表中排除 akey assistant 和 feedback
            } else {
                if (!list.contains(curUser.getName())) {
                    list.add(curUser.getName());
                }
            }
        }
        return list;
    }

    /**
     * Without a database helper the current myUser is returned unchanged. Otherwise the my_info
     * row is loaded into it, and the security phone is added when one is known.
     */
    public User getLocalUserMe(String userName) {
        if (getDbHelper() == null) {
            Log.w("UserManager", "db helper is null");
            return myUser;
        }
        User me = (User) queryUserObject((cursor, i) -> loadLocalUserMe(userName, cursor, i), "select * from my_info where my_info_name=?",
                new String[]{userName});
        String mSecurityPhone = PrivateInfoManager.Companion.getInstance().getSecurityPhone();

        if (!(mSecurityPhone == null || me == null)) {
            me.setSecurityPhone(mSecurityPhone);
        }
        Log.i("UserManager", "getLocalUserMe me is " + me);
        return me;
    }

    public User getOneStrangerByJid(String jid) {
        final String userNameByJid = getUserNameByJid(jid);
        return getOneStrangerByName(userNameByJid, true);
    }

    /**
     * Returns null for a null name. A missing stranger is created only when needCreate is true; it
     * is then registered in the check map and cached, so later lookups return the same object.
     */
    public synchronized User getOneStrangerByName(String userName, boolean needCreate) {
        if (userName == null) {
            Exception e = new Exception("check invoke stack-user name is null");
            e.printStackTrace();
            return null;
        }
        User strangerUser = (User) getStrangerCache().get(userName.hashCode());
        if (strangerUser == null && needCreate) {
            strangerUser = new User();
            strangerUser.setName(userName);
            strangerUser.setJID(getJidByName(userName));
            addStgIntoCheckMap(strangerUser);
            addOneStrangerIntoRam(strangerUser);
        }
        return strangerUser;
    }

    /**
     * Returns only the entry whose key equals the requested name, or null.
     */
    public User getOneStrangerFormServer(String userName) {
        User oneUser = null;
        HashMap<String, User> strangerMap2 = getStrangerFromServer(userName);

        if (strangerMap2 != null) {
            oneUser = strangerMap2.get(userName);
        }
        return oneUser;
    }

    //for tmp user
    public User getOneTempUser(String userName) {
        if (userName == null) {
            Log.w("UserManager", "name is null get tmp user fialed");
            return null;
        }
        return sparseCache.get(userName.hashCode());
    }

    public Map<String, String> getPhoneContacters() {
        return extraCache;
    }

    /**
     * Built once from the configured user name, with the cloud nickname and no organisation or
     * group.
     */
    @NonNull
    public User getPrivateCloud() {
        if (lastUser == null) {
            lastUser = new User();
            lastUser.setName(AppConfigManager.getInstance().getUsername());
            lastUser.setJID(getJidByName(lastUser.getName()));
            lastUser.setNickName(ResourceUtils.getString(AKApplication.getResourceForString(), StringResourceIds.ak_cloud));
            lastUser.setmOrgName(null);
            lastUser.setSimpleOrgName(null);
            lastUser.setDetailOrgName(null);
            lastUser.setmGroup(null);
        }
        return lastUser;
    }

    /**
     * One entry per cached friend except the assistant, keyed by JID.
     */
    public List<Akeychat.UserPrivateWithBoolean> getPushSwitchList() {
        List<Akeychat.UserPrivateWithBoolean> list = new ArrayList<>();
        if (null == contacters) {
            Log.w("UserManager", "contacter is null get null push status list");
            return list;
        }
        Iterator<String> iterator = contacters.keySet().iterator();
        Akeychat.UserPrivateWithBoolean.Builder builder = Akeychat.UserPrivateWithBoolean.newBuilder();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if ("customerservice".equals(key)) {
                Log.w("UserManager", "akey xiaomi do not need caculate push status");
                continue;
            }
            User user = (User) contacters.get(key);
            if (null == user) {
                Log.w("UserManager", "sorry his(" + key + ") info is null,skit him/her");
                continue;
            }
            builder.clear();
            builder.setWithId(getJidByName(key));
            final boolean status = user.getPushStatus();
            builder.setValue(!status);//此处-与UI设计理解是相反的
            list.add(builder.build());
        }
        return list;
    }

    public synchronized ArrayList<Object> getSelectedUserList() {
        if (pendingList == null) {
            pendingList = new ArrayList<>();
        }
        return pendingList;
    }

    public List<User> getSelectedUsers() {
        return departmentUsers;
    }

    /**
     * Only names with a "#" part produce text. Example: "u1#s2" gives the akey id, a colon and
     * "s2"; any other name gives "".
     */
    public String getShowServerIdWithAkeyIdByUserName(User contacter) {
        if (contacter == null) {
            return "";
        }
        final String name = contacter.getName();
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        if (!name.contains("#")) {
            return "";
        }
        String[] names = name.split("#");

        int PARAMETER_NUM = 2;
        if (names.length > PARAMETER_NUM - 1) {
            return contacter.getAkeyId() + ":" + (name.split("#"))[1];
        } else {
            return "";
        }
    }

    /**
     * Maps a user to strangers-table columns. An empty new-group list is stored as "" rather than
     * "[]", and a missing key bundle leaves stg_pub_key out.
     */
    public ContentValues getStrangerContentValues(User user) {
        ContentValues values = new ContentValues();
        values.put("stg_name", user.getName());
        values.put("stg_nick_name", user.getNickName());
        values.put("stg_remark", user.getRemark());
        values.put("stg_gender", user.getGender());
        values.put("stg_location", user.getRegion());
        values.put("stg_name_py", user.getNamepy());
        values.put("stg_name_initial", user.getNameFirstChar());
        values.put("stg_sort_letter", user.getSortLetters());
        values.put("stg_name_code", user.getNamecode());
        values.put("stg_org_avt_url", user.getHeadImgOrignal());
        values.put("stg_thumb_url", user.getHeadImgThumb());
        values.put("stg_akey_id", user.getAkeyId());
        values.put("stg_department", Long.valueOf(user.getmDepartment()));
        values.put("stg_group", user.getmGroup());
        values.put("stg_status", user.getUserStatus());
        values.put("stg_sort_number", Float.valueOf(user.getmSortNumber()));
        final List<OrgDepBean> newGroupInfo = user.getNewGroup();
        String json = "";
        if (!newGroupInfo.isEmpty()) {
            json = GsonHolder.akGson().toJson(newGroupInfo);
        }
        values.put("stg_new_group", json);
        values.put("role_id", user.getUser_role_id());
        Akeychat.E2EKeysPublicBundle pubKeyBundle = user.getmPubKeyBundle();
        if (pubKeyBundle != null) {
            values.put("stg_pub_key", pubKeyBundle.toByteArray());
        } else {
            Log.w("UserManager", "user:" + user.getName() + "'s pub-key is null pls check code");
        }
        return values;
    }

    /**
     * Asks the chosen server for the user and waits for the reply; returns the queried users, or
     * null for no connection, a send failure or a timeout.
     */
    public HashMap<String, User> getStrangerFromOtherServer(String userName, String serverId) {
        HashMap<String, User> userMap = null;
        IqFromTo fromTo = getIQFromToByServerId(serverId);
        UserBasicQuery userQuery = new UserBasicQuery(userName, fromTo);
        XMPPConnection conn = XmppConnectionManager.Companion.getInstance().getConnection();
        if (null == conn) {
            Log.w("UserManager", "connection is null query user failed");
            return null;
        }
        StanzaCollector responseCollector = conn.createStanzaCollector(new StanzaIdFilter(userQuery.getStanzaId()));
        try {
            conn.sendStanza(userQuery);
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.w("UserManager", "encounter excp(fail) when query user ");
            return userMap;
        }
        try {
            UserBasicQuery response = (UserBasicQuery) responseCollector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            responseCollector.cancel();
            if (response != null) {
                userMap = response.getmQueryedUsers();
            } else {
                Log.w("UserManager", "response is null when  query user result");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager", "encounter excp(fail) whenquery user result");
        }

        return userMap;
    }

    /**
     * Names with "#" are searched on the other server, and each result except friends and the
     * signed-in user is cached as a stranger. Other names are queried with UserBasicQuery on the
     * own server. Returns the users by name, or null on any failure.
     */
    public HashMap<String, User> getStrangerFromServer(String userName) {
        HashMap<String, User> userMap = null;
        Log.i("UserManager", "getStrangerFromServer key is " + userName);
        if (StringUtils.isContainsSplicer(userName)) {
            String[] userNameArr = userName.split("#");
            ArrayList<User> strangerList = queryOtherBoxUser(userNameArr[0], userNameArr[1], null);
            if (null != strangerList && 0 != strangerList.size()) {
                userMap = new HashMap<String, User>();
                for (User stranger : strangerList) {
                    userMap.put(stranger.getName(), stranger);
                    if (!getInstance().contactersContainsKey(stranger.getJID())) {
                        final String name = AppConfigManager.getInstance().getUsername();
                        if (name.equals(stranger.getName())) {
                            continue;
                        }
                        getInstance().addOneStrangerIntoRam(stranger);
                    }
                }
            } else {
                Log.w("UserManager", "response is null when queryOtherBoxUser result");
            }
            return userMap;
        } else {
            UserBasicQuery userQuery = new UserBasicQuery(userName);
            XMPPConnection conn = XmppConnectionManager.Companion.getInstance().getConnection();
            if (null == conn) {
                Log.w("UserManager", "connection is null query user failed");
                return null;
            }
            StanzaCollector responseCollector = conn.createStanzaCollector(new StanzaIdFilter(userQuery.getStanzaId()));
            try {
                conn.sendStanza(userQuery);
            } catch (Exception e1) {
                e1.printStackTrace();
                Log.w("UserManager", "encounter excp(fail) when query user ");
                return userMap;
            }
            UserBasicQuery response;
            try {
                response = (UserBasicQuery) responseCollector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
                responseCollector.cancel();
            } catch (Exception e) {
                e.printStackTrace();
                Log.w("UserManager", "encounter excp(fail) whenquery user result");
                return userMap;
            }
            if (response != null) {
                if (StringUtils.isContainsSplicer(userName)) {
                    final String[] split = userName.split("#");
                    Akeychat.ServerSyncResponseV2 serverInfo = AppConfigManager.getInstance().getServerById(split[1]);
                    if (serverInfo != null) {
                        response.setTo(serverInfo.getDomain());
                    }
                }
                userMap = response.getmQueryedUsers();
            } else {
                Log.w("UserManager", "response is null when  query user result");
            }

        }
        return userMap;
    }

    public HashMap<String, UserLastSeenData> getStrangerLastSeenDataHashMap() {
        return indexMap;
    }

    /**
     * A missing row reads as version 0.
     */
    public long getSyncInfoVersionCode(String key) {
        String sql = "select * from sync_info where sync_type=?";
        String result = (String) getDbHelper().queryForObject((cursor, i) -> getSyncVerCode(cursor, i), sql, new String[]{key});
        return Long.parseLong(StringUtils.isEmptyString(result) ? "0" : result);
    }

    /**
     * Returns null unless the server's user has both a JID and a nickname; with bSave true it is
     * merged into the stranger cache and saved to the database.
     */
    public User getUserByName(String username, boolean bSave) {
        User newStranger = null;
        HashMap<String, User> userMap = getStrangerFromServer(username);

        if (null != userMap) {
            newStranger = userMap.get(username);
        }
        if (null == newStranger || null == newStranger.getJID() || null == newStranger.getNickName()) {
            Log.w("UserManager", "get one user from server failed,name:" + username);
            return null;
        }
        if (bSave) {
            addOrUpdateStrangerInRamAndDB(newStranger);
        }
        return newStranger;
    }

    /**
     * Checks the signed-in user, then the friend cache, then the stranger cache, creating a
     * stranger when absent.
     */
    public User getUserByNameFromLoacl(String userNmae) {
        if (TextUtils.isEmpty(userNmae)) {
            Log.w("UserManager", "user name is null pls check your code");
            return null;
        }

        if (myUser != null && userNmae.equals(myUser.getName())) {
            return myUser;
        }

        User user = getContacterByUserName(userNmae);
        if (user != null) {
            return user;
        }

        user = getOneStrangerByName(userNmae, true);
        Log.i("UserManager", "return user info in strangers br.");
        return user;
    }

    /**
     * Linear scan of the friend cache comparing stored phone numbers exactly.
     */
    public User getUserByPhone(String phone) {
        Iterator<Map.Entry<String, User>> iterator = contacters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, User> pair = iterator.next();
            final User next = pair.getValue();
            if (phone.equals(next.getPhone())) {
                return next;
            }
        }
        return null;
    }

    @Nullable
    public User getUserForReport(String userName) {
        if (TextUtils.isEmpty(userName)) {
            Log.w("UserManager", "user name is null pls check your code");
            return null;
        }

        if (myUser != null && userName.equals(myUser.getName())) {
            return myUser;
        }

        return getContacterByUserName(userName);
    }

    //for unsubscribe
    public User getUserIn_unsubscribe_contacters_cahe(String jid) {
        final String userNameByJid = getUserNameByJid(jid);

        return (User) sparseStatus.get(userNameByJid.hashCode());
    }

    /**
     * When the cache does not exist yet, an empty one is created and null returned. Otherwise a
     * JID is turned into a cache key first.
     */
    public User getUserIncontacters(String jid) {
        if (StringUtils.empty(jid)) {
            Log.e("UserManager", "jid is empty.");
            return null;
        }
        User user = null;
        if (null == contacters) {
            Log.e("UserManager", "mFriendsMap is null.");
            contacters = new ConcurrentHashMap<String, User>();
        } else {
            String name = jid;
            if (jid.contains("@")) {
                name = getUserNameByJid(jid);
            }
            if (null == name) {
                Log.e("UserManager", "user name is null.");
                return null;
            }
            user = (User) contacters.get(name);
        }
        return user;
    }

    /**
     * Lookup order: friend cache, stranger cache by JID, then the server, saving what it returns.
     */
    @Nullable
    public User getUserInfoByJid(String jid) {
        if (null == jid) {
            Log.w("UserManager", "jid is null ,return null user");
            return null;
        }
        User user = getContacterByUserName(getUserNameByJid(jid));
        if (user != null) {
            return user;
        }

        user = getOneStrangerByJid(jid);
        if (user != null) {
            return user;
        }

        return getUserByName(getUserNameByJid(jid), true);
    }

    /**
     * Same order as the JID variant but by name, starting with the signed-in user.
     */
    @Nullable
    public User getUserInfoByName(String userName) {
        if (TextUtils.isEmpty(userName)) {
            Log.w("UserManager", "user name is null pls check your code");
            return null;
        }
        if (myUser != null && userName.equals(myUser.getName())) {
            return myUser;
        }

        User user = getContacterByUserName(userName);
        if (user != null) {
            return user;
        }

        user = getOneStrangerByName(userName, true);//add to cache
        if (null != user) {
            Log.i("UserManager", "return user info in strangers br." + userName);
            return user;
        }

        return getUserByName(userName, true);
    }
    /**
     * Display name at index 0 and number at index 1, the order initPhoneContacts reads them in.
     */
    private static final String[] phoneQueryColumns = {
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER
    };

    @Nullable
    public User getUserInfoByNameForGroup(String username) {
        User ret = getContacterByUserName(username);
        if (ret != null) return ret;
        return getOneStrangerByName(username, true);//在陌生人缓存中装载数据
    }

    public Pair<Integer, String> getUserLastSeenStatus(User user) {
        return getUserLastSeenStatus(user, false);
    }

    /**
     * Looks in the friend cache, at the signed-in user and in the stranger cache without creating
     * strangers or querying the server; missing names are skipped.
     */
    public ArrayList<User> getUserListByNameList(ArrayList<String> source) {
        ArrayList<User> ret = new ArrayList<>();
        if (source == null) return ret;
        for (int i = 0; i < source.size(); i++) {
            User user = getUserInfoByName(source.get(i), false, false);
            if (user != null) {
                ret.add(user);
            } else {
                Log.w("UserManager", "user is null:" + source.get(i));
            }
        }
        return ret;
    }

    /**
     * Tries the memory copy, then the database, then a bare user built from the configured name;
     * still null when no name is configured.
     */
    public User getUserMe() {
        if (myUser == null) {
            Log.w("UserManager", "userme is null,get from db");
            myUser = getLocalUserMe(AppConfigManager.getInstance().getUsername());
        }
        if (myUser == null) {
            String username = AppConfigManager.getInstance().getUsername();
            if (!StringUtils.isEmptyString(username)) {
                myUser = new User();
                myUser.setName(username);
                myUser.setJID(getJidByName(username));
            }
        }
        return myUser;
    }

    public String getUserNameByJid(String jid){
        String[] split = jid.split("@");
        if(split.length > 1){
            if (jid.contains("@conference.")
                    || split[1].equals(AppConfigManager.getInstance().getServer().getXmppDomain())
                    || jid.contains("feedback")
                    || jid.contains("@bot.")) {
                return split[0];
            } else {
                return split[0] + "#" + AppConfigManager.getInstance().getServerIdByDomain(split[1]);
            }

        }
        return split[0];

    }

    public TalbeVoData getUserTalbeVoData() {
        return talbeVoData;
    }

    public ArrayList<SelectionCallback> getUserSelectListeners() {
        return userSelectListeners;
    }

    /**
     * The nickname of a Group, GroupUser or User; any other type fails the cast.
     */
    public String getUserSelectedNickName(Object user) {
        if (user == null) return "";
        return (user instanceof Group) ?
                ((Group) user).getNickName() :
                ((user instanceof GroupUser) ?
                        ((GroupUser) user).getmNickname() :
                        ((User) user).getNickName());
    }

    public ConcurrentHashMap<String, User> getmFriendsMap() {
        return this.contacters;
    }

    /**
     * Department ids of 0 or below are skipped. Names are copied from the organisation when
     * EnterpriseManager knows it, and the tree node is moved only when updateOrgTree is true.
     */
    public void inflateUserDepartmentInfoAfterSetDepartmentId(User user, boolean updateOrgTree) {
        if (user == null) {
            Log.w("UserManager", "null user");
            return;
        }
        if (user.getmDepartment() <= 0L) {
            return;
        }
        OrganizationBean found = EnterpriseManager.getInstance().getOrganizationById(Long.toString(user.getmDepartment()));
        if (found != null) {
            user.setmOrgName(found.getOrgDisplayName());
            user.setSimpleOrgName(found.getSimpleOrgDisplayName());
            user.setDetailOrgName(found.getDetailOrgName());
        }
        if (updateOrgTree) {
            removeUserFromOrgTree(user.getName());
            addUserToOrgTree(user);
        }
    }

    public void initDbhelper(DataBaseHelper helper) {
        database = helper;
    }

    /**
     * Clears or creates the friend cache and loads the signed-in user. A feedback login stops here
     * with an empty cache. Tables of more than 4000 rows load in parallel pages, waiting up to 60
     * seconds. A timeout (reason 1) or an interrupt (reason 2) falls back to one full query. Every
     * friend except the signed-in user is then cached, followed by the assistant.
     */
    public void initLocalFriends() {
        if (contacters != null) {
            contacters.clear();
        } else {
            contacters = new ConcurrentHashMap<>();
        }
        checkUserMe();
        if (AppConfigManager.getInstance().isLoginByFeedBack()) {
            return;
        }
        long startTime = System.currentTimeMillis();
        int count = getDbHelper().getCount("contacts", null);
        int failReason = -1;
        List friends;
        if (count > 4000) {
            // 联系人较多时分页并发加载，超时或被中断则改为一次性加载
            friends = new CopyOnWriteArrayList<>();
            ExecutorService service = loadContactsInPages(friends);
            service.shutdown();
            try {
                if (!service.awaitTermination(60L, TimeUnit.SECONDS)) {
                    failReason = 1;
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                service.shutdownNow();
                failReason = 2;
            }
            if (failReason > 0) {
                Log.i("UserManager", "task interrupt,do old " + failReason);
                friends = getAllFriends();
            }
        } else {
            friends = getAllFriends();
        }
        long loadCost = System.currentTimeMillis() - startTime;
        Log.i("UserManager", "load friend cost time:" + loadCost);
        if (friends != null) {
            for (User user : (List<User>) friends) {
                if (!AppConfigManager.getInstance().getUsername().equals(user.getName())) {
                    addOneUserIntoContacters(user);
                }
            }
            Log.i("UserManager", "load friends count:" + friends.size());
        } else {
            Log.i("UserManager", "load empty friends list");
        }
        User serviceUser = getCustomerServiceUser();
        if (serviceUser != null) {
            addOneUserIntoContacters(serviceUser);
        }
        // Measures only the caching phase after loading; over 5 seconds it is logged as event
        // "10007" with the fail reason and row count.
        long checkCost = System.currentTimeMillis() - startTime - loadCost;
        Log.i("UserManager", "check me cost time:" + checkCost);
        if (checkCost > 5000L) {
            HashMap map = new HashMap<>();
            map.put("t", "10007");
            map.put("type", "" + failReason);
            map.put("time1", "" + checkCost);
            map.put("count", "" + count);
            AKCCheckPoint.aliyunLog(map, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
        }
    }

    public void initLocalStrangers() {
        getStrangerCache();
    }

    /**
     * Reads every phone number from the device contacts. Dashes, spaces and "+86" are removed.
     * Example: "+86 12-34" becomes "1234". A later contact with the same number overwrites the
     * earlier name. Query failures leave the cache empty.
     */
    public void initPhoneContacts() {
        Log.d("UserManager", "init phone  start on " + TimeUtils.getCurDateStr());
        if (extraCache != null) {
            extraCache.clear();
        } else {
            extraCache = new HashMap<>();
        }
        synchronized (extraCache) {
            ContentResolver contentResolver = AppContextHolder.get().getContentResolver();
            Cursor cursor;
            try {
                cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneQueryColumns, null, null, null);
            } catch (Exception e) {
                e.printStackTrace();
                cursor = null;
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String number = cursor.getString(1);
                    if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(number.trim())) {
                        String displayName = cursor.getString(0);
                        if (number.contains("-")) {
                            number = number.replace("-", "");
                        }
                        if (number.contains(" ")) {
                            number = number.replace(" ", "");
                        }
                        if (number.contains("+86")) {
                            number = number.replace("+86", "");
                        }
                        extraCache.put(number, displayName);
                    }
                }
                cursor.close();
            }
            Log.i("UserManager", "init phone  end on " + TimeUtils.getCurDateStr());
        }
    }

    /**
     * Returns the new row id, or -1 when the database is not set.
     */
    public long insert(String table, ContentValues values) {
        if (database != null) {
            return getDbHelper().insert(table, values);
        }
        Log.w("UserManager", "db helper is null,insert failed");
        return -1L;
    }

    /**
     * Returns whether the matching roster entry's subscription is pending, or false when there is
     * no match. Entries whose JID has no local part throw inside the loop and are skipped.
     */
    public boolean isAddedUser(String username) {
        if (username == null) {
            Log.w("UserManager", "jid is null");
            return false;
        }
        Roster roster = XmppConnectionManager.Companion.getInstance().getRoster();
        if (roster == null) {
            return false;
        }
        Set<RosterEntry> entries = roster.getEntries();
        if (entries != null && !entries.isEmpty()) {
            Iterator<RosterEntry> iterator = entries.iterator();
            while (iterator.hasNext()) {
                try {
                    RosterEntry entry = iterator.next();
                    if (username.equals(entry.getJid().getLocalpartOrNull().toString())) {
                        return entry.isSubscriptionPending();
                    }
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    public boolean isAutoCancelBtn() {
        return PrivateInfoManager.Companion.getInstance().isUserAutoCancelBtn() || AppConfigManager.getInstance().isAutoCancel();
    }

    public boolean isBiometricEnable() {
        return biometricEnable;
    }

    /**
     * Prefix match only, so any JID starting with "bot" or "channel" counts.
     */
    public boolean isBotOrChannel(String jid) {
        return !TextUtils.isEmpty(jid) && (jid.startsWith("bot") || jid.startsWith("channel"));
    }

    public boolean isDesktopOnLine(String jid) {
        if(TextUtils.isEmpty(jid)){
            return false;
        }
        HashSet<Resourcepart> rss = (HashSet<Resourcepart>) resourcesByJid.get(getBareJid(jid));
        if (rss == null) return false;
        boolean result = false;
        for (Resourcepart r : rss) {
            if (r.toString().startsWith("desktop.")) result = true;
        }
        return result;
    }

    public boolean isMeOrAssistant(String jid) {
        return AkeyChatUtils.isAKeyAssistant(jid) || getInstance().isUserMebyJID(jid) || isBotOrChannel(jid);
    }

    public boolean isMyDesktopOnLine() {
        User userMe = getUserMe();
        if(userMe!=null){
            return isDesktopOnLine(userMe.getJID());
        }else{
            return false;
        }
    }

    /**
     * Also matches when the given text equals a cached friend's phone number.
     */
    public boolean isMyFriend(String name) {
        if (TextUtils.isEmpty(name)) {
            Log.w("UserManager", "name is empty:" + name);
            return false;
        }
        if (contactersContainsKey(name)) {
            return true;
        }
        for (Map.Entry<String, User> entry : contacters.entrySet()) {
            if (name.equals(entry.getValue().getPhone())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs build-time translation support, the role's permission and the server setting; any
     * exception reads as unsupported.
     */
    public boolean isSupportAiTranslate() {
        try {
            if (!AppConfig.INSTANCE.supportTranslate()) {
                return false;
            }
            if (RoleManager.getInstance().getUserMeRole().isAllow_translate()) {
                return AppConfigManager.getInstance().isSupportTranslate();
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Compares the part before "@" with the configured name; text containing "_", such as
     * "<name>_operator", never counts as the signed-in user.
     */
    public boolean isUserMebyJID(String jid) {
        try {
            if (TextUtils.isEmpty(jid) || jid.contains("_")) {
                return false;
            }
            String username = jid.split("@")[0];
            return AppConfigManager.getInstance().getUsername().equals(username);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Compares names: a group's simple name, or the user name of a GroupUser or User; a selected
     * object of another type fails the cast.
     */
    public boolean isUserSelected(Object user) {
        if (user != null && pendingList != null) {
            String name = (user instanceof Group) ?
                    ((Group) user).getSimpleName() :
                    ((user instanceof GroupUser) ?
                            ((GroupUser) user).getName() :
                            ((User) user).getName());
            for (Object selected : pendingList) {
                if (selected == null) continue;
                String selectedName = (selected instanceof Group) ?
                        ((Group) selected).getSimpleName() :
                        ((selected instanceof GroupUser) ?
                                ((GroupUser) selected).getName() :
                                ((User) selected).getName());
                if (selectedName.equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fetches the user from the server, caches it as a friend and queues a database save; returns
     * 0 on success and -1 when the server returns no such user.
     */
    public int loadAndUpdateContacter(String user) {
        final String username = StringUtils.getUserNameByJid(user);
        HashMap<String, User> serverUsers = getStrangerFromServer(username);
        User cacheUser = serverUsers == null ? null : serverUsers.get(username);
        if (cacheUser != null) {
            addOneUserIntoContacters(cacheUser);
            saveOrUpdateUserInfoInDBWithWorker(cacheUser);
            return 0;
        }
        return -1;
    }

    /**
     * Builds the feedback "operator" user. Its nickname comes from a string resource with the
     * enterprise id, its sort number is the smallest float value, and its stick time comes from
     * the configuration.
     */
    public User loadFeedBackUser() {
        User user = new User();
        user.setName("operator");
        user.setJID("operator@feedback." + AppConfigManager.getInstance().getServer().getXmppDomain());
        user.setGender("Male");

        user.loadNicknameAndNamePY(
                ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.feedback_session_title,
                        AppConfigManager.getInstance().getServer().getEnterpriseId())
                , "@", "@", "1", "@", null);
        user.setmDepartment(0L);
        user.setmSortNumber(-3.40282346638528859811704183484516925440e+38F);
        long stick = AppConfigManager.getInstance().getFeedbackStickTime();
        user.setStick(stick);
        return user;
    }

    /**
     * Builds full contacts-row values without writing them, for batch inserts through
     * batchSaveFriendWithoutWorker.
     */
    public ContentValues newSaveOrUpdateUserInDBWithoutWorker(final User user) {
        ContentValues contentValues = buildUserValues(user, getContactColumns());
        return contentValues;
    }

    /**
     * Clears nodes without users, then refreshes organisation names for the signed-in user, every
     * friend with a known department, and every cached stranger. Only friends are added back to
     * the tree.
     */
    public void notifyOrganizationsDataSetUpdated() {
        clearOrgNodes();
        User userMe = getUserMe();
        String departmentid = Long.toString(userMe.getmDepartment());

        OrganizationBean found = EnterpriseManager.getInstance().getOrganizationById(departmentid);
        if (found != null) {
            userMe.setmOrgName(found.getOrgDisplayName());
            userMe.setSimpleOrgName(found.getSimpleOrgDisplayName());
            userMe.setDetailOrgName(found.getDetailOrgName());
        }

        Map<String, User> friends = getmFriendsMap();
        if (friends != null) {
            for (Map.Entry<String, User> stringRosterContactEntry : friends.entrySet()) {
                User friend = stringRosterContactEntry.getValue();
                if (friend == null) continue;
                if (friend.getmDepartment() < 1L) {
                    continue;
                }
                departmentid = Long.toString(friend.getmDepartment());
                found = EnterpriseManager.getInstance().getOrganizationById(departmentid);
                if (found == null) continue;

                addUserToOrgTree(friend);
                friend.setmOrgName(found.getOrgDisplayName());
                friend.setSimpleOrgName(found.getSimpleOrgDisplayName());
                friend.setDetailOrgName(found.getDetailOrgName());
            }
        }

        SparseArray strangerCache = getStrangerCache();
        if (strangerCache != null) {
            for (int i = 0; i < strangerCache.size(); i++) {
                User v = (User) strangerCache.get(strangerCache.keyAt(i));
                if (v == null) continue;
                departmentid = Long.toString(v.getmDepartment());
                found = EnterpriseManager.getInstance().getOrganizationById(departmentid);
                if (found == null) continue;
                v.setmOrgName(found.getOrgDisplayName());
                v.setSimpleOrgName(found.getSimpleOrgDisplayName());
                v.setDetailOrgName(found.getDetailOrgName());
            }
        }
    }

    /**
     * A null list queries all friends and, on return code 0, clears the map first; a given list
     * replaces only those names' entries. FriendLastSeenUpdateEvent is posted after a successful
     * update. An empty list sends nothing.
     */
    public void queryALlFriendsLastSeen(List<String> names) {
        if (lastSeenObserver != null) {
            lastSeenObserver.dispose();
        }
        lastSeenObserver = new RxObserver<Akeychat.FriendLastSeenQueryResponse>() {
            @Override
            public void onError(Throwable e) {
                Log.i("UserManager", "queryFriendsLastSeen error:" + e.getMessage());
            }

            @Override
            public void onNext(Akeychat.FriendLastSeenQueryResponse response) {
                Akeychat.OpBaseResult result = response.getResult();
                int returnCode = result.getReturnCode();
                if (returnCode == 0) {
                    // 全量查询时清空，按名单查询时只移除名单内的旧数据
                    if (names == null) {
                        UserManager.this.getFriendLastSeenDataHashMap().clear();
                    } else if (!names.isEmpty()) {
                        for (String name : names) {
                            UserManager.this.getFriendLastSeenDataHashMap().remove(name);
                        }
                    }
                    List<Akeychat.UserLastSeenInfo> infos = response.getUserLastSeenInfoList();
                    int count = response.getUserLastSeenInfoCount();
                    Log.i("UserManager", "queryFriendsLastSeen count is " + count);
                    if (count != 0) {
                        for (Akeychat.UserLastSeenInfo info : infos) {
                            UserManager.this.getFriendLastSeenDataHashMap()
                                    .put(info.getUsername(), new UserLastSeenData(info));
                        }
                    }
                    EventBusHelper.sendEvent(new FriendLastSeenUpdateEvent());
                } else {
                    Log.i("UserManager",
                            "queryFriendsLastSeen failed:" + returnCode + ",des:" + result.getDescription());
                }
            }
        };
        Observable.<List<String>>defer(() -> getFriendNamesObservable(names))
                .flatMap(this::queryFriendsLastSeen)
                .subscribeOn(Schedulers.io())
                .subscribe(lastSeenObserver);
    }

    /**
     * Sends the approval-list query from the given task id and turns the returned stranger infos
     * into users registered in the stranger cache.
     */
    public Observable<List<User>> queryApprovalList(String fromTaskid) {
        IqFromTo iq = getIQFromTo();
        GetApprovalListIQ userSearch = new GetApprovalListIQ(iq, fromTaskid);
        return XmppConnectionManager.Companion.getInstance().sendIQWithRx(userSearch).
                flatMap(UserManager::createApprovalObservable)
                .map((list) -> this.generateStrangers((List) list));
    }

    /**
     * offset becomes the page index and limit the page size of queryPublicUsers.
     */
    public Observable<PublicUserDepartmentIq> queryDepartment(long userMeDepartmentId, int offset,
                                            int limit, boolean onlyPts) {
        // The query runs anew for each subscriber, and results and errors go through the emitter
        // passed to queryPublicUsers.
        return Observable.create(emitter -> {
            queryPublicUsers(userMeDepartmentId, limit, offset, onlyPts, emitter);
        });
    }

    /**
     * Blocks for the reply; returns the peer user on return code 0 and null otherwise.
     */
    public Akeychat.SimpleUserInfo queryFeedbackUserInfo(String arg) {
        FeedbackUserInfoIQ request = new FeedbackUserInfoIQ(arg);
        try {
            final Stanza packet = XmppConnectionManager.Companion.getInstance().sendIQDirectly(request);
            final FeedbackUserInfoIQ response;
            if (packet instanceof FeedbackUserInfoIQ) {
                response = (FeedbackUserInfoIQ) packet;
                if (response.getmResponse().getResult().getReturnCode() == 0) {
                    return response.getmResponse().getPeerUser();
                } else {
                    Log.i("UserManager", "queryFeedbackUserInfo faild," + response.getmResponse().getResult().getReturnCode() + "," + response.getmResponse().getResult().getDescription());
                }
            } else {
                Log.w("UserManager", "illegal pack");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The status is emitted through createFeedbackStatusObservable; its declared element type is
     * UserStatusType, while that observable emits the status as an int.
     */
    public Observable<Akeychat.UserStatusType> queryFeedbackUserStatus(String jid) {
        FeedbackUserStatusIQ request = new FeedbackUserStatusIQ(jid);
        return XmppConnectionManager.Companion.getInstance().sendIQWithRx(request)
                .flatMap(UserManager::createFeedbackStatusObservable);
    }

    /**
     * The blocking query runs inside map, so it starts only on subscription and its exceptions
     * reach onError.
     */
    public Observable<Akeychat.FriendLastSeenQueryResponse> queryFriendsLastSeen(List<String> list) {
        return Observable.just(list).map(names -> queryLastSeen(names));
    }

    /**
     * Fails with null when the bound server for boxName is unknown, when there is no connection,
     * on a timeout or on an error IQ. A send failure is only logged before waiting. A non-zero
     * return code with a description also posts a StringEvent but still returns the users.
     */
    public ArrayList<User> queryOtherBoxUser(String queryStr, String boxName, Akeychat.UserSearchType userSearchType){
        String domain;
        try {
            Akeychat.ServerSyncResponseV2 serverSyncResponse2 =
                    (Akeychat.ServerSyncResponseV2) AppConfigManager.getInstance().getBundServers().get(boxName);
            domain = serverSyncResponse2.getDomain();
        } catch (Exception e) {
            Log.i("UserManager", "queryOtherBoxUser failed ,reason is "+e.getMessage());
            return null;
        }
        final UserSearchIQ2 userSearch2 = new UserSearchIQ2(
                queryStr, boxName, userSearchType);
        XMPPConnection conn = XmppConnectionManager.Companion.getInstance().getConnection();
        if (conn == null) {
            Log.w("UserManager", "connection is null query public user failed");
            return null;
        }
        StanzaCollector collectorPublic = conn
                .createStanzaCollector(new StanzaIdFilter(
                        userSearch2.getStanzaId()));
        try {
            conn.sendStanza(userSearch2);
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.w("UserManager", "encounter excp(fail) when query public user ");
        }

        UserSearchIQ2 resp = null;
        try {
            resp = (UserSearchIQ2) collectorPublic
                    .nextResult(SmackConfiguration
                            .getDefaultReplyTimeout());
            if(resp != null && !TextUtils.isEmpty(boxName)){
                resp.setFrom(domain);
            }
            collectorPublic.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager",
                    "encounter excp(fail) when query public user result");
        }
        if (resp == null) {
            Log.w("UserManager",
                    "encounter excp (no resp) when send public user info.");
            return null;
        }
        if (resp.getError() != null) {
            Log.w("UserManager",
                    "encounter excp (err code) when send public user info."
                            + resp.getError().toString());
            return null;
        }
        if (resp.getReturnCode() != 0 && (!TextUtils.isEmpty(resp.getDes()))) {
            EventBusHelper.sendEvent(new StringEvent(resp.getDes()));
        }
        return resp.getPublicUser();
    }
    /**
     * Users built by generateAStranger or getOneStrangerByName, keyed by user name; created by
     * addStgIntoCheckMap.
     */
    private Map<String, User> userMap;


    /**
     * Queries one page of public users, optionally on another server. For another server the
     * reply's sender is set to the request's target. Returns total count and users, or null on
     * failure.
     */
    public AddressBookInfo queryPublicUser(String asimid, int offset, int limit, Boolean isFilter, String serverId) {
        AddressBookInfo addressBookInfo = new AddressBookInfo();
        Stanza iq = new PublicUserQueryIQ(asimid, offset, limit, isFilter, getIQFromToByServerId(serverId));
        XMPPConnection con = XmppConnectionManager.Companion.getInstance().getConnection();
        if (con == null) {
            Log.w("UserManager", "connection is null query public user failed");
            return null;
        }
        StanzaCollector publicUserFilter = con.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));

        try {
            con.sendStanza(iq);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager", "encounter excp(fail) when query public user ");
        }

        PublicUserQueryIQ response = null;

        try {
            response = (PublicUserQueryIQ) publicUserFilter.nextResult(SmackConfiguration.getDefaultReplyTimeout());

            if (response != null && !TextUtils.isEmpty(serverId)) {
                response.setFrom(iq.getTo());
            }
            publicUserFilter.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager", "encounter excp(fail) when query public user result");
        }

        if (response == null) {
            Log.w("UserManager", "encounter excp (no resp) when send public user info.");
            return null;
        } else if (response.getError() != null) {
            Log.w("UserManager", "encounter excp (err code) when send public user info." + response.getError().toString());
            return null;
        } else {
            addressBookInfo.mTotalCount = response.getTotalCount();
            Log.i("UserManager", "total address book count:" + addressBookInfo.mTotalCount);
            addressBookInfo.mUsers = response.getPublicUsers();
        }

        return addressBookInfo;

    }

    /**
     * Same flow as queryPublicUser, keyed by phone number and country code on the own server.
     */
    public AddressBookInfo queryPublicUserWithPhone(String phoneNumber, String countryCode, int offset, int limit) {
        AddressBookInfo addressBookInfo = new AddressBookInfo();
        Stanza iq = new PublicUserWithPhoneIQ(phoneNumber, countryCode, offset, limit);
        XMPPConnection con = XmppConnectionManager.Companion.getInstance().getConnection();
        if (con == null) {
            Log.w("UserManager", "connection is null query public user failed");
            return null;
        }
        StanzaCollector publicUserFilter = con.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));

        try {
            con.sendStanza(iq);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager", "encounter excp(fail) when query public user ");
        }

        PublicUserWithPhoneIQ response = null;

        try {
            response = (PublicUserWithPhoneIQ) publicUserFilter.nextResult(SmackConfiguration.getDefaultReplyTimeout());

            publicUserFilter.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager", "encounter excp(fail) when query public user result");
        }

        if (response == null) {
            Log.w("UserManager", "encounter excp (no resp) when send public user info.");
            return null;
        } else if (response.getError() != null) {
            Log.w("UserManager", "encounter excp (err code) when send public user info." + response.getError().toString());
            return null;
        } else {
            addressBookInfo.mTotalCount = response.getTotalCount();
            Log.i("UserManager", "total address book count:" + addressBookInfo.mTotalCount);
            addressBookInfo.mUsers = response.getPublicUsers();
        }

        return addressBookInfo;

    }

    /**
     * The requested ids are passed on, so a "#serverId" suffix on the first one sets the reply's
     * sender domain.
     */
    public Observable<List<User>> queryStrangerUser(List<String> asimIds) {
        QueryStrangerUserIQ query_stranger_user_iq = new QueryStrangerUserIQ(asimIds);
        return XmppConnectionManager.Companion.getInstance().sendIQWithRx(query_stranger_user_iq).flatMap(iq -> createPublicUsersObservable(asimIds, iq));
    }

    public Observable<Akeychat.StrangerLastSeenQueryResponse> queryStrangersLastSeen(List<String> asimIds) {
        GetStrangerLastSeenIQ iq = new GetStrangerLastSeenIQ(asimIds);
        return XmppConnectionManager.Companion.getInstance().sendIQWithRx(iq).flatMap(iq1 -> createResponseObservable(iq1));
    }

    /**
     * 查询用户信息
     *
     * @param asimId 用户asimId
     * @return User
     */
    public User queryUserFromServer(String asimId) {
        XMPPConnection con = XmppConnectionManager.Companion.getInstance().getConnection();
        User user = null;
        if (con == null) {
            Log.w("UserManager", "connection is null query user failed");
            return null;
        }
        Stanza iq = new UserSearchIQ(asimId);
        StanzaCollector filter = con.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));
        try {
            con.sendStanza(iq);
            UserSearchIQ response = (UserSearchIQ) filter.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            // Cancel the filter
            filter.cancel();
            if (response == null) {
                Log.w("UserManager", "server_unavaiable");
                return null;
            }
            List<FriendInfo> friendInfoList = response.getAsimIdAndPhoneNumbers();
            if (friendInfoList != null && friendInfoList.size() > 0) {
                for (int i = 0; i < friendInfoList.size(); i++) {
                    User u;
                    String name = friendInfoList.get(i).getmName();
                    String asimId1 = friendInfoList.get(i).getmAsimId();

                    if (asimId1 != null && asimId1.equals(asimId)) {
                        if (contactersContainsKey(name)) {
                            u = getUserIncontacters(getJidByName(name));
                        } else {
                            String myName = getUserMe().getName();
                            if (myName.equals(name)) {
                                u = getUserMe();
                            } else {
                                u = getOneStrangerFormServer(name);
                            }
                        }
                        user = u;
                    }

                }
            }
            return user;
        } catch (Exception e) {
            Log.w("UserManager", "not find user");
            return user;
        }
    }

    /**
     * 返回我的好友公钥公钥
     */
    public Akeychat.E2EKeysPublicBundle queryUserPublicKeyBundle(String jid) {
        long start_time = System.currentTimeMillis();
        Stanza iq;
        try {
            iq = XmppConnectionManager.Companion.getInstance().sendIQDirectly(new FriendKeyBundleQueryIQ(jid));
        } catch (Exception e) {
            AkeyChatUtils.logException(e);
            Log.w("UserManager", "query key bundle failed");
            return null;
        }
        if (iq instanceof FriendKeyBundleQueryIQ) {
            Akeychat.FriendE2EKeyBundleQueryResponse friendE2EKeyBundleQueryResponse = ((FriendKeyBundleQueryIQ) iq).getProtoResponse();
            User u = getUserInfoByName(jid);
            if (u != null) {
                u.setmPubKeyBundle(friendE2EKeyBundleQueryResponse.getKeybundle());
                if (isMyFriend(jid)){
                    saveOrUpdateUserInfoInDBWithWorker(u);
                }else {
                    saveStrangerIntoDB(u);
                }
            }
            return friendE2EKeyBundleQueryResponse.getKeybundle();
        }
        Log.w("UserManager", "can't get friend: " + jid + "'s key bundle,time diff:" + (System.currentTimeMillis() - start_time));
        return null;
    }

    public void registerUserSelectListener(SelectionCallback callback) {
        if (userSelectListeners == null) {
            userSelectListeners = new ArrayList();
        }
        userSelectListeners.add(callback);
    }

    /**
     * 移除反馈机器人
     */
    public void removeFeedbackUser() {
        if (contacters == null) {
            return;
        }
        contacters.remove("operator");
        return;
    }

    /**
     * Removing the roster entry can be switched off in the build configuration; the tree node and
     * the cache entry are removed either way.
     */
    public void removeFriendFromRoster(String jid) throws XMPPException {
        Roster roster = Roster.getInstanceFor(XmppConnectionManager.Companion.getInstance().getConnection());
        if (roster == null) {
            Log.w("UserManager", "roster is null");
            return;
        }
        if (!AppConfig.INSTANCE.unableRosterRemove()) {
            try {
                RosterEntry entry = roster.getEntry(JidCreate.bareFrom(jid));
                if (entry != null) {
                    roster.removeEntry(entry);
                }
            } catch (XmppStringprepException e) {
                e.printStackTrace();
            } catch (SmackException.NotLoggedInException e) {
                e.printStackTrace();
            } catch (SmackException.NoResponseException e) {
                e.printStackTrace();
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        String name = getUserNameByJid(jid);
        removeOrgNode(name);
        contacters.remove(name);
    }

    public void removeOneStrangerFromRam(String name) {
        if (TextUtils.isEmpty(name)) {
            Log.w("UserManager", "user name is empty,do not delete stranger");
            return;
        }
        getStrangerCache().delete(name.hashCode());
    }

    /**
     * Removes by equals first; otherwise the first entry with the same name is removed, for
     * objects that are equal in content but different instances.
     */
    public void removeSelectedUser(Object data) {
        if (pendingList == null || data == null) {
            return;
        }

        if (pendingList.remove(data)) {
            return;
        }

        // 引用不同但属性相同时，按名称手动比对选中的对象，进行手动删除
        int nSize = pendingList.size();
        String inputSimpleName = "";
        if (data instanceof User) {
            inputSimpleName = ((User) data).getName();
        } else if (data instanceof GroupUser) {
            inputSimpleName = ((GroupUser) data).getName();
        } else {
            inputSimpleName = ((Group) data).getSimpleName();
        }

        for (int i = 0; i < nSize; i++) {
            Object item = pendingList.get(i);
            String simpleName = "";
            if (item instanceof Group) {
                simpleName = ((Group) item).getSimpleName();
            } else if (item instanceof GroupUser) {
                simpleName = ((GroupUser) item).getName();
            } else {
                simpleName = ((User) item).getName();
            }
            if (simpleName.equals(inputSimpleName)) {
                pendingList.remove(i);
                break;
            }
        }
    }

    /**
     * Also drops any unsent draft stored under the same JID.
     */
    public void removeUserFromRAM(String jid) {
        if (jid == null) {
            return;
        }

        String name = getUserNameByJid(jid);

        removeOrgNode(name);
        if (contacters == null) {
            return;
        }
        Map<String, CharSequence> tempSaveMapList = TempSaveMessage.getInstance().getTempSaveMapList();
        if (tempSaveMapList != null) {
            tempSaveMapList.remove(jid);
        }
        contacters.remove(name);
    }

    /**
     * Only stores and returns the request; nothing is sent until checkRequestAddFriend or another
     * caller subscribes. The three strings fill addUserInternal's uid, recommId and checkCode in
     * that order.
     */
    public Observable<Akeychat.OpBaseResult> requestAutoAddFriend(final String userName, String username, String aliasName) {
        Log.i("UserManager", "check auto add friend,add user:" + userName);
        autoAddFriendObservable = Observable.create(e -> addUserInternal(userName, username, aliasName, e));
        return autoAddFriendObservable;
    }

    /**
     * First saves the user as a stranger, so its info stays in the stranger cache and table after
     * the contacts row is deleted. Then it clears notices, the row, chat history, the unstable
     * chat, and drafts. Cache removal and FriendDeletedEvent happen only with both a roster entry
     * and a cached friend. The call is hung up and the roster entry removed last.
     */
    public void safeDeleteAFriend(User user) {
        if (user == null) {
            Log.w("UserManager", "user not exist in list,delete user encounter error");
            return;
        }
        UserManager.getInstance().addOrUpdateStrangerInRamAndDB(user);
        String jid = user.getJID();
        String asimId = user.getName();
        NoticeManager.getInstance().clearIMMessageNotify(asimId);
        UserManager.getInstance().delUserLocal(asimId);
        MessageManager.getInstance().delChatHisByName(jid);

        if (UnstableChatManager.getIntance().getUnstableChatOwner(UserManager.getInstance().getUserMe().getJID(), jid) != null) {
            NoticeManager.getInstance().clearUnstableMessageNotify();
            UnstableChatManager.getIntance().deleteAllUnstableMessage();
        }

        Map<String, CharSequence> tempSaveMapList = TempSaveMessage.getInstance().getTempSaveMapList();
        if (tempSaveMapList != null) {
            tempSaveMapList.remove(jid);
        }

        RosterEntry rosterEntry = XmppConnectionManager.Companion.getInstance().getRoster().getEntry(getBareJid(jid));
        // The RAM removal and FriendDeletedEvent happen only when both a roster entry and a cached contact
        // exist.
        if (rosterEntry != null && contactersContainsKey(jid)) {
            List<Notice> notices = NoticeManager.getInstance().getNoticeByWith(jid);
            if (notices != null && notices.size() > 0 && "wait_accept".equals(notices.get(0).getStatus())) {
                AppContextHolder.sendRefreshNoticeBroadcast();
            }
            removeUserFromRAM(user.getJID());
            EventBusHelper.sendEvent(new FriendDeletedEvent(user));
            Log.i("UserManager", "remove : " + jid);
        } else {
            Log.i("UserManager", "here reject(ed) jid:" + jid);
        }
        //移除好友，挂断通话
        VoIpManager.getInstance().handleUserDelete(user);
        try {
            removeFriendFromRoster(jid);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager", "remove error");
        }
    }

    /**
     * Updates memory, the stored JSON copy and the sync version together, so the next sync starts
     * from this version.
     */
    public void saveBlockData(BlockData bd) {
        setBlockData(bd);
        AppConfigManager.getInstance().updateSimpleData("block_data", JSON.toJSONString(bd));
        SyncManager.getSingleton().updateSyncInfo("sync_block", bd.getBigVersion());
    }

    /**
     * Writes every akey_assistant column for the customer-service user.
     */
    public long saveOrUpdateCustomerServiceInDBWithoutWorker(User customerService) {
        return updateSpecifiedCustomerServiceInDB(customerService, "akey_assistant_name",
                "akey_assistant_nickname",
                "akey_assistant_remark", "akey_assistant_gender", "akey_assistant_location", "akey_assistant_avatar_url",
                "akey_assistant_ver_code", "akey_assistant_thumbnail_url");
    }

    public long saveOrUpdateUserInDBWithoutWorker(User u) {
        return updateUser(u, getContactColumns());
    }

    /**
     * 该函数用于插入或更新好友信息
     */
    public void saveOrUpdateUserInfoInDBWithWorker(User u) {
        // The user is read when the task runs, so changes made before then are written too.
        addUserManagerWork(() -> saveUserToDb(u));
    }

    /**
     * 保存陌生人到本地（非内存）
     */
    public void saveStrangerIntoDB(User stranger) {
        if (stranger == null) {
            Log.w("UserManager", "save user to local failed for null user");
            return;
        }
        addUserManagerWork(() -> logStrangerSave(stranger));
    }


    /**
     * Parse and send failures are only printed; none of them is thrown.
     */
    public void sendSubscribe(Presence.Type type, String to) throws XMPPException {
        Stanza subscribe;
        subscribe = new Presence(type);
        try {
            subscribe.setTo(JidCreate.bareFrom(to));
            XmppConnectionManager.Companion.getInstance().getConnection().sendStanza(subscribe);
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts a subscription and, when the server confirms, subscribes back; otherwise a TipsEvent
     * is posted.
     */
    public void sendSubscribeWithResponse(String to) throws Exception {
        Presence subscribe;
        subscribe = new Presence(Presence.Type.subscribed);
        subscribe.setTo(JidCreate.bareFrom(to));
        if (XmppConnectionManager.Companion.getInstance().sendPresenceWithResponse(subscribe)) {
            subscribe = new Presence(Presence.Type.subscribe);
            subscribe.setTo(JidCreate.bareFrom(to));
            XmppConnectionManager.Companion.getInstance().sendPresence(subscribe);
        } else {
            EventBusHelper.sendEvent(new TipsEvent());
        }
    }

    public void setBiometricEnable(boolean enable) {
        this.biometricEnable = enable;
    }

    public void setBlockData(BlockData blockData) {
        this.blockData = blockData;
    }

    /**
     * Reads the current local value for the named setting and sends it. Switches become "on" or
     * "off". Lock mode 0 is "ABKey", 1 is "pattern", anything else "close", always sent with the
     * pattern code. Unknown names send an empty object. Returns setMyPrivateInfo's result.
     */
    public String setMyPropertiesToServer(String pName) {


        if (TextUtils.isEmpty(pName)) {
            Log.w("UserManager", "illegal key:" + pName);
            return "empty key";
        }
        JSONObject properties = new JSONObject();

        if ("publicSwitch".equals(pName)) {
            properties.put("publicSwitch", AppConfigManager.getInstance().getPublicSwitch() ? "on" : "off");
        } else if ("showReceiptsLabel".equals(pName)) {
            properties.put("showReceiptsLabel", AppConfigManager.getInstance().getPrivacyShowSwitch() ? "on" : "off");
        } else if ("sendDestroyReceipts".equals(pName)) {
            properties.put("sendDestroyReceipts", AppConfigManager.getInstance().getPrivacyDestroySwitch() ? "on" : "off");
        } else if ("sendRecvReadReceipts".equals(pName)) {
            properties.put("sendRecvReadReceipts", AppConfigManager.getInstance().getPrivacyRecvAndReadSwitch() ? "on" : "off");
        } else if ("secModeSwitchHidden".equals(pName)) {
            properties.put("secModeSwitchHidden", AppConfigManager.getInstance().isSecModeSwitchHide() ? "on" : "off");
        } else if ("securityModeAutoClose".equals(pName)) {
            properties.put("securityModeAutoClose", AppConfigManager.getInstance().isSecurityAutoClose() ? "on" : "off");
        } else if ("appLock".equals(pName)) {
            int lockMode = AppConfigManager.getInstance().getLockMode();
            String value = "close";
            if (0 == lockMode) {
                value = "ABKey";
            } else if (1 == lockMode) {
                value = "pattern";
            }
            properties.put("appLock", value);
            properties.put("appLockPattern", AppConfigManager.getInstance().getPatternUnlockCode());
        } else if ("appLockPattern".equals(pName)) {
            ; //do nothing,set in appLock
        } else if ("autoScanABKey".equals(pName)) {
            properties.put("autoScanABKey", "off");
        } else if ("close_push_when_desktop_active".equals(pName)) {
            // Sent under the camelCase key, with "close"/"open" instead of "on"/"off": the state the
            // desktop list's switch turns to, as it changes the local flag only after the success.
            properties.put("closePushWhenDesktopActive", AppConfigManager.getInstance().isClosePushWhenDesktopActive() ? "open" : "close");
        }
        return setMyPrivateInfo(properties);
    }

    /**
     * Local names map to server keys, for example "remoute_destroy_count" to
     * "remote_destroy_count". An unknown name returns "unkown" without sending.
     */
    public String setPrivateProperty(String property, long value) {
        JSONObject properties = new JSONObject();
        if ("no_shot_count".equals(property)) {
            properties.put("noshot_count", "" + value);
        } else if ("remoute_destroy_count".equals(property)) {
            properties.put("remote_destroy_count", "" + value);
        } else if ("unstable_count".equals(property)) {
            properties.put("unstable_session_count", "" + value);
        } else if ("sip_count".equals(property)) {
            properties.put("sip_count", "" + value);
        } else {
            Log.w("UserManager", "pls check your property key,tks");
            return "unkown";
        }


        return setMyPrivateInfo(properties);
    }

    /**
     * setupPasscode runs when subscribed, and its return value, either the setup response or a
     * failing result, is the emitted item.
     */
    public Observable<Object> setSecurityCode(final String passcode, String userName, boolean isLogin) {

        return Observable.just(passcode).map(msg -> setupPasscode(userName, isLogin, passcode, msg));
    }

    /**
     * Stores the caller's list itself.
     */
    public void setSelectedUsers(List<User> selectedUses) {
        List<Object> dataList = new ArrayList<Object>();
        this.departmentUsers = selectedUses;
    }

    /**
     * Returns "success", the network-error string, a server error text, or null. A reply of
     * another type is read as an error IQ: internal_server_error gives its condition text,
     * jid_malformed the try-later string, and other conditions the "description" from the JSON
     * descriptive text. Example: {"description":"x"} gives "x".
     */
    public String setUserExtendProperties(JSONObject properties) {
        String result = "";
        if (properties == null) {
            Log.w("UserManager", "invalid properties name send sw failed");
            return null;
        }
        Stanza iq = new UserExPropertiesSetIQ(properties);
        XMPPConnection con = XmppConnectionManager.Companion.getInstance().getConnection();
        if (con == null) {
            Log.w("UserManager", "connection is null set ex-properties failed");
            return StringUtils.getStrByResId(StringResourceIds.net_err_op_failed);
        }
        StanzaCollector filter = con.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));

        try {
            con.sendStanza(iq);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager", "encounter excp(fail) when ex-set properties ");
            return StringUtils.getStrByResId(StringResourceIds.net_err_op_failed);
        }

        Stanza rawResponse = null;
        UserExPropertiesSetIQ response = null;
        try {
            rawResponse = filter.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            response = (UserExPropertiesSetIQ) rawResponse;
            filter.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager", "encounter excp(fail) when set ex-properties result");
            if (e instanceof ClassCastException) {
                // the reply is not the expected result type, read the error it carries
                IQ errorIq = (IQ) rawResponse;
                if (errorIq != null && errorIq.getError() != null) {
                    if (errorIq.getError().getCondition() == XMPPError.Condition.internal_server_error) {
                        String errCode = errorIq.getError().getConditionText();
                        Log.w("UserManager", "query user ex pro text:" + errCode);
                        return errCode;
                    } else if (errorIq.getError().getCondition() == XMPPError.Condition.jid_malformed) {
                        return StringUtils.getStrByResId(StringResourceIds.server_error_try_later);
                    } else {
                        if (!TextUtils.isEmpty(errorIq.getError().getDescriptiveText())) {
                            String text = errorIq.getError().getDescriptiveText();
                            try {
                                JSONObject errTip = JSON.parseObject(text);
                                if (errTip.containsKey("description")) {
                                    String tips = errTip.getString("description");
                                    return tips;
                                }
                            } catch (Exception e1) {

                            }
                        }
                    }
                }
            }
            return null;
        }

        if (response == null) {
            Log.w("UserManager", "response is null when  set ex-properties result");
            result = StringUtils.getStrByResId(StringResourceIds.net_err_op_failed);
        } else if (response.getError() != null) {
            Log.w("UserManager", "encounter excp (err code) when  set ex-properties:" + response.getError().toString());
            result = response.getError().toString();
        } else {
            if (response.isSuccess()) {
                SyncManager.getSingleton().updateSyncInfo("my_private_info", response.getVersionCode());
                result = "success";
            } else {
                result = StringUtils.getStrByResId(StringResourceIds.unkown_error);
            }
        }


        return result;
    }

	private Map infoMap;

	/**
	 * Selection listeners; created by registerUserSelectListener on first use.
	 */
	public ArrayList<SelectionCallback> userSelectListeners;

	public void setUserMe(User aUser)
	{
		// Users without a nickname or JID are not stored in memory or in the database.
		if(null == aUser || aUser.userNickNameIsempty() || null == aUser.getJID())
		{
			Log.w(TAG, "Invalid user, can not put into local db");
			return;
		}

		User user = this.myUser;
		if(null == user)
		{
			if(TextUtils.isEmpty(aUser.getUser_role_id())){
				// A first user without a role gets the default role before it becomes the stored
				// user.
				aUser.setUser_role_id(Role.DEFAULT);
			}
			this.myUser = aUser;
		}
		else
		{
			// The row below is built from aUser, not from the merged myUser, so it is skipped by
			// returning here when the merge rejects an older version code.
			if(updateOldUserByNewUser(user, aUser) != 0)
			{
				return;
			}
		}
		String name = aUser.getName();
		long versionCode = aUser.getVersionCode();
		String nickName = aUser.getNickName();
		String gender = aUser.getGender();
		String remark = aUser.getRemark();
		String region = aUser.getRegion();
		String headImgThumb = aUser.getHeadImgThumb();
		String headImgOriginal = aUser.getHeadImgOrignal();
		String bd = aUser.getBindingID();
		String publickey = aUser.getPublicKey();
		String plaform = "Android";
		String lastAppVer = aUser.getAppVer();
		String phone = Boolean.toString(aUser.isShowPhoneNumber());
		String aKey = aUser.getAkeyId();
		String passCode = Boolean.toString(aUser.getPasscodeSwitch());
		String screenShotPunish = Boolean.toString(aUser.isScreenShotPunish());
		String group = aUser.getmGroup();
		float sort_number = aUser.getmSortNumber();
		String duty = aUser.getDuty();
		String label = aUser.getLabel();
		String my_phone = aUser.getPhone();
		String wechat = aUser.getWeChatNick();//微信昵称
		String email = aUser.getEmailAddress();
		String huraya_id = aUser.getThurayaId();
		String bds_id = aUser.getBdsId();
		String whatsapp_id = aUser.getWhatsAppId();

		// Nullable text columns are written only when set, so an update keeps their old values.
		// The boolean, organisation and contact columns are always written.
		ContentValues localContentValues = new ContentValues();
		if(name != null)
		{
			localContentValues.put("my_info_name", name);
		}
		// A negative version code is left out, keeping the stored one.
		if(versionCode >= 0L)
		{
			localContentValues.put("my_info_ver_code", Long.valueOf(versionCode));
		}
		if(nickName != null)
		{
			localContentValues.put("my_info_nickname", nickName);
		}
		if(gender != null)
		{
			localContentValues.put("my_info_gender", gender);
		}
		if(remark != null)
		{
			localContentValues.put("my_info_remark", remark);
		}
		if(region != null)
		{
			localContentValues.put("my_info_location", region);
		}
		if(headImgThumb != null)
		{
			localContentValues.put("my_info_thumbnail_url", headImgThumb);
		}
		if(headImgOriginal != null)
		{
			localContentValues.put("my_info_avatar_url", headImgOriginal);
		}
		if(bd != null)
		{
			localContentValues.put("my_info_bindingid", bd);
		}
		if(publickey != null)
		{
			localContentValues.put("my_info_publickey", publickey);
		}
		// The platform column is always "Android", whatever the user object holds.
		localContentValues.put("my_info_platform", plaform);
		if(lastAppVer != null)
		{
			localContentValues.put("my_info_app_ver", lastAppVer);
		}
		localContentValues.put("my_info_show_phone_switch", phone);
		if(aKey != null)
		{
			localContentValues.put("my_info_akey_id", aKey);
		}
		localContentValues.put("my_info_passcode", passCode);
		localContentValues.put("my_info_screenshot_punish", screenShotPunish);
		localContentValues.put("my_info_department", aUser.getmDepartment());
		localContentValues.put("my_info_group", group);
		localContentValues.put("my_info_sort_number", sort_number);
		localContentValues.put("duty", duty);
		localContentValues.put("label", label);
		localContentValues.put("phone", my_phone);
		localContentValues.put("mimo_wechat", wechat);
		localContentValues.put("mimo_email", email);
		localContentValues.put("mimo_thuraya", huraya_id);
		localContentValues.put("mimo_bd", bds_id);
		localContentValues.put("mimo_whatsapp", whatsapp_id);
		localContentValues.put("new_group", GsonHolder.akGson().toJson(aUser.getNewGroup()));
		if(aUser.getNamepy() != null)
		{
			localContentValues.put("my_info_namepy", aUser.getNamepy());
		}
		if(aUser.getNameFirstChar() != null)
		{
			localContentValues.put("my_info_namefirstchar", aUser.getNameFirstChar());
		}
		if(aUser.getSortLetters() != null)
		{
			localContentValues.put("my_info_sortletters", aUser.getSortLetters());
		}
		if(aUser.getUser_role_id() != null){
			localContentValues.put("my_info_role", aUser.getUser_role_id());
		}
		// Joined with commas, the format loadLocalUserMe splits on.
		localContentValues.put("my_info_f_friend_list", TextUtils.join(",",aUser.getfFriendList()));
		localContentValues.put("my_info_f_no_read_friend_list", TextUtils.join(",",aUser.getfRFriendList()));
		localContentValues.put("my_info_last_seen",aUser.getLastSeen());

		// Updates the row for this name when it exists, and inserts one otherwise.
		if(isMyInfoExists(aUser.getName()))
		{
			Log.d(TAG, "my info update");
			updateUserRows("my_info", localContentValues, "my_info_name=?", new String[]{aUser.getName()});
		}
		else
		{
			Log.d(TAG, "my info insert");
			insert("my_info", localContentValues);
		}
		String str = aUser.toString();
		if(TextUtils.isEmpty(str))
			str = "";
		Log.w(TAG, "set user me: " + str);
	}
	/**
	 * Replaces the stored user without merging or writing to the database.
	 */
	public void setUserMeTemp(User aUser){
		this.myUser = aUser;
	}
	/**
	 * Observable.just("") emits one item, so setUserTalbeVo runs once per subscription and never
	 * at creation time.
	 */
	public Observable<Akeychat.UserTalbeVoSetResponse> setUserNightClock(boolean talbeVo,String startTime,String endTime){
		return Observable.just("").map(ignore -> setUserTalbeVo(talbeVo,startTime,endTime,ignore));
	}
	/**
	 * Replaces the cached setting; nothing is sent to the server.
	 */
	public void setUserTalbeVoData(TalbeVoData talbeVoData){
		this.talbeVoData = talbeVoData;
	}

	
	/**
	 * Options 1 to 4 select 90 days, 180 days, 12 months and 24 months; any other value, such as
	 * 0, selects 30 days.
	 */
	public Observable<Akeychat.UserPrivateInfoSetResponse> setUserPrivateInfo(boolean hideTrace,int hideTrackOption){
		Akeychat.AutoCancelTimeOption option;
		switch (hideTrackOption){
			case 1:
				option = Akeychat.AutoCancelTimeOption.DAYS_90;
				break;
			case 2:
				option = Akeychat.AutoCancelTimeOption.DAYS_180;
				break;
			case 3:
				option = Akeychat.AutoCancelTimeOption.MONTHS_12;
				break;
			case 4:
				option = Akeychat.AutoCancelTimeOption.MONTHS_24;
				break;
			default:
				option = Akeychat.AutoCancelTimeOption.DAYS_30;
				break;
		}
		UserPrivateInfoSetIQ setIQ = new UserPrivateInfoSetIQ(option,hideTrace);
		// The private-info response is passed on to createTalbeVoObservable, so subscribers
		// receive whatever that observable emits.
		return XmppConnectionManager.getInstance().sendIQWithRx(setIQ).flatMap(res -> createTalbeVoObservable(res));
	}

	/**
	 * Only cached friends can be renamed. The server gets the JID for users on other servers and
	 * the plain name otherwise. On "success" the alias is set in memory only. Other non-null
	 * results are posted as a toast, and the call returns false.
	 */
	public boolean setUserRemarkNickName(String jid,String name){
		Log.i(TAG,"setRemarkNickName IN > jid :"+ jid + " newname remark :" + name);
		if(StringUtils.empty(jid) || null == name){
			return false;
		}
		if(contactersContainsKey(jid)){
			User user = this.getUserIncontacters(jid);
			if(null == user){
				Log.i(TAG,"user is null");
				Log.i(TAG,"NO THIS FRIEND");
				return false;
			}
			JSONObject ob = new JSONObject();
			ob.put("name",StringUtils.isContainsSplicer(user.getName())?user.getJID():user.getName());
			ob.put("alias",name);
			String error = setUserExtendProperties(ob);
			if("success".equals(error)){
				user.setRemarkNickName(name);
				return true;
			}else {
				if(null != error){
					EventBusHelper.sendEvent(ToastEvent.newToastEvent(error));
				}
				return false;
			}
		}else {
			Log.i(TAG,"NO THIS FRIEND");
			return false;
		}
	}

	public void stickFriendSessionAsync(String name,long stickTime) {
		addUserManagerWork(()-> stickUser(name,stickTime));
	}

	/**
	 * Emits rows updated, or -1 when the name is not a friend.
	 */
	public Observable<Integer> stickFriendSessionWithRx(String name,long stickTime){
		return Observable.create(e->stickUserObservable(name,stickTime,e));
	}

	/**
	 * Requests only the block-list sync item from its stored version and applies the result;
	 * returns -1 when the sync yields nothing.
	 */
	public int syncBlockData(){
		ArrayList<String> items = new ArrayList<>();
		items.add("sync_block");
		SparseArray<Long> version = SyncManager.getSingleton().getSyncInfoVersionCode(items);
		AllInfoSyncIq syncIq = SyncManager.getSingleton().getSyncInfoResponse(version);
		if(null == syncIq){
			return -1;
		}
		Akeychat.BlockUsersSyncResponse blockUsersSyncResponse = syncIq.getmAllSyncResponse().getBlockUsersSyncResponse();
		return syncBlockUsers(blockUsersSyncResponse);
	}

	/**
	 * Adds the new names, then removes the deleted ones, then stores both versions and posts
	 * BlockDataChangedEvent. Example: {a, b} with add [c] and delete [a] gives {b, c}.
	 */
	public int syncBlockUsers(Akeychat.BlockUsersSyncResponse blockUsersSyncResponse){
		long bigVersion = blockUsersSyncResponse.getVersioncode();
		long smallVersion = blockUsersSyncResponse.getUserVersionCode();

		BlockData blockData = UserManager.getInstance().getBlockData();
		HashSet<String> items = blockData.getData();
		List<String> addList = blockUsersSyncResponse.getAddUsersList();
		if(!addList.isEmpty()){
			items.addAll(addList);
		}
		List<String> deleteList = blockUsersSyncResponse.getDeleteUsersList();
		if(!deleteList.isEmpty()){
			for(String username : deleteList){
				items.remove(username);
			}
		}
		blockData.setBigVersion(bigVersion);
		blockData.setSmallVersion(smallVersion);
		saveBlockData(blockData);

		EventBusHelper.sendEvent(new BlockDataChangedEvent());
		return 0;
	}

	public void unregisterUserSelectListener(SelectionCallback callback){
		if(null == userSelectListeners){
			return;
		}
		userSelectListeners.remove(callback);
	}

	/**
	 * Writes only the alias and the name-sort columns derived from it, for the friend's existing
	 * row.
	 */
	public long updateContactAlias(User aUser)
	{
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("alias", aUser.getRemarkNickName());
		localContentValues.put("contact_namepy", aUser.getNamepy());
		localContentValues.put("contact_namefirstchar", aUser.getNameFirstChar());
		localContentValues.put("contact_sortletters", aUser.getSortLetters());
		localContentValues.put("contact_namecode", aUser.getNamecode());
		return updateUserRows("contacts", localContentValues, "contact_name=?", new String[]{aUser.getName()});
	}

	public long updateContactPushStatus(User aUser)
	{
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("push_status", "" + aUser.getPushStatus());
		return updateUserRows("contacts", localContentValues, "contact_name=?", new String[]{aUser.getName()});
	}
	/**
	 * 将newUser的各项信息直接更新进oldUser中
	 * @param oldUser 将要被更新的user实例
	 * @param newUser 用于更新oldUser信息的新user实例
	 * @return 0 成功  -1 失败
	 * */
	public int updateOldUserByNewUser(User oldUser,User newUser){
		if(null == oldUser || null == newUser){
			Log.w(TAG,"old or new user is null");
			return -1;
		}
		oldUser.setName(newUser.getName());
		oldUser.setJID(newUser.getJID());
		if(oldUser.getVersionCode() > newUser.getVersionCode()){
			Log.w(TAG, "old-ver-code:"+oldUser.getVersionCode()+",new-ver-code:"+newUser.getVersionCode());
			return -1;//如果老版本username信息比新版本信息高，取消更新
		}
		oldUser.setVersionCode(newUser.getVersionCode());

		if(!StringUtils.empty(newUser.getNickName())){
			oldUser.setNickName(newUser.getNickName());
		}
		if(null != newUser.getGender()){
			oldUser.setGender(newUser.getGender().toString());
		}
		oldUser.setRemark(newUser.getRemark());
		oldUser.setRegion(newUser.getRegion());
		if(!StringUtils.empty(newUser.getHeadImgThumb())){
			oldUser.setHeadImgThumb(newUser.getHeadImgThumb());
		}
		if(!StringUtils.empty(newUser.getHeadImgOrignal())){
			oldUser.setHeadImgOrignal(newUser.getHeadImgOrignal());
		}

		oldUser.setBindingID(newUser.getBindingID());
		if(!AppConfigManager.getInstance().getUsername().equals(newUser.getName())){
			oldUser.setmPlatform(newUser.getmPlatform());
		}
		oldUser.setAppVer(newUser.getAppVer());
		oldUser.setShowPhoneNumber(newUser.isShowPhoneNumber()+"");
		if(null != newUser.getAkeyId()) {
			oldUser.setAkeyId(newUser.getAkeyId());
		}
		oldUser.setPasscodeSwitch(newUser.getPasscodeSwitch());
		oldUser.setScreenShotPunish(newUser.isScreenShotPunish());
		if(oldUser.getmDepartment() != newUser.getmDepartment()) {
			oldUser.setmDepartment(newUser.getmDepartment());
			inflateUserDepartmentInfoAfterSetDepartmentId(oldUser, true);
		}
		oldUser.setmGroup(newUser.getmGroup());
		oldUser.setmSortNumber(newUser.getmSortNumber());
		oldUser.setUserStatus(newUser.getUserStatus());
		oldUser.setDuty(newUser.getDuty());
		oldUser.setLabel(newUser.getLabel());
		oldUser.formatLabels();
		oldUser.setPhone(newUser.getPhone());

		oldUser.setWeChatNick(newUser.getWeChatNick());//微信昵称

		oldUser.setEmailAddress(newUser.getEmailAddress());

		oldUser.setThurayaId(newUser.getThurayaId());

		oldUser.setBdsId(newUser.getBdsId());

		oldUser.setWhatsAppId(newUser.getWhatsAppId());

		oldUser.setNewGroup(newUser.getNewGroup());//分组

		if (!TextUtils.isEmpty(newUser.getUser_role_id())) {
			oldUser.setUser_role_id(newUser.getUser_role_id());
		} else if (TextUtils.isEmpty(oldUser.getUser_role_id())) {
			// When neither user has a role, both receive the default role.
			newUser.setUser_role_id(Role.DEFAULT);
			oldUser.setUser_role_id(newUser.getUser_role_id());
		}
		// Reads the public field directly; an empty value keeps the old status.
		if(!TextUtils.isEmpty(newUser.accountStatus)){
			oldUser.setAccountStatus(newUser.accountStatus);
		}
		return 0;
	}

	/**
	 * 存储服务号信息到数据库，并识别user实例具体信息，来更新具体的字段
	 * @param aUser 要保存的特定user实例
	 * @param updateFieldNames 要更新的字段名
	 * @return 更新的行数或插入的行id；没有可更新的字段时返回0；
	 *                  如果user保存出现问题，返回-1
	 * */
	public long updateSpecifiedCustomerServiceInDB(User aUser,String ... updateFieldNames){
		long i;
		if (aUser == null) {
			Log.w(TAG, "updaate user failed,user is null");
			i = -1;
		} else if(null == database) {
			Log.w(TAG, "updaate user failed,db is null,name:"+aUser.getName());
			i = -1;
		}else if(null == updateFieldNames || updateFieldNames.length == 0){
			Log.w(TAG,"column is empty,update user failed,u:"+aUser.getName());
			i = 0;
		}else{
			ContentValues localContentValues = new ContentValues();
			for(int j =0;j<updateFieldNames.length;j++) {//识别要更新的字段后，拼装contentValues
				String columnName = updateFieldNames[j];
				if("akey_assistant_name".equals(columnName)){//akey小助手已有的字段更新
					localContentValues.put("akey_assistant_name", aUser.getName());
				}else if("akey_assistant_nickname".equals(columnName)){
					localContentValues.put("akey_assistant_nickname", aUser.getNickName());
				}
				if("akey_assistant_remark".equals(columnName)){
					localContentValues.put("akey_assistant_remark", aUser.getRemark());
				}else if("akey_assistant_gender".equals(columnName)){
					localContentValues.put("akey_assistant_gender", aUser.getGender());
				}else if("akey_assistant_location".equals(columnName)){
					localContentValues.put("akey_assistant_location", aUser.getRegion());
				}else if("akey_assistant_avatar_url".equals(columnName)){
					localContentValues.put("akey_assistant_avatar_url", aUser.getHeadImgOrignal());
				}else if("akey_assistant_thumbnail_url".equals(columnName)){
					localContentValues.put("akey_assistant_thumbnail_url", aUser.getHeadImgThumb());
				}else if("akey_assistant_ver_code".equals(columnName)){
					localContentValues.put("akey_assistant_ver_code", aUser.getVersionCode());
				}
				//有拓展字段持续append新字段...
			}
			if(localContentValues.size() == 0){
				Log.w(TAG,"update user:"+aUser.getName()+"'s nothing");
				return 0;
			}
			if(!localContentValues.containsKey("akey_assistant_name"))
				localContentValues.put("akey_assistant_name", aUser.getName());

			if (isAssistantExists(aUser.getName()))
			{
				i = updateUserRows("akey_assistant", localContentValues, "akey_assistant_name=?", new String[]{aUser.getName()});
			}
			else
			{
				i = insert("akey_assistant", localContentValues);
			}
		}
		return i;
	}

	/**
	 * The first user is stored as given; later users are merged into the same instance, so
	 * existing references see the change.
	 */
	public void updateUserMeInRam(User newUser){
		if(null == myUser){
			myUser = newUser;
			return;
		}

		if(null != newUser) {
			Log.w(TAG,"update user me in ram,old user hash:"+myUser.hashCode()+",new user hash:"+newUser.hashCode());
			updateOldUserByNewUser(myUser, newUser);
		}
	}

	/**
	 * update one field info of a user public info
	 * @param user the user
	 * @param item info key
	 * @param listener error listener
	 * @return the response
	 */
	public Akeychat.UserPublicSetResponse updateUserPublicInfo(User user, int item, ErrorInfoListener listener) {
		// One item type, sent with a toast on error when no listener is given.
		List<Integer> list = new ArrayList<>();
		list.add(item);
		return updateUserPublicInfo(user,list,listener,true);
	}

	/**
	 * Keys 4 (nickname) and 1 (avatar) throw at call time, before any observable exists. Values
	 * must have the type each key casts to. Key 35 with value true also adds a read-only entry for
	 * the same user. The reply goes through parseUserPublicSetResponse, so a server error reaches
	 * onError as AKStrException.
	 */
	public Observable<Akeychat.UserPublicSetResponse> updateUserPublicInfoWithRX(Map<Integer,Object> contentMap){
		Akeychat.UserPublicSetRequest.Builder builder = Akeychat.UserPublicSetRequest.newBuilder();
		for(Map.Entry<Integer,Object> item : contentMap.entrySet()){
			int key = item.getKey();
			switch (key){
				case 4:
					throw new AKStrException("check-your-nickname-api");
				case 1:
					throw new AKStrException("check-your-avatarUrl-api");
				case 2:
					builder.setRemark((String) item.getValue());
					break;
				case 3:
					builder.setRegion((String) item.getValue());
					break;
				case 6:
					builder.setBindingId((String)item.getValue());
					break;
				case 7:
					builder.setPublicKey((String)item.getValue());
					break;
				case 8:
					builder.setAppPlt(Akeychat.AppPlt.Android);
					break;
				case 9:
					builder.setAppVer((String)item.getValue());
					break;
				case 16:
					builder.setShowPhoneSwitch((Boolean)item.getValue());
					break;
				case 17:
					builder.setAkeyid((String)item.getValue());
					break;
				case 18:
					builder.setPasscode((Boolean)item.getValue());
					break;
				case 19:
					builder.setScreenshotPunish((Boolean)item.getValue());
					break;
				case 20:
					builder.setDepartmentId((Long)item.getValue());
					break;
				case 21:
					builder.setGroup((String)item.getValue());
					break;
				case 22:
					builder.setDuty((String)item.getValue());
					break;
				case 23:
					builder.setLabel((String)item.getValue());
					break;
				case 24:
					builder.setEmailAddress((String)item.getValue());
					break;
				case 25:
					builder.setWeixinNickname((String)item.getValue());
					break;
				case 33:
					builder.setThurayaId((String)item.getValue());
					break;
				case 32:
					builder.setBeidouId((String)item.getValue());
					break;
				case 34:
					builder.setWhatsappId((String)item.getValue());
					break;
				case 35:
					Akeychat.FriendScreenshotPunish friendScreenshotPunish = (Akeychat.FriendScreenshotPunish)item.getValue();
					if(friendScreenshotPunish.getValue()){
						builder.addFriendReadonlyScreenshotPunish(Akeychat.FriendReadonlyScreenshotPunish.newBuilder().setUsername(friendScreenshotPunish.getUsername()).setValue(true).build());
					}
					builder.addFriendScreenshotPunish(friendScreenshotPunish);
					break;
				case 36:
					Akeychat.FriendReadonlyScreenshotPunish readonly_screenshot_punish =
							(Akeychat.FriendReadonlyScreenshotPunish) item.getValue();
					builder.addFriendReadonlyScreenshotPunish(readonly_screenshot_punish);
					break;
				case 37:
					Akeychat.UserLastSeenOption userLastSeenOption = (Akeychat.UserLastSeenOption) item.getValue();
					builder.setUserLastSeenOpt(userLastSeenOption);
				default:
					break;
			}
		}
		UserPublicInfoIq publicInfoIq = new UserPublicInfoIq(builder);
		return XmppConnectionManager.getInstance().sendIQWithRx(publicInfoIq).map(res -> parseUserPublicSetResponse(res));
	}


	/**
	 * Type 9 carries the app version and type 8 the platform. They are sent only when they differ
	 * from the stored user, on the database worker.
	 */
	public void updateVersionAndPlatformInfo()
	{
		//用来标记
		ArrayList<Integer> items = new ArrayList<>();
		Log.w(TAG, "current version:" + AppConfigManager.getInstance().getVersion() + ",user ver:" + myUser.getAppVer());
		boolean needUpdate = false;

		if(!AppConfigManager.getInstance().getVersion().equals(myUser.getAppVer()))
		{
			items.add(9);
			myUser.setAppVer(AppConfigManager.getInstance().getVersion());
			needUpdate = true;
		}
		if(!"Android".equals(myUser.getmPlatform()))
		{
			items.add(8);
			myUser.setmPlatform("Android");
			needUpdate = true;
		}

		if(needUpdate){
			Log.i(TAG, "update user info:" + items.toString());
			addUserManagerWork(()-> updateMyPublicInfo(items));
		}

	}

	public Observable<Object> verifySecurityCode(String securityCode, Akeychat.MFAScene mfaScene) {
		return Observable.just(securityCode).map(new Function<String, Object>() {
                  @Override
                  public Object apply(String codeStr) {
                      // The code is passed twice: as the base passcode and as the prefix argument.
                      // The result is a token String or a failing result object.
                      return authenticateMfa(mfaScene,securityCode,codeStr);
                  }
              });

	}

	/**
	 * Private, so only InstanceHolder creates the manager; three caches start empty and the rest
	 * are created on demand.
	 */
	private UserManager()
	{
		this.contacters = new ConcurrentHashMap();
		this.extraCache = new HashMap();
		this.sparseStatus = new SparseArray();
	}
    private Map dataMap;
    private ArrayList dataList;
    // full jids of feedback sessions whose presence is not tracked
    HashSet<String> feedbackJids = new HashSet<>();
    HashMap dataHashMap = new HashMap<>();

    /**
     * Returns friends other than the assistant and feedback accounts at once. A non-null ad is
     * used only as a flag. It then queries last seen for friends without data on an io thread and
     * stores the results. UserOnlineEvent is posted when the response holds at least one entry.
     */
    public List<User> getFriendListExceptAKAssistantAndFeedBack(AutoDisposeConverter ad){
        List<User> contactsList = new ArrayList<>();
        Map<String, User> users = this.contacters;
        if(null == users)
            return contactsList;
        Iterator<String> usernameIterable = users.keySet().iterator();
        long startTime = System.currentTimeMillis();
        while(usernameIterable.hasNext()){
            String username = usernameIterable.next();
            User u = users.get(username);
            if(null == u)
                continue;
            if(!AkeyChatUtils.isAKeyAssistant(u.getName()) && !u.isFeedBackMaster()){
                contactsList.add(u);
            }
        }
        Log.i("UserManager","getFriendListExceptAKAssistantAndFeedBack cost time:"+(System.currentTimeMillis()-startTime));
        if (ad != null) {
            if (lastSeenObserver != null)
                lastSeenObserver.dispose();
            lastSeenObserver = new RxObserver() {
                @Override
                public void onNext(Object o) {
                    // Forwards to the typed overload below.
                    onNext((Akeychat.FriendLastSeenQueryResponse) o);
                }


                public void onNext(@NonNull Akeychat.FriendLastSeenQueryResponse response) {
                    Log.i("UserManager","getFriendListExceptAKAssistantAndFeedBack cost time3:"+(System.currentTimeMillis()-startTime));
                    if (response.getResult().getReturnCode() == 0) {
                        List<Akeychat.UserLastSeenInfo> userLastSeenInfoList = response.getUserLastSeenInfoList();
                        if (userLastSeenInfoList.isEmpty()){
                            return;
                        }
                        for (Akeychat.UserLastSeenInfo userLastSeenInfo : userLastSeenInfoList) {
                            UserManager.getInstance().getFriendLastSeenDataHashMap().put(userLastSeenInfo.getUsername(), new UserLastSeenData(userLastSeenInfo));
                        }
                        EventBusHelper.sendEvent(new UserOnlineEvent());
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    Log.i("UserManager","getFriendListExceptAKAssistantAndFeedBack cost time3:"+(System.currentTimeMillis()-startTime)+","+e.getMessage());
                }

                @Override
                public void onComplete() {
                    Log.i("UserManager","getFriendListExceptAKAssistantAndFeedBack cost time4:"+(System.currentTimeMillis()-startTime));
                }
            };
            Observable.defer(() -> collectUsersWithoutLastSeen(contactsList,startTime))
                    .subscribeOn(Schedulers.io())
                    .flatMap(list -> requestFriendsLastSeen((List) list))
                    .subscribeOn(Schedulers.io())
                    .subscribe(lastSeenObserver);

        }
        Log.i("UserManager","getFriendListExceptAKAssistantAndFeedBack cost time1:"+(System.currentTimeMillis()-startTime));
        return contactsList;
    }


    /**
     * Returns type and text: 0 with empty text when hidden or not applicable, 1 for online, 2 for
     * offline with formatted time, and -1 when no data is known. Option 1 shows everyone. Option 2
     * hides friends whose own setting is 2. Other options hide non-friends. Hidden users are still
     * shown when details are asked for. NO_PERMIT data is shown only with details: online when
     * devices are known, otherwise the last time.
     */
    public Pair<Integer, String> getUserLastSeenStatus(User user, boolean isDetailLastSeen) {
        if (user == null)
            return new Pair<>(0, "");
        if(isMeOrAssistant(user.getJID()))
            return new Pair<>(0,"");
        LastSeenBean lastSeenBean = AppConfigManager.getInstance().getLastSeenBean();
        if (!lastSeenBean.getLastSeen())
            return new Pair<>(0, "");

        boolean isFriend = isMyFriend(user.getJID());
        // whether the last seen state is hidden unless the detail is asked for
        boolean isRefuse = false;
        if (lastSeenBean.getLastSeenOption() == 2) {
            if (isFriend) {
                if (user.getLastSeen() == 2)
                    isRefuse = true;
            }
        } else if (lastSeenBean.getLastSeenOption() != 1) {
            if (!isFriend)
                isRefuse = true;
        }

        if (isRefuse && !isDetailLastSeen)
            return new Pair<>(0, "");

        UserLastSeenData data;
        if (isFriend) {
            data = getFriendLastSeenDataHashMap().get(user.getName());

        } else {
            data = getStrangerLastSeenDataHashMap().get(user.getName());
        }
        Pair<Integer, String> lastSeenStatus;
        String lastSeenText = "";
        int fromType = 0;
        if (null != data) {
            if (data.getOnlineStatus() == Akeychat.UserOnlineStatus.ONLINE) {
                lastSeenText = ResourceUtils.getString(AKApplication.getResourceForString(), StringResources.lng_userlastseen_online);
                fromType = 1;
            } else if (data.getOnlineStatus() == Akeychat.UserOnlineStatus.OFFLINE) {
                lastSeenText = formatLastSeen(data.getLastSeenTimestamp());
                fromType = 2;
            } else if (data.getOnlineStatus() == Akeychat.UserOnlineStatus.NO_PERMIT && isDetailLastSeen) {
                HashSet<String> onLineDevice = data.getOnlineDevice() ;
                if(onLineDevice != null && !onLineDevice.isEmpty()){
                    fromType =1;
                }
                if(fromType==1){
                    fromType=1;
                }else{
                    fromType=2;
                }
                if(fromType==1) {
                    lastSeenText = ResourceUtils.getString(AKApplication.getResourceForString(), StringResources.lng_userlastseen_online);
                }else {
                    lastSeenText = formatLastSeen(data.getLastSeenTimestamp());
                }
            }
        } else {
            fromType = -1;
        }
        lastSeenStatus = new Pair<>(fromType, lastSeenText);
        return lastSeenStatus;
    }



    /**
     * Each type number copies one field into the request. The reply is awaited on the calling
     * thread. Type 4 sets the nickname and the sex only when the gender text is "Female" or
     * "Male". Type 37 maps 2 to no one, 1 to all, and anything else to friends only. An error
     * reply's return_code and description go to the listener, or to a toast when showToast is
     * true, and null is returned.
     */
    public Akeychat.UserPublicSetResponse updateUserPublicInfo(User newUser, List<Integer> types, ErrorInfoListener listener, boolean showToast) {
        XMPPConnection connec = XmppConnectionManager.getInstance().getConnection();
        if (newUser == null || connec == null || types == null || types.isEmpty())
            return null;

        IQ req = null ;
        Akeychat.UserPublicSetRequest.Builder builder = Akeychat.UserPublicSetRequest.newBuilder();
        // each number is the type of one info item to send
        for (Integer type : types) {
            switch (type) {
                case 1:
                    builder.setPhotoOriginalUrl(newUser.getHeadImgOrignal());
                    builder.setPhotoThumbUrl(newUser.getHeadImgThumb());
                    break;
                case 2:
                    builder.setRemark(newUser.getRemark());
                    break;
                case 3:
                    builder.setRegion(newUser.getRegion());
                    break;
                case 4:
                    builder.setNickname(newUser.getNickName());
                    Akeychat.Sex sex = Akeychat.Sex.Female;
                    if (sex.toString().equals(newUser.getGender())) {
                        builder.setSex(sex);
                    } else {
                        sex = Akeychat.Sex.Male;
                        if (sex.toString().equals(newUser.getGender())) {
                            builder.setSex(sex);
                        }
                    }
                    break;
                case 6:
                    builder.setBindingId(newUser.getBindingID());
                    break;
                case 8:
                    builder.setAppPlt(Akeychat.AppPlt.Android);
                    break;
                case 9:
                    builder.setAppVer(newUser.getAppVer());
                    break;
                case 24:
                    builder.setEmailAddress(newUser.getEmailAddress());
                    break;
                case 25:
                    builder.setWeixinNickname(newUser.getWeChatNick());
                    break;
                case 20:
                    builder.setDepartmentId(newUser.getmDepartment());
                    break;
                case 22:
                    builder.setDuty(newUser.getDuty());
                    break;
                case 21:
                    builder.setGroup(newUser.getmGroup());
                    break;
                case 37:
                    builder.setUserLastSeenOpt(newUser.getLastSeen() == 2 ? Akeychat.UserLastSeenOption.NO_ONE_SEEN_FOR_USER :
                            newUser.getLastSeen() == 1 ? Akeychat.UserLastSeenOption.ALL_SEEN_FOR_USER :
                                    Akeychat.UserLastSeenOption.ONLY_FRIEND_SEEN_FOR_USER);
                    break;
                case 19:
                    builder.setScreenshotPunish(newUser.isScreenShotPunish());
                    break;
                case 18:
                    builder.setPasscode(newUser.getPasscodeSwitch());
                    break;
                case 16:
                    builder.setShowPhoneSwitch(newUser.isShowPhoneNumber());
                    break;
                case 17:
                    builder.setAkeyid(newUser.getAkeyId());
                    break;
                case 33:
                    builder.setThurayaId(newUser.getThurayaId());
                    break;
                case 34:
                    builder.setWhatsappId(newUser.getWhatsAppId());
                    break;
                case 32:
                    builder.setBeidouId(newUser.getBdsId());
                    break;
                default:
                    break;
            }
        }
        UserPublicInfoIq userPublicInfoIq = new UserPublicInfoIq(builder);
        StanzaCollector collector = connec.createStanzaCollector(new StanzaIdFilter(userPublicInfoIq.getStanzaId()));
        try {
            connec.sendStanza(userPublicInfoIq);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager", "encounter exception(fail) when update info ");
            return null;
        }
        UserPublicInfoIq resultIq;
        try {
            req =  collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            resultIq = (UserPublicInfoIq) req ;
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager", "encounter exception(fail) when u-info");
            if (e instanceof ClassCastException) {
                try {
                    // req holds the unmatched reply, whose child XML carries the error JSON.
                    String errorText = ErrorTextParser.parseErrorText(req.getChildElementXML().toString());
                    JSONObject jsonObject = JSON.parseObject(errorText);
                    int errorCode = jsonObject.getInteger("return_code");
                    String errorMessage = jsonObject.getString("description");
                    if (listener == null) {
                        if (showToast)
                            EventBusHelper.sendEvent(ToastEvent.newToastEvent(errorMessage));
                    } else {
                        listener.setErrorInfo(errorCode, errorMessage);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            return null;
        }
        if (null == resultIq) {
            Log.w("UserManager", "response is null when  set public-info result");
            return null;
        }
        if (null != resultIq.getError()) {
            Log.w("UserManager", "encounter exception (err code) when set public-info:" + resultIq.getError().toString());
            return null;
        }
        if (null != resultIq.getUserPublicSetResponse()) {
            return resultIq.getUserPublicSetResponse();
        }
        return null;
    }

    /**
     * The domain comes from the JID after "@", or the own server when there is none.
     */
    public static IqFromTo getIQFromTo(String toJid) {
        String domain;
        if (!TextUtils.isEmpty(toJid) && toJid.contains("@") && toJid.split("@").length > 1)
            domain = toJid.split("@")[1];
        else domain = AppConfigManager.getInstance().getServer().getXmppDomain();
        DomainBareJid to = getDomainJid(domain);
        BareJid from = getMyJid();
        return new IqFromTo(from, to);
    }



    /**
     * Friend cache first, then the signed-in user, then the stranger cache, creating strangers
     * only when alsoLookupStranger is true; the server is asked only when isFromNetwork is true.
     */
    public User getUserInfoByName(String username, boolean isFromNetwork, boolean alsoLookupStranger) {
        if (username == null)
            return null;
        User contacter = null;
        if (contacters != null)
            contacter = (User) contacters.get(username);
        if (contacter != null)
            return contacter;
        if (AppConfigManager.getInstance().getUsername().equals(username))
            return getUserMe();
        else
            contacter = getOneStrangerByName(username, alsoLookupStranger);
        if (contacter != null)
            return contacter;
        if (isFromNetwork)
            return getUserByName(username, true);
        return contacter;
    }

    /**
     * Inserts prepared strangers-table values, for example those from generateAStrangerToSave, in
     * one call.
     */
    public void batchSaveStrangerWithoutWorker(List<ContentValues> cachedStrangers) {
        getDbHelper().insert("strangers", cachedStrangers);
    }


    /**
     * Tracks each bare JID's online resources for platform labels, skips room presences, and keeps
     * feedback sessions out of the friend last-seen data. Friend last-seen entries are kept in
     * step with each presence.
     */
    class UserPresenceListener implements PresenceEventListener{
        @Override
        public void presenceAvailable(FullJid address, Presence availablePresence) {
            if(address == null){
                Log.w("UserManager", "address is null");
                return;
            }
            BareJid bareJid = address.asBareJid();
            if(address.getDomain().toString().startsWith("conference."))
                return;
            String status = availablePresence.getStatus();
            // Feedback sessions are remembered by full JID so their unavailable presence can be
            // dropped as well.
            if("feedback".equals(status)){
                feedbackJids.add(address.toString());
                Log.i("UserManager","presenceAvailable "+status+",drop online,"+address);
                return;
            }
            String brand = "";
            if (address.hasResource()) {
                HashSet<Resourcepart> resources = resourcesByJid.get(bareJid);
                if (resources == null) {
                    resources = new HashSet<>();
                    resourcesByJid.put(bareJid, resources);
                }
                if(address.getResourceOrEmpty() != null)
                    brand = address.getResourceOrEmpty().toString();
                resources.add(address.getResourceOrEmpty());
                EventBusHelper.sendEvent(new PresenceChanged(bareJid));
            }

            Log.i("UserManager","presenceAvailable "+status+","+brand);

            String get = bareJid.toString();
            String userName = StringUtils.getUserNameByJid(get);
            HashMap<String,UserLastSeenData> hashMap = UserManager.getInstance().getFriendLastSeenDataHashMap();
            if (hashMap.containsKey(userName)){
                UserLastSeenData userLastSeenData = hashMap.get(userName);
                if (userLastSeenData != null){
                    Log.i("UserManager","presenceAvailable UserLastSeenData before data is:"+userLastSeenData);
                    // With NO_PERMIT the status stays unchanged and only the device set changes.
                    boolean needUpdate = userLastSeenData.getOnlineStatus()!= Akeychat.UserOnlineStatus.NO_PERMIT;
                    HashSet<String> onLineDevice = userLastSeenData.getOnlineDevice();
                    if(onLineDevice == null)
                        onLineDevice = new HashSet<>();

                    // Empty, "update.info" and "chat" mark the user online and add the device.
                    // "away" removes the device, and with no devices left sets offline and the
                    // last-seen time to now.
                    if("update.info".equals(status) || TextUtils.isEmpty(status)){
                        if(needUpdate) userLastSeenData.setOnlineStatus(Akeychat.UserOnlineStatus.ONLINE);
                        if (!TextUtils.isEmpty(brand)) onLineDevice.add(brand);
                    }else if("away".equals(status)){
                        if(!TextUtils.isEmpty(brand)) onLineDevice.remove(brand);
                        if(needUpdate) {
                            if(onLineDevice.isEmpty()) {
                                userLastSeenData.setOnlineStatus(Akeychat.UserOnlineStatus.OFFLINE);
                                userLastSeenData.setLastSeenTimestamp(TimeUtil.getRightTime());
                            }else{
                                userLastSeenData.setOnlineStatus(Akeychat.UserOnlineStatus.ONLINE);
                            }
                        }
                    }else if("chat".equals(status)){
                        if(needUpdate) userLastSeenData.setOnlineStatus(Akeychat.UserOnlineStatus.ONLINE);
                        if (!TextUtils.isEmpty(brand)) onLineDevice.add(brand);
                    }
                    userLastSeenData.setOnlineDevice(onLineDevice);
                    Log.i("UserManager","presenceAvailable UserLastSeenData after data is:"+userLastSeenData);
                    EventBusHelper.sendEvent(new DisplayNameEvent(userName));
                }
            }
            desktopStatus(get);
            Log.i("UserManager","check available:"+address+",get domain:"+address.getDomain()+","+availablePresence.toXML().toString());
        }

        /**
         * A presence change of the signed-in user's own JID triggers a desktop-status query.
         */
        public void desktopStatus(String get) {
            if(UserManager.getInstance().isUserMebyJID(get)){
                AppConfigManager.getInstance().queryDesktopStatus();
            }
        }

        @Override
        public void presenceSubscribed(BareJid bareJid, Presence subscribedPresence) {
            Log.i("UserManager","check subscribed:"+bareJid);
        }

        @Override
        public void presenceUnsubscribed(BareJid bareJid, Presence unsubscribedPresence) {
            Log.i("UserManager","check un subscribed:"+bareJid);
        }

        @Override
        public void presenceError(Jid address, Presence errorPresence) {
            Log.i("UserManager","check error:"+address);
        }

        /**
         * Removes the resource and posts PresenceChanged. A known feedback session stops here.
         * Otherwise the friend's device is removed, and with no devices left the user is offline
         * as of now.
         */
        @Override
        public void presenceUnavailable(FullJid address, Presence presence) {
            BareJid bareJid = address.asBareJid();
            HashSet<Resourcepart> resources = resourcesByJid.get(bareJid);
            String brand = "";
            if( resources != null){
                if(address.getResourceOrEmpty() != null)
                brand = address.getResourceOrEmpty().toString();
                resources.remove(address.getResourceOrEmpty());
                EventBusHelper.sendEvent(new PresenceChanged(bareJid));
            }
            Log.i("UserManager","check unavailable:"+address);
            if(UserManager.getInstance().isUserMebyJID(bareJid.toString())){
                AppConfigManager.getInstance().queryDesktopStatus();
            }
            String get = bareJid.toString();
            String userName = StringUtils.getUserNameByJid(get);

            String feedBackJid = ""+address.toString();
           if (!TextUtils.isEmpty(feedBackJid)&&feedbackJids.contains(feedBackJid)){
               feedbackJids.remove(feedBackJid);
               Log.i("UserManager","feedback out:"+feedBackJid);
               return;
           }

            HashMap<String,UserLastSeenData> hashMap = UserManager.getInstance().getFriendLastSeenDataHashMap();
            if (hashMap.containsKey(userName)){
                UserLastSeenData userLastSeenData = hashMap.get(userName);
                if (userLastSeenData != null){
                    boolean needUpdate = userLastSeenData.getOnlineStatus()!= Akeychat.UserOnlineStatus.NO_PERMIT;
                    HashSet<String> onLineDevice = userLastSeenData.getOnlineDevice();
                    if(onLineDevice == null)
                        onLineDevice = new HashSet<>();
                    if(!TextUtils.isEmpty(brand)) onLineDevice.remove(brand);
                    if(needUpdate) {
                        if(onLineDevice.isEmpty()) {
                            userLastSeenData.setOnlineStatus(Akeychat.UserOnlineStatus.OFFLINE);
                            userLastSeenData.setLastSeenTimestamp(TimeUtil.getRightTime());
                        }else{
                            userLastSeenData.setOnlineStatus(Akeychat.UserOnlineStatus.ONLINE);
                        }
                    }
                     userLastSeenData.setOnlineDevice(onLineDevice);
                    EventBusHelper.sendEvent(new DisplayNameEvent(userName));
                }
            }
            desktopStatus(bareJid.toString());
        }
    }
}
