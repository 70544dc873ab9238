package im.sdk.manager

/**
 * The XMPP implementation of [ConnectionManager] and its only instance; code reaches it under
 * either name.
 */
class XmppConnectionManager private constructor() : ConnectionManager() {
    companion object {
        private val INSTANCE: im.sdk.manager.XmppConnectionManager by lazy { im.sdk.manager.XmppConnectionManager() }

        @JvmStatic
        fun getInstance(): im.sdk.manager.XmppConnectionManager = INSTANCE
    }
}
