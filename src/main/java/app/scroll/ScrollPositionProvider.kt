package app.scroll

import android.view.View

/**
 * Tells how far a scrolling view of some kind has scrolled.
 */
interface ScrollPositionProvider {

    /** Whether this provider can measure the given view. */
    fun isSupport(view: View): Boolean

    /**
     * @param fromTop the distance scrolled from the top when true, else the distance left to the
     * bottom
     */
    fun getPosition(view: View, fromTop: Boolean): Int
}
