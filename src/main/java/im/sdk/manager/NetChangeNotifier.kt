/*
 * Keeps a single, lazily created registry of network-change listeners, and calls onChange on each
 * listener still reachable when notifyNetChanged runs. Notification iterates over a copy of the
 * entries, so listeners can register or unregister during a callback without a
 * ConcurrentModificationException.
 */
package im.sdk.manager

import app.ui.callback.ChangeListener
import java.lang.ref.WeakReference
import java.util.HashMap

class NetChangeNotifier{
    private val callbacks = HashMap<ChangeListener, WeakReference<ChangeListener>>()

    companion object {
        val instance by lazy { createInstance() }

        private fun createInstance(): NetChangeNotifier {
            return NetChangeNotifier()
        }
    }

    fun notifyNetChanged() {
        for (entry in callbacks.entries.toList()) {
            val c = entry.value.get()
            c?.onChange()
        }
    }

    fun registerNetChangedCallBack(callback: ChangeListener) {
        val weakReference = WeakReference(callback)
        val changeListener = weakReference.get()
        if (changeListener != null) {
            callbacks[changeListener] = weakReference
        }
    }

    fun unregisterNetChangedCallBack(callback: ChangeListener) {
        callbacks.remove(callback)
    }
}
