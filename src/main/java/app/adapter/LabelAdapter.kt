/*
 * Shows a list of text labels, each with an optional delete icon. Either setter replaces the whole
 * list. On bind, each row view is tagged with a LabelInfoBean of its text and position, and each
 * delete icon is tagged with its position. The two click listeners set by the caller read these
 * tags to tell which label was tapped.
 */
package app.adapter

import ak.im.module.LabelInfoBean
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemLabelsBinding
import app.ui.util.ViewUtils
import com.alibaba.fastjson.JSONArray

class LabelAdapter(private val context: Context, private val showDelete: Boolean = false) : RecyclerView.Adapter<LabelAdapter.LabelViewHolder>() {
    private var itemClickListener: View.OnClickListener? = null
    private var deleteClickListener: View.OnClickListener? = null
    /**
     * Holds Any because JSONArray elements are not typed. Only String elements show text.
     */
    private val labels = mutableListOf<Any>()

    fun addData(list : MutableList<String>?) {
        if (list != null) {
            this.labels.clear()
            this.labels.addAll(list)
            notifyDataSetChanged()
        }
    }

    /**
     * A null array leaves the current labels in place. A non-null array replaces them all.
     */
    fun addData(jsonArray: JSONArray?) {
        if (jsonArray != null) {
            this.labels.clear()
            this.labels.addAll(jsonArray.toMutableList())
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return labels.size
    }

    fun setOnDeleteClickListener(onCLickListener: View.OnClickListener) {
        deleteClickListener = onCLickListener
    }

    fun setOnItemClickListener(onCLickListener: View.OnClickListener) {
        itemClickListener = onCLickListener
    }

    override fun onBindViewHolder(holder: LabelViewHolder, position: Int) {
        val label = labels[position]
        // Any non-String element is shown with null text.
        val labelStr: String? = if (label is String) label else null
        holder.binding.tvLabel.text = labelStr
        holder.itemView.setOnClickListener(itemClickListener)
        if (showDelete) {
            ViewUtils.visible(holder.binding.ivDeleteLabel)
        } else {
            ViewUtils.gone(holder.binding.ivDeleteLabel)
        }
        // The delete listener finds the label through this position tag, not through the holder.
        holder.binding.ivDeleteLabel.setOnClickListener(deleteClickListener)
        holder.binding.ivDeleteLabel.tag = position
        val labelInfo = LabelInfoBean(labelStr, position)
        // The item click listener reads this label text and position back from the row's tag.
        holder.itemView.tag = labelInfo
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelViewHolder {
        val layoutInflater = LayoutInflater.from(context)
        val binding = ItemLabelsBinding.inflate(layoutInflater, parent, false)
        return LabelViewHolder(binding.root, binding)
    }

    class LabelViewHolder(itemView: View, val binding: ItemLabelsBinding) : RecyclerView.ViewHolder(itemView)
}
