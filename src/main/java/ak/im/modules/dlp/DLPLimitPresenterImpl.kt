/*
 * Presents and edits the list of users allowed access under a DLP config, for a DLPAccessView.
 * When it is created, it takes the current mode and the pending DLPInfo from DLPManager. Selected
 * names are shown as users, and the view is told which of four layouts to show. In CONFIG_MODE it
 * also lets the user pick more users and write the final list back into that DLPInfo.
 */
package ak.im.modules.dlp

import android.content.Intent
import ak.im.module.User
import ak.im.ui.activity.IBaseActivity
import im.sdk.manager.GroupManager
import im.sdk.manager.UserManager
import im.utils.AkeyChatUtils
import im.utils.Log

class DLPLimitPresenterImpl private constructor(val mView: DLPAccessView): DLPUserSelector {


    private val dlpManager: DLPManager = DLPManager.getInstance()

    /**
     * This is read once, so a later mode change in DLPManager does not affect this presenter.
     */
    private val mode = dlpManager.mCurrentMode

    private var dlpInfo: DLPInfo?

    private var accessUserNameList: MutableList<String>?

    init {
        val mdlpConfigExtraInfo = dlpManager.mDLPConfigExtraInfo
        dlpInfo = mdlpConfigExtraInfo?.dlpInfo
        accessUserNameList = dlpInfo?.accessUserNameList
    }

    private fun handleActivityResultIntent(data: Intent?) {
        if (data == null) {
            return
        }
        val userNameList = data.getStringArrayListExtra("aim_user_list")
        addUsersByNames(userNameList)
    }

    /**
     * Each name is cut at the first "@", so "alice@host" is looked up as "alice". Names with no
     * known user are skipped. Duplicates are not filtered out.
     */
    private fun addUsersByNames(nameList: ArrayList<String>?) {
        val userList = ArrayList<User>()
        if (nameList == null) {
            return
        }
        nameList.forEach {
            val userInfoByName = UserManager.getInstance().getUserInfoByName(it.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0],
                    false, false)
            if (userInfoByName != null) {
                userList.add(userInfoByName)
            }
        }
        // A null or empty list is replaced by a new ArrayList before names are added. Only the
        // users added in this call are passed to refreshUsers.
        if (accessUserNameList?.isEmpty() != false) {
            accessUserNameList = ArrayList()
        }
        userList.forEach {
            accessUserNameList?.add(it.name)
        }
        refreshUsers(userList)
    }

    private fun refreshUsers(userList: List<User>) {
        mView.refreshSelectedUser(userList)
        dispatchModeState();
    }

    /**
     * A null list counts as empty in both checks. The empty test comes first, so null always gets
     * the full-access state. Modes other than VIEW_MODE and CONFIG_MODE change nothing.
     */
    private fun dispatchModeState() {
        if (mode == DLPModeEnum.VIEW_MODE && accessUserNameList?.isEmpty() != false) {
            mView.handleShowModeFullAccess()
            return
        }

        if (mode == DLPModeEnum.VIEW_MODE && accessUserNameList?.isNotEmpty() != false) {
            mView.handleShowModeLimitUser()
            return
        }

        if (mode == DLPModeEnum.CONFIG_MODE && accessUserNameList?.isEmpty() != false) {
            mView.handleConfigModeFullAccess()
            return
        }

        if (mode == DLPModeEnum.CONFIG_MODE && accessUserNameList?.isNotEmpty() != false) {
            mView.handleConfigModeLimitUser()
            return
        }
    }

    override fun getMaxCount(): Int {
        // Picking is unlimited in CONFIG_MODE. Otherwise the limit is the current number of names,
        // for example 3 for three names, and 0 when the list is null.
        return if (mode == DLPModeEnum.CONFIG_MODE) Int.MAX_VALUE else accessUserNameList?.size ?: 0
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            16 -> {
                handleActivityResultIntent(data)
            }
            else -> {}
        }
    }

    /**
     * Names with no known user are dropped. If none can be resolved, only the mode state is sent
     * and no user list is refreshed.
     */
    override fun prepareData() {
        val needDisplayUserList = accessUserNameList?.let { nameList ->
            nameList.mapNotNull {
                UserManager.getInstance().getUserInfoByName(it, false, false)
            }.toMutableList()
        }
        if (needDisplayUserList.isNullOrEmpty()) {
            dispatchModeState()
        } else {
            refreshUsers(needDisplayUserList)
        }
    }

    override fun saveData(needSavedNameList: List<String>) {
        if (mode != DLPModeEnum.CONFIG_MODE) {
            Log.i(TAG, "VIEW_MODE do not save data")
            return
        }
        val info = dlpInfo
        if (info == null) {
            Log.e(TAG, "dlp info should not be null")
            return
        } else {
            // An empty selection is stored as null, which dispatchModeState treats as full access.
            info.accessUserNameList = if (needSavedNameList.isEmpty()) null else needSavedNameList
        }
    }

    /**
     * The group name set by DLPConfirmPopup decides which picker opens. A known group opens its
     * member list, and any other case opens the contact picker. Both pickers exclude
     * forbiddenNameList and have no count limit.
     */
    override fun startSelectUser(activity: IBaseActivity, forbiddenNameList: ArrayList<String>) {
        val group = GroupManager.getInstance()
                .getGroupBySimpleName(DLPManager.getInstance().mGroupSimpleName)
        if (group != null) { // 某个群聊
            AkeyChatUtils.startSelectGroupMembers4DLP(activity,
                    DLPManager.getInstance().mGroupSimpleName,
                    forbiddenNameList,
                    Int.MAX_VALUE)
        } else { // 默认只能选择联系人
            AkeyChatUtils.startSelectUserActivity(activity, forbiddenNameList, false, Int.MAX_VALUE, null);
        }
    }

    companion object {

        fun newInstance(view: DLPAccessView): DLPLimitPresenterImpl {
            return DLPLimitPresenterImpl(view)
        }

        private const val TAG = "DLPLimitPresenterImpl"
    }

}
