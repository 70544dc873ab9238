package redpacket

/**
 * A dialog that waits for the result of paying or opening a red packet.
 */
interface RedPacketPayView {
    fun dismiss()

    fun handleResult(result: Boolean)
}
