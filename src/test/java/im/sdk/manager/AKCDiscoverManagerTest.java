package im.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ak.im.module.AKCDiscoverGlobal;
import ak.im.module.AKCDiscoverInstance;
import ak.im.module.AKCDiscoverNode;
import app.db.KVDBHelper;
import app.im.AppContextHolder;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Server discovery: the discovery node (saved the way the app saves its nodes, here a plain-HTTP
 * node on this machine) is asked which access nodes serve a server id; the answer is cached, and
 * the server itself is then fetched from the best access node over HTTPS. Here that last step is
 * pointed at a closed port: it fails, and the caller gets the error instead of a server (the
 * successful hand-over is in InputPhoneActivityTest, whose HTTPS server the JVM trusts).
 */
@RunWith(RobolectricTestRunner.class)
public class AKCDiscoverManagerTest {
    private static final String SERVER_ID = "8001";
    private HttpServer node;
    private final List<String> queries = new CopyOnWriteArrayList<>();

    @Before
    public void localNode() throws Exception {
        AppContextHolder.getInstance().init(RuntimeEnvironment.getApplication());
        int closed;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort(); // the access node's HTTPS port: nothing listens there
        }
        node = discoveryNode(SERVER_ID, closed, queries);
    }

    /**
     * A discovery node on this machine, saved as the app saves its nodes: it answers that the server
     * is served by an access node on 127.0.0.1 at accessPort, and records each query.
     */
    public static HttpServer discoveryNode(String serverId, int accessPort, List<String> queries) throws Exception {
        HttpServer node = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String body = "{\"return_code\":0,\"description\":\"\",\"return_ob\":{\"server_id\":\"" + serverId + "\","
                + "\"network_type\":\"public\",\"server_name\":\"Example\",\"overload\":false,"
                + "\"server_net_info\":[{\"node_id\":\"a1\",\"public_ip\":\"127.0.0.1\",\"location\":\"CN\","
                + "\"discovery_port\":\"" + accessPort + "\",\"detect_port\":\"" + accessPort + "\"}]}}";
        node.createContext("/discovery", ex -> {
            queries.add(ex.getRequestURI().getQuery());
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        node.start();

        AKCDiscoverNode local = new AKCDiscoverNode();
        local.setId("local");
        local.setIp("127.0.0.1");
        local.getDiscoveryServerNodePort().setHttp(String.valueOf(node.getAddress().getPort()));
        local.save();
        KVDBHelper.KV().putString(AKCDiscoverGlobal.Companion.getNODES_IDS_CACHE_KEY(), "[\"local\"]");
        return node;
    }

    @After
    public void stop() {
        node.stop(0);
    }

    @Test
    public void nodeAnswerIsCachedAndAnUntrustedServerIsNotTakenOver() {
        AppConfigManager cfg = AppConfigManager.getInstance();
        Object before = cfg.getServer();

        cfg.startDiscover(SERVER_ID, false, true).test()
                .assertError(AKCDiscoverGlobal.DiscoverGlobalException.class);

        assertEquals(1, queries.size());
        assertTrue(queries.get(0), queries.get(0).contains("serverId=" + SERVER_ID));
        assertTrue(queries.get(0), queries.get(0).contains("deviceType=android"));
        AKCDiscoverInstance cached = AKCDiscoverInstance.Companion.loadBy(SERVER_ID, false);
        assertNotNull("the node's answer was not cached", cached);
        assertEquals(SERVER_ID, cached.getServer_id());
        assertEquals("127.0.0.1", cached.getServer_net_info().get(0).ip());
        assertSame(before, cfg.getServer());
    }
}
