/*
 * Lists organization and department entries in a RecyclerView. Each row shows the organization
 * path that EnterpriseManager returns for the entry's id, joined with "-", and the entry's duty. A
 * row click is forwarded to onViewClickListener with the row view, whose tag holds its position.
 */
package app.adapter

import ak.im.module.OrgDepBean
import im.sdk.manager.EnterpriseManager
import im.utils.StringUtils
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.OrgDepItemBinding

class OrgListAdapter(private val context: Context, private val showCheck: Boolean) : RecyclerView.Adapter<OrgListAdapter.OrgViewHolder>() {
    private var items = mutableListOf<OrgDepBean>()

    /**
     * A null list leaves the current items unchanged and skips the refresh; an empty list clears
     * every row.
     */
    fun addData(list: List<OrgDepBean>?) {
        list?.let {
            items.clear()
            items.addAll(it)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: OrgViewHolder, position: Int) {
        val data = items[position]
        // The organization path is looked up again on every bind, using the id converted to a
        // string.
        val org = EnterpriseManager.getInstance().getOrganizationListById(data.id.toString())
        holder.binding.tvOrg.text = StringUtils.generateListString(org, "-")
        holder.binding.tvDep.text = data.duty
        // The position is stored as a tag so that a listener given only the view can find the
        // entry.
        holder.itemView.tag = position
        holder.binding.ivOrgDepPre.visibility = if (showCheck) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
          handleItemClick(it)
        }
    }

    private fun handleItemClick(it: View) {
      // If no listener is set the click is ignored; this adapter never calls deleteClick.
      onViewClickListener?.itemClick(it)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrgViewHolder {
        val binding = OrgDepItemBinding.inflate(LayoutInflater.from(context), parent, false)
        return OrgViewHolder(binding.root, binding)
    }
    var onViewClickListener: ItemClickListener? =null
    interface ItemClickListener {
        fun deleteClick(v: View)
        fun itemClick(v: View)
    }
    class OrgViewHolder(itemView: View, val binding: OrgDepItemBinding) : RecyclerView.ViewHolder(itemView)


}
