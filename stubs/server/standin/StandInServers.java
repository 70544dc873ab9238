package standin;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import standin.http.Discovery;
import standin.http.FileStore;
import standin.http.Http;
import standin.http.OrgApi;
import standin.http.PaymentApi;
import standin.http.ResetPwdApi;
import standin.http.SignUpApi;
import standin.http.Tls;
import standin.http.WorkflowApi;
import standin.xmpp.UploadGrantModule;
import standin.xmpp.XmppStandIn;

/**
 * Stands in for the app's servers (not the app's code), all on 127.0.0.1: the discovery node
 * (plain HTTP), the app service's API with the access node and the file store (HTTPS, a
 * certificate of its own that a device installs as trusted: {@link Tls}), and the chat server
 * (XMPP, {@link XmppStandIn}). They share one {@link Accounts}. One server is known by id
 * {@value #SERVER_ID} (or its domain {@value #DOMAIN}); a box, {@value #BOX_ID}, on the same servers, is
 * found on the box network and is not in use until its owner's password is checked on it. The payment
 * service offers one red-packet cover.
 *
 * <p>{@code main} (mvn -q -Pserver test -Dserver.args="...") takes {@code discovery=PORT api=PORT
 * chat=PORT id=CODE dir=PATH} (ports default to free ones, dir to target/standin), prints where
 * each listens and runs until stopped. Tests use {@link #start(String...)} and {@link #stop()}.
 */
public final class StandInServers {
    public static final String SERVER_ID = "8001";
    public static final String DOMAIN = "standin.test";
    public static final String HOST = "127.0.0.1";
    /** A box on the box network, on these servers, not in use until its owner's check; alice owns it. */
    public static final String BOX_ID = "box1";

    public final Accounts accounts = Accounts.seeded();
    public final Discovery discovery = new Discovery();
    public final SignUpApi signUp = new SignUpApi(accounts);
    public final WorkflowApi workflows = new WorkflowApi();
    public final PaymentApi payments = new PaymentApi();
    public final ResetPwdApi resetPwd = new ResetPwdApi(accounts);
    public final standin.http.CaptchaApi captcha = new standin.http.CaptchaApi(signUp);
    public final standin.http.AccountApplyApi applications = new standin.http.AccountApplyApi();
    public final FileStore files;
    public final Tls tls;
    public final Http node;
    public final Http api;
    public final XmppStandIn chat;
    public final String serverId;

    private StandInServers(String[] args) throws Exception {
        File dir = new File(arg(args, "dir", "target/standin"));
        serverId = arg(args, "id", SERVER_ID);
        tls = new Tls(dir);
        files = new FileStore(new File(dir, "files"));
        node = new Http(HOST, Integer.parseInt(arg(args, "discovery", "0")), null);
        api = new Http(HOST, Integer.parseInt(arg(args, "api", "0")), tls.context);
        chat = XmppStandIn.start(HOST, Integer.parseInt(arg(args, "chat", "0")), DOMAIN, accounts);
        chat.server().addModule(new UploadGrantModule(files));
        discovery.add(new Discovery.Entry(serverId, "Stand-in server", DOMAIN, HOST, chat.port(), api.port()));
        Discovery.Entry box = new Discovery.Entry(BOX_ID, "Stand-in box", DOMAIN, HOST, chat.port(), api.port(), "alice");
        discovery.add(box);
        payments.addTheme(1, "Best wishes");
        discovery.routesOfNode(node);
        // the API server's areas, one line each
        discovery.routesOfAccess(api);
        signUp.routes(api);
        resetPwd.routes(api);
        files.routes(api);
        new OrgApi(Organisation.seeded()).routes(api);
        workflows.routes(api, accounts);
        // the enterprise's one approval form at the start: a leave request, its reason and approver
        workflows.define("{\"id\":\"leave\",\"name\":\"Leave\",\"fields\":[{\"id\":\"reason\",\"name\":\"Reason\",\"type\":\"input\","
                + "\"required\":true,\"inlist\":true},{\"id\":\"approvers\",\"name\":\"Approvers\",\"type\":\"user\",\"required\":true}]}");
        chat.server().getServerRuntimeContext().getModule(standin.xmpp.WorkspaceModule.class).publish(com.asim.protobuf.Akeychat.ExternalApplication
                .newBuilder().setId("leave").setAppType(1).setName("Leave").setPriority(0).build());
        payments.routes(api, accounts);
        new standin.http.ComplaintApi(accounts, chat).routes(api);
        new standin.http.BoxApi(serverId, "box-owner", accounts, box).routes(api);
        new standin.http.InviteApi(serverId, "https://" + HOST + ":" + api.port()).routes(api);
        new standin.http.FraudTipApi(serverId).routes(api);
        captcha.routes(api);
        applications.routes(api);
        new standin.http.AppInfoApi(chat.server().getServerRuntimeContext().getModule(standin.xmpp.WorkspaceModule.class)).routes(api);
        chat.server().addModule(new standin.xmpp.AccountSecurityModule(accounts, signUp.sent));
    }

    private static String arg(String[] args, String name, String otherwise) {
        for (String a : args) {
            if (a.startsWith(name + "=")) return a.substring(name.length() + 1);
        }
        return otherwise;
    }

    /** Starts every server; args as for main. */
    public static StandInServers start(String... args) throws Exception {
        return new StandInServers(args);
    }

    /** The node list the app takes as its discovery nodes (typed after nodes#debug# in feedback). */
    public String nodesUrl() {
        return "http://" + HOST + ":" + node.port() + "/nodes";
    }

    public void stop() {
        node.stop();
        api.stop();
        chat.stop();
    }

    public String where() {
        return "discovery  http://" + HOST + ":" + node.port() + "/discovery   node list: " + nodesUrl() + "\n"
                + "api        https://" + HOST + ":" + api.port() + "/app/...   server id " + serverId + " (or " + DOMAIN + ")\n"
                + "files      https://" + HOST + ":" + api.port() + "/app/seaweedfsupload?fid=  /app/seaweedfsdownload?fid=\n"
                + "chat       xmpp " + HOST + ":" + chat.port() + "   domain " + chat.domain() + "\n"
                + "trust      " + tls.trustStore.getPath() + " (PKCS12, password " + Tls.PASSWORD + ")";
    }

    public static void main(String[] args) throws Exception {
        StandInServers s = start(args);
        System.out.println(s.where());
        CountDownLatch done = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            s.stop();
            done.countDown();
        }));
        done.await();
    }
}
