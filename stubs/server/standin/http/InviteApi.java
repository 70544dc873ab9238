package standin.http;

import static standin.http.Http.q;

/**
 * Stands in for the app service's invite call, not the app's code: {@code app/get_publish_url}
 * (a GET with query device_type, module, product_type, language, version, server_id; read by
 * InviteCodeActivity into ak.retrofit.QueryPublishUrlAPI.PublishUrlResult: return_code,
 * description and publishinfo.publishurl), the address of the page where the app for this
 * server is had, which the app puts with its share info into the invite QR code it makes itself.
 * Another server's id is not found. ({@code app/get_qr_code}, QueryQRCodeAPI, has no caller: the
 * app draws the QR code with QRCodeUtil.)
 */
public final class InviteApi {
    private final String serverId;
    private final String base;

    /** base: the API server's own address, where the publish page of the server is. */
    public InviteApi(String serverId, String base) {
        this.serverId = serverId;
        this.base = base;
    }

    public void routes(Http api) {
        api.route("/app/get_publish_url", call -> {
            if (!serverId.equals(call.param("server_id"))) {
                call.json(200, "{\"return_code\":65537,\"description\":\"server not found\"}");
                return;
            }
            String url = base + "/publish/" + serverId + "/" + call.param("device_type", "Android");
            call.json(200, "{\"return_code\":0,\"description\":\"\",\"publishinfo\":{\"publishurl\":" + q(url) + "}}");
        });
    }
}
