package ak.im.module

/**
 * Reply of a box (private server appliance) discovery or management request, read with Gson; the
 * property names are the JSON keys. return_ob describes the box found.
 */
data class BoxBean(
    val return_code: Int = -1,
    val description: String = "",
    val return_ob: ReturnOb? = null
) {
    /**
     * The box: its server id, the network it is on ("boxnet" for the box network) and its
     * network state.
     */
    data class ReturnOb(
        val server_id: String = "",
        val network_type: String = "",
        val server_net_info: NetInfo = NetInfo()
    )

    data class NetInfo(val online_status: String? = null) {
        /**
         * An absent or empty status counts as online, as for any server node.
         */
        val isOnline: Boolean
            get() = "online" == online_status || online_status.isNullOrEmpty()
    }
}
