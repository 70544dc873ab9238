package standin.http;

/**
 * Stands in for the operations centre's fraud warning, not the app's code: {@code app/get_fraud_warm}
 * (a GET with query product_type, server_id, language, update_time; read by SystemTipManager into
 * ak.im.module.SystemFraudTipData: return_code, title, url, update_time), the warning the centre
 * publishes for a server's users. This centre publishes none: the title and page stay empty (the
 * app then shows no warning) and the time is the one the app already has. Another server's id is
 * not found.
 */
public final class FraudTipApi {
    private final String serverId;

    public FraudTipApi(String serverId) {
        this.serverId = serverId;
    }

    public void routes(Http api) {
        api.route("/app/get_fraud_warm", call -> {
            if (!serverId.equals(call.param("server_id"))) {
                call.json(200, "{\"return_code\":65537,\"description\":\"server not found\"}");
                return;
            }
            call.json(200, "{\"return_code\":0,\"description\":\"\",\"title\":\"\",\"url\":\"\",\"update_time\":"
                    + Http.q(call.param("update_time", "0")) + "}");
        });
    }
}
