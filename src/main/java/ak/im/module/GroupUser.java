/*
 * Wraps a User as a member of one group and adds a per-group nickname, a role, membership and
 * sign-out flags, and a cached pinyin spelling with a sort letter used to bucket members
 * alphabetically. The User is either passed in or loaded by uName through UserManager the first
 * time getUser runs, and the accessors that read user data go through getUser. The display-name
 * methods choose the user's remark name first, then the group nickname, then the user's own name.
 * refreshPY turns that choice into mPinYin and mSortLetter. Equality and hashing follow the user's
 * JID, and parceling carries only the user, nickname and role.
 */
package ak.im.module;

import im.sdk.manager.UserManager;
import im.utils.PinyinUtils;
import im.utils.StringUtils;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupUser implements Parcelable {
    public static final String USER_NAME = "username";
    public static final String NICKNAME = "nickname";
    protected User user;
    private String mNickname = "";
    private String mPinYin = null;
    /**
     * Holds "#" or one uppercased first letter of the pinyin; getSortLetters reports "#" while it
     * is still null or empty.
     */
    private String mSortLetter;
    private String groupRole = "";
    private boolean isInGroup = true;
    //是否标记了注销
    private boolean isSignOut = false;
    //用户对象为空时，用于按名称加载用户
    private String uName;
    /**
     * The result is the remark name if the user has a non-empty one, otherwise whatever
     * getDisplayNameIgnorRemark gives. getDisplayName2 returns its argument unchanged, so the raw
     * name comes back. For example, with an empty remark and mNickname "Li" the result is "Li".
     */
    @Deprecated
    public String getDisplayName() {
        if (getUser() != null) {
            String remarkName = getUser().getRemarkNickName();
            if (!StringUtils.isEmptyString(remarkName))
                return getDisplayName2(remarkName);
        }
        return getDisplayNameIgnorRemark();
    }

    @Deprecated
    public String getDisplayNameIgnorRemark() {
        // Without a group nickname this falls back to the user's nickname, or to "" when no user
        // can be loaded.
        User u = getUser();
        if (StringUtils.isEmptyString(mNickname)) {
            if (u != null)
                return getDisplayName2(u.getNickName());
            return getDisplayName2("");
        }
        return getDisplayName2(mNickname);
    }

    /**
     * The order matches getDisplayName, except for the last fallback: it uses the user's
     * getDisplayName2 instead of the raw nickname, and it returns "" when there is no user.
     */
    @Deprecated
    public String getMainName() {
        //获取用户对象
        User u = getUser();
        //如果存在对象
        if (u != null) {
            //优先返回备注，如果不为空
            String remarkName = getUser().getRemarkNickName();
            if (!StringUtils.isEmptyString(remarkName))
                return remarkName;
        }
        //其次返回群昵称
        if (StringUtils.isEmptyString(mNickname)) {
            //群昵称为空，并且user对象不为空时返回用户的显示名
            if (u != null)
                return getUser().getDisplayName2();
            return "";
        }
        return mNickname;
    }

    public String getUserNickname() {
        if (getUser() == null)
            return "";
        return getUser().getNickName();
    }

    public void refreshPY() {
        // If the display name is empty, the user's stored namepy is reused instead of converting.
        // Each getDisplayName call may trigger the lazy user lookup.
        if (StringUtils.isEmptyString(getDisplayName())) {
            User u = getUser();
            mPinYin = u != null ? u.getNamepy() : null;
        } else
            mPinYin = PinyinUtils.getPingYin(getDisplayName());
        if (StringUtils.isEmptyString(mPinYin)) {
            mSortLetter = "#";
        } else {
            // Only the first pinyin character is kept. For example, "zhangsan" gives "Z", and
            // refreshPYOptimized then turns anything outside A to Z, such as a digit, into "#".
            mSortLetter = mPinYin.substring(0, 1).toUpperCase();
            refreshPYOptimized();
        }
    }

    public void refreshPYOptimized() {
        // A null or empty letter also becomes "#", so a member with no usable name still lands in
        // the "#" bucket.
        if (this.mSortLetter != null && !this.mSortLetter.isEmpty()) {
            char c = this.mSortLetter.charAt(0);
            // 首字母不在A-Z之间时归为'#'
            if (c < 'A' || c > 'Z') {
                this.mSortLetter = "#";
            }
        } else {
            this.mSortLetter = "#";
        }
    }

    public String getNamepy() {
        // Returns "#" rather than null or empty, so callers that sort by pinyin always get a
        // value.
        if (StringUtils.isEmptyString(mPinYin))
            return "#";
        return mPinYin;
    }

    public String getmNickname() {
        return mNickname;
    }

    /**
     * A null argument keeps the previous nickname, but pinyin is recomputed either way, because
     * the display name can also change through the user.
     */
    public void setmNickname(String mNickname) {
        if (mNickname != null) {
            this.mNickname = mNickname.trim();
        }
        refreshPY();
    }

    /**
     * Returns null, after printing a stack trace, when no user can be resolved, so callers must
     * handle null.
     */
    public String getJID() {
        if (getUser() == null) {
            new Exception("user is null ,pls check it").printStackTrace();
            return null;
        }
        return getUser().getJID();
    }

    /**
     * Unlike setmNickname, this stores the value without trimming and without refreshing pinyin.
     * The sort letter keeps its old value until refreshPY or setmNickname runs.
     */
    public void loadNickname(String nickname) {
        this.mNickname = nickname;
    }


    public GroupUser(User user) {
        this.user = user;
    }



    public String getSortLetters() {
        if (StringUtils.isEmptyString(mSortLetter))
            return "#";
        return mSortLetter;
    }

    public String getGroupRole() {
        return groupRole;
    }

    public void setGroupRole(String groupRole) {
        this.groupRole = groupRole;
    }



    @Override
    public String toString() {
        return "GroupUser: " + user + ",nickname:" + mNickname + ",role:" + groupRole;
    }



    public boolean isInGroup() {
        return isInGroup;
    }

    public void setInGroup(boolean inGroup) {
        isInGroup = inGroup;
    }

    public boolean isSignOut() {
        return isSignOut;
    }

    public void setSignOut(boolean signOut) {
        isSignOut = signOut;
    }


    //更新拼音属性
    public void updatePinYin(String pinYin) {
        // If the input is empty, or the conversion yields nothing, both mPinYin and mSortLetter
        // stay as they were. Otherwise a first letter outside A to Z becomes "#", the same rule
        // refreshPYOptimized applies.
        if (StringUtils.isEmptyString(pinYin))
            return;
        mPinYin = PinyinUtils.getPingYin(pinYin);
        if (StringUtils.isEmptyString(mPinYin))
            return;
        mSortLetter = mPinYin.substring(0, 1).toUpperCase();
        if (!mSortLetter.matches("[A-Z]"))
            mSortLetter = "#";
    }

    /**
     * When both sides resolve to users, only their JIDs are compared. Two wrappers of one JID with
     * different nicknames or roles are therefore equal. When either user is null, only the same
     * instance counts as equal.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        } else if (getClass() != object.getClass()) {
            return false;
        }
        GroupUser gu = ((GroupUser) object);
        User u = getUser();
        User o = gu.getUser();
        if (u == null || o == null)
            return this == gu;
        return u.getJID().equals(o.getJID());
    }

    @Override
    public int hashCode() {
        // Consistent with equals, because equal JIDs give equal hashes. A member without a user or
        // JID hashes to 0.
        User u = getUser();
        String jid = u != null ? u.getJID() : null;
        return jid != null ? jid.hashCode() : 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(getUser(), flags);
        dest.writeString(this.mNickname);
        dest.writeString(this.groupRole);
    }

    public static final Creator<GroupUser> CREATOR = new Creator<GroupUser>() {
        @Override
        public GroupUser createFromParcel(Parcel source) {
            GroupUser gu = new GroupUser((User) source.readParcelable(User.class.getClassLoader()));
            gu.mNickname = source.readString();
            gu.groupRole = source.readString();
            return gu;
        }

        @Override
        public GroupUser[] newArray(int size) {
            return new GroupUser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public GroupUser clone() {
        GroupUser groupUser = new GroupUser(getUser());
        groupUser.uName = uName;
        groupUser.groupRole = groupRole;
        groupUser.isInGroup = isInGroup;
        groupUser.isSignOut = isSignOut;
        groupUser.setmNickname(mNickname);
        return groupUser;
    }

    /**
     * The looked-up user is stored in the field, so the lookup by uName repeats only while it
     * keeps returning null.
     */
    public User getUser() {
        if (user != null)
            return user;
        user = UserManager.getInstance().getUserInfoByNameForGroup(uName);
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getName() {
        if(getUser()!=null) {
            return getUser().getName();
        }
        return "";
    }

    /**
     * Reports "Male" when no user can be loaded.
     */
    public String getGender() {
        if(getUser()!=null){
            return getUser().getGender();
        }
        return "Male";
    }

    public String getAvatarUrl() {
        if(getUser()!=null){
            return getUser().getHeadImgThumb();
        }
        return null;
    }

    /**
     * Leaves user null, so the first getUser call loads it by uName.
     */
    public GroupUser(User user, String uName) {
        this.uName = uName;
    }
    private String getDisplayName2(String name){
        //直接返回原昵称
        return name;
    }
}
