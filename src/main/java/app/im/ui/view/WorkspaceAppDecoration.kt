/*
 * Draws thin colored gaps between the items of a RecyclerView, treating each group of four adapter
 * positions as one row. getItemOffsets reserves dividerWidth below every item and to the right of
 * items not in the fourth column. onDraw then paints those reserved strips with one shared paint.
 * needHDivider switches the vertical strips on or off in both methods together.
 */
package app.im.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.view.View

import androidx.annotation.ColorRes
import androidx.recyclerview.widget.RecyclerView

import app.im.ColorRes2
import app.im.DimenIds

class WorkspaceAppDecoration @JvmOverloads constructor(private val mContext: Context,
                             @ColorRes dividerColor: Int = ColorRes2.main_bg_ee,
                             private val dividerWidth: Int = mContext.resources.getDimensionPixelSize(DimenIds.workspace_item_divider_w))
    : RecyclerView.ItemDecoration() {
    @Suppress("PrivatePropertyName")
    private val TAG = WorkspaceAppDecoration::class.java.simpleName

    var needHDivider: Boolean = true

    /**
     * On API 23 and later the color is resolved through Context.getColor; older versions use the
     * Resources call.
     */
    private val dividerPaint = Paint().apply {
        isAntiAlias = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) color = mContext.getColor(dividerColor)
        else color = mContext.resources.getColor(dividerColor)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val parentChildAdapterPosition = parent.getChildAdapterPosition(view)
        outRect.bottom = outRect.bottom + dividerWidth
        // Position % 4 == 3 marks the fourth column; e.g. position 7 gets no right gap, while
        // position 5 (remainder 1) does.
        if (needHDivider && parentChildAdapterPosition % 4 != 3) outRect.right = outRect.right + dividerWidth
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            // Each bottom strip starts at the child's left edge but runs to the parent's right
            // edge, so it also covers that child's right-hand gap.
            c.drawRect(child.left.toFloat(),
                            child.bottom.toFloat(), parent.right.toFloat(), (child.bottom + dividerWidth).toFloat(), dividerPaint
            )
        }
        if (needHDivider) {
            for (i in 0 until childCount) {
                // The column test here uses the adapter position, the same as the offsets.
                if (parent.getChildAdapterPosition(parent.getChildAt(i)) % 4 != 3) c.drawRect(
                    parent.getChildAt(i).right.toFloat(), parent.getChildAt(
                        i
                    ).top.toFloat(), (parent.getChildAt(i).right + dividerWidth).toFloat(), parent.getChildAt(i).bottom.toFloat(), dividerPaint
                )
            }
        }
    }

}
