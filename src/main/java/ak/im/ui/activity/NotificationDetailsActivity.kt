/*
 * Shows the details of one friend or group-chat notification and lets the user approve or reject
 * it. init reads the ChatMessage held by FriendsMucNotifier and passes it to refreshView.
 * refreshView fills the header, avatar, name, reason and status text from the notification type
 * and from whether the current user is the requester or the receiver. The accept and reject
 * buttons hand the message to a FriendRequestHandler. Results come back through
 * handleFriendRequestResult and through EventBus events, which are subscribed between init and
 * onDestroy.
 */
package ak.im.ui.activity

import app.im.R
import ak.im.module.ChatMessage
import ak.im.module.Group
import ak.im.module.NotificationBean
import ak.im.module.User
import im.sdk.manager.AppConfigManager
import im.sdk.manager.GlideImageManager
import im.sdk.manager.GroupManager
import im.sdk.manager.FriendsMucNotifier
import im.sdk.manager.UserManager
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.Log
import im.utils.ResourceUtils
import im.utils.StringUtils
import app.presenter.impl.FriendRequestHandler
import app.attach.FriendRequestView
import app.binding.NotificationDetailBinding
import app.contract.InviteResponder
import app.display.DisplayNameHelper
import app.event.ChatMessageCallbackEvent
import app.event.ChatMessageChangeEvent
import app.event.DealResultEvent
import app.event.SwitchToMainEvent
import app.event.ToastEvent
import app.event.UserEvent
import app.ui.util.ViewUtils
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.Window
import androidx.core.content.ContextCompat
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class NotificationDetailsActivity : SwipeBackActivity(), FriendRequestView {
    /**
     * Null when the notifier holds no message. In that case refreshView never runs, the user-card
     * click does nothing, and both approval buttons do nothing.
     */
    private var chatMessage: ChatMessage? = null
    private var approvalListener: InviteResponder? = null
    /**
     * Set only at the start of refreshView. showRequesterHint reads it and is called only from
     * refreshView after that assignment.
     */
    private lateinit var notificationBean: NotificationBean

    private lateinit var binding: NotificationDetailBinding

    companion object

    /**
     * Rebinds the click on clInfoRoot, replacing any group click set earlier. withJid selects how
     * the other party's name is found: an empty withJid takes the requester name from the
     * notification, and any other value is looked up as a local user name. The server query runs
     * off the main thread, and every toast or navigation happens inside uiThread.
     */
    private fun bindUserClick(withJid: String) {
        binding.clInfoRoot.setOnClickListener {
            if (chatMessage != null) {
                val requester = if (withJid.isEmpty()) {
                    chatMessage?.notificationBean?.requester
                } else {
                    UserManager.getInstance().getUserNameByJid(withJid)
                }
                doAsync {
                    // Names that contain the splicer go through getStrangerFromServer. A null
                    // result shows the failure toast, and an empty list shows the logged-out
                    // toast, before any navigation.
                    if (!requester.isNullOrEmpty() && StringUtils.isContainsSplicer(requester)) {
                        val strangers = UserManager.getInstance().getStrangerFromServer(requester)
                        uiThread {
                            if (strangers == null) {
                                EventBusHelper.sendEvent(
                                    ToastEvent.newToastEvent(
                                        R.string.add_new_user_failure
                                    )
                                )
                                return@uiThread
                            }
                            if (strangers.isEmpty()) {
                                EventBusHelper.sendEvent(
                                    ToastEvent.newToastEvent(
                                        R.string.the_account_was_logout
                                    )
                                )
                                return@uiThread
                            }
                            // A non-empty withJid is opened directly. Otherwise the requester's
                            // local JID is used, and it falls back to the empty withJid when no
                            // local user is found.
                            AkeyChatUtils.startUserInfoActivity(
                                it,
                                withJid.ifEmpty {
                                    UserManager.getInstance().getUserInfoByName(
                                        requester, false, false
                                    )?.JID ?: withJid
                                }
                            )
                        }
                    } else {
                        // Every other case, including a null or empty requester, goes through the
                        // single-stranger query.
                        val userQuery = UserManager.getInstance().getAStrangerFromServer(requester)
                        uiThread {
                            try {
                                if (userQuery == null) {
                                    EventBusHelper.sendEvent(
                                        ToastEvent.newToastEvent(
                                            R.string.add_new_user_failure
                                        )
                                    )
                                    return@uiThread
                                }
                                // A successful return code with no queried users is taken to mean
                                // the account no longer exists.
                                if (userQuery.strangersResponse.result.returnCode == 0 &&
                                    userQuery.getmQueryedUsers() == null
                                ) {
                                    EventBusHelper.sendEvent(
                                        ToastEvent.newToastEvent(
                                            R.string.the_account_was_logout
                                        )
                                    )
                                    return@uiThread
                                }
                                // Local lookup by the part before "@". For example, "alice@host"
                                // gives "alice"; a withJid without "@" is used whole, and an empty
                                // withJid uses the requester name.
                                val user =
                                    UserManager.getInstance().getUserInfoByName(
                                        if (withJid.isEmpty()) requester.orEmpty() else withJid.split(
                                            "@"
                                        )[0], false, false
                                    )
                                // Even when the server found the user, navigation needs a local
                                // record. Without one, the logged-out toast is shown.
                                if (user != null) {
                                    AkeyChatUtils.startUserInfoActivity(
                                        it,
                                        withJid.ifEmpty { user.JID }
                                    )
                                } else {
                                    iBaseActivity.showToast(
                                        R.string.the_account_was_logout
                                    )
                                }
                            } catch (e: Throwable) {
                                // Any exception in the response handling, such as a null field in
                                // the result chain, ends as the failure toast and is logged.
                                EventBusHelper.sendEvent(
                                    ToastEvent.newToastEvent(
                                        R.string.add_new_user_failure
                                    )
                                )
                                AkeyChatUtils.logException(e)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun closePage() {
        finish()
    }

    /**
     * EventBus is registered before the first render so that later callback events reach this
     * screen. refreshView runs only when the notifier supplied a message. The handler is built
     * after that and before the buttons, whose listeners read it at click time.
     */
    private fun init() {
        bindBackButton()
        EventBusHelper.register(this)
        chatMessage = FriendsMucNotifier.getInstance().notificationChatMsg
        chatMessage?.apply { refreshView(this) }
        approvalListener = FriendRequestHandler(this, this)
        setActionListeners()
    }


    /**
     * The label prefix always leads, followed by either the reason or the nothing-attached text.
     */
    private fun setContentText(hasReason: Boolean, bean: NotificationBean) {
        val tipsMsg = ResourceUtils.getString(context, R.string.tips_msg)
        val nothingAttach = ResourceUtils.getString(context, R.string.nothing_attach)
        if (hasReason) {
            binding.tvAdditionalMsg.text = tipsMsg + bean.reason
        } else {
            binding.tvAdditionalMsg.text = tipsMsg + nothingAttach
        }
    }

    /**
     * Fills the card from the given user and points the card click at that user's JID. It also
     * shows tvGroupName, which refreshView hides just before its per-type branch runs.
     */
    private fun showUserCard(user: User, groupNickName: String, group: Group?) {
        GlideImageManager.getInstance().displayUserAvatar(user, binding.ivAvatar)
        binding.tvName.text = DisplayNameHelper.getUserDisplayNameWithOrg(user)
        binding.tvMoreInfo.text = user.remark
        bindUserClick(user.JID)
        val receiverText = ResourceUtils.getString(
            context,
            R.string.item_notification_mucroom_request_receiver,
            groupNickName
        )
        val spannable = SpannableString(receiverText)
        //群昵称位于文本末尾, 单独着色
        val start = receiverText.length - groupNickName.length
        val end = receiverText.length
        spannable.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context, R.color.green_68)),
            start,
            end,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        binding.tvGroupName.text = spannable
        ViewUtils.visible(binding.tvGroupName)
        // With no local group, the group line stays visible but does nothing when tapped.
        if (group != null) {
            binding.tvGroupName.setOnClickListener {
                AkeyChatUtils.startGroupInfoOrGroupPreviewActivity(
                    this@NotificationDetailsActivity,
                    group.simpleName
                )
            }
        }
    }

    /**
     * Runs once from init and again for each ChatMessageCallbackEvent. The first pass matches the
     * type prefix to set the header and the card for the other party. The view then resets its
     * visibility, and a second pass on the exact type sets the status text. That second pass can
     * overwrite the card set in the first pass.
     */
    @SuppressLint("SetTextI18n")
    fun refreshView(chatMessage: ChatMessage) {
        notificationBean = chatMessage.notificationBean
        val notificationType = notificationBean.notificationType
        val hasReason = !TextUtils.isEmpty(notificationBean.reason)
        // These are local lookups only, so each of requester, operator and receiver may be null.
        var requester =
            UserManager.getInstance().getUserInfoByName(notificationBean.requester, false, false)
        val operator = UserManager.getInstance().getUserInfoByName(
            notificationBean.operator,
            false,
            false
        )
        var receiver = UserManager.getInstance().getUserInfoByName(
            notificationBean.receiver,
            false, false
        )
        val group = GroupManager.getInstance().getGroupBySimpleName(notificationBean.mucroom)
        val groupNickName = notificationBean.groupNickName

        //用户信息是否取自 remoteUser
        var deleteFriendOff = false

        val notificationManager = FriendsMucNotifier.getInstance()
        val requesterFlag = notificationManager.isRequester(notificationBean.requester)
        val receiverFlag = notificationManager.isReceiver(notificationBean.receiver)
        // When the current user is the receiver and the requester is unknown locally, a
        // placeholder carries only nick, akeyid and thumbkey. Its JID is left at whatever a new
        // User holds.
        if (receiverFlag && requester == null) {
            if (notificationBean.remoteUser != null) {
                requester = User()
                requester.nickName = notificationBean.remoteUser!!.nick
                requester.akeyId = notificationBean.remoteUser!!.akeyid
                requester.headImgThumb = notificationBean.remoteUser!!.thumbkey
                deleteFriendOff = true
            }
        }

        // This is the mirror case for a requester whose receiver is unknown locally.
        if (requesterFlag && receiver == null) {
            if (notificationBean.remoteUser != null) {
                receiver = User()
                receiver.nickName = notificationBean.remoteUser!!.nick
                receiver.akeyId = notificationBean.remoteUser!!.akeyid
                receiver.headImgThumb = notificationBean.remoteUser!!.thumbkey
                deleteFriendOff = true
            }
        }

        // This prefix covers friend_request, friend_request_accepted, friend_request_rejected and
        // friend_deleted, so all of them share this header and card.
        if (notificationType.startsWith("friendsandmucrooms_notification.friend")) {
            GlideImageManager.getInstance().loadImageFromResource(binding.ivTitleImg,
                R.drawable.ic_avatar_notice_friends
            )
            binding.tvTitleName.text = ResourceUtils.getString(
                context,
                R.string.friend_notify_message
            )
            // The card always shows the other party: the receiver sees the requester, and the
            // requester sees the receiver.
            if (receiverFlag && requester != null) {
                if (deleteFriendOff) {
                    GlideImageManager.getInstance().displayUserThumbAvatar(
                        notificationBean.remoteUser!!.thumbkey, binding.ivAvatar,
                        notificationBean.remoteUser!!.serverId
                    )
                } else {
                    GlideImageManager.getInstance().displayUserAvatar(notificationBean.requester, binding.ivAvatar)
                }
                binding.tvName.text = DisplayNameHelper.getUserDisplayNameWithOrg(requester)
                binding.tvMoreInfo.text = requester.remark
                bindUserClick(requester.JID)
            } else if (requesterFlag && receiver != null) {
                if (deleteFriendOff) {
                    GlideImageManager.getInstance().displayUserThumbAvatar(
                        notificationBean.remoteUser!!.thumbkey, binding.ivAvatar,
                        notificationBean.remoteUser!!.serverId
                    )
                } else {
                    GlideImageManager.getInstance().displayUserAvatar(notificationBean.receiver, binding.ivAvatar)
                }
                binding.tvName.text = DisplayNameHelper.getUserDisplayNameWithOrg(receiver)
                binding.tvMoreInfo.text = receiver.remark
                bindUserClick(receiver.JID)
            } else {
                // Neither party could be resolved. The raw name string and the default icon are
                // shown, and the card click is not rebound.
                binding.tvName.text = if (receiverFlag) {
                    notificationBean.requester
                } else {
                    notificationBean.receiver
                }
                binding.tvMoreInfo.text = null
                GlideImageManager.getInstance()
                    .displayResourceImage(
                        binding.ivAvatar, GlideImageManager.getInstance()
                            .userDefaultIcon
                    )
                Log.e("NotificationDetailsActivity", "the notification msg is illegal")
            }
        } else if (notificationType.startsWith("friendsandmucrooms_notification.mucroom")) {
            GlideImageManager.getInstance().loadImageFromResource(binding.ivTitleImg,
                R.drawable.ic_avatar_notice_groups
            )
            binding.tvTitleName.text = ResourceUtils.getString(
                context,
                R.string.group_notify_message
            )
            // Only the requester side fills the card here with the group. For the other side, the
            // card is filled later by showUserCard in the per-type branch.
            if (requesterFlag) {
                GlideImageManager.getInstance().displayGroupAvatar(notificationBean.groupAvatarUrl, binding.ivAvatar)
                binding.tvName.text = groupNickName
                binding.tvMoreInfo.text = group?.news ?: ""
                bindGroupClick(group, notificationBean.mucroom)
            }
        }

        setContentText(hasReason, notificationBean)
        // These lines reset visibility on every render, so a re-render after approval starts from
        // a known state. Branches below may re-show the approval layout or the group line.
        ViewUtils.gone(binding.layoutApproval)
        ViewUtils.visible(binding.tvStatus)
        ViewUtils.gone(binding.tvGroupName)
        // Types not listed leave tvStatus visible with whatever text it already had.
        when (notificationType) {
            "friendsandmucrooms_notification.mucroom_quit" -> {
                GlideImageManager.getInstance()
                    .displayGroupAvatar(
                        notificationBean.groupAvatarUrl,
                        binding.ivAvatar
                    )
                binding.tvName.text = groupNickName
                binding.tvMoreInfo.text =
                    group?.news ?: ""
                bindGroupClick(group, notificationBean.mucroom)
                binding.tvStatus.text = ResourceUtils.getString(
                    context,
                    R.string.item_notification_mucroom_quit_receiver
                )
            }
            "friendsandmucrooms_notification.mucroom_request" -> {
                // The requester only waits. Anyone else sees the requester's card and the approve
                // and reject buttons, provided the requester resolved. If neither case holds, the
                // status stays visible with its old text.
                when {
                    requesterFlag -> {
                        binding.tvStatus.text =
                            ResourceUtils.getString(context, R.string.wait_verification)
                    }
                    requester != null -> {
                        showUserCard(requester, groupNickName, group)
                        ViewUtils.visible(binding.layoutApproval)
                        ViewUtils.gone(binding.tvStatus)
                    }
                }
            }
            "friendsandmucrooms_notification.friend_request_rejected" -> {
                // Only the receiver also gets the previous-nickname hint.
                when {
                    receiverFlag -> {
                        binding.tvStatus.text = ResourceUtils.getString(context,
                            R.string.you_have_rejected_the_request
                        )
                        showRequesterHint()
                    }
                    requesterFlag -> {
                        binding.tvStatus.text = ResourceUtils.getString(
                            context,
                            R.string.item_notification_friend_request_rejected_requester
                        )
                    }
                }
            }
            "friendsandmucrooms_notification.mucroom_request_accepted" -> {
                when {
                    // The requester case is checked first. An operator and requester that both
                    // resolve fall to the second case only when the current user is not the
                    // requester.
                    requesterFlag && operator != null -> {
                        binding.tvStatus.text = ResourceUtils.getString(
                            context,
                            R.string.item_notification_mucroom_request_accepted_requester,
                            DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(operator)
                        )
                    }
                    operator != null && requester != null -> {
                        binding.tvStatus.text = ResourceUtils.getString(
                            context,
                            R.string.detail_notification_mucroom_request_accepted_receiver,
                            DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(operator)
                        )
                        showUserCard(requester, groupNickName, group)
                    }
                }
            }
            "friendsandmucrooms_notification.mucroom_request_rejected" -> {
                when {
                    // This follows the same order as the accepted case: the requester's own view
                    // first, then the receiver's view with the requester card.
                    requesterFlag && operator != null -> {
                        binding.tvStatus.text = ResourceUtils.getString(
                            context,
                            R.string.item_notification_mucroom_request_rejected_requester,
                            DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(operator)
                        )
                    }
                    operator != null && requester != null -> {
                        binding.tvStatus.text = ResourceUtils.getString(
                            context,
                            R.string.detail_notification_mucroom_request_rejected_receiver,
                            DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(operator)
                        )
                        showUserCard(requester, groupNickName, group)
                    }
                }
            }
            "friendsandmucrooms_notification.friend_request" -> {
                when {
                    receiverFlag -> {
                        ViewUtils.visible(binding.layoutApproval)
                        ViewUtils.gone(binding.tvStatus)
                        showRequesterHint()
                    }
                    requesterFlag -> {
                        binding.tvStatus.text = ResourceUtils.getString(context,
                            R.string.wait_verification
                        )
                    }
                }
            }
            "friendsandmucrooms_notification.friend_request_accepted" -> {
                when {
                    receiverFlag -> {
                        binding.tvStatus.text = ResourceUtils.getString(context,
                            R.string.you_have_accepted_the_request
                        )
                        showRequesterHint()
                    }
                    requesterFlag -> {
                        binding.tvStatus.text = ResourceUtils.getString(context,
                            R.string.item_notification_friend_request_accepted_requester
                        )
                    }
                }
            }
            "friendsandmucrooms_notification.friend_deleted" -> binding.tvStatus.text =
                ResourceUtils.getString(
                    context,
                    R.string.item_notification_friend_deleted_receiver
                )

            "friendsandmucrooms_notification.mucroom_destroyed" -> {
                // The card click is not rebound here, so clInfoRoot keeps any listener set by the
                // prefix pass.
                GlideImageManager.getInstance()
                    .displayGroupAvatar(
                        notificationBean.groupAvatarUrl,
                        binding.ivAvatar
                    )
                binding.tvName.text = groupNickName
                binding.tvMoreInfo.text =
                    group?.news ?: ""
                binding.tvStatus.text =  ResourceUtils.getString(context,
                    R.string.item_notification_mucroom_destroyed_receiver
                )
            }
        }
    }

    /**
     * This only ever makes the hint visible. When the nickname is empty, the view keeps its
     * current visibility and text.
     */
    private fun showRequesterHint() {
        if (notificationBean.requesterNickName.isNotEmpty()) {
            binding.tvFriendBefore.text = ResourceUtils.getString(
                context,
                R.string.notification_hint_friend_before,
                notificationBean.requesterNickName
            )
            ViewUtils.visible(binding.tvFriendBefore)
        }
    }

    /**
     * Navigation uses the room simple name s, even when the local group lookup returned null.
     */
    private fun bindGroupClick(group: Group?, s: String) {
        binding.clInfoRoot.setOnClickListener {
            AkeyChatUtils.startGroupInfoOrGroupPreviewActivity(this, s)
        }
    }

    /**
     * Hides the buttons and broadcasts the changed message. Only "allow" and "reject" change the
     * status text; any other type leaves the text as it was.
     */
    override fun handleFriendRequestResult(chatMessage: ChatMessage, type: String) {
        ViewUtils.visible(binding.tvStatus)
        ViewUtils.gone(binding.layoutApproval)
        EventBusHelper
            .sendEvent(ChatMessageChangeEvent(chatMessage, true))
        if (type == "allow") {
            binding.tvStatus.text = ResourceUtils.getString(context,
                R.string.you_have_accepted_the_request
            )
        } else if (type == "reject") {
            binding.tvStatus.text = ResourceUtils.getString(context,
                R.string.you_have_rejected_the_request
            )
        }
    }

    /**
     * Accept first checks the contact count against the configured limit. When over the limit, it
     * shows a dialog whose confirm action dismisses it, switches to the main activity and posts
     * SwitchToMainEvent, and accept is not called. Reject has no limit check.
     */
    private fun setActionListeners() {
        binding.btnAccept.setOnClickListener {
            if (!AppConfigManager.getInstance().isWithinScopeOfMaxNum(
                    UserManager.getInstance().contactCount)) {
                iBaseActivity.showAlertDialog(getString(R.string.friend_num_hint,
                    AppConfigManager.getInstance().limitNumForFriend),ResourceUtils.getString(context, R.string.do_delete),
                    ResourceUtils.getString(context, R.string.cancel),
                    { v ->
                        iBaseActivity.dismissAlertDialog()
                        AkeyChatUtils.switchToMainActivity(this)
                        EventBusHelper.sendEvent(SwitchToMainEvent())
                    },
                    { v ->
                        iBaseActivity.dismissAlertDialog()
                    })
                return@setOnClickListener
            }
            chatMessage?.apply {
                if (approvalListener != null) approvalListener!!.accept(this)
            }
        }
        binding.btnReject.setOnClickListener {
            chatMessage?.apply {
                if (approvalListener != null) approvalListener!!.reject(this)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window feature must be requested before any content is set. The binding is inflated
        // before init, because init and everything it calls read binding.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding = NotificationDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
    }

    private fun bindBackButton() {
        binding.ivBack.setOnClickListener(View.OnClickListener { finish() })
    }

    override fun onDestroy() {
        super.onDestroy()
        // This matches the registration in init.
        EventBusHelper.unregister(this)
    }

    override fun showLoading() {
        // The progress dialog is dismissed when a DealResultEvent arrives.
        iBaseActivity.showPGDialog(R.string.please_wait)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: UserEvent) {
        // Events without a user are ignored. Type 2 opens a single chat with that user and closes
        // this screen.
        val user = event.user ?: return
        if (event.type == 2) {
            AkeyChatUtils.startChatActivity(this, user.JID, null, "single", null)
            closePage()
        }
    }


    /*
 *处理审批 是否成功
 * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: DealResultEvent) {
        // The dialog is dismissed for every outcome. "success" closes the page, any other
        // non-empty result is shown as a toast, and a null or empty result shows the generic
        // network-failure text.
        iBaseActivity.dismissPGDialog()
        val result = event.result
        if ("success" == result) {
            closePage()
        } else if (result != null && result.isNotEmpty()) {
            iBaseActivity.showToast(result)
        } else {
            iBaseActivity.showToast(ResourceUtils.getString(context, R.string.net_err_op_failed))
        }
    }

    /*
 *刷新界面
 * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ChatMessageCallbackEvent) {
        // Only the view is refreshed. The chatMessage field keeps the original message, so the
        // accept and reject buttons still act on the original message.
        refreshView(event.chatMessage)
    }
}
