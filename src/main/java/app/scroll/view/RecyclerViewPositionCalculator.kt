/*
 * Estimates RecyclerView scroll distance by multiplying an item count by one visible edge child's
 * decorated height, so it assumes uniform item heights. It needs a layout manager and, through
 * isSupport, at least one child.
 */
package app.scroll.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class RecyclerViewPositionCalculator : ScrollPositionCalculator() {

    override fun isSupport(view: View) : Boolean {
        return view is RecyclerView && view.childCount > 0
    }

    override fun getPosition(view: Any, fromTop: Boolean) : Int {
        return getPosition(view as RecyclerView, fromTop)
    }


    open fun getPosition(view: RecyclerView, fromTop: Boolean): Int {
        val manager = view.layoutManager

        if(view.adapter == null) return 0

        if (fromTop) {
            val child = view.getChildAt(0)
            val index = view.getChildLayoutPosition(child)
            val h = manager!!.getDecoratedMeasuredHeight(child)
            val top = manager.getDecoratedTop(child)

            // Example: layout position 4, height 50, top -10 gives 210 scrolled.
            return index * h - top
        }

        val lastChild = view.getChildAt(view.childCount - 1)
        val count = view.adapter!!.itemCount - 1 - view.getChildLayoutPosition(lastChild)
        val h = manager!!.getDecoratedMeasuredHeight(lastChild)
        val bottom = manager.getDecoratedBottom(lastChild)

        // Example: 10 items, last at 7, height 50, overhang 20 gives 120.
        return count * h + (bottom - view.height)
    }
}
