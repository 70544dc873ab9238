/*
 * Shows the sign-in ranking of a group's members, one row per UserSignInfo, in the order the list
 * is given. Each row shows the rank number and the member's nickname from the group. It also shows
 * their cumulative and continuous sign-in counts and their avatar. Ranks 1 to 3 get a crown image
 * and their own colour. Clicks on a row are passed to an optional listener with the row's
 * position.
 */
package app.im.ui.view

import app.im.ColorRes2
import app.im.DrawableResources
import app.im.LayoutResources
import app.im.ResourceIds
import app.im.StringResources
import ak.im.module.Group
import ak.im.module.UserSignInfo
import im.sdk.manager.GlideImageManager
import im.utils.FileUtil
import im.utils.ResourceUtils
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.ViewUtils

/**
 * The list is read-only here. group supplies members' nicknames by username.
 */
class SignRankAdapter(
    private val context: Context,
    private val list: List<UserSignInfo>,
    private val group: Group
) : RecyclerView.Adapter<SignRankAdapter.SignRankViewHolder>() {

    /**
     * Stays null until setOnItemClickListener is called. Clicks before that do nothing.
     */
    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.onItemClickListener = listener
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SignRankAdapter.SignRankViewHolder {
        return SignRankViewHolder(LayoutInflater.from(context).inflate(LayoutResources.sign_rank_layout, parent,false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: SignRankViewHolder, position: Int) {
        // The lambda holds the position from bind time, and a null listener makes the click a
        // no-op.
        holder.itemView.setOnClickListener { view -> onItemClickListener?.onItemClick(view, position) }
        val signInfo = list[position]
        val user = signInfo.userMucSignInInfo
        // The nickname comes from the group's member record, not from the sign-in data.
        val g = group.getMemberByName(user.username)
        holder.nameView?.text = g.userNickname
        // The count is put into the resource's format string, so the string must take exactly one
        // argument of that type.
        holder.allView?.text = String.format(ResourceUtils.getString(context,StringResources.rank_list_sign_cumulative),user.allSigninCount)
        holder.continueView?.text = String.format(ResourceUtils.getString(context,StringResources.rank_list_sign_continu),user.continuousSigninCount)
        holder.positionView?.text = signInfo.position.toString()
        // Recycled rows keep their last crown and colour, so both branches set the crown's
        // visibility and the text colour.
        if (signInfo.position <= 3){
            ViewUtils.visible(holder.isTopView)
            if (signInfo.position == 1){
                holder.isTopView?.setImageResource(DrawableResources.crown_one)
                holder.positionView?.setTextColor(context.resources.getColor(ColorRes2.sign_rank_one))
            }
            if (signInfo.position == 2){
                holder.isTopView?.setImageResource(DrawableResources.crown_two)
                holder.positionView?.setTextColor(context.resources.getColor(ColorRes2.sign_rank_two))
            }
            if (signInfo.position == 3){
                holder.isTopView?.setImageResource(DrawableResources.crown_three)
                holder.positionView?.setTextColor(context.resources.getColor(ColorRes2.sign_rank_three))
            }
        }
        else{
            ViewUtils.gone(holder.isTopView)
            holder.positionView?.setTextColor(context.resources.getColor(ColorRes2.sign_rank_other))
        }
        // The result is not used, and any Throwable is swallowed so that binding still reaches the
        // avatar load.
        try {
            FileUtil.currentLanguageIsChinese(context)
        }catch (e:Throwable){

        }
        // The avatar is loaded by username into the row's image view.
        GlideImageManager.getInstance().displayUserAvatar(user.username,holder.headImg)
    }


    /**
     * Looks up the row's views once per holder.
     */
    inner class SignRankViewHolder(itView: View) : RecyclerView.ViewHolder(itView) {
        var positionView:TextView? = null
        var headImg: ImageView? = null
        var nameView: TextView? = null
        var continueView: TextView? = null
        var allView: TextView? = null
        var isTopView:ImageView? = null

        init {
            positionView = itView.findViewById(ResourceIds.rank_positin)
            headImg = itView.findViewById(ResourceIds.rank_list_head)
            nameView = itView.findViewById(ResourceIds.name)
            continueView = itView.findViewById(ResourceIds.sign_continu_time)
            allView = itView.findViewById(ResourceIds.sign_cumulative_time)
            isTopView = itView.findViewById(ResourceIds.is_top)
        }
    }
}
