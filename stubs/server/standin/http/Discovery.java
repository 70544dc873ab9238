package standin.http;

import static standin.http.Http.q;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the app's discovery service (not the app's code): a discovery node on this machine
 * that the app asks which access nodes serve a server id ({@code /discovery}, read by
 * AKCDiscoverNode.queryDiscoverInstance into an AKCDiscoverInstance), the node list the app takes
 * as its test nodes ({@code /nodes}, a list of AKCDiscoverNode), and on the API server the server
 * itself ({@code /app/get_server_https}, read by ServerNetInfo.discoverServer into a Server) and
 * the access probe ({@code /app/detect}). A box is found on the box network ({@code boxnet}: its
 * {@code boxnet_ip}, {@code online_status} and {@code use_status}, read by ServerNetInfo.isOnline and isUse),
 * by its id only; its data names its owner ({@code box_master_name}).
 */
public final class Discovery {

    /** A server this discovery knows: its id and name, its chat and API servers. */
    public static final class Entry {
        public final String id;
        public final String name;
        public final String domain;
        public final String host;
        public final int chatPort;
        public final int apiPort;
        /** The account a box's data names as its owner; null for a server that is no box. */
        public final String boxOwner;
        /** A box is not in use until its owner's password has been checked on it (BoxApi). */
        public volatile boolean inUse;

        public Entry(String id, String name, String domain, String host, int chatPort, int apiPort) {
            this(id, name, domain, host, chatPort, apiPort, null);
        }

        /** A box on the box network (boxOwner not null), on the same servers, not yet in use. */
        public Entry(String id, String name, String domain, String host, int chatPort, int apiPort, String boxOwner) {
            this.id = id;
            this.name = name;
            this.domain = domain;
            this.host = host;
            this.chatPort = chatPort;
            this.apiPort = apiPort;
            this.boxOwner = boxOwner;
            this.inUse = boxOwner == null;
        }

        boolean named(String key) {
            return id.equalsIgnoreCase(key) || boxOwner == null && domain.equalsIgnoreCase(key);
        }

        /**
         * The server as the app's Server reads it (its provider, whom About names, is the server's name
         * here); files go to the API server's seaweedfs paths. What it offers (AppConfigManager's server
         * capabilities): red packets (the payment service, PaymentApi), DLP rules on files and audio
         * conferences (its MCU, xmpp/McuModule); a box names
         * its owner.
         */
        String serverJson() {
            return "{\"xmppDomain\":" + q(domain) + ",\"xmppIP\":" + q(host) + ",\"xmppPort\":" + chatPort
                    + ",\"appSrvHost\":" + q(host) + ",\"appSrvPort\":" + apiPort + ",\"svrUrltype\":\"https://\""
                    + ",\"enterpriseId\":" + q(id) + ",\"enterpriseName\":" + q(name) + ",\"providerName\":" + q(name)
                    + ",\"cloudFS\":\"seaweedfs\""
                    + ",\"support_red_packet\":true,\"support_dlp\":true,\"audioMcu\":true"
                    + (boxOwner == null ? "" : ",\"box_master_name\":" + q(boxOwner)) + "}";
        }

        /** Where the server is reached: a public address, or a box's address on the box network and its state. */
        String netInfoJson() {
            String node = "\"node_id\":" + q("access-" + id) + ",\"location\":\"CN\",\"discovery_port\":\"" + apiPort
                    + "\",\"detect_port\":\"" + apiPort + "\"";
            if (boxOwner == null) {
                return "{" + node + ",\"public_ip\":" + q(host) + "}";
            }
            return "{" + node + ",\"boxnet_ip\":" + q(host) + ",\"online_status\":\"online\",\"use_status\":"
                    + q(inUse ? "use" : "unuse") + "}";
        }
    }

    private final Map<String, Entry> servers = new ConcurrentHashMap<>();
    /** The queries the node was asked, oldest first. */
    public final List<String> queries = new CopyOnWriteArrayList<>();

    public void add(Entry e) {
        servers.put(e.id, e);
    }

    private Entry find(String key) {
        if (key == null) return null;
        for (Entry e : servers.values()) {
            if (e.named(key)) return e;
        }
        return null;
    }

    /** The node's own routes: /discovery and /nodes. */
    public void routesOfNode(Http node) {
        node.route("/discovery", call -> {
            queries.add(call.ex.getRequestURI().getRawQuery());
            Entry e = find(call.param("serverId"));
            if (e == null) {
                call.json(200, "{\"return_code\":65537,\"description\":\"server not found\"}");
                return;
            }
            call.json(200, "{\"return_code\":0,\"description\":\"\",\"return_ob\":{\"server_id\":" + q(e.id)
                    + ",\"network_type\":" + q(e.boxOwner == null ? "public" : "boxnet") + ",\"server_name\":" + q(e.name)
                    + ",\"overload\":false,\"server_net_info\":[" + e.netInfoJson() + "]}}");
        });
        node.route("/nodes", call -> call.json(200, "[{\"nodeId\":\"standin\",\"nodeName\":\"stand-in\",\"nodeIp\":"
                + q(call.ex.getLocalAddress().getAddress().getHostAddress()) + ",\"nodeLocation\":\"CN\","
                + "\"discoveryServerNodePort\":{\"http\":\"" + node.port() + "\",\"https\":\"\"}}]"));
    }

    /** The access node's routes on the API server: /app/get_server_https and /app/detect. */
    public void routesOfAccess(Http api) {
        api.route("/app/get_server_https", call -> {
            Entry e = find(call.header("X-AK-Server-ID"));
            if (e == null) {
                call.json(404, "{\"return_code\":65537,\"description\":\"server not found\"}");
            } else {
                call.json(200, e.serverJson());
            }
        });
        api.route("/app/detect", call -> call.json(find(call.header("X-AK-Server-ID")) == null ? 404 : 200,
                "{\"return_code\":0,\"description\":\"\"}"));
    }
}
