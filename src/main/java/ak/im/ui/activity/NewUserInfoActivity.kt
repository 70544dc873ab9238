/*
 * Shows the profile of one user, named by the "aim_user" intent extra, in one of two layouts.
 * Friends get phone, email, remark, mute and screen-restriction switches plus chat and call
 * buttons; strangers get an add-friend action. init loads the user and role and creates a
 * UserInfoPresenterImpl. It then binds the friend or stranger views and finally the common views,
 * and it runs again when a roster broadcast or a UserFlag event names the same user. The fields
 * mUser, mJid, mRole and isFriend are shared by every handler, and most handlers expect init to
 * have set mUser. Server changes (mute, screen flags, block state, stranger lookups) run on Rx io
 * threads, while EventBus events and broadcasts refresh parts of the screen.
 */
package ak.im.ui.activity

import app.im.AppConstants
import app.im.ColorResourceIds
import app.im.LayoutResourceIds
import app.im.ResourceIds
import app.im.StringResourceIds
import ak.im.module.Role
import ak.im.module.User
import im.sdk.manager.AppConfigManager
import im.sdk.manager.ConnectionManager
import im.sdk.manager.GlideImageManager
import im.sdk.manager.RoleManager
import im.sdk.manager.SyncManager
import im.sdk.manager.UserManager
import ak.im.uitls.AKTools
import im.utils.AkeyChatUtils
import im.utils.ClickUtils
import im.utils.EventBusHelper
import im.utils.Log
import im.utils.ResourceUtils
import im.utils.StringUtils
import im.utils.VoipCallLauncher
import app.presenter.impl.UserInfoPresenterImpl
import app.smack.PushStatusIq
import ak.view.AKeyDialog
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.attach.BaseUserView
import app.binding.UserInfoBinding
import app.event.ActivityHolder
import app.event.ChatEventBase
import app.event.ContactChangedEvent
import app.event.DisplayNameEvent
import app.event.NetworkStateBase
import app.event.NickNameEvent
import app.event.JidQueryEvent
import app.event.TipsEvent
import app.event.ToastEvent
import app.event.FriendDeletedEvent
import app.event.UserFlag
import app.event.UserOnlineEvent
import app.event.VoipChangedEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.uber.autodispose.AutoDisposeConverter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jivesoftware.smack.SmackConfiguration
import org.jivesoftware.smack.filter.StanzaIdFilter
import rx.RxObserver
import app.ui.util.ViewUtils

/**
 * Implements BaseUserView so that UserInfoPresenterImpl can reach this activity's user, its
 * IBaseActivity, the activity itself and its auto-dispose converter through the overrides near the
 * end of the class.
 */
@SuppressLint("CheckResult", "NonConstantResourceId")
class NewUserInfoActivity : OldActivity(),BaseUserView {
    /**
     * Set in onCreate from "force_for_group_manager": 0 gives null, 1 gives true, and any other
     * value gives false, including the -1 default when the extra is absent. It is passed unchanged
     * to every refreshUserOnline call.
     */
    var force: Boolean? = null
    lateinit var binding: UserInfoBinding
    /**
     * Set in init from whether the contact map holds the user's name. It decides whether
     * bindContactViews or initStrangerView runs, and it gates the phone row and the online
     * refreshes triggered by events.
     */
    var isFriend: Boolean = false
    /**
     * Stays null until init finds the user. init finishes the activity when the lookup fails, so
     * the handlers that run after it dereference this with !!.
     */
    var mUser: User? = null
    /**
     * Role of the displayed user, looked up by the user's role id. It is replaced in init, on
     * network-state events and after a stranger query, and refreshIdentification reads it.
     */
    var mRole: Role? = null
    var userInfoPresenterImpl: UserInfoPresenterImpl? = null

    /**
     * Target jid from the intent; init finishes the activity when it is empty.
     */
    var mJid = ""
    /**
     * Group name from "group_name_key", or an empty string when absent; it is passed to
     * getStrangerResult.
     */
    var mGroupName = ""

    /**
     * Registered in onResume and unregistered in onPause, so it only receives while the screen is
     * in the foreground. The filter holds three actions, but only the roster presence change is
     * acted on; the other two fall through without effect.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (AppConstants.rosterPresenceChangedAction == action) {
                var jid = intent.getStringExtra("aim_user")
                Log.d(TAG, "modify user key,jid:$jid")
                var user = UserManager.getInstance().getUserIncontacters(jid)
                // A broadcast for a jid that is not in the contacts, or one arriving before init
                // has set mUser, is ignored.
                if (user == null || mUser == null) {
                    Log.w(TAG, "receive some broadcast action,user is null,so return")
                    return
                }
                // Only a broadcast about the displayed user, matched by name, triggers init. init
                // then reloads the user from the intent's jid and rebinds the whole screen.
                if (user.getName() == mUser!!.getName()) {
                    mUser = user
                    Log.i(TAG, "update user info: ${user.getName()}")
                    init()
                } else {
                    Log.i(TAG, "update other user info: ${user.getName()}")
                }
            }
        }
    }

    /**
     * 刷新身份显示凭证
     */
    private fun refreshIdentification() {
        // There are three cases. With no role, both identification views are hidden. With a role
        // whose identification RoleManager reports as open, the image and name are shown. With any
        // other role, both views are hidden.
        if (mRole == null) {
            binding.identificationImg.visibility = View.GONE
            binding.identificationTxt.visibility = View.GONE
        } else if (RoleManager.getInstance().isOpenIdentification(mRole)) {
            binding.identificationTxt.visibility = View.VISIBLE
            binding.identificationImg.visibility = View.VISIBLE
            GlideImageManager.getInstance().displayUserIdentification(mRole, binding.identificationImg)
            // TextUtils.isEmpty treats null as empty, so a missing head_shot_name is shown as an
            // empty label and not as "null".
            val roleName = if (TextUtils.isEmpty(mRole!!.head_shot_name)) {
                ""
            } else {
                mRole!!.head_shot_name
            }
            binding.identificationTxt.text = roleName
        } else {
            binding.identificationImg.visibility = View.GONE
            binding.identificationTxt.visibility = View.GONE
        }
    }

    /**
     * 修改联系人的静音状态
     */
    @SuppressLint("CheckResult")
    private fun updatePushStatus(newStatus: Boolean) {
        // sendPrivacyUpdate runs on an io thread because subscribeOn applies to the whole
        // upstream, even though it is placed after observeOn. The result is handled on the main
        // thread. With RxJava 2, a null returned from map raises an error, so a timeout or an
        // exception ends in onError, and onError also reverts the switch.
        Observable.just(newStatus)
            .map { t ->
                return@map sendPrivacyUpdate(t)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .`as`(bindAutoDispose())
            .subscribe(object : RxObserver<String>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    Log.e(TAG, "error is ${e.message}")
                    // Reverts the switch to the last confirmed pushStatus, so the UI never shows
                    // an unsaved mute state after a failure.
                    binding.muteBtn.setCheckedImmediatelyNoEvent(mUser!!.pushStatus)
                }

                // "success" commits the switch state to mUser.pushStatus and persists it through
                // UserManager. An empty result or any other string, such as "failed", resets the
                // switch to the stored value.
                override fun onNext(s: String) {
                    if (TextUtils.isEmpty(s))
                        binding.muteBtn.setCheckedImmediatelyNoEvent(mUser!!.pushStatus)
                    else if (s == "success") {
                        Log.i(TAG, "result is success")
                        mUser!!.pushStatus = binding.muteBtn.isChecked
                        UserManager.getInstance().updateContactPushStatus(mUser)
                    } else {
                        Log.i(TAG, "result is $s")
                        binding.muteBtn.setCheckedImmediatelyNoEvent(mUser!!.pushStatus)
                    }
                }
            })
    }

    /**
     * This call blocks and must run off the main thread. A muted state of true is sent as "close"
     * and false as "open". It returns "success", "failed", or null when there is no reply in time
     * or an exception occurs. A missing connection throws at the !! before the try block, so that
     * error reaches the Rx onError.
     */
    private fun sendPrivacyUpdate(newStatus: Boolean): String? {
        var connection = ConnectionManager.getInstance().connection
        val status = if (newStatus) "close" else "open"
        val patch = PushStatusIq(mJid, status)
        // The collector is created before sending and is filtered on this IQ's stanza id, so the
        // reply is caught even if it arrives immediately and replies to other stanzas are ignored.
        val pasketCollector = connection!!.createStanzaCollector(StanzaIdFilter(patch.stanzaId))
        try {
            connection.sendStanza(patch)
            // Waits up to Smack's default reply timeout; nextResult returns null when the time
            // runs out.
            val result = pasketCollector.nextResult<PushStatusIq>(
                    SmackConfiguration.getDefaultReplyTimeout().toLong())
            // Cancels the collector on every path so it stops queueing stanzas after the wait.
            pasketCollector.cancel()
            if (result == null) {
                Log.i(TAG, "server_unavaiable")
                return null
            }
            return if (result.isSuccess) {
                // On success, records the server's returned version under "my_private_info" so a
                // later sync sees the privacy data as current.
                SyncManager.getSingleton().updateSyncInfo("my_private_info", result.versionCode)
                "success"
            } else {
                "failed"
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.i(TAG, "exception")
            pasketCollector.cancel()
            return null
        }

    }

    /**
     * A status of "CANCELEDUSER" hides the contact info, edit, friend, chat and add-friend
     * sections and shows the status text and the delete row. Otherwise it only shows the friend
     * sections or the add-friend row, depending on isFriend. It relies on initStrangerView having
     * already hidden the friend sections for strangers.
     */
    private fun refreshActionButtons() {
        Log.i(TAG, mUser!!.accountStatus)
        val canceled = "CANCELEDUSER" == mUser!!.accountStatus
        if (canceled) {
            binding.userStatusText.visibility = View.VISIBLE
            ViewUtils.gone(binding.contactInfoLayout)
            ViewUtils.gone(binding.editBtn)
            ViewUtils.gone(binding.friendLayout)
            ViewUtils.gone(binding.chatLayout)
            ViewUtils.gone(binding.addFriendLayout)
            ViewUtils.visible<View>(findViewById(ResourceIds.delete_layout))
        } else {
            if (isFriend) {
                ViewUtils.visible(binding.contactInfoLayout)
                ViewUtils.visible(binding.editBtn)
                ViewUtils.visible(binding.friendLayout)
                ViewUtils.visible(binding.chatLayout)
            } else {
                ViewUtils.visible(binding.addFriendLayout)
            }
            binding.userStatusText.visibility = View.GONE
            ViewUtils.gone<View>(findViewById(ResourceIds.delete_layout))
        }
    }

    /**
     * Called from onActivityResult for request codes 50 and 51 with the verification text entered
     * there. It sends the subscription request under the user's display name and toasts either the
     * success or the failure text.
     */
    private fun addNewUser(presence_tips: String) {
        try {
            Log.i(TAG, "adduser tips:$presence_tips")
            UserManager.getInstance().createSubscriber(mJid, mUser!!.displayName, presence_tips)
            iBaseActivity.showToast(ResourceUtils.getString(activityContext, StringResourceIds.add_new_user))
        } catch (e: Exception) {
            e.printStackTrace()
            iBaseActivity.showToast(ResourceUtils.getString(activityContext, StringResourceIds.add_new_user_failure))
        }

    }

    /**
     * Opens a single chat only when the contact map contains the key; otherwise it just logs a
     * warning and does nothing.
     */
    fun startChatWith(aim: String) {
        if (UserManager.getInstance().contactersContainsKey(aim)) {
            AkeyChatUtils.startChatActivity(this, aim, null, "single", null)
        } else {
            Log.w(TAG, "create chat with unknow name $aim")
        }
    }

    /**
     * if user friend
     */

    private fun bindContactViews() {
        // Wires every friend-only control. It runs only when isFriend is true, and it runs before
        // bindViews, which may hide the iOS rows again.
        ViewUtils.gone(binding.addFriendLayout)
        binding.phoneText.text = mUser?.getPhone()
        binding.shareCardBtn.setOnClickListener {
            onSendCardClick(it)
        }
        binding.fileLayout.setOnClickListener {
            onCloudDriveClick(it)
        }
        // With no remark, the header shows the nickname and the mark row is hidden. With a remark,
        // the header shows the remark and the mark row shows the nickname; for example, remark
        // "boss" with nickname "nick" gives the header "boss" and the mark "nick".
        val nicknameremark = mUser?.remarkNickName ?: ""
        if (nicknameremark.isEmpty()) {
            binding.userNicknameText.text = mUser?.nickName
            ViewUtils.gone(binding.markLayout)
        } else {
            ViewUtils.visible(binding.markLayout)
            binding.userNicknameText.text = nicknameremark
            binding.markTxt.text = mUser?.nickName
        }
        // Sets the mute switch from the stored status before attaching the click handler; the
        // handler reads the switch's new checked state.
        binding.muteBtn.setCheckedImmediatelyNoEvent(mUser!!.pushStatus)
        binding.muteBtn.setOnClickListener {
            onPushSwitchClick(it)
        }
        if (AppConfigManager.getInstance().isShowOnlyReadIcon) {
            ViewUtils.visible(binding.layoutIosReadScreen)
        } else {
            ViewUtils.gone(binding.layoutIosReadScreen)
        }
        // The screen switch is on when the user's name is in my fFriendList. The file switch is on
        // when the name is absent from my fRFriendList, and it is disabled while the screen switch
        // is on. For example, a name in fFriendList gives the screen switch on and the file switch
        // locked.
        binding.iosScreenBtn.setCheckedImmediatelyNoEvent(isFriendOfMe)
        binding.iosFileScreenBtn.setCheckedImmediatelyNoEvent(isNotFriendOfMe)
        binding.iosFileScreenBtn.isEnabled = !isFriendOfMe
        binding.iosScreenBtn.setOnClickListener {
            onScreenToggle(it)
        }
        binding.iosFileScreenBtn.setOnClickListener {
            onFileScreenToggle(it)
        }
        binding.callBtn.setOnClickListener {
            onMessageClick(it)
        }
        // The call button also depends on the global VoIP flag and is refreshed again on
        // VoipChangedEvent.
        refreshVoipVisibility()
        binding.chatBtn.setOnClickListener {
            onStartChatClick(it)
        }
        binding.editBtn.setOnClickListener {
            onRemarkClick(it)
        }
        binding.moreBtn.setOnClickListener {
            showMoreMenu(it)
        }
        refreshPhoneDisplay()
        val email = mUser?.getEmailAddress()
        if (email.isNullOrEmpty())
            ViewUtils.gone(binding.emailLayout)
        else
            ViewUtils.visible(binding.emailLayout)
        binding.emailText.text = email
        refreshBlockState()
        // The second argument is true here and false in initStrangerView, matching isFriend; force
        // is passed along unchanged.
        userInfoPresenterImpl?.refreshUserOnline(true, true, force)
    }

    private fun onSendCardClick(view: View) {
        val activity = iBaseActivity
        AkeyChatUtils.sendCard(activity, mUser!!)
    }

    private fun onCloudDriveClick(view: View) {
        val iBaseActivity = iBaseActivity
        AkeyChatUtils.startCloudDriverActivity(iBaseActivity, "single_ak_cloud_check", mUser!!.jid, 0, false)
    }

    /**
     * 备注其他名字
     */
    private fun onRemarkClick(view: View) {
        // Editing the remark is blocked in off-server mode. Otherwise UserInfoModActivity opens
        // with the user's name and current remark under request code MOD_USER_REMARK, and
        // onActivityResult handles the new value.
        if (AppConfigManager.getInstance().isOffServerModel) {
            AkeyChatUtils.showServerOffDialog(this)
            return
        }
        val intent = Intent()
        intent.setClass(activityContext, UserInfoModActivity::class.java)
        mUser?.let {
            intent.putExtra("from_name", it.getName())
        }
        intent.putExtra("mod_type", MOD_USER_REMARK)
        val nicknameremark = mUser!!.remarkNickName ?: ""
        intent.putExtra("nicknameremark", nicknameremark)

        startActivityForResult(intent, MOD_USER_REMARK)
    }

    /**
     * 菜单
     */
    private fun showMoreMenu(view: View) {
        // Inflates the menu dialog and adds its rows in code: complain, block or unblock, and,
        // when my role permits, delete. All rows share textParam, which gives each one full width
        // and a height of 44dp.
        val dialog = Dialog(this)
        val inflater = layoutInflater
        val channel = inflater.inflate(LayoutResourceIds.new_user_info_dialog, null)
        val root = channel.findViewById<LinearLayout>(ResourceIds.root_view)
        // 设置按钮的文本颜色
        val complain = TextView(this)
        complain.text = ResourceUtils.getString(activityContext, StringResourceIds.complain_title)
        val textParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip(44))
        complain.layoutParams = textParam
        complain.gravity = Gravity.CENTER
        complain.setTextColor(ContextCompat.getColor(this, ColorResourceIds.bonchat_text_black))
        complain.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        complain.setOnClickListener {
            onBlockClickComplaint(it)
        }
        // 设置按钮的文本颜色
        val block_btn = TextView(this)
        block_btn.text = ResourceUtils.getString(activityContext, StringResourceIds.lng_account_block_profile)
        block_btn.layoutParams = textParam
        block_btn.gravity = Gravity.CENTER
        block_btn.setTextColor(ContextCompat.getColor(this, ColorResourceIds.bonchat_text_black))
        block_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        block_btn.setOnClickListener {
            onBlockClick(dialog, it)
        }
        // The label depends on whether the block list holds this user's name: present gives the
        // cancel-block text, absent gives the block text.
        block_btn.text = ResourceUtils.getString(activityContext, if (UserManager.getInstance().blockData.data.contains(mUser?.getName()))
            StringResourceIds.lng_account_cancel_block_action
        else
            StringResourceIds.lng_account_block_profile)
        // 设置按钮的文本颜色
        val out_btn = TextView(this)
        out_btn.text = ResourceUtils.getString(activityContext, StringResourceIds.delete_user)
        out_btn.layoutParams = textParam
        out_btn.gravity = Gravity.CENTER
        out_btn.setTextColor(ContextCompat.getColor(activityContext, ColorResourceIds.btn_red))
        out_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        out_btn.setOnClickListener {
            onDeleteFriendClick(it)
        }
        val user_role_id = UserManager.getInstance().getUserMe().user_role_id
        // Deleting is allowed when my role is not found or its flag is null, so in that case the
        // delete row is shown.
        val allow_delete_friend = RoleManager.getInstance().getRoleByIdFromDam(user_role_id)?.isAllow_delete_friend
                ?: true


        root.addView(complain)
        root.addView(block_btn)
        if (allow_delete_friend)//判断是否有删除好友的权限
            root.addView(out_btn)

        channel.findViewById<View>(ResourceIds.cancel_btn).setOnClickListener {
            onCancelClick(dialog, it)
        }
        channel.findViewById<View>(ResourceIds.outBtn).setOnClickListener {
            onOutClick(dialog, it)
        }

        dialog.setContentView(channel)
        dialog.show()

        // Makes the dialog window transparent and screen-sized after show, so the inflated layout
        // supplies all visible content.
        val window = dialog.window!!
        window.setBackgroundDrawableResource(ColorResourceIds.transparent_absolute)
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }

    private fun onBlockClickComplaint(button: View) {
        AkeyChatUtils.complaintUser(this, mJid, "user")
    }

    /**
     * Asks for the opposite of the current state: block when the name is not yet in the block
     * list, unblock when it is. The callback refreshes the block label and returns an empty string
     * as its result.
     */
    private fun onBlockClick(dialog: Dialog, button: View) {
        dialog.dismiss()
        AkeyChatUtils.changeUserBlockStatus(!UserManager.getInstance().blockData.data.contains(mUser?.getName()), iBaseActivity, mUser, bindAutoDispose<Any>()) { ss ->
            refreshBlockState()
            // When the callback value is true, both the iOS screen restriction and the file
            // restriction are also turned on for this user.
            if (ss == true) {
                // 屏蔽用户后，同时强制屏蔽 iOS 截屏和文件
                val name = if (mUser != null) mUser!!.getName() else ""
                AKTools.setIosScreen(name, true, bindAutoDispose<Any>(), EmptyPublicSetObserver())
                AKTools.setIosFileScreen(name, true, bindAutoDispose<Any>(), EmptyPublicSetObserverAlt())
            }
            ""
        }
    }

    private fun onDeleteFriendClick(button: View) {
        AkeyChatUtils.deleteOneFriend(mUser, iBaseActivity)
    }

    private fun onCancelClick(dialog: Dialog, button: View) {
        dialog.dismiss()
    }

    private fun onOutClick(dialog: Dialog, button: View) {
        dialog.dismiss()
    }

    private fun onPushSwitchClick(button: View) {
        updatePushStatus(binding.muteBtn.isChecked)
    }

    /**
     * In off-server mode it reverts the switch to the fFriendList state and shows the dialog.
     * Otherwise the requested state is the inverse of current membership: a name already in
     * fFriendList asks for false, and a missing name asks for true.
     */
    private fun onScreenToggle(button: View) {

        if (AppConfigManager.getInstance().isOffServerModel) {
            AkeyChatUtils.showServerOffDialog(this)
            binding.iosScreenBtn.setCheckedImmediatelyNoEvent(isFriendOfMe)
            return
        }
        val aim = mUser!!.getName()
        val newf = UserManager.getInstance().getUserMe().getfFriendList()
        val checked = !newf.contains(mUser!!.getName())
        AKTools.setIosScreen(aim, checked, bindAutoDispose<Any>(), UserPublicSetObserver(this))
    }

    /**
     * While the screen restriction is on, the file switch is forced on and locked, and nothing is
     * sent. Otherwise the switch's new checked state is sent, and SwitchRevertObserver receives
     * the outcome.
     */
    private fun onFileScreenToggle(button: View) {
        if (AppConfigManager.getInstance().isOffServerModel) {
            AkeyChatUtils.showServerOffDialog(this)
            binding.iosFileScreenBtn.setCheckedImmediatelyNoEvent(isNotFriendOfMe)
            return
        }
        if (isFriendOfMe) {
            binding.iosFileScreenBtn.setCheckedImmediatelyNoEvent(true)
            binding.iosFileScreenBtn.isEnabled = false
        } else {
            val aim = mUser!!.getName()
            val checked = binding.iosFileScreenBtn.isChecked
            AKTools.setIosFileScreen(aim, checked, bindAutoDispose<Any>(), SwitchRevertObserver(this))
        }
    }

    /**
     * Handles the call button. The guards run in order, and each one stops the flow: missing user,
     * off-server mode, blocked user (shows a toast), a name with a "#" part, and the assistant or
     * myself (opens a web view). Only then does it debounce the tap and start the permission
     * check.
     */
    private fun onMessageClick(activity: View) {
        if (mUser == null)
            return
        if (AppConfigManager.getInstance().isOffServerModel) {
            AkeyChatUtils.showServerOffDialog(this)
            return
        }
        if (UserManager.getInstance().blockData.data.contains(mUser?.getName())) {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(this, StringResourceIds.lng_account_block_alert_4)))
            return
        }
        if (mUser!!.getName().contains("#")) {
            // split with dropLastWhile removes trailing empty parts. "a#b" gives ["a", "b"], so
            // the alert shows "b" and the call stops. "a#" gives ["a"], so the size is 1 and the
            // flow continues to the next checks.
            val lastIndex = mUser!!.getName().split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (lastIndex.size > 1) {
                val no = mUser!!.getName().split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
                val extraTip = ResourceUtils.getString(activityContext, StringResourceIds.box_content_21, no)
                val cont = ResourceUtils.getString(activityContext, StringResourceIds.submit)
                iBaseActivity.showAlertDialog(extraTip, cont, {view:View->dismissAlert(view)}, true)
                return
            }
        }
        if (AkeyChatUtils.isAKeyAssistant(mJid) || UserManager.getInstance().isUserMebyJID(mJid)) {
            val intent = Intent(activityContext, WebViewActivity::class.java)
            intent.putExtra("purpose", "0a9605c6e4f5d5b4")
            startActivity(intent)
            return
        }
        // Ignores a second tap that arrives too quickly, so one press cannot start two permission
        // checks or calls.
        if (!ClickUtils.isFastDoubleClick()) {
            checkPermissionAndCall(activity)
        }
    }

    private fun dismissAlert(view: View) {
        iBaseActivity.dismissAlertDialog()
    }

    private fun onStartChatClick(button: View) {
        startChatWith(mJid)
    }

    /**
     * Binds the views common to friends and strangers and runs last in init. When
     * supportScreenshot is true, it hides both iOS screen rows, overriding what bindContactViews
     * showed.
     */
    private fun bindViews() {
        binding.back.setOnClickListener{onBackClick(it)}
        binding.accountId.text = mUser?.akeyId
        val enterpriseId = AppConfigManager.getInstance().server?.enterpriseId ?: ""

        binding.serverId.text = enterpriseId
        val remark = mUser?.getRemark()
        if (remark.isNullOrEmpty())
            ViewUtils.gone(binding.signatureText)
        else
            ViewUtils.visible(binding.signatureText)
        binding.signatureText.text = remark
        displayAvatar(mUser!!)
        binding.userAvatarImg.setOnClickListener {
            onAvatarClick(it)
        }
        refreshActionButtons()
        // Evaluated after refreshActionButtons, so this hiding wins over anything shown earlier in
        // init.
        if (AppConfigManager.getInstance().supportScreenshot()) {
            ViewUtils.gone(binding.layoutIosReadScreen)
            ViewUtils.gone(binding.layoutIosScreen)
        }
        findViewById<View>(ResourceIds.delete_layout)
                .setOnClickListener {
                    onDeleteClick(it)
                }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    /**
     * getRealUrl is called with mUser!! before the null check, so mUser must already be set.
     * ImageActivity opens only when the resolved URL is non-empty, and it receives group_name_key
     * when one was passed in; otherwise a "not set" toast appears.
     */
    private fun onAvatarClick(button: View) {
        val intent = Intent()
        val realUrl = GlideImageManager.getInstance().getRealUrl(mUser!!.getHeadImgOrignal())
        if (mUser != null) {
            intent.putExtra("image_uri", realUrl)
            val group_name_key = this.intent.getStringExtra("group_name_key")
            if (group_name_key != null) {
                intent.putExtra("group_name_key", group_name_key)
            }
            if (mJid != null && mUser != null && !TextUtils.isEmpty(realUrl)) {
                intent.setClass(activityContext, ImageActivity::class.java)
                startActivity(intent)
            } else {
                iBaseActivity.showToast(ResourceUtils.getString(activityContext,
                        StringResourceIds.not_set_avatar))
            }
        }
    }

    private fun onDeleteClick(button: View) {
        AkeyChatUtils.deleteOneFriend(mUser, iBaseActivity)
    }

    /**
     * Hides every friend-only row and shows add-friend. When the stranger has no nickname yet, it
     * fetches the user on an io thread, stores it in the database, replaces mUser and updates the
     * header. A failed fetch is only logged.
     */
    @SuppressLint("CheckResult")
    private fun initStrangerView() {
        binding.userNicknameText.text = mUser?.getNickName()
        ViewUtils.gone(binding.contactInfoLayout)
        ViewUtils.gone(binding.phoneLayout)
        ViewUtils.gone(binding.friendLayout)
        ViewUtils.gone(binding.emailLayout)
        ViewUtils.visible(binding.addFriendLayout)
        ViewUtils.gone(binding.chatBtn)
        ViewUtils.gone(binding.callBtn)
        ViewUtils.gone(binding.editBtn)
        ViewUtils.gone(binding.markLayout)
        binding.addFriendLayout.setOnClickListener {
            onAddFriendClick(it)
        }
        if (mUser != null && mUser!!.getNickName().isNullOrEmpty()){
            Observable.just(mUser?.getName())
                    .map {
                        UserManager.getInstance().getOneStrangerFormServer(it)
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(bindAutoDispose())
                    .subscribe({
                        Log.debug(TAG, "getOneStrangerFormServer ${mUser}")
                        if(it != null) {
                            UserManager.getInstance().addOneStrangerOrUpdateInDB(it)
                            mUser = it
                            binding.userNicknameText.text = mUser?.getNickName()
                        }
                    }){
                        Log.e(TAG,"getOneStrangerFormServer failed:${it.message}")
                    }

        }
        userInfoPresenterImpl?.refreshUserOnline(true, false, force)
    }

    /**
     * ThreadMode.ASYNC runs this on a background thread, so getStrangerResult may block there.
     * mRole is written on that thread, and the view updates are posted to the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onEventAsync(event: JidQueryEvent) {
        mRole = userInfoPresenterImpl?.getStrangerResult(event.text, mUser, mGroupName)
        runOnUiThread {
            refreshActionButtons()
            refreshIdentificationOnUi()
        }
    }
    /**
     * 添加陌生人
     */
    @SuppressLint("CheckResult")
    private fun onAddFriendClick(activity: View) {
        // Adding from a scan skips the off-server check.
        val fromScan = intent.getBooleanExtra("is_scan_add",false)
        if ((!fromScan)&&AppConfigManager.getInstance().isOffServerModel) {
            AkeyChatUtils.showServerOffDialog(this)
            return
        }
        // Returns when the target is a friend or the current user; any other case goes on to the
        // stranger query.
        if (UserManager.getInstance().isMyFriend(mUser!!.jid) || UserManager.getInstance().isUserMebyJID(mUser!!.jid))
            return
        // Counts the matching strangers for the jid's user name on an io thread and hands the
        // count to StrangerCheckObserver on the main thread.
        Observable.just(StringUtils.getUserNameByJid(mJid))
                .map { t: String? -> return@map countStrangers(t!!) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose())
                .subscribe(StrangerCheckObserver(this))
    }
    /**
     * Both the initial bind and the refresh go through here. The order matters: the jid and user
     * must be valid, otherwise the activity finishes and returns early, because finish does not
     * stop the method. The presenter must exist before either branch calls refreshUserOnline, and
     * bindViews runs last. Each run creates a new presenter.
     */
    private fun init() {
        mJid = intent.getStringExtra("aim_user") ?: ""
        Log.d(TAG, "modify user key,jid:$mJid")
        if (mJid.isEmpty()) {
            finish()
            return
        }
        // The assistant jid is shown using the contact entry named "customerservice"; any other
        // jid is looked up directly.
        mUser = if (AkeyChatUtils.isAKeyAssistant(mJid)) {
            UserManager.getInstance().getUserIncontacters("customerservice")
        } else {
            UserManager.getInstance().getUserInfoByJid(mJid)
        }
        if (mUser == null) {
            finish()
            return
        }
        Log.d(TAG, mUser.toString())
        mGroupName = intent.getStringExtra("group_name_key") ?: ""
        isFriend = UserManager.getInstance().contactersContainsKey(mUser!!.getName())
        mRole = RoleManager.getInstance().getRoleByIdFromDam(mUser!!.getUser_role_id())
        userInfoPresenterImpl = UserInfoPresenterImpl(this)
        refreshIdentification()
        if (isFriend) {
            bindContactViews()
        } else {
            initStrangerView()
        }
        bindViews()
    }

    /**
     * Runs on an io thread from onAddFriendClick. An id containing the splicer uses the size of
     * the set from getStrangerFromServer, and any other id uses the size of the queried-user list.
     * A null or empty result gives 0.
     */
    private fun countStrangers(id: String): Int {
        return if (StringUtils.isContainsSplicer(id)) {
            var set = UserManager.getInstance().getStrangerFromServer(id)
            if (set != null && set.size > 0) {
                set!!.size
            } else {
                0
            }
        } else {
            var reBean = UserManager.getInstance().getAStrangerFromServer(id)
            if (reBean != null && reBean!!.getmQueryedUsers() != null) {
                Log.d(TAG, "the user size is :" + reBean!!.getmQueryedUsers().size)
                reBean!!.getmQueryedUsers().size
            } else {
                0
            }
        }
    }

    /**
     * True when the user's name is not in my fRFriendList; it drives the file switch and needs
     * mUser to be set.
     */
    private val isNotFriendOfMe: Boolean
        get() {
            return !UserManager.getInstance().getUserMe().getfRFriendList().contains(mUser!!.getName())
        }
    /**
     * True when the user's name is in my fFriendList; it drives the screen switch and also locks
     * the file switch.
     */
    val isFriendOfMe: Boolean
        get() {
            return UserManager.getInstance().getUserMe().getfFriendList().contains(mUser!!.getName())
        }

    /**
     * The permission callback delivers an untyped value that is cast to Boolean; a non-Boolean
     * value would throw here.
     */
    private fun checkPermissionAndCall(v: View) {

        AkeyChatUtils.checkBackendPermission(this, v) { isPassed ->
            startCall(v, isPassed as Boolean)
        }

    }

    /**
     * When the check passed, it dismisses the approval dialog stored in the view's tag under
     * tv_approval_key. The call launches whether or not the check passed.
     */
    private fun startCall(v: View, isPassed: Boolean) {
        if (isPassed) {
            val dialog = v.getTag(ResourceIds.tv_approval_key) as AKeyDialog
            dialog.dismiss()
        }


        VoipCallLauncher(iBaseActivity, mUser, 1).makeCall()
    }

    private fun refreshIdentificationOnUi() {
        refreshIdentification()
    }

    private fun displayAvatar(user: User) {
        GlideImageManager.getInstance().displayUserAvatar(user, binding.userAvatarImg)
    }

    override fun <X> bind(): AutoDisposeConverter<X> {
        return bindAutoDispose()
    }

    override fun getIBase(): IBaseActivity {
        return iBaseActivity
    }

    /**
     * Throws when called before init has set mUser or after a failed lookup.
     */
    override fun getmUser(): User {
        return this.mUser!!
    }

    override fun getActivity(): Activity {
        return this
    }

    /**
     * Only RESULT_OK results are handled. The verification text defaults to an empty string when
     * the data or the "ver_tips_key" extra is missing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            var presence_tips: String? = ""
            presence_tips = if (data != null && data.getStringExtra("ver_tips_key") != null) data.getStringExtra("ver_tips_key") else ""
            when (requestCode) {
                MOD_USER_REMARK -> {
                    var nicknameremark = ""
                    if (data != null) {
                        nicknameremark = data.getStringExtra("nicknameremark")
                                ?: ""
                    }
                    // The remark task starts only when the returned remark differs from the
                    // current one; an unchanged value sends nothing.
                    if (nicknameremark != mUser?.remarkNickName)
                        NicknameRemarkTask(nicknameremark, this, activityContext, mUser?.getJID()).execute()
                }
                // After a verification screen returns, it sends the add request, announces a
                // contact change and closes the profile.
                50, 51 -> {
                    Log.i(TAG, "presence tips :" + presence_tips!!)
                    addNewUser(presence_tips)
                    EventBus.getDefault().post(ContactChangedEvent())
                    finish()
                }
            }
        }
    }

    companion object {
        private val TAG = "NewUserInfoActivity"

        /**
         * Used both as the mod_type extra and as the request code, so it must not collide with the
         * codes 50 and 51 handled in onActivityResult.
         */
        private val MOD_USER_REMARK = 8
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers for events before init, so event handlers may run even if init finishes the
        // activity early.
        iBaseActivity.requestFullScreenAndLayoutStable(true)
        binding = UserInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        EventBusHelper.register(this)
        // An absent extra reads as -1, which maps to false below.
        val force = intent.getIntExtra("force_for_group_manager", -1)
        this.force = when (force) {
            0 -> null
            1 -> true
            else -> false
        }
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: VoipChangedEvent?) {
        refreshVoipVisibility()
    }

    override fun onPause() {
        super.onPause()
        // Unregisters the receiver that onResume registers; the two must stay paired.
        unregisterReceiver(receiver)
    }

    override fun onResume() {
        super.onResume()
        val filter = IntentFilter()
        filter.addAction(AppConstants.auKeyStatusUpdateAction)
        filter.addAction(AppConstants.rosterPresenceChangedAction)
        filter.addAction(AppConstants.unstableChatCallStateAction)
        AkeyChatUtils.registerNewReceiver(this, receiver, filter)
    }

    override fun refreshUserOnlineByPair(unused: Boolean, safePair: Pair<Int, String>?) {
        // The first value picks the display: 0 or less, or a null pair, hides the text; 2 shows it
        // in gray; any other positive value shows it in green. For example, (2, text) shows the
        // text in gray, and (1, text) shows it in green.
        if (safePair != null && safePair.first > 0) {
            ViewUtils.visible(binding.onlineStatusText)
            binding.onlineStatusText.setTextColor(ContextCompat.getColor(this, if (safePair.first == 2) {
                ColorResourceIds.bonchat_txt_gray
            } else {
                ColorResourceIds.main_green
            }))
            binding.onlineStatusText.text = safePair.second
        } else {
            ViewUtils.gone(binding.onlineStatusText)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: UserFlag) {
        // Only an event for the displayed user, matched by name, reruns the full init.
        if (mUser != null && event.user.name == mUser!!.name) {
            init()
        }


    }

    /**
     * 更新手机号码
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(m7: ChatEventBase?) {
        // refreshPhoneDisplay returns at once for strangers, so this event only affects friends.
        refreshPhoneDisplay()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(n6: NetworkStateBase?) {
        // Reloads the role after a network state change, because the role lookup may now give a
        // different result, then redraws the identification.
        mRole = RoleManager.getInstance().getRoleByIdFromDam(mUser!!.getUser_role_id())
        refreshIdentification()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ActivityHolder) {
        // Another activity carried by this event closes this one, so only the instance named in
        // the event stays open.
        if (event.getActivity() != this) {
            finish()
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: FriendDeletedEvent) {
        // Closes the profile when the deleted friend is the user on screen.
        if (event.user != null && mUser != null && event.user!!.getName() == mUser!!.getName()) {
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: TipsEvent) {
        // Clears any alert and progress dialog first, then toasts the event's tips, or the default
        // forbidden-add text when the tips are empty.
        iBaseActivity.dismissAlertDialog()
        iBaseActivity.dismissPGDialog()
        iBaseActivity.showToast(
                if (TextUtils.isEmpty(event.tips))
                    ResourceUtils.getString(activityContext, StringResourceIds.forbidden_add_friend)
                else
                    event.tips)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: NickNameEvent) {
        Log.d(TAG, "UserScreenChangedEvent")
        // Resyncs both screen switches from my friend lists whenever this user's entry changes,
        // undoing any optimistic switch state.
        if (mUser?.getName() == event.getName()) {
            binding.iosScreenBtn.setCheckedImmediatelyNoEvent(isFriendOfMe)
            binding.iosFileScreenBtn.setCheckedImmediatelyNoEvent(isNotFriendOfMe)
            binding.iosFileScreenBtn.isEnabled = !isFriendOfMe
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: DisplayNameEvent) {
        if (isFriend && event.getName() == mUser?.getName()) {
            userInfoPresenterImpl?.refreshUserOnline(false, true, force)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: UserOnlineEvent) {
        // This event is not filtered by user, so any online change triggers a refresh, but only
        // for friends.
        if (isFriend) {
            userInfoPresenterImpl?.refreshUserOnline(false, true, force)
        }
    }

    private fun refreshBlockState() {
        // Shows the blocked label while the block list contains this user's name.
        if (UserManager.getInstance().blockData.data.contains(mUser?.getName())) {
            ViewUtils.visible(binding.blockStatusText)
        } else {
            ViewUtils.gone(binding.blockStatusText)
        }
    }

    /**
     * Formats the phone with the country resolved from the number and appends the contact name in
     * parentheses when one exists, giving "formatted (contact)". The row shows only when the
     * system allows it and either the user shares the number or per-user choice is disabled. An
     * empty string in that branch leaves the row's visibility unchanged.
     */
    private fun refreshPhoneDisplay() {
        if (!isFriend) {
            return
        }
        var str = if (mUser != null) {
            val phone = mUser!!.phone
            val countryBean = AppConfigManager.getInstance().getCountryBeanByPhone(phone)
            var ret = AkeyChatUtils.newShowPhone(phone, countryBean)
            if (mUser!!.getContactName() != null) {
                ret += " " + "(" + mUser!!.getContactName() + ")"
            }
            ret
        } else {
            ""
        }
        binding.phoneText.text = str
        if (mUser != null && AppConfigManager.getInstance().isShowNumberToFriendBySystem && (mUser!!.isShowPhoneNumber || !AppConfigManager.getInstance().isAllowShowNumberToFriendByUser)) {
            if (!TextUtils.isEmpty(str)) {
                ViewUtils.visible(binding.phoneLayout)
            }
        } else {
            ViewUtils.gone(binding.phoneLayout)
        }
    }

    private fun refreshVoipVisibility() {
        // Follows the global VoIP flag; VoipChangedEvent calls this again so the button tracks
        // later flag changes.
        binding.callBtn.visibility = if (AppConfigManager.getInstance().isGlobalSupportVoip()) View.VISIBLE else View.GONE
    }
}
