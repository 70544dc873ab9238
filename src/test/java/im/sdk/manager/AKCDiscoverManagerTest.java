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

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.StandInServers;

/**
 * Server discovery: the discovery node (the stand-in servers' node on this machine, saved the way
 * the app saves the test nodes it is given) is asked which access nodes serve a server id; the
 * answer is cached, and the server itself is then fetched from the best access node over HTTPS.
 * This JVM does not trust the stand-in's certificate: that step fails, and the caller gets the
 * error instead of a server (the successful hand-over is in InputPhoneActivityTest, whose JVM
 * trusts it).
 */
@RunWith(RobolectricTestRunner.class)
public class AKCDiscoverManagerTest {
    private static final String SERVER_ID = StandInServers.SERVER_ID;
    private StandInServers servers;

    @Before
    public void localNode() throws Exception {
        AppContextHolder.getInstance().init(RuntimeEnvironment.getApplication());
        servers = StandInServers.start();
        useNode(servers);
    }

    /**
     * Saves the stand-in's discovery node as the app saves the test nodes it is given
     * (FeedBackActivity's "nodes#debug#" node list), as the only node.
     */
    public static void useNode(StandInServers servers) {
        AKCDiscoverNode local = new AKCDiscoverNode();
        local.setId("standin");
        local.setIp(StandInServers.HOST);
        local.getDiscoveryServerNodePort().setHttp(String.valueOf(servers.node.port()));
        local.save();
        KVDBHelper.KV().putString(AKCDiscoverGlobal.Companion.getNODES_IDS_CACHE_KEY(), "[\"standin\"]");
    }

    @After
    public void stop() {
        servers.stop();
    }

    @Test
    public void nodeAnswerIsCachedAndAnUnreachableServerIsNotTakenOver() {
        servers.api.stop();
        AppConfigManager cfg = AppConfigManager.getInstance();
        Object before = cfg.getServer();

        cfg.startDiscover(SERVER_ID, false, true).test()
                .assertError(AKCDiscoverGlobal.DiscoverGlobalException.class);

        List<String> queries = servers.discovery.queries;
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
