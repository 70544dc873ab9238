/*
 * Lists the AccountInfo entries offered for restore, one row per account. Each row shows a
 * labelled account value and the account's server id. Clicks go to one listener supplied from
 * outside, and the row's position in the view tag identifies the account.
 */
package app.adapter

import ak.im.module.AccountInfo
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.im.ResourceIds
import app.im.ResourceIds2
import app.im.StringResourceIds
import app.ui.util.ViewUtils
import im.utils.ResourceUtils

class RestoreListAdapter(
    content: Context,
    list: ArrayList<AccountInfo>
) : RecyclerView.Adapter<RestoreListAdapter.RestoreHolder>() {

    private val context: Context = content
    private val accountInfos: ArrayList<AccountInfo> = list

    /**
     * Set this before rows are bound, because a row bound while it is null gets no click listener.
     */
    var listener: View.OnClickListener? = null

    override fun getItemCount(): Int {
        return accountInfos.size
    }

    override fun onBindViewHolder(holder: RestoreHolder, position: Int) {
        val info = accountInfos[position]
        // The label depends on isUserPhone, but the value shown is always the phone field. The
        // text reads as label, colon, value.
        holder.nameView.text =
            ResourceUtils.getString(context, if(info.isUserPhone){
                StringResourceIds.phone_number
            } else {
                StringResourceIds.asimid
            })+": ${info.phone}"

        // The server line is built the same way, from the server_qr_code label and serverId.
        val serverString = ResourceUtils.getString(context, StringResourceIds.server_qr_code) + ": " + info.serverId
        holder.serverView.text = serverString

        //the tag is the position, used to handle item click events
        holder.itemView.tag = position
        holder.itemView.setOnClickListener(listener)
        // The server line is made visible on every bind, whatever its visibility in the inflated
        // layout.
        ViewUtils.visible(holder.serverView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RestoreHolder {
        val view =
            LayoutInflater.from(context).inflate(ResourceIds2.restore_list_layout, parent, false)
        return RestoreHolder(view)
    }

    inner class RestoreHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val serverView = itemView.findViewById<TextView>(ResourceIds.server)
        val nameView = itemView.findViewById<TextView>(ResourceIds.account)
    }
}
