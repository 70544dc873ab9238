package standin.http;

import static standin.http.Http.q;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import standin.Accounts;

/**
 * Stands in for a box (the private server appliance on the LAN), not the app's code: its
 * discovery call at {@code <box address>/discovery?serverId=} (read by
 * EnterpriseManager.discoverBox into ak.im.module.BoxBean: return_code, description, return_ob
 * with server_id, network_type "boxnet" and server_net_info.online_status; an empty serverId
 * asks for whatever box answers, another box's id is not found) and its owner check
 * {@code app/check_box_owner} (form field pwd, read into ak.im.module.BoxInfoBean: return_code 0
 * with server_info, or the refusal's description; the box on this address not yet in use is in use from then on); the owner's member management
 * {@code app/box_usermanagement/list} (form index, len: totalCount and user_list of
 * ak.im.module.BoxTalkMember, username/akeyid/nickname/creationdate/register_type/photo_thumb_url) and {@code .../add} (akeyid, name,
 * password, mobile: the account added; a taken ID or phone refused with errorfield), read into
 * ak.im.module.BoxMemberListBean, and {@code .../cancel} (username: the member's account ended,
 * an unknown one refused; read into ak.im.module.BoxBean). The box's members are the accounts. Its own information
 * {@code app/box_info} (ak.im.module.BoxInfoBean's server_info, the members counted; the box the request's
 * X-AK-Server-ID names, where it is the one activated here) and its
 * connection requests to other boxes {@code server/inter_connection/apply} (query server_id,
 * description, allow_self_add_friend, allow_other_add_friend; one to the box in use itself refused),
 * listed by {@code .../get_info} with status "applying" and {@code .../get_record_info} (none
 * decided: no other box answers here), read into ak.im.module.ServerInfoReturn's server_infos
 * of ak.im.module.ServerInfo.
 */
public final class BoxApi {
    private final String boxId;
    private final String ownerPassword;
    private final Accounts accounts;
    /** The connection requests this box sent: other box's id -> ServerInfo JSON. */
    private final Map<String, String> applied = new LinkedHashMap<>();

    /** The box on this address not yet in use, which its owner's check puts in use. */
    private final Discovery.Entry waiting;

    public BoxApi(String boxId, String ownerPassword, Accounts accounts, Discovery.Entry waiting) {
        this.boxId = boxId;
        this.ownerPassword = ownerPassword;
        this.accounts = accounts;
        this.waiting = waiting;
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
            waiting.inUse = true;
            call.json(200, "{\"return_code\":0,\"description\":\"\",\"server_info\":{\"server_id\":" + q(boxId)
                    + ",\"license_endtime\":0,\"license_max_user_count\":0,\"current_user_count\":0}}");
        });
        api.route("/app/box_usermanagement/list", call -> {
            if (accounts.checkToken(call.header("X-Access-Token")) == null) {
                call.json(200, "{\"return_code\":401,\"description\":\"not signed in\"}");
                return;
            }
            List<Accounts.Account> all = accounts.all();
            int from = Math.min(all.size(), Integer.parseInt(call.param("index", "0")) * Integer.parseInt(call.param("len", "10")));
            StringBuilder list = new StringBuilder();
            for (Accounts.Account a : all.subList(from, Math.min(all.size(), from + Integer.parseInt(call.param("len", "10"))))) {
                list.append(list.length() == 0 ? "" : ",").append("{\"username\":").append(q(a.username))
                        .append(",\"akeyid\":").append(q(a.username)).append(",\"nickname\":").append(q(a.nickname))
                        .append(",\"creationdate\":").append(q(String.valueOf(a.created))).append(",\"register_type\":").append(q(a.registerType))
                        .append(",\"photo_thumb_url\":").append(q(a.photoThumb)).append('}');
            }
            call.json(200, "{\"return_code\":0,\"description\":\"\",\"totalCount\":" + all.size() + ",\"user_list\":[" + list + "]}");
        });
        api.route("/app/box_usermanagement/add", call -> {
            if (accounts.checkToken(call.header("X-Access-Token")) == null) {
                call.json(200, "{\"return_code\":401,\"description\":\"not signed in\"}");
                return;
            }
            String id = call.param("akeyid", "");
            String phone = call.param("mobile", "");
            if (accounts.find(id) != null || accounts.find(phone) != null) {
                boolean idTaken = accounts.find(id) != null;
                call.json(200, "{\"return_code\":1,\"errorfield\":" + q(idTaken ? "akeyid" : "mobile")
                        + ",\"description\":" + q(idTaken ? "this ID is taken" : "this phone is taken") + "}");
                return;
            }
            accounts.add(id, call.param("password", ""), phone, call.param("name", id)).registerType = "oss";
            call.json(200, "{\"return_code\":0,\"description\":\"\"}");
        });
        api.route("/app/box_usermanagement/cancel", call -> {
            if (accounts.checkToken(call.header("X-Access-Token")) == null) {
                call.json(200, "{\"return_code\":401,\"description\":\"not signed in\"}");
                return;
            }
            Accounts.Account member = accounts.find(call.param("username", ""));
            if (member == null) {
                call.json(200, "{\"return_code\":1,\"description\":\"no such member\"}");
                return;
            }
            accounts.remove(member);
            call.json(200, "{\"return_code\":0,\"description\":\"\"}");
        });
        api.route("/app/box_info", call -> {
            if (accounts.checkToken(call.header("X-Access-Token")) == null) {
                call.json(200, "{\"return_code\":401,\"description\":\"not signed in\"}");
                return;
            }
            // the box the app is signed in to (the server id its requests carry): this one or the one activated here
            String box = waiting.id.equals(call.header("X-AK-Server-ID")) ? waiting.id : boxId;
            call.json(200, "{\"return_code\":0,\"description\":\"\",\"server_info\":{\"server_id\":" + q(box)
                    + ",\"license_endtime\":0,\"license_max_user_count\":0,\"current_user_count\":" + accounts.all().size() + "}}");
        });
        api.route("/server/inter_connection/apply", call -> {
            if (accounts.checkToken(call.header("X-Access-Token")) == null) {
                call.json(200, "{\"return_code\":401,\"description\":\"not signed in\"}");
                return;
            }
            String other = call.param("server_id", "").toLowerCase(java.util.Locale.ROOT);
            String own = waiting.id.equals(call.header("X-AK-Server-ID")) ? waiting.id : boxId;
            if (other.isEmpty() || other.equals(own.toLowerCase(java.util.Locale.ROOT))) {
                call.json(200, "{\"return_code\":1,\"description\":\"a box cannot connect to itself\"}");
                return;
            }
            synchronized (applied) {
                applied.put(other, "{\"server_id\":" + q(other) + ",\"description\":" + q(call.param("description", ""))
                        + ",\"allow_self_add_friend\":" + Boolean.parseBoolean(call.param("allow_self_add_friend", "false"))
                        + ",\"allow_other_add_friend\":" + Boolean.parseBoolean(call.param("allow_other_add_friend", "false"))
                        + ",\"status\":\"applying\"}");
            }
            call.json(200, "{\"return_code\":0,\"description\":\"\",\"server_infos\":[]}");
        });
        api.route("/server/inter_connection/get_info", call -> {
            if (accounts.checkToken(call.header("X-Access-Token")) == null) {
                call.json(200, "{\"return_code\":401,\"description\":\"not signed in\"}");
                return;
            }
            synchronized (applied) {
                call.json(200, "{\"return_code\":0,\"description\":\"\",\"server_infos\":[" + String.join(",", applied.values()) + "]}");
            }
        });
        api.route("/server/inter_connection/get_record_info", call ->
                call.json(200, "{\"return_code\":0,\"description\":\"\",\"server_infos\":[]}"));
    }
}
