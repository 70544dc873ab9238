/*
 * Shows a device list in a RecyclerView as header rows and device rows: the first list entry sits
 * under a header at position 0, and every later entry sits under a second header at position 2.
 * getItemCount, getItemViewType and onBindViewHolder must agree on this layout. The count adds the
 * headers, the type picks the header positions, and binding maps the other positions back to list
 * indexes. A row tap goes to the listener set from outside, with the row's list index as the view
 * tag, while the arrow opens DeviceDetailActivity for that device.
 */
package app.adapter

import app.im.DeviceDetailActivity
import app.im.IdRes2
import app.im.LayoutRes2
import app.im.StringResources
import ak.im.module.DeviceBean
import im.utils.Log
import im.utils.ResourceUtils
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.ViewUtils

class DeviceListAdapter(private val content: Context, private val list: ArrayList<DeviceBean>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        private const val TAG="DeviceListAdapter"
        private const val ITEM_TITLE = 0
        private const val ITEM_DEVICE = 1
    }

    var onClickListener: View.OnClickListener? = null
    fun setOnItemClickListener(listener: View.OnClickListener) {
        this.onClickListener = listener
    }

    /**
     * One entry needs only the first header, so the count is 1 + 1 = 2. Two or more entries need
     * both headers, so 3 entries give 3 + 2 = 5. An empty list shows nothing, not even the
     * headers.
     */
    override fun getItemCount(): Int {
        return if (list.size > 1) {
            list.size + 2
        } else if (list.size > 0) {
            list.size + 1
        } else {
            0
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Position 2 only exists when the list has at least two entries, so with one entry the
        // layout is a header followed by a device row.
        return if (position == 0 || position == 2) ITEM_TITLE else ITEM_DEVICE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == ITEM_DEVICE) {
            // Maps a row position to a list index by skipping the headers before it: with 3
            // entries, positions 1, 3 and 4 give indexes 0, 1 and 2.
            val t = if (position >= 3) position - 2 else position - 1
            val bean = list[t]
            val deviceViewHolder = holder as DeviceViewHolder
            deviceViewHolder.bindData(bean)
            // The tag lets the shared click listener find which list entry was tapped.
            deviceViewHolder.itemView.tag=t
            deviceViewHolder.itemView.setOnClickListener(onClickListener)
            deviceViewHolder.arrow.setOnClickListener {
                val intent = Intent(content, DeviceDetailActivity::class.java)
                intent.putExtra("bean", bean)
                content.startActivity(intent)
            }
        } else {
            val titleViewHolder = holder as TitleViewHolder
            titleViewHolder.title.text = if (position == 0) ResourceUtils.getString(content, StringResources.master_device) else ResourceUtils.getString(content, StringResources.authorized_device)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ITEM_DEVICE) {
            val view = LayoutInflater.from(content).inflate(LayoutRes2.device_list, parent, false)
            DeviceViewHolder(view)
        } else {
            val view = LayoutInflater.from(content).inflate(LayoutRes2.device_list_title, parent, false)
            TitleViewHolder(view)
        }
    }

    inner class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(IdRes2.title)
    }

    inner class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var time: TextView = itemView.findViewById(IdRes2.time)
        var ip: TextView = itemView.findViewById(IdRes2.ip)
        var name: TextView = itemView.findViewById(IdRes2.name)
        var arrow: ImageView = itemView.findViewById(IdRes2.arrow)
        var version: TextView = itemView.findViewById(IdRes2.version)
        var online: TextView = itemView.findViewById(IdRes2.online)
        fun bindData(bean: DeviceBean) {
            time.text = bean.deviceTime
            ip.text = bean.deviceIp
            name.text = bean.deviceName
            Log.i(TAG,"version is "+bean.appVersion)
            var deviceVersion:String? = if(bean.appVersion.isNotEmpty()){
                if(bean.appVersion.contains(".")){
                    val items = bean.appVersion.split(".")
                    if(items.size > 2){
                        items[0] + "." + items[1] + "." + items[2]
                    }else{
                        bean.appVersion
                    }
                }else{
                    bean.appVersion
                }
            }else{
                bean.appVersion
            }
            version.text=deviceVersion
            // Visibility is set both ways because the holder may be recycled from a row in the
            // other state.
            if (bean.isOnline) { //在线
                ViewUtils.visible(online)
            } else {
                ViewUtils.gone(online)
            }
        }

    }

}
