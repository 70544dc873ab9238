/*
 * Keeps an in-memory map from a uID to an integer forward tip in one lazily created instance, read
 * and written through static companion methods.
 */
package im.sdk.manager

import im.utils.Log

class GlobalValueProvider private constructor() {
    /**
     * Not synchronized, so concurrent callers need their own coordination.
     */
    private val forwardTips: MutableMap<String, Int> = LinkedHashMap<String, Int>()

    companion object {
        private val instanceLazy: GlobalValueProvider by lazy {
            loadInstance()
        }

        private fun loadInstance(): GlobalValueProvider {
            return InstanceHolder.INSTANCE
        }

        @JvmStatic
        fun getForwardTip(uID: String): Int? {
            if (uID.length == 0) {
                Log.e(TAG,"uID is empty or null ")
                return -1
            }
            return instance.forwardTips.get(uID)
        }

        @JvmStatic
        fun setForwardTip(uID: String, max: Int) {
            if (uID.length == 0){
                Log.e(TAG,"uID is empty or null ")
                return
            }
            instance.forwardTips.put(uID, max)
        }

        private object InstanceHolder {
            val INSTANCE = GlobalValueProvider()
        }

        val instance: GlobalValueProvider
            get() = instanceLazy

        internal const val TAG = "GlobalValueProvider"
    }
}
