/*
 * Shows a list of SessionModelForTag rows in a RecyclerView in one of three modes chosen by
 * `type`. In TYPE_CHOSE, compact rows report taps through closeFunction. In TYPE_TIP, rows show
 * name and avatar only. Any other value gives selectable rows with an optional section header and
 * a checkbox that reports to checkFunction. onCreateViewHolder picks the layout and holder class
 * from `type`, and onBindViewHolder casts to the class for the current `type`, so the cast only
 * holds while `type` equals the value used when the holders were created. moveItem reorders the
 * list object passed in.
 */
package app.adapter

import app.im.ResourceIds
import app.im.ResourceIds2
import app.im.StringResourceIds
import ak.im.module.SessionModelForTag
import im.utils.Log
import im.utils.ResourceUtils
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import io.reactivex.functions.Function
import io.reactivex.functions.Function3
import app.ui.util.ViewUtils
import java.util.ArrayList
import java.util.Collections

class SessionTagListAdapter(private var content: Activity,
                            private val list: ArrayList<SessionModelForTag>, var type: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Called with the row's adapter position, its new checked state and the item name; the
     * returned string is ignored.
     */
    var checkFunction: Function3<Int, Boolean, String, String>? = null
    var closeFunction: Function<Int, String>? = null

    companion object {
        const val TYPE_TIP = 0 //完全只是提示语
        const val TYPE_CHOSE = 1 //选中列表
    }

    inner class ListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView
        val nameView: TextView
        val chooseView: CheckBox
        val headView: ImageView

        init {
            titleView = itemView.findViewById(ResourceIds.text_title)
            nameView = itemView.findViewById(ResourceIds.text_name)
            chooseView = itemView.findViewById(ResourceIds.check_box)
            headView = itemView.findViewById(ResourceIds.view_head)
        }
    }

    inner class ChoseItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView
        val headView: ImageView
        init {
            nameView = itemView.findViewById(ResourceIds.text_name)
            headView = itemView.findViewById(ResourceIds.view_head)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Each position gets its own view type equal to its index, but onCreateViewHolder ignores that
     * value and decides by the adapter's `type`.
     */
    override fun getItemViewType(index: Int): Int {
        return index
    }

    /**
     * Moves one item by adjacent swaps so the items in between each shift one step. For example,
     * moving 1 to 3 swaps (1,2) and then (2,3): the old item 1 ends at 3, and the old items 2 and
     * 3 end at 1 and 2. Indices outside the list make Collections.swap throw. Equal positions swap
     * nothing but still notify.
     */
    fun moveItem(fromPosition: Int, toPosition: Int) {
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(list, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(list, i, i - 1)
            }
        }
        notifyItemMoved(fromPosition, toPosition)
    }

    private fun handleClose(o:Int, v:View) {
        // A row already being removed has no position any more.
        if (o == RecyclerView.NO_POSITION) return
        closeFunction?.apply{
            // Passes the row's current position; the returned string is not used.
            this.apply(o)
        }
    }

    private fun handleCheckChange(index:Int, item:SessionModelForTag, o: CompoundButton, check:Boolean) {
        if (index == RecyclerView.NO_POSITION) return
        checkFunction?.apply {
            // Reports the row's current position, the new checked state and the item name.
            this.apply(index,check,item.name)
        }
    }

    /**
     * A tap anywhere on the row toggles the checkbox through performClick, so it reaches
     * checkFunction by the same checked-change path as a direct tap.
     */
    private fun handleItemClick(holder: ListItemHolder, v:View) {
        holder.chooseView.performClick()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, index: Int) {
        val item = list[index]
        // Logs the whole item serialised as JSON on every bind.
        Log.i("CreateSessionTagListAdapter", JSON.toJSONString(item))
        when (type) {
            TYPE_CHOSE -> {
                val h = holder as ChoseItemHolder
                // Reads adapterPosition when the click happens, not the bound index, so a row that
                // has moved since binding reports where it is now.
                h.itemView.setOnClickListener {v->
                    handleClose(h.adapterPosition, v)
                }
                h.nameView.text = item.name
                val options = RequestOptions().error(item.defaultId)
                        .placeholder(item.defaultId)
                        .transforms(CircleCrop())
                Log.debug("CreateSessionTagListAdapter", "name:${item.name},url:${item.url}")
                // An empty url loads the default resource directly. The same resource is the
                // placeholder and the error image, and CircleCrop makes the avatar round.
                Glide.with(content).load(if (item.url.isEmpty()) item.defaultId else item.url)
                    .apply(options)
                        .into(h.headView)

            }
            else -> {
                val h = holder as ListItemHolder
                h.nameView.text = item.name
                val options = RequestOptions().error(item.defaultId)
                        .placeholder(item.defaultId)
                        .transforms(CircleCrop())
                Glide.with(content).load(if (item.url.isEmpty()) item.defaultId else item.url)
                        .apply(options)
                        .into(h.headView)
                // Tip rows hide both the title and the checkbox and attach no listeners.
                if (type == TYPE_TIP) {
                    ViewUtils.gone(h.titleView)
                    ViewUtils.gone(h.chooseView)
                } else {//可选
                    // showTitle 1 and 2 choose between two header strings; any other value hides
                    // the header.
                    when (item.showTitle) {
                        1 -> {
                            ViewUtils.visible(h.titleView)
                            h.titleView.text = ResourceUtils.getString(content, StringResourceIds.lng_session_folder_chat_types)
                        }
                        2 -> {
                            ViewUtils.visible(h.titleView)
                            h.titleView.text = ResourceUtils.getString(content, StringResourceIds.lng_session_folder_chats)
                        }
                        else -> {
                            ViewUtils.gone(h.titleView)
                        }
                    }
                    // Drops the listener left from an earlier bind before setting isChecked, so
                    // restoring the state does not report a change for the wrong row.
                    h.chooseView.setOnCheckedChangeListener(null)
                    h.chooseView.isChecked = item.isCheck
                    // The item is captured at bind time, but the position is read from the holder
                    // when the event fires.
                    h.chooseView.setOnCheckedChangeListener{o,check->
                        handleCheckChange(h.adapterPosition, item, o, check)
                    }
                    h.itemView.setOnClickListener{v->
                        handleItemClick(h,v)
                    }
                }
            }
        }
    }

    /**
     * The `type` parameter shadows the property and is unused; `this.type` picks between the two
     * layouts.
     */
    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (this.type == TYPE_CHOSE) {
            val view = LayoutInflater.from(content).inflate(ResourceIds2.session_tag_chose_list_item, parent, false)
            holder = ChoseItemHolder(view)
        } else {
            val view = LayoutInflater.from(content).inflate(ResourceIds2.session_tag_list_item, parent, false)
            holder = ListItemHolder(view)
        }
        return holder
    }
}
