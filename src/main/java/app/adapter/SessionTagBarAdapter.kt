/*
 * Renders a bar of folder tags with unread badges and marks one tag as chosen through
 * choosePosition. Taps are reported through three Function callbacks whose return values are
 * ignored. Binding picks one of three looks: the chosen tag, a plain tag, or an item flagged
 * isMore that shows only an add icon. Tapping a plain tag restyles that row in place, stores its
 * position in choosePosition and calls chooseFunction, while moveItem reorders the list and
 * notifies the move.
 */
package app.adapter

import app.im.ColorRes2
import app.im.IdRes2
import app.im.LayoutRes2
import ak.im.module.UserFolderItem
import im.utils.Log
import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.arch.core.util.Function
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.ViewUtils
import java.util.Collections

class SessionTagBarAdapter(private val content: Context, private val list: ArrayList<UserFolderItem>, var choosePosition: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object

    var chooseFunction : Function<Int, String>? = null
    var addFunction : Function<Int, String>? = null
    var longFunction : Function<Int, String>? = null

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Both types inflate the same layout in onCreateViewHolder, so the type only gives the last
     * position its own recycled holders.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == itemCount-1){
            0
        }else{
            1
        }
    }

    /**
     * Moves one item by swapping neighbours step by step, so the items in between shift one place:
     * moving from 1 to 3 swaps (1,2) and then (2,3), leaving the old items 2 and 3 at positions 1
     * and 2.
     */
    fun moveItem(fromPosition: Int, toPosition: Int) {
        if(fromPosition < toPosition) {
            for (i in fromPosition..toPosition-1) {
                Collections.swap(list, i, i + 1)
            }
        } else {
            for (j in fromPosition downTo toPosition+1) {
                Collections.swap(list, j, j - 1)
            }
        }
        notifyItemMoved(fromPosition,toPosition)
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]
        val tagHolder = holder as TagViewHolder
        Log.d("lwxd",item.toString())
        //设置未读消息
        if(item.unReadSize>0){
            ViewUtils.visible(tagHolder.numView)
            // Counts of 100 and above show 99+, so a count of 99 still shows 99.
            tagHolder.numView.text = if(item.unReadSize >=100) "99+" else item.unReadSize.toString()
        }else{
            ViewUtils.gone(tagHolder.numView)
        }
        if(position == choosePosition){
            tagHolder.nameView.setTextColor(ContextCompat.getColor(content, ColorRes2.bonchat_text_color_14))
            ViewUtils.visible(tagHolder.txtLayout)
            ViewUtils.visible(tagHolder.chooseView)
            ViewUtils.gone(tagHolder.img_add)
            val typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            if (tagHolder.nameView.typeface != typeface) {
                tagHolder.nameView.setTypeface(typeface)
            }
            // An empty listener replaces any listener left by a recycled holder, so tapping the
            // chosen tag does nothing.
            tagHolder.itemView.setOnClickListener{

            }
            tagHolder.itemView.setOnLongClickListener{
                longFunction?.apply(position)
                // Returning false leaves the long press unconsumed.
                false
            }
        }else{
            // isMore is only checked for unchosen items, so a chosen position shows its name even
            // if it is flagged.
            if(item.isMore){
                ViewUtils.gone(tagHolder.txtLayout)
                ViewUtils.gone(tagHolder.chooseView)
                ViewUtils.visible(tagHolder.img_add)
                tagHolder.itemView.setOnClickListener {
                    addFunction?.apply(position)
                }
            }else {
                tagHolder.nameView.setTypeface(null, Typeface.NORMAL)
                ViewUtils.visible(tagHolder.txtLayout)
                ViewUtils.gone(tagHolder.chooseView)
                ViewUtils.gone(tagHolder.img_add)
                tagHolder.nameView.setTextColor(ContextCompat.getColor(content, ColorRes2.bonchat_chat_icon_color_dark))
                // The tapped row is restyled here without a rebind, and the row chosen before
                // keeps its chosen look until it is bound again.
                tagHolder.itemView.setOnClickListener {
                    tagHolder.nameView.setTextColor(ContextCompat.getColor(content, ColorRes2.bonchat_text_color_14))
                    ViewUtils.visible(tagHolder.txtLayout)
                    ViewUtils.visible(tagHolder.chooseView)
                    val typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    if (tagHolder.nameView.typeface != typeface) {
                        tagHolder.nameView.setTypeface(typeface)
                    }
                    ViewUtils.gone(tagHolder.img_add)
                    // Once chosen, the row ignores further taps, as in the chosen branch above.
                    tagHolder.itemView.setOnClickListener {

                    }
                    choosePosition = position
                    chooseFunction?.apply(position)
                }
                tagHolder.itemView.setOnLongClickListener{
                    longFunction?.apply(position)
                    false
                }
            }
        }
        // The name is set for every item, including isMore items where its layout is hidden.
        tagHolder.nameView.text = item.showName
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(content).inflate(LayoutRes2.session_tag_item, parent, false)
        return TagViewHolder(itemView)
    }

    class TagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView = itemView.findViewById<TextView>(IdRes2.txt_name)
        val numView = itemView.findViewById<TextView>(IdRes2.txt_num)
        val chooseView = itemView.findViewById<View>(IdRes2.view_choose)
        val img_add = itemView.findViewById<ImageView>(IdRes2.btn_add)
        val txtLayout = itemView.findViewById<View>(IdRes2.layout_txt)

    }

}
