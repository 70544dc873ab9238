/*
 * Shows friend, group and complaint notification messages in a RecyclerView and passes taps on
 * them to listeners supplied by the caller. The adapter owns a message list. refreshData, addData,
 * addMessageInTop and deleteChatMessage change that list and send the matching notify calls, and
 * deleteChatMessage also queues removal of the stored record. On each bind, onBindViewHolder
 * stores the message's NotificationBean in currentNotification. The holder then attaches listeners
 * and tags and calls bindNotificationView, which resets visibility and fills the row by
 * notification type and by whether the local user is requester or receiver. Listener setters must
 * run before rows bind, because bind reads the listener fields at that moment.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.adapter.NotificationListAdapter.NotificationViewHolder
import app.binding.NotificationItemBinding
import app.callback.Handler
import app.config.AppConfig
import app.display.DisplayNameHelper
import app.event.ChatMessageHolder
import app.ui.util.ViewUtils

import app.im.AppContextHolder
import app.im.ColorRes2
import app.im.DrawableResources
import app.im.DrawableResources2
import app.im.StringResourceIds
import ak.im.module.ChatMessage
import ak.im.module.NotificationBean
import ak.im.module.User
import im.sdk.manager.AppConfigManager
import im.sdk.manager.GlideImageManager
import im.sdk.manager.GroupManager
import im.sdk.manager.MessageManager
import im.sdk.manager.FriendsMucNotifier
import im.sdk.manager.UserManager
import ak.im.ui.activity.ComplaintDetailsActivity
import ak.im.ui.activity.NewComplaintListActivity
import ak.im.uitls.AKTools
import im.utils.AkeyChatUtils
import im.utils.Log
import im.utils.ResourceUtils
import im.utils.TimeUtils

import org.greenrobot.eventbus.EventBus

/**
 * The constructor's list goes through refreshData, so its items are copied into the adapter's own
 * ArrayList rather than kept as the caller's object. Every bind reads the listener fields below,
 * which hold nothing until their setters are called.
 */
class NotificationListAdapter(private val mContext: Context, list: MutableList<ChatMessage>) :
    RecyclerView.Adapter<NotificationViewHolder>() {

    companion object {
        private const val TAG = "NotificationListAdapter"
    }

    /**
     * Inner class, so bind can reach the adapter's listener fields, currentNotification and
     * bindNotificationView. Holders are recycled, so every bind must reset whatever an earlier
     * message may have changed on the row.
     */
    inner class NotificationViewHolder(itemView: View, private val binding: NotificationItemBinding) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Returns the row's root view. bindNotificationView uses it to re-enable the whole row.
         */
        val containerView: View?
            get() {
                return itemView
            }

        fun getBinding(): NotificationItemBinding {
            return binding
        }

        /**
         * Order matters here. The adapter's shared listeners are attached first, and
         * bindNotificationView may then replace some of them for complaint and unknown rows.
         * Because every bind reattaches the shared listeners, those replacements never carry over
         * to a recycled row. The tags let each shared listener find its ChatMessage through
         * view.tag.
         */
        fun bind(chatMessage: ChatMessage) {
            binding.tvNotificationTime.text = TimeUtils.getDisplayTime(mContext, chatMessage.timestamp)
            this.binding.btnAgree.tag = chatMessage
            this.binding.btnReject.tag = chatMessage
            this.binding.ivNoticeDelete.tag = chatMessage
            // getMClick returns null until setItemClickListener or setMClick has been called. The
            // row then keeps no click handler, unless a complaint or unknown row installs its own.
            this.itemView.setOnClickListener(this@NotificationListAdapter.getMClick())
            this.binding.btnAgree.setOnClickListener(this@NotificationListAdapter.agreeClickListener)
            this.binding.btnReject.setOnClickListener(this@NotificationListAdapter.rejectClickListener)
            this.binding.ivNoticeDelete.setOnClickListener(this@NotificationListAdapter.deleteClickListener)
            this.itemView.setOnLongClickListener(this@NotificationListAdapter.contentLongClickListener)
            // Binding has a side effect. A received message still marked "unread" is changed to
            // "read" in memory and posted on the default EventBus inside a ChatMessageHolder. It
            // is posted only once, because the next bind sees "read".
            if ("recv_message" == chatMessage.getDir() && chatMessage.readStatus == "unread") {
                chatMessage.readStatus = "read"
                EventBus.getDefault().post(ChatMessageHolder(chatMessage))
            }
            // currentNotification was set by onBindViewHolder just before this call. When the
            // message has no NotificationBean, the row is left with whatever the previous bind
            // drew on this recycled holder.
            if (this@NotificationListAdapter.currentNotification != null) {
                this@NotificationListAdapter.bindNotificationView(
                    this,
                    this@NotificationListAdapter.currentNotification!!
                )
            }
            // This tag is set after bindNotificationView. The complaint click lambdas only read
            // v.tag when a click happens, so they still get this row's message.
            itemView.tag = chatMessage
        }
    }

    /**
     * The next six fields are shared by every row and are read at bind time, not when a click
     * happens. Replacing one affects only rows bound afterwards.
     */
    private var itemClickListener: View.OnClickListener? = null
    private var agreeClickListener: View.OnClickListener? = null
    private var rejectClickListener: View.OnClickListener? = null
    private var deleteClickListener: View.OnClickListener? = null
    private var withdrawClickListener: View.OnClickListener? = null
    private var contentLongClickListener: View.OnLongClickListener? = null

    /**
     * Holds the NotificationBean of the row currently being bound. onBindViewHolder writes it and
     * bind reads it straight away, so it only stays valid for that one call.
     */
    private var currentNotification: NotificationBean? = null

    /**
     * Starts as an empty list, and refreshData fills it in place. The null checks in the methods
     * below cover a list that was never assigned.
     */
    private var messages: MutableList<ChatMessage>? = ArrayList()
    init {
        refreshData(list)
    }

    fun setWithdrawClickListener(withdraw: View.OnClickListener) {
        withdrawClickListener = withdraw
    }

    /**
     * Appends a page of messages and redraws the whole list. When messages is null, the caller's
     * list object itself is adopted, so later changes to it show up here.
     */
    fun addData(list: MutableList<ChatMessage>) {
        if (messages == null) {
            messages = list
            notifyDataSetChanged()
        } else {
            messages!!.addAll(list)
            notifyDataSetChanged()
        }
    }

    /**
     * Prepends one message and animates only the new first row.
     */
    fun addMessageInTop(chatMessage: ChatMessage) {
        if (messages != null)
            messages!!.add(0, chatMessage)
        notifyItemInserted(0)
    }

    /**
     * 删除通知消息（列表和数据库）
     */
    @Synchronized
    fun deleteChatMessage(chatMessage: ChatMessage) {
        // The first lookup uses the list's equals matching. When that fails, the code falls back
        // to matching by uniqueId, so a different instance of the same message can still be found.
        var index = messages?.indexOf(chatMessage)
        if (index != null && index == -1)
            index = getChatMessageIndex(chatMessage)
        Log.i(TAG, hashCode().toString() + "deleteChatMessage " + index)
        // The row is removed from the list and from the view first. The database delete by id is
        // only queued through MessageManager's handler and runs later. When the message is not
        // found, nothing is removed, neither from the list nor from storage, and only a warning is
        // logged.
        if (index != null && index != -1) {
            messages?.removeAt(index)
            notifyItemRemoved(index)
            MessageManager.getInstance().addDBHandler(Handler {
                val ret = MessageManager.getInstance().delChatHisById(chatMessage.id)
                Log.i(
                    TAG,
                    "we delete notification:" + chatMessage.getmSeqNO() + ",uid:" + chatMessage.uniqueId + ",ret:" + ret
                )
            })
        } else
            Log.w(TAG, "delete failed, notification message not found in list")
    }

    /**
     * Linear scan by uniqueId that returns the position of the first match found. It returns -1
     * when the list is null or nothing matches, which deleteChatMessage treats as not found.
     */
    fun getChatMessageIndex(msg: ChatMessage): Int {
        messages?.let {
            for (chatMessage in it) {
                if (chatMessage.uniqueId == msg.uniqueId) {
                    return it.indexOf(chatMessage)
                }
            }
        }
        return -1
    }

    override fun getItemCount(): Int {
        // Reports 0 rather than failing when the list is null.
        return messages?.size ?: 0
    }

    /**
     * Getter used by the holder's bind to attach the whole-row click listener.
     */
    fun getMClick(): View.OnClickListener? {
        return itemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): NotificationViewHolder {
        val binding = NotificationItemBinding.inflate(LayoutInflater.from(mContext), parent, false)
        return NotificationViewHolder(binding.root, binding)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: NotificationViewHolder, i: Int) {
        // The bean must be stored before holder.bind, because bind reads currentNotification to
        // decide whether to draw the notification details.
        val chatMessage = messages!![i]
        currentNotification = chatMessage.notificationBean
        holder.bind(chatMessage)
    }

    /**
     * Replaces the contents of the list. A null argument is ignored, and the current rows stay as
     * they are.
     */
    fun refreshData(list: MutableList<ChatMessage>?) {
        if (list == null) {
            Log.w(TAG, "ApprovalList is null cancel update")
            return
        }
        // The items are copied into the existing list rather than the caller's list being kept.
        // Later changes the caller makes to its own list do not reach the adapter.
        if (messages == null) {
            messages = list
        } else {
            messages!!.clear()
            messages?.addAll(list)
        }
        notifyDataSetChanged()
    }

    fun setContentOnLongClickListener(contentOnLongClickListener: View.OnLongClickListener) {
        this.contentLongClickListener = contentOnLongClickListener
    }

    /**
     * Does the same as setMClick, except that this one does not accept null.
     */
    fun setItemClickListener(listener: View.OnClickListener) {
        itemClickListener = listener
    }

    /**
     * Accepts null, which removes the whole-row click handler from rows bound afterwards.
     */
    fun setMClick(listener: View.OnClickListener?) {
        this.itemClickListener = listener
    }

    fun setOnAgreeClickListener(onAgreeClickListener: View.OnClickListener) {
        agreeClickListener = onAgreeClickListener
    }

    fun setOnDeleteClickListener(clickListener: View.OnClickListener) {
        deleteClickListener = clickListener
    }

    fun setOnRejectCLickListener(onRejectClickListener: View.OnClickListener) {
        rejectClickListener = onRejectClickListener
    }

    /**
     * bind notification view and add click event
     * @param holder viewHolder
     * @param notificationBean ChatMessage.getNotificationBean()
     */
    private fun bindNotificationView(holder: NotificationViewHolder, notificationBean: NotificationBean) {
        val context = holder.itemView.context
        // resId is simply this context under another name. It is passed wherever a string or
        // resource is loaded.
        val resId = context
        val hasReason: Boolean
        val notificationType = notificationBean.notificationType
        // When a reason is present, it becomes the hint text, and the type cases below only write
        // their default hint when hasReason is false.
        hasReason = !TextUtils.isEmpty(notificationBean.reason)
        var requesterUser = UserManager.getInstance().getUserInfoByName(notificationBean.requester, false, false)
        val operatorUser = UserManager.getInstance().getUserInfoByName(notificationBean.operator, false, false)
        var receiverUser = UserManager.getInstance().getUserInfoByName(notificationBean.receiver, false, false)
        val mns = notificationBean.groupNickName
        // The local user's role is taken from FriendsMucNotifier. It decides which side's name and
        // avatar are shown and which status text applies.
        val isRequester = FriendsMucNotifier.getInstance().isRequester(notificationBean.requester)
        val isReceiver = FriendsMucNotifier.getInstance().isReceiver(notificationBean.receiver)
        var getFromPeer = false
        // When the local user is the receiver and the requester is not known locally, a temporary
        // User is built from the bean's remoteUser. getFromPeer records this, so the avatar is
        // then loaded from remoteUser's thumbkey and serverId instead of by user name.
        if (isReceiver && requesterUser == null) {
            if (notificationBean.remoteUser != null) {
                requesterUser = User()
                requesterUser.nickName = notificationBean.remoteUser!!.nick
                requesterUser.akeyId = notificationBean.remoteUser!!.akeyid
                requesterUser.headImgThumb = notificationBean.remoteUser!!.thumbkey
                getFromPeer = true
            }
        }
        // This is the same fallback for the other side. When the local user is the requester and
        // the receiver is unknown, the receiver is built from remoteUser.
        if (isRequester && receiverUser == null) {
            if (notificationBean.remoteUser != null) {
                receiverUser = User()
                receiverUser.nickName = notificationBean.remoteUser!!.nick
                receiverUser.akeyId = notificationBean.remoteUser!!.akeyid
                receiverUser.headImgThumb = notificationBean.remoteUser!!.thumbkey
                getFromPeer = true
            }
        }
        // These checks are prefix matches. For example,
        // "friendsandmucrooms_notification.friend_deleted" falls into this branch, and every
        // "...mucroom_*" type falls into the next one.
        if (notificationType.startsWith("friendsandmucrooms_notification.friend")) {
            GlideImageManager.getInstance().loadImageFromResource(
                holder.getBinding().ivNotificationType,
                DrawableResources2.ic_avatar_notice_friends
            )
            holder.getBinding().tvNotificationTypeName.text =
                ResourceUtils.getString(resId, StringResourceIds.friend_notify_message)
            if (hasReason)
                holder.getBinding().tvNotificationHint.text = notificationBean.reason

            // Decides whose identity to show. A receiver with a known requester shows the
            // requester (else branch below). A requester with a known receiver shows the receiver.
            // Any other combination falls back to the default icon and the raw user name.
            if (!isReceiver || requesterUser == null) {
                if (!isRequester || receiverUser == null) {
                    GlideImageManager.getInstance().displayResourceImage(
                        holder.getBinding().ivAvatar,
                        GlideImageManager.getInstance().getUserDefaultIcon()
                    )
                    // When the user is neither receiver nor requester, this shows
                    // notificationBean.receiver.
                    holder.getBinding().tvName.text = if (isReceiver)
                        notificationBean.requester else notificationBean.receiver
                    holder.getBinding().btnAgree.isEnabled = true
                    holder.getBinding().btnReject.isEnabled = true
                    holder.containerView?.isEnabled = true
                    Log.w(TAG, "the notification msg is illegal")
                } else {
                    if (getFromPeer) {
                        GlideImageManager.getInstance().displayUserThumbAvatar(
                            notificationBean.remoteUser!!.thumbkey,
                            holder.getBinding().ivAvatar,
                            notificationBean.remoteUser!!.serverId
                        )
                    } else {
                        GlideImageManager.getInstance()
                            .displayUserAvatar(notificationBean.receiver, holder.getBinding().ivAvatar)
                    }
                    holder.getBinding().tvName.text = DisplayNameHelper.getUserDisplayNameWithOrg(receiverUser)
                    holder.getBinding().btnAgree.isEnabled = true
                    holder.getBinding().btnReject.isEnabled = true
                    holder.containerView?.isEnabled = true
                }
            } else {
                if (getFromPeer) {
                    GlideImageManager.getInstance().displayUserThumbAvatar(
                        notificationBean.remoteUser!!.thumbkey,
                        holder.getBinding().ivAvatar,
                        notificationBean.remoteUser!!.serverId
                    )
                } else {
                    GlideImageManager.getInstance()
                        .displayUserAvatar(notificationBean.requester, holder.getBinding().ivAvatar)
                }
                holder.getBinding().tvName.text = DisplayNameHelper.getUserDisplayNameWithOrg(requesterUser)
                holder.getBinding().btnAgree.isEnabled = true
                holder.getBinding().btnReject.isEnabled = true
                holder.containerView?.isEnabled = true
            }
            // For all friend types, the buttons are relabelled and the reject button is restyled.
            // They only become visible if the second pass shows layoutApproval.
            holder.getBinding().btnAgree.text = ResourceUtils.getString(resId, StringResourceIds.approval_agree)
            holder.getBinding().btnReject.setTextColor(resId.resources.getColor(ColorRes2.gray_99))
            holder.getBinding().btnReject.text = ResourceUtils.getString(resId, StringResourceIds.approval_reject)
            holder.getBinding().btnReject.background =
                resId.resources.getDrawable(DrawableResources2.btn_approval_reject_sel)
        } else if (notificationType.startsWith("friendsandmucrooms_notification.mucroom")) {
            GlideImageManager.getInstance().loadImageFromResource(
                holder.getBinding().ivNotificationType,
                DrawableResources2.ic_avatar_notice_groups
            )
            holder.getBinding().tvNotificationTypeName.text =
                ResourceUtils.getString(resId, StringResourceIds.group_notify_message)
            if (hasReason)
                holder.getBinding().tvNotificationHint.text = notificationBean.reason

            // Only the requester side gets the group avatar and mns as the name here. For the
            // receiver side, the requesting user is drawn by the mucroom cases in the second pass.
            if (isRequester) {
                GlideImageManager.getInstance()
                    .displayGroupAvatar(notificationBean.groupAvatarUrl, holder.getBinding().ivAvatar)
                holder.getBinding().tvName.text = mns
            }
            holder.getBinding().btnAgree.text = ResourceUtils.getString(resId, StringResourceIds.approval_agree)
        } else if (notificationType.startsWith("friendsandmucrooms_notification.complain")) {
            GlideImageManager.getInstance().loadImageFromResource(
                holder.getBinding().ivNotificationType,
                DrawableResources.complaint_icon
            )
            holder.getBinding().tvNotificationTypeName.text =
                ResourceUtils.getString(resId, StringResourceIds.lng_complain_item)
            var name: CharSequence? = null
            // The avatar is first set from groupAvatarUrl and is then always overwritten below by
            // the target user's or the target group's avatar.
            GlideImageManager.getInstance()
                .displayGroupAvatar(notificationBean.groupAvatarUrl, holder.getBinding().ivAvatar)
            if ("user" == notificationBean.target_type) {
                GlideImageManager.getInstance()
                    .displayUserAvatar(notificationBean.target_username, holder.getBinding().ivAvatar)
                val userChatting =
                    UserManager.getInstance().getUserByNameFromLoacl(notificationBean.target_username)
                Log.i(TAG, "notificationBean.receiver is " + notificationBean.target_username + "," + (userChatting == null))
                name = userChatting?.nickName
                // If the local nickname is missing or empty, the target's user name is shown
                // instead.
                if (name == null || name.isEmpty()) {
                    name = notificationBean.target_username
                }
            } else {
                // When the group is not known locally, an empty URL is passed and the group's
                // simple name is shown as the label.
                val groupBySimpleName = GroupManager.getInstance().getGroupBySimpleName(notificationBean.target_mucroom)
                var avatarUrl = ""
                if (groupBySimpleName != null) {
                    avatarUrl = groupBySimpleName.avatarUrl
                }
                GlideImageManager.getInstance().displayGroupAvatar(avatarUrl, holder.getBinding().ivAvatar)
                name = groupBySimpleName?.nickName
                if (name == null || name.isEmpty()) {
                    name = notificationBean.target_mucroom
                }
            }
            // Old UI shows one title line containing the target name, plus the reason as the hint.
            // The newer UI picks a status sentence from content_type. For example, "handled" gives
            // the lng_report_handled text with the name, and any unlisted status gives an empty
            // name line.
            if (useOldUi(notificationBean)) {
                holder.getBinding().tvName.text =
                    ResourceUtils.getString(resId, StringResourceIds.lng_complain_item_title, name)
                if (hasReason) {
                    holder.getBinding().tvNotificationHint.text = notificationBean.reason
                }
            } else {
                val hint = when (notificationBean.content_type) {
                    "pending" -> {
                        ResourceUtils.getString(resId, StringResourceIds.lng_report_pending, name)
                    }
                    "handled" -> {
                        ResourceUtils.getString(resId, StringResourceIds.lng_report_handled, name)
                    }
                    "added" -> {
                        ResourceUtils.getString(resId, StringResourceIds.lng_report_added, name)
                    }
                    "canceled" -> {
                        ResourceUtils.getString(resId, StringResourceIds.lng_report_canceled, name)
                    }
                    "platform_pending" -> {
                        ResourceUtils.getString(resId, StringResourceIds.lng_report_platform_pending, name)
                    }
                    "platform_processing" -> {
                        ResourceUtils.getString(resId, StringResourceIds.lng_report_platform_processing, name)
                    }
                    "platform_handled" -> {
                        ResourceUtils.getString(resId, StringResourceIds.lng_report_platform_handled, name)
                    }
                    "close" -> {
                        ResourceUtils.getString(resId, StringResourceIds.lng_report_close, name)
                    }
                    else -> ""
                }
                holder.getBinding().tvName.text = hint
                holder.getBinding().tvNotificationHint.text = context.getString(
                    StringResourceIds.lng_complain_item_type,
                    AKTools.getStrForNewComplaint(context, notificationBean.new_complain_type)
                )
            }
        }
        // Resets the default layout on every bind, because recycled holders keep the visibility
        // set by earlier messages. Each case below only changes what differs from this baseline:
        // details visible, approval area and extra lines hidden, reject button and status visible.
        ViewUtils.gone(holder.getBinding().unknown)
        ViewUtils.visible(holder.getBinding().content1)
        ViewUtils.visible(holder.getBinding().content2)
        ViewUtils.visible(holder.getBinding().split1)
        ViewUtils.visible(holder.getBinding().split2)
        ViewUtils.visible(holder.getBinding().tvName)
        ViewUtils.visible(holder.getBinding().tvNotificationHint)
        ViewUtils.gone(holder.getBinding().tvNameOnly)
        ViewUtils.gone(holder.getBinding().tvRemark4Group)
        ViewUtils.gone(holder.getBinding().layoutApproval)
        ViewUtils.visible(holder.getBinding().btnReject)
        ViewUtils.visible(holder.getBinding().tvStatus)
        ViewUtils.gone(holder.getBinding().serverId)
        ViewUtils.gone(holder.getBinding().tvFriendBefore)

        // Matches the exact type. Types that passed a prefix check above but are not listed here,
        // for example "friendsandmucrooms_notification.mucroom", end up in the unknown branch at
        // the bottom.
        when (notificationType) {
            "friendsandmucrooms_notification.friend_request" -> {//收到的好友请求通知
                // status layout in the bottom
                if (isReceiver) {
                    // handle receiver
                    ViewUtils.visible(holder.getBinding().layoutApproval)
                    // A receiver of a pending request gets the agree and reject buttons in place
                    // of a status line.
                    ViewUtils.gone(holder.getBinding().tvStatus)
                    // hint to handle
                    if (!hasReason)
                        holder.getBinding().tvNotificationHint.text = ResourceUtils.getString(
                            resId, StringResourceIds.hint_item_notification_receiver)
                    // Only for names that contain "#". The part after the first "#" is used as the
                    // server label, giving "@akeyId:domain". Once that reaches 30 characters it is
                    // shortened. For example, a 20-character akeyId gives 21 characters, and a
                    // 12-character ":domain" brings the total to 33. The first 18 characters are
                    // kept, then "...", then the whole domain. When the domain part alone is 30
                    // characters or more, the result is the first 5 characters, "...", and the
                    // first 25 characters of the domain.
                    requesterUser?.let {
                        if (it.name.contains("#") && it.name.split("#").size > 1) {
                            ViewUtils.visible(holder.getBinding().serverId)
                            var akeyId = "@${it.akeyId ?: ""}"
                            val domain = ":${it.name.split("#")[1]}"
                            akeyId += domain
                            if (akeyId.length >= 30) {
                                akeyId = if (domain.length < 30) {
                                    val prefix = akeyId.substring(0, 30-domain.length)
                                    "${prefix}...${domain}"
                                } else {
                                    val prefix = akeyId.substring(0, 5)
                                    val p = domain.substring(0, 25)
                                    "${prefix}...${p}"
                                }
                            }
                            holder.getBinding().serverId.text = akeyId
                        }
                    }
                    // Shows the requester's own nickname line when the bean has one.
                    showRequesterNickname(notificationBean, holder, context)
                } else if (isRequester) {
                    // handle requester
                    // status to wait for verify
                    holder.getBinding().tvStatus.text = ResourceUtils.getString(
                        resId, StringResourceIds.wait_verification)
                    // hint
                    if (!hasReason)
                        holder.getBinding().tvNotificationHint.text = ResourceUtils.getString(
                            resId, StringResourceIds.hint_item_notification_requester)
                    // Same server label and shortening rule as the receiver branch above, applied
                    // to the receiver's name and akeyId.
                    receiverUser?.let {
                        if (it.name.contains("#") && it.name.split("#").size > 1) {
                            ViewUtils.visible(holder.getBinding().serverId)
                            var akeyId = "@${it.akeyId ?: ""}"
                            val domain = ":${it.name.split("#")[1]}"
                            akeyId += domain
                            if (akeyId.length >= 30) {
                                akeyId = if (domain.length < 30) {
                                    val prefix = akeyId.substring(0, 30-domain.length)
                                    "${prefix}...${domain}"
                                } else {
                                    val prefix = akeyId.substring(0, 5)
                                    val p = domain.substring(0, 25)
                                    "${prefix}...${p}"
                                }
                            }
                            holder.getBinding().serverId.text = akeyId
                        }
                    }
                }
            }
            "friendsandmucrooms_notification.friend_request_accepted" -> {//接受好友请求通知
                // status layout in the bottom
                if (isReceiver) {
                    // handle receiver
                    // status
                    holder.getBinding().tvStatus.text = ResourceUtils.getString(
                        resId, StringResourceIds.had_accept)
                    // hint
                    if (!hasReason)
                        holder.getBinding().tvNotificationHint.text = ResourceUtils.getString(
                            resId, StringResourceIds.hint_item_notification_receiver)
                    showRequesterNickname(notificationBean, holder, context)
                } else if (isRequester) {
                    // handle requester
                    // status
                    holder.getBinding().tvStatus.text = ResourceUtils.getString(
                        resId, StringResourceIds.item_notification_friend_request_accepted_requester)
                    // hint
                    if (!hasReason)
                        holder.getBinding().tvNotificationHint.text = ResourceUtils.getString(
                            resId, StringResourceIds.hint_item_notification_requester)
                }
            }
            "friendsandmucrooms_notification.friend_request_rejected" -> {//拒绝好友请求通知
                // status layout in the bottom
                if (isReceiver) {
                    // handle receiver
                    // status
                    holder.getBinding().tvStatus.text = ResourceUtils.getString(
                        resId, StringResourceIds.had_reject)
                    // hint
                    if (!hasReason)
                        holder.getBinding().tvNotificationHint.text = ResourceUtils.getString(
                            resId, StringResourceIds.hint_item_notification_receiver)
                    showRequesterNickname(notificationBean, holder, context)
                } else if (isRequester) {
                    // handle requester
                    // status
                    holder.getBinding().tvStatus.text = ResourceUtils.getString(
                        resId, StringResourceIds.item_notification_friend_request_rejected_requester)
                    // hint
                    if (!hasReason)
                        holder.getBinding().tvNotificationHint.text = ResourceUtils.getString(
                            resId, StringResourceIds.hint_item_notification_requester)
                }
            }
            "friendsandmucrooms_notification.friend_request_forbidden" -> {

                // This case takes its status string from AppContextHolder.getResource() rather
                // than the row's context. The status is set whatever the local user's role is.
                holder.getBinding().tvStatus.text = ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.forbidden_add_friend)
                showRequesterNickname(notificationBean, holder, context)
            }
            "friendsandmucrooms_notification.friend_deleted" -> {//删除好友通知
                // Both branches enable the row. The name falls back to the requester's raw user
                // name when the user is unknown or the display name comes out empty.
                val friendDisplayName = if (requesterUser == null) {
                    holder.containerView?.isEnabled = true
                    notificationBean.requester
                } else {
                    holder.containerView?.isEnabled = true
                    DisplayNameHelper.getUserDisplayNameWithOrg(requesterUser).toString()
                }
                val displayName = if (friendDisplayName.isNullOrEmpty()) notificationBean.requester else friendDisplayName
                Log.i(TAG, "notificationBean.requester is " + notificationBean.requester)
                holder.getBinding().tvNameOnly.text = displayName
                ViewUtils.gone(holder.getBinding().tvName)
                ViewUtils.gone(holder.getBinding().tvNotificationHint)
                ViewUtils.visible(holder.getBinding().tvNameOnly)
                // By default only tvNameOnly is shown. When the bean has content, the row switches
                // to the name-plus-hint layout and uses the content as the hint.
                if (notificationBean.content.isNotEmpty()) {
                    holder.getBinding().tvName.text = displayName
                    ViewUtils.visible(holder.getBinding().tvName)
                    ViewUtils.gone(holder.getBinding().tvNameOnly)
                    ViewUtils.visible(holder.getBinding().tvNotificationHint)
                    holder.getBinding().tvNotificationHint.text = notificationBean.content
                }
                holder.getBinding().tvStatus.text = ResourceUtils.getString(
                    resId, StringResourceIds.item_notification_friend_deleted_receiver)
            }
            "friendsandmucrooms_notification.mucroom_request" -> {
                // requester handle
                if (isRequester) {
                    // set request message
                    // status
                    holder.getBinding().tvStatus.text = ResourceUtils.getString(
                        resId, StringResourceIds.wait_verification)
                    // hint
                    if (!hasReason)
                        holder.getBinding().tvNotificationHint.text = ResourceUtils.getString(
                            resId, StringResourceIds.item_notification_mucroom_request_requester)
                } else {
                    // receiver handle
                    GlideImageManager.getInstance().displayUserAvatar(requesterUser, holder.getBinding().ivAvatar)
                    if (requesterUser == null) {
                        holder.getBinding().tvName.text = notificationBean.requester
                    } else {
                        holder.getBinding().tvName.text = DisplayNameHelper.getUserDisplayNameWithOrg(requesterUser)
                    }
                    if (hasReason) {
                        ViewUtils.visible(holder.getBinding().tvRemark4Group)
                        holder.getBinding().tvRemark4Group.text = notificationBean.reason
                    }
                    // hint
                    holder.getBinding().tvNotificationHint.text = ResourceUtils.getString(
                        resId, StringResourceIds.item_notification_mucroom_request_receiver, mns)
                    // layout for waiting handle
                    ViewUtils.visible(holder.getBinding().layoutApproval)
                    ViewUtils.gone(holder.getBinding().tvStatus)
                }
            }
            "friendsandmucrooms_notification.mucroom_request_accepted" -> {//接受群聊请求
                // requester handle
                if (isRequester && operatorUser != null) {
                    // status
                    holder.getBinding().tvStatus.text = ResourceUtils.getString(
                        resId,
                        StringResourceIds.item_notification_mucroom_request_accepted_requester,
                        DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(operatorUser)
                    )
                    // hint
                    if (!hasReason)
                        holder.getBinding().tvNotificationHint.text = ResourceUtils.getString(
                            resId, StringResourceIds.item_notification_mucroom_request_requester)
                } else if (requesterUser != null || !isRequester) {
                    // receiver
                    GlideImageManager.getInstance().displayUserAvatar(requesterUser, holder.getBinding().ivAvatar)
                    // name
                    holder.getBinding().tvName.text = if (requesterUser == null) notificationBean.requester
                        else DisplayNameHelper.getUserDisplayNameWithOrg(requesterUser)
                    // accept status
                    holder.getBinding().tvStatus.text = ResourceUtils.getString(
                        resId, StringResourceIds.had_accept)
                    // hint
                    if (!hasReason)
                        holder.getBinding().tvNotificationHint.text = ResourceUtils.getString(
                            resId, StringResourceIds.item_notification_mucroom_request_accepted_receiver, mns)
                }
            }
            "friendsandmucrooms_notification.mucroom_request_rejected" -> {//拒绝群聊请求
                // requester handle
                if (isRequester && operatorUser != null) {
                    // status
                    holder.getBinding().tvStatus.text = ResourceUtils.getString(resId,
                        StringResourceIds.item_notification_mucroom_request_rejected_requester,
                        DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(operatorUser))
                    // hint
                    if (!hasReason)
                        holder.getBinding().tvNotificationHint.text = ResourceUtils.getString(
                            resId, StringResourceIds.item_notification_mucroom_request_requester)
                } else if (requesterUser != null || !isRequester) {
                    // receiver
                    GlideImageManager.getInstance().displayUserAvatar(requesterUser, holder.getBinding().ivAvatar)
                    // name
                    holder.getBinding().tvName.text = if (requesterUser == null) notificationBean.requester
                        else DisplayNameHelper.getUserDisplayNameWithOrg(requesterUser)
                    // reject status
                    holder.getBinding().tvStatus.text = ResourceUtils.getString(
                        resId, StringResourceIds.had_reject)
                    // hint
                    if (!hasReason)
                        holder.getBinding().tvNotificationHint.text = ResourceUtils.getString(
                            resId, StringResourceIds.item_notification_mucroom_request_rejected_receiver, mns)
                }
            }
            "friendsandmucrooms_notification.mucroom_destroyed" -> {//群聊已解散
                // Dissolved group: only the group avatar and mns show, in the single-name layout,
                // together with the status line.
                GlideImageManager.getInstance()
                    .displayGroupAvatar(notificationBean.groupAvatarUrl, holder.getBinding().ivAvatar)
                holder.getBinding().tvNameOnly.text = mns
                ViewUtils.visible(holder.getBinding().tvNameOnly)
                ViewUtils.gone(holder.getBinding().tvName)
                ViewUtils.gone(holder.getBinding().tvNotificationHint)
                holder.getBinding().tvStatus.text = ResourceUtils.getString(
                    resId, StringResourceIds.item_notification_mucroom_destroyed_receiver)
            }
            "friendsandmucrooms_notification.mucroom_quit" -> {//退出群聊
                // Same single-name layout as the dissolved case, with the quit status.
                GlideImageManager.getInstance()
                    .displayGroupAvatar(notificationBean.groupAvatarUrl, holder.getBinding().ivAvatar)
                holder.getBinding().tvNameOnly.text = mns
                ViewUtils.visible(holder.getBinding().tvNameOnly)
                ViewUtils.gone(holder.getBinding().tvName)
                ViewUtils.gone(holder.getBinding().tvNotificationHint)
                holder.getBinding().tvStatus.text = ResourceUtils.getString(resId,
                    StringResourceIds.item_notification_mucroom_quit_receiver)
            }
            "friendsandmucrooms_notification.complain" -> {
                if ("user" == notificationBean.target_type) {
                }
                // Complaint rows have no status line. The old UI additionally shows the complaint
                // type and, when added_complain_count is neither empty nor "0", a count of added
                // complaints.
                ViewUtils.gone(holder.getBinding().tvStatus)
                if (useOldUi(notificationBean)) {
                    holder.getBinding().tvNotificationHint.text =
                        context.getString(StringResourceIds.lng_complain_item_type,
                            AKTools.getStrForNewComplaint(context, notificationBean.new_complain_type))
                    if (notificationBean.added_complain_count.isNullOrEmpty() || notificationBean.added_complain_count == "0") {
                        ViewUtils.gone(holder.getBinding().tvFriendBefore)
                    } else {
                        holder.getBinding().tvFriendBefore.text =
                            ResourceUtils.getString(
                                context,
                                StringResourceIds.lng_complain_item_add_complain,
                                notificationBean.added_complain_count
                            )
                        ViewUtils.visible(holder.getBinding().tvFriendBefore)
                    }
                }
                // The approval area is reused as a single "show detail" button. Its listener and
                // the row's listener are replaced here; the next bind puts the shared ones back.
                // Both read the ChatMessage from the view's tag at click time.
                ViewUtils.gone(holder.getBinding().btnReject)
                ViewUtils.visible(holder.getBinding().layoutApproval)
                holder.getBinding().btnAgree.text =
                    ResourceUtils.getString(resId, StringResourceIds.lng_complain_item_show_detail)
                holder.getBinding().btnAgree.setOnClickListener { v ->
                    val chatMessage = v.tag as ChatMessage
                    openComplaintPage(chatMessage, context)
                }
                holder.itemView.setOnClickListener { v ->
                    val chatMessage = v.tag as ChatMessage
                    openComplaintPage(chatMessage, context)
                }
            }
            else -> {
                // unknown notifications consume clicks without doing anything
                holder.itemView.setOnClickListener { }
                // Unknown or unlisted types show only a hint line. The details, approval area and
                // separators are hidden, and the no-op listener above replaces the shared row
                // click.
                holder.getBinding().unknown.text =
                    ResourceUtils.getString(resId, StringResourceIds.unknown_msg_hint)
                ViewUtils.visible(holder.getBinding().unknown)
                ViewUtils.gone(holder.getBinding().content1)
                ViewUtils.gone(holder.getBinding().content2)
                ViewUtils.gone(holder.getBinding().layoutApproval)
                ViewUtils.gone(holder.getBinding().split1)
                ViewUtils.gone(holder.getBinding().split2)
            }
        }
    }

    /**
     * show the requester's nickname in the friendBefore view
     * @param notificationBean notificationBean
     * @param holder ViewHolder
     * @param resId context used to load strings
     */
    private fun showRequesterNickname(notificationBean: NotificationBean, holder: NotificationViewHolder, resId: Context) {
        // Does nothing when the nickname is empty, so tvFriendBefore stays hidden from the reset
        // in bindNotificationView.
        if (notificationBean.requesterNickName.isNotEmpty()) {
            holder.getBinding().tvFriendBefore.text =
                ResourceUtils.getString(resId,
                    StringResourceIds.notification_hint_friend_before,
                    notificationBean.requesterNickName)
            ViewUtils.visible(holder.getBinding().tvFriendBefore)
        }
    }

    /**
     * True for an old server or when the bean carries neither content_type nor canceled_count. For
     * example, on a new server, content_type "pending" with an empty canceled_count gives false,
     * so the newer status-sentence UI is used.
     */
    fun useOldUi(notificationBean: NotificationBean): Boolean {
        return (AppConfigManager.getInstance().isOldServer
                || (0 == notificationBean.content_type.length && 0 == notificationBean.canceled_count.length))
    }

    /**
     * There are two routes. With web reports enabled, the URL depends on status: "pending" and
     * "platform_pending" open the pending page for detail_id. Any other status opens the peer
     * list, with type "account" for a user target or "group" otherwise, plus the server's
     * enterpriseId and the bean's receiver. Without web reports, an old server opens
     * ComplaintDetailsActivity and a new one NewComplaintListActivity, passing the message's
     * uniqueId under "message.prop.id".
     */
    private fun openComplaintPage(chatMessage: ChatMessage, context: Context) {
        if (AppConfig.useWebReport()) {
            val status = chatMessage.notificationBean.content_type
            val type = if (chatMessage.notificationBean.target_type == "user") "account" else "group"
            val url = if (status == "pending" || status == "platform_pending") {
                AppConfig.ReportPending() + "reportId=" + chatMessage.notificationBean.detail_id
            } else {
                AppConfig.ReportPeerList() + "type=" + type + "&orgId=" + AppConfigManager.getInstance()
                    .server.enterpriseId + "&targetId=" + chatMessage.notificationBean.receiver
            }
            // The web page is started with the adapter's mContext, while the activity branch below
            // uses the row's context.
            AkeyChatUtils.startWebActivityForReport(url, mContext)
        } else {
            val intent = if (AppConfigManager.getInstance().isOldServer) {
                Intent(context, ComplaintDetailsActivity::class.java)
            } else {
                Intent(context, NewComplaintListActivity::class.java)
            }
            intent.putExtra("message.prop.id", chatMessage.uniqueId)
            context.startActivity(intent)
        }
    }
}
