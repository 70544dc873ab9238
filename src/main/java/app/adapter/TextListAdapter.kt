/*
 * Shows a list of strings as single-line rows that all share one click listener. Each row's view
 * carries its string as its tag, so the listener can tell which item was clicked from the clicked
 * view alone. Background, minimum height, colors and text size are set once when a holder is
 * created, so binding only updates the text and the tag.
 */
package app.adapter

import app.im.ColorRes2
import app.im.DimenIds
import app.im.DrawableRes2
import app.im.IdRes2
import app.im.LayoutRes2
import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import codec.SystemUtils

class TextListAdapter(private val mContext: Context, val mList: List<String>, private var clickListener: View.OnClickListener) : RecyclerView.Adapter<TextListAdapter.TextViewHolder>() {

    override fun getItemCount(): Int = mList.size

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: TextViewHolder, position: Int) {
        val text = mList[position]
        holder.tv1.text = text
        // The tag is replaced on every bind, so a recycled row always reports its current string
        // to the shared listener.
        holder.itemView.tag = text
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextViewHolder {
        return TextViewHolder(LayoutInflater.from(mContext).inflate(LayoutRes2.txt_item, parent, false), clickListener)
    }

    /**
     * Styling is set here rather than in onBindViewHolder because it is the same for every row and
     * a reused holder keeps it.
     */
    class TextViewHolder(itemView: View, clickListener: View.OnClickListener) : RecyclerView.ViewHolder(itemView) {
        val tv1: TextView
        init {
            itemView.setBackgroundResource(DrawableRes2.clickable_background)
            itemView.setOnClickListener(clickListener)
            itemView.minimumHeight = itemView.context.resources.getDimensionPixelSize(DimenIds.select_view_min_height)
            tv1 = itemView.findViewById(IdRes2.tv_title)
            tv1.setBackgroundColor(SystemUtils.getColor(tv1.context, ColorRes2.transparent_absolute))
            tv1.setTextColor(SystemUtils.getColor(tv1.context, ColorRes2.zhf_black_3))
            val layoutParams = tv1.layoutParams
            // The vertical centering applies only if the text view sits in a LinearLayout; with
            // other layout params the gravity is left unchanged.
            if (layoutParams is LinearLayout.LayoutParams) layoutParams.gravity = Gravity.CENTER_VERTICAL
            tv1.textSize = 14f
        }
    }
}
