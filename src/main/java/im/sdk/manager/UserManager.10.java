package im.sdk.manager;

import app.event.DisplayNameEvent;
import app.event.PresenceChanged;
import app.event.ToastEvent;
import app.event.UserOnlineEvent;
import app.im.StringResources;
import app.smack.AddressPair;
import app.smack.ErrorTextParser;
import app.smack.UserPublicInfoIq;
import app.ui.callback.ErrorInfoListener;
import ak.application.AKApplication;
import ak.im.module.LastSeenBean;
import ak.im.module.User;
import ak.im.module.UserLastSeenData;
import im.utils.AkeyChatUtils;
import im.utils.EventBus2;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import im.utils.TimeUtil;
import android.content.ContentValues;
import android.text.TextUtils;
import android.util.SparseArray;
import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import rx.RxObserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Pair;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.PresenceEventListener;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.DomainBareJid;
import org.jxmpp.jid.FullJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.parts.Resourcepart;

import com.uber.autodispose.AutoDisposeConverter;

public class UserManager {
    private Map dataMap;
    private ArrayList dataList;
    private ConcurrentHashMap contacters = null;
    private SparseArray sparseUsers = null;


    RxObserver lastSeenObserver = null;
    // full jids of feedback sessions whose presence is not tracked
    HashSet<String> feedbackJids = new HashSet<>();
    private ArrayMap<BareJid, HashSet<Resourcepart>> resourcesByJid = new ArrayMap<>();
    HashMap dataHashMap = new HashMap<>();

    /**
     * Returns contacts other than the assistant and feedback masters. When ad is non-null it also
     * starts an async last-seen query for them. The list is returned before that query finishes.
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
            // Only the latest query delivers results; an earlier one still running is disposed.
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
                    // A non-zero return code is dropped without an event.
                    if (response.getResult().getReturnCode() == 0) {
                        List<Akeychat.UserLastSeenInfo> userLastSeenInfoList = response.getUserLastSeenInfoList();
                        // An empty answer sends no UserOnlineEvent.
                        if (userLastSeenInfoList.isEmpty()){
                            return;
                        }
                        for (Akeychat.UserLastSeenInfo userLastSeenInfo : userLastSeenInfoList) {
                            UserManager.getInstance().getFriendLastSeenDataHashMap().put(userLastSeenInfo.getUsername(), new UserLastSeenData(userLastSeenInfo));
                        }
                        EventBus2.sendEvent(new UserOnlineEvent());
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
            // defer postpones building the query until subscription, so that work runs on the io
            // scheduler rather than the caller's thread.
            Observable.defer(() -> getUnseenFriendsObservable(contactsList,startTime))
                    .subscribeOn(Schedulers.io())
                    .flatMap(list -> queryLastSeen2(list))
                    .subscribeOn(Schedulers.io())
                    .subscribe(lastSeenObserver);

        }
        Log.i("UserManager","getFriendListExceptAKAssistantAndFeedBack cost time1:"+(System.currentTimeMillis()-startTime));
        return contactsList;
    }


    /**
     * Returns (type, text). Type 0 means nothing is shown, 1 means the online text, 2 means a
     * formatted last-seen time, and -1 means no cached last-seen data for this user.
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
        // Option 2 hides only friends whose own setting is 2. Option 1 hides no one. Any other
        // option hides strangers.
        if (lastSeenBean.getLastSeenOption() == 2) {
            if (isFriend) {
                if (user.getLastSeen() == 2)
                    isRefuse = true;
            }
        } else if (lastSeenBean.getLastSeenOption() != 1) {
            if (!isFriend)
                isRefuse = true;
        }

        // A detail request bypasses the hiding decided above.
        if (isRefuse && !isDetailLastSeen)
            return new Pair<>(0, "");

        UserLastSeenData data;
        if (isFriend) {
            // Friends and strangers are cached in separate maps, both keyed by user name.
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
                if(onLineDevice == null || onLineDevice.isEmpty()){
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



    public Akeychat.UserPublicSetResponse updateUserPublicInfo(User newUser, List<Integer> types, ErrorInfoListener listener, boolean showToast) {
        XMPPConnection connec = XmppConnectionManager.getInstance().getConnection();
        // Returns null when there is no connection, no user or nothing to send.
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
                    // Gender is matched against the Sex enum names. When neither matches, no sex
                    // is sent.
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
                    // The last-seen setting maps 2 to no one, 1 to all, and any other value to
                    // friends only.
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
        // The collector is created before sending, so a reply that arrives before nextResult is
        // called is still caught by its stanza id.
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
            // nextResult returns null when the default reply timeout passes, which the null check
            // below turns into a null result.
            req =  collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            resultIq = (UserPublicInfoIq) req ;
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager", "encounter exception(fail) when u-info");
            // A reply that is not a UserPublicInfoIq lands here through the failed cast. Its error
            // text is read as JSON with "return_code" and "description". A given listener takes
            // precedence, and a toast is shown only when there is no listener and showToast is
            // set.
            if (e instanceof ClassCastException) {
                try {
                    String errorText = ErrorTextParser.parseErrorText(req.getChildElementXML().toString());
                    JSONObject jsonObject = JSON.parseObject(errorText);
                    int errorCode = jsonObject.getInteger("return_code");
                    String errorMessage = jsonObject.getString("description");
                    if (listener == null) {
                        if (showToast)
                            EventBus2.sendEvent(ToastEvent.newToastEvent(errorMessage));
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
        // An IQ carrying an error yields null even though the reply arrived.
        if (null != resultIq.getError()) {
            Log.w("UserManager", "encounter exception (err code) when set public-info:" + resultIq.getError().toString());
            return null;
        }
        if (null != resultIq.getUserPublicSetResponse()) {
            return resultIq.getUserPublicSetResponse();
        }
        return null;
    }

    public static AddressPair getIQFromTo(String toJid) {
        String domain;
        // The domain comes from the text after the first "@", e.g. "name@host" gives "host".
        // Without a usable "@" the configured server's XMPP domain is used.
        if (!TextUtils.isEmpty(toJid) && toJid.contains("@") && toJid.split("@").length > 1)
            domain = toJid.split("@")[1];
        else domain = AppConfigManager.getInstance().getServer().getXmppDomain();
        DomainBareJid to = getDomainJid(domain);
        BareJid from = getMyJid();
        return new AddressPair(from, to);
    }



    /**
     * Lookup order is contacts, then the own account, then strangers, and the network only when
     * isFromNetwork is set.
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
     * Inserts all rows into the "strangers" table on the calling thread.
     */
    public void batchSaveStrangerWithoutWorker(List<ContentValues> cachedStrangers) {
        getDbHelper().insert("strangers", cachedStrangers);
    }


    class UserPresenceListener implements PresenceEventListener{
        @Override
        public void presenceAvailable(FullJid address, Presence availablePresence) {
            if(address == null){
                Log.w("UserManager", "address is null");
                return;
            }
            BareJid bareJid = address.asBareJid();
            // Presences from domains starting with "conference." are ignored entirely.
            if(address.getDomain().toString().startsWith("conference."))
                return;
            String status = availablePresence.getStatus();
            // Feedback sessions are remembered by full jid and never counted as online.
            // presenceUnavailable drops them again by the same key.
            if("feedback".equals(status)){
                feedbackJids.add(address.toString());
                Log.i("UserManager","presenceAvailable "+status+",drop online,"+address);
                return;
            }
            String brand = "";
            // Resources are tracked per bare jid, and the resource string doubles as the device
            // name in the last-seen data.
            if (address.hasResource()) {
                HashSet<Resourcepart> resources = resourcesByJid.get(bareJid);
                if (resources == null) {
                    resources = new HashSet<>();
                    resourcesByJid.put(bareJid, resources);
                }
                if(address.getResourceOrEmpty() != null)
                    brand = address.getResourceOrEmpty().toString();
                resources.add(address.getResourceOrEmpty());
                EventBus2.sendEvent(new PresenceChanged(bareJid));
            }

            Log.i("UserManager","presenceAvailable "+status+","+brand);

            String get = bareJid.toString();
            String userName = StringUtils.getUserNameByJid(get);
            HashMap<String,UserLastSeenData> hashMap = UserManager.getInstance().getFriendLastSeenDataHashMap();
            if (hashMap.containsKey(userName)){
                UserLastSeenData userLastSeenData = hashMap.get(userName);
                if (userLastSeenData != null){
                    Log.i("UserManager","presenceAvailable UserLastSeenData before data is:"+userLastSeenData);
                    // A NO_PERMIT status is never overwritten here; only the device set is
                    // updated.
                    boolean needUpdate = userLastSeenData.getOnlineStatus()!= Akeychat.UserOnlineStatus.NO_PERMIT;
                    HashSet<String> onLineDevice = userLastSeenData.getOnlineDevice();
                    if(onLineDevice == null)
                        onLineDevice = new HashSet<>();

                    // An empty status, "update.info" or "chat" adds the resource as an online
                    // device. "away" removes it, and the user turns OFFLINE, stamped with the
                    // current time, only when no device is left. Any other status leaves the
                    // devices unchanged.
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
                    // Stored back because a fresh set is created when the cached one is null.
                    userLastSeenData.setOnlineDevice(onLineDevice);
                    Log.i("UserManager","presenceAvailable UserLastSeenData after data is:"+userLastSeenData);
                    EventBus2.sendEvent(new DisplayNameEvent(userName));
                }
            }
            // Presence of our own jid means another session of this account changed, so the
            // desktop status is queried again.
            desktopStatus(get);
            Log.i("UserManager","check available:"+address+",get domain:"+address.getDomain()+","+availablePresence.toXML().toString());
        }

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

        @Override
        public void presenceUnavailable(FullJid address, Presence presence) {
            BareJid bareJid = address.asBareJid();
            HashSet<Resourcepart> resources = resourcesByJid.get(bareJid);
            String brand = "";
            // Resources are removed only for a bare jid already tracked, and only then is the
            // device name known for the last-seen update.
            if( resources != null){
                if(address.getResourceOrEmpty() != null)
                brand = address.getResourceOrEmpty().toString();
                resources.remove(address.getResourceOrEmpty());
                EventBus2.sendEvent(new PresenceChanged(bareJid));
            }
            Log.i("UserManager","check unavailable:"+address);
            if(UserManager.getInstance().isUserMebyJID(bareJid.toString())){
                AppConfigManager.getInstance().queryDesktopStatus();
            }
            String get = bareJid.toString();
            String userName = StringUtils.getUserNameByJid(get);

            String feedBackJid = ""+address.toString();
           // This check comes after the resource removal and desktop query but before the
           // last-seen update, so a feedback session never marks the user offline.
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
                        // Only the last device going away makes the user OFFLINE, e.g. devices {a,
                        // b} minus a leaves ONLINE.
                        if(onLineDevice.isEmpty()) {
                            userLastSeenData.setOnlineStatus(Akeychat.UserOnlineStatus.OFFLINE);
                            userLastSeenData.setLastSeenTimestamp(TimeUtil.getRightTime());
                        }else{
                            userLastSeenData.setOnlineStatus(Akeychat.UserOnlineStatus.ONLINE);
                        }
                    }
                     userLastSeenData.setOnlineDevice(onLineDevice);
                    EventBus2.sendEvent(new DisplayNameEvent(userName));
                }
            }
            desktopStatus(bareJid.toString());
        }
    }



    /**
     * The holder class is initialised on first access, which creates the single instance lazily
     * and once under class-loading rules.
     */
    abstract static class InstanceHolder{
        static final UserManager instance = new UserManager();
    }

}
