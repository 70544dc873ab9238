/*
 * Fills one member-row layout from one of two sources: group members from the member list activity
 * (type 1) or plain users from the block-member fragment (type 2). Each secondary constructor sets
 * type and fills only the fields its mode reads. The bind code reads those fields with non-null
 * assertions, so an adapter must be built with the matching constructor. Group rows show badges,
 * the ban icon, role identification and last-seen status, and a click opens a profile. User rows
 * show only the avatar and nickname, and their more button is routed to the fragment.
 */
package app.adapter

import app.im.ColorResources
import app.im.LayoutResources
import app.im.ResourceIds
import app.im.StringResourceIds
import ak.im.module.Group
import ak.im.module.GroupUser
import ak.im.module.User
import im.sdk.manager.AppConfigManager
import im.sdk.manager.GlideImageManager
import im.sdk.manager.RoleManager
import im.sdk.manager.UserManager
import ak.im.ui.activity.NewGroupMemberListActivity
import ak.im.ui.activity.NewUserInfoActivity
import ak.im.ui.activity.ProfileActivity
import im.utils.Log
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.config.AppConfig
import app.display.DisplayNameHelper
import app.talbevo.ui.BlockMemberFragment
import app.ui.util.gone
import app.ui.util.visible
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 群聊成员列表适配器
 */
class GroupMemberAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object

    var content: NewGroupMemberListActivity? = null
    var list: List<GroupUser>? = null
    var mGroup: Group? = null
    var isMember: Boolean? = null
    /**
     * A value of 1 reads from list and any other value reads from userList; the no-arg constructor
     * leaves 0, so userList must be set before the adapter is used.
     */
    var type: Int = 0
    /**
     * This is computed once in the group constructor from the current user's jid, and it only
     * decides whether the more button may be hidden.
     */
    var isManager = false
    var fragment: BlockMemberFragment? = null
    var userList: ArrayList<User>? = null

    override fun getItemCount(): Int {
        return if (type == 1) list!!.size else userList!!.size
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val memberViewHolder = holder as MemberViewHolder
        if (type == 1) {
            val groupUser = list!![position]
            val user = groupUser.user
            with(memberViewHolder) {
                nameV.text = DisplayNameHelper.getUserDisplayNameWithGroupProhibit(groupUser, mGroup!!)
                // The ban icon follows the group's banned-speaker set by member name, but it is
                // then forced hidden when the viewer is not a member.
                banV.visibility = if (mGroup!!.banSpeakMembers
                        .contains(groupUser.name)
                ) View.VISIBLE else View.GONE
                if (!isMember!!) {
                    banV.gone()
                }
                // Owner is tested first, so a member who passes both checks shows only the owner
                // badge.
                if (mGroup!!.isOwner(groupUser.jid)) {
                    ownerV.visible()
                    managerV.gone()
                } else if (mGroup!!.isOwnerOrManager(groupUser.jid)) {
                    ownerV.gone()
                    managerV.visible()
                } else {
                    managerV.gone()
                    ownerV.gone()
                }
                // Identification shows only when the user has a role id, the role is found and
                // identification is open for it. Every other path sets INVISIBLE, which keeps the
                // row's spacing and stops a reused holder from showing a previous member's badge.
                if (!TextUtils.isEmpty(user.user_role_id)) {
                    val role = RoleManager.getInstance().getRoleByIdFromDam(user.user_role_id)
                    role?.also {
                        if (RoleManager.getInstance().isOpenIdentification(it)) {
                            GlideImageManager.getInstance().displayUserIdentification(it, identification_img)
                            identification_txt.text = if (TextUtils.isEmpty(it.head_shot_name)) {
                                ""
                            } else {
                                it.head_shot_name
                            }
                            identification_txt.visible()
                            identification_img.visible()
                        } else {
                            identification_txt.visibility = View.INVISIBLE
                            identification_img.visibility = View.INVISIBLE
                        }
                    } ?: run {
                        identification_txt.visibility = View.INVISIBLE
                        identification_img.visibility = View.INVISIBLE
                    }
                } else {
                    identification_txt.visibility = View.INVISIBLE
                    identification_img.visibility = View.INVISIBLE
                }
                GlideImageManager.getInstance().displayUserAvatar(user, memberViewHolder.headV)
                moreV.setOnClickListener {
                    content!!.showMore(groupUser)
                }
                // Row clicks are wired only when the viewer is a member.
                if (isMember!!)
                    item.setOnClickListener {
                        val intent = Intent()

                        // When the group forbids viewing member info, only owners and managers get
                        // past this check; anyone else just logs and stays on the list.
                        if (mGroup!!.isForbiddenCheckMemInfo && !mGroup!!.isOwnerOrManager(AppConfigManager.getInstance().getUsername())) {
                            Log.w("MemberListAdapter", "forbidden check member info and you is not owner or manager")
                            return@setOnClickListener
                        }
                        val userMe = UserManager.getInstance().getUserMe()
                        // Tapping your own row opens your profile. Anyone else opens the user info
                        // screen with their jid and a flag that is 1 when the viewer is owner or
                        // manager.
                        if (userMe != null && userMe.jid == user.jid) {
                            intent.setClass(content!!, ProfileActivity::class.java)
                        } else {
                            intent.putExtra("aim_user", user.jid)
                            intent.putExtra("force_for_group_manager", if (mGroup!!.isOwnerOrManager(AppConfigManager.getInstance().username)) 1 else 0)
                            intent.setClass(content!!, NewUserInfoActivity::class.java)
                            val contactDetail = UserManager.getInstance().contactersContainsKey(user.name)

                            //不在联系人中的用户需先查询陌生人信息再打开
                            if (!contactDetail) {
                                // The query sends a one-name list. On success the first returned
                                // user is stored in memory before the screen opens; on failure the
                                // screen opens anyway, so the progress dialog is dismissed on both
                                // paths.
                                val users = ArrayList<String>()
                                users.add(user.name)
                                intent.putExtra("group_name_key", mGroup!!.name)
                                content!!.iBaseActivity.showPGDialog(StringResourceIds.please_wait)
                                // The query runs on the IO scheduler, results arrive on the main
                                // thread, and the subscription goes through the activity's
                                // bindAutoDispose.
                                UserManager.getInstance().queryStrangerUser(users).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).`as`(content!!.bindAutoDispose())
                                        .subscribe({
                                            content!!.iBaseActivity.dismissPGDialog()
                                            UserManager.getInstance().addOneStrangerIntoRam(it[0])
                                            content!!.startActivity(intent)
                                        }, {
                                            content!!.iBaseActivity.dismissPGDialog()
                                            content!!.startActivity(intent)
                                        })
                                // Returning here means the activity is started only from the
                                // callback, not a second time below.
                                return@setOnClickListener
                            } else {
                                Log.d("MemberListAdapter", "contact list user jid:" + user.jid)
                            }
                        }
                        content!!.startActivity(intent)
                    }
            }
            // The first value of the pair decides display: 0 or less hides the status, 1 shows its
            // text in green, and any other positive value shows it in gray. Only the group's
            // owners or managers ever see it.
            val lastUserInRoomStatus = UserManager.getInstance().getUserLastSeenStatus(user, true)
            if (lastUserInRoomStatus.first <= 0 || content == null) {
                memberViewHolder.userOnlineStatusView.gone()
            } else {
                if (mGroup!!.isOwnerOrManager(AppConfigManager.getInstance().username)) {
                    memberViewHolder.userOnlineStatusView.visible()
                    memberViewHolder.userOnlineStatusView.text = lastUserInRoomStatus.second
                    memberViewHolder.userOnlineStatusView.setTextColor(ContextCompat.getColor(content!!, if (lastUserInRoomStatus.first == 1) ColorResources.main_green else ColorResources.bonchat_txt_gray))
                } else {
                    memberViewHolder.userOnlineStatusView.gone()
                }
            }
            // Non-managers lose the more button only when both filter options are off, and it
            // becomes INVISIBLE so its space is kept.
            if (!isManager) {
                if (!AppConfig.filterFocusEnable() && !AppConfig.filterSomeEnable()) {
                    memberViewHolder.moreV.visibility = View.INVISIBLE
                }
            }
        } else {
            val u = userList!![position]
            GlideImageManager.getInstance().displayUserAvatar(u, memberViewHolder.headV)
            memberViewHolder.nameV.text = u.nickName
            // The position is read when the button is clicked, so it follows any later moves of
            // the row.
            memberViewHolder.moreV.setOnClickListener {
                fragment?.moreFun(u, holder.getAdapterPosition())
            }
            // Badges and the ban icon are group-only, so user rows always hide them.
            memberViewHolder.managerV.gone()
            memberViewHolder.ownerV.gone()
            memberViewHolder.banV.gone()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Views are inflated with the activity in group mode and with the fragment's host activity
        // otherwise.
        val activity: FragmentActivity? = if (type == 1) content!! else fragment!!.activity
        val view = LayoutInflater.from(activity).inflate(LayoutResources.member_list_item, parent, false)
        return MemberViewHolder(view)
    }

    constructor(content: NewGroupMemberListActivity, list: ArrayList<GroupUser>, mGroup: Group, member: Boolean) : this() {
        this.content = content
        this.list = list
        this.mGroup = mGroup
        this.isMember = member
        type = 1
        // Manager status is fixed here, so later role changes in the group do not update this
        // adapter.
        isManager = mGroup.isOwnerOrManager(UserManager.getInstance().userMe.jid)
    }

    constructor(fragment: BlockMemberFragment, userList: ArrayList<User>) : this() {
        this.fragment = fragment
        this.userList = userList
        type = 2
    }

    inner class MemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val headV = itemView.findViewById(ResourceIds.head) as ImageView
        val nameV = itemView.findViewById(ResourceIds.name_txt) as TextView
        val ownerV: TextView = itemView.findViewById(ResourceIds.owner_img) as TextView
        val managerV: TextView = itemView.findViewById(ResourceIds.manager_img) as TextView
        val item: View = itemView.findViewById(ResourceIds.item)
        val banV: ImageView = itemView.findViewById(ResourceIds.ban_img)
        val moreV: ImageView = itemView.findViewById(ResourceIds.more_btn)
        val identification_txt: TextView = itemView.findViewById(ResourceIds.identification_txt)
        val identification_img: ImageView = itemView.findViewById(ResourceIds.identification_icon)
        val userOnlineStatusView: TextView = itemView.findViewById(ResourceIds.txt_user_online_status)
    }
}
