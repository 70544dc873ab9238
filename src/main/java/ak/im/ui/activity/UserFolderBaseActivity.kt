/*
 * Hosts the screens for managing chat folders and holds the state they share: the folder being
 * edited, the include and exclude selections, the list of all non-main folders and the current
 * session's folder membership. In onCreate, purpose 1 or 2 opens SessionTagManagerFragment and any
 * other value opens UserFolderFragment; the public members let those fragments read and change
 * that state. Each write (create, edit, reorder, change membership) first shows a progress dialog.
 * It then calls AppConfigManager on the io scheduler and gets the result on the main thread, bound
 * to the activity through bindAutoDispose. The companion handlers close the dialog, finish the
 * activity when returnCode is 0, and otherwise post a toast through EventBus. Edits and membership
 * changes are sent as differences against the folder stored in userFolderMap, not as whole
 * folders.
 */
package ak.im.ui.activity

import app.im.DrawableResources2
import app.im.ResourceIds
import app.im.ResourceIds2
import app.im.StringResourceIds
import ak.im.module.ChatHisBean
import ak.im.module.SessionModelForTag
import ak.im.module.TempUserFolderItem
import ak.im.module.UserFolderItem
import im.sdk.manager.AppConfigManager
import im.sdk.manager.BotManager
import im.sdk.manager.ChannelManager
import im.sdk.manager.GlideImageManager
import im.sdk.manager.GroupManager
import im.sdk.manager.SessionManager
import im.sdk.manager.UserManager
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.Log
import im.utils.ResourceUtils
import app.binding.BaseFragment2
import app.event.StringSetHolder
import app.event.ToastEvent
import app.talbevo.ui.ChooseSessionForTagFragment
import app.talbevo.ui.SessionTagManagerFragment
import app.talbevo.ui.UserFolderFragment
import android.os.Bundle
import android.view.Window
import android.widget.FrameLayout
import androidx.fragment.app.FragmentTransaction
import com.alibaba.fastjson.JSON
import com.asim.protobuf.Akeychat
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * 分派到不同的Fragment。
 */
class UserFolderBaseActivity : SwipeBackActivity() {
    /**
     * Helpers that take the activity as a parameter; they run either on an Anko background thread
     * or in Rx callbacks on the main thread, and they reach activity state only through that
     * parameter.
     */
    companion object {
        val TAG = "CreateSessionTagActivity"
        /**
         * The username is read once, when the companion object is initialised. Later changes to
         * the username are not reflected in this value.
         */
        val key = "CreateSessionTagActivity" + AppConfigManager.getInstance().username

        // 管理分组数据
        /**
         * 同步会话文件夹归属关系
         * 1. 收集当前选中的文件夹
         * 2. 比较当前文件夹与原始文件夹的差异
         * 3. 生成需要更新的文件夹列表
         *
         * @param activity 当前活动
         * @param ekt Anko异步上下文
         */
        private fun syncFolderMembership(activity: UserFolderBaseActivity, ekt: AnkoAsyncContext<UserFolderBaseActivity>) {
            // 收集当前选中的文件夹ID
            val folderIds = HashSet<String>()
            // The folders flagged isBelong give the membership wanted now. initManagerSessionData
            // sets these flags when it loads, and they may be changed after that.
            activity.tagList.forEach { item ->
                if (item.isBelong) {
                    folderIds.add(item.folderID)
                }
            }

            Log.i(TAG, "folderIds:$folderIds")

            // 准备更新数据
            val updateData = arrayListOf<TempUserFolderItem>()
            // belongList holds the membership as it was at load time. The difference between it
            // and folderIds decides which folders get an update entry.
            val currentFolderIds = activity.belongList.toSet()

            Log.i(TAG, "currentFolderIds:$currentFolderIds")

            // 处理从不属于文件夹到属于文件夹的情况
            if (currentFolderIds.isEmpty() && folderIds.isNotEmpty()) {
                // This covers a session that had no folder before. Each chosen folder gets an
                // entry adding the session to its included sessions. The stored folder is not
                // looked up here, so no delExcludedSession is sent, unlike in the else branch.
                updateData.addAll(folderIds.map { folderId ->
                    TempUserFolderItem().apply {
                        this.folderID = folderId
                        addIncludedSession = hashSetOf(activity.seesion_ID)
                    }
                })
            } // 处理从属于文件夹到不属于文件夹的情况
            else if (currentFolderIds.isNotEmpty() && folderIds.isEmpty()) {
                // The session is taken out of every folder it had. Each old folder gets an entry
                // that adds the session to its excluded sessions, and no stored folder is read.
                updateData.addAll(currentFolderIds.map { folderId ->
                    TempUserFolderItem().apply {
                        this.folderID = folderId
                        addExcludedSession = hashSetOf(activity.seesion_ID)
                    }
                })
            } // 处理部分变化的情况
            else {
                // toRemove holds folders only in the original set and toadd holds folders only in
                // the new set. Example: original {A,B} and chosen {B,C} give toRemove {A} and
                // toadd {C}, and B gets no entry.
                val (toRemove, toadd) = activity.diffSets(currentFolderIds, folderIds)

                Log.i(TAG, "toRemove:$toRemove")
                Log.i(TAG, "toadd:$toadd")

                // 处理需要从文件夹中移除的情况
                toRemove.forEach { folderId ->
                    val userFolder = AppConfigManager.getInstance().userFolderMap[folderId]
                    // A folder id that is missing from userFolderMap is skipped, so it produces no
                    // update entry.
                    userFolder?.let { it ->
                        updateData.add(TempUserFolderItem().apply {
                            this.folderID = folderId
                            // The explicit inclusion is deleted only if the stored folder lists
                            // this session. The exclusion on the next line is added in every case.
                            if (it.addIncludedSession?.contains(activity.seesion_ID) == true) {
                                delIncludedSession = hashSetOf(activity.seesion_ID)
                            }
                            addExcludedSession = hashSetOf(activity.seesion_ID)
                        })
                    }
                }

                // 处理需要添加到文件夹的情况
                toadd.forEach { folderId ->
                    val userFolder = AppConfigManager.getInstance().userFolderMap[folderId]
                    userFolder?.let { it ->
                        updateData.add(TempUserFolderItem().apply {
                            this.folderID = folderId
                            // This mirrors the removal case. An explicit exclusion of the session
                            // is deleted only if one exists, and the session is always added as an
                            // included session.
                            if (it.addExcludedSession?.contains(activity.seesion_ID) == true) {
                                delExcludedSession = hashSetOf(activity.seesion_ID)
                            }
                            addIncludedSession = hashSetOf(activity.seesion_ID)
                        })
                    }
                }
            }

            // 在主线程更新UI
            activity.runOnUiThread {
                submitFolderUpdates(updateData, activity)
            }
        }

        /**
         * 提交文件夹更新请求
         */
        private fun submitFolderUpdates(updateData: List<TempUserFolderItem>, activity: UserFolderBaseActivity) {
            // An empty list means the membership did not change. The activity closes the waiting
            // dialog and finishes without a network call.
            if (updateData.isNotEmpty()) {
                Log.i(TAG, "updateData:${JSON.toJSONString(updateData)}")
                // All per-folder entries go in one batch request. Its single result decides
                // whether the activity finishes.
                AppConfigManager.getInstance().modUserFolders(updateData)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .`as`(activity.bindAutoDispose())
                        .subscribe(
                                { result -> onFolderUpdateResult(activity, result) },
                                { error -> onFolderUpdateError(activity, error) }
                        )
            } else {
                activity.iBaseActivity.dismissPGDialog()
                activity.finish()
            }
        }

        /**
         * 处理文件夹更新结果
         */
        private fun onFolderUpdateResult(activity: UserFolderBaseActivity, result: Akeychat.OpBaseResult) {
            activity.iBaseActivity.dismissPGDialog()
            // Only returnCode 0 closes the screen. On any other code the server's description is
            // shown and the user stays on the screen to try again.
            if (result.returnCode == 0) {
                activity.finish()
            } else {
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(result.description))
            }
        }

        /**
         * 处理文件夹更新错误
         */
        private fun onFolderUpdateError(activity: UserFolderBaseActivity, error: Throwable) {
            // The dialog is closed before the toast so the user is not left blocked. The failure
            // is logged and a generic error toast is shown.
            activity.iBaseActivity.dismissPGDialog()
            AkeyChatUtils.logException(error)
            EventBusHelper.sendEvent(ToastEvent.newNormalErrorToastEvent(activity.context))
        }
        /**
         * Handles the result of createUserFolder in the same way as the other handlers: on code 0
         * the activity finishes, on any other code the server description is toasted.
         */
        private fun onCreateFolderResult(
            activity: UserFolderBaseActivity,
            result: Akeychat.OpBaseResult
        ) {
            activity.iBaseActivity.dismissPGDialog()
            if (result.returnCode == 0) {
                activity.finish()
            } else {
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(result.description))
            }
        }

        /**
         * A creation failure closes the dialog and shows the generic error toast, and the activity
         * stays open.
         */
        private fun onCreateFolderError(activity: UserFolderBaseActivity, error: Throwable) {
            activity.iBaseActivity.dismissPGDialog()
            EventBusHelper.sendEvent(ToastEvent.newNormalErrorToastEvent(activity))
        }

        /**
         * Builds a delta between the stored folder and the edited copy in userFolderItem. Example:
         * stored included {a,b} and edited {b,c} give addIncludedSession {c} and
         * delIncludedSession {a}. Excluded sessions are handled the same way. Runs on the doAsync
         * thread started by editeUserFolder.
         */
        private fun buildEditedFolder(
            oldFolder: UserFolderItem,
            activity: UserFolderBaseActivity,
            ekt: AnkoAsyncContext<UserFolderBaseActivity>
        ) {
            val tempUserFolderItem = TempUserFolderItem().apply {
                folderID = oldFolder.folderID
                // The name is set only when it changed, so an unchanged name is left at the
                // default of TempUserFolderItem.
                if (oldFolder.name != activity.userFolderItem!!.name) {
                    name = activity.userFolderItem!!.name
                }
                // The type filters are always sent as the full edited sets, never as a difference.
                includedTypes = activity.userFolderItem!!.includedTypes
                excludedTypes = activity.userFolderItem!!.excludedTypes

            }
            if (!oldFolder.addIncludedSession.isNullOrEmpty()) {
                if (!activity.userFolderItem!!.addIncludedSession.isNullOrEmpty()) {
                    tempUserFolderItem.addIncludedSession =
                        HashSet(activity.userFolderItem!!.addIncludedSession).apply {
                            removeAll(oldFolder.addIncludedSession!!)
                        }
                    tempUserFolderItem.delIncludedSession =
                        HashSet(oldFolder.addIncludedSession).apply {
                            removeAll(activity.userFolderItem!!.addIncludedSession!!)
                        }
                } else {
                    // Every session the stored folder had is deleted. The stored folder's own set
                    // object is assigned, not a copy.
                    tempUserFolderItem.delIncludedSession = oldFolder.addIncludedSession
                }
            } else {
                // The stored folder had no included sessions, so the whole edited set (null or
                // empty included) becomes the addition.
                tempUserFolderItem.addIncludedSession = activity.userFolderItem!!.addIncludedSession
            }


            // Excluded sessions follow the same three cases as included sessions, with the same
            // copy-then-removeAll rule.
            if (!oldFolder.addExcludedSession.isNullOrEmpty()) {
                if (!activity.userFolderItem!!.addExcludedSession.isNullOrEmpty()) {
                    tempUserFolderItem.addExcludedSession =
                        HashSet(activity.userFolderItem!!.addExcludedSession).apply {
                            removeAll(oldFolder.addExcludedSession!!)
                        }
                    tempUserFolderItem.delExcludedSession =
                        HashSet(oldFolder.addExcludedSession).apply {
                            removeAll(activity.userFolderItem!!.addExcludedSession!!)
                        }
                } else {
                    tempUserFolderItem.delExcludedSession = oldFolder.addExcludedSession
                }
            } else {
                tempUserFolderItem.addExcludedSession = activity.userFolderItem!!.addExcludedSession
            }

            Log.i(TAG, "old is " + JSON.toJSONString(oldFolder))
            Log.i(TAG, "new is " + JSON.toJSONString(activity.userFolderItem))
            Log.i(TAG, "temp:" + JSON.toJSONString(tempUserFolderItem))

            // Moves back to the UI thread so that the Rx subscription is bound to the activity
            // from the main thread.
            ekt.uiThread {
                submitFolderEdit(tempUserFolderItem, activity, it)
            }
        }

        private fun submitFolderEdit(
            tempUserFolderItem: TempUserFolderItem,
            activity: UserFolderBaseActivity,
            it: UserFolderBaseActivity
        ) {
            // Sends the single-folder delta. The result is handled by onEditFolderResult or
            // onEditFolderError on the main thread.
            AppConfigManager.getInstance().modUserFolder(tempUserFolderItem)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(activity.bindAutoDispose())
                .subscribe({ result -> onEditFolderResult(activity, result) },
                    { error -> onEditFolderError(activity, error) })
        }

        private fun onEditFolderResult(
            activity: UserFolderBaseActivity,
            result: Akeychat.OpBaseResult
        ) {
            // Same pattern as the other handlers: close the dialog, finish only on code 0, and
            // otherwise show the server text.
            activity.iBaseActivity.dismissPGDialog()
            if (result.returnCode == 0) {
                activity.finish()
            } else {
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(result.description))
            }
        }

        /**
         * Logs the failure, shows the generic error toast and keeps the activity open.
         */
        private fun onEditFolderError(activity: UserFolderBaseActivity, error: Throwable) {
            activity.iBaseActivity.dismissPGDialog()
            AkeyChatUtils.logException(error)
            EventBusHelper.sendEvent(ToastEvent.newNormalErrorToastEvent(activity))
        }


        /**
         * Ascending by order. Example: orders 2, 0, 1 are sorted to 0, 1, 2. Used to sort tagList.
         */
        private fun compareByOrder(o1: UserFolderItem, o2: UserFolderItem) =
            o1.order.compareTo(o2.order)

        private fun onOrderFolderResult(
            activity: UserFolderBaseActivity,
            result: Akeychat.OpBaseResult
        ) {
            // Result of orderUserFolder: on code 0 the activity finishes, and on any other code
            // the description is toasted.
            activity.iBaseActivity.dismissPGDialog()
            if (result.returnCode == 0) {
                activity.finish()
            } else {
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(result.description))
            }
        }

        /**
         * An ordering failure closes the dialog and shows the generic error toast.
         */
        private fun onOrderFolderError(activity: UserFolderBaseActivity, error: Throwable) {
            activity.iBaseActivity.dismissPGDialog()
            EventBusHelper.sendEvent(ToastEvent.newNormalErrorToastEvent(activity))
        }

    }

    /**
     * Filled from the "with" extra. When it is empty, initFolderData starts a new folder instead
     * of loading a stored one.
     */
    var folderId: String = ""
    var fragmentView: FrameLayout? = null
    /**
     * The fragment committed in onCreate. The replacements made by changeChoseFragment and
     * changeToCreateFragment do not update it, so onEventMainThread refreshes only this first
     * fragment.
     */
    var fragment: BaseFragment? = null
    /**
     * Set by initManagerSessionData in mode 1. It names the session whose folder membership is
     * edited and is used in every membership entry.
     */
    var seesion_ID: String = ""

    // 当前已选的文件夹
    var belongList: HashSet<String> = HashSet()

    /**
     * The working copy being created or edited. For an existing folder it is a JSON deep copy, so
     * edits do not change the entry in userFolderMap.
     */
    var userFolderItem: UserFolderItem? = null
    /**
     * Set from the "purpose" extra, 3 when absent. Values 1 and 2 open SessionTagManagerFragment,
     * and 5 and 7 select the include list.
     */
    var currentType = 3
    /**
     * Display models for the chosen exclusions. freshData keeps this list and includeList from
     * sharing a sessionId.
     */
    var excludeList: ArrayList<SessionModelForTag> = ArrayList()
    var includeList: ArrayList<SessionModelForTag> = ArrayList()

    // 所有分组
    var tagList: ArrayList<UserFolderItem> = ArrayList()

    /**
     * Compares the given folder ids with belongList and builds one TempUserFolderItem per changed
     * folder, using the same rules as syncFolderMembership. If both sets are empty it returns
     * before building anything.
     */
    fun changeBelong(folderIds: HashSet<String>) {
        val updateData: ArrayList<TempUserFolderItem> = arrayListOf()
        if (belongList.isEmpty()) {
            if (folderIds.isEmpty())
                return
            // 从不属于文件夹到属于情况(当前为属于文件夹，即为添加状态)
            folderIds.forEach {
                TempUserFolderItem().apply {
                    folderID = it
                    addIncludedSession = hashSetOf(seesion_ID)
                }.let { temp ->
                    updateData.add(temp)
                }
            }

        } else if (folderIds.isEmpty()) {
            // The session leaves every folder it was in, so each folder in belongList gets an
            // entry adding the session as excluded.
            belongList.forEach {
                TempUserFolderItem().apply {
                    folderID = it
                    addExcludedSession = hashSetOf(seesion_ID)
                }.let { temp ->
                    updateData.add(temp)
                }
            }
        } else {
            // Example: belongList {A,B} and folderIds {B,C}. After removeAll, hs is {A}, the
            // folders the session leaves.
            val hs = HashSet(belongList)
            // 输出被取消添加的文件夹
            hs.removeAll(folderIds)
            if (hs.isNotEmpty()) {
                hs.forEach {
                    // 取到被取消添加的文件夹
                    val userFolder = AppConfigManager.getInstance().userFolderMap[it]
                    if (userFolder != null) {
                        TempUserFolderItem().apply {
                            folderID = it
                            // Inside this block, it refers to the stored folder's included set.
                            // delIncludedSession is set only when that set contains the session.
                            userFolder.addIncludedSession?.let { it ->
                                if (it.isNotEmpty() && it.contains(seesion_ID)) {
                                    delIncludedSession = hashSetOf(seesion_ID)
                                }
                            }
                            addExcludedSession = hashSetOf(seesion_ID)
                        }.let { temp ->
                            updateData.add(temp)
                        }
                    }
                }
            }

            // In the same example, hs1 is {C}, the folders the session joins. B is in both sets
            // and gets no entry.
            val hs1 = HashSet(folderIds)
            // 输出被新添加的文件夹
            hs1.removeAll(belongList)
            if (hs1.isNotEmpty()) {
                hs1.forEach {
                    // 取到被新添加的文件夹
                    val userFolder = AppConfigManager.getInstance().userFolderMap[it]
                    if (userFolder != null) {
                        TempUserFolderItem().apply {
                            folderID = it
                            // delExcludedSession is set only when the stored folder currently
                            // excludes the session. The inclusion is added in every case.
                            userFolder.addExcludedSession?.let { it ->
                                if (it.isNotEmpty() && it.contains(seesion_ID)) {
                                    delExcludedSession = hashSetOf(seesion_ID)
                                }
                            }
                            addIncludedSession = hashSetOf(seesion_ID)
                        }.let { temp ->
                            updateData.add(temp)
                        }
                    }
                }
            }


        }
    }

    /**
     * 在后台计算当前会话的文件夹归属变化并提交
     */
    fun changeBelong() {
        // The dialog opens before the background work starts. It is closed by submitFolderUpdates
        // or by its result handlers.
        iBaseActivity.showPGDialog(ResourceUtils.getString(context, StringResourceIds.waiting))
        // The diff and the map lookups run off the main thread. syncFolderMembership moves back to
        // the UI thread itself before it submits.
        doAsync {
            syncFolderMembership(this@UserFolderBaseActivity, this)
        }
    }


    /**
     * Holds the name being entered. initFolderData fills it with the folder's showName the first
     * time it loads.
     */
    var currentInput: String = ""

    /**
     * 切换到选择会话的fragment
     */
    fun changeChoseFragment(g: Int) {
        // currentType is set before the fragment is replaced, so choseData then returns the list
        // for the new mode.
        this.currentType = g
        // The replacement is not added to the back stack, so pressing back does not return to the
        // previous fragment.
        supportFragmentManager.beginTransaction().replace(ResourceIds.fragment_container, ChooseSessionForTagFragment()).commit()
    }

    /**
     * Switches to the create or edit fragment and sets the mode first, as changeChoseFragment
     * does.
     */
    fun changeToCreateFragment(g: Int) {
        this.currentType = g
        supportFragmentManager.beginTransaction().replace(ResourceIds.fragment_container, UserFolderFragment()).commit()
    }

    /**
     * Returns the elements found only in the first set and those found only in the second.
     * Example: {A,B} and {B,C} give ({A},{C}).
     */
    private fun diffSets(set1: Set<String>, set2: Set<String>): Pair<Set<String>, Set<String>> {
        // 获取仅在set1中存在的元素
        val diff1 = set1.subtract(set2)

        // 获取仅在set2中存在的元素
        val diff2 = set2.subtract(set1)

        return Pair(diff1, diff2)
    }

    fun closeFragment() {
    }

    /**
     * Modes 5 and 7 work on the include list and every other mode works on the exclude list.
     * freshData uses the same rule.
     */
    fun choseData(): ArrayList<SessionModelForTag> =
            when (currentType) {
                5, 7 -> includeList
                else -> excludeList
            }


    /**
     * Sends userFolderItem as it is, so freshData and the name entry must have written the
     * selections into it before this is called.
     */
    fun createUserFolder() {
        iBaseActivity.showPGDialog(ResourceUtils.getString(this, StringResourceIds.waiting))
        AppConfigManager.getInstance().createUserFolder(userFolderItem)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose())
                .subscribe({ result -> onCreateFolderResult(this, result) }) { onCreateFolderError(this, it) }
    }


    /**
     * 编辑文件夹
     */
    fun editeUserFolder() {
        // 获取原始文件夹对象
        val oldFolder = AppConfigManager.getInstance().userFolderMap[folderId]
        // 检查文件夹和编辑后的文件夹对象是否存在
        if (oldFolder != null && userFolderItem != null) {
            // The dialog is shown only when both the stored folder and the working copy exist.
            // Otherwise the method does nothing.
            iBaseActivity.showPGDialog(ResourceUtils.getString(this, StringResourceIds.waiting))

            // 在后台线程中构建编辑后的文件夹对象
            doAsync {
                // The delta is computed in the background. buildEditedFolder then submits the edit
                // on the UI thread.
                buildEditedFolder(oldFolder, this@UserFolderBaseActivity, this)
            }
        }
    }


    /**
     * 更改排序
     */
    fun orderUserFolder(list: ArrayList<UserFolderItem>) {
        // The list is sent in its current order. The result is handled by onOrderFolderResult or
        // onOrderFolderError.
        iBaseActivity.showPGDialog(ResourceUtils.getString(this, StringResourceIds.waiting))
        AppConfigManager.getInstance().orderUserFolder(list)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(bindAutoDispose())
            .subscribe({ result -> onOrderFolderResult(this, result) },
                { error -> onOrderFolderError(this, error) })
    }


    /**
     * Replaces the list selected by chose (5 or 7 means include) with data. It then removes those
     * sessionIds from the other list, so the newest selection wins. Example: include [x,y] and a
     * new exclude [y,z] leave include [x].
     */
    fun freshData(data: ArrayList<SessionModelForTag>, chose: Int) {
        val toInclude = chose == 5 || chose == 7

        if (toInclude) {
            includeList.clear()
            includeList.addAll(data)
        } else {
            excludeList.clear()
            excludeList.addAll(data)
        }

        // 去除另一个列表中重复的会话
        if (includeList.isNotEmpty() && excludeList.isNotEmpty()) {
            // When the include list was just updated, the exclude list is filtered against its
            // ids. The else branch does the opposite.
            if (toInclude) {
                val excludeIds = HashSet(includeList.map { it.sessionId }) // 提取 includeList 中所有 sessionId 的集合
                val excludeFilter = excludeList.filterTo(ArrayList()) { it.sessionId !in excludeIds }
                // A new list object is assigned, so any code still holding the old excludeList
                // reference keeps the old contents.
                excludeList = excludeFilter
            } else {
                val excludeIds = HashSet(excludeList.map { it.sessionId }) // 提取 excludeList 中所有 sessionId 的集合
                val includeFilter = includeList.filterTo(ArrayList()) { it.sessionId !in excludeIds }
                includeList = includeFilter
            }
        }

        if (includeList.isNotEmpty()) {
            // Needs userFolderItem to be set, normally by initFolderData. Otherwise the !! throws.
            // The model list is turned back into type numbers and session ids.
            initUserItemByModel(userFolderItem!!, includeList, true)
        } else {
            // An empty selection clears both the type filters and the explicit sessions on that
            // side.
            userFolderItem?.includedTypes?.clear()
            userFolderItem?.addIncludedSession?.clear()
        }

        if (excludeList.isNotEmpty()) {
            initUserItemByModel(userFolderItem!!, excludeList, false)
        } else {
            userFolderItem?.excludedTypes?.clear()
            userFolderItem?.addExcludedSession?.clear()
        }
    }


    /**
     * Loads the working folder once and fills the display lists from it. Fragments call it and may
     * call it again, because the lists are rebuilt only while both are empty.
     */
    fun initFolderData() {
        if (userFolderItem == null) {
            if (folderId.isNotEmpty()) {
                // If folderId names a folder that is not in the map, the method returns and
                // userFolderItem stays null.
                val folder = AppConfigManager.getInstance().userFolderMap[folderId]
                folder ?: return
                // Serialising to JSON and parsing it back makes a deep copy, so buildEditedFolder
                // can compare the untouched stored folder with the edited one.
                userFolderItem = JSON.parseObject(JSON.toJSONString(folder), UserFolderItem::class.java)
                Log.i(TAG, "userFolderItem:$folder")
            } else {
                // With no folderId, a blank folder is created for the create flow.
                userFolderItem = UserFolderItem("")
            }
        }
        if (userFolderItem == null)
            return
        // 只加载一次
        if (includeList.isEmpty() && excludeList.isEmpty()) {
            // currentInput and both lists are filled only while the lists are empty, so returning
            // to this screen does not add the items twice.
            currentInput = userFolderItem!!.showName

            // 类型
            userFolderItem!!.includedTypes?.let {
                // Each stored type number is turned back into its enum name, which
                // initSessionModelForTag matches to a fixed filter chip.
                if (it.isNotEmpty()) {
                    it.forEach { type ->
                        initSessionModelForTag(Akeychat.FolderFilterType.valueOf(type).name)?.let { state ->
                            includeList.add(state)
                        }
                    }
                }
            }
            userFolderItem!!.excludedTypes?.let {
                if (it.isNotEmpty()) {
                    it.forEach { type ->
                        initSessionModelForTag(Akeychat.FolderFilterType.valueOf(type).name)?.let { state ->
                            excludeList.add(state)
                        }
                    }
                }
            }

            // 会话
            userFolderItem!!.addIncludedSession?.let {
                // Explicit session ids are resolved one by one. Ids that initSessionModelForTag
                // cannot resolve are dropped from the display list.
                if (it.isNotEmpty()) {
                    it.forEach { sessionId ->
                        initSessionModelForTag(sessionId)?.let { model ->
                            includeList.add(model)
                        }
                    }
                }
            }
            userFolderItem!!.addExcludedSession?.let {
                if (it.isNotEmpty()) {
                    it.forEach { sessionId ->
                        initSessionModelForTag(sessionId)?.let { model ->
                            excludeList.add(model)
                        }
                    }
                }
            }

        }
    }


    /**
     * Turns either a FolderFilterType name or a session id into a display model. The five type
     * names give fixed labels and icons. Any other value is looked up as a session, and the result
     * is null when the session, its chat type or its contact, group, bot or channel cannot be
     * found.
     */
    fun initSessionModelForTag(sessionId: String): SessionModelForTag? {
        // 类型
        return when (sessionId) {
            Akeychat.FolderFilterType.FolderFilterTypeSingleChat.name -> {
                SessionModelForTag(
                        Akeychat.FolderFilterType.FolderFilterTypeSingleChat.name,
                        "tag_contacts",
                        "contacts",
                        ResourceUtils.getString(this, StringResourceIds.lng_session_folder_chat_type_contacts),
                        DrawableResources2.tag_default_contacts_sv, ""
                )
            }

            Akeychat.FolderFilterType.FolderFilterTypeBotChat.name -> {
                SessionModelForTag(
                        Akeychat.FolderFilterType.FolderFilterTypeBotChat.name,
                        "tag_bots",
                        "bots",
                        ResourceUtils.getString(this, StringResourceIds.lng_session_folder_chat_type_bots),
                        DrawableResources2.tag_default_bots_sv, ""
                )
            }

            Akeychat.FolderFilterType.FolderFilterTypeGroupChat.name -> {
                SessionModelForTag(
                        Akeychat.FolderFilterType.FolderFilterTypeGroupChat.name,
                        "tag_groups",
                        "groups",
                        ResourceUtils.getString(this, StringResourceIds.lng_session_folder_chat_type_groups),
                        DrawableResources2.tag_default_group_sv, ""
                )
            }

            Akeychat.FolderFilterType.FolderFilterTypeNoPush.name -> {
                SessionModelForTag(
                        Akeychat.FolderFilterType.FolderFilterTypeNoPush.name,
                        "tag_push",
                        "push",
                        ResourceUtils.getString(this, StringResourceIds.lng_session_folder_chat_type_muted),
                        DrawableResources2.tag_default_no_push_sv, ""
                )
            }


            Akeychat.FolderFilterType.FolderFilterTypeReaded.name -> {
                SessionModelForTag(
                        Akeychat.FolderFilterType.FolderFilterTypeReaded.name,
                        "tag_read",
                        "read",
                        ResourceUtils.getString(this, StringResourceIds.lng_session_folder_chat_type_readed),
                        DrawableResources2.tag_default_read_sv, ""
                )
            }


            // 聊天
            else -> {
                // Every value that is not a type name is taken as a session id. Only sessions
                // known to SessionManager can produce a model.
                val akSession = SessionManager.getInstance().getAKSessionBySessionId(sessionId)
                if (akSession != null) {
                    // The part of with before the first "@" is the account name. Example:
                    // "u1@host" gives "u1".
                    val name = akSession.with.split("@")[0]
                    akSession.chatType?.let { type ->
                        when (type) {
                            "single" -> {
                                // A single chat with one's own account is shown with the cloud
                                // label and icon, not as a contact.
                                if (UserManager.getInstance().userMe.name == name) {
                                    return SessionModelForTag(
                                            sessionId,
                                            akSession.chatType,
                                            akSession.with,
                                            ResourceUtils.getString(this, StringResourceIds.ak_cloud),
                                            DrawableResources2.private_cloud, ""
                                    )
                                } else {
                                    // akID
                                    val user = UserManager.getInstance().getUserIncontacters(name)

                                    if (null != user) {
                                        // 头像
                                        val gender = user.gender
                                        // The placeholder icon depends on the gender text. Only
                                        // the exact values "Male" and "Female" choose their own
                                        // icons, and any other value gets the generic user icon.
                                        val placeIcon = when {
                                            gender == "Male" -> {
                                                GlideImageManager.getInstance().maleDefaultIcon
                                            }

                                            gender == "Female" -> {
                                                GlideImageManager.getInstance().femaleDefaultIcon
                                            }

                                            else -> {
                                                GlideImageManager.getInstance().userDefaultIcon
                                            }
                                        }
                                        // A null real URL for the head image becomes "", as it
                                        // does for groups and bots.
                                        return SessionModelForTag(
                                                sessionId,
                                                akSession.chatType,
                                                akSession.with,
                                                user.nickName,
                                                placeIcon,
                                                GlideImageManager.getInstance().getRealUrl(user.headImgThumb) ?: ""
                                        )
                                    } else {
                                        Log.i(TAG, "name is null,$name")
                                    }
                                }
                            }

                            "group" -> {
                                // Groups are looked up by the name part of with. An unknown group
                                // falls through to the null return.
                                val g = GroupManager.getInstance().getGroupBySimpleName(name)
                                if (g != null) {
                                    Log.i(TAG, "g url is ${g.avatarUrl}")

                                    return SessionModelForTag(
                                            sessionId,
                                            akSession.chatType,
                                            akSession.with,
                                            g.nickName,
                                            GlideImageManager.getInstance().groupDefaultIcon,
                                            GlideImageManager.getInstance().getRealUrl(g.avatarUrl) ?: ""
                                    )
                                }
                            }

                            "bot" -> {
                                // Custom bots get a different placeholder icon from other bots.
                                val bot = BotManager.getSingleton().getBotByName(name)
                                if (bot != null) {
                                    return SessionModelForTag(
                                            sessionId,
                                            akSession.chatType,
                                            akSession.with,
                                            bot.nick,
                                            if (bot.isCustom) DrawableResources2.ai_bot_head else DrawableResources2.ic_default_bot,
                                            GlideImageManager.getInstance().getRealUrl(bot.avatarKey) ?: ""
                                    )
                                }
                            }

                            "channel" -> {
                                val channel = ChannelManager.getSingleton().getChannelByName(name)
                                if (channel != null) {
                                    return SessionModelForTag(
                                            sessionId,
                                            akSession.chatType,
                                            akSession.with,
                                            channel.nick,
                                            DrawableResources2.ic_default_channel, ""
                                    )
                                }
                            }
                            "feedback" -> {
                                // Feedback sessions always get the literal label "Feedback" and no
                                // image URL.
                                return SessionModelForTag(
                                        sessionId,
                                        akSession.chatType,
                                        akSession.with,
                                        "Feedback",
                                        DrawableResources2.feedback_icon_user, ""
                                )

                            }
                            "session_type_notification"->{
                                return SessionModelForTag(
                                    sessionId,
                                    akSession.chatType,
                                    akSession.with,
                                    ResourceUtils.getString(this@UserFolderBaseActivity,StringResourceIds.user_notify),
                                    DrawableResources2.ic_session_notice, ""
                                )
                            }

                            else -> {
                            }
                        }
                    }
                } else {
                    Log.i(TAG, "akSession is null,$sessionId")
                }
                // Reached by any unknown session, unknown chat type or failed lookup. The caller
                // then leaves the item out.
                return null
            }
        }
    }


    /**
     * Builds tagList from the non-main folders, sorted by order. Does nothing when userFolderMap
     * is empty. In mode 1 it also works out which folders the session passed in "session_data"
     * belongs to.
     */
    fun initManagerSessionData() {
        val map = AppConfigManager.getInstance().userFolderMap
        if (map.isNotEmpty()) {
            val values = map.values
            if (currentType == 1) {
                // 需要验证列表中位于某分组的情况
                belongList.clear()
                val json = intent.getStringExtra("session_data")
                Log.debug(TAG, "json:$json")
                // Mode 1 needs the session_data extra, a JSON ChatHisBean for the session whose
                // folders are being changed.
                val mSessionBean: ChatHisBean = JSON.parseObject(json, ChatHisBean::class.java)
                // 把当前选中的会话
                seesion_ID = if (!mSessionBean.session_id.isNullOrEmpty()) {
                    mSessionBean.session_id
                } else {
                    // When the bean has no session_id, one is generated from its with value.
                    SessionManager.getInstance().generateSessionID(mSessionBean.with)
                }

                values.forEach {
                    if (!it.isMain) {
                        // isBelong is written onto the folder objects held in userFolderMap
                        // itself. These are the same objects that syncFolderMembership later reads
                        // through tagList.
                        it.isBelong = AkeyChatUtils.belongUserFolder(it, mSessionBean)

                        if (it.isBelong) {
                            belongList.add(it.folderID)
                        }
                    }
                }
            }
            tagList.clear()
            // tagList is cleared first, so calling this again does not duplicate folders. Main
            // folders are left out.
            tagList.addAll(values.filterNot { it.isMain })
            tagList.sortWith { o3: UserFolderItem, o4: UserFolderItem -> compareByOrder(o3, o4) }
        }
    }


    /**
     * Splits the models into type numbers (the five FolderFilterType names) and plain session ids.
     * It then replaces that side's two sets on item with new sets; b true writes the include side
     * and false the exclude side.
     */
    fun initUserItemByModel(item: UserFolderItem, tags: List<SessionModelForTag>, b: Boolean) {
        val ss = HashSet<Int>()
        val s = HashSet<String>()
        tags.forEach { model ->
            when (model.sessionId) {
                Akeychat.FolderFilterType.FolderFilterTypeSingleChat.name -> {
                    ss.add(Akeychat.FolderFilterType.FolderFilterTypeSingleChat.number)
                }

                Akeychat.FolderFilterType.FolderFilterTypeBotChat.name -> {
                    ss.add(Akeychat.FolderFilterType.FolderFilterTypeBotChat.number)
                }

                Akeychat.FolderFilterType.FolderFilterTypeGroupChat.name -> {
                    ss.add(Akeychat.FolderFilterType.FolderFilterTypeGroupChat.number)
                }

                Akeychat.FolderFilterType.FolderFilterTypeNoPush.name -> {
                    ss.add(Akeychat.FolderFilterType.FolderFilterTypeNoPush.number)
                }

                Akeychat.FolderFilterType.FolderFilterTypeReaded.name -> {
                    ss.add(Akeychat.FolderFilterType.FolderFilterTypeReaded.number)
                }

                else -> {
                    // Any model that is not one of the five type names is taken as a session id.
                    s.add(model.sessionId)
                }
            }
        }

        if (b) {
            item.includedTypes = ss
            item.addIncludedSession = s
        } else {
            item.excludedTypes = ss
            item.addExcludedSession = s
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature is called before super.onCreate and setContentView, because Android
        // accepts window features only before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(ResourceIds2.create_session_tag_activity)
        // Registers for StringSetHolder events. onDestroy unregisters, so each create is paired
        // with one removal.
        EventBusHelper.register(this)
        // Defaults to 3 when no purpose is given. Together with folderId, it decides which
        // fragment opens and which list choseData returns.
        currentType = intent.getIntExtra("purpose", 3)
        folderId = intent.getStringExtra("with") ?: ""
        fragmentView = findViewById(ResourceIds.fragment_container)
        val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
        // Modes 1 and 2 open the folder manager and every other mode opens the create or edit
        // fragment. The choice is kept in fragment.
        fragment = if (currentType == 1 || currentType == 2) {
            SessionTagManagerFragment()
        } else {
            UserFolderFragment()
        }
        ft.replace(ResourceIds.fragment_container, fragment!!)
            .commit()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: StringSetHolder) {
        // Only mode 2 refreshes, and only while the fragment committed in onCreate is the manager
        // fragment.
        if (currentType == 2) {
            if (fragment is SessionTagManagerFragment)
                (fragment as SessionTagManagerFragment).refreshData()
        }
    }

}
