/*
 * Reports ScrollView offset: scrollY from the top, or how far the first child extends below the
 * viewport.
 */
package app.scroll.view

import android.view.View
import android.widget.ScrollView

open class ScrollViewPositionCalculator : ScrollPositionCalculator() {
    override fun isSupport(view: View) : Boolean {
        return view is ScrollView
    }

    override fun getPosition(view: Any, fromTop: Boolean) : Int {
        return getPosition(view as ScrollView, fromTop)
    }

    open fun getPosition(view: ScrollView, fromTop: Boolean): Int {
        if (fromTop)
            return view.scrollY

        val child = view.getChildAt(0)
        // Example: child bottom 1500, height 800, scrollY 400 leaves 300.
        return child.bottom - (view.height + view.scrollY)
    }
}
