package ak.im.module;

/**
 * Reply of a box (private server appliance) discovery or management request, read with Gson; the
 * field names are the JSON keys. return_ob describes the box found.
 */
public class BoxBean {

    private int return_code = -1;
    private String description;
    private ReturnOb return_ob;

    public int getReturn_code() {
        return return_code;
    }

    public String getDescription() {
        return description;
    }

    public ReturnOb getReturn_ob() {
        return return_ob;
    }

    @Override
    public String toString() {
        return "BoxBean{return_code=" + return_code + ", description=" + description + ", return_ob=" + return_ob + "}";
    }

    /**
     * The box: its server id, the network it is on ("boxnet" for the box network) and its
     * network state.
     */
    public static class ReturnOb {
        private String server_id;
        private String network_type;
        private NetInfo server_net_info;

        public String getServer_id() {
            return server_id;
        }

        public String getNetwork_type() {
            return network_type;
        }

        public NetInfo getServer_net_info() {
            return server_net_info;
        }

        @Override
        public String toString() {
            return "ReturnOb{server_id=" + server_id + ", network_type=" + network_type + "}";
        }
    }

    public static class NetInfo {
        private String online_status;

        /**
         * An absent or empty status counts as online, as for any server node.
         */
        public boolean isOnline() {
            return online_status == null || online_status.isEmpty() || "online".equals(online_status);
        }
    }
}
