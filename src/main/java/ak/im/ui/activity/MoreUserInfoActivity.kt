/*
 * Shows one contact's extra settings: switches for receiving messages and screenshot punishment,
 * block and unblock, sharing the card, deleting the friend and complaining. The activity reads the
 * target id from the "aim_user" intent extra and looks the contact up through UserManager. It
 * creates a MoreUserInfoPresenter only when that id is present. Click handlers live in the
 * companion object and take the activity as an argument. While the activity is started, event bus
 * events refresh the switches and block label, or close the screen.
 */
package ak.im.ui.activity

import app.im.StringResourceIds
import ak.im.module.User
import im.sdk.manager.AKeyManager
import im.sdk.manager.AppConfigManager
import im.sdk.manager.RoleManager
import im.sdk.manager.UserManager
import ak.im.uitls.AKTools
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.ResourceUtils
import app.presenter.impl.MoreUserInfoPresenter
import android.os.Bundle
import android.view.View
import app.attach.IMoreUserInfoView
import com.asim.protobuf.Akeychat
import app.contract.ChatSettingsView
import app.binding.MoreInfoBinding
import app.ui.util.gone
import app.ui.util.visible
import app.event.BlockDataChangedEvent
import app.event.FriendDeletedEvent
import app.event.UserFlag
import rx.RxObserver
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *
 * 更多的用户信息，包括设置，接收消息，更多选项。
 */
class MoreUserInfoActivity : SlideBaseActivity(), IMoreUserInfoView {

    /**
     * Stays null when the intent has no "aim_user" extra; every use goes through ?., so the
     * message switch and share card then do nothing.
     */
    private var presenter: ChatSettingsView? = null
    private var user: User? = null
    private var aimUserId: String? = null

    private lateinit var binding: MoreInfoBinding


    /**
     * Reports the live switch position through IMoreUserInfoView, not the stored user.pushStatus.
     */
    override val isChecked4ReceiveMessage: Boolean
        get() = binding.recvMessageSwitch.isChecked

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        binding = MoreInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Order matters: initData sets user and presenter before initView reads user and
        // setupButtons attaches handlers that call the presenter.
        initData()
        initView()
        setupButtons()

        iBaseActivity.registerSecurityChangedListener { onSecurityChanged(this) }
    }

    private fun initData() {
        initIntentData()
        // For the assistant id the contact is looked up under "customerservice", so user.name can
        // differ from aimUserId; blocking and event matching use user.name, while complaints use
        // aimUserId.
        user = if (AkeyChatUtils.isAKeyAssistant(aimUserId)) {
            UserManager.getInstance().getUserIncontacters("customerservice")
        } else {
            UserManager.getInstance().getUserIncontacters(aimUserId)
        }
        if (aimUserId != null) {
            presenter = MoreUserInfoPresenter(aimUserId!!, this)
        }
    }

    private fun initIntentData() {
        val intent = intent
        aimUserId = intent?.getStringExtra("aim_user")
    }

    private fun initView() {
        // With no user found, both switches show as off.
        binding.recvMessageSwitch.setCheckedImmediatelyNoEvent(user?.pushStatus ?: false)
        binding.screenShotPunishSwitch.setCheckedImmediatelyNoEvent(user?.isScreenShotPunish ?: false)

        //不允许更改
        binding.screenShotPunishSwitch.isEnabled = false
        // Disabled and dimmed, so the screenshot setting is display-only on this screen.
        binding.screenShotPunishSwitch.alpha = 0.4f


        // initView runs again on each matching UserFlag event, and these calls replace the earlier
        // listeners instead of adding more.
        binding.titleBackView.setOnClickListener { closeOnClick(this, it) }
        updateBlockButton()
        binding.btnBlock.setOnClickListener { toggleBlockUser(this, it) }
    }

    private fun setupButtons() {
        binding.tvShareCard.setOnClickListener { onShareCardClick(this, it) }
        binding.recvMessageSwitch.setOnClickListener { onReceiveMessageSwitch(this, it) }
        val role = RoleManager.getInstance().getRoleByIdFromDam(UserManager.getInstance().userMe.user_role_id)
        // With no role found, the delete button is shown; a found role hides it only when
        // isAllow_delete_friend is false.
        if (role == null) {
            binding.btnDeleteFriend.visible()
        } else {
            if (role.isAllow_delete_friend) {
                binding.btnDeleteFriend.visible()
            } else {
                binding.btnDeleteFriend.gone()
            }
        }
        binding.btnDeleteFriend.setOnClickListener { onDeleteFriendClick(this, it) }
        if (AppConfigManager.getInstance().needHideComplain()) {
            binding.complain.gone()
        }
        binding.complain.setOnClickListener { onComplaintClick(this, it) }
    }

    private fun updateBlockButton() {
        val data = UserManager.getInstance().blockData.data
        // The label flips on whether user.name is in the block list; with a null user the list is
        // checked for null.
        if (data.contains(user?.name)) {
            binding.btnBlock.text = ResourceUtils.getString(this, StringResourceIds.lng_account_cancel_block_action)
        } else {
            binding.btnBlock.text = ResourceUtils.getString(this, StringResourceIds.lng_account_block_profile)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: UserFlag) {
        // Only a flag for the same user name rebuilds the switches and the block label.
        if (user != null && event.user.name == user?.name) {
            initView()
        }
    }


    override fun onResume() {
        super.onResume()
        // Checked again on every resume, since security mode may change while the screen is away.
        updateShareCardVisibility()
    }

    override fun onStart() {
        super.onStart()
        // Subscriptions are active only between onStart and onStop.
        EventBusHelper.register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBusHelper.unregister(this)
    }

    /**
     * 直接设置接收消息开关的选中状态
     * @param b 是否选中
     */
    override fun setCheckedImmediatelyNoEvent(b: Boolean) {
        binding.recvMessageSwitch.setCheckedImmediately(b)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: FriendDeletedEvent) {
        // Closes the screen when the contact shown is deleted, including through this screen's
        // delete button.
        if (event.user != null && user != null && event.user.name == user?.name) {
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: BlockDataChangedEvent) {
        updateBlockButton()
    }

    private fun updateShareCardVisibility() {
        // The share card is visible only in security mode.
        val isSecurity = AKeyManager.isSecurity()
        if (!isSecurity) {
            binding.tvShareCard.gone()
        } else {
            binding.tvShareCard.visible()
        }
    }

    /**
     * 共用的区域
     */
    companion object {

        /**
         * Called by the security listener registered in onCreate.
         */
        private fun onSecurityChanged(activity: MoreUserInfoActivity) {
            activity.updateShareCardVisibility()
        }

        private fun closeOnClick(activity: MoreUserInfoActivity, v: View) {
            activity.finish()
        }

        private fun toggleBlockUser(activity: MoreUserInfoActivity, v: View) {
            // Does nothing when no user was resolved.
            val user = activity.user ?: return
            val name = user.name
            val isBlocked = UserManager.getInstance().blockData.data.contains(name)
            // Asks for the opposite of the current state: a name already in the block list gives
            // isBlocked true, so false is passed to unblock. The callback refreshes the label and
            // casts its argument to Boolean.
            AkeyChatUtils.changeUserBlockStatus(!isBlocked, activity.iBaseActivity, activity.user, activity.bindAutoDispose<Any>(),
                    { isNotified ->
                        activity.updateBlockButton()
                        if (isNotified as Boolean) {
                            // When that flag is true, both iOS screen settings are turned on for
                            // this name.
                            AKTools.setIosScreen(name!!, true, activity.bindAutoDispose<Any>(), IosScreenObserver())
                            AKTools.setIosFileScreen(name, true, activity.bindAutoDispose<Any>(), IosFileScreenObserver())
                        }
                        ""
                    })
        }

        private fun onShareCardClick(activity: MoreUserInfoActivity, v: View) {
            // In off-server mode a dialog is shown and the presenter is not reached.
            if (AppConfigManager.getInstance().isOffServerModel()) {
                AkeyChatUtils.showServerOffDialog(activity)
                return
            }
            activity.presenter?.shareCard2Friends()
        }

        private fun onReceiveMessageSwitch(activity: MoreUserInfoActivity, v: View) {
            activity.presenter?.switchRecvMessage()
        }


        /**
         * 删除好友
         * @param v View
         */
        private fun onDeleteFriendClick(activity: MoreUserInfoActivity, v: View) {
            AkeyChatUtils.deleteOneFriend(activity.user, activity.iBaseActivity)
        }

        private fun onComplaintClick(activity: MoreUserInfoActivity, view: View,) {
            // Sends the raw intent id with the "user" type tag.
            AkeyChatUtils.complaintUser(activity, activity.aimUserId, "user")
        }

    }

    /**
     * Ignores each response; it only gives setIosScreen a subscriber. IosFileScreenObserver does
     * the same for setIosFileScreen.
     */
    class IosScreenObserver internal constructor() : RxObserver<Akeychat.UserPublicSetResponse>() {
        override fun onNext(t: Akeychat.UserPublicSetResponse) {
        }
    }

    class IosFileScreenObserver internal constructor() : RxObserver<Akeychat.UserPublicSetResponse>() {
        override fun onNext(t: Akeychat.UserPublicSetResponse) {
        }
    }
}
