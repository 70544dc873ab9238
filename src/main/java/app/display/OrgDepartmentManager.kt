/*
 * Provides a singleton whose companion functions read organization data from users and members and
 * build hierarchical org names for a list of organization beans. Most functions log a null
 * argument and return an empty value. setDetailOrgNameInList handles beans level by level in
 * ascending order, filling each bean's names from its parent's, so a parent must be processed
 * before its children for the names to chain.
 */
package app.display

import ak.im.module.GroupUser
import ak.im.module.OrganizationBean
import ak.im.module.User
import im.sdk.manager.UserManager
import im.utils.Log
import im.utils.StringUtils
import app.config.GsonHolder

import android.text.TextUtils

import androidx.annotation.NonNull
import androidx.annotation.Nullable

class OrgDepartmentManager private constructor() {

    companion object {

        /**
         * The lazy property takes the holder's instance on the first getInstance call, and the
         * holder object is itself only initialized when first touched.
         */
        private val mInstanceHolder by lazy { InstanceHolder.INSTANCE }
        fun getInstance(): OrgDepartmentManager {
            return mInstanceHolder
        }

        /**
         * 获取最新的组织架构数据
         */
        @JvmStatic
        @NonNull
        fun getNewGroupData(@Nullable user: User?): String? {
            if (user == null) {
                Log.e("OrgDepartmentManger", "user is null")
                return null
            }
            // The user argument is only null-checked; the serialized data is always the current
            // user's newGroup from UserManager.
            val userMe = UserManager.getInstance().userMe
            val newGroup = userMe.newGroup
            return GsonHolder.akGson().toJson(newGroup)
        }

        @JvmStatic
        @NonNull
        fun hideOrg(): Boolean {
            return false
        }

        @JvmStatic
        @NonNull
        fun getDetailOrgNameWithGroupDuty(@Nullable user: User?): String {
            if (user == null) {
                Log.e("OrgDepartmentManger", "user is null")
                return ""
            }
            // Emptiness is checked at each append, so once any part is present later parts get the
            // symbol prefix. Example: empty detail, group "Ops" and duty "Lead" give "Ops"
            // followed by the prefixed "Lead". A null value reaching !! throws.
            val detailOrgName = StringBuilder(user.detailOrgName)
            detailOrgName
                    .append((if (TextUtils.isEmpty(detailOrgName)) user.getmGroup() else StringUtils.getStringWithSymbolPrefix(user.getmGroup()))!!)
                    .append((if (TextUtils.isEmpty(detailOrgName)) user.duty else StringUtils.getStringWithSymbolPrefix(user.duty))!!)
            return detailOrgName.toString()
        }

        @JvmStatic
        @NonNull
        fun getGroupUserSimpleOrgName(@Nullable groupUser: GroupUser?): String {
            if (groupUser == null) {
                Log.e("OrgDepartmentManger", "getGroupUserSimpleOrgName groupUser is null")
                return ""
            }
            val result = StringBuilder(groupUser.user.getmOrgName()).toString()
            return result
        }

        @JvmStatic
        @NonNull
        fun getUserSimpleOrgName(@Nullable user: User?): String {
            if (user == null) {
                Log.e("OrgDepartmentManger", "getUserSimpleOrgNameWithGroupDuty user is null")
                return ""
            }
            val result = StringBuilder(user.getmOrgName()).toString()
            return result
        }

        @JvmStatic
        @NonNull
        fun setDetailOrgNameInList(@NonNull orgBeanList: ArrayList<OrganizationBean>): ArrayList<OrganizationBean> {
            // Buckets the beans by level while keeping input order within each level.
            val levelMap = linkedMapOf<Int, ArrayList<OrganizationBean>>()
            for (bean in orgBeanList) {
                val level = bean.level
                if (!levelMap.containsKey(level)) {
                    levelMap.put(level, arrayListOf())
                }

                levelMap[level]!!.add(bean)
            }

            // Ascending order means a parent at a lower level has already been updated when its
            // child reads its names.
            val sortedLevelMap = levelMap.toSortedMap(LevelComparator())

            val newOrgBeanList = arrayListOf<OrganizationBean>()

            for (entry in sortedLevelMap) {
                for (bean in entry.value) {
                    val parentId = bean.getmParentId()
                    // The parent is found by scanning the whole input list, and the first match
                    // wins, making the pass quadratic in list size.
                    val parentBeanList = orgBeanList.filter { item -> item.mId == parentId }
                    val parentBean = if (parentBeanList.isNullOrEmpty()) null else parentBeanList[0]
                    //获取父节点的detailOrgName
                    val parentDetailOrgName = parentBean?.detailOrgName
                    //获取父节点的orgDisplayName
                    val parentOrgDisplayName = parentBean?.getmDepartmentDisplayName()
                    // A missing parent or one without a detailOrgName makes the bean a root.
                    // Example: root "A" and child "B" give "A-B", and a grandchild "C" then gets
                    // "A-B-C".
                    if (parentDetailOrgName.isNullOrEmpty()) {
                        bean.detailOrgName = bean.displayName
                        bean.orgDisplayName = bean.displayName
                    } else {
                        bean.detailOrgName = "${parentDetailOrgName}-${bean.displayName}"
                        bean.orgDisplayName = "${parentOrgDisplayName}-${bean.displayName}"
                    }
                    bean.simpleOrgDisplayName = bean.displayName
                }

                // The returned list holds the same beans, now mutated, ordered by ascending level.
                newOrgBeanList.addAll(entry.value)
            }

            return newOrgBeanList
        }

        // Orders organization levels ascending
        class LevelComparator : Comparator<Int> {
            override fun compare(o1: Int, o2: Int): Int {
                return compareValues(o1, o2)
            }
        }

    }

    private object InstanceHolder {
        val INSTANCE = OrgDepartmentManager()
    }
}
