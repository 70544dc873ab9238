package app.scroll.view

import android.view.View
import app.scroll.ScrollPositionProvider

abstract class ScrollPositionCalculator : ScrollPositionProvider {
    abstract override fun isSupport(view: View): Boolean

    // Scrolled distance from the top when fromTop is set, otherwise the distance left to the bottom
    override fun getPosition(view: View, fromTop: Boolean): Int {
        // Passes the view on as Any so each subclass can cast it to its own typed overload.
        return getPosition(view as Any, fromTop)
    }

    abstract fun getPosition(view: Any, fromTop: Boolean) : Int
}
