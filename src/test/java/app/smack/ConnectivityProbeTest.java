package app.smack;

import static org.junit.Assert.assertEquals;

import ak.im.module.Server;
import ak.im.module.User;
import app.im.AppContextHolder;
import com.asim.protobuf.Akeychat;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.UserManager;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The IQ that login depends on: right after authentication the connected listener asks for the
 * user's own key bundle (AKeyManager.queryMyKeyBundle sends a ConnectivityProbe, "keysbundlequery")
 * and stops the login when it fails (every login through the stand-in servers sends it and reads
 * its reply): its error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityProbeTest {
    private static final String ELEMENT = "keysbundlequery";
    private static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/keysbundlequery";
    private static final String DOMAIN = "example.im";
    private static final String ME = "alice@" + DOMAIN;

    /**
     * The state the IQ reads once the login is through: the current server, the account name the
     * SASL answer stored (AKSASLMechanism) and the logged-in user.
     */
    @Before
    public void loggedIn() {
        // as the application does once the privacy prompt was agreed to
        AppContextHolder.getInstance().init(RuntimeEnvironment.getApplication());
        AppConfigManager.getInstance().saveServerIntoRAM(
                Server.loads("{\"xmppDomain\":\"" + DOMAIN + "\",\"appSrvHost\":\"app." + DOMAIN + "\"}"));
        AppConfigManager.getInstance().setUsername("alice");
        // UserManager.getUserMe would read this user from the account's SQLCipher database, whose
        // native library a JVM cannot load; it is handed over in memory as getUserMe builds it.
        User me = new User();
        me.setName("alice");
        me.setJID(ME);
        UserManager.getInstance().setUserMeTemp(me);
        // setting the connection manager up registers the app's providers, as at login
        ConnectionManager.getInstance();
    }

    /** A reply with an error return code carries the app's own text for that code (lng_error_N). */
    @Test
    public void errorReturnCodeGetsTheLocalText() throws Exception {
        Akeychat.E2EKeyBundleQueryResponse response = Akeychat.E2EKeyBundleQueryResponse.newBuilder()
                .setResult(Akeychat.OpBaseResult.newBuilder().setReturnCode(1).setDescription("server text"))
                .build();

        Stanza parsed = parseReply("<result>" + Base64Codec.encodeBytes(response.toByteArray()) + "</result>");

        Akeychat.OpBaseResult result = ((ConnectivityProbe) parsed).getProtoResponse().getResult();
        assertEquals(1, result.getReturnCode());
        assertEquals(RuntimeEnvironment.getApplication().getString(app.im.R.string.lng_error_1), result.getDescription());
    }

    /** An error IQ: the managers read the server's JSON out of its error text with ErrorTextParser. */
    @Test
    public void errorIqTextIsReadByErrorTextParser() throws Exception {
        String json = "{\"description\":\"no bundle\"}";
        IQ parsed = PacketParserUtils.parseStanza(
                "<iq type='error' id='kb2' from='" + DOMAIN + "' to='" + ME + "/phone'>"
                + "<" + ELEMENT + " xmlns='" + NAMESPACE + "'/><error type='cancel'>"
                + "<undefined-condition xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/>"
                + "<text xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'>" + json + "</text></error></iq>");

        assertEquals(IQ.Type.error, parsed.getType());
        assertEquals(json, ErrorTextParser.parseErrorText(parsed.getChildElementXML().toString()));
    }

    private static Stanza parseReply(String body) throws Exception {
        return PacketParserUtils.parseStanza("<iq type='result' id='kb1' from='" + DOMAIN + "' to='" + ME
                + "/phone'><" + ELEMENT + " xmlns='" + NAMESPACE + "'>" + body + "</" + ELEMENT + "></iq>");
    }
}
