/*
 * Shows an avatar and nickname for each user name, looking up the user from UserManager at bind
 * time. One shared avatar click listener is attached to every row, and the row's User is put in
 * the avatar tag for the listener to read.
 */
package app.adapter

import ak.im.module.User
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.im.ResourceIds
import app.im.ResourceIds2
import im.sdk.manager.GlideImageManager
import im.sdk.manager.UserManager

class UserAvatarAdapter(private val context: Context,private val userNames: List<String>,val showName:Boolean = true) : RecyclerView.Adapter<UserAvatarAdapter.UserViewHolder>() {
    private var avatarClickListener : View.OnClickListener? = null
    val userManger: UserManager = UserManager.getInstance()
    override fun getItemCount(): Int {
        return userNames.size
    }

    fun setAvatarOnClickListener(onClickListener: View.OnClickListener){
        avatarClickListener = onClickListener
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        // A name with no matching user gives null, so the avatar is loaded with a null name and
        // the nickname text is cleared.
        val user: User? = userManger.getUserInfoByName(userNames[position])
        GlideImageManager.getInstance().displayUserAvatar(user?.name,holder.ivAvatar)
        holder.tvName.text = user?.nickName
        // The tag holds null when the lookup finds no user.
        holder.ivAvatar.tag = user
        holder.ivAvatar.setOnClickListener(avatarClickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val view = LayoutInflater.from(context).inflate(ResourceIds2.item_cc_user,parent,false)
        return UserViewHolder(view)
    }

    /**
     * Finds the avatar and name views once, when the holder is created.
     */
    class UserViewHolder constructor(itemView: View) :RecyclerView.ViewHolder(itemView) {
        val ivAvatar : ImageView
        val tvName: TextView

        init {
            ivAvatar = itemView.findViewById(ResourceIds.iv_avatar)
            tvName = itemView.findViewById(ResourceIds.tv_name)
        }
    }
}
