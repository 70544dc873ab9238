package ak.im.ui.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter whose rows can be selected by tapping them: one row at a time in SINGLE_SELECT
 * mode, any number in MULTI_SELECT mode. Subclasses call super.onBindViewHolder so the row
 * reports its taps here, and read isSelected(position) to draw the row.
 */
abstract class BaseSelectableAdapterAbs<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>(),
    View.OnClickListener {

    enum class SelectMode { SINGLE_SELECT, MULTI_SELECT }

    /** CLICK for a tap on a row, SET for a selection given through setSelected. */
    enum class Operation { CLICK, SET }

    interface OnItemMultiSelectListener {
        fun onSelected(operation: Operation, position: Int, selected: Boolean)
    }

    var mSelectMode: SelectMode = SelectMode.SINGLE_SELECT

    private val selected = sortedSetOf<Int>()
    private var listener: OnItemMultiSelectListener? = null
    private var recyclerView: RecyclerView? = null

    fun setOnItemMultiSelectListener(listener: OnItemMultiSelectListener) {
        this.listener = listener
    }

    fun isSelected(position: Int): Boolean = position in selected

    /**
     * Replaces the selection; in SINGLE_SELECT mode only the first position is kept.
     */
    fun setSelected(positions: List<Int>) {
        selected.clear()
        if (mSelectMode == SelectMode.SINGLE_SELECT) {
            positions.firstOrNull()?.let { selected.add(it) }
        } else {
            selected.addAll(positions)
        }
        notifyDataSetChanged()
        for (p in selected) {
            listener?.onSelected(Operation.SET, p, true)
        }
    }

    fun getMultiSelectedPosition(): List<Int> = selected.toList()

    /** The selected position, or -1 when none is. */
    fun getSingleSelectedPosition(): Int = selected.firstOrNull() ?: -1

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.itemView.setOnClickListener(this)
    }

    /**
     * A tap selects the row; in MULTI_SELECT mode a tap on a selected row unselects it.
     */
    override fun onClick(v: View) {
        val position = recyclerView?.getChildAdapterPosition(v) ?: return
        if (position == RecyclerView.NO_POSITION) return
        val nowSelected: Boolean
        if (mSelectMode == SelectMode.SINGLE_SELECT) {
            val old = getSingleSelectedPosition()
            if (old == position) return
            selected.clear()
            selected.add(position)
            if (old >= 0) notifyItemChanged(old)
            nowSelected = true
        } else if (selected.remove(position)) {
            nowSelected = false
        } else {
            selected.add(position)
            nowSelected = true
        }
        notifyItemChanged(position)
        listener?.onSelected(Operation.CLICK, position, nowSelected)
    }
}
