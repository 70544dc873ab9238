/*
 * Binds a list of chat messages to rows of a file-management list, each showing an icon, a name or
 * title, the sender line, a time and a type-dependent status such as download state or size.
 * getView reuses rows through FileViewHolder, resets the progress and read-only views, then fills
 * the sender line by chat type and the body by message type. Two pieces of state persist across
 * calls: selectedStates, handed to each row's ExpandableTextView by position, and the caller's map
 * of selected messages keyed by uniqueId, which drives the checkmarks while isNeedShowSelect is
 * on. Callers change list and then call notifyDataSetChanged so new positions get an entry in
 * selectedStates.
 */
package ak.im.ui.view

import android.content.Context
import android.text.TextUtils
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import ak.im.module.ChatMessage
import ak.im.module.IMMessage
import app.im.ColorRes2
import app.im.DrawableResources2
import app.im.ResourceIds
import app.im.ResourceIds2
import app.im.StringResourceIds
import app.ui.callback.MessageClickListener
import app.ui.util.ViewUtils
import codec.StringHelper
import com.ms.square.android.expandabletextview.ExpandableTextView
import im.sdk.manager.GlideImageManager
import im.sdk.manager.GroupManager
import im.sdk.manager.UserManager
import im.utils.FaceConversionUtil
import im.utils.Log
import im.utils.ResourceUtils
import im.utils.StringUtils
import im.utils.TimeUtils

/**
 * Both the message list and the selection map are kept as the same objects the caller passed in,
 * so the caller and the adapter see each other's changes to them.
 */
class AttachFileAdapter(private val context: Context, list: MutableList<ChatMessage>,mSelectedChatMsgs:HashMap<String,ChatMessage>):BaseAdapter() {
    private val tag = "AttachFileManageAdapter"
    /**
     * Exposed so callers can add or remove messages; getCount and getView read it directly on
     * every call.
     */
    val list = list
    /**
     * Keyed by list position and passed to ExpandableTextView.setText with that position, so each
     * row keeps its own expanded or collapsed state when views are recycled; notifyDataSetChanged
     * grows it to match the list.
     */
    private val selectedStates = SparseBooleanArray(list.size)
    /**
     * Switching selection mode on or off always empties the shared selection map, so a new
     * selection starts with nothing checked.
     */
    var isNeedShowSelect:Boolean = false
    set(value) {
        field = value
        mSelectedChatMsgs.clear()
    }
    /**
     * The adapter only reads this map (to draw checkmarks) and clears it when isNeedShowSelect is
     * set; adding and removing entries happens outside this class.
     */
    private val mSelectedChatMsgs = mSelectedChatMsgs
    init {
        for (i in 0 until selectedStates.size()) {
            selectedStates.put(i, true)
        }

    }


    /**
     * 加载名片头像，无头像地址时按名片类型取默认头像
     */
    private fun loadCardAvatar(card: IMMessage.CardInfo?, avatarView: ImageView?) {
        // With an empty avatarUrl, a "single" card gets the female default icon only when the
        // looked-up user's gender is "Female" and the male icon otherwise, including when the user
        // is unknown; a "group" card gets the group icon, and any other card type leaves the
        // ImageView unchanged.
        if (avatarView != null && card != null) {
            if (TextUtils.isEmpty(card.avatarUrl)) {
                if ("single" == card.cardType) {
                    val info = UserManager.getInstance().getUserInfoByName(card.name, true, false)
                    if (info != null) {
                        if ("Female" == info.getGender()) {
                            avatarView.setImageResource(GlideImageManager.getInstance().getFemaleDefaultIcon())
                        } else {
                            avatarView.setImageResource(GlideImageManager.getInstance().getMaleDefaultIcon())
                        }
                    } else {
                        avatarView.setImageResource(GlideImageManager.getInstance().getMaleDefaultIcon())
                    }
                } else if ("group" == card.cardType) {
                    avatarView.setImageResource(GlideImageManager.getInstance().getGroupDefaultIcon())
                }
            } else {
                // A non-empty URL is handed to GlideImageManager together with the card type and
                // name, which it uses to pick how the avatar is shown.
                val avatarUrl = card.avatarUrl
                GlideImageManager.getInstance().displayAvatar(card.cardType, avatarUrl, avatarView, card.name)
            }
        } else {
            Log.w(tag, "some var is null set card avatarUrl failed,card:" + card)
        }
    }

    private var inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Only affects single chats where the current user sent the message: true shows "sent to" the
     * peer, false shows "from me".
     */
    private var showSendTo:Boolean = false
    private var clickListener:MessageClickListener?=null
    private var longClickListener:View.OnLongClickListener?=null

    /**
     * Returns the same map the adapter reads, not a copy.
     */
    fun getmSelectedChatMsgs(): HashMap<String, ChatMessage> {
        return mSelectedChatMsgs
    }

    fun setShowSendTo(showSendTo: Boolean) {
        this.showSendTo = showSendTo
    }

    fun setClickListener(clickListener: MessageClickListener) {
        this.clickListener = clickListener
    }

    fun setLongClickListener(l: View.OnLongClickListener) {
        longClickListener = l
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): Any {
        return list[position]
    }

    /**
     * Ids are just positions, so they are not stable across list changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Builds or reuses a row, then fills the sender line from chatType and the content from the
     * message type; every view that one branch hides or changes is set again by the others, since
     * a recycled row carries the state of whatever message it showed before.
     */
    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View? {
        val viewHolder: FileViewHolder
        val chatMessage = list[position]
        var view: View? = convertView
        if (view == null) {
            viewHolder = FileViewHolder()
            // Inflated without a parent, so the item layout's own layout parameters from its root
            // are not applied against viewGroup.
            view = inflater.inflate(ResourceIds2.attach_file_manage_item, null)
            viewHolder.select = view?.findViewById<ImageView>(ResourceIds.select_img)
            viewHolder.fileIcon = view.findViewById<ImageView>(ResourceIds.file_icon_img)
            viewHolder.fileName = view.findViewById<ExpandableTextView>(ResourceIds.file_name)
            viewHolder.fileFrom = view.findViewById<TextView>(ResourceIds.file_from)
            viewHolder.fileDownloadState = view.findViewById<TextView>(ResourceIds.file_download_state)
            viewHolder.fileSize = view.findViewById<TextView>(ResourceIds.file_size)
            viewHolder.fileReadStatus = view.findViewById<TextView>(ResourceIds.only_read_status)
            viewHolder.fileTime = view.findViewById<TextView>(ResourceIds.file_time)
            viewHolder.progressBar = view.findViewById<ProgressBar>(ResourceIds.download_progress)
            viewHolder.progressShow = view.findViewById<TextView>(ResourceIds.download_progress_txt)
            viewHolder.downloadPLayout = view.findViewById(ResourceIds.download_progress_layout)
            viewHolder.fileView = view.findViewById(ResourceIds.file_view)
            view.setTag(viewHolder)
        } else {
            // Every view this adapter creates carries a FileViewHolder tag, so the cast holds for
            // convertView.
            viewHolder = view.tag as AttachFileAdapter.FileViewHolder
        }
        // Reset before binding because a recycled row may still show the read-only label or
        // progress of an earlier message.
        ViewUtils.gone(viewHolder.fileReadStatus)
        if (viewHolder.progressBar != null) {
            viewHolder.progressBar!!.progress = 0
        }
        if (viewHolder.progressShow != null) {
            viewHolder.progressShow!!.text = "0"
        }
        ViewUtils.gone(viewHolder.progressBar)
        ViewUtils.gone(viewHolder.progressShow)
        if (viewHolder.fileTime != null) {
            viewHolder.fileTime!!.text = TimeUtils.getDisplayTime(context, chatMessage.timestamp)
        }
        val userMe = UserManager.getInstance()
                .userMe

        val peer = chatMessage.with
        // Both addresses are compared by the name before the first "@", e.g. "alice@host" gives
        // "alice".
        val from = chatMessage.from
        // 取 "@" 之前的名字
        val fromname = from.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]

        // In single chats "with" is the peer, so a peer name equal to the current user's name
        // means a chat with oneself, and the sender line is hidden.
        if ("single" == chatMessage.chatType) {
            val recvName = peer!!.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
            if (recvName == userMe.name) {
                ViewUtils.gone(viewHolder.fileFrom)
            } else {
                ViewUtils.visible(viewHolder.fileFrom)

                if (fromname == userMe.name) {
                    if (showSendTo) {

                        // When the peer is not in contacts the line is set to empty text rather
                        // than left with a previous row's value.
                        val sendUser = UserManager.getInstance()
                                .getUserIncontacters(peer.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0])
                        if (sendUser != null) {
                            if (viewHolder.fileFrom != null)
                                viewHolder.fileFrom!!.text = String.format(ResourceUtils.getString(context, StringResourceIds.file_send_user),
                                        sendUser.displayName)
                        } else {
                            viewHolder.fileFrom?.text = ""
                        }


                    } else {
                        viewHolder.fileFrom?.text = ResourceUtils.getString(context, StringResourceIds.file_from_me)
                    }
                } else {
                    // Messages from the other party are labelled with the contact's display name,
                    // or left blank if they are not a contact.
                    val user = UserManager.getInstance()
                            .getUserIncontacters(fromname)

                    if (user != null) {
                        if (viewHolder.fileFrom != null)
                            viewHolder.fileFrom!!.text = String.format(ResourceUtils.getString(context, StringResourceIds.file_from_user),
                                    user.displayName)
                    } else {
                        viewHolder.fileFrom?.text = ""
                    }

                }
            }
        } else if ("group" == chatMessage.chatType) {
            // For groups the sender is resolved first among the group's members, then among all
            // known users, and finally shown with a single space in place of a name; if the group
            // itself is not found the line is blank.
            ViewUtils.visible(viewHolder.fileFrom)
            val group = GroupManager.getInstance()
                    .getGroupBySimpleName(peer!!.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0])
            if (group != null) {
                if (fromname == userMe.name) {
                    viewHolder.fileFrom?.text = ResourceUtils.getString(context, StringResourceIds.file_from_me)
                } else {
                    val user = group.getMemberByName(fromname)

                    if (user != null) {
                        if (viewHolder.fileFrom != null)
                            viewHolder.fileFrom!!.text = String.format(ResourceUtils.getString(context, StringResourceIds.file_from_user),
                                    user.displayName)
                    } else {
                        val sendUser = UserManager.getInstance()
                                .getUserInfoByName(fromname)
                        if (sendUser != null) {
                            if (viewHolder.fileFrom != null)
                                viewHolder.fileFrom!!.text = String.format(ResourceUtils.getString(context, StringResourceIds.file_from_user),
                                        sendUser.displayName)
                        } else {
                            if (viewHolder.fileFrom != null)
                                viewHolder.fileFrom!!.text = String.format(ResourceUtils.getString(context, StringResourceIds.file_from_user), " ")
                        }
                    }
                }
            } else {
                viewHolder.fileFrom?.text = ""
            }
        } else {
            // Any other chat type leaves the sender line as it was on the reused row.
            Log.w(tag, "error.msgType is not single or group.")
        }

        val msgType = chatMessage.type
        val attachment = chatMessage.attachment
        // Every non-text message with an attachment lands here, whatever its type, so the card,
        // article and webpage branches below only run for messages without an attachment.
        if ("text" != msgType && attachment != null) {
            // The label depends on type: e.g. an image of 640 by 480 is labelled with its width
            // and height, audio with its length, and any other type with the folder name for
            // directories, else the filename, else a "can't get file name" string.
            val msgText: String = when (msgType) {
                "image" -> ResourceUtils.getString(context, StringResourceIds.img_msg_x, attachment.width, attachment.height)
                "audio" -> {
                    viewHolder.fileIcon?.setImageResource(DrawableResources2.icon_file_music)
                    String.format(ResourceUtils.getString(context, StringResourceIds.audio_msg_x), attachment.audioLength)
                }
                "video" -> ResourceUtils.getString(context, StringResourceIds.video_msg_x)
                else -> (if (chatMessage.isDirectory) attachment.folderName else if (!TextUtils.isEmpty(attachment.filename)) attachment.filename else ResourceUtils.getString(context, StringResourceIds.cant_get_file_name))!!
            }

            // Called after the audio branch above has already set an icon, so what the row finally
            // shows is left to refreshFileIcon.
            GlideImageManager.getInstance().refreshFileIcon(chatMessage, viewHolder.fileIcon, false)
            viewHolder.fileName?.setText(msgText, selectedStates, position)
            // Only the exact statuses "undownload" and "download" show a colored status label; any
            // other value hides it.
            if ("undownload" == attachment.fileStatus) {
                viewHolder.fileDownloadState?.text = ResourceUtils.getString(context, StringResourceIds.file_undownload)
                viewHolder.fileDownloadState?.setTextColor(context.resources.getColor(ColorRes2.un_download))
                ViewUtils.visible(viewHolder.fileDownloadState)
            } else if ("download" == attachment.fileStatus) {
                viewHolder.fileDownloadState?.text = ResourceUtils.getString(context, StringResourceIds.file_downloaded)
                viewHolder.fileDownloadState?.setTextColor(context.resources.getColor(ColorRes2.had_download))
                ViewUtils.visible(viewHolder.fileDownloadState)
            } else {
                ViewUtils.gone(viewHolder.fileDownloadState)
            }
            ViewUtils.visible(viewHolder.fileSize)
            if (attachment.fileSize != null)
                viewHolder.fileSize?.text = attachment.fileSize
            else
                viewHolder.fileSize?.text = ResourceUtils.getString(context, StringResourceIds.cant_get_file_size)

            // Set in both directions so a reused row does not keep a read-only label from another
            // message.
            viewHolder.fileReadStatus?.visibility = if (attachment.isReadOnly) View.VISIBLE else View.GONE

        } else if ("text" == msgType) {
            // Text messages show no size, a gray "text" label and the document icon.
            ViewUtils.gone(viewHolder.fileSize)
            ViewUtils.visible(viewHolder.fileDownloadState)
            viewHolder.fileDownloadState?.text = ResourceUtils.getString(context, StringResourceIds.msg_txt)
            viewHolder.fileDownloadState?.setTextColor(context.resources.getColor(ColorRes2.gray))
            // Emoji codes in the content are converted to images before display.
            viewHolder.fileName?.setText(FaceConversionUtil.getExpressionString(viewGroup.context, chatMessage.content, 60), selectedStates, position)
            viewHolder.fileIcon?.setImageResource(DrawableResources2.icon_file_docu)
        } else if ("card" == msgType) {
            // For cards the sender line is reused to show the card's akeyId, overriding the sender
            // text set above, and is hidden when akeyId is empty.
            ViewUtils.gone(viewHolder.fileSize)
            ViewUtils.visible(viewHolder.fileDownloadState)
            ViewUtils.visible(viewHolder.fileFrom)
            viewHolder.fileDownloadState?.text = ResourceUtils.getString(context, StringResourceIds.card_msg)
            viewHolder.fileDownloadState?.setTextColor(context.resources.getColor(ColorRes2.gray))
            val card = chatMessage.cardInfo
            viewHolder.fileName?.setText(card.nickname, selectedStates, position)
            if (!StringUtils.isEmptyString(card.akeyId)) {
                viewHolder.fileFrom?.text = card.akeyId
            } else {
                ViewUtils.gone(viewHolder.fileFrom)
            }
            loadCardAvatar(card, viewHolder.fileIcon)
        } else if ("articles" == msgType) {
            // Articles show the article title, a gray channel-article label and the article image,
            // loaded with the image_loading color as a placeholder.
            ViewUtils.gone(viewHolder.fileSize)
            viewHolder.fileName?.setText(chatMessage.articleTitle, selectedStates, position)
            ViewUtils.visible(viewHolder.fileDownloadState)
            viewHolder.fileDownloadState?.text = ResourceUtils.getString(context, StringResourceIds.channel_article)
            viewHolder.fileDownloadState?.setTextColor(context.resources.getColor(ColorRes2.gray))

            GlideImageManager.getInstance().displayImage(chatMessage.articleImg, ColorRes2.image_loading, viewHolder.fileIcon)

        }else if ("webpage"==msgType){
            // With no share info the title is empty and the icon is not reloaded; the size view
            // holds the "share web" label instead of a size.
            val share = chatMessage.shareInfo
             ViewUtils.gone(viewHolder.fileDownloadState)
            val title = if (share != null) {
                GlideImageManager.getInstance().displayImage(share.webLogoUrl, ColorRes2.image_loading,
                        viewHolder.fileIcon)
                share.title
            } else StringHelper.getEmptyString()
            viewHolder.fileName?.setText(title,selectedStates,position)
            ViewUtils.visible(viewHolder.fileSize)
            viewHolder.fileSize?.setText(ResourceUtils.getString(context,StringResourceIds.share_web))
        }

        // Applied to every row, so card avatars, article images and file icons are all stretched
        // to fill the icon view.
        viewHolder.fileIcon?.scaleType= ImageView.ScaleType.FIT_XY

        // The checkmark state comes from the shared map, so after the caller changes the map, a
        // data-set refresh is needed for the rows to update.
        if (isNeedShowSelect) {
            ViewUtils.visible(viewHolder.select)
            if (mSelectedChatMsgs.containsKey(chatMessage.uniqueId))
                viewHolder.select?.setImageResource(DrawableResources2.ic_user_selected)
            else
                viewHolder.select?.setImageResource(DrawableResources2.ic_user_unselect)
        }else{
            ViewUtils.gone(viewHolder.select)
        }
        // Every row shares the same listeners; the plain tag holds the position and the keyed tag
        // holds the message, which lets a listener tell which row was clicked without asking the
        // adapter.
        viewHolder.fileView?.setOnClickListener(clickListener)
        viewHolder.fileView?.setOnLongClickListener(longClickListener)
        viewHolder.fileView?.setTag(position)
        viewHolder.fileView?.setTag(ResourceIds.tag_chat_message, chatMessage)

        return view
    }

    /**
     * Caches the row's child views once at inflation so getView avoids repeated findViewById
     * calls; stored as the row view's tag.
     */
    inner class FileViewHolder {
        internal var select: ImageView? = null
        internal var fileIcon: ImageView? = null
        internal var fileName: ExpandableTextView? = null
        internal var fileFrom: TextView? = null
        var fileDownloadState: TextView? = null
            internal set
        internal var fileSize: TextView? = null
        internal var fileTime: TextView? = null
        /*
		 * 是否是只读文件
		 */
        internal var fileReadStatus: TextView? = null

        /**
         * Readable from outside the class but only settable inside the module.
         */
        var progressBar: ProgressBar? = null
            internal set
        var progressShow: TextView? = null
            internal set
        internal var downloadPLayout: View? = null
        internal var fileView: View? = null
    }
    /**
     * Before notifying, adds a true entry for each position the list gained, e.g. 3 stored states
     * and 5 messages puts entries for positions 3 and 4; it never removes entries when the list
     * shrinks.
     */
    override fun notifyDataSetChanged() {
        var size = selectedStates.size()
        val msgsize = list.size
        if (size != msgsize) {
            if (size < msgsize) {
                while (size < msgsize) {
                    selectedStates.put(size, true)
                    size++
                }
            }
        }
        super.notifyDataSetChanged()
    }
    /**
     * Removes at most one message, the first whose uniqueId matches, and does not notify, so
     * callers must call notifyDataSetChanged afterwards.
     */
    fun removeMessageByUid(uid: String) {
        if (TextUtils.isEmpty(uid)) {
            Log.w(tag, "uid is null")
            return
        }
        for (msg in list) {
            if (uid == msg.getUniqueId()) {
                // Returning right after the removal stops the for-loop before its iterator is used
                // again on the list it just changed.
                list.remove(msg)
                return
            }
        }
    }
}
