/*
 * Gson model of a server-list reply: return code, description, the current server address and a
 * nested group holding one main server and a list of acceleration servers. getMain and
 * getAcceleration_server read straight through the nested group. Both classes have all-field and
 * no-argument constructors.
 */
package ak.im.module;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServerListBean {
    @SerializedName("description")
    String description;

    @SerializedName("return_code")
    int return_code;

    @SerializedName("current_server")
    String current_server;

    @SerializedName("server_list")
    ServerGroup server_list;

    public ServerListBean(String current_server, int return_code, ServerGroup server_list, String description) {
        this.current_server = current_server;
        this.return_code = return_code;
        this.server_list = server_list;
        this.description = description;
    }

    /**
     * Reads through server_list, so it throws NullPointerException when the group is missing, as
     * after the no-argument constructor or a reply without "server_list".
     */
    public List<String> getAcceleration_server() {
        return server_list.acceleration_server;
    }

    public String getCurrent_server() {
        return current_server;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Needs server_list to be non-null, as getAcceleration_server does.
     */
    public String getMain() {
        return server_list.main_server;
    }

    public int getReturn_code() {
        return return_code;
    }

    public ServerGroup getServer_list() {
        return server_list;
    }

    public void setCurrent_server(String current_server) {
        this.current_server = current_server;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setReturn_code(int return_code) {
        this.return_code = return_code;
    }

    public void setServer_list(ServerGroup server_list) {
        this.server_list = server_list;
    }

    /**
     * Leaves every field empty, server_list included, so the two delegating getters must not be
     * called until it is set.
     */
    public ServerListBean() {
    }

    /**
     * Not static, so creating one in code needs an enclosing ServerListBean instance.
     */
    class ServerGroup{
        @SerializedName("main_server")
        String main_server;

        @SerializedName("acceleration_server")
        List<String> acceleration_server;

        public ServerGroup(String main, List<String> acceleration) {
            this.main_server = main;
            this.acceleration_server = acceleration;
        }

        public List<String> getAcceleration_server() {
            return acceleration_server;
        }

        public String getMain_server() {
            return main_server;
        }

        public void setAcceleration_server(List<String> acceleration_server) {
            this.acceleration_server = acceleration_server;
        }

        public void setMain_server(String main_server) {
            this.main_server = main_server;
        }

        public ServerGroup() {
        }
    }
}
