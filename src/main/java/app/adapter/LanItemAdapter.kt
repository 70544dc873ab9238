/*
 * Shows a list of language choices and reports taps back to a LanItemClick. It also supplies the
 * Context that the adapter uses for inflating and colors. Each row shows the entry's current name
 * and, when it has one, its local name. A row whose status is true is marked with the icon and
 * green text; the other rows show black and gray text.
 */
package app.adapter

import app.im.ColorRes2
import app.im.ResourceIds
import app.im.ResourceIds2
import ak.im.module.LanItemClick
import ak.im.module.LanItemData
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.ViewUtils

class LanItemAdapter(private val content: LanItemClick, private val list: ArrayList<LanItemData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * There is only one row layout, so every position uses view type 0.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The adapter keeps no Context of its own and takes it from the LanItemClick each time.
        val inflater = LayoutInflater.from(content.getContext())
        val layout = ResourceIds2.lan_item_layout
        val v = inflater.inflate(layout, parent, false)
        return LanItemViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = list[position]
        val temp = holder as LanItemViewHolder
        temp.lan_current.text = view.current_name
        temp.lan_local.text = view.local_name
        // An empty local name hides the second line, so only the current name shows.
        if (view.local_name.isEmpty())
            ViewUtils.gone(temp.lan_local)
        else
            ViewUtils.visible(temp.lan_local)
        // Status true marks the row as highlighted, with the icon and green text. Both branches
        // set every value, so a reused row keeps none of its old style.
        if (view.status){
            ViewUtils.visible(temp.icon)
            temp.lan_current.setTextColor(content.getContext().resources.getColor(ColorRes2.main_green))
            temp.lan_local.setTextColor(content.getContext().resources.getColor(ColorRes2.main_green))
        }
        else{
            ViewUtils.gone(temp.icon)
            temp.lan_current.setTextColor(content.getContext().resources.getColor(ColorRes2.bonchat_text_black))
            temp.lan_local.setTextColor(content.getContext().resources.getColor(ColorRes2.bonchat_txt_gray))
        }
        // The position is captured when the row is bound. It is passed as-is to
        // LanItemClick.onItemClick when the row is tapped.
        temp.root.setOnClickListener(View.OnClickListener { v: View? -> onRootClicked(position) })
    }

    private fun onRootClicked(position: Int) {
        content.onItemClick(position)
    }

    inner class LanItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val lan_local = itemView.findViewById<TextView>(ResourceIds.lan_local)
        val lan_current = itemView.findViewById<TextView>(ResourceIds.lan_current)
        val icon = itemView.findViewById<ImageView>(ResourceIds.lan_system_icon)
        val root = itemView.findViewById<View>(ResourceIds.lan_root)
    }
}
