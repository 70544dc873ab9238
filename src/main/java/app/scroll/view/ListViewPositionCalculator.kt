/*
 * Estimates ListView scroll distance by assuming every row matches the height of a visible edge
 * child. It returns 0 without an adapter and reads child views, which isSupport ensures exist.
 */
package app.scroll.view

import android.view.View
import android.widget.ListView

open class ListViewPositionCalculator : ScrollPositionCalculator() {
    override fun isSupport(view: View) : Boolean {
        return view is ListView && view.childCount > 0
    }

    override fun getPosition(view: Any, fromTop: Boolean) : Int {
        return getPosition(view as ListView, fromTop)
    }


    open fun getPosition(view: ListView, fromTop: Boolean): Int {
        val adapter = view.adapter ?: return 0

        if (fromTop) {
            val child = view.getChildAt(0)
            // Example: first visible 3, row height 100, top -20 gives 320.
            return (view.firstVisiblePosition) * child.height - child.top
        }

        val child = view.getChildAt(view.childCount - 1)
        // Rows after the last visible one, times its height, plus its overhang below.
        return (view.adapter.count - view.lastVisiblePosition - 1) * child.height +
                child.bottom - view.height
    }
}
