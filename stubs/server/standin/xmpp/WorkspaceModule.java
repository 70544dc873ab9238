package standin.xmpp;

import com.asim.protobuf.Akeychat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xmpp.modules.DefaultDiscoAwareModule;
import org.apache.vysper.xmpp.modules.core.base.handler.DefaultIQHandler;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

/**
 * Stands in for the chat server's workspace service: the apps an enterprise publishes to its
 * members' workspace tab, asked for with the app's ExternalApplicationsIQ
 * (externalapplications, a Base64 ExternalApplicationsRequest in {@code <req>}, answered with a
 * Base64 ExternalApplicationsResponse in {@code <result>}).
 */
public class WorkspaceModule extends DefaultDiscoAwareModule {
    public static final String NS = "http://akey.im/protocol/xmpp/iq/externalapplications";

    private final List<Akeychat.ExternalApplication> apps = new ArrayList<>();

    /** Publishes an app; an empty platform offers it on every platform. */
    public synchronized void publish(Akeychat.ExternalApplication app) {
        apps.add(app);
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

    @Override
    public String getName() {
        return "workspace apps";
    }

    @Override
    public String getVersion() {
        return "1";
    }

    @Override
    protected void addHandlerDictionaries(List<HandlerDictionary> dictionary) {
        dictionary.add(new NamespaceHandlerDictionary(NS, new DefaultIQHandler() {
            @Override
            protected boolean verifyNamespace(Stanza stanza) {
                return verifyInnerNamespace(stanza, NS);
            }

            @Override
            protected Stanza handleGet(IQStanza stanza, ServerRuntimeContext ctx, SessionContext session) {
                Akeychat.ExternalApplicationsRequest req = Akeychat.ExternalApplicationsRequest.getDefaultInstance();
                try {
                    XMLElement q = stanza.getSingleInnerElementsNamed("externalapplications", NS);
                    List<XMLElement> reqs = q.getInnerElementsNamed("req");
                    if (!reqs.isEmpty()) {
                        req = Akeychat.ExternalApplicationsRequest.parseFrom(
                                Base64.getMimeDecoder().decode(reqs.get(0).getInnerText().getText()));
                    }
                } catch (Exception e) {
                    // an unreadable request is answered as a request with no options
                }
                return StanzaBuilder.createIQStanza(stanza.getTo(), stanza.getFrom(), IQStanzaType.RESULT, stanza.getID())
                        .startInnerElement("externalapplications", NS)
                        .startInnerElement("result", NS)
                        .addText(Base64.getEncoder().encodeToString(appsFor(req).toByteArray()))
                        .endInnerElement().endInnerElement().build();
            }
        }));
    }
}
