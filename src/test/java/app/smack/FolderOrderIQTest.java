package app.smack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.asim.protobuf.Akeychat;
import im.sdk.manager.ConnectionManager;

import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Ordering the chat folders (AppConfigManager.orderUserFolder) casts the answer to FolderOrderIQ
 * and reads its result: the reply must reach the provider ConnectionManager registers for it.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderOrderIQTest {
    @Test
    public void replyIsParsedIntoItsResult() throws Exception {
        ConnectionManager.getInstance(); // registers the app's providers, as at login
        Akeychat.ChangeFolderOrderResponse response = Akeychat.ChangeFolderOrderResponse.newBuilder()
                .setResult(Akeychat.OpBaseResult.newBuilder().setReturnCode(0).setDescription("ok"))
                .build();

        Stanza parsed = PacketParserUtils.parseStanza("<iq type='result' id='fo1' from='example.im' to='alice@example.im/phone'>"
                + "<mod_user_folder_order xmlns='http://akey.im/protocol/xmpp/iq/mod_user_folder_order'><result>"
                + Base64Codec.encodeBytes(response.toByteArray()) + "</result></mod_user_folder_order></iq>");

        assertTrue(parsed.getClass().getName(), parsed instanceof FolderOrderIQ);
        assertEquals("ok", ((FolderOrderIQ) parsed).getResult().getDescription());
    }
}
