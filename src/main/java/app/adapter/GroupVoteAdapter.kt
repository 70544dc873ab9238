/*
 * Shows a group's votes as RecyclerView rows, each with the originator's name and avatar, an open
 * or closed badge, the subject, a total and up to three options. onBindViewHolder fills a row from
 * one MucVoteInfo and the current username. It stores that vote in the tag of each clickable view
 * and gives them all one shared click listener. The listener reads the tag back to open the vote
 * info screen or, for the originator only, the voter list of the tapped option. isResultHidden
 * applies the vote's visibility setting before any tally is shown.
 */
package app.adapter

import app.im.ColorRes2
import app.im.DrawableResources2
import app.im.ResourceIds
import app.im.ResourceIds2
import app.im.StringResourceIds
import ak.im.module.Group
import ak.im.module.User
import im.sdk.manager.AppConfigManager
import im.sdk.manager.GlideImageManager
import im.sdk.manager.UserManager
import ak.im.ui.activity.VoteDetailActivity
import ak.im.ui.activity.VoteInfoActivity
import im.utils.ResourceUtils
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.display.DisplayNameHelper
import app.ui.util.ViewUtils
import com.asim.protobuf.Akeychat

class GroupVoteAdapter(
        private val mContext: Context,
        private val mGroup: Group,
        votes: MutableList<Akeychat.MucVoteInfo>
) : RecyclerView.Adapter<GroupVoteAdapter.VoteViewHolder>() {

    /**
     * The adapter's own copy of the rows. Callers change it only through refreshData and
     * deleteOneItem, each of which notifies the RecyclerView.
     */
    private val votes = mutableListOf<Akeychat.MucVoteInfo>()
    /**
     * One listener serves every row; the clicked view's tag, set in onBindViewHolder, tells it
     * which vote was tapped.
     */
    private val itemClickListener = View.OnClickListener { v: View -> this.onItemClicked(v) }

    private fun onItemClicked(v: View) {
        val tag = v.tag
        when (v.id) {
            // The check-status view opens the vote info screen for the tagged vote, whoever taps
            // it.
            ResourceIds.tv_check_vote_status -> if (tag is Akeychat.MucVoteInfo) {
                val intent = Intent(mContext, VoteInfoActivity::class.java)
                intent.putExtra("vote_id", tag.mucVoteId)
                intent.putExtra("aim_group", mGroup.simpleName)
                mContext.startActivity(intent)
            }
            else -> if (tag is Akeychat.MucVoteInfo) {
                // Maps the tapped option view to its option index. Any other view id keeps -1 and
                // does nothing.
                var opIndex = -1
                when (v.id) {
                    ResourceIds.tv_vote_op1 -> opIndex = 0
                    ResourceIds.tv_vote_op2 -> opIndex = 1
                    ResourceIds.tv_vote_op3 -> opIndex = 2
                }
                if (opIndex != -1) {
                    // Only the originator can open the list of voters for one option.
                    if (AppConfigManager.getInstance().username == tag.originator) {
                        val detailIntent = Intent(mContext, VoteDetailActivity::class.java)
                        detailIntent.putExtra("vote_op_index", opIndex)
                        detailIntent.putExtra("purpose", "view_option_voter")
                        detailIntent.putExtra("aim_group", mGroup.simpleName)
                        detailIntent.putExtra("vote_id", tag.mucVoteId)
                        mContext.startActivity(detailIntent)
                    }
                }
            }
        }
    }
    /**
     * The given votes are copied, so later changes to the caller's list are not shown until
     * refreshData is called.
     */
    init {
        this.votes.addAll(votes)
    }

    /**
     * Keeps iterating after a match, so every entry with this id is removed, and each removal is
     * notified separately.
     */
    fun deleteOneItem(voteId: Long) {
        if (this.votes.isNotEmpty()) {
            val iterator = this.votes.iterator()
            while (iterator.hasNext()) {
                val item  = iterator.next()
                if (voteId == item.mucVoteId) {
                    // The position is read before removing the item, so it matches the list the
                    // RecyclerView still shows.
                    val position = this.votes.indexOf(item)
                    iterator.remove()
                    notifyItemRemoved(position)
                }
            }
        }
    }

    override fun getItemCount(): Int { return votes.size }

    /**
     * Replaces every row and redraws the whole list.
     */
    fun refreshData(votes: MutableList<Akeychat.MucVoteInfo>) {
        this.votes.clear()
        this.votes.addAll(votes)
        notifyDataSetChanged()
    }

    /**
     * Returns true when the current user may not see the per-option tallies. ONESELF shows them
     * only to the originator. MUCOWNER_AND_ADMINISTRATOR shows them only to a group owner or
     * manager. Any other setting shows them to everyone.
     */
    private fun isResultHidden(vote: Akeychat.MucVoteInfo): Boolean {
        val initiator = vote.originator
        val username = AppConfigManager.getInstance().username
        val visiblePersonnel = vote.visiblePersonnel
        val isOwnerOrManager = mGroup.isOwnerOrManager(username)
        val isMySelf = username == initiator
        when (visiblePersonnel) {
            Akeychat.VisiblePersonnel.ONESELF -> {
                return !isMySelf
            }
            Akeychat.VisiblePersonnel.MUCOWNER_AND_ADMINISTRATOR -> {
                return !isOwnerOrManager
            }
            else -> {
                return false
            }
        }
    }

    /**
     * Fills a row and decides what the current user sees. The originator (vote = true) or a user
     * who has already voted (hasVoted) sees per-option counts, unless isResultHidden forbids it.
     * For example, with options ["A","B"], optionCountList [3] and a user who has voted, the rows
     * read "A" plus the x_ticket_x text for 3, and "B" plus the x_ticket_x text for 0.
     */
    override fun onBindViewHolder(holder: VoteViewHolder, position: Int) {
        val voteInfo = votes[position]
        val localName = AppConfigManager.getInstance().username

        // True when the current user started this vote; the user shown is then the local user, not
        // a lookup by name.
        var vote = false
        var user: User?
        if (localName == voteInfo.originator) {
            vote = true
            user = UserManager.getInstance().userMe
        } else {
            user = UserManager.getInstance().getUserInfoByName(voteInfo.originator)
        }
        holder.subjectTxtView.text = voteInfo.subject
        if (voteInfo.status == Akeychat.TaskStatus.Closed) {
            holder.runningTxtView.text = ResourceUtils.getString(mContext, StringResourceIds.lng_vote_review_status_closed)
            holder.runningTxtView.setBackgroundColor(mContext.resources.getColor(ColorRes2.gray_d8))
        } else {
            holder.runningTxtView.text = ResourceUtils.getString(mContext, StringResourceIds.lng_vote_review_status_running)
            holder.runningTxtView.setBackgroundColor(mContext.resources.getColor(ColorRes2.red))
        }
        var hasVoted = false

        val result = voteInfo.result
        // Rows are reused, so the voted markers left from an earlier vote are cleared before new
        // ones are set.
        holder.tvOp1.setCompoundDrawables(null, null, null, null)
        holder.tvOp2.setCompoundDrawables(null, null, null, null)
        holder.tvOp3.setCompoundDrawables(null, null, null, null)

        val optionCountList: MutableList<Int>?
        if (result != null) {
            // The current user has voted. Each of their chosen indexes gets a check icon, and the
            // total count is shown.
            if (result.hasMyVotedResult()) {
                hasVoted = true;
                val indexList = result.myVotedResult.optionIndexList
                var i = 0
                val listSize = indexList?.size
                // Looks at no more than three chosen indexes and stops at the first index of 3 or
                // more, since only three option views exist.
                while (i < 3 && listSize != null && i < listSize) {
                    val it = indexList[i]
                    if (it < 3) {
                        // setCompoundDrawables draws nothing unless the drawable has bounds, so
                        // they are set from its minimum size.
                        val ifVotedIcon =mContext.resources.getDrawable(DrawableResources2.ic_had_select, null)
                        ifVotedIcon.setBounds(0, 0, ifVotedIcon.minimumWidth, ifVotedIcon.minimumHeight)
                        when (it) {
                            0 -> holder.tvOp1.setCompoundDrawables(null, null, ifVotedIcon, null)
                            1 -> holder.tvOp2.setCompoundDrawables(null, null, ifVotedIcon, null)
                            2 -> holder.tvOp3.setCompoundDrawables(null, null, ifVotedIcon, null)
                        }
                    } else {
                        // only three option views exist
                        break
                    }
                    i += 1
                }
                holder.checkVoteTxtView.text = ResourceUtils.getString(mContext, StringResourceIds.had_vote_check_result)
                ViewUtils.visible(holder.totalCountTxtView)
            } else {
                holder.checkVoteTxtView.text = ResourceUtils.getString(mContext, StringResourceIds.vote_right_now)
                // Before voting, only the originator sees the total count.
                if (vote) {
                    ViewUtils.visible(holder.totalCountTxtView)
                } else {
                    ViewUtils.gone(holder.totalCountTxtView)
                }
            }
            holder.totalCountTxtView.text = String.format(ResourceUtils.getString(mContext, StringResourceIds.vote_total_x), result.totalCount)
            optionCountList = result.optionCountList
        } else {
            holder.checkVoteTxtView.text = ResourceUtils.getString(mContext, StringResourceIds.vote_right_now)
            if (vote) {
                holder.totalCountTxtView.text = String.format(ResourceUtils.getString(mContext, StringResourceIds.vote_total_x), 0)
                ViewUtils.visible(holder.totalCountTxtView)
            } else {
                ViewUtils.gone(holder.totalCountTxtView)
            }
            optionCountList = null
        }

        val options = voteInfo.optionListList
        val size = options.size
        for (i in 0 until size) {
            // An empty suffix shows the option text alone, with no count.
            val ticket: String = if (isResultHidden(voteInfo)) ""
            else if (vote || hasVoted) {
                // A missing or short count list gives 0 for the options it does not cover.
                if (optionCountList != null && optionCountList.size > i) {
                    String.format(ResourceUtils.getString(mContext, StringResourceIds.x_ticket_x), optionCountList[i])
                } else {
                    String.format(ResourceUtils.getString(mContext, StringResourceIds.x_ticket_x), 0)
                }
            } else {
                ""
            }
            // Only the first three options are shown; any further options are ignored.
            when (i) {
                0 -> {
                    val op = options[i]
                    holder.tvOp1.text = op + ticket
                }
                1 -> {
                    val op = options[i]
                    holder.tvOp2.text = op + ticket
                    // With exactly two options, the third view is hidden. The i == 2 branch shows
                    // it again when a third option exists.
                    if (size < 3) {
                        ViewUtils.gone(holder.tvOp3)
                    }
                }
                2 -> {
                    val op = options[i]
                    holder.tvOp3.text = op + ticket
                    ViewUtils.visible(holder.tvOp3)
                }
            }
        }

        // These tags are what onItemClicked reads to find the vote behind a tap.
        holder.checkVoteTxtView.tag = voteInfo
        holder.tvOp1.tag = voteInfo
        holder.tvOp2.tag = voteInfo
        holder.tvOp3.tag = voteInfo

        holder.checkVoteTxtView.setOnClickListener(itemClickListener)
        holder.tvOp1.setOnClickListener(itemClickListener)
        holder.tvOp2.setOnClickListener(itemClickListener)
        holder.tvOp3.setOnClickListener(itemClickListener)
        holder.nicknameTxtView.text = DisplayNameHelper.getUserDisplayNameWithOrg(user)
        GlideImageManager.getInstance().displayUserAvatar(user?.name, holder.avatarImg)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VoteViewHolder {
        val layoutInflater = LayoutInflater.from(mContext)
        // The row view is inflated without a parent.
        val voteView = layoutInflater.inflate(ResourceIds2.group_vote_item, null)
        return VoteViewHolder(voteView)
    }

    class VoteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarImg: ImageView = itemView.findViewById(ResourceIds.iv_avatar)
        val nicknameTxtView: TextView = itemView.findViewById(ResourceIds.tv_nickname)
        val runningTxtView: TextView = itemView.findViewById(ResourceIds.iv_vote_running_status)
        val subjectTxtView: TextView = itemView.findViewById(ResourceIds.tv_vote_subject)
        val totalCountTxtView: TextView = itemView.findViewById(ResourceIds.tv_vote_total)
        val tvOp1: TextView = itemView.findViewById(ResourceIds.tv_vote_op1)
        val tvOp2: TextView = itemView.findViewById(ResourceIds.tv_vote_op2)
        val tvOp3: TextView = itemView.findViewById(ResourceIds.tv_vote_op3)
        val checkVoteTxtView: TextView = itemView.findViewById(ResourceIds.tv_check_vote_status)
    }
}
