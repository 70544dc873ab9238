package adapter

import ak.im.LayoutRes2
import ak.im.module.Emoticon
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.ImageView
import app.im.DrawableResources
import app.im.ResourceIds
import im.sdk.manager.GlideImageManager

/**
 * Grid of the user's emoticons on the manager screen. In edit mode (status true) every tile shows
 * a check box; leaving edit mode clears the checks.
 */
class EmoticonListAdapter(
    private val list: List<Emoticon>,
    private val context: Context,
    private var status: Boolean
) : BaseAdapter() {

    private val checkedItems = HashSet<Emoticon>()

    override fun getCount(): Int = list.size

    override fun getItem(position: Int): Any = list[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(LayoutRes2.emoticon_list_layout, parent, false)
            holder = ViewHolder(view.findViewById(ResourceIds.img), view.findViewById(ResourceIds.check))
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }
        // An emoticon without an id is the add tile; displayEmoticon shows its picture.
        GlideImageManager.getInstance().displayEmoticon(list[position], holder.image, false, DrawableResources.emoticon_place)
        holder.check.visibility = if (status) View.VISIBLE else View.GONE
        val item = list[position]
        holder.check.setOnCheckedChangeListener(null)
        if (!status) {
            holder.check.isChecked = false
        } else {
            holder.check.isChecked = checkedItems.contains(item)
        }
        holder.check.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) checkedItems.add(item) else checkedItems.remove(item)
        }
        return view
    }

    /** Switches between the normal and the edit mode. */
    fun changeStatus() {
        status = !status
        if (!status) {
            checkedItems.clear()
        }
        notifyDataSetChanged()
    }

    class ViewHolder(val image: ImageView, val check: CheckBox)
}
