/*
 * Tests Server.loads on complete, partial, unreadable and null JSON, and the cloud list it builds.
 * Index -1 is the main cloud taken from cloudFS, and indexes from 0 are the backupClouds entries.
 * disableMainCloud and enableMainCloud switch whether the main cloud is set aside.
 */
package ak.im.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server found for an enterprise id (every stand-in login chooses one): when it is usable,
 * and the clouds files go to.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    /**
     * One full server: XMPP and app server addresses, the enterprise, the main cloud type and a
     * single backup cloud.
     */
    private static final String JSON = "{\"xmppDomain\":\"im.test\",\"xmppIP\":\"127.0.0.1\",\"xmppPort\":5222,"
            + "\"appSrvHost\":\"app.test\",\"appSrvPort\":8443,\"enterpriseId\":\"e1\",\"enterpriseName\":\"Ent\","
            + "\"cloudFS\":\"seaweedfs\",\"qiniuUploadUrlPrefix\":\"https://up.test\","
            + "\"backupClouds\":[{\"cloud_type\":\"aws\",\"url_prefix\":\"https://aws.test/\"}]}";

    @Test
    public void serverWithoutAddressesOrUnreadableIsNotEffective() {
        // A domain alone, text that is not JSON, or null each still give a Server, one that is not
        // effective.
        assertFalse(Server.loads("{\"xmppDomain\":\"im.test\"}").isEffective());
        assertFalse(Server.loads("not json").isEffective());
        assertFalse(Server.loads(null).isEffective());
    }

    @Test
    public void mainCloudIsSetAsideAfterThreeFailuresAndBackupsFollow() {
        Server server = Server.loads(JSON);
        CloudData main = server.getCloudDataByIndex(-1);
        assertTrue(main.isMain());
        assertEquals("seaweedfs", main.getCloud_type());
        assertEquals("https://aws.test/", server.getCloudDataByIndex(0).getUrl_prefix());
        // Only one backup is listed, so index 1 gives null.
        assertNull(server.getCloudDataByIndex(1));
        // Three failures against the main cloud, after which dropUse(60) reports it set aside.
        for (int i = 0; i < 3; i++) {
            server.disableMainCloud(-1, new RuntimeException());
        }
        assertTrue(server.getCloudDataByIndex(-1).dropUse(60));
        // enableMainCloud clears that state at once.
        server.enableMainCloud(-1);
        assertFalse(server.getCloudDataByIndex(-1).dropUse(60));
    }
}
