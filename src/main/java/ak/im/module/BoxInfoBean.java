package ak.im.module;

/**
 * Reply of the box management API about the box itself (read with Gson; field names are the JSON
 * keys): result and, when it worked, the box's id, licence end and user counts.
 */
public class BoxInfoBean {

    private int return_code = -1;
    private String description;
    private Server_info server_info;

    public int getReturn_code() {
        return return_code;
    }

    public String getDescription() {
        return description;
    }

    public Server_info getServer_info() {
        return server_info;
    }

    public static class Server_info {
        private String server_id;
        private long license_endtime;
        private int license_max_user_count;
        private int current_user_count;

        public String getServer_id() {
            return server_id;
        }

        public long getLicense_endtime() {
            return license_endtime;
        }

        public int getLicense_max_user_count() {
            return license_max_user_count;
        }

        public int getCurrent_user_count() {
            return current_user_count;
        }
    }
}
