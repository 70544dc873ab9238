package im.sdk.manager;

import ak.im.module.OrgDepBean;
import ak.im.module.Role;
import ak.im.module.User;
import im.utils.Log;
import app.smack.UserBasicQuery;
import android.content.ContentValues;
import android.text.TextUtils;
import android.util.SparseArray;
import androidx.collection.ArrayMap;
import com.asim.protobuf.Akeychat;
import app.smack.Base64Codec;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;

/**
 * 用户管理
 */
public class UserManager {

    /**
     * The current account, created on the first own-profile sync.
     */
    private User myUser = null;
    /**
     * The contact cache, keyed by user name with User values.
     */
    private ConcurrentHashMap contacters = null;
    private SparseArray sparseUsers = null;

    private ArrayMap resourcesByJid = new ArrayMap<String, String>();


    /**
     * Applies a friend sync response to the cached contact, creating it if needed. Returns null
     * for a null or stale response. Fields missing from the response keep their cached values.
     */
    public User generateAFriend(Akeychat.UserPublicSyncResponse response){
        if (response==null) {
            return null;
        }
        // The cache key carries a "#serverId" suffix for users on another server, matching the
        // name set at the end of this method.
        String nick_name = response.getUsername();
        if(response.hasServerId()){
            nick_name = nick_name+"#"+response.getServerId();
        }
        User friend = getContacterByUserName(nick_name);
        if(friend == null){
            // The new entry goes into contacters before the version check. It stays cached even
            // when this method later returns null for a stale response.
            friend = getOneStrangerByName(nick_name,true);
            addOneUserIntoContacters(friend);
        }

        if(response.hasVersioncode()){
            // Only a strictly older response is rejected; an equal version is applied again. Null
            // here means "stale", not "bad input".
            if(friend.getVersionCode()>response.getVersioncode()){
                Log.w("UserManager","give up update,cur ver_code:"+friend.getVersionCode()+",targer ver-code:"+response.getVersioncode());
                return null;
            }
            friend.setVersionCode(response.getVersioncode());
        }
        if(response.hasUsername()){
            friend.setName(response.getUsername());
            friend.setJID(getJidByName(friend.getName()));
        }
        if(response.hasNickname()){
            friend.setNickName(response.getNickname());
        }
        // A missing role keeps the cached one and falls back to the default only when none is
        // stored. The stranger paths also use the default for an empty role string.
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

        // There are three cases: a value replaces the id, an explicit empty flag clears it, and
        // neither leaves the previous id in place.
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

        // The department id is stored before the inflate call, which receives this user after the
        // id is set.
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
        // The labels are formatted right after the raw label is stored.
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

        // An empty list leaves the earlier org list untouched, so a response cannot clear it this
        // way.
        if(response.getNewGroupList().size() > 0){
            List<Akeychat.GroupInfo> newGroup = response.getNewGroupList();
            List<OrgDepBean> orgList = new ArrayList<>();
            for (Akeychat.GroupInfo group : newGroup) {
                OrgDepBean orgDepBean = new OrgDepBean(group.getDepartmentId(), group.getDuty());
                orgList.add(orgDepBean);
            }
            friend.setNewGroup(orgList);
        }

        // This must run after the username step above, which resets the name to the bare username.
        // Running it earlier would lose the "#server" suffix and the other-server JID.
        if (response.hasServerId()){
            String currentServer = response.getServerId();
            friend.setName(friend.getName()+"#"+currentServer);
            friend.setJID(AppConfigManager.getInstance().getJidByNameForOtherServer(friend.getName()));
        }

        if (response.hasUserLastSeenOpt()){
            // The enum's numeric value is stored, not its name.
            friend.setLastSeen(response.getUserLastSeenOpt().getNumber());
        }
        return friend;
    }

    /**
     * Builds or updates the customer-service contact. Returns null when the response is null or
     * has no username.
     */
    public User generateAKAssistantInfoSyncResponse(Akeychat.AkeyXiaomiSyncResponse response){
        if(response == null){
            Log.w("UserManager","akey xiaomi response is null.");
            return null;
        }
        Log.d("UserManager", "Customer Service info response :" +   response.getVersioncode() + "" + " " +response.getUsername());
        String userName = response.getUsername();
        User AccountAssistantInfo = getContacterByUserName(userName);
        // A newly made entry is not put into contacters here.
        if(AccountAssistantInfo == null){
            AccountAssistantInfo = new User();
            AccountAssistantInfo.setName(userName);
        }
        // The JID is overwritten before the username check. A cached entry is updated even when
        // this method returns null below.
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
            // This is -Float.MAX_VALUE, the lowest finite float, so any ascending sort by sort
            // number puts the customer-service entry ahead of every other user.
            AccountAssistantInfo.setmSortNumber(-3.4028235E38F);
            Log.d("UserManager", "Customer Service :" + AccountAssistantInfo.toString());

        }else{
            Log.w("UserManager","do not has a user name,"+response.toString());
            return null;
        }
        return AccountAssistantInfo;
    }

    /**
     * Builds a User from stranger info. A fresh object is created on every call, even for a known
     * name.
     */
    public User generateAStranger(Akeychat.StrangerInfo response, String from){
        if(response == null){
            return null;
        }
        User stranger = null;
        // With a sender, the stranger is only built and returned. Without one, it is also added to
        // the check map and the in-memory stranger cache.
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
        // An absent or empty role string both fall back to the default.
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
     * Builds a stranger from the response and returns its database values, or null if the stranger
     * is already known.
     */
    public ContentValues generateAStrangerToSave(Akeychat.StrangerInfo response){
        if(response == null){
            return null;
        }
        ContentValues contentValues = null;
        String username = response.getUsername();
        // Null is returned both for a stranger that is already known and for a null response, so
        // callers cannot tell these apart.
        if (getInstance().getOneStrangerByName(username,false)!=null) {
            return contentValues;
        }

        User stranger = new User();
        stranger.setName(username);
        stranger.setJID(getJidByName(username));
        // The stranger is put into memory before the fields below are set.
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
        // This is converted last so the values include every field set above.
        contentValues = getStrangerContentValues(stranger);
        return contentValues;
    }

    /**
     * Applies the own-profile sync to myUser and returns it, or null without a username.
     */
    public User generateUserMePublicInfoBySyncResponse(Akeychat.UserPublicSyncResponse response){
        if(response==null){
            return null;
        }
        List<String> blockContacter = new ArrayList<>();
        // One User object is reused across syncs, so any field the response omits keeps its
        // earlier value.
        if(myUser==null){
            myUser = new User();
            Log.i("UserManager","new user me obj in sync-me:"+myUser.hashCode());
        }
        // Without a username nothing is applied and null is returned, though myUser may already
        // have been created above.
        if(response.hasUsername()){
            myUser.setName(response.getUsername());
            // The JID is built directly from this server's XMPP domain, never from the
            // other-server lookup.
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

            // Unlike the friend path, a missing role resets the role to the default on every sync.
            if (response.hasUserRoleId()) {
                myUser.setUser_role_id(response.getUserRoleId());
            }else{
                myUser.setUser_role_id(Role.DEFAULT);
            }

            Log.debug("qzt值",response.toString());
            // The read-only list is inverted against the screenshot list below: true removes the
            // name and false adds it. Each sync entry changes one name, and names not listed keep
            // their current state.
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
            // Here true adds the name and false removes it, the opposite of the read-only list
            // above.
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
        // The collector is created before sending so a fast reply is not missed.
        StanzaCollector  collector = xmppConnection.createStanzaCollector(new StanzaIdFilter(queryRequest.getStanzaId()));
        try {
            xmppConnection.sendStanza(queryRequest);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager", "encounter excp(fail) when query user ");
            return response;
        }

        try {
            // This waits up to the default reply timeout and yields null on timeout. A reply of
            // another type throws, is caught, and returns null.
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
        // The iterator of a ConcurrentHashMap is weakly consistent. A key can be removed before
        // its value is read, which the null check below handles.
        Iterator userNames = contacterMap.keySet().iterator();
        Akeychat.UserPrivateWithString.Builder userPrivateWithStringBuilder = Akeychat.UserPrivateWithString.newBuilder();
        while (userNames.hasNext()){
            String name = (String)userNames.next();
            // The customer-service account is never given an alias.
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
            // Contacts without a remark or nickname to show are left out of the list.
            if(TextUtils.isEmpty(showName)){
                continue;
            }
            // One builder is reused, so it is cleared first to stop the previous entry's fields
            // from carrying over into this one.
            userPrivateWithStringBuilder.clear();
            userPrivateWithStringBuilder.setWithId(getJidByName(name));
            userPrivateWithStringBuilder.setValue(showName);
            userPrivateWithStringList.add(userPrivateWithStringBuilder.build());
        }
        return userPrivateWithStringList;
    }
}
