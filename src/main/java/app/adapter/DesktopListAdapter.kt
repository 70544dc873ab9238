/*
 * Shows one row per desktop status record, with the device name and platform version, and gives
 * each row a background chosen by its place in the list so the rows read as one grouped block. The
 * other-device link appears only on the last row, and only when the app config enables it. Clicks
 * on a row or on the link are handed back to the owning activity, which opens its dialog or its
 * manager screen.
 */
package app.adapter

import ak.application.AKApplication
import app.im.DrawableResources
import app.im.LayoutResources
import app.im.ResourceIds
import im.sdk.manager.AppConfigManager
import ak.im.ui.activity.DeskTopListActivity
import im.utils.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.gone
import app.ui.util.visible
import com.asim.protobuf.Akeychat

class DesktopListAdapter(private val content: DeskTopListActivity, private val list: List<Akeychat.DesktopStatusInfo>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Returning the position gives every row its own view type, so a holder built for one position
     * is never rebound at another.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val info = list[position]
        val viewHolder = holder as DesktopViewHolder
        Log.d("lwxd", info.toString())
        // A lone row gets the plain background; it is also the last row, so the same config rule
        // decides its other-device link.
        if (list.size == 1) {
            if (AppConfigManager.getInstance().otherDeviceEnabled)
                viewHolder.other_device.visible()
            else
                viewHolder.other_device.gone()
            viewHolder.layout.background = AppCompatResources.getDrawable(content, DrawableResources.bg_white_12)
        } else {
            // With three records, position 0 gets the top background with the link hidden,
            // position 1 the middle background, and position 2 the bottom background with the link
            // shown only if enabled.
            viewHolder.layout.background = when (position) {
                0 -> {
                    viewHolder.other_device.gone()
                    AppCompatResources.getDrawable(content, DrawableResources.bg_white_12_top)
                }
                list.size - 1 -> {
                    if (AppConfigManager.getInstance().otherDeviceEnabled)
                        viewHolder.other_device.visible()
                    else
                        viewHolder.other_device.gone()
                    AppCompatResources.getDrawable(content, DrawableResources.bg_white_12_bottom)
                }
                else -> {
                    viewHolder.other_device.gone()
                    AppCompatResources.getDrawable(content, DrawableResources.bg_white_12_no)
                }
            }
        }
        viewHolder.nameView.text = info.appDeviceName
        viewHolder.typeView.text = info.platformVersion
        // Each listener captures the record bound here, so the dialog acts on this row's device.
        viewHolder.layout.setOnClickListener { content.showDealDialog(info) }
        viewHolder.other_device.setOnClickListener { content.toManager() }
        // The icon variant follows the app's dark-mode flag.
        viewHolder.icon.setImageDrawable(AppCompatResources.getDrawable(content, if (!AKApplication.isDarkModel()) DrawableResources.desktop_icon else DrawableResources.desktop_icon_sv))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(content).inflate(LayoutResources.desktop_list_layout, parent, false)
        return DesktopViewHolder(view)
    }

    inner class DesktopViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(ResourceIds.name)
        val typeView: TextView = itemView.findViewById(ResourceIds.type)
        val layout: LinearLayout = itemView.findViewById(ResourceIds.root)
        val icon: ImageView = itemView.findViewById(ResourceIds.icon)
        val other_device: TextView = itemView.findViewById(ResourceIds.other_device)
    }
}
