package standin.xmpp;

import com.asim.protobuf.Akeychat;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the chat server's workspace service: the apps an enterprise publishes to its
 * members' workspace tab, asked for with the app's ExternalApplicationsIQ
 * (externalapplications, a Base64 ExternalApplicationsRequest in {@code <req>}, answered with a
 * Base64 ExternalApplicationsResponse in {@code <result>}).
 */
public class WorkspaceModule extends StandInModule {
    public static final String NS = "http://akey.im/protocol/xmpp/iq/externalapplications";

    private final List<Akeychat.ExternalApplication> apps = new ArrayList<>();

    public WorkspaceModule() {
        super("workspace apps");
        answers.on("externalapplications", NS, (account, req, s) ->
                appsFor(Akeychat.ExternalApplicationsRequest.parseFrom(req)).toByteArray());
    }

    /** Publishes an app; an empty platform offers it on every platform. */
    public synchronized void publish(Akeychat.ExternalApplication app) {
        apps.add(app);
    }

    /** The published app of this id, or null. */
    public synchronized Akeychat.ExternalApplication find(String id) {
        for (Akeychat.ExternalApplication a : apps) {
            if (a.getId().equals(id)) return a;
        }
        return null;
    }

    /** The apps offered on the platform the request names. */
    synchronized Akeychat.ExternalApplicationsResponse appsFor(Akeychat.ExternalApplicationsRequest req) {
        Akeychat.ExternalApplicationsResponse.Builder r = Akeychat.ExternalApplicationsResponse.newBuilder()
                .setResult(Akeychat.OpBaseResult.newBuilder().setReturnCode(0));
        String platform = req.getAppPlt().name();
        for (Akeychat.ExternalApplication a : apps) {
            if (a.getPlatform().isEmpty() || a.getPlatform().equalsIgnoreCase(platform)) {
                r.addApplications(a);
            }
        }
        return r.build();
    }
}
