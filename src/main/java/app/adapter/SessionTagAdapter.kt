/*
 * Lists UserFolderItem tags in one of two row styles chosen by type. When type equals CHECK_TAG,
 * each row toggles membership with a checkbox; otherwise rows show a drag handle with edit and
 * delete buttons. Clicks are reported to the caller with the row position through the three
 * Function fields, and moveItem reorders the backing list for drag moves.
 */
package app.adapter

import ak.im.module.UserFolderItem
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.im.DrawableResources2
import app.im.ResourceIds
import app.im.ResourceIds2
import app.ui.util.ViewUtils
import com.alibaba.fastjson.JSON
import im.utils.Log
import io.reactivex.functions.Function
import java.util.Collections

/**
 * 设置自定义标签适配器
 */
class SessionTagAdapter(private var activity:Activity, val list: ArrayList<UserFolderItem>, var type: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Callbacks set by the caller; each receives a row position and is skipped while null.
     */
    var toEditeFunction: Function<Int, String>? = null
    var deleteFunction: Function<Int, String>? = null
    var checkFun: Function<Int, String>? = null


    companion object {
        private const val TAG = "ManagerSessionTagListAdapter"
        private const val CHECK_TAG = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(activity).inflate(ResourceIds2.manager_session_tag_item, parent, false)
        return TagViewHolder(view)
    }

    /**
     * Every row uses the same view type.
     */
    override fun getItemViewType(position: Int): Int {
        return 1
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun getItemByPosition(position:Int):UserFolderItem{
        return list[position]
    }

    /**
     * 交换列表的位置
     * @param oPosition 原始位置
     * @param tPosition 目的位置
     */
    fun moveItem(oPosition: Int, tPosition: Int) {
        if (oPosition == tPosition) {
            return
        }
        // Moves the item by adjacent swaps so the items in between shift by one. Moving 1 to 3
        // swaps 1 with 2 and then 2 with 3, leaving the old item 2 at position 1 and the old item
        // 3 at position 2.
        if (oPosition < tPosition) {
            for (sPosition in oPosition until tPosition) {
                Collections.swap(list, sPosition, sPosition + 1)
            }
        } else {
            for (sPosition in oPosition downTo tPosition + 1) {
                Collections.swap(list, sPosition, sPosition - 1)
            }
        }
        // One move notification describes the whole shift made by the swaps.
        notifyItemMoved(oPosition, tPosition)
    }

    private fun handleCheckClick(listItemHolder: TagViewHolder, session:UserFolderItem, adapter:SessionTagAdapter, position:Int, it: View?) {
        // Toggles from the checkbox's current state and copies the result into the item, so the
        // model follows what is shown.
        val isChose = listItemHolder.choseView.isChecked
        listItemHolder.choseView.isChecked = !isChose
        session.isBelong = !isChose
        // Passes the position captured at bind time, not the holder's current adapter position.
        adapter.checkFun?.apply(position)

    }

    private fun handleDeleteClick(adapter:SessionTagAdapter, holder: RecyclerView.ViewHolder, it: View?) {
        // Reads adapterPosition at click time, so the index reflects any moves made since binding.
        adapter.deleteFunction?.apply(holder.adapterPosition)
    }

    private fun handleEditClick(adapter:SessionTagAdapter, holder: RecyclerView.ViewHolder, it: View?) {
        adapter.toEditeFunction?.apply(holder.adapterPosition)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]
        Log.i(TAG, JSON.toJSONString(item))
        (holder as TagViewHolder).nameView.text = item.showName
        if (type == CHECK_TAG) {
            holder.dragView.setImageResource(DrawableResources2.folder_sv)
            ViewUtils.gone(holder.editView)
            ViewUtils.gone(holder.deleteView)
            holder.choseView.isChecked = item.isBelong
            // The row handles the click and the checkbox itself is made unclickable, so a tap
            // anywhere on the row toggles once through handleCheckClick.
            holder.itemView.setOnClickListener({handleCheckClick(holder,item,this,position,it)})
            holder.choseView.isClickable = false
        } else {
            holder.dragView.setImageResource(DrawableResources2.drag_sv)
            ViewUtils.gone(holder.choseView)
            holder.deleteView.setOnClickListener({handleDeleteClick(this,holder,it)})
            holder.editView.setOnClickListener({handleEditClick(this,holder,it)})
        }
        Log.i(TAG, "position:$position,name:${item.name},${holder.adapterPosition}")
        // Hides the divider on the last row and shows it on every other row, since holders are
        // reused.
        if (holder.adapterPosition == itemCount - 1) {
            ViewUtils.gone(holder.lineView)
        } else {
            ViewUtils.visible(holder.lineView)
        }

    }

    inner class TagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView = itemView.findViewById<TextView>(ResourceIds.text_name)
        val dragView = itemView.findViewById<ImageView>(ResourceIds.view_drag)
        val editView = itemView.findViewById<ImageView>(ResourceIds.btn_edit)
        val deleteView = itemView.findViewById<ImageView>(ResourceIds.btn_delete)
        val choseView = itemView.findViewById<CheckBox>(ResourceIds.btn_chose)
        val lineView = itemView.findViewById<View>(ResourceIds.view_line)
    }
}
