package ak.im.module;

import im.sdk.manager.UserManager;
import im.utils.PinyinUtils;
import im.utils.StringUtils;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * A contact, a stranger or the logged-in account. The name is the account name, the JID its XMPP
 * address; the shown name is the remark name (alias) the local user gave, else the nickname, else
 * a name made from the account name.
 */
public class User implements Parcelable, Cloneable {

    /**
     * View tag key under which a row's User is stored.
     */
    public static final int userKeyHash = "user_key_hash".hashCode();

    private static final String FEEDBACK_DOMAIN_PART = "@feedback.";

    private String name;
    public String JID;
    private String nickName;
    private String remarkNickName;
    private String namepy;
    private String sortLetters;
    private String namecode;
    private String nameFirstChar;
    private String gender;
    private String remark;
    private String region;
    private String headImgThumb;
    private String headImgOrignal;
    /** The avatar picture itself, kept in memory only (not parcelled). */
    private transient Bitmap headImg;
    private String bindingID;
    private String publicKey;
    private String mPlatform;
    private String appVer;
    private boolean isShowPhoneNumber;
    private String akeyId;
    private boolean passcodeSwitch;
    private boolean isScreenShotPunish;
    private long mDepartment;
    private String mGroup;
    private float mSortNumber;
    private String duty;
    private String label;
    private JSONArray labelArray;
    private String user_role_id;
    private String phone;
    private String securityPhone;
    private String weChatNick;
    private String emailAddress;
    private String thurayaId;
    private String bdsId;
    private String whatsAppId;
    private List<OrgDepBean> newGroup = new ArrayList<>();
    private long versionCode;
    private boolean pushStatus;
    private boolean customShowServerName;
    public String accountStatus;
    private String userStatus;
    private long stick;
    private int lastSeen;
    private String mOrgName = ""; // read as a non-null string (OrgDepartmentManager), like detailOrgName
    private String simpleOrgName;
    private String detailOrgName = ""; // read as a non-null string (OrgDepartmentManager); set from the org tree when the user has one
    private String contacFriend;
    private String phoneNumber;
    private String phoneName;
    private String level61Suo;
    private HashSet<String> fFriendList = new HashSet<>();
    private HashSet<String> fRFriendList = new HashSet<>();
    private Akeychat.E2EKeysPublicBundle mPubKeyBundle;

    public User() {
    }

    /**
     * A name for a user without nickname or remark, made from the account name: the part before
     * a "#server" suffix of accounts on other servers.
     */
    public static String getModifiedNickname(String name) {
        if (name == null) {
            return "";
        }
        int index = name.indexOf('#');
        return index > 0 ? name.substring(0, index) : name;
    }

    /**
     * Platform name as stored (the enum's name) to the protobuf value; unknown or empty names are
     * taken as Android.
     */
    public static Akeychat.AppPlt transformPlatform(String platform) {
        if (!TextUtils.isEmpty(platform)) {
            for (Akeychat.AppPlt plt : Akeychat.AppPlt.values()) {
                if (plt.name().equalsIgnoreCase(platform)) {
                    return plt;
                }
            }
        }
        return Akeychat.AppPlt.Android;
    }

    /**
     * Gender as stored ("Female"/"Male") to the protobuf value; anything but "Female" is Male.
     */
    public static Akeychat.Sex transformSex(String gender) {
        return Akeychat.Sex.Female.toString().equals(gender) ? Akeychat.Sex.Female : Akeychat.Sex.Male;
    }

    /**
     * Sets the nickname and the stored pinyin fields in one go (as read from the database or for
     * the built-in accounts). A missing pinyin is computed from the shown name.
     */
    public void loadNicknameAndNamePY(String nickName, String namepy, String sortLetters, String namecode,
                                      String nameFirstChar, String remarkNickName) {
        this.nickName = nickName;
        if (remarkNickName != null) {
            this.remarkNickName = remarkNickName;
        }
        this.namecode = namecode;
        if (TextUtils.isEmpty(namepy)) {
            refreshPY();
        } else {
            this.namepy = namepy;
            this.sortLetters = sortLetters;
            this.nameFirstChar = nameFirstChar;
        }
    }

    /**
     * Recomputes pinyin, initials and the sort letter (A-Z or "#") from the shown name.
     */
    private void refreshPY() {
        String shown = getDisplayName();
        namepy = PinyinUtils.getPingYin(shown);
        nameFirstChar = PinyinUtils.getPinYinHeadChar(shown);
        sortLetters = "#";
        if (!TextUtils.isEmpty(namepy) && !TextUtils.isEmpty(namepy.trim())) {
            String first = namepy.substring(0, 1).toUpperCase();
            if (first.matches("[A-Z]")) {
                sortLetters = first;
            }
        }
    }

    public String getDisplayName() {
        if (!TextUtils.isEmpty(remarkNickName)) {
            return remarkNickName;
        }
        if (!TextUtils.isEmpty(nickName)) {
            return nickName;
        }
        return getModifiedNickname(name);
    }

    public String getDisplayName2() {
        return getDisplayName();
    }

    public String getDisplayNameWithoutOrgAndGroup() {
        return getDisplayName();
    }

    /**
     * The user's own nickname, without the local remark name.
     */
    public String getDisplayNickName() {
        if (!TextUtils.isEmpty(nickName)) {
            return nickName;
        }
        return getModifiedNickname(name);
    }

    /**
     * Group (department text) and duty, the duty marked off when both are present.
     */
    public String getDutyDepart() {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(mGroup)) {
            sb.append(mGroup);
        }
        if (!TextUtils.isEmpty(duty)) {
            sb.append(sb.length() == 0 ? duty : StringUtils.getStringWithSymbolPrefix(duty));
        }
        return sb.toString();
    }

    /**
     * The shown name followed by the group (department text) when there is one.
     */
    public String getGroupAndNickName() {
        String shown = getDisplayName();
        if (TextUtils.isEmpty(mGroup)) {
            return shown;
        }
        return shown + StringUtils.getStringWithSymbolPrefix(mGroup);
    }

    public boolean userNickNameIsempty() {
        return TextUtils.isEmpty(nickName);
    }

    /**
     * The feedback operator lives on the server's feedback subdomain.
     */
    public boolean isFeedBackMaster() {
        return JID != null && JID.contains(FEEDBACK_DOMAIN_PART);
    }

    /**
     * The new secure chat runs end to end and so needs the peer's published key bundle.
     */
    public boolean isSupportNewUnStableChat() {
        return mPubKeyBundle != null;
    }

    /**
     * The name under which this user's phone number is saved in the phone's address book.
     */
    public String getContactName() {
        String number = phone;
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        Map<String, String> contacts = UserManager.getInstance().getPhoneContacters();
        if (contacts == null) {
            return null;
        }
        // numbers are kept without dashes, spaces and the +86 prefix
        String key = number.replace("-", "").replace(" ", "").replace("+86", "");
        return contacts.get(key);
    }

    /**
     * Parses the stored label text (a JSON array of strings) into {@link #getLabelArray()}.
     */
    public void formatLabels() {
        JSONArray array = null;
        if (!TextUtils.isEmpty(label)) {
            try {
                array = JSON.parseArray(label);
            } catch (Exception e) {
                array = null;
            }
        }
        labelArray = array == null ? new JSONArray() : array;
    }

    public JSONArray getLabelArray() {
        return labelArray;
    }

    public void setLabelArray(JSONArray labelArray) {
        this.labelArray = labelArray;
        this.label = labelArray == null ? null : labelArray.toJSONString();
    }

    /**
     * Sets the group (department text); without override only an empty group is filled.
     */
    public void setGroup(String group, boolean override) {
        if (override || TextUtils.isEmpty(mGroup)) {
            this.mGroup = group;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJID() {
        return JID;
    }

    public void setJID(String JID) {
        this.JID = JID;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
        refreshPY();
    }

    public String getRemarkNickName() {
        return remarkNickName;
    }

    public void setRemarkNickName(String remarkNickName) {
        this.remarkNickName = remarkNickName;
        refreshPY();
    }

    public String getNamepy() {
        if (TextUtils.isEmpty(namepy)) {
            return "#";
        }
        return namepy;
    }

    public String getSortLetters() {
        if (TextUtils.isEmpty(sortLetters)) {
            return "#";
        }
        return sortLetters;
    }

    public String getNamecode() {
        return namecode;
    }

    public String getNameFirstChar() {
        return nameFirstChar;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getHeadImgThumb() {
        return headImgThumb;
    }

    public void setHeadImgThumb(String headImgThumb) {
        this.headImgThumb = headImgThumb;
    }

    public String getHeadImgOrignal() {
        return headImgOrignal;
    }

    public void setHeadImgOrignal(String headImgOrignal) {
        this.headImgOrignal = headImgOrignal;
    }

    public Bitmap getHeadImg() {
        return headImg;
    }

    public void setHeadImg(Bitmap headImg) {
        this.headImg = headImg;
    }

    public String getBindingID() {
        return bindingID;
    }

    public void setBindingID(String bindingID) {
        this.bindingID = bindingID;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getmPlatform() {
        return mPlatform;
    }

    public void setmPlatform(String mPlatform) {
        this.mPlatform = mPlatform;
    }

    public String getAppVer() {
        return appVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public boolean isShowPhoneNumber() {
        return isShowPhoneNumber;
    }

    /**
     * Takes the stored text form; only "true" (any case) switches it on.
     */
    public void setShowPhoneNumber(String showPhoneNumber) {
        this.isShowPhoneNumber = Boolean.parseBoolean(showPhoneNumber);
    }

    public String getAkeyId() {
        return akeyId;
    }

    public void setAkeyId(String akeyId) {
        this.akeyId = akeyId;
    }

    public boolean getPasscodeSwitch() {
        return passcodeSwitch;
    }

    public void setPasscodeSwitch(boolean passcodeSwitch) {
        this.passcodeSwitch = passcodeSwitch;
    }

    public boolean isScreenShotPunish() {
        return isScreenShotPunish;
    }

    public void setScreenShotPunish(boolean screenShotPunish) {
        isScreenShotPunish = screenShotPunish;
    }

    public long getmDepartment() {
        return mDepartment;
    }

    public void setmDepartment(long mDepartment) {
        this.mDepartment = mDepartment;
    }

    public String getmGroup() {
        return mGroup;
    }

    public void setmGroup(String mGroup) {
        this.mGroup = mGroup;
    }

    public float getmSortNumber() {
        return mSortNumber;
    }

    public void setmSortNumber(float mSortNumber) {
        this.mSortNumber = mSortNumber;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUser_role_id() {
        return user_role_id;
    }

    public void setUser_role_id(String user_role_id) {
        this.user_role_id = user_role_id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSecurityPhone() {
        return securityPhone;
    }

    public void setSecurityPhone(String securityPhone) {
        this.securityPhone = securityPhone;
    }

    public String getWeChatNick() {
        return weChatNick;
    }

    public void setWeChatNick(String weChatNick) {
        this.weChatNick = weChatNick;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getThurayaId() {
        return thurayaId;
    }

    public void setThurayaId(String thurayaId) {
        this.thurayaId = thurayaId;
    }

    public String getBdsId() {
        return bdsId;
    }

    public void setBdsId(String bdsId) {
        this.bdsId = bdsId;
    }

    public String getWhatsAppId() {
        return whatsAppId;
    }

    public void setWhatsAppId(String whatsAppId) {
        this.whatsAppId = whatsAppId;
    }

    public List<OrgDepBean> getNewGroup() {
        return newGroup;
    }

    /**
     * A null list is kept as an empty one, so callers can always iterate it.
     */
    public void setNewGroup(List<OrgDepBean> newGroup) {
        this.newGroup = newGroup == null ? new ArrayList<>() : newGroup;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public boolean getPushStatus() {
        return pushStatus;
    }

    public void setPushStatus(boolean pushStatus) {
        this.pushStatus = pushStatus;
    }

    public boolean isCustomShowServerName() {
        return customShowServerName;
    }

    public void setCustomShowServerName(boolean customShowServerName) {
        this.customShowServerName = customShowServerName;
    }

    public String getAccountStatus() {
        return accountStatus;
    }

    public void setAccountStatus(String accountStatus) {
        this.accountStatus = accountStatus;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public long getStick() {
        return stick;
    }

    public void setStick(long stick) {
        this.stick = stick;
    }

    public int getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(int lastSeen) {
        this.lastSeen = lastSeen;
    }

    public String getmOrgName() {
        return mOrgName;
    }

    public void setmOrgName(String mOrgName) {
        this.mOrgName = mOrgName;
    }

    public String getSimpleOrgName() {
        return simpleOrgName;
    }

    public void setSimpleOrgName(String simpleOrgName) {
        this.simpleOrgName = simpleOrgName;
    }

    public String getDetailOrgName() {
        return detailOrgName;
    }

    public void setDetailOrgName(String detailOrgName) {
        this.detailOrgName = detailOrgName;
    }

    public String getContacFriend() {
        return contacFriend;
    }

    public void setContacFriend(String contacFriend) {
        this.contacFriend = contacFriend;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneName() {
        return phoneName;
    }

    public void setPhoneName(String phoneName) {
        this.phoneName = phoneName;
    }

    public String getLevel61Suo() {
        return level61Suo;
    }

    public void setLevel61Suo(String level61Suo) {
        this.level61Suo = level61Suo;
    }

    public HashSet<String> getfFriendList() {
        return fFriendList;
    }

    public void setfFriendList(HashSet<String> fFriendList) {
        this.fFriendList = fFriendList;
    }

    public HashSet<String> getfRFriendList() {
        return fRFriendList;
    }

    public void setfRFriendList(HashSet<String> fRFriendList) {
        this.fRFriendList = fRFriendList;
    }

    public Akeychat.E2EKeysPublicBundle getmPubKeyBundle() {
        return mPubKeyBundle;
    }

    public void setmPubKeyBundle(Akeychat.E2EKeysPublicBundle mPubKeyBundle) {
        this.mPubKeyBundle = mPubKeyBundle;
    }

    /**
     * Shallow copy; the label array, the lists and the friend sets are copied so that changing
     * them on the copy leaves this user as it is.
     */
    @Override
    public User clone() {
        try {
            User u = (User) super.clone();
            u.newGroup = newGroup == null ? null : new ArrayList<>(newGroup);
            u.fFriendList = fFriendList == null ? null : new HashSet<>(fFriendList);
            u.fRFriendList = fRFriendList == null ? null : new HashSet<>(fRFriendList);
            u.labelArray = labelArray == null ? null : (JSONArray) labelArray.clone();
            return u;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "User{name=" + name + ", JID=" + JID + ", nickName=" + nickName + ", remarkNickName=" + remarkNickName
                + ", versionCode=" + versionCode + ", akeyId=" + akeyId + ", role=" + user_role_id
                + ", department=" + mDepartment + ", group=" + mGroup + ", status=" + accountStatus + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The read in the Parcel constructor follows this order field by field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(JID);
        dest.writeString(nickName);
        dest.writeString(remarkNickName);
        dest.writeString(namepy);
        dest.writeString(sortLetters);
        dest.writeString(namecode);
        dest.writeString(nameFirstChar);
        dest.writeString(gender);
        dest.writeString(remark);
        dest.writeString(region);
        dest.writeString(headImgThumb);
        dest.writeString(headImgOrignal);
        dest.writeString(bindingID);
        dest.writeString(publicKey);
        dest.writeString(mPlatform);
        dest.writeString(appVer);
        dest.writeInt(isShowPhoneNumber ? 1 : 0);
        dest.writeString(akeyId);
        dest.writeInt(passcodeSwitch ? 1 : 0);
        dest.writeInt(isScreenShotPunish ? 1 : 0);
        dest.writeLong(mDepartment);
        dest.writeString(mGroup);
        dest.writeFloat(mSortNumber);
        dest.writeString(duty);
        dest.writeString(label);
        dest.writeString(user_role_id);
        dest.writeString(phone);
        dest.writeString(securityPhone);
        dest.writeString(weChatNick);
        dest.writeString(emailAddress);
        dest.writeString(thurayaId);
        dest.writeString(bdsId);
        dest.writeString(whatsAppId);
        int n = newGroup == null ? 0 : newGroup.size();
        dest.writeInt(n);
        for (int i = 0; i < n; i++) {
            dest.writeLong(newGroup.get(i).getId());
            dest.writeString(newGroup.get(i).getDuty());
        }
        dest.writeLong(versionCode);
        dest.writeInt(pushStatus ? 1 : 0);
        dest.writeInt(customShowServerName ? 1 : 0);
        dest.writeString(accountStatus);
        dest.writeString(userStatus);
        dest.writeLong(stick);
        dest.writeInt(lastSeen);
        dest.writeString(mOrgName);
        dest.writeString(simpleOrgName);
        dest.writeString(detailOrgName);
        dest.writeStringList(fFriendList == null ? new ArrayList<>() : new ArrayList<>(fFriendList));
        dest.writeStringList(fRFriendList == null ? new ArrayList<>() : new ArrayList<>(fRFriendList));
        dest.writeByteArray(mPubKeyBundle == null ? null : mPubKeyBundle.toByteArray());
    }

    protected User(Parcel in) {
        name = in.readString();
        JID = in.readString();
        nickName = in.readString();
        remarkNickName = in.readString();
        namepy = in.readString();
        sortLetters = in.readString();
        namecode = in.readString();
        nameFirstChar = in.readString();
        gender = in.readString();
        remark = in.readString();
        region = in.readString();
        headImgThumb = in.readString();
        headImgOrignal = in.readString();
        bindingID = in.readString();
        publicKey = in.readString();
        mPlatform = in.readString();
        appVer = in.readString();
        isShowPhoneNumber = in.readInt() != 0;
        akeyId = in.readString();
        passcodeSwitch = in.readInt() != 0;
        isScreenShotPunish = in.readInt() != 0;
        mDepartment = in.readLong();
        mGroup = in.readString();
        mSortNumber = in.readFloat();
        duty = in.readString();
        label = in.readString();
        formatLabels();
        user_role_id = in.readString();
        phone = in.readString();
        securityPhone = in.readString();
        weChatNick = in.readString();
        emailAddress = in.readString();
        thurayaId = in.readString();
        bdsId = in.readString();
        whatsAppId = in.readString();
        int n = in.readInt();
        newGroup = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            long id = in.readLong();
            newGroup.add(new OrgDepBean(id, in.readString()));
        }
        versionCode = in.readLong();
        pushStatus = in.readInt() != 0;
        customShowServerName = in.readInt() != 0;
        accountStatus = in.readString();
        userStatus = in.readString();
        stick = in.readLong();
        lastSeen = in.readInt();
        mOrgName = in.readString();
        simpleOrgName = in.readString();
        detailOrgName = in.readString();
        ArrayList<String> friends = new ArrayList<>();
        in.readStringList(friends);
        fFriendList = new HashSet<>(friends);
        ArrayList<String> readOnlyFriends = new ArrayList<>();
        in.readStringList(readOnlyFriends);
        fRFriendList = new HashSet<>(readOnlyFriends);
        byte[] bundle = in.createByteArray();
        if (bundle != null) {
            try {
                mPubKeyBundle = Akeychat.E2EKeysPublicBundle.parseFrom(bundle);
            } catch (InvalidProtocolBufferException e) {
                mPubKeyBundle = null;
            }
        }
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
