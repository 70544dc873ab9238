/*
 * Shows user name strings as radio-style rows in a RecyclerView, while BaseSelectableAdapterAbs
 * keeps the selection state. addData replaces the whole list, and each bind reads a row's text
 * from items by position. The selectable flag decides whether clicks reach the base class and how
 * an unselected row looks.
 */
package ak.im.modules.dlp

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.im.DrawableResources2
import ak.im.ui.adapter.BaseSelectableAdapterAbs
import app.binding.RadioItemBinding

class DLPUserAdapter(private val context: Context, private val selectable: Boolean = false) :
    BaseSelectableAdapterAbs<DLPUserAdapter.UserViewHolder>() {
    private val items = mutableListOf<String>()

    /**
     * Replaces the list rather than appending to it, then redraws every row.
     */
    fun addData(itemList: List<String>) {
        items.clear()
        items.addAll(itemList)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * Clicks go to the base handler only when selectable is false. When selectable is true, this
     * override drops them.
     */
    override fun onClick(v: View) {
        if (!selectable) {
            super.onClick(v)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val binding = RadioItemBinding.inflate(LayoutInflater.from(context), parent, false)
        return UserViewHolder(binding.root)
    }

    /**
     * The base class runs first, then the row is drawn from items and the selection state.
     */
    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.bind(position)
    }

    inner class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Binds to the root that onCreateViewHolder already inflated, with no new inflation.
         */
        private val binding = RadioItemBinding.bind(itemView)

        fun bind(position: Int) {
            val item = items[position]
            binding.title.text = item
            // Selection state comes from the base adapter by position. When selectable is true, an
            // unselected row shows no radio image.
            if (isSelected(position)) {
                binding.radio.setImageResource(DrawableResources2.ic_user_selected)
            } else if (!selectable) {
                binding.radio.setImageResource(DrawableResources2.ic_user_unselect)
            } else {
                binding.radio.setImageDrawable(null)
            }
        }

    }
}
