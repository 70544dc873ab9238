/*
 * Shows a paged list of red packet records with one footer row after them, whose text reports
 * whether more records are loading. resetAllItems replaces the whole list, and addNewPage appends
 * a page and announces only the inserted rows. getItemViewType treats the position just past the
 * last record as the footer, onCreateViewHolder picks that row's layout from the type, and
 * onBindViewHolder fills either a record row or the footer. notifyLoading and notifyLoadComplete
 * only change the shared status field, which the footer reads the next time it is bound.
 */
package ak.im.ui.adapter

import app.im.ColorRes2
import app.im.ResourceIds
import app.im.ResourceIds2
import app.im.StringResourceIds
import im.utils.ResourceUtils
import redpacket.PocketListItem

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

class FortuneDetailsAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds only the records. The footer is never stored here; getItemCount derives it from the
     * size.
     */
    private val items = mutableListOf<PocketListItem>()
    private var clickListener: View.OnClickListener? = null
    private val inflater = LayoutInflater.from(context)
    /**
     * Read only in onBindViewHolder for the footer. Changing it does not redraw a footer that is
     * already on screen.
     */
    private var status = Status.COMPLETE

    companion object {
        private const val TYPE_ITEM = 1
        private const val TYPE_BOTTOM = 2
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list do
     * not reach the adapter.
     */
    fun resetAllItems(items: ArrayList<PocketListItem>) {
        this.items.clear()
        this.items.addAll(items)
        this.notifyDataSetChanged()
    }

    /**
     * Empty pages are ignored. The notified range starts at the first appended record and covers
     * every row added: 20 existing plus 10 new gives 10 rows from 20; a first page also brings
     * the footer row.
     */
    fun addNewPage(items: ArrayList<PocketListItem>) {
        if (items.size > 0) {
            // Counted before the append and including any footer, so the difference picks up a new
            // footer. For example, 0 before and 10 added gives itemCount 11, so 11 rows are
            // inserted from position 0.
            val countBefore = itemCount
            this.items.addAll(items)
            this.notifyItemRangeInserted(this.items.size - items.size, itemCount - countBefore)
        }
    }

    fun setClickListener(clickListener: View.OnClickListener) {
        this.clickListener = clickListener
    }

    // one extra footer row when the list is not empty
    override fun getItemCount() =
        if (items.size > 0) items.size + 1
        else items.size

    /**
     * A position equal to the record count is the footer. With 3 records, positions 0 to 2 are
     * records and 3 is the footer. An empty list has itemCount 0, so no position is asked for.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == items.size) TYPE_BOTTOM else TYPE_ITEM
    }

    /**
     * Sets the state without notifying the adapter, so the footer shows "load complete" only once
     * it is rebound.
     */
    fun notifyLoadComplete() {
        status = Status.COMPLETE
    }

    /**
     * Like notifyLoadComplete, this only records the state for the next footer bind.
     */
    fun notifyLoading() {
        status = Status.LOADING
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            val data = items[position]

            // The value of the when becomes the row name. Type 1 is a sent packet shown in red
            // with a minus sign. Type 2 is an opened packet shown in green with a plus sign. Every
            // other type is shown as a returned packet, in green with a plus sign.
            val name = when (data.type) {
                1 -> {
                    holder.money.setTextColor(
                        ContextCompat.getColor(
                            context,
                            ColorRes2.red_packet_red
                        )
                    )
                    // The amount is formatted by the x_yuan string, and the sign is added outside
                    // the formatted text.
                    val money =
                        ResourceUtils.getString(
                            context,
                            StringResourceIds.x_yuan,
                            data.money
                        )
                    holder.money.text = "-$money"
                    ResourceUtils.getString(
                        holder.date.context,
                        StringResourceIds.send_red_packet
                    )
                }

                2 -> {
                    holder.money.setTextColor(
                        ContextCompat.getColor(
                            context,
                            ColorRes2.red_packet_green
                        )
                    )
                    val money =
                        ResourceUtils.getString(
                            context,
                            StringResourceIds.x_yuan,
                            data.money
                        )
                    holder.money.text = "+$money"
                    ResourceUtils.getString(
                        holder.date.context,
                        StringResourceIds.open_red_packet
                    )
                }

                else -> {
                    holder.money.setTextColor(
                        ContextCompat.getColor(
                            context,
                            ColorRes2.red_packet_green
                        )
                    )
                    val money =
                        ResourceUtils.getString(
                            context,
                            StringResourceIds.x_yuan,
                            data.money
                        )
                    holder.money.text = "+$money"
                    ResourceUtils.getString(
                        holder.date.context,
                        StringResourceIds.return_red_packet
                    )
                }
            }


            holder.name.text = name
            holder.date.text = data.time

            // Type 3 always gets not_all_open, whatever spanTime is. Otherwise a spanTime above
            // 0.0 selects total_x_all_open and anything else selects total_x_not_all_open, both
            // formatted with num. For example, type 1 with spanTime 0.0 and num 5 gives
            // total_x_not_all_open with 5.
            holder.status.text = if (data.type == 3)
                ResourceUtils.getString(
                    holder.status.context,
                    StringResourceIds.not_all_open
                )
            else if (data.spanTime > 0.0) {
                ResourceUtils.getString(
                    holder.status.context,
                    StringResourceIds.total_x_all_open,
                    data.num
                )
            } else {
                ResourceUtils.getString(
                    holder.status.context,
                    StringResourceIds.total_x_not_all_open,
                    data.num
                )
            }

        } else {

            (holder as StatusViewHolder).status.setText(
                if (status == Status.LOADING) StringResourceIds.loading
                else StringResourceIds.load_complete
            )
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int
    ): RecyclerView.ViewHolder {

        // Any type other than TYPE_ITEM gets the footer layout. The cast to StatusViewHolder in
        // onBindViewHolder depends on this pairing.
        return if (type == TYPE_ITEM) {
            val view =
                inflater.inflate(ResourceIds2.fortune_details_item, parent, false)
            ItemViewHolder(view)
        } else {
            val view =
                inflater.inflate(ResourceIds2.bottom_loading_txt, parent, false)
            StatusViewHolder(view)
        }
    }

    enum class Status {
        EMPTY, LOADING, COMPLETE
    }

    class ItemViewHolder(internal var v: View) :
        RecyclerView.ViewHolder(v) {
        /**
         * The views are looked up once per holder and reused on every bind.
         */
        val name: TextView = v.findViewById(ResourceIds.nameTV)
        val date: TextView = v.findViewById(ResourceIds.dateTV)
        val money: TextView = v.findViewById(ResourceIds.moneyTV)
        val status: TextView = v.findViewById(ResourceIds.statusTV)
    }

    class StatusViewHolder(internal var v: View) :
        RecyclerView.ViewHolder(v) {
        val status: TextView = v.findViewById(ResourceIds.tv)
    }
}
