/*
 * Drives recall and burn-after-read in a one-to-one chat from end to end. alice's app runs under
 * Robolectric against the test servers, and bob is a plain XMPP connection. Each test sends or
 * receives stanzas, then polls with StandInAccount.await until alice's MessageManager store, bob's
 * collector or the file system shows the expected change. Bob-side checks go through nextAtBob,
 * which consumes atBob in arrival order, so a test must ask for bob's messages in the order they
 * are sent.
 */
package im.sdk.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import ak.application.AKApplication;
import ak.im.module.AllUploadInfo;
import ak.im.module.ChatMessage;
import ak.im.ui.activity.ImagePreviewActivity;
import ak.im.ui.activity.ChatActivity;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import com.asim.protobuf.Akeychat;
import im.utils.FileUtil;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import im.utils.AkeyChatUtils;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import standin.StandInServers;

/**
 * Messages destroyed in a one-to-one chat through the stand-in servers: a recall (the chat
 * server's "remotedestroy" service) that alice makes from her chat screen goes from bob's side
 * and hers, and bob's recall of his text removes it from alice's; bob's burn-after-read image is
 * fetched from the file store when alice opens it, burned when she closes it, and bob hears so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class ChatDestroyTest {
    private static final String BOB = "bob@" + StandInServers.DOMAIN;
    private static final String ALICE = "alice@" + StandInServers.DOMAIN;
    @Rule
    public final StandInAccount alice = StandInAccount.rule(started -> started.logIn());
    private XMPPTCPConnection bob;
    /**
     * Collects chat-type messages arriving at bob; it is created in setup, before any test sends,
     * so none is missed.
     */
    private StanzaCollector atBob;

    @Before
    public void aliceAndBob() throws Exception {
        bob = alice.peer("bob", "bob-pass");
        atBob = bob.createStanzaCollector(MessageTypeFilter.CHAT);
    }

    @Test
    public void aRecallRemovesTheMessageOnBothSides() throws Exception {
        ChatActivity chat = openChat();
        ((EditText) chat.findViewById(ResourceIds.chat_content)).setText("sent by mistake");
        chat.findViewById(ResourceIds.chat_normal_sendbtn).performClick();
        // null asks for the first message without a control type, which is the plain text just
        // sent; its stanza id is the unique id alice's store keys it by.
        Message sent = nextAtBob(null);
        // The recall is made only once alice's stored copy carries a positive sequence number.
        StandInAccount.await(() -> MessageManager.getInstance().getOneMessageByUniqueId(sent.getStanzaId()).getmSeqNO() > 0);
        // alice recalls it from the chat (the long-press menu's withdraw)
        ReflectionHelpers.callInstanceMethod(chat, "handleRemoteDestroy",
                ReflectionHelpers.ClassParameter.from(ChatMessage.class, MessageManager.getInstance().getOneMessageByUniqueId(sent.getStanzaId())));
        // Any message that reaches bob before the recall and lacks this control type is consumed
        // and dropped by nextAtBob.
        Message recall = nextAtBob("bulk_remote_destroy");
        // The recall body is a JSON object whose destroy_msgs_id_list_key lists the recalled
        // unique ids, here only the one sent.
        assertEquals("{\"destroy_msgs_id_list_key\":[\"" + sent.getStanzaId() + "\"]}", recall.getBody());
        StandInAccount.await(() -> MessageManager.getInstance().getOneMessageByUniqueId(sent.getStanzaId()) == null);

        // bob's text, then his recall of it
        bob.sendStanza(PeerClient.text(ALICE, "oops-1", "wrong chat"));
        StandInAccount.await(() -> MessageManager.getInstance().getOneMessageByUniqueId("oops-1") != null);
        // bob's recall is addressed to alice at the remotedestroy subdomain, with the same body
        // form as alice's recall, naming oops-1.
        Message undo = new Message(JidCreate.from("alice@remotedestroy." + StandInServers.DOMAIN), Message.Type.chat);
        undo.setBody("{\"destroy_msgs_id_list_key\":[\"oops-1\"]}");
        // These properties mark the stanza as a bulk_remote_destroy control message that concerns
        // the chat with alice.
        for (String[] p : new String[][]{{"message.prop.id", "oops-1"}, {"message.prop.type", "message.prop.type.ctrl"},
                {"message.prop.ctrl.msgtype", "bulk_remote_destroy"}, {"message.prop.with", ALICE}}) {
            JivePropertiesManager.addProperty(undo, p[0], p[1]);
        }
        bob.sendStanza(undo);
        StandInAccount.await(() -> MessageManager.getInstance().getOneMessageByUniqueId("oops-1") == null);
    }

    @Test
    public void aBurnAfterReadImageIsShownThenBurnedAndBobHearsOfIt() throws Exception {
        // A 40×30 PNG is written to a temp file and uploaded to the file store; the returned name
        // is the key the image message uses for both original and thumbnail.
        File png = File.createTempFile("secret", ".png");
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AllUploadInfo upload = new AllUploadInfo();
        upload.uploadFile = png;
        upload.uploadFileLen = png.length();
        upload.sessionId = "s1";
        upload.chatType = Akeychat.ChatType.SingleChat;
        upload.attType = 1;
        // blockingFirst waits for the upload's first emission, so the key exists before the
        // message is built.
        String key = FileUtil.uploadFile("seaweedfs", upload, -1, false, false, new HashMap<>(), null, null).blockingFirst().getmName();
        Message image = new Message(JidCreate.from(ALICE), Message.Type.chat);
        image.setStanzaId("burn-1");
        // attType 1 in the body matches the upload's attType, and size is the PNG's byte length.
        image.setBody("{\"filename\":\"secret.png\",\"key\":\"" + key + "\",\"thumbKey\":\"" + key + "\",\"size\":\""
                + png.length() + "\",\"width\":\"40\",\"height\":\"30\",\"attType\":1}");
        for (String[] p : new String[][]{{"message.prop.id", "burn-1"}, {"message.prop.type", "message.prop.type.ctrl"},
                {"message.prop.ctrl.msgtype", "image"}, {"message.prop.chattype", "single"}, {"message.prop.security", "plain"},
                {"message.prop.destroy", "burn_after_read"}, {"message.prop.with", ALICE}}) {
            JivePropertiesManager.addProperty(image, p[0], p[1]);
        }
        bob.sendStanza(image);
        StandInAccount.await(() -> MessageManager.getInstance().getOneMessageByUniqueId("burn-1") != null);
        ChatMessage stored = MessageManager.getInstance().getOneMessageByUniqueId("burn-1");

        // as the chat's left burn listener opens it
        MessageManager.addOneMsgIntoTmp(stored);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ImagePreviewActivity.class)
                .putExtra("burn_message_left_or_right_tag", "left").putExtra("burn_message_single_or_group_tag", "single")
                .putExtra("message.im.key", "burn-1");
        // setup() drives the preview to resumed; the fetched image is then awaited at the stored
        // message's source path.
        ActivityController<ImagePreviewActivity> preview = Robolectric.buildActivity(ImagePreviewActivity.class, open).setup();
        File shown = new File(stored.getAttachment().getSrcUri());
        StandInAccount.await(shown::exists);
        // Byte equality shows the local file is exactly the uploaded PNG.
        assertArrayEquals(Files.readAllBytes(png.toPath()), Files.readAllBytes(shown.toPath()));
        // finish() followed by pause, stop and destroy runs the preview's whole teardown; the
        // receipt and the file's removal are checked only after it.
        preview.get().finish();
        preview.pause().stop().destroy();

        Message receipt = nextAtBob("destroy_receipts");
        assertEquals("burn-1", JivePropertiesManager.getProperty(receipt, "message.prop.id"));
        // The local copy of the image is gone once bob has the receipt.
        assertFalse(shown.exists());
    }

    /** The next message of this control type (null: a text) that reaches bob, the app's main looper running meanwhile. */
    private Message nextAtBob(String ctrlType) throws InterruptedException {
        // A one-slot array lets the polling lambda hand out its result.
        Message[] next = {null};
        StandInAccount.await(() -> {
            // Loops until a match is found or the collector is empty; each non-matching message is
            // consumed and lost to later calls. Objects.equals matches a null ctrlType to a
            // message with no control type property.
            for (Message m; next[0] == null && (m = atBob.pollResult()) != null; ) {
                next[0] = java.util.Objects.equals(ctrlType, JivePropertiesManager.getProperty(m, "message.prop.ctrl.msgtype")) ? m : null;
            }
            return next[0] != null;
        });
        return next[0];
    }

    private static ChatActivity openChat() throws InterruptedException {
        // Opening waits until alice has logged in and bob is among her contacts.
        StandInAccount.await(() -> AKApplication.isAppHadLogin() && UserManager.getInstance().getUserIncontacters(BOB) != null);
        // A bare activity serves as the launcher; the intent startChatActivity fires is taken from
        // the application's started list and built into a ChatActivity.
        Activity sessions = Robolectric.buildActivity(Activity.class).setup().get();
        AkeyChatUtils.startChatActivity(sessions, BOB, null, "single", null, null);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return StandInAccount.loaded(Robolectric.buildActivity(ChatActivity.class, open).setup().get());
    }
}
