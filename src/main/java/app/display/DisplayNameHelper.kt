/*
 * Builds the names shown for users and group members, either as a plain string or, when an org
 * name exists, as a SpannableString with the org styled after the name. Every public function logs
 * a null or unresolved input and returns an empty result instead of null. Names come from a fixed
 * preference among remark, group nickname and user nickname, and several paths fall back to
 * User.getModifiedNickname of the account name. The group-aware path goes through pickNickName and
 * honours the group's nickname ban, and the org variants take their org text from
 * OrgDepartmentManager.
 */
package app.display

import ak.im.module.Group
import ak.im.module.GroupUser
import ak.im.module.User
import im.sdk.manager.GroupManager
import im.sdk.manager.UserManager
import im.utils.Log
import im.utils.StringUtils

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan

import androidx.annotation.NonNull
import androidx.annotation.Nullable

object DisplayNameHelper {
    /**
     * Returns the value for first if non-empty, else for former, else the value for latter even
     * when empty. The keys must be among the three stored below, or the final !! throws, and a
     * null member throws on entry. Null source fields are stored as an empty string, so an empty
     * result means every chosen field was blank.
     */
    private fun pickNickName(first: String, former: String, latter: String, mGroupUser: GroupUser?): String {
        val map = hashMapOf<String, String>()
        mGroupUser!!.let {
            map.put("GROUP_NICK_NAME", if (it.getmNickname().isNullOrEmpty()) "" else it.getmNickname())
            map.put("REMARK_NICK_NAME", if (it.user.remarkNickName.isNullOrEmpty()) "" else it.user.remarkNickName)
            map.put("USER_NICK_NAME", if (it.user.nickName.isNullOrEmpty()) "" else it.user.nickName)
        }
        if (map[first]?.isNotEmpty() == true) {
            return map[first]!!
        }
        if (map[former]?.isNotEmpty() == true) {
            return map[former]!!
        }
        return map[latter]!!
    }

    /**
     * Returns the member's name and, when the member has an org name, appends it after a separator
     * in smaller grey text.
     */
    @JvmStatic
    @NonNull
    fun getGroupUserDisplayNameWithOrg(user: GroupUser?, group: Group): SpannableString {
        if (user == null) {
            Log.e("DisplayNameHelper", "groupUser is null")
            return SpannableString("")
        }
        //获取userDisplayName
        val userName = getUserDisplayNameWithGroupProhibit(user, group)
        var orgSimpleName = OrgDepartmentManager.getGroupUserSimpleOrgName(user)
        if (TextUtils.isEmpty(orgSimpleName)) {
            //如果org名称为空，则直接返回userName
            return SpannableString(userName)
        } else {
            // Example: name "Ann" and org "HR" give a 6-character string, and the spans run from 3
            // to 6, covering the separator as well as the org.
            val fullName = userName + "　" +
                    orgSimpleName

            val userDisplayNameWithOrg = SpannableString(fullName)

            // The size is 10 density-independent pixels, and INCLUSIVE_INCLUSIVE spans also extend
            // over text later inserted at either end of the range.
            val orgSizeSpan = AbsoluteSizeSpan(10, true)
            val orgForegroundColorSpan = ForegroundColorSpan(Color.parseColor("#FF999999"))

            val orgStartIndex = userName.length
            val orgEndIndex = fullName.length
            userDisplayNameWithOrg.setSpan(orgSizeSpan, orgStartIndex, orgEndIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            userDisplayNameWithOrg.setSpan(orgForegroundColorSpan, orgStartIndex, orgEndIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

            return userDisplayNameWithOrg
        }
    }

    /**
     * Preference is remark, group nickname, user nickname, then the modified account name, and the
     * group's nickname ban is not consulted.
     */
    @JvmStatic
    @NonNull
    fun getGroupUserDisplayNameWithoutOrgGroup(user: GroupUser?): String {
        if (user == null) {
            Log.e("DisplayNameHelper", "getGroupUserDisplayNameWithoutOrgGroup  user is null")
            return ""
        }
        if (!user.user.remarkNickName.isNullOrEmpty()) {
            return user.user.remarkNickName
        } else if (!user.getmNickname().isNullOrEmpty()) {
            return user.getmNickname()
        } else if (!user.user.nickName.isNullOrEmpty()) {
            return user.user.nickName
        } else {
            return User.getModifiedNickname(user.user.name)
        }
    }

    /**
     * A missing group, or a name matching no member, leaves userMember null, which the overload
     * above logs and turns into an empty string.
     */
    @JvmStatic
    @NonNull
    fun getGroupUserDisplayNameWithoutOrgGroup(userName: String?, groupSimpleName: String?): String {
        if (userName.isNullOrEmpty()) {
            Log.e("DisplayNameHelper", "userName  is null")
            return ""
        }
        val group = GroupManager.getInstance().getGroupBySimpleName(groupSimpleName)
        val userMember = group?.getMemberByName(userName)
        return getGroupUserDisplayNameWithoutOrgGroup(userMember)
    }

    /**
     * Same order as getGroupUserDisplayNameWithoutOrgGroup without the remark, so a remark set on
     * the user is never used.
     */
    @JvmStatic
    @NonNull
    fun getGroupUserDisplayNameWithoutOrgGroupIgnorRemark(user: GroupUser?): String {
        if (user == null) {
            Log.e("DisplayNameHelper", "getGroupUserDisplayNameWithoutOrgGroup  user is null")
            return ""
        }
        if (!user.getmNickname().isNullOrEmpty()) {
            return user.getmNickname()
        } else if (!user.user.nickName.isNullOrEmpty()) {
            return user.user.nickName
        } else {
            return User.getModifiedNickname(user.user.name)
        }
    }

    /**
     * Resolves the member like the name-based overload above, then applies the order without the
     * remark.
     */
    @JvmStatic
    @NonNull
    fun getGroupUserDisplayNameWithoutOrgGroupIgnorRemark(userName: String?, groupSimpleName: String?): String {
        if (userName.isNullOrEmpty()) {
            Log.e("DisplayNameHelper", "userName  is null")
            return ""
        }
        val group = GroupManager.getInstance().getGroupBySimpleName(groupSimpleName)
        val userMember = group?.getMemberByName(userName)
        return getGroupUserDisplayNameWithoutOrgGroupIgnorRemark(userMember)
    }


    @JvmStatic
    @NonNull
    fun getUserDisplayNameWithGroupProhibit(user: GroupUser?, mGroup: Group): String {
        if (user == null) {
            Log.e("DisplayNameHelper", "getGroupUserDisplayNameWithoutOrgGroup  user is null")
            return ""
        }
        try {
            // When the group forbids nicknames, ordinary members skip their group nickname, so the
            // order is remark, user nickname, then the modified account name. Owners and managers
            // keep the full order of remark, group nickname, then user nickname.
            val userDisplayName = if (mGroup.isProhibitedNickname && !mGroup.isOwnerOrManager(user.user.name)) {
                pickNickName("REMARK_NICK_NAME", "USER_NICK_NAME", "USER_NICK_NAME", user)
                        .ifEmpty { User.getModifiedNickname(user.user.name) }
            } else {
                // This branch has no fallback to the modified account name, so a member with all
                // three fields empty gets an empty string.
                pickNickName("REMARK_NICK_NAME", "GROUP_NICK_NAME", "USER_NICK_NAME", user)
            }

            return userDisplayName
        } catch (e: Throwable) {
            Log.e("DisplayNameHelper", "getUserDisplayNameWithGroupProhibit error,e is ${e.message}")
        }
        return ""
    }

    /**
     * Same layout as getGroupUserDisplayNameWithOrg, but the name comes from
     * getUserDisplayNameWithoutOrgGroup and the org from getUserSimpleOrgName.
     */
    @JvmStatic
    @NonNull
    fun getUserDisplayNameWithOrg(user: User?): SpannableString {
        if (user == null) {
            Log.e("DisplayNameHelper", "user is null")
            return SpannableString("")
        }
        //获取userDisplayName
        val userName = getUserDisplayNameWithoutOrgGroup(user)
        var orgSimpleName = OrgDepartmentManager.getUserSimpleOrgName(user)
        if (TextUtils.isEmpty(orgSimpleName)) {
            //如果org名称为空，则直接返回userName
            return SpannableString(userName)
        } else {
            val fullName = userName + "　" +
                    orgSimpleName

            val userDisplayNameWithOrg = SpannableString(fullName)

            val orgSizeSpan = AbsoluteSizeSpan(10, true)
            val orgForegroundColorSpan = ForegroundColorSpan(Color.parseColor("#FF999999"))

            val orgStartIndex = userName.length
            val orgEndIndex = fullName.length
            userDisplayNameWithOrg.setSpan(orgSizeSpan, orgStartIndex, orgEndIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            userDisplayNameWithOrg.setSpan(orgForegroundColorSpan, orgStartIndex, orgEndIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

            return userDisplayNameWithOrg
        }

    }

    @JvmStatic
    @NonNull
    fun getUserDisplayNameWithoutOrgGroup(user: User?): String {
        if (user == null) {
            Log.e("DisplayNameHelper", "getUserDisplayNameWithoutOrgGroup  user is null")
            return ""
        }
        if (!user.remarkNickName.isNullOrEmpty()) {
            return user.remarkNickName
        } else if (!user.nickName.isNullOrEmpty()) {
            return user.nickName
        } else {
            return User.getModifiedNickname(user.name)
        }
    }

    /**
     * An unknown account name returns an empty string; otherwise the order matches the User
     * overload.
     */
    @JvmStatic
    @NonNull
    fun getUserDisplayNameWithoutOrgGroup(userName: String?): String {
        val user = UserManager.getInstance().getUserByName(userName, false)
        if (user == null) {
            Log.e("DisplayNameHelper", "getUserDisplayNameWithoutOrgGroup  user is null")
            return ""
        }
        if (!user.remarkNickName.isNullOrEmpty()) {
            return user.remarkNickName
        } else if (!user.nickName.isNullOrEmpty()) {
            return user.nickName
        } else {
            return User.getModifiedNickname(user.name)
        }
    }

    /**
     * 获取水印的名称
     */
    @JvmStatic
    @NonNull
    fun getWatermarkName(@Nullable user: GroupUser?): String {
        if (user == null) {
            Log.e("OrgDepartmentManger", "getWatermarkName groupUser is null")
            return ""
        }
        // When the org name is empty the nickname is appended as is; otherwise it goes through
        // getStringWithSymbolPrefix before being appended after the org.
        val result = StringBuilder(user.user.simpleOrgName)
        val isOrgEmpty = TextUtils.isEmpty(result)
        val userName = user.userNickname
        return result
                .append(if (isOrgEmpty) userName else StringUtils.getStringWithSymbolPrefix(userName))
                .toString()
    }

    /**
     * 获取水印的名称
     */
    @JvmStatic
    @NonNull
    fun getWatermarkName(@Nullable user: User?): String {
        if (user == null) {
            Log.e("OrgDepartmentManger", "getWatermarkName user is null")
            return ""
        }
        // Same as the GroupUser overload, but uses the User's nickName instead of the member's
        // userNickname.
        val result = StringBuilder(user.simpleOrgName)
        val isOrgEmpty = TextUtils.isEmpty(result)
        val userName = user.nickName
        return result
                .append(if (isOrgEmpty) userName else StringUtils.getStringWithSymbolPrefix(userName))
                .toString()
    }
}
