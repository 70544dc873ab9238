/*
 * Builds an editable list of rows, each with an index field and min and max fields, followed by a
 * trailing add control. On first attach it inflates one fixed row and then the add control. Each
 * tap on the add control inserts a removable row just before it and then, in a posted runnable,
 * notifies addCallback. getCurrentReviewIndex reads the rows back as ReviewIndex values and skips
 * the last child. The check methods classify those values by which fields are empty.
 */
package app.im.ui.view

import app.im.DrawableResources2
import app.im.ResourceIds
import app.im.ResourceIds2
import app.im.StringResources
import app.event.ToastEvent
import app.ui.util.ViewUtils
import ak.im.module.ReviewIndex
import im.utils.EventBusHelper
import im.utils.ResourceUtils

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

class ReviewIndexLayout @JvmOverloads constructor(
        private val mContextX: Context, attrs: AttributeSet? = null, defStyle: Int = 0
): LinearLayout(mContextX, attrs, defStyle) {

    /**
     * Notified after each row is added.
     */
    var addCallback:Callback? = null

    /**
     * Set in addAddButton, which has to run before any addIndexItem call.
     */
    private lateinit var  inflater: LayoutInflater

    private fun addIndexItem(type:Int){
        // childCount includes the add control. At 20 children (19 rows) one more row is allowed,
        // and at 21 the toast is shown, so there are at most 20 rows.
        if(childCount > 20){
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResources.review_index_add_too_much_x))
            return
        }
        val itemView = inflater.inflate(ResourceIds2.review_index_item, null) as RelativeLayout
        val indexV = itemView.findViewById<EditText>(ResourceIds.tv_index)
        // The index text is limited to 20 characters and min and max to 3 each.
        indexV.filters = arrayOf(InputFilter.LengthFilter(20))
        val minV = itemView.findViewById<EditText>(ResourceIds.tv_min)
        val maxV = itemView.findViewById<EditText>(ResourceIds.tv_max)

        minV.filters = arrayOf(InputFilter.LengthFilter(3))
        maxV.filters = arrayOf(InputFilter.LengthFilter(3))
        // The hint is cleared while the field has focus and restored when focus leaves.
        minV.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                minV.hint = null
            } else {
                minV.hint = ResourceUtils.getString(mContextX, StringResources.min_value)
            }
        }
        maxV.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                maxV.hint = null
                maxV.isCursorVisible = true
            } else {
                maxV.hint = ResourceUtils.getString(mContextX, StringResources.max_value)
                maxV.isCursorVisible = false
            }
        }
        val iconView = itemView.findViewById<ImageView>(ResourceIds.iv_icon)
        // Type 0 is the first row: it cannot be removed and its icon is hidden. Type 1 rows show a
        // minus icon that removes them.
        when(type){
            0->{
                ViewUtils.invisible(iconView)
            }

            1->{
                //delete
                ViewUtils.visible(iconView)
                // The position is looked up at click time, so it is still correct after other rows
                // are added or removed.
                iconView.setOnClickListener { removeItemAt(indexOfChild(itemView))}
                iconView.setImageResource(DrawableResources2.ic_vote_op_minus)
            }
        }
        // Type 1 rows go just before the add control. The type 0 row is appended because
        // addAddButton adds it before the add control exists.
        if(type == 1){
            this.addView(itemView,childCount - 1)
        }else {
            this.addView(itemView)
        }
        // Posting runs the callback later from the message queue, after this method has returned.
        post {
            callback()
        }
    }

    private fun callback(){
        addCallback?.callback()
    }

    private fun addAddButton(){
        inflater = LayoutInflater.from(mContextX)
        addIndexItem(0)
        val addView = inflater.inflate(ResourceIds2.add_review_index_layout, null)
        val addIcon = addView.findViewById<ImageView>(ResourceIds.iv_add_index)
        addIcon.setOnClickListener {
            addIndexItem(1)
        }
        addView.setOnClickListener {
            addIndexItem(1)
        }
        this.addView(addView)
    }


    private fun removeItemAt(position:Int){
        this.removeViewAt(position)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only the first attach appends the first row and add button.
        if (childCount == 0) {
            addAddButton()
        }
    }

    /**
     * check a review index
     * @param ri the review index needs to be checked
     * @param insertion boolean value,
     * 如果为false，全部为空的数据也视为无效
     * @return int 0表示检查没有问题
     *             1表示index为空
     *             2表示min或者max为空
     *
     */
    fun checkReviewIndexDataIsValid(ri: ReviewIndex,insertion:Boolean):Int{
        // Examples: all fields empty gives 1 when insertion is false and 0 when it is true. Index
        // set with min empty gives 2. Index empty with min or max set gives 1. All three set gives
        // 0.
        if(ri.index.isEmpty() && ri.min.isEmpty() && ri.max.isEmpty()){//全为空
            if(!insertion){
                return 1
            }
        }else if(ri.index.isNotEmpty() && (ri.min.isEmpty() || ri.max.isEmpty())){//min或max为空
            return 2
        }else if(ri.index.isEmpty()) {
            return 1
        }
        return 0
    }

    /**
     * check the review index list
     * @param reviewIndexList<ReviewIndex>
     * @return int 0表示检查没有问题
     *             1表示index为空
     *             2表示min或者max为空
     *
     */
    fun checkReviewIndexDataList(reviewIndexList:List<ReviewIndex>):Int {
        // Returns the first non-zero code in list order, and an empty list yields 0. Passing false
        // makes an all-empty row count as 1.
        reviewIndexList.forEach {
            val result = checkReviewIndexDataIsValid(it,false)
            if (result != 0) {
                return result
            }
        }
        return 0
    }

    /**
     * 得到当前的review index列表，最后一条为空的添加按钮，不统计
     */
    fun getCurrentReviewIndex():List<ReviewIndex>{
        val result = ArrayList<ReviewIndex>(childCount)
        // Stops before the last child, the add control. With fewer than two children the range is
        // empty, so an empty list comes back, for example before the first attach.
        for (i in 0..childCount - 2) {
            val c = getChildAt(i)
            if (c is RelativeLayout) {
                val indexView = c.findViewById<EditText>(ResourceIds.tv_index)
                val minView = c.findViewById<EditText>(ResourceIds.tv_min)
                val maxView = c.findViewById<EditText>(ResourceIds.tv_max)
                // Trimming with it <= ' ' strips spaces and control characters from both ends.
                val indexText = indexView.text.toString().trim { it <= ' ' }
                val minText = minView.text.toString().trim { it <= ' ' }
                val maxText = maxView.text.toString().trim { it <= ' ' }
                //只有一条且全为空时返回空列表
                if (indexText.isEmpty() && minText.isEmpty() && maxText.isEmpty() && i == 0 && childCount == 2) {
                    return result
                }
                result.add(ReviewIndex(indexText, minText, maxText))
            }
        }
        return result
    }

    /**
     * Implemented by whoever sets addCallback, to react to newly added rows.
     */
    interface Callback{
        fun callback()
    }

    companion object {
    }
}
