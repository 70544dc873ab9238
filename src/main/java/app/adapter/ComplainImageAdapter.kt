/*
 * Shows the images picked for a complaint, plus an add button. Each string in the list is either
 * the ComplainSubmitActivity.ADD marker or an image path. The marker becomes an add button with
 * the delete control hidden. A path is loaded through GlideImageManager, and its delete control is
 * shown. Tapping add opens image selection for the slots still free. Tapping delete hands the row
 * position to the activity, which owns changes to the list.
 */
package app.adapter

import ak.im.ui.activity.ComplainSubmitActivity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import app.im.AppConstants
import app.im.DrawableResources
import app.im.ResourceIds
import app.im.ResourceIds2
import app.ui.util.ViewUtils
import im.sdk.manager.GlideImageManager
import im.utils.AkeyChatUtils

class ComplainImageAdapter(
    val activity: ComplainSubmitActivity,
    var list: ArrayList<String>, var context: Context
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
        val desc = list[position]
        val holder: ImageHolder

        var view = convertView
        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                ResourceIds2.complain_adapter_layout,
                parent, false
            )
            holder = ImageHolder(view)
            view.tag = holder
        } else {
            // A reused row finds the holder that was stored in its tag when it was created. Every
            // bind below therefore resets both listeners and the delete control's visibility.
            holder = view.tag as ImageHolder
        }
        // The image view is tagged with the entry it currently shows, whether that is the marker
        // or a path.
        holder.img.tag = desc

        if (ComplainSubmitActivity.ADD == desc) {
            holder.img.setImageResource(DrawableResources.emoticon_add)
            holder.img.setOnClickListener { v -> onAddClick(v) }
            // A recycled row may still carry a delete listener from an image entry, so it is
            // cleared here.
            holder.check.setOnClickListener(null)
            ViewUtils.gone(holder.check)
        } else {
            GlideImageManager.getInstance().displayImage(desc, holder.img)
            ViewUtils.visible(holder.check)
            holder.img.setOnClickListener(null)
            holder.check.setOnClickListener { v -> onDeleteClick(position, v) }
        }

        return view
    }

    /**
     * Free slots are 8 minus the images already chosen. For example, the marker plus 3 paths gives
     * 8 - (4 - 1) = 5.
     */
    private fun onAddClick(v: View) {
        // the list also holds the add entry, so it is left out of the count
        AkeyChatUtils.startSelectImageActivity(
            activity.iBaseActivity, AppConstants.complainPurposeKey,
            8 - (list.size - 1)
        )
    }

    private fun onDeleteClick(p: Int, v: View) {
        // The position was captured when the row was bound; the removal itself is done by the
        // activity.
        activity.deleteChoosedImg(p)
    }

    class ImageHolder(var view: View) {
        val img: ImageView = view.findViewById(ResourceIds.img)
        val check: View = view.findViewById(ResourceIds.delete)
    }
}
