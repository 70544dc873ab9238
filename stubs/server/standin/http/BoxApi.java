package standin.http;

import static standin.http.Http.q;

/**
 * Stands in for a box (the private server appliance on the LAN), not the app's code: its
 * discovery call at {@code <box address>/discovery?serverId=} (read by
 * EnterpriseManager.discoverBox into ak.im.module.BoxBean: return_code, description, return_ob
 * with server_id, network_type "boxnet" and server_net_info.online_status; an empty serverId
 * asks for whatever box answers, another box's id is not found) and its owner check
 * {@code app/check_box_owner} (form field pwd, read into ak.im.module.BoxInfoBean: return_code 0
 * with server_info, or the refusal's description).
 */
public final class BoxApi {
    private final String boxId;
    private final String ownerPassword;

    public BoxApi(String boxId, String ownerPassword) {
        this.boxId = boxId;
        this.ownerPassword = ownerPassword;
    }

    public void routes(Http api) {
        api.route("/discovery", call -> {
            String asked = call.param("serverId", "");
            if (!asked.isEmpty() && !asked.equals(boxId)) {
                call.json(200, "{\"return_code\":65537,\"description\":\"server not found\"}");
                return;
            }
            call.json(200, "{\"return_code\":0,\"description\":\"\",\"return_ob\":{\"server_id\":" + q(boxId)
                    + ",\"network_type\":\"boxnet\",\"server_net_info\":{\"online_status\":\"online\"}}}");
        });
        api.route("/app/check_box_owner", call -> {
            if (!ownerPassword.equals(call.param("pwd"))) {
                call.json(200, "{\"return_code\":1,\"description\":\"wrong owner password\"}");
                return;
            }
            call.json(200, "{\"return_code\":0,\"description\":\"\",\"server_info\":{\"server_id\":" + q(boxId)
                    + ",\"license_endtime\":0,\"license_max_user_count\":0,\"current_user_count\":0}}");
        });
    }
}
