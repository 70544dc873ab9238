/*
 * Sends three burn-after-read messages, a text, a voice note and a file, from bob's connection to
 * alice. For each one, viewAndBurn opens BurnMsgViewActivity the way alice's chat does, reads what
 * it shows and closes it. It then waits for bob's "destroy_receipts" naming the message id, and
 * checks that the stored message is hidden and any local file removed. send builds each stanza
 * with the message.prop properties the app reads, and local writes the file the message points at
 * as downloaded.
 */
package im.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import ak.im.module.ChatMessage;
import ak.im.ui.activity.BurnMsgViewActivity;
import android.content.Intent;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import java.io.File;
import java.nio.file.Files;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import standin.StandInServers;

/**
 * bob's burn-after-read text, voice and file, each opened in alice's burn viewer as her chat's
 * burn listener opens it: the text or the name shown (the voice played), the message burned when
 * the viewer closes, its local file deleted, and bob told with a "destroy_receipts" of its id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class BurnMsgViewTest {
    private static final String ALICE = "alice@" + StandInServers.DOMAIN;
    @Rule
    public final StandInAccount alice = StandInAccount.rule(started -> started.logIn());
    private XMPPTCPConnection bob;
    private StanzaCollector atBob;

    @After
    public void stop() {
        // bob's connection is dropped after the test so his session does not carry into the next
        // one.
        bob.instantShutdown();
    }

    @Test
    public void burnTextVoiceAndFileAreShownThenBurnedAndBobHearsOfIt() throws Exception {
        bob = PeerClient.logIn(StandInServers.DOMAIN, alice.servers.chat.port(), "bob", "bob-pass");
        // The collector exists before anything is sent, so every chat stanza bob gets, receipts
        // included, is queued for viewAndBurn to poll.
        atBob = bob.createStanzaCollector(MessageTypeFilter.CHAT);

        assertEquals("for your eyes only", viewAndBurn(send("b-text", null, "for your eyes only"), null));
        File voice = local("voice.amr");
        // Robolectric's media player shadow must know the voice file's data source before it can
        // play it; here it is 3000 ms long, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        assertEquals("voice.amr", viewAndBurn(send("b-voice", "audio", "{\"filename\":\"voice.amr\",\"size\":\"9\",\"key\":\"1,0b1\",\"audioLength\":3}"), voice));
        assertEquals("plan.txt", viewAndBurn(send("b-file", "file", "{\"filename\":\"plan.txt\",\"size\":\"9\",\"key\":\"1,0b2\"}"), local("plan.txt")));
    }

    /** Opens the stored message in the viewer (its file at local), closes it; the text shown. */
    private String viewAndBurn(ChatMessage stored, File local) throws Exception {
        // The viewer opens the attachment from this path, and the deletion checked below is of
        // this same file.
        if (local != null) stored.getAttachment().setSrcUri(local.getPath()); // as downloaded
        MessageManager.addOneMsgIntoTmp(stored);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BurnMsgViewActivity.class)
                .putExtra("burn_message_left_or_right_tag", "left").putExtra("burn_message_single_or_group_tag", "single")
                .putExtra("message.im.key", stored.getUniqueId());
        ActivityController<BurnMsgViewActivity> viewer = Robolectric.buildActivity(BurnMsgViewActivity.class, open).setup();
        String shown = ((TextView) viewer.get().findViewById(ResourceIds.tv_content)).getText().toString();
        // Finishing and then driving pause, stop and destroy runs the viewer's close path, which
        // burns the message and sends the receipt.
        viewer.get().finish();
        viewer.pause().stop().destroy();
        Message[] receipt = {null};
        StandInAccount.await(() -> {
            // Drains queued stanzas, dropping any whose control type is not "destroy_receipts",
            // and stops as soon as one is found; if none has arrived yet, the next await round
            // polls again.
            for (Message m; receipt[0] == null && (m = atBob.pollResult()) != null; ) {
                receipt[0] = "destroy_receipts".equals(JivePropertiesManager.getProperty(m, "message.prop.ctrl.msgtype")) ? m : null;
            }
            return receipt[0] != null;
        });
        assertEquals(stored.getUniqueId(), JivePropertiesManager.getProperty(receipt[0], "message.prop.id"));
        assertEquals("hide", stored.getStatus());
        if (local != null) assertFalse(local.exists());
        return shown;
    }

    /** bob's burn-after-read message (ctrlType null: a text); as alice's app stored it. */
    private ChatMessage send(String id, String ctrlType, String body) throws Exception {
        Message m = new Message(JidCreate.from(ALICE), Message.Type.chat);
        m.setStanzaId(id);
        m.setBody(body);
        // For a text this gives type message.prop.type.chat with im.msgtype "text"; for
        // send("b-voice", "audio", ...) it gives message.prop.type.ctrl with ctrl.msgtype "audio";
        // every message carries destroy "burn_after_read".
        for (String[] p : new String[][]{{"id", id}, {"type", ctrlType == null ? "message.prop.type.chat" : "message.prop.type.ctrl"},
                {ctrlType == null ? "im.msgtype" : "ctrl.msgtype", ctrlType == null ? "text" : ctrlType}, {"chattype", "single"},
                {"security", "plain"}, {"destroy", "burn_after_read"}, {"with", ALICE}}) {
            JivePropertiesManager.addProperty(m, "message.prop." + p[0], p[1]);
        }
        bob.sendStanza(m);
        // Returns only once alice's app has stored the message under the stanza id.
        StandInAccount.await(() -> MessageManager.getInstance().getOneMessageByUniqueId(id) != null);
        return MessageManager.getInstance().getOneMessageByUniqueId(id);
    }

    private static File local(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // "some data" is 9 bytes, the size the voice and file bodies declare.
        Files.write(f.toPath(), "some data".getBytes());
        return f;
    }
}
