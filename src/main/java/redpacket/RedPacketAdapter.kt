/*
 * Shows ReceiveDetail entries in a RecyclerView, one row each with a name, a time and an amount.
 * The adapter owns the list, and addAll replaces it and triggers a full rebind. Each bind hands
 * the holder the whole list, the position and the group name, and the holder fills its binding
 * from that entry.
 */
package redpacket

import app.display.DisplayNameHelper
import app.im.StringResourceIds
import app.binding.ReceiveDetailBinding
import im.utils.ResourceUtils
import im.utils.TimeUtils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

class RedPacketAdapter(private val context: Context, private val groupName: String?) :
    RecyclerView.Adapter<RedPacketAdapter.RedPacketViewHolder>() {
    private val items: MutableList<ReceiveDetail> = mutableListOf()

    /**
     * A null or empty list is ignored, so the current rows stay and this cannot clear the adapter.
     */
    fun addAll(list: List<ReceiveDetail>?) {
        if (!list.isNullOrEmpty()) {
            this.items.clear()
            this.items.addAll(list)
            this.notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return this.items.size
    }

    override fun onBindViewHolder(holder: RedPacketViewHolder, position: Int) {
        holder.bindingItem(items, position, groupName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RedPacketViewHolder {
        val binding =
            ReceiveDetailBinding.inflate(LayoutInflater.from(this.context), parent, false)
        return RedPacketViewHolder(binding.root)
    }

    class RedPacketViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val binding = ReceiveDetailBinding.bind(itemView)
        fun bindingItem(list: List<ReceiveDetail>, position: Int, groupName: String? = null) {
            val item = list[position]
            // Without a group name, every row shows the same fixed opened text instead of a
            // per-user name.
            val name: String = if (groupName.isNullOrEmpty()) {
                ResourceUtils.getString(itemView.context, StringResourceIds.ylt_red_packet_opened)
            } else DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(
                item.userName,
                groupName
            )
            binding.showName.text = name
            // Parses updateTime in the yyyy-MM-dd HH:mm:ss form and reformats it as MM-dd HH:mm,
            // dropping the year and the seconds.
            binding.time.text = TimeUtils.getDate(
                TimeUtils.str2Long(item.updateTime, "yyyy-MM-dd HH:mm:ss"),
                "MM-dd HH:mm"
            )
            binding.money.text = ResourceUtils.getString(
                itemView.context,
                StringResourceIds.x_yuan,
                item.money.toFloat()
            )
        }
    }
}
