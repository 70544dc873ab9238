/*
 * Shows a row of user avatars capped at maxCount, followed by one add slot while the list is below
 * the cap. getItemCount and onBindViewHolder both treat the position equal to the list size as
 * that add slot. The add, delete and avatar listeners are assigned from outside, and the row's
 * User is stored as the view tag for delete and avatar taps. The adding and removing methods
 * change mList and then notify the adapter, so the add slot and the delete buttons are redrawn.
 */
package app.adapter

import app.im.DrawableRes2
import app.im.IdRes2
import app.im.LayoutRes2
import ak.im.module.User
import im.sdk.manager.GlideImageManager
import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.ViewUtils

class EditableUserAvatarAdapter(
    private val mContext: Context,
    val mList: MutableList<User>,
    private val maxCount: Int,
    private val showNickName: Boolean = false
) : RecyclerView.Adapter<EditableUserAvatarAdapter.AvatarViewHolder>() {

    //删除点击事件
    var deleteClick: View.OnClickListener? = null
    //添加点击事件
    var addClick: View.OnClickListener? = null
    //查看头像
    var checkInfo: View.OnClickListener? = null
    //禁止删除第一位
    var forbiddenFirstBeDeleted: Boolean = false
    //编辑模式
    var isEditingMode: Boolean = true

    /**
     * With maxCount 3, two users give 2 + 1 = 3 rows with the add slot last, and three users give
     * 3 rows with no add slot. A list longer than maxCount is cut to its first maxCount users.
     */
    override fun getItemCount(): Int {
        return if (mList.size < maxCount) {
            mList.size + 1
        } else {
            maxCount
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: AvatarViewHolder, position: Int) {
        if (maxCount > mList.size && position == mList.size) {//最后一个，设置为加号
            GlideImageManager.getInstance().displayResourceImage(holder.iv, DrawableRes2.ic_workflow_add_user)
            ViewUtils.gone(holder.minus)
            ViewUtils.gone(holder.tvName)
            holder.iv.setOnClickListener(addClick)
            ViewUtils.visible(holder.iv)
        } else {
            val user = mList[position]
            GlideImageManager.getInstance().displayUserAvatar(user, holder.iv)
            if(showNickName){
                ViewUtils.visible(holder.tvName)
                holder.tvName.text = user.nickName
            }
            // Outside editing mode the delete button and its listener are removed, so a recycled
            // holder cannot delete.
            if (isEditingMode) {//编辑模式
                ViewUtils.visible(holder.minus)
                holder.minus.setOnClickListener(deleteClick)
                holder.minus.tag = user
                holder.iv.setOnClickListener(checkInfo)
                holder.iv.tag = user
            } else {
                ViewUtils.gone(holder.minus)
                holder.minus.setOnClickListener(null)
            }
            // When forbiddenFirstBeDeleted is set, the last remaining user cannot be removed
            // through the delete button.
            if (mList.size == 1 && forbiddenFirstBeDeleted) {
                ViewUtils.gone(holder.minus)
            }
        }
    }

    fun addSomeUsers(users: List<User>) {
        for (user: User in users) {
            // Users past the cap are dropped without error, and duplicates are not filtered.
            if (mList.size < maxCount) {
                mList.add(user)
            }
        }
        notifyDataSetChanged()
    }

    fun clearAllData() {
        mList.clear()
        notifyDataSetChanged()
    }

    fun deleteAllUser() {
        mList.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvatarViewHolder {

        val itemView = LayoutInflater.from(mContext).inflate(LayoutRes2.user_single_item, parent, false)
        return AvatarViewHolder(itemView)
    }

    /**
     * 删除一个用户
     *
     * @param u User
     */
    fun deleteItemByPosition(u: User) {
        // The lookup goes by User equality. A user not in the list removes nothing. A full list
        // that drops one user gets its add slot back at the end.
        val posi = mList.indexOf(u)
        if (posi >= 0) {
            mList.removeAt(posi)
            notifyItemRemoved(posi)
            if (mList.size == maxCount - 1) notifyItemInserted(mList.size)
        }
        // notifyItemRemoved does not rebind the other rows, so when the list may have shrunk to
        // one user, a full refresh reapplies the rule that hides that user's delete button.
        if (forbiddenFirstBeDeleted && mList.size <= 2) {
            notifyDataSetChanged()
        }
    }

    fun getCurrentUserNameList(): ArrayList<String> {
        val name = ArrayList<String>()
        for (u in mList) {
            name.add(u.name)
            // Stops once maxCount names are collected, matching the users the adapter shows.
            if (maxCount == name.size) {
                break
            }
        }
        return name
    }

    class AvatarViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iv: ImageView
        val tvName: TextView
        val minus: ImageView

        init {
            iv = itemView.findViewById(IdRes2.iv)
            tvName = itemView.findViewById(IdRes2.tv_name)
            minus = itemView.findViewById(IdRes2.iv_minus)
        }

    }
}
