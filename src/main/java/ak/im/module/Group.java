/*
 * Keeps a group chat's settings together with its member, manager and muted-member lists, and
 * answers membership and role questions over them. Lookups that take a JID first reduce it to its
 * account name with nameOf, because both member maps are keyed by account name. Member data leaves
 * the object in three forms: JSON objects with username and nickname, protobuf MucMemberInfo
 * messages, and plain name or JID lists. The sign-in setters record, per setting, whether the last
 * call changed the value, and isComplete reports whether the owner and members are loaded.
 */
package ak.im.module;

import codec.Md5Util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A group chat room. The name is the room's JID, the simple name its local part; members and
 * managers are kept by account name. Owner and manager checks take an account name or a JID.
 */
public class Group {

    private String name;
    private String simpleName;
    private String nickName;
    private String owner;
    private User mOwner;
    private String news;
    private boolean isSecurity;
    private String avatarUrl;
    private boolean isOnlyAudio;
    private boolean isOnlyOwnerVoice;
    private String akeyId;
    private boolean allowSearchByAkeyId;
    private boolean isScreenShotPunish;
    private boolean isReadScreenShotPunish;
    private boolean isPubilcGroup;
    private boolean isForbiddenBlackBoard;
    private boolean isAllowJoinDirect;
    private boolean isMemberHide;
    private boolean isAllowRemoteDestroy;
    private Akeychat.E2EKeysPrivateBundle mKeyBundle;
    private boolean isForbiddenCheckMemInfo;
    /**
     * Holds the account names of members barred from speaking. banSpeakForMember keeps it free of
     * duplicates, and setBanSpeakMembers replaces it with a copy.
     */
    private List<String> banSpeakMembers = new ArrayList<>();
    private boolean isForbiddenBurn;
    private boolean isProhibitedGroupInfo;
    private boolean allowMembersVote;
    private int storageDaySetType;
    private boolean isProhibitedNickname;
    private boolean isAutoOfSign;
    private boolean isPublicOfSign;
    private boolean isOpenOfSign;
    private String passwordOfSign;
    /**
     * Each of these flags records whether the last call to the matching sign-in setter changed the
     * value.
     */
    private boolean hasAutoChanged;
    private boolean hasPublicChanged;
    private boolean hasOpenChanged;
    private boolean hasPassWordChanged;
    private boolean isLeaveGroupRemind;
    public boolean allowSendCard;
    private int speakFrenquency;
    private int groupMessageStoreDay;
    private boolean isGroupMuc;
    /**
     * This is the member count as set through setMemberCount; getRealGroupMemberCount returns it
     * only while memberMap is empty.
     */
    private int memberCount;
    private boolean pushStatus;
    /**
     * This version is read through both getOldVersion and getmVersionCode.
     */
    private long mVersionCode;
    private long stick;
    /**
     * Holds account names and is null until setmAttentionList is called, which
     * isMemberInAttentionList allows for.
     */
    private JSONArray mAttentionList;
    /**
     * Members are keyed by account name. The map is never null, since both this initializer and
     * setMemberList supply one. A ConcurrentHashMap rejects null keys, which is why the lookups
     * guard against null first.
     */
    private ConcurrentHashMap<String, GroupUser> memberMap = new ConcurrentHashMap<>();
    /**
     * Managers are keyed by account name, like memberMap; removing a member also drops its entry
     * here.
     */
    private ConcurrentHashMap<String, GroupUser> mGroupManagerMap = new ConcurrentHashMap<>();
    private String localAvatarPath;
    private Bitmap headImg;
    private boolean isJoined;
    private boolean isMember;

    /**
     * @param name the room JID; the simple name is its part before "@"
     */
    public Group(String name) {
        this.name = name;
        if (name != null) {
            this.simpleName = name.split("@")[0];
        }
    }

    /**
     * Account name of a JID or name: the part before "@".
     */
    private static String nameOf(String nameOrJid) {
        if (nameOrJid == null) {
            return null;
        }
        // This cuts at the first "@", so "alice@host/phone" becomes "alice"; input without "@" is
        // already an account name and comes back unchanged.
        int at = nameOrJid.indexOf('@');
        return at >= 0 ? nameOrJid.substring(0, at) : nameOrJid;
    }

    public boolean isOwner(String nameOrJid) {
        String n = nameOf(nameOrJid);
        // Both sides go through nameOf, so the check holds whether owner was stored as a JID or as
        // an account name; a null owner never matches.
        return n != null && n.equals(nameOf(owner));
    }

    public boolean isOwnerOrManager(String nameOrJid) {
        String n = nameOf(nameOrJid);
        if (n == null) {
            return false;
        }
        // Manager keys are account names, so n, already stripped of its domain, is what must be
        // looked up.
        return isOwner(n) || mGroupManagerMap.containsKey(n);
    }

    public GroupUser getMemberByName(String userName) {
        // ConcurrentHashMap.get throws on a null key, so a null name is answered here with null
        // instead.
        if (userName == null) {
            return null;
        }
        // This expects an account name; a full JID finds nothing here, which is what
        // getMemberByJID is for.
        return memberMap.get(userName);
    }

    public GroupUser getMemberByJID(String jid) {
        return getMemberByName(nameOf(jid));
    }

    public User getUserByName(String userName) {
        GroupUser gu = getMemberByName(userName);
        return gu == null ? null : gu.getUser();
    }

    public User getUserByJid(String jid) {
        return getUserByName(nameOf(jid));
    }

    public boolean isMemberInGroup(String userName) {
        // The null check comes first because containsKey on a ConcurrentHashMap throws for a null
        // key.
        return userName != null && memberMap.containsKey(userName);
    }

    public void addOneMemberIntoMap(GroupUser groupUser) {
        // Entries with no name are dropped, and a member whose name is already present replaces
        // the old entry.
        if (groupUser == null || TextUtils.isEmpty(groupUser.getName())) {
            return;
        }
        memberMap.put(groupUser.getName(), groupUser);
    }

    /**
     * Removes the member and, with it, the manager role it held.
     */
    public void removeOneMemberFromMap(String userName) {
        // This guards the two remove calls, which would throw on a null key.
        if (userName == null) {
            return;
        }
        memberMap.remove(userName);
        mGroupManagerMap.remove(userName);
    }

    public boolean isMemberBanSpeak(String userName) {
        return userName != null && banSpeakMembers.contains(userName);
    }

    public void banSpeakForMember(String userName) {
        // The contains check keeps each name at most once, so a single cancelBanSpeakForMember
        // call is enough to lift the ban.
        if (userName != null && !banSpeakMembers.contains(userName)) {
            banSpeakMembers.add(userName);
        }
    }

    public void cancelBanSpeakForMember(String userName) {
        // ArrayList.remove takes out the first equal entry and does nothing for a name that is not
        // listed.
        banSpeakMembers.remove(userName);
    }

    public JSONArray banSpeakMembersToJsonArray() {
        // This returns a fresh array, so changing it leaves banSpeakMembers as it is.
        JSONArray array = new JSONArray();
        array.addAll(banSpeakMembers);
        return array;
    }

    public boolean isMemberInAttentionList(String userName) {
        // The attention list may still be null, which reads as nobody being in it.
        return userName != null && mAttentionList != null && mAttentionList.contains(userName);
    }

    /**
     * Members whose names are not in the given list (for example those who have not voted yet).
     */
    public ArrayList<GroupUser> getSomeGroupUser(List<String> exceptNames) {
        return getSomeGroupUser(exceptNames, Integer.MAX_VALUE);
    }

    /**
     * At most max members whose names are not in the given list.
     */
    public ArrayList<GroupUser> getSomeGroupUser(List<String> exceptNames, int max) {
        ArrayList<GroupUser> result = new ArrayList<>();
        for (Map.Entry<String, GroupUser> entry : memberMap.entrySet()) {
            // This is checked before each add, so at most max members come back: max 0 gives an
            // empty list, and max 2 with five candidates gives two. Which two depends on the map's
            // iteration order, which ConcurrentHashMap does not fix.
            if (result.size() >= max) {
                break;
            }
            // A null exclusion list excludes nobody. Names are matched against the map keys, so
            // exceptNames must hold account names, not JIDs.
            if (exceptNames == null || !exceptNames.contains(entry.getKey())) {
                result.add(entry.getValue());
            }
        }
        return result;
    }

    public ArrayList<String> getMemberListName() {
        // This returns a copy of the keys, so the caller may sort or change it without touching
        // the map, as getMD5Name does.
        return new ArrayList<>(memberMap.keySet());
    }

    public Set<String> getMemberNamesSet() {
        return new HashSet<>(memberMap.keySet());
    }

    /**
     * JIDs of the members; null while the member list is not known.
     */
    public ArrayList<String> getJidsStrList() {
        if (memberMap == null) {
            return null;
        }
        ArrayList<String> jids = new ArrayList<>();
        // Members whose getJID is null are skipped, so the list can be shorter than the member
        // map.
        for (GroupUser gu : memberMap.values()) {
            String jid = gu.getJID();
            if (jid != null) {
                jids.add(jid);
            }
        }
        return jids;
    }

    /**
     * Members as stored in the groups table: objects with "username" and "nickname".
     */
    public List<Object> getMemberInfoList() {
        return toInfoList(memberMap.values());
    }

    public List<Object> getManagerInfoList() {
        return toInfoList(mGroupManagerMap.values());
    }

    private static List<Object> toInfoList(Collection<GroupUser> users) {
        List<Object> list = new ArrayList<>();
        for (GroupUser gu : users) {
            JSONObject o = new JSONObject();
            // Each entry is a JSONObject holding the member's account name and nickname; a null
            // nickname is put in as it is.
            o.put("username", gu.getName());
            o.put("nickname", gu.getmNickname());
            list.add(o);
        }
        return list;
    }

    public List<Akeychat.MucMemberInfo> getMucMemberInfoList() {
        List<Akeychat.MucMemberInfo> list = new ArrayList<>();
        Akeychat.MucMemberInfo.Builder builder = Akeychat.MucMemberInfo.newBuilder();
        for (Map.Entry<String, GroupUser> entry : memberMap.entrySet()) {
            // One builder is reused for every member, so clear() must run first; without it, a
            // nickname set for one member would carry over to the next member who has none.
            builder.clear();
            builder.setUsername(entry.getKey());
            String nick = entry.getValue().getmNickname();
            // Protobuf setters refuse null, and an empty nickname is left unset rather than sent
            // as empty text.
            if (!TextUtils.isEmpty(nick)) {
                builder.setNickname(nick);
            }
            // build() yields a separate message, so the later clear() does not change what was
            // already added.
            list.add(builder.build());
        }
        return list;
    }

    public List<String> getMucManagerInfoList() {
        // This gives only the managers' account names, with no nicknames.
        return new ArrayList<>(mGroupManagerMap.keySet());
    }

    /**
     * Members actually present in the room; the server's count when no member list is loaded.
     */
    public int getRealGroupMemberCount() {
        int n = 0;
        for (GroupUser gu : memberMap.values()) {
            // Counts members still in the room and not signed out: with entries alice (in), bob
            // (in, signed out) and carol (in), the result is 2.
            if (gu.isInGroup() && !gu.isSignOut()) {
                n++;
            }
        }
        // With no member list loaded the loop counts nothing, so the count set through
        // setMemberCount is returned instead.
        return memberMap.isEmpty() ? memberCount : n;
    }

    /**
     * The group's data is complete once the owner and the member list are known.
     */
    public boolean isComplete() {
        // This is false while the owner is unset or empty, or while no member has been added yet.
        return !TextUtils.isEmpty(owner) && !memberMap.isEmpty();
    }

    public boolean hadSetAkeyId() {
        return !TextUtils.isEmpty(akeyId);
    }

    /**
     * Name for the composed avatar: changes with the group and its member list.
     */
    public String getMD5Name() {
        List<String> names = getMemberListName();
        // Sorting makes the result independent of map order. For group "g@host" with members bob
        // and alice, the hashed text is "g@host[alice, bob]", so any member change gives a new
        // name.
        Collections.sort(names);
        return Md5Util.MD5Encode(name + names);
    }

    public long getOldVersion() {
        // This returns the same field as getmVersionCode.
        return mVersionCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Changes only the full name; simpleName keeps its earlier value until setSimpleName is
        // called.
        this.name = name;
    }

    public String getSimpleName() {
        return simpleName;
    }

    public void setSimpleName(String simpleName) {
        this.simpleName = simpleName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getOwner() {
        return owner;
    }

    /**
     * The owner may be an account name or a JID; isOwner compares account names either way.
     */
    public void setOwner(String owner) {
        this.owner = owner;
    }

    public User getmOwner() {
        return mOwner;
    }

    public void setmOwner(User mOwner) {
        this.mOwner = mOwner;
    }

    public String getNews() {
        return news;
    }

    public void setNews(String news) {
        this.news = news;
    }

    public boolean isSecurity() {
        return isSecurity;
    }

    public void setSecurity(boolean security) {
        isSecurity = security;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public boolean isOnlyAudio() {
        return isOnlyAudio;
    }

    public void setOnlyAudio(boolean onlyAudio) {
        isOnlyAudio = onlyAudio;
    }

    public boolean isOnlyOwnerVoice() {
        return isOnlyOwnerVoice;
    }

    public void setOnlyOwnerVoice(boolean onlyOwnerVoice) {
        isOnlyOwnerVoice = onlyOwnerVoice;
    }

    public String getAkeyId() {
        return akeyId;
    }

    public void setAkeyId(String akeyId) {
        this.akeyId = akeyId;
    }

    public boolean getAllowSearchByAkeyId() {
        return allowSearchByAkeyId;
    }

    public void setAllowSearchByAkeyId(boolean allowSearchByAkeyId) {
        this.allowSearchByAkeyId = allowSearchByAkeyId;
    }

    public boolean isScreenShotPunish() {
        return isScreenShotPunish;
    }

    public void setScreenShotPunish(boolean screenShotPunish) {
        isScreenShotPunish = screenShotPunish;
    }

    public boolean isReadScreenShotPunish() {
        return isReadScreenShotPunish;
    }

    public void setReadScreenShotPunish(boolean readScreenShotPunish) {
        isReadScreenShotPunish = readScreenShotPunish;
    }

    public boolean isPubilcGroup() {
        return isPubilcGroup;
    }

    public void setPubilcGroup(boolean pubilcGroup) {
        isPubilcGroup = pubilcGroup;
    }

    public boolean isForbiddenBlackBoard() {
        return isForbiddenBlackBoard;
    }

    public void setForbiddenBlackBoard(boolean forbiddenBlackBoard) {
        isForbiddenBlackBoard = forbiddenBlackBoard;
    }

    public boolean isAllowJoinDirect() {
        return isAllowJoinDirect;
    }

    public void setAllowJoinDirect(boolean allowJoinDirect) {
        isAllowJoinDirect = allowJoinDirect;
    }

    public boolean isMemberHide() {
        return isMemberHide;
    }

    public void setMemberHide(boolean memberHide) {
        isMemberHide = memberHide;
    }

    public boolean isAllowRemoteDestroy() {
        return isAllowRemoteDestroy;
    }

    public void setAllowRemoteDestroy(boolean allowRemoteDestroy) {
        isAllowRemoteDestroy = allowRemoteDestroy;
    }

    public Akeychat.E2EKeysPrivateBundle getmKeyBundle() {
        return mKeyBundle;
    }

    public void setmKeyBundle(Akeychat.E2EKeysPrivateBundle mKeyBundle) {
        this.mKeyBundle = mKeyBundle;
    }

    public boolean isForbiddenCheckMemInfo() {
        return isForbiddenCheckMemInfo;
    }

    public void setForbiddenCheckMemInfo(boolean forbiddenCheckMemInfo) {
        isForbiddenCheckMemInfo = forbiddenCheckMemInfo;
    }

    /**
     * This returns the live list, so changes made by the caller bypass the duplicate check in
     * banSpeakForMember.
     */
    public List<String> getBanSpeakMembers() {
        return banSpeakMembers;
    }

    /**
     * Keeps a modifiable copy, since the list is changed member by member later.
     */
    public void setBanSpeakMembers(List<String> banSpeakMembers) {
        this.banSpeakMembers = banSpeakMembers == null ? new ArrayList<>() : new ArrayList<>(banSpeakMembers);
    }

    public boolean isForbiddenBurn() {
        return isForbiddenBurn;
    }

    public void setForbiddenBurn(boolean forbiddenBurn) {
        isForbiddenBurn = forbiddenBurn;
    }

    public boolean isProhibitedGroupInfo() {
        return isProhibitedGroupInfo;
    }

    public void setProhibitedGroupInfo(boolean prohibitedGroupInfo) {
        isProhibitedGroupInfo = prohibitedGroupInfo;
    }

    public boolean getAllowMembersVote() {
        return allowMembersVote;
    }

    public void setAllowMembersVote(boolean allowMembersVote) {
        this.allowMembersVote = allowMembersVote;
    }

    public int getStorageDaySetType() {
        return storageDaySetType;
    }

    public void setStorageDaySetType(int storageDaySetType) {
        this.storageDaySetType = storageDaySetType;
    }

    public boolean isProhibitedNickname() {
        return isProhibitedNickname;
    }

    public void setProhibitedNickname(boolean prohibitedNickname) {
        isProhibitedNickname = prohibitedNickname;
    }

    public boolean isAutoOfSign() {
        return isAutoOfSign;
    }

    /**
     * The sign-in setters note whether the value changed, for saving only what changed.
     */
    public void setAutoOfSign(boolean autoOfSign) {
        // The flag tells only about the latest call: setAutoOfSign(true) on a false value sets it,
        // and a second setAutoOfSign(true) clears it again.
        hasAutoChanged = isAutoOfSign != autoOfSign;
        isAutoOfSign = autoOfSign;
    }

    public boolean isPublicOfSign() {
        return isPublicOfSign;
    }

    public void setPublicOfSign(boolean publicOfSign) {
        hasPublicChanged = isPublicOfSign != publicOfSign;
        isPublicOfSign = publicOfSign;
    }

    public boolean isOpenOfSign() {
        return isOpenOfSign;
    }

    public void setOpenOfSign(boolean openOfSign) {
        hasOpenChanged = isOpenOfSign != openOfSign;
        isOpenOfSign = openOfSign;
    }

    public String getPasswordOfSign() {
        return passwordOfSign;
    }

    public void setPasswordOfSign(String passwordOfSign) {
        // TextUtils.equals treats two nulls as equal, so going from no password to null counts as
        // no change, while null to "" counts as a change.
        hasPassWordChanged = !TextUtils.equals(this.passwordOfSign, passwordOfSign);
        this.passwordOfSign = passwordOfSign;
    }

    public boolean isHasAutoChanged() {
        return hasAutoChanged;
    }

    public boolean isHasPublicChanged() {
        return hasPublicChanged;
    }

    public boolean isHasOpenChanged() {
        return hasOpenChanged;
    }

    public boolean isHasPassWordChanged() {
        return hasPassWordChanged;
    }

    public boolean isLeaveGroupRemind() {
        return isLeaveGroupRemind;
    }

    public void setLeaveGroupRemind(boolean leaveGroupRemind) {
        isLeaveGroupRemind = leaveGroupRemind;
    }

    public boolean isAllowSendCard() {
        return allowSendCard;
    }

    public void setAllowSendCard(boolean allowSendCard) {
        this.allowSendCard = allowSendCard;
    }

    public int getSpeakFrenquency() {
        return speakFrenquency;
    }

    public void setSpeakFrenquency(int speakFrenquency) {
        this.speakFrenquency = speakFrenquency;
    }

    public int getGroupMessageStoreDay() {
        return groupMessageStoreDay;
    }

    public void setGroupMessageStoreDay(int groupMessageStoreDay) {
        this.groupMessageStoreDay = groupMessageStoreDay;
    }

    public boolean isGroupMuc() {
        return isGroupMuc;
    }

    public void setGroupMuc(boolean groupMuc) {
        isGroupMuc = groupMuc;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public boolean getPushStatus() {
        return pushStatus;
    }

    public void setPushStatus(boolean pushStatus) {
        this.pushStatus = pushStatus;
    }

    public long getmVersionCode() {
        return mVersionCode;
    }

    public void setmVersionCode(long mVersionCode) {
        this.mVersionCode = mVersionCode;
    }

    public long getStick() {
        return stick;
    }

    public void setStick(long stick) {
        this.stick = stick;
    }

    public JSONArray getmAttentionList() {
        return mAttentionList;
    }

    public void setmAttentionList(JSONArray mAttentionList) {
        this.mAttentionList = mAttentionList;
    }

    /**
     * This returns the live map, not a copy, so changes made through it show in every lookup here.
     */
    public ConcurrentHashMap<String, GroupUser> getMemberMap() {
        return memberMap;
    }

    public void setMemberList(ConcurrentHashMap<String, GroupUser> members) {
        // Keeps the caller's map itself, so later changes by the caller show here; null is turned
        // into an empty map.
        this.memberMap = members == null ? new ConcurrentHashMap<>() : members;
    }

    public ConcurrentHashMap<String, GroupUser> getmGroupManagerMap() {
        return mGroupManagerMap;
    }

    public void setmGroupManagerMap(ConcurrentHashMap<String, GroupUser> managers) {
        // As in setMemberList, the map is kept as passed and null becomes an empty map, which
        // isOwnerOrManager relies on.
        this.mGroupManagerMap = managers == null ? new ConcurrentHashMap<>() : managers;
    }

    public String getLocalAvatarPath() {
        return localAvatarPath;
    }

    public void setLocalAvatarPath(String localAvatarPath) {
        this.localAvatarPath = localAvatarPath;
    }

    public void setHeadImg(Bitmap headImg) {
        this.headImg = headImg;
    }

    public boolean isJoined() {
        return isJoined;
    }

    public void setJoined(boolean joined) {
        isJoined = joined;
    }

    public void setMember(boolean member) {
        isMember = member;
    }

    @Override
    public String toString() {
        // Lists the manager names but only the number of members.
        return "Group{name=" + name + ", nickName=" + nickName + ", owner=" + owner + ", versionCode=" + mVersionCode
                + ", members=" + memberMap.size() + ", managers=" + mGroupManagerMap.keySet() + "}";
    }
}
