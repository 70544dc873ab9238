/*
 * Shows the files and folders of one chat message as rows, with icon, name, size, time and a
 * sender line, and lets the user pick rows. The caller turns choose mode on or off and flips each
 * item's isSelect flag itself. It then calls notifyItemChanged(item) so that selectedCount follows
 * the flags. selectedItems and removeSelectedItems read and shrink the same list that
 * onBindViewHolder draws from. The sender line depends on whether chatMessage is a group chat or a
 * one-to-one chat, and who sent the file.
 */
package app.im.ui.view

import app.im.DrawableResources2
import app.im.LayoutResources
import app.im.ResourceIds
import app.im.StringResources
import ak.im.module.ChatMessage
import ak.im.module.FolderPreviewItem
import im.sdk.manager.GlideImageManager
import im.sdk.manager.GroupManager
import im.sdk.manager.UserManager
import im.utils.FileUtil
import im.utils.ResourceUtils
import im.utils.TimeUtils
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.ViewUtils

/**
 * The list is not copied, so it is the caller's own list, and removeSelectedItems changes that
 * list. chatMessage is read at every bind to pick the group or one-to-one sender text.
 */
class FolderPreviewAdapter(
    private val context: Context,
    private val list: MutableList<FolderPreviewItem>,
    val chatMessage: ChatMessage
) : RecyclerView.Adapter<FolderPreviewAdapter.FolderPreviewViewHolder>() {

    /**
     * Nothing in this class sets it, so it stays false and rows sent by me show the "from me"
     * text, not the "sent to" text.
     */
    private var showUserName: Boolean = false
    /**
     * Read at bind time: when true every row shows a select icon, when false the icon is gone.
     */
    var isSelectMode: Boolean = false
    /**
     * One listener is shared by every row's file view.
     */
    var mClickListener: View.OnClickListener? = null

    /**
     * A running count kept by notifyItemChanged(item), not recounted from the list.
     */
    var selectedCount: Int = 0

    /**
     * Resets the count to zero but leaves every item's isSelect flag as it is. The full refresh
     * makes every visible row re-bind and show its select icon.
     */
    fun enterChooseMode() {
        this.isSelectMode = true
        selectedCount = 0
        notifyDataSetChanged()
    }

    fun exitChooseMode() {
        this.isSelectMode = false
        selectedCount = 0
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Must be called once after each change to item.isSelect, because the count moves by the
     * flag's new value. Example: after flipping to true, 2 becomes 3; after flipping to false, 3
     * becomes 2, and 0 stays 0.
     */
    fun notifyItemChanged(item: FolderPreviewItem) {
        val pos = list.indexOf(item)
        if (item.isSelect) {
            selectedCount++
        } else {
            if (selectedCount > 0) selectedCount--
        }
        // An item that is not in the list (pos -1) still changes the count but redraws no row.
        if (pos >= 0) notifyItemRangeChanged(pos, 1)
    }

    /**
     * removeAll matches by equals, and selectedCount is left as it was.
     */
    fun removeSelectedItems(willRemove:ArrayList<FolderPreviewItem>){
        list.removeAll(willRemove)
        notifyDataSetChanged()
    }

    /**
     * Builds a new list on each call, in list order, with the items whose isSelect is true.
     */
    fun selectedItems(): ArrayList<FolderPreviewItem> {
        val arr = ArrayList<FolderPreviewItem>()
        list.filter { it.isSelect }.forEach(arr::add)
        return arr
    }

    override fun onBindViewHolder(holder: FolderPreviewViewHolder, position: Int) {
        val folderPreviewItem = list[position]
        holder.fileView?.setOnClickListener(mClickListener)
        // Storing the item as the row's tag lets code that holds the row view get back to the
        // bound item.
        holder.itemView.setTag(folderPreviewItem)

        holder.fileTime!!.text = TimeUtils.getDisplayTime(context, folderPreviewItem.timestamp.toString())
        // Names are compared on the part of an address before the first "@". For example,
        // "alice@host" gives "alice", and "bob@" gives "bob" once the trailing empty piece is
        // dropped.
        val userMe = UserManager.getInstance().userMe
        // user name part of the sender's address
        val fromUserName = folderPreviewItem.from.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]

        // Group chat: the sender line is always shown. Its text is blanked first and filled only
        // when both the group and the member are found.
        if ("group" == chatMessage.chatType) {
            ViewUtils.visible(holder.fileFrom)
            // The group is looked up by the simple name of the chat's own address, not by the
            // sender's address.
            val group =
                GroupManager.getInstance().getGroupBySimpleName(chatMessage.with.split("@".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()[0])
            holder.fileFrom!!.text = ""
            if (group != null) {
                // My own files get the "from me" text even in a group, with no member lookup.
                if (fromUserName == userMe.name) {
                    holder.fileFrom!!.text = ResourceUtils.getString(context,StringResources.file_from_me)
                } else {
                    // A sender who is not a member of the group leaves the line blank.
                    val member = group.getMemberByName(fromUserName)
                    if (member != null) {
                        holder.fileFrom!!.text =
                            String.format(
                                ResourceUtils.getString(context,StringResources.file_from_user),
                                member.displayName
                            )
                    }
                }
            }
        } else {
                // In a chat with myself the sender line is hidden entirely.
                if (chatMessage.with.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0] == userMe.name) {
                    ViewUtils.gone(holder.fileFrom)
                } else {
                    ViewUtils.visible(holder.fileFrom)
                    if (fromUserName == userMe.name) {
                        // When set, my own file is labelled with the chat partner's contact name.
                        // The text is blanked if that contact is not found.
                        if (showUserName) {
                            val user = UserManager.getInstance()
                                .getUserIncontacters(chatMessage.with.split("@".toRegex()).dropLastWhile { it.isEmpty() }
                                    .toTypedArray()[0])
                            if (user != null) {
                                holder.fileFrom!!.text = String.format(
                                    ResourceUtils.getString(context,StringResources.file_send_user),
                                    user.displayName
                                )
                            } else {
                                holder.fileFrom!!.text = ""
                            }
                        } else {
                            holder.fileFrom!!.text = ResourceUtils.getString(context,StringResources.file_from_me)
                        }
                    } else {
                        // A file from the other side shows the contact's display name, or a blank
                        // line if they are not a contact.
                        val user = UserManager.getInstance().getUserIncontacters(fromUserName)
                        if (user != null) {
                            holder.fileFrom!!.text = String.format(
                               ResourceUtils.getString(context,StringResources.file_from_user),
                               user.displayName
                            )
                        } else {
                            holder.fileFrom!!.text = ""
                        }
                    }
                }

        }
        // Views are recycled, so each bind must set both the visibility and the icon to clear the
        // last row's state.
        if (isSelectMode){
            ViewUtils.visible(holder.select)
            if (folderPreviewItem.isSelect){
                holder.select!!.setImageResource(DrawableResources2.ic_user_selected)
            }
            else{
                holder.select!!.setImageResource(DrawableResources2.ic_user_unselect)
            }
        }
        else{
            ViewUtils.gone(holder.select)
        }

        // A folder gets the folder icon, and its size text is set but hidden. A file gets an icon
        // chosen by its type and shows its size.
        if (folderPreviewItem.isFolder){
            GlideImageManager.getInstance().displayResourceImage(holder.fileIcon, DrawableResources2.icon_file_folder)
            holder.fileSize?.text = FileUtil.longSizeToStr(folderPreviewItem.size)
            ViewUtils.gone(holder.fileSize)
        }
        else{
            GlideImageManager.getInstance().displayResourceImage(holder.fileIcon,FileUtil.getImageResId(folderPreviewItem.type))
            holder.fileSize?.text = FileUtil.longSizeToStr(folderPreviewItem.size)
            ViewUtils.visible(holder.fileSize)
        }

        holder.fileName?.text = folderPreviewItem.fileName
    }

    /**
     * Inflates with attachToRoot false, because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderPreviewViewHolder {
        val inf = LayoutInflater.from(context)
        val itemView = inf.inflate(LayoutResources.folder_preview_item, parent, false)
        return FolderPreviewViewHolder(itemView)
    }

    /**
     * Finds the child views once when the holder is created, so binding does not search the view
     * tree each time.
     */
    inner class FolderPreviewViewHolder(itView: View) : RecyclerView.ViewHolder(itView) {
        var select: ImageView? = null
        var fileIcon: ImageView? = null
        var fileName: TextView? = null
        var fileFrom: TextView? = null
        var fileSize: TextView? = null
        var fileTime: TextView? = null
        var fileView: View? = null

        init {
            select = itView.findViewById(ResourceIds.select_img)
            fileIcon = itView.findViewById(ResourceIds.file_icon_img)
            fileName = itView.findViewById(ResourceIds.file_name)
            fileFrom = itView.findViewById(ResourceIds.file_from)
            fileSize = itView.findViewById(ResourceIds.file_size)
            fileTime = itView.findViewById(ResourceIds.file_time)
            fileView = itView.findViewById(ResourceIds.file_view)
        }
    }

}
