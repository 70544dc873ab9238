/*
 * Shows red packet theme thumbnails and draws a border around the one at the selected index.
 * addData replaces the themes, and setThemeSelected finds a theme by equality and stores its
 * index. onBindViewHolder loads each thumbnail, sets the border where the position equals that
 * index, and tags the row view with its theme. One shared click listener is attached to every row,
 * and it can read the clicked theme from the view's tag.
 */
package ak.im.ui.adapter

import app.im.DrawableResources2
import im.sdk.manager.GlideImageManager
import redpacket.RedPackageThemeData

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.binding.RedPackageThemeItemBinding

class RedPackageThemeAdapter(
    private val context: Context

) : RecyclerView.Adapter<RedPackageThemeAdapter.ThemeViewHolder>() {
    private val themes = mutableListOf<RedPackageThemeData>()

    private var clickListener: View.OnClickListener? = null
    /**
     * Starts at 0, so the first theme is bordered until setThemeSelected matches another one.
     * addData does not reset it.
     */
    private var selectedPosition = 0


    fun addData(redPackageThemeList: List<RedPackageThemeData>) {
        themes.clear()
        themes.addAll(redPackageThemeList)
        this.notifyDataSetChanged()
    }

    override fun getItemCount() = themes.size


    fun setOnItemClickListener(onCLickListener: View.OnClickListener) {
        this.clickListener = onCLickListener
    }

    /**
     * Compares with ==. If the argument is null or nothing matches, the selection stays the same
     * and nothing is redrawn. If several themes match, the last one wins, and each match triggers
     * a full refresh.
     */
    fun setThemeSelected(theme: RedPackageThemeData?) {
        themes.forEachIndexed { index, redPackageThemeData ->
            if (redPackageThemeData == theme) {
                selectedPosition = index
                notifyDataSetChanged()
            }
        }
    }

    override fun onBindViewHolder(holder: ThemeViewHolder, position: Int) {


        // Every row shares this one listener. The tag set below tells it which theme was clicked.
        holder.itemView.setOnClickListener(clickListener)
        GlideImageManager.getInstance().displayImage(
            themes[position].url.x0,
            DrawableResources2.ic_default_red_packet_thumb,
            holder.binding.mIVReadPackageThumb
        )
        // Only the row whose position equals selectedPosition gets a border. Every other row
        // clears it, which matters because recycled holders may have shown a border before.
        holder.binding.mIVReadPackageThumb.setMBorderExist(position == selectedPosition)
        holder.itemView.tag = themes[position]

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int
    ): ThemeViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = RedPackageThemeItemBinding.inflate(inflater, parent, false)
        return ThemeViewHolder(view.root, view)
    }

    class ThemeViewHolder(
        itemView: View,
        val binding: RedPackageThemeItemBinding
    ) :
        RecyclerView.ViewHolder(itemView)
}
