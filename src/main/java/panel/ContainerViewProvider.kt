package panel

import android.view.View

/**
 * A panel that holds its content in a container view.
 */
interface ContainerViewProvider {
    fun getContainerView(): View?
}
