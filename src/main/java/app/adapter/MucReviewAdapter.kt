/*
 * Lists the members' review results for a group review as a header row followed by one row per
 * reviewer. Each reviewer row shows the reviewer's display nick in the group and a nested list
 * driven by ReviewIndexAdapter. That nested list pairs each of the reviewer's scores with the
 * index name and maximum score found at the same position in reviewInfo. A row's nested adapter is
 * created on its first bind and only refilled on later binds.
 */
package app.adapter

import app.im.ResourceIds
import app.im.ResourceIds2
import ak.im.module.Group
import ak.im.module.ReviewIndexItem
import im.sdk.manager.GroupManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.asim.protobuf.Akeychat

class MucReviewAdapter(private val context: Context, private val reviewInfo:Akeychat.MucReviewInfo, val group:Group):
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var reviewResults:List<Akeychat.UserMucReviewResult>?=reviewInfo.result.userReviewResultListList
    private val inflater=LayoutInflater.from(context)
    private val headerViewType=0
    private val itemViewType=1
    private var clickListener:View.OnClickListener?=null

    override fun getItemCount(): Int {
        // The header is shown only when there is at least one result: three reviewer results give
        // four rows, and none gives an empty list with no header.
        val count=reviewResults!!.size
        return if(count>0)count+1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        return if(position==0)headerViewType else itemViewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // position 0 is the header, which has nothing to bind
        if(position!=0){
            val itemHolder= holder as ReviewCollectionHolder
            // Row 1 maps to result 0 because row 0 is the header.
            val userReviewResult=reviewResults?.get(position-1)
            val indexItems=ArrayList<ReviewIndexItem>()
            val reviewInfoResultList=reviewInfo.mucReviewItemListList
            var reviewResultList:List<Akeychat.MucReviewItem>?=null
            userReviewResult?.let {
                reviewResultList=it.mucReviewItemListList
            }
            reviewResultList?.let {
                var i= 0
                for(result in it){
                    // Scores are matched to item definitions by position, not by itemId, so each
                    // reviewer's item list must follow reviewInfo's order and be no longer than
                    // it.
                    indexItems.add(ReviewIndexItem(result.itemId, reviewInfoResultList[i].name, reviewInfoResultList[i].maxScore,result.currentScore))
                    i++
                }
            }
            val nick= GroupManager.getInstance().getDisplayNickForGroupMember(group, userReviewResult?.reviewer, itemHolder.name.context)
            itemHolder.name.text = "${nick}:"
            // A recycled row already carries an adapter and layout manager from an earlier bind,
            // so only its data is swapped; a fresh row gets both set up once.
            val adapter=itemHolder.reviewIndexCollectionRV.adapter
            if(adapter==null){
                itemHolder.reviewIndexCollectionRV.adapter=ReviewIndexAdapter(context,indexItems)
                itemHolder.reviewIndexCollectionRV.layoutManager=LinearLayoutManager(context)
            }else{
                (adapter as ReviewIndexAdapter).refreshData(indexItems)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if(viewType== headerViewType){
            val v=inflater.inflate(ResourceIds2.review_details_index_header_layout, parent, false)
            viewHolder= ReviewHeaderHolder(v)
        }else {
            val v = inflater.inflate(ResourceIds2.review_collection_item, parent, false)
            viewHolder = ReviewCollectionHolder(v)
        }
        return viewHolder
    }

    fun setClickListener(l: View.OnClickListener) {
        clickListener=l
    }

    class ReviewHeaderHolder(internal var v:View): RecyclerView.ViewHolder(v)
    class ReviewCollectionHolder(internal var v:View):RecyclerView.ViewHolder(v){
        var name:TextView=v.findViewById(ResourceIds.tv_name)
        var reviewIndexCollectionRV:RecyclerView=v.findViewById(ResourceIds.rv_review_collection)
    }
}
