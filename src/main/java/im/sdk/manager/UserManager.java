package im.sdk.manager;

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
import codec.Base64Codec;
import codec.StringHelper;
import app.config.GsonHolder;
import app.config.TimeRangeUtils;
import onlyReadSession.RxObserver;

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

/**
 * Builds User and organization data from server IQ replies and database rows, and wraps the
 * queries in Rx observables.
 */
public class UserManager {

    public   ArrayList      userSelectListeners;
    private ArrayList       pendingList;
    private Map             userMap;
    ArrayList               contactList;
    ArrayList               groupList;
    private User            myUser = null;
    private User            lastUser = null;
    private ConcurrentMap   orgNodes;
    private ConcurrentHashMap contacters   = null;
    private List            departmentUsers= null;
    private SparseArray     sparseUsers    = null;

    private SparseArray     sparseCache    = new SparseArray();
    private Map             extraCache     = null;
    private SparseArray     sparseStatus   = null;
    ArrayList               hashNodes;

    RxObserver lastSeenObserver = null;
    HashSet    feedbackJids     = new HashSet();
    /**
     * 一个用户的 Resource 列表
     */
    private   ArrayMap           resourcesByJid = new ArrayMap();
    private PresenceEventListener presenceListener = null;

    private String                          contactOperatorSessionId = "";
    private BlockData                       blockData                = null;
    HashMap                        friendLastSeenData       = new HashMap();
    HashMap                        indexMap                 = new HashMap();
    Observable                     autoAddFriendObservable;
    RxObserver                     lastSeenSubscription     = null;

    /**
     * Starts with switch value 0, the same value setUserTalbeVo sends when the switch is off.
     */
    private TalbeVoData          talbeVoData            = new TalbeVoData(0,"","");
    //只需要一个
    private static DataBaseHelper database = null;
    private static final String[] phoneQueryColumns = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };


    public String searchKeyword = "";
    boolean biometricEnable = true;

    private void queryPublicUsers(long depart_id,
                                        int page_size,
                                        int page_index,
                                        boolean sub,
                                        ObservableEmitter emitter){
        PublicUserDepartmentIq iq      = new PublicUserDepartmentIq(depart_id,page_size,page_index,sub);
        XMPPConnection con   = ConnectionManager.Companion.getInstance().getConnection();
        if(null == con){
            Log.w("UserManager","connection is null query public user failed");
            emitter.onError(new RuntimeException("bad network"));
            return;
        }
        Akeychat.PublicUserDepartmentResponse response;
        // The collector is created before sending so that a reply arriving straight after
        // sendStanza is not missed.
        StanzaCollector         collector = con.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));
        try {
            con.sendStanza(iq);
        } catch (Exception e) {
            emitter.onError(e);
            Log.w("UserManager","encounter excp(fail) when query public user ");
            return;
        }
        PublicUserDepartmentIq result = null;
        try {
            result = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager","encounter excp(fail) when query public user result");
        }
        if(null == result){
            // nextResult returns null on timeout. That null is also what remains if waiting threw,
            // so both cases are reported as TIMEOUT.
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
        Map<String, OrganizationBean> orgCache  = new HashMap<>(20);
        int size = 0 ;
        if(deps!= null) {
            for (Akeychat.Department dep : deps) {
                // Only departments whose parent is depart_id are listed. Every other department in
                // the reply is just written onto its bean.
                if(dep.getParentDepartmentId() == depart_id)
                    oneLevel.add(dep);
                else
                    twoLevel.add(dep);
            }
            // departments below the direct children are updated but not listed
            for (Akeychat.Department dep : twoLevel) {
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
            }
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
                // Child department counts go into both size and totalCount. For example, a reply
                // total of 10 with two child departments of 3 and 4 gives totalCount 17 and size
                // 7, and each stranger then adds 1 to size.
                size += dep.getCount();
                totalCount += dep.getCount();
                resultData.add(orgBean);
            }
        }
        for (Akeychat.StrangerInfo strangerInfo : strangers) {
            if(null != strangerInfo) {
                User      user       = generateAStranger(strangerInfo, null);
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
        // The list keeps only child departments of depart_id and users whose department is
        // depart_id. size and totalCount were computed earlier and are not reduced for anything
        // removed here.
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
            if(result instanceof FeedbackUserStatusIQ) {
                FeedbackUserStatusIQ iq = (FeedbackUserStatusIQ) result;
                // Only return code 0 emits the status value. Other codes are just logged.
                if(iq.getmResponse().getResult().getReturnCode() == 0){
                    int value = iq.getmResponse().getStatus();
                    emitter.onNext(value);
                    emitter.onComplete();
                } else {
                    Log.i("UserManager","queryFeedbackUserStatus faild,"+iq.getmResponse().getResult().getReturnCode()+","+iq.getmResponse().getResult().getDescription());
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
     * Observable.create runs the handler on each subscription, so every subscriber re-reads the
     * same reply stanza; nothing is sent here.
     */
    private static ObservableSource createFeedbackStatusObservable(Stanza result) {
        return Observable.create(emitter -> handleFeedbackStatus(result, emitter));
    }

    private static Akeychat.FriendLastSeenQueryResponse queryLastSeen(List<String> friendsList) {
        try {
            // When last seen is disabled in the app config, the method fails before any IQ is
            // sent. Every failure, this one included, leaves through rethrow.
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

    private static void handlePublicUsersResponse(Stanza result, List<String> all, ObservableEmitter emitter) {
        if(result instanceof QueryStrangerUserIQ){
            QueryStrangerUserIQ rIq = ((QueryStrangerUserIQ)result);
            // Only the first requested id is inspected, and the server found from it sets the from
            // of the whole reply. For "alice#s1" the split gives ["alice","s1"] and "s1" is looked
            // up. For "alice#" split drops the trailing empty part, so the length is 1 and nothing
            // is looked up.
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
    private static void addUserInternal(String uid,
                                        String recommId,
                                        String checkCode,
                                        ObservableEmitter emitter) {
        //检查时间
        Log.i("UserManager","check time:"+System.currentTimeMillis()+","+Thread.currentThread().getName());
        XMPPConnection con   = ConnectionManager.Companion.getInstance().getConnection();
        if(null == con){
            Log.w("UserManager","connection is null send add user failed");
            // A missing connection is reported as OFFLINE here, not as the RuntimeException used
            // by queryPublicUsers.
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
            // The same stanza, with the same id, is resent on every pass, so the collector accepts
            // a reply to any attempt. If nextResult throws instead of returning, result keeps the
            // reply from the previous pass. A reply of another stanza type fails the cast below
            // and ends the call with SERVER_INTERNAL_ERR.
            try {
                aresult = (AddFriendIQ) result;
                retry++;
                retry = (short) retry;
                // retry counts attempts, so the loop stops after the third send even if no reply
                // reported success. In that case the last reply is still emitted, whether or not
                // it reports success.
                if(retry >= 3 ||(null != aresult && aresult.isSuccess())){
                    collector.cancel();
                    break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if(ex instanceof ClassCastException){
                    emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                    return;
                }
                Log.w("UserManager","encounter excp(fail) when send add user result");
                break;
            }
        }
        // aresult holds only the latest pass, so a reply on an earlier attempt followed by a
        // timeout on the last one still ends in TIMEOUT.
        if(null == aresult){
            //超时了
            emitter.onError(new IQException(IQException.TIMEOUT));
            return ;
        }
        emitter.onNext(aresult.getMResult());
        emitter.onComplete();
        return;
    }


    private void saveUserToDb(User user) {
        saveOrUpdateUserInDBWithoutWorker(user);
    }

    /**
     * 保存陌生人至对应的地方
     * @param tmp
     */
    private void logStrangerSave(User tmp) {
        // Despite the name, this saves or updates the stranger in the database and then logs the
        // returned value.
        long uid = addOneStrangerOrUpdateInDB(tmp);
        Log.i("UserManager", "save or update stranger user result:"+uid+",uname:"+tmp.getName());
    }

    /**
     * This takes two round trips. The challenge reply supplies a token, a salt and KDF parameters
     * as JSON, and the second IQ sends the derived hash together with that token. The return type
     * is Object: it is the full setup response when both steps return code 0, otherwise the Result
     * of whichever step failed. Callers must check the type of what they get back.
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
            // randomValue is hashed with the server salt and the opslimit, memlimit, parallelism
            // and version read from the JSON, asking for a 32-byte output. getBytes uses the
            // platform default charset, UTF-8 on Android, so the hash depends on it.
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
     * The device's time zone offset at call time is sent along with the time. The return code is
     * not checked here, so the caller must read it from the response.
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
     * The reply expected here is a UserPrivateInfoSetIQ. Any other stanza type ends the stream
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

    private User userFromCursor(Cursor cursor){
        User tmp = new User();
        tmp.setUser_role_id(cursor.getString(cursor.getColumnIndex("role_id")));
        tmp.setName(cursor.getString(cursor.getColumnIndex("contact_name")));
        // The JID is derived from the stored name, not read from a column.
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
        // Avatar URLs and akey_id are set only when the column is non-null, so otherwise the User
        // keeps its own values.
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
        // Boolean.parseBoolean gives false for null and for any text other than "true" ignoring
        // case. The same applies to push_status and custom_use_local_nickname.
        tmp.setScreenShotPunish(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("screen_shot_punish"))));
        tmp.setmDepartment(cursor.getLong(cursor.getColumnIndex("department")));
        tmp.setStick(cursor.getLong(cursor.getColumnIndex("stick")));
        tmp.setmGroup(cursor.getString(cursor.getColumnIndex("contact_group")));
        tmp.setmSortNumber(cursor.getFloat(cursor.getColumnIndex("contact_sort_number")));
        byte[] bundleData = cursor.getBlob(cursor.getColumnIndex("pub_key"));
        //获取公钥
        try {
            // A missing key blob is only logged, and a blob that fails to parse is ignored. Either
            // way the user is returned without a key bundle.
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
        // formatLabels runs only after the raw label text has been set, and only when it is
        // non-empty.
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
        // An empty string and "[]" both leave newGroup untouched instead of parsing an empty list.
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

        // This column is looked up defensively, so cursors without it still work. Negative stored
        // values leave the user's last-seen unset.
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

}
