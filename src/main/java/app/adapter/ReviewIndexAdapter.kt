/*
 * Shows one row per review index with its name, its allowed range and a score field, and writes
 * typed scores back into the ReviewIndexItem objects in mList. Touching a score field records that
 * row's item in mEditIndex, and the text watcher of the field that changes stores the new text in
 * that recorded item. protoReviewItemList turns the current mList into protobuf review items, so
 * it includes any edits made so far.
 */
package app.adapter

import app.im.ResourceIds
import app.im.ResourceIds2
import app.im.StringResourceIds
import ak.im.module.ReviewIndexItem
import im.utils.ResourceUtils
import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.asim.protobuf.Akeychat

class ReviewIndexAdapter(private val context: Context, list: List<ReviewIndexItem>) : RecyclerView.Adapter<ReviewIndexAdapter.IndexItemHolder>() {
    var allowGrade=false
    var makeItemLRPaddingZero = false
    var mEditIndex: ReviewIndexItem? = null
    /**
     * Only the list is copied; the items are the same objects the caller passed, so score edits
     * also show up in them.
     */
    val mList = ArrayList(list) //make the list editable
    val protoReviewItemList:List<Akeychat.MucReviewItem>
        get() {
            val result = ArrayList<Akeychat.MucReviewItem>()
            for (item in mList) {
                val builder = Akeychat.MucReviewItem.newBuilder()
                builder.itemId = item.id
                builder.currentScore = item.curScore
                result.add(builder.build())
            }
            return result
        }

    override fun getItemCount(): Int = mList.size

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: IndexItemHolder, position: Int) {
        val indexItem = mList[position]

        if (makeItemLRPaddingZero)
            holder.itemView.setPadding(0, holder.itemView.paddingTop, 0, holder.itemView.paddingBottom)
        holder.tv1.text =indexItem.index
        holder.tv2.text = ResourceUtils.getString(context,StringResourceIds.review_range_x,indexItem.maxScore)
        // Scores can be typed only when allowGrade was true at bind time; changing it later takes
        // effect only after a rebind.
        holder.tv3.isEnabled=allowGrade
        // The recycled view's previous watcher is removed before its text is reset, otherwise
        // setting the text would write this row's score into whatever item mEditIndex still points
        // to.
        holder.watcher?.let { holder.tv3.removeTextChangedListener(it) }
        if(!TextUtils.isEmpty(indexItem.curScore)){
            holder.tv3.text=indexItem.curScore
        } else {
            holder.tv3.text = null
        }
        holder.tv3.setOnTouchListener{ view, motionEvent -> setEditIndexFromTag(view,motionEvent)}
        holder.tv3.clearFocus()
        val watcher = object:TextWatcher{
            override fun afterTextChanged(editable: Editable?) {
                if (editable != null) {
                    mEditIndex?.curScore=editable.toString()
                }else{
                    mEditIndex?.curScore=""
                }
            }
            override fun beforeTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
        holder.tv3.addTextChangedListener(watcher)
        holder.watcher = watcher
        // setEditIndexFromTag reads this tag, so after rebinding each field points at its own
        // current item.
        holder.tv3.tag = indexItem
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IndexItemHolder {
        val itemView = LayoutInflater.from(context).inflate(ResourceIds2.review_info_index_item, null)
        return IndexItemHolder(itemView)
    }
    class IndexItemHolder(item:View): RecyclerView.ViewHolder(item){
        val tv1:TextView=item.findViewById(ResourceIds.tv_1)
        val tv2:TextView=item.findViewById(ResourceIds.tv_2)
        val tv3:TextView=item.findViewById(ResourceIds.tv_3)
        var watcher: TextWatcher? = null
        init {
            tv3.filters= arrayOf(InputFilter.LengthFilter(3))
        }
    }


    private fun setEditIndexFromTag(view: View?, event: MotionEvent): Boolean {
        mEditIndex = view?.tag as ReviewIndexItem
        // Returning false leaves the touch unconsumed, so the field still takes focus and edits
        // normally.
        return false
    }
    fun refreshData(list: List<ReviewIndexItem>) {
        mList.clear()
        mList.addAll(list)
        notifyDataSetChanged()
    }
}
