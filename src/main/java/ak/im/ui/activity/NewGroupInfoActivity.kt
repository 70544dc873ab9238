/*
 * Shows the information screen for one group chat and lets the current user act on it: the title,
 * avatar, description, owner, member count, cloud capacity, their own alias, push and
 * screenshot-punish switches, and a "more" menu for quitting, copying, transferring, clearing or
 * dissolving the group. The group is looked up from the "aim_group" extra in onCreate and is
 * loaded again when refresh broadcasts arrive; init() then recomputes the owner and manager flags
 * and rebuilds every view, and it runs again on each resume and on several events. Edits go out to
 * other screens through startActivityForResult and come back in onActivityResult, which sends them
 * to the server with updateGroupInfo or posts events. EventBus events and a broadcast receiver
 * keep the views in step with changes made elsewhere. Click handlers are static companion
 * functions that take the activity as a parameter and read its shared mGroup, isOwner and
 * isOwnerOrManager state.
 */
package ak.im.ui.activity

import ak.application.AKApplication
import app.im.AppConstants
import app.im.ColorResourceIds
import app.im.IdResourceIds
import app.im.LayoutResourceIds
import app.im.StringResourceIds
import ak.im.module.AppAction
import ak.im.module.ChatMessage
import ak.im.module.Group
import ak.im.module.ImageTokenResult
import im.sdk.manager.AKeyManager
import im.sdk.manager.AppConfigManager
import im.sdk.manager.ConnectionManager
import im.sdk.manager.GlideImageManager
import im.sdk.manager.GlobalValueProvider
import im.sdk.manager.GroupManager
import im.sdk.manager.MessageManager
import im.sdk.manager.RoleManager
import im.sdk.manager.SessionManager
import im.sdk.manager.SyncManager
import im.sdk.manager.UserManager
import app.im.ui.view.CapacityUtils
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.FileUtil
import im.utils.ImageUtil
import im.utils.Log
import im.utils.ResourceUtils
import im.utils.StringUtils
import im.utils.TimeUtils
import app.smack.PushStatusIq
import ak.view.AKeyDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.binding.NewGroupInfoBinding
import com.alibaba.fastjson.JSONObject
import app.config.AppConfig
import app.display.DisplayNameHelper
import app.event.AkeyIdModifyEvent
import app.event.ComposedGroupAvatarEvent
import app.event.ChatStartEvent
import app.event.DismissDialogEvent
import app.event.GroupAliasEvent
import event.GroupAvatarEvent
import app.event.GroupChangeEvent
import app.event.GroupCountChangeEvent
import app.event.GroupForbiddenCheckMemberInfoEvent
import app.event.GroupHolder
import app.event.GroupInfoProhibitEvent
import app.event.GroupMemberHideEvent
import app.event.GroupMembersChangedEvent
import app.event.GroupNameEvent
import app.event.GroupStatusEvent
import app.event.NicknameProhibitEvent
import event.RefreshGroupInfoEvent
import app.event.UserOrGroupEvent
import flavor.AppFlavor
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync
import org.jivesoftware.smack.SmackConfiguration
import org.jivesoftware.smack.filter.StanzaIdFilter
import org.jivesoftware.smack.packet.Stanza
import rx.RxObserver
import app.task.RunOperationTask
import app.ui.util.ViewUtils

/**
 * Group info screen. mGroup must be set before init() or any handler runs. onCreate and onResume
 * both call finish() when the group cannot be found, so the handlers assume a non-null group.
 */
class NewGroupInfoActivity: OldActivity() {
    /**
     * View binding inflated in onCreate. It is used by every view refresh, so nothing may touch it
     * before onCreate has run.
     */
    private lateinit var binding: NewGroupInfoBinding
    /**
     * The group being shown, looked up by simple name from the "aim_group" extra. It is replaced
     * when a refreshGroupInfoAction broadcast arrives, and it is null only when the lookup failed.
     */
    var mGroup: Group? = null
    /**
     * True when the current username is the group's owner or a manager. It is recomputed in init()
     * and by the receiver, and it gates editing the name, description, avatar and id, and which
     * views stay visible when group info is prohibited.
     */
    var isOwnerOrManager: Boolean = false
    /**
     * True only for the owner. It enables the screenshot switches and the owner-only entries of
     * the "more" menu.
     */
    var isOwner: Boolean = false
    /**
     * Holds the camera output file read for requestCode 4 before it is cropped.
     */
    private var tempFile: File? = null
    /**
     * Session id used for the cloud capacity query. It comes from an existing session when there
     * is one, otherwise it is built from the group's simple name and the current username.
     */
    var sessionId: String = ""
    /**
     * Registered in onResume and unregistered in onPause, so it only hears broadcasts while the
     * screen is in the foreground.
     */
    private val groupReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Of the four actions registered in onResume, only refreshGroupInfoAction is acted on
            // here. It reloads the group and the manager flag but redraws no views; the views are
            // redrawn by init() on the next resume or by the refresh events.
            if (intent.action == AppConstants.refreshGroupInfoAction) {
                // The group is looked up again from this activity's own launch intent, not from
                // the broadcast intent, so the screen always stays bound to the same group name.
                mGroup = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(this@NewGroupInfoActivity.intent.getStringExtra("aim_group")))
                if (mGroup == null) {
                    // The group no longer resolves, for example after it was removed locally, so
                    // the screen closes instead of showing stale data.
                    this@NewGroupInfoActivity.finish()
                    return
                }
                this@NewGroupInfoActivity.isOwnerOrManager = this@NewGroupInfoActivity.mGroup!!.isOwnerOrManager(AppConfigManager.getInstance().username)
            }
        }
    }

    /**
     * Loads the group, chooses the session id, and runs the first init(). onResume will call
     * init() again right after, so the views are built twice on first launch.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        iBaseActivity.requestFullScreenAndLayoutStable(true)
        binding = NewGroupInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Registration happens before the early finish() below. onDestroy unregisters it on both
        // paths.
        EventBusHelper.register(this)
        val groupName = intent.getStringExtra("aim_group")
        // Two-step lookup: the full group name from the intent is turned into a simple name, and
        // that simple name is used to fetch the Group object.
        mGroup = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(groupName))
        if (mGroup == null) {
            Log.w("NewGroupInfoActivity", "group is null")
            finish()
            return
        }
        val session = SessionManager.getInstance().getAKSession(groupName)
        // Prefers the id of an existing session. Without one, the id is derived from the group's
        // simple name and the current username, so the capacity query still has a key.
        if (session != null)
            sessionId = session.sessionId
        else
            sessionId = StringUtils.getSessionIdByName(mGroup!!.simpleName, AppConfigManager.getInstance().username)
        init()
    }

    /**
     * Undoes the EventBus registration made in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    /**
     * Must run after mGroup is set. The role flags are computed before initView because initView
     * and setProhibitedViewVisibility both read them.
     */
    private fun init() {
        isOwnerOrManager = mGroup!!.isOwnerOrManager(AppConfigManager.getInstance().username)
        isOwner = mGroup!!.isOwner(AppConfigManager.getInstance().username)
        initView()
        // Runs after initView so that the prohibited-info rule can hide views that initView has
        // just made visible.
        setProhibitedViewVisibility(mGroup!!.isProhibitedGroupInfo())
    }

    /**
     * Wires every click listener and fills every field from mGroup. Because init() reruns this on
     * resume and on events, listeners are simply replaced each time.
     */
    private fun initView() {
        binding.back.setOnClickListener { view -> onBackClick(this, view) }
        binding.editGroupName.visibility = if (isOwnerOrManager) View.VISIBLE else View.GONE
        refreshAvatar()
        binding.groupAvatar.setOnClickListener { view -> onAvatarClick(this, view) }
        binding.groupName.text = mGroup!!.nickName
        binding.editGroupName.setOnClickListener { view -> onGroupNameClick(this, view) }
        binding.qrCode.setOnClickListener { view -> onQrCodeClick(this, view) }
        binding.editGroupName.visibility = if (isOwnerOrManager) View.VISIBLE else View.GONE
        binding.akeyIdText.text = mGroup?.akeyId
        binding.akeyIdLayout.setOnClickListener { view -> onAkeyIdClick(this, view) }
        // Looks up the owner's member entry. When the group is not complete or the owner is not
        // found, the owner label is cleared instead of showing a guess.
        val ownerMember = mGroup!!.getMemberByName(mGroup!!.owner)
        if (mGroup != null && mGroup!!.isComplete() && ownerMember != null) {
            binding.ownerName.text = DisplayNameHelper.getUserDisplayNameWithGroupProhibit(ownerMember, mGroup!!)
        } else {
            binding.ownerName.text = ""
        }
        val news: CharSequence? = mGroup?.news
        // The description row is shown only for non-empty news. For example, null or "" hides it,
        // and "Welcome" shows it.
        binding.groupDescription.visibility = if (news != null && news.length != 0) View.VISIBLE else View.GONE
        binding.groupDescription.text = mGroup?.news
        binding.descriptionLayout.setOnClickListener { view -> onDescriptionClick(this, view) }
        // refreshMemberCount sets memberCount visibility first. refreshHideMemberVisibility runs
        // right after, so the member-hide rule has the last word and can hide the count again.
        refreshMemberCount()
        refreshHideMemberVisibility()
        binding.cloudLayout.setOnClickListener { view -> onCloudClick(this, view) }
        binding.permissionLayout.setOnClickListener { view -> onPermissionClick(this, view) }
        refreshNickname()
        binding.aliasLayout.setOnClickListener { view -> onAliasClick(this, view) }
        // When nicknames are prohibited, plain members lose the alias row. Owners and managers
        // keep it. NicknameProhibitEvent applies the same rule later.
        if (mGroup != null && mGroup!!.isProhibitedNickname()
                && !mGroup!!.isOwnerOrManager(AppConfigManager.getInstance().username)) {
            binding.aliasLayout.visibility = View.GONE
        }
        binding.attentionLayout.setOnClickListener { view -> onAttentionClick(this, view) }
        if (!AppConfig.filterFocusEnable()) {
            ViewUtils.gone(binding.attentionLayout)
        }
        // setCheckedImmediatelyNoEvent is used before the listener is attached, so showing the
        // stored state does not send a server update.
        binding.pushSwitch.setCheckedImmediatelyNoEvent(mGroup!!.pushStatus)
        binding.pushSwitch.setOnCheckedChangeListener { button, isChecked -> onPushSwitchChanged(this, button, isChecked) }
        binding.screenshotPunishSwitch.setCheckedImmediatelyNoEvent(mGroup!!.isScreenShotPunish())
        binding.screenshotPunishSwitch.setOnCheckedChangeListener { button, isChecked -> onScreenshotPunishChanged(this, button, isChecked) }
        binding.screenshotPunishSwitch.isEnabled = isOwner
        binding.readScreenshotPunishSwitch.setCheckedImmediatelyNoEvent(mGroup!!.isReadScreenShotPunish())
        binding.readScreenshotPunishSwitch.setOnCheckedChangeListener { button, isChecked -> onReadScreenshotPunishChanged(this, button, isChecked) }
        // The read-screenshot row is only kept when the config asks for the read-only icon and
        // screenshots are not supported. Otherwise it is hidden.
        if (!AppConfigManager.getInstance().isShowOnlyReadIcon() || AppConfigManager.getInstance().supportScreenshot()) {
            ViewUtils.gone(binding.readScreenshotPunishLayout)
        }
        // The read-screenshot switch can be changed only by the owner and only while screenshot
        // punish is off. When screenshot punish is on, the owner sees it forced to checked without
        // an event being fired.
        binding.readScreenshotPunishSwitch.isEnabled = isOwner && !binding.screenshotPunishSwitch.isChecked
        if (isOwner && binding.screenshotPunishSwitch.isChecked) {
            binding.readScreenshotPunishSwitch.setCheckedImmediatelyNoEvent(true)
        }
        binding.startChat.setOnClickListener { view -> onStartChatClick(this, view) }
        binding.shareCard.setOnClickListener { view -> onShareCardClick(this, view) }
        binding.more.setOnClickListener { view -> showMoreDialog(this, view) }
        binding.memberLayout.setOnClickListener { view -> onMemberClick(this, view) }
    }

    /**
     * Shows or hides the alias row when the nickname prohibition changes. Owners and managers
     * always see it; other members lose it while the prohibition is on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: NicknameProhibitEvent) {
        val banned = event.prohibit
        binding.aliasLayout.visibility = if (!isOwnerOrManager && banned) View.GONE else View.VISIBLE
    }

    /**
     * Unregistering throws when the receiver was never registered, for example when onResume
     * returned early before registerNewReceiver. The exception is swallowed so onPause always
     * completes.
     */
    override fun onPause() {
        super.onPause()
        try {
            unregisterReceiver(groupReceiver)
        } catch (e: Throwable) {
        }

    }

    /**
     * Checks on every resume that the group still exists, then registers the receiver, rebuilds
     * the views with init() and asks for the cloud capacity again.
     */
    override fun onResume() {
        super.onResume()
        if (mGroup == null) {
            Log.w("NewGroupInfoActivity", "object group is null")
            finish()
            return
        }
        // The object may still be held here while the group has been destroyed on the manager
        // side. Finishing avoids acting on a group that is gone.
        if (!GroupManager.getInstance().isGroupExist(mGroup!!.simpleName)) {
            Log.w("NewGroupInfoActivity", " group is destroyed:" + mGroup!!.simpleName)
            finish()
            return
        }
        val filter = IntentFilter()
        filter.addAction(AppConstants.auKeyStatusUpdateAction)
        filter.addAction(AppConstants.rosterPresenceChangedAction)
        filter.addAction(AppConstants.refreshGroupInfoAction)
        filter.addAction(AppConstants.unstableChatCallStateAction)
        AkeyChatUtils.registerNewReceiver(this, groupReceiver, filter)
        init()
        queryMiyunCapacity()
    }

    /**
     * Runs the capacity query on an io thread and hands the result to showCapacity on the main
     * thread. The result is cast to an entry whose key is the used capacity and whose value is the
     * maximum.
     */
    fun queryMiyunCapacity() {
        Observable.create { subscriber: ObservableEmitter<Any> ->
            subscriber.onNext(SyncManager.getSingleton().queryAkeyCloudCapacity(sessionId))
            subscriber.onComplete()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(bindAutoDispose())
            .subscribe { any: Any ->
                @Suppress("UNCHECKED_CAST")
                showCapacity(any as Map.Entry<Long, Long>)
            }
    }

    /**
     * Formats the capacity text. With key -1 and value -1 it shows the "no limit" string.
     * Otherwise both numbers go through CapacityUtils.getShowCapacity and are passed to the format
     * string with the maximum first and the used amount second.
     */
    private fun showCapacity(capacity: Map.Entry<Long, Long>) {
        Log.i("NewGroupInfoActivity", "curr capacity:$capacity max cap:${capacity.value}")
        // Both values must be negative for "no limit". A negative value paired with a non-negative
        // one still takes the formatted branch.
        if (capacity.key < 0 && capacity.value < 0) {
            binding.capacityText.text = ResourceUtils.getString(activityContext, StringResourceIds.no_limit)
        } else {
            val currCap = CapacityUtils.getShowCapacity(capacity.key)
            val maxCap = CapacityUtils.getShowCapacity(capacity.value)
            binding.capacityText.text = getString(StringResourceIds.total_capacity_x_used_x, maxCap, currCap)
        }
    }

    /**
     * Any group change event, whichever group it names, recounts members and refreshes the receipt
     * status for this group.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GroupChangeEvent?) {
        refreshMemberCount()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ChatStartEvent) {
        iBaseActivity.dismissPGDialog()
        iBaseActivity.showToast(ResourceUtils.getString(activityContext, StringResourceIds.copy_success_tips))
        if (!TextUtils.isEmpty(event.with)) {
            AkeyChatUtils.startChatActivity(this, event.with, null, event.type, null)
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: DismissDialogEvent?) {
        iBaseActivity.dismissPGDialog()
    }

    /**
     * Handles the result of an id change for this group only. "success" stores the new id, saves
     * the group to memory and the database, and updates the label. null or "failed" shows the
     * generic failure text, and any other string is shown to the user as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: AkeyIdModifyEvent) {
        if (null == mGroup) {
            return
        }
        if (mGroup!!.simpleName != event.simpleName) {
            return
        }
        if ("success" == event.result) {
            mGroup!!.setAkeyId(event.akeyId)
            GroupManager.getInstance().addGroupIntoRamAndDB(mGroup)
            binding.akeyIdText.text = event.akeyId
            iBaseActivity.showToast(ResourceUtils.getString(activityContext, StringResourceIds.group_akey_id_modify_success))
        } else {
            val result = event.result
            iBaseActivity.showToast(if (null == result || "failed" == result) ResourceUtils.getString(activityContext, StringResourceIds.modify_failed) else result)
        }
    }

    /**
     * The count is shown when the config makes room counts public or the current user's jid is
     * owner or manager. For example, 12 members with a maximum of 500 shows "12/500". The receipt
     * status is refreshed on every call.
     */
    private fun refreshMemberCount() {
        val publicNumber = AppConfigManager.getInstance().isPublicDisplayMucroomCount()
        if (publicNumber || mGroup!!.isOwnerOrManager(UserManager.getInstance().userMe.jid)) {
            ViewUtils.visible(binding.memberCount)
            binding.memberCount.text = "%s/%s".format(mGroup!!.memberMap.size, AppConfigManager.getInstance().getmMaxMemberCount())
        } else {
            ViewUtils.gone(binding.memberCount)
        }
        refreshReceiptStatus()
    }

    private fun refreshReceiptStatus() {
        GroupInfoActivity.judgeReceiptStatus(binding.receiptText, binding.receiptLayout, mGroup, this)
    }

    /**
     * With info prohibited, everyone except owners and managers loses the share, QR code,
     * capacity, screenshot, id, permission, settings and member views. The other branch restores
     * them, except that the member list's visibility is left to refreshHideMemberVisibility, and
     * the screenshot row stays hidden when screenshots are supported.
     */
    private fun setProhibitedViewVisibility(banned: Boolean) {
        if (banned && !this.isOwnerOrManager) {
            ViewUtils.gone(binding.shareCard)
            ViewUtils.gone(binding.qrCode)
            ViewUtils.gone(binding.capacityText)
            ViewUtils.gone(binding.screenshotLayout)
            ViewUtils.gone(binding.akeyIdLayout)
            ViewUtils.gone(binding.permissionLayout)
            ViewUtils.gone(binding.groupSettingLayout)
            ViewUtils.gone(binding.memberLayout)
        } else {
            ViewUtils.visible(binding.shareCard)
            ViewUtils.visible(binding.qrCode)
            ViewUtils.visible(binding.capacityText)
            if (AppConfigManager.getInstance().supportScreenshot())
                ViewUtils.gone(binding.screenshotLayout)
            else ViewUtils.visible(binding.screenshotLayout)
            ViewUtils.visible(binding.akeyIdLayout)
            ViewUtils.visible(binding.permissionLayout)
            ViewUtils.visible(binding.groupSettingLayout)
            refreshHideMemberVisibility()
        }
    }

    /**
     * This also writes memberCount visibility. When members are not hidden, it applies the same
     * display rule as refreshMemberCount.
     */
    private fun refreshHideMemberVisibility() {
        // When the member-hide property limits this group, both the count and the member list are
        // hidden, whatever the count rule would say.
        if (GroupManager.getInstance().isLimitedByMemberHideProperty(mGroup!!.simpleName)) {
            binding.memberCount.visibility = View.GONE
            binding.memberLayout.visibility = View.GONE
        } else {
            binding.memberCount.visibility = if (AppConfigManager.getInstance().isPublicDisplayMucroomCount()
                    || mGroup!!.isOwnerOrManager(UserManager.getInstance().userMe.jid)) View.VISIBLE else View.GONE
            binding.memberLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Recounts members only when the event names this group. Events without a simple name are
     * logged and dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GroupMembersChangedEvent) {
        if (null == event.simpleName) {
            Log.w("NewGroupInfoActivity", "simple is null,ignore this event")
            return
        }
        if (null == mGroup) {
            return
        }
        if (mGroup!!.simpleName != event.simpleName) {
            return
        }
        refreshMemberCount()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GroupCountChangeEvent) {
        // A count of zero or less is logged and ignored. Otherwise the count is redrawn from the
        // group's member map and the configured maximum, not from the event's value.
        if (event.count <= 0) {
            Log.w("NewGroupInfoActivity", "simple maxCount is error,ignore this event")
            return
        }

        if (null == mGroup) {
            return
        }
        refreshMemberCount()

    }

    /**
     * Only a nickname change by this group's owner affects this screen, because the owner label is
     * the only member name shown. Changes for other groups are only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GroupNameEvent) {
        Log.i("NewGroupInfoActivity", "member g-nick changed:" + event.groupSimpleName + "," + event.userName)
        if (null != mGroup && mGroup!!.simpleName == event.groupSimpleName) {
            if (mGroup!!.isOwner(event.userName))
                binding.ownerName.text = mGroup!!.getMemberByName(event.userName).displayName
            return
        }
        if (mGroup != null)
            Log.w("NewGroupInfoActivity", "other:" + mGroup!!.name + "," + mGroup!!.getMemberByName(event.userName))
        else
            Log.w("NewGroupInfoActivity", "group is null ")
    }

    /**
     * Updates the owner label when the changed user is this group's owner. Events about other
     * users, or without a user id, leave the screen as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: UserOrGroupEvent) {
        val username = event.userId
        if (mGroup == null || null == username) {
            return
        }
        if (mGroup!!.isOwner(username)) {
            binding.ownerName.text = mGroup!!.getMemberByName(username).displayName
        }
    }

    /**
     * Redraws the avatar and closes the progress dialog that onAvatarUploaded opened while the new
     * avatar is applied.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GroupAvatarEvent?) {
        refreshAvatar()
        iBaseActivity.dismissPGDialog()
    }

    /**
     * Rebuilds flags and views from the current mGroup. It does not look the group up again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: RefreshGroupInfoEvent?) {
        init()
    }

    /**
     * Event types 1, 2 and 3 for this group close the screen. Other types and other groups are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GroupStatusEvent?) {
        if (mGroup != null && event != null) {
            val eventType = event.getmEventType()
            if (mGroup!!.simpleName == event.getmGroupSimpleName()
                    && (1 == eventType || 3 == eventType || 2 == eventType)) {
                finish()
            }
        }
    }

    /**
     * Loads the group avatar into the header image through the app's image manager.
     */
    private fun refreshAvatar() {
        GlideImageManager.getInstance().displayGroupAvatar(mGroup, binding.groupAvatar)
    }

    /**
     * Asks the user to confirm leaving the group. The dialog can only be closed by its buttons,
     * and "yes" starts quitGroupConfirmed.
     */
    private fun showQuitDialog() {
        val dialog = AKeyDialog(this)
        dialog.setTip(ResourceUtils.getString(activityContext, StringResourceIds.group_exit))
        dialog.setCanceledOnTouchOutside(false).setPositiveButton(ResourceUtils.getString(activityContext, StringResourceIds.yes)) { v: View -> quitGroupConfirmed(dialog, this@NewGroupInfoActivity, v) }.setNegativeButton(ResourceUtils.getString(activityContext, StringResourceIds.no)) { v: View -> dismissAKeyDialog(dialog, v) }
        dialog.show()
    }

    /**
     * Runs inside RunOperationTask. An exception from quitFromExistGroup is only printed, so
     * handleExitGroupResult then receives a null result and decides the outcome.
     */
    private fun quitGroupTask(activity: NewGroupInfoActivity) {
        val groupOld = activity.mGroup!!
        val name = groupOld.name
        var result: String? = null
        try {
            result = GroupManager.getInstance().quitFromExistGroup(name)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        GroupManager.getInstance().handleExitGroupResult(groupOld, result)
    }

    /**
     * Closes the dialog first, then runs the quit call through RunOperationTask with the "quitting
     * group" message.
     */
    private fun quitGroupConfirmed(dialog: AKeyDialog, activity: NewGroupInfoActivity, v: View) {
        dialog.dismiss()
        RunOperationTask({ quitGroupTask(activity) }, StringResourceIds.quiting_group, true, activity.iBaseActivity).execute("quitgroup")
    }

    /**
     * The checked state comes from the checkbox of the dissolve dialog, captured in
     * dissolveConfirmed, and is passed on to destroyGroup with the group's full name.
     */
    private fun destroyGroupTask(activity: NewGroupInfoActivity, ischeck: Boolean?) {
        val groupOld = activity.mGroup
        val trueJid = groupOld!!.name
        AkeyChatUtils.destroyGroup(trueJid, ischeck!!)
    }

    private fun dismissCancelDialog(dialog: AKeyDialog, v: View) {
        dialog.dismiss()

    }

    private fun dismissAKeyDialog(dialog: AKeyDialog, v: View) {
        dialog.dismiss()
    }

    /**
     * Subscribed with ThreadMode.ASYNC, so despite its name this runs off the main thread. That is
     * why the blocking setGroupAlias call is allowed here and why every view change is posted with
     * runOnUiThread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onEventMainThread(event: GroupAliasEvent) {
        val newAlias = event.alias
        // The event is posted from onActivityResult (code 25) with the group's simple name, so
        // events for other groups are dropped.
        if (null == mGroup || mGroup!!.simpleName != event.simpleName)
            return
        val iq = GroupManager.getInstance().setGroupAlias(mGroup!!.simpleName, newAlias)
        // The progress dialog opened in onActivityResult is closed before the result is checked,
        // so it also closes when iq is null.
        runOnUiThread { dismissProgress(this) }
        if (null == iq) {
            Log.w("NewGroupInfoActivity", "iq ext is null")
            return
        }
        val result = iq.mucRoomInfo
        val remoteGroupVersionCode = iq.getmGroupVersionCode()
        val remoteListVersionCode = iq.getmListVersionCode()
        Log.i("NewGroupInfoActivity", "local g-ver-code:" + mGroup!!.getmVersionCode() + ",remote-ver-code:" + remoteGroupVersionCode + ",list-ver-code:" + remoteListVersionCode + ",result:" + result)
        if ("success" == result) {
            // On success, the local member entry for the current username takes the new nickname
            // before the version bookkeeping below.
            mGroup!!.getMemberByName(AppConfigManager.getInstance().username).setmNickname(newAlias)
            // a single step in the group version means only this change is missing locally
            if (remoteGroupVersionCode - 1L == mGroup!!.getmVersionCode()
                    && StringUtils.dontNeedSyncAllGroup(GroupManager.getInstance().groupListVersionCode, remoteListVersionCode, 1)) {
                mGroup!!.setmVersionCode(remoteGroupVersionCode)
                GroupManager.getInstance().updateGroupMembersInfoInDB(mGroup)
                GroupManager.getInstance().updateGroupsListSyncInfo(remoteListVersionCode)
            } else {
                GroupManager.getInstance().syncGroupsListInfo(remoteListVersionCode)
            }
        }
        // The result goes back to the main thread even when it is not "success", so onAliasResult
        // can show the server's message as a toast.
        runOnUiThread { onAliasResult(result, this, newAlias) }
    }

    /**
     * Shows the current user's nickname in this group. When the member entry is missing or the
     * nickname is null, the alias label keeps its previous text.
     */
    private fun refreshNickname() {
        if (mGroup == null) return
        val owner = mGroup!!.getMemberByName(AppConfigManager.getInstance().username)
        if (owner == null) {
            Log.w("NewGroupInfoActivity", "g is null ,may be group is not init finish,ignore")
            return
        }
        val nickname = owner.getmNickname()
        if (nickname != null)
            binding.myAlias.text = nickname
    }

    /**
     * A cancelled result for requests 3, 4 or 5 resets AKApplication.flagK, and so does a
     * successful 5. Codes 3 and 4 lead to cropping, 5 handles the crop output, 6 and 7 send the
     * name and description edits, and 25 starts the alias update.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (RESULT_OK != resultCode) {
            if (3 == requestCode || 4 == requestCode || 5 == requestCode) {
                AKApplication.flagK = false
            }
            return
        }
        when (requestCode) {
            // A picked image uri is turned into a file path when possible and then re-wrapped
            // through the file provider before cropping. When no path can be resolved, the
            // original uri is cropped as it is.
            3 ->
                data?.let {
                    var pickedImage: Uri? = data.data
                    if (null == pickedImage) {
                        Log.e("NewGroupInfoActivity", "uri is null")
                        return
                    }
                    val file = FileUtil.getPath(this, pickedImage)
                    if (!TextUtils.isEmpty(file))
                        pickedImage = AkeyChatUtils.getUriByFileProvider(this, File(file))
                    cropAvatar(pickedImage!!)
                }
            4 -> {
                // The camera result is read from the temp picture path kept in the config and not
                // from the result intent.
                val tempPic = AppConfigManager.getInstance().tempPic
                tempFile = File(tempPic)
                val imageUri = AkeyChatUtils.getUriByFileProvider(this, tempFile)
                cropAvatar(imageUri)
            }
            5 -> {
                AKApplication.flagK = false
                // The avatar is only processed while the connection is effective. Otherwise a
                // failure toast is shown.
                if (ConnectionManager.getInstance().isEffective) {
                    if (data != null) {
                        val avatar: String?
                        var uri: Uri? = null
                        // With FLAG true the image path arrives directly in the "data" extra.
                        // Otherwise newer Android versions use the crop output path and prefer the
                        // result uri, falling back to a file uri for that same path, while older
                        // versions use the group's fixed avatar path.
                        val flag = data.getBooleanExtra("FLAG", false)
                        if (flag) {
                            avatar = data.getStringExtra("data")
                            Log.i("NewGroupInfoActivity", "avatarUrl path:$avatar")
                        } else {
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                avatar = FileUtil.getImagePickCropAndroidR()
                                uri = data.data
                                if (uri == null) {
                                    val fileprovide = FileUtil.getImagePickCropAndroidR()
                                    val outputUri = Uri.fromFile(File(fileprovide))
                                    uri = outputUri
                                }

                            } else {
                                avatar = ImageUtil.generateGroupAvatarAbsolutePath(mGroup!!.simpleName)
                            }
                        }
                        dealHead(avatar!!, uri, flag)
                    }
                } else {
                    Toast.makeText(activityContext, ResourceUtils.getString(activityContext, StringResourceIds.update_avatar_fail), Toast.LENGTH_SHORT).show()
                }
            }
            6 -> {
                // Sends a "subject" update only when the returned name differs from the current
                // nickname, so an unchanged name makes no server call.
                val text = data!!.getStringExtra("group_name")
                if (mGroup!!.nickName != text) {
                    updateGroupInfo("subject", text!!)
                }
            }
            7 -> {
                val description = data!!.getStringExtra("group_description")
                // An unchanged description returns early. Any other value is sent as a "news"
                // update.
                if (mGroup!!.news != null && mGroup!!.news == description) {
                    return
                }
                updateGroupInfo("news", description!!)
            }
            25 -> {
                val nickname = data!!.getStringExtra("group_alias")
                if (mGroup != null) {
                    // The alias is not sent here. A progress dialog is shown and a GroupAliasEvent
                    // is posted, which the ASYNC subscriber above handles off the main thread.
                    iBaseActivity.showPGDialog(null, ResourceUtils.getString(activityContext, StringResourceIds.setting_group_alias))
                    EventBus.getDefault().post(GroupAliasEvent(mGroup!!.simpleName, nickname))
                }
            }
        }
    }

    /**
     * Rebuilds the screen when the event carries this group. Events without a group or for another
     * group are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GroupHolder) {
        val eventGroup = event.group ?: return
        if (eventGroup.simpleName != mGroup!!.simpleName) {
            return
        }
        init()

    }

    /**
     * Copies the image to a new file named after the group avatar path plus the current time,
     * deletes the source and then uses the copy. If copying fails, the original path is kept. The
     * bitmap is then read, an image token is fetched on an io thread, the file is uploaded, and
     * the url is handed to onAvatarUploaded on the main thread.
     */
    private fun dealHead(avatarPath: String, tempAvatarPath: Uri?, clip: Boolean) {
        var avatarPath = avatarPath
        // The timestamp suffix gives every upload its own file name, for example the avatar path
        // followed by the millisecond time.
        val newPath = ImageUtil.generateGroupAvatarAbsolutePath(mGroup!!.simpleName) + TimeUtils.getRightTime()
        // On newer Android versions the copy is tried even when the path does not exist, because
        // the data may only be reachable through the uri stream.
        if (FileUtil.isFileExist(avatarPath) || Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            try {
                if (tempAvatarPath != null) {
                    FileUtil.copyFile(contentResolver.openInputStream(tempAvatarPath), newPath)
                } else {
                    FileUtil.copyFile(File(avatarPath), newPath)
                }
                FileUtil.deleteFile(avatarPath)
                avatarPath = newPath
            } catch (e: IOException) {
                Log.e("NewGroupInfoActivity", "copy avatarPath failed , reason is " + e.message)
                e.printStackTrace()
            }

        }
        val bitmapx = FileUtil.readBitmapFromLocalFile(avatarPath)
        Log.w("NewGroupInfoActivity", "group avatarUrl path is :$avatarPath,flag:$clip")
        // A file that cannot be decoded ends the flow silently apart from the log: nothing is
        // uploaded and no dialog is shown.
        if (bitmapx == null) {
            Log.w("NewGroupInfoActivity", "set group avatarUrl get null bitmap so return:$avatarPath")
            return
        }
        val onUploaded: (String) -> Unit = { url -> onAvatarUploaded(this, bitmapx, url) }
        val file = File(avatarPath)
        val checkApiToken = AkeyChatUtils.getCheckApiToken("image")
        (if (Thread.currentThread().id == Looper.getMainLooper().thread.id) checkApiToken.subscribeOn(Schedulers.io()) else checkApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(object : RxObserver<ImageTokenResult>() {
                    override fun onNext(t: ImageTokenResult) {
                        // uploads the avatar with the fetched token and hands the new url on
                        val url = AkeyChatUtils.uploadImageFile(file, t)
                        // An empty or null url means the upload failed. It is only logged, and the
                        // group keeps its old avatar.
                        if (url.isNullOrEmpty()) {
                            Log.w("NewGroupInfoActivity", "upload group avatar failed:$avatarPath")
                            return
                        }
                        runOnUiThread { onUploaded(url) }
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        Log.w("NewGroupInfoActivity", "get image token failed:$avatarPath")
                    }

                    override fun onComplete() {
                    }
                })
    }

    /**
     * Crops into a path that depends on the Android version: the shared crop output path on newer
     * versions, the group's own avatar path on older ones. The crop result comes back through
     * onActivityResult.
     */
    private fun cropAvatar(pickedImage: Uri) {
        val path: String
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            path = FileUtil.getImagePickCropAndroidR()
        } else {
            path = ImageUtil.generateGroupAvatarAbsolutePath(mGroup!!.simpleName)
        }
        val out = Uri.fromFile(File(path))
        AkeyChatUtils.crop(pickedImage, out, iBaseActivity)
    }

    /**
     * Sends one group field to the server. In off-server mode nothing is sent: a toggled
     * screenshot switch is flipped back, for example a value of "true" sets the switch to
     * unchecked, and the server-off dialog is shown.
     */
    private fun updateGroupInfo(updateType: String, value: String) {
        if (AppConfigManager.getInstance().isOffServerModel) {
            when (updateType) {
                "subject", "news" -> {}
                "screenshot_punish" -> {
                    binding.screenshotPunishSwitch.setCheckedImmediatelyNoEvent(!java.lang.Boolean.parseBoolean(value))
                }
                "read_screenshot_punish" -> {
                    binding.readScreenshotPunishSwitch.setCheckedImmediatelyNoEvent(!java.lang.Boolean.parseBoolean(value))
                }
            }
            AkeyChatUtils.showServerOffDialog(this)
            return
        }
        // Picks the progress text by field. "read_screenshot_punish" has no entry of its own and
        // uses the generic "changing group" text.
        val editTitle = when (updateType) {
            "subject" -> ResourceUtils.getString(activityContext, StringResourceIds.updateing_group)
            "news" -> ResourceUtils.getString(activityContext, StringResourceIds.updateing_group_description)
            "akeyid" -> ResourceUtils.getString(activityContext, StringResourceIds.setting_akey_id)
            "screenshot_punish" -> ResourceUtils.getString(activityContext, StringResourceIds.setting_screenshot_punish)
            else -> ResourceUtils.getString(activityContext, StringResourceIds.changeing_group)
        }

        iBaseActivity.showPGDialog(null, editTitle, true)

        // The field name and value go as one-element arrays. Results arrive on the main thread, so
        // the views can be changed directly in the callbacks.
        GroupManager.getInstance().updateGroupInfoToServerWithRx(mGroup, arrayOf(updateType), arrayOf(value)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose())
                .subscribe(object : RxObserver<String>() {
                    // On error the dialog closes, a failure toast appears, and a screenshot switch
                    // that was toggled is flipped back to the opposite of the value that was sent.
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        Log.w("NewGroupInfoActivity", "update group info error")
                        iBaseActivity.dismissPGDialog()
                        iBaseActivity.showToast(ResourceUtils.getString(activityContext, StringResourceIds.modify_failed))
                        when (updateType) {
                            "screenshot_punish" -> {
                                binding.screenshotPunishSwitch.setCheckedImmediatelyNoEvent(!java.lang.Boolean.parseBoolean(value))
                            }
                            "read_screenshot_punish" -> {
                                binding.readScreenshotPunishSwitch.setCheckedImmediatelyNoEvent(!java.lang.Boolean.parseBoolean(value))
                            }
                        }

                    }

                    override fun onComplete() {
                        iBaseActivity.dismissPGDialog()
                        Log.i("NewGroupInfoActivity", "update group info finish")

                    }

                    // Any result other than "success" counts as failure. "failed" shows the
                    // generic text and any other string is shown as the server sent it. Toggled
                    // switches are reverted the same way as in onError.
                    override fun onNext(t: String) {
                        val remoteResult = t
                        val success = "success" == remoteResult
                        if (!success) {
                            iBaseActivity.showToast(if ("failed" == remoteResult) ResourceUtils.getString(activityContext, StringResourceIds.modify_failed) else remoteResult)
                            when (updateType) {
                                "subject", "news" -> {}
                                "screenshot_punish" -> {
                                    binding.screenshotPunishSwitch.setCheckedImmediatelyNoEvent(!java.lang.Boolean.parseBoolean(value))
                                }
                                "read_screenshot_punish" -> {
                                    binding.readScreenshotPunishSwitch.setCheckedImmediatelyNoEvent(!java.lang.Boolean.parseBoolean(value))
                                }
                            }
                        } else {
                            when (updateType) {
                                "subject" -> {
                                    binding.groupName.text = value
                                }
                                "news" -> {
                                    binding.groupDescription.text = value
                                }

                                "screenshot_punish" -> {
                                    // Turning screenshot punish on also locks the read-screenshot
                                    // switch as checked. Turning it off frees the read switch
                                    // again but leaves its checked state unchanged.
                                    if (binding.screenshotPunishSwitch.isChecked) {
                                        binding.readScreenshotPunishSwitch.isEnabled = false
                                        binding.readScreenshotPunishSwitch.setCheckedImmediatelyNoEvent(true)
                                    } else {
                                        binding.readScreenshotPunishSwitch.isEnabled = true
                                    }
                                }
                            }

                            iBaseActivity.showToast(ResourceUtils.getString(activityContext, StringResourceIds.modify_success))
                        }
                    }

                })
    }

    /**
     * The dialog carries a checkbox, unchecked at first, with the "notify group members" text. Its
     * state is read in dissolveConfirmed and decides the flag passed to destroyGroup.
     */
    private fun showDissolveDialog() {
        val dialog = AKeyDialog(this)
        dialog.setTip(ResourceUtils.getString(activityContext, StringResourceIds.dissolution_group, mGroup!!.nickName))
        dialog.setCheck(false)
        dialog.setJournal(ResourceUtils.getString(activityContext, StringResourceIds.notify_group_members))
        dialog.setPositiveButton(ResourceUtils.getString(activityContext, StringResourceIds.know)) { v: View -> dissolveConfirmed(dialog, this@NewGroupInfoActivity, v) }.setNegativeButton(ResourceUtils.getString(activityContext, StringResourceIds.cancel)) { v: View -> dismissCancelDialog(dialog, v) }
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    /**
     * The checkbox is read after dismiss, then the destroy call runs through RunOperationTask with
     * the dissolving message.
     */
    private fun dissolveConfirmed(dialog: AKeyDialog, activity: NewGroupInfoActivity, v: View) {
        dialog.dismiss()
        val check = dialog.getChecked()
        RunOperationTask({ destroyGroupTask(activity, check) }, StringResourceIds.desing_group, true, activity.iBaseActivity).execute("desgroup")
    }

    /**
     * Only the owner may copy the group. A known role must allow creating groups; when the role is
     * null the answer is true, with an error logged.
     */
    private fun allowCreateGroup(): Boolean {
        if (null == mGroup) {
            Log.i("NewGroupInfoActivity", "allowCreateGroup group is null")
            return false
        }
        if (!mGroup!!.isOwner(AppConfigManager.getInstance().username))
            return false
        val role = RoleManager.getInstance().getUserMeRole()
        return if (role != null) {
            val allow = role.isAllow_create_group()
            if (!allow) {
                Log.i("NewGroupInfoActivity", "my role is forbidden create group," + role.getId())
            }
            allow
        } else {
            Log.e("NewGroupInfoActivity", "my role is null")
            true
        }
    }

    /**
     * Redraws the avatar when a composed avatar is ready for this group, matched by full name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ComposedGroupAvatarEvent) {
        if (event.g.name != mGroup!!.name) {
            return
        }
        refreshAvatar()
    }

    /**
     * Applies the prohibited-info rule live, using the current owner or manager flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(prohibitEvent: GroupInfoProhibitEvent) {
        setProhibitedViewVisibility(prohibitEvent.prohibit)
    }

    /**
     * Matches the group by identity first and then by full name, so a different object for the
     * same group still refreshes the member views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GroupMemberHideEvent) {
        val eventGroup = event.g
        if (mGroup !== eventGroup) {
            if (mGroup!!.name != eventGroup.name) {
                Log.w("NewGroupInfoActivity", "not this group")
                return
            }
        }
        refreshHideMemberVisibility()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GroupForbiddenCheckMemberInfoEvent) {
        val eventGroup = event.g
        if (mGroup !== eventGroup) {
            if (mGroup!!.name != eventGroup.name) {
                Log.w("NewGroupInfoActivity", "not this group")
                return
            }
        }
        refreshHideMemberVisibility()
    }

    /**
     * Opens the alias editor with mod_type 25 and the current nickname. The result returns to
     * onActivityResult under request 25. In off-server mode only the server-off dialog is shown.
     */
    private fun openAliasModify() {
        if (mGroup != null) {
            if (AppConfigManager.getInstance().isOffServerModel) {
                AkeyChatUtils.showServerOffDialog(this)
                return
            }
            val intent = Intent()
            intent.setClass(activityContext, UserInfoModActivity::class.java)
            if (mGroup != null) {
                intent.putExtra("from_name", mGroup!!.simpleName)
            }
            intent.putExtra("mod_type", 25)
            intent.putExtra("group_alias", mGroup!!.getMemberByName(AppConfigManager.getInstance().username).getmNickname())
            startActivityForResult(intent, 25)
        }
    }

    /**
     * Click and callback handlers kept static. Each one gets the activity as a parameter and reads
     * its fields, such as binding, mGroup and the role flags.
     */
    companion object {
        @JvmStatic
        private fun onAkeyIdClick(activity: NewGroupInfoActivity, view: View) {
        if (null == activity.mGroup) {
            return
        }
        if (!activity.isOwnerOrManager)
            return
        if (AppConfigManager.getInstance().isOffServerModel) {
            AkeyChatUtils.showServerOffDialog(activity)
            return
        }
        val intent = Intent()
        intent.setClass(activity.activityContext, ModifyAsimIdActivity::class.java)
        intent.putExtra("set_akey_id_type_key", 1)
        intent.putExtra("set_akey_id_group_key", activity.mGroup!!.simpleName)
        activity.startActivity(intent)
    }

        @JvmStatic
        private fun onDescriptionClick(activity: NewGroupInfoActivity, view: View) {
        if (!activity.isOwnerOrManager) {
            if (activity.binding.groupDescription.text.isNotEmpty()) {
                activity.iBaseActivity.showAlertDialog(activity.mGroup?.news, ResourceUtils.getString(activity.activityContext, StringResourceIds.know), { v -> dismissAlert(activity, v) }, true)
            }
            return
        }
        val intent = Intent()
        intent.setClass(activity.activityContext, UserInfoModActivity::class.java)
        if (activity.mGroup != null) {
            intent.putExtra("from_name", activity.mGroup!!.simpleName)
        }
        intent.putExtra("mod_type", 7)
        intent.putExtra("group_description", activity.mGroup!!.news)
        activity.startActivityForResult(intent, 7)
    }

        @JvmStatic
        private fun dismissAlert(activity: NewGroupInfoActivity, v: View) {
        activity.iBaseActivity.dismissAlertDialog()
    }

        @JvmStatic
        private fun onCloudClick(activity: NewGroupInfoActivity, view: View) {
        // Opens the group's cloud drive view with the group's full name.
        AkeyChatUtils.startCloudDriverActivity(activity.iBaseActivity, "group_ak_cloud_check", activity.mGroup!!.name, 0L, false)
    }

        @JvmStatic
        private fun onPermissionClick(activity: NewGroupInfoActivity, view: View) {
        // Opens the permission screen for the group, passing its full name as "aim_group".
        val intent = Intent(activity, GroupPermissionActivity::class.java)
        intent.putExtra("aim_group", activity.mGroup?.name)
        activity.startActivity(intent)
    }

        @JvmStatic
        private fun dismissProgress(activity: NewGroupInfoActivity) {
        activity.iBaseActivity.dismissPGDialog()
    }

        /**
         * On success it refreshes the alias label and, when the current user owns the group, the
         * owner label too: it shows the new alias, or the owner's display name when the alias was
         * cleared, or nothing when the group is not complete. Any other result is shown as a
         * toast.
         */
        @JvmStatic
        private fun onAliasResult(result: String?, activity: NewGroupInfoActivity, alias: String?) {
        if ("success" == result) {
            activity.refreshNickname()
            if (activity.mGroup!!.isOwner(AppConfigManager.getInstance().username)) {
                val hasAlias = !TextUtils.isEmpty(alias)
                if (hasAlias) {
                    activity.binding.ownerName.text = alias
                } else {
                    val ownerMem = activity.mGroup!!.getMemberByName(activity.mGroup!!.owner)
                    if (activity.mGroup != null && activity.mGroup!!.isComplete() && ownerMem != null)
                        activity.binding.ownerName.text = ownerMem.displayName
                    else
                        activity.binding.ownerName.text = ""
                }
            }
        } else {
            activity.iBaseActivity.showToast(result)
        }
    }

        @JvmStatic
        private fun onAvatarUploaded(activity: NewGroupInfoActivity, bitmapx: Bitmap, url: String) {
        activity.mGroup!!.setHeadImg(bitmapx)
        GroupManager.getInstance().addGroupIntoRamAndDB(activity.mGroup)
        activity.refreshAvatar()
        activity.iBaseActivity.showPGDialog(null, ResourceUtils.getString(activity.activityContext, StringResourceIds.uploading_avatar_pls_wait))
        Log.i("NewGroupInfoActivity", "crop new group avatarUrl for " + activity.mGroup!!.name + " , save on " + url)
        val intent = Intent()
        intent.action = AppConstants.groupUpdateAction
        intent.putExtra("immessage.group.key.group.name", activity.mGroup!!.name)
        intent.putExtra("immessage.group.key.group.info", url)
        activity.sendBroadcast(intent)
    }

        @JvmStatic
        private fun onBackClick(activity: NewGroupInfoActivity, view: View) {
        activity.finish()
    }

        /**
         * Only owners and managers can change the avatar. The chooser it opens leads back to
         * requests 3 and 4.
         */
        @JvmStatic
        private fun onAvatarClick(activity: NewGroupInfoActivity, view: View) {
        if (!activity.isOwnerOrManager)
            return
        AkeyChatUtils.showDialogChooseImage(activity.iBaseActivity)
    }

        @JvmStatic
        private fun onAliasClick(activity: NewGroupInfoActivity, view: View) {
        activity.openAliasModify()
    }

        /**
         * With no special-attention members it only shows a toast. Otherwise it opens the member
         * list limited to them, since "display_whole_group_member" is false.
         */
        @JvmStatic
        private fun onAttentionClick(activity: NewGroupInfoActivity, view: View) {
        val attentionList = activity.mGroup!!.getmAttentionList()
        if (attentionList == null || attentionList.size == 0) {
            activity.iBaseActivity.showToast(ResourceUtils.getString(activity.activityContext, StringResourceIds.no_special_atten_mem))
        } else {
            val intent = Intent()
            intent.setClass(activity.activityContext, NewGroupMemberListActivity::class.java)
            intent.putExtra("display_whole_group_member", false)
            intent.putExtra("aim_group", activity.mGroup!!.simpleName)
            activity.startActivity(intent)
        }
    }

        // sends the group's push status to the server and rolls the switch back if it was not accepted
        @JvmStatic
        private fun onPushSwitchChanged(activity: NewGroupInfoActivity, button: CompoundButton, isChecked: Boolean) {
        // errorInfo starts empty, and an exception keeps it that way. Any value other than
        // "success" is treated as failure on the UI thread.
        var errorInfo = ""
        activity.doAsync {
            if (!(ConnectionManager.getInstance().isEffective))
                errorInfo = "failed"
            else {
                val conn = ConnectionManager.getInstance().connection
                val name = activity.mGroup!!.name
                val action = if (isChecked) "open" else "close"
                try {
                    val iq: Stanza = PushStatusIq(name, action)
                    // The collector is created before the stanza is sent, so a fast reply cannot
                    // be missed. It is always cancelled afterwards, even when sending fails.
                    val collector = conn!!.createStanzaCollector(StanzaIdFilter(iq.stanzaId))
                    val res = try {
                        conn.sendStanza(iq)
                        // Waits up to Smack's default reply timeout. A null reply, meaning no
                        // answer in time, counts as "failed".
                        collector.nextResult<PushStatusIq>(SmackConfiguration.getDefaultReplyTimeout().toLong())
                    } finally {
                        collector.cancel()
                    }
                    if (res == null) {
                        Log.i("NewGroupInfoActivity", "server_unavaiable")
                    }
                    errorInfo = if (res != null && res.isSuccess) "success" else "failed"
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.i("NewGroupInfoActivity", "exception")
                }

            }
            // On failure the switch goes back to the stored push status without firing an event,
            // the stored status is set again from the switch, and a failure toast is shown. For
            // example, a rejected "open" puts the switch back to off.
            activity.runOnUiThread {
                if ("success" == errorInfo) {
                    Log.i("NewGroupInfoActivity", "result is success")
                    activity.mGroup!!.setPushStatus(isChecked)
                } else {
                    Log.i("NewGroupInfoActivity", "result is " + errorInfo)
                    activity.binding.pushSwitch.setCheckedImmediatelyNoEvent(activity.mGroup!!.pushStatus)
                    activity.mGroup!!.setPushStatus(activity.binding.pushSwitch.isChecked)
                    activity.iBaseActivity.showToast(ResourceUtils.getString(activity.activityContext, StringResourceIds.modify_failed))
                }
            }
        }
    }

        @JvmStatic
        private fun onScreenshotPunishChanged(activity: NewGroupInfoActivity, button: CompoundButton, isChecked: Boolean) {
        // Owner only. It sends the switch's current state as "true" or "false" and records the
        // change as an app action for the group.
        if (!activity.isOwner)
            return
        val on = activity.binding.screenshotPunishSwitch.isChecked
        activity.updateGroupInfo("screenshot_punish", "" + on)
        AkeyChatUtils.logNormalAppAction(true, activity.mGroup!!.simpleName, AppAction.APP_ACTION_9,
                "" + on, 0L)
    }

        @JvmStatic
        private fun onReadScreenshotPunishChanged(activity: NewGroupInfoActivity, button: CompoundButton, isChecked: Boolean) {
        if (!activity.isOwner)
            return
        // While screenshot punish is on, toggling the read switch is not sent to the server; the
        // switch is simply disabled again.
        if (activity.binding.screenshotPunishSwitch.isChecked) {
            activity.binding.readScreenshotPunishSwitch.isEnabled = false
        } else {
            activity.updateGroupInfo("read_screenshot_punish", "" + activity.binding.readScreenshotPunishSwitch.isChecked)
        }
    }

        @JvmStatic
        private fun onStartChatClick(activity: NewGroupInfoActivity, view: View) {
        val intent = Intent()
        intent.setClass(activity.activityContext, GroupChatActivity::class.java)
        intent.putExtra("message.prop.chattype", "group")
        intent.putExtra("aim_group", activity.mGroup!!.name)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("start_mode_key", AKeyManager.isSecurity())
        activity.startActivity(intent)
    }

        @JvmStatic
        private fun onShareCardClick(activity: NewGroupInfoActivity, v: View) {
        if (null == activity.mGroup)
            return
        if (AppConfigManager.getInstance().isOffServerModel) {
            AkeyChatUtils.showServerOffDialog(activity)
            return
        }
        val message = ChatMessage()
        val on = JSONObject()
        message.readStatus = "read"
        message.dir = "send_message"
        message.from = UserManager.getInstance().userMe.jid
        message.type = "card"
        message.destroy = "never_burn"
        message.setmAttention(null)
        message.time = TimeUtils.getDate(TimeUtils.getRightTime())
        message.timestamp = "" + TimeUtils.getRightTime()
        message.security = "encryption"
        MessageManager.setSecurity(message, true)
        // The unique id is generated first because the forward tip below is stored under it.
        message.uniqueId = StringUtils.genMessageUniqueId()
        on["name"] = activity.mGroup!!.simpleName
        on["nickname"] = activity.mGroup!!.nickName
        on["akeyid"] = activity.mGroup!!.akeyId
        on["photo_thumb_url"] = activity.mGroup!!.avatarUrl
        on["card_type"] = "group"
        message.content = on.toString()
        message.loadsCardInfo(on.toString())
        GlobalValueProvider.setForwardTip(message.uniqueId, StringResourceIds.dialog_share_card)
        AkeyChatUtils.prepareTransmitMsg(message, activity)
    }

        @JvmStatic
        private fun onGroupNameClick(activity: NewGroupInfoActivity, v: View) {
        if (!activity.isOwnerOrManager)
            return
        val intent = Intent()
        intent.setClass(activity.activityContext, UserInfoModActivity::class.java)
        if (activity.mGroup != null) {
            intent.putExtra("from_name", activity.mGroup!!.simpleName)
        }
        intent.putExtra("mod_type", 6)
        intent.putExtra("group_name", activity.mGroup!!.nickName)
        activity.startActivityForResult(intent, 6)
    }

        @JvmStatic
        private fun showMoreDialog(activity: NewGroupInfoActivity, v: View) {
        if (AppConfigManager.getInstance().isOffServerModel) {
            AkeyChatUtils.showServerOffDialog(activity)
            return
        }
        val dialog = Dialog(activity)
        val view = activity.layoutInflater.inflate(LayoutResourceIds.new_user_info_dialog, null)
        val root: ViewGroup = view.findViewById<LinearLayout>(IdResourceIds.root_view)
        val complaint = TextView(activity)
        complaint.text = ResourceUtils.getString(activity.activityContext, StringResourceIds.complain_title)
        val llp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.dip(44))
        complaint.layoutParams = llp
        complaint.gravity = Gravity.CENTER
        complaint.setTextColor(ContextCompat.getColor(activity, ColorResourceIds.bonchat_text_black))
        complaint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        complaint.setOnClickListener { itemView -> onComplaintClick(dialog, activity, itemView) }
        val quit = TextView(activity)
        quit.text = ResourceUtils.getString(activity.activityContext, StringResourceIds.exit_group_btn)
        quit.layoutParams = llp
        quit.gravity = Gravity.CENTER
        quit.setTextColor(ContextCompat.getColor(activity.activityContext, ColorResourceIds.btn_red))
        quit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        quit.setOnClickListener { itemView -> onQuitClick(dialog, activity, itemView) }
        root.addView(complaint)
        if (activity.isOwner) {
            val copyGroup = TextView(activity)
            copyGroup.text = ResourceUtils.getString(activity.activityContext, StringResourceIds.copy_group)
            copyGroup.layoutParams = llp
            copyGroup.gravity = Gravity.CENTER
            copyGroup.setTextColor(ContextCompat.getColor(activity, ColorResourceIds.bonchat_text_black))
            copyGroup.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            copyGroup.setOnClickListener { itemView -> onCopyGroupClick(dialog, activity, itemView) }
            val transGroup = TextView(activity)
            transGroup.text = ResourceUtils.getString(activity.activityContext, StringResourceIds.transfer_group_owner)
            transGroup.layoutParams = llp
            transGroup.gravity = Gravity.CENTER
            transGroup.setTextColor(ContextCompat.getColor(activity.activityContext, ColorResourceIds.btn_red))
            transGroup.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            transGroup.setOnClickListener { itemView -> onTransferOwnerClick(dialog, activity, itemView) }
            val destoryAllMsgs = TextView(activity)
            destoryAllMsgs.text = ResourceUtils.getString(activity.activityContext, StringResourceIds.destroy_group_all_messages)
            destoryAllMsgs.layoutParams = llp
            destoryAllMsgs.gravity = Gravity.CENTER
            destoryAllMsgs.setTextColor(ContextCompat.getColor(activity.activityContext, ColorResourceIds.btn_red))
            destoryAllMsgs.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            destoryAllMsgs.setOnClickListener { itemView -> onDestroyAllMessagesClick(dialog, activity, itemView) }
            val destory = TextView(activity)
            destory.text = ResourceUtils.getString(activity.activityContext, StringResourceIds.dissolution_group_btn)
            destory.layoutParams = llp
            destory.gravity = Gravity.CENTER
            destory.setTextColor(ContextCompat.getColor(activity.activityContext, ColorResourceIds.btn_red))
            destory.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            destory.setOnClickListener { itemView -> onDissolveClick(dialog, activity, itemView) }
            if (activity.allowCreateGroup())
                root.addView(copyGroup)
            root.addView(transGroup)
            if (!AppFlavor.needHideRemote())
                root.addView(destoryAllMsgs)
            root.addView(destory)
        } else {
            root.addView(quit)
        }

        view.findViewById<View>(IdResourceIds.cancel_btn).setOnClickListener { itemView -> onCancelClick(dialog, itemView) }
        view.findViewById<View>(IdResourceIds.outBtn).setOnClickListener { itemView -> onOutsideClick(dialog, itemView) }
        dialog.setContentView(view)
        dialog.show()
        val win = dialog.window
        // The window is made transparent and full screen after show(), so the inflated layout with
        // its outside area covers the whole screen.
        win!!.setBackgroundDrawableResource(ColorResourceIds.transparent_absolute)
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

        @JvmStatic
        private fun onComplaintClick(dialog: Dialog, activity: NewGroupInfoActivity, v: View) {
        dialog.dismiss()
        if (AppConfigManager.getInstance().isOffServerModel) {
            AkeyChatUtils.showServerOffDialog(activity)
            return
        }
        AkeyChatUtils.complaintUser(activity, activity.mGroup!!.name, "mucroom")
    }

        @JvmStatic
        private fun onQuitClick(dialog: Dialog, activity: NewGroupInfoActivity, v: View) {
        dialog.dismiss()
        if (AppConfigManager.getInstance().isOffServerModel) {
            AkeyChatUtils.showServerOffDialog(activity)
            return
        }
        if (AkeyChatUtils.checkIsConnected()) {
            activity.showQuitDialog()
        } else {
            AkeyChatUtils.showToast(StringResourceIds.message_server_unavailable)
            Log.w("NewGroupInfoActivity", "The client is disconnected, can not send packet")
        }
     }

        @JvmStatic
        private fun onCopyGroupClick(dialog: Dialog, activity: NewGroupInfoActivity, v: View) {
        dialog.dismiss()
        if (!activity.isOwner)
            return
        if (AppConfigManager.getInstance().isOffServerModel) {
            AkeyChatUtils.showServerOffDialog(activity)
            return
        }
        if (!activity.allowCreateGroup()) return
        val copyDialog = AKeyDialog(activity.iBaseActivity.context)
        copyDialog.setTitle(ResourceUtils.getString(activity.iBaseActivity.context, StringResourceIds.copy_group))
        copyDialog.setMessage(ResourceUtils.getString(activity.iBaseActivity.context, StringResourceIds.copy_group_dialog_messag))
        copyDialog.setCanceledOnTouchOutside(false).setPositiveButton(ResourceUtils.getString(activity.iBaseActivity.context, StringResourceIds.ok)) { view -> copyGroupConfirmed(copyDialog, activity, view) }.setNegativeButton(ResourceUtils.getString(activity.iBaseActivity.context, StringResourceIds.cancel)) { view -> dismissCopyDialog(copyDialog, view) }
        copyDialog.show()
    }

        @JvmStatic
        private fun copyGroupConfirmed(dialog: AKeyDialog, activity: NewGroupInfoActivity, v: View) {
        dialog.dismiss()
        if (AkeyChatUtils.checkIsConnected()) {
            AkeyChatUtils.handleCopyGroupClick(activity.mGroup, activity.iBaseActivity)
        } else {
            AkeyChatUtils.showToast(StringResourceIds.message_server_unavailable)
            Log.w("NewGroupInfoActivity", "The client is disconnected, can not send packet")
        }
    }

        @JvmStatic
        private fun dismissCopyDialog(dialog: AKeyDialog, v: View) {
        dialog.dismiss()
    }

        @JvmStatic
        private fun onTransferOwnerClick(dialog: Dialog, activity: NewGroupInfoActivity, v: View) {
        dialog.dismiss()
        if (activity.mGroup != null) {
            if (activity.isOwner) {
                if (AppConfigManager.getInstance().isOffServerModel) {
                    AkeyChatUtils.showServerOffDialog(activity)
                    return
                }
                val intent = Intent()
                intent.setClass(activity.activityContext, UserListActivity::class.java)
                intent.putExtra("purpose", "select_a_user_transfer")
                intent.putExtra("aim_group", activity.mGroup!!.simpleName)
                activity.startActivity(intent)
            }
        }
    }

        @JvmStatic
        private fun onDestroyAllMessagesClick(dialog: Dialog, activity: NewGroupInfoActivity, v: View) {
        dialog.dismiss()
        if (activity.mGroup != null) {
            if (activity.isOwner) {
                if (AppConfigManager.getInstance().isOffServerModel) {
                    AkeyChatUtils.showServerOffDialog(activity)
                    return
                }
                if (AkeyChatUtils.checkIsConnected())
                    AkeyChatUtils.destroyGroupAllMsgs(activity.iBaseActivity, activity.mGroup)
                else {
                    AkeyChatUtils.showToast(StringResourceIds.message_server_unavailable)
                    Log.w("NewGroupInfoActivity", "The client is disconnected, can not send packet")
                }
            }
        }
    }

        @JvmStatic
        private fun onDissolveClick(dialog: Dialog, activity: NewGroupInfoActivity, v: View) {
        dialog.dismiss()
        if (activity.mGroup != null) {
            if (activity.isOwner) {
                if (AppConfigManager.getInstance().isOffServerModel) {
                    AkeyChatUtils.showServerOffDialog(activity)
                    return
                }
                if (AkeyChatUtils.checkIsConnected())
                    activity.showDissolveDialog()
                else {
                    AkeyChatUtils.showToast(StringResourceIds.message_server_unavailable)
                    Log.w("NewGroupInfoActivity", "The client is disconnected, can not send packet")
                }
            }
        }
     }

        @JvmStatic
        private fun onCancelClick(dialog: Dialog, v: View) {
        dialog.dismiss()
     }

        @JvmStatic
        private fun onOutsideClick(dialog: Dialog, v: View) {
        dialog.dismiss()
     }

        @JvmStatic
        private fun onQrCodeClick(activity: NewGroupInfoActivity, v: View) {
        if (activity.mGroup != null) {
            AkeyChatUtils.startQRCodeActivity(activity, "groupinfo", activity.mGroup!!.simpleName, null)
        }
    }

        @JvmStatic
        private fun onMemberClick(activity: NewGroupInfoActivity, v: View) {
        if (activity.mGroup != null) {
            if (activity.mGroup!!.memberMap != null && activity.mGroup!!.memberMap.keys.size > 200) {
                activity.iBaseActivity.showPGDialog(ResourceUtils.getString(activity.activityContext, StringResourceIds.waiting))
            }
            val observable = Observable.just("")

            val myobserver = observable.map<Any> { s -> refreshMemberPinyin(activity, s) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).`as`(activity.bindAutoDispose())
            myobserver.subscribe(GroupMemberListOpener(activity))
        }
    }

        @JvmStatic
        private fun refreshMemberPinyin(activity: NewGroupInfoActivity, s: String): Any {
        for (name in activity.mGroup!!.memberMap.keys) {
            activity.mGroup!!.memberMap[name]!!.refreshPY()
        }
        return s
    }
    }
}
