package im.sdk.manager

/**
 * The XMPP implementation of [ConnectionManager] and its only instance; code reaches it under
 * either name.
 */
class XmppConnectionManager private constructor() : ConnectionManager() {
    companion object {
        private val INSTANCE: XmppConnectionManager by lazy { XmppConnectionManager() }

        @JvmStatic
        fun getInstance(): XmppConnectionManager = INSTANCE
    }
}
