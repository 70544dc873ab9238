/*
 * Feeds a grid or list of emoticons from an in-memory list. Each cell is one ImageView, filled by
 * Glide from the Emoticon at that position. Rows are recycled through a ViewHolder stored in the
 * view tag. Positions double as item ids.
 */
package app.im.ui.view

import app.im.DrawableResources
import app.im.ResourceIds
import app.im.ResourceIds2
import ak.im.module.Emoticon
import im.sdk.manager.GlideImageManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView

class EmoticonAdapter(
    var list: ArrayList<Emoticon>,
    var context: Context
) : BaseAdapter() {

    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): Any {
        return list[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val emoticon = list[position]
        val holder: ViewHolder
        val view: View
        // A new row is inflated only when there is no view to recycle. Otherwise the holder cached
        // in the tag saves repeated findViewById calls.
        if (convertView == null) {
            holder = ViewHolder()
            view = LayoutInflater.from(context).inflate(ResourceIds2.emoticon_adapter_layout,null)
            holder.delete = view.findViewById(ResourceIds.img)
            view.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
            view = convertView
        }
        // The image is loaded on every call, including for recycled views, so a reused cell never
        // shows the previous position's emoticon.
        GlideImageManager.getInstance().displayEmoticon(emoticon,holder.delete,false,DrawableResources.emoticon_place)
        return view
    }

    inner class ViewHolder {
        /**
         * Despite its name, this holds the ImageView that displays the emoticon.
         */
        var delete: ImageView? = null
    }
}
