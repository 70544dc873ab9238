package ak.im.module

import android.content.Context

/**
 * What a language list needs from its screen: a context and what to do when a row is chosen.
 */
interface LanItemClick {
    fun onItemClick(position: Int)

    fun getContext(): Context
}
