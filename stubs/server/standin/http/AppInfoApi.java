package standin.http;

import static standin.http.Http.q;

import com.asim.protobuf.Akeychat;
import standin.xmpp.WorkspaceModule;

/**
 * Stands in for the app service's look-up of a third-party app, not the app's code:
 * {@code app/query_appinfo?app_id=} (ak.retrofit.QueryAppInfoAPI, read into ThirdAppInfo:
 * return_code, app_name, icon_url, small_icon_url), which the app of an {@code ak-share} link
 * must pass before the app shares what it sends. The apps known are those the enterprise
 * publishes (WorkspaceModule); another id is return code 1.
 */
public final class AppInfoApi {
    private final WorkspaceModule apps;

    public AppInfoApi(WorkspaceModule apps) {
        this.apps = apps;
    }

    public void routes(Http api) {
        api.route("/app/query_appinfo", call -> {
            Akeychat.ExternalApplication app = apps.find(call.param("app_id"));
            if (app == null) {
                call.json(200, "{\"return_code\":1,\"description\":\"app not found\"}");
                return;
            }
            call.json(200, "{\"return_code\":0,\"app_name\":" + q(app.getName()) + ",\"icon_url\":" + q(app.getIconUrl())
                    + ",\"small_icon_url\":" + q(app.getIconUrl()) + "}");
        });
    }
}
