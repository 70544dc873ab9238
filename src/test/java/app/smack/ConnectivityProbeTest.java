package app.smack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.asim.protobuf.Akeychat;
import com.google.protobuf.ByteString;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The IQ that login depends on: right after authentication the connected listener asks for the
 * user's own key bundle (AKeyManager.queryKeyBundle sends a ConnectivityProbe, "keysbundlequery")
 * and stops the login when it fails. The request must be an empty get from the user to the
 * server domain; the reply must come back through the provider ConnectionManager registers, with
 * the Base64 E2EKeyBundleQueryResponse decoded.
 *
 * ConnectivityProbe, the managers it reads and ConnectionManager still wait in
 * pending-sources.txt; they are reached by name, and the test is skipped (not failed) until they
 * are built.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityProbeTest {
    private static final String ELEMENT = "keysbundlequery";
    private static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/keysbundlequery";
    private static final String DOMAIN = "example.im";
    private static final String ME = "alice@" + DOMAIN;

    private static Class<?> appClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            Assume.assumeNoException(name + " is not built yet", e);
            return null;
        }
    }

    private static Object call(Object target, String method) throws Exception {
        return target.getClass().getMethod(method).invoke(target);
    }

    /** The login state the IQ reads: the current server and the logged-in user. */
    @Before
    public void loggedIn() throws Exception {
        Class<?> serverClass = appClass("ak.im.module.Server");
        Class<?> userClass = appClass("ak.im.module.User");
        Class<?> configClass = appClass("im.sdk.manager.AppConfigManager");
        Class<?> usersClass = appClass("im.sdk.manager.UserManager");
        Class<?> connectionClass = appClass("im.sdk.manager.ConnectionManager");
        appClass("app.smack.ConnectivityProbe");
        // as the application does once the privacy prompt was agreed to
        app.im.AppContextHolder.getInstance().init(org.robolectric.RuntimeEnvironment.getApplication());

        Object server = serverClass.getMethod("loads", String.class)
                .invoke(null, "{\"xmppDomain\":\"" + DOMAIN + "\",\"appSrvHost\":\"app." + DOMAIN + "\"}");
        Object config = configClass.getMethod("getInstance").invoke(null);
        configClass.getMethod("saveServerIntoRAM", serverClass).invoke(config, server);

        Object me = userClass.getConstructor().newInstance();
        userClass.getMethod("setJID", String.class).invoke(me, ME);
        userClass.getMethod("setNickName", String.class).invoke(me, "me");
        Object users = usersClass.getMethod("getInstance").invoke(null);
        usersClass.getMethod("setUserMe", userClass).invoke(users, me);

        // setting the connection manager up registers the app's providers, as at login
        connectionClass.getMethod("getInstance").invoke(null);
    }

    @Test
    public void requestIsAnEmptyGetFromTheUserToTheServer() throws Exception {
        IQ request = (IQ) Class.forName("app.smack.ConnectivityProbe").getConstructor().newInstance();

        String xml = request.toXML().toString();
        assertEquals(IQ.Type.get, request.getType());
        assertEquals(DOMAIN, request.getTo().toString());
        assertEquals(ME, request.getFrom().toString());
        assertTrue(xml, xml.startsWith("<iq xml:app_multi_lang='v1' "));
        assertTrue(xml, xml.contains("<" + ELEMENT + " xmlns='" + NAMESPACE + "'></" + ELEMENT + "></iq>"));
    }

    @Test
    public void replyIsParsedIntoTheKeyBundle() throws Exception {
        assertNotNull("no provider registered for " + ELEMENT, ProviderManager.getIQProvider(ELEMENT, NAMESPACE));

        Akeychat.E2EKeysPrivateBundle bundle = Akeychat.E2EKeysPrivateBundle.newBuilder()
                .setIdentityKey(Akeychat.E2EIDKey.newBuilder()
                        .setPublicKey(ByteString.copyFrom(new byte[]{1, 2, 3}))
                        .setPrivateKey(ByteString.copyFrom(new byte[]{4, 5, 6})))
                .setSignedKey(Akeychat.E2ESignedKey.newBuilder()
                        .setPublicKey(ByteString.copyFrom(new byte[]{7, 8})))
                .addOneTimePreKeys(Akeychat.E2EOneTimeKey.newBuilder()
                        .setPublicKey(ByteString.copyFrom(new byte[]{9})))
                .build();
        Akeychat.E2EKeyBundleQueryResponse response = Akeychat.E2EKeyBundleQueryResponse.newBuilder()
                .setResult(Akeychat.OpBaseResult.newBuilder().setReturnCode(0))
                .setKeybundle(bundle)
                .build();
        String reply = "<iq type='result' id='kb1' from='" + DOMAIN + "' to='" + ME + "/phone'>"
                + "<" + ELEMENT + " xmlns='" + NAMESPACE + "'>"
                + "<result>" + Base64Codec.encodeBytes(response.toByteArray()) + "</result>"
                + "</" + ELEMENT + "></iq>";

        Stanza parsed = PacketParserUtils.parseStanza(reply);

        assertEquals("app.smack.ConnectivityProbe", parsed.getClass().getName());
        assertEquals("kb1", parsed.getStanzaId());
        Akeychat.E2EKeyBundleQueryResponse decoded = (Akeychat.E2EKeyBundleQueryResponse) call(parsed, "getProtoResponse");
        assertNotNull("reply not decoded", decoded);
        assertEquals(0, decoded.getResult().getReturnCode());
        assertEquals(bundle, decoded.getKeybundle());
    }
}
