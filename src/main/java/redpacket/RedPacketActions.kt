package redpacket

/**
 * What the red packet screen asks of its presenter.
 */
interface RedPacketActions {
    fun getPocketTheme()

    /** Checks the amount and count before paying. */
    fun checkRedPocket(total: String, num: String)

    fun send(map: MutableMap<String, String>)
}
