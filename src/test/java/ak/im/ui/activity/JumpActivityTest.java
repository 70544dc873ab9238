package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.application.AKApplication;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import app.db.ShadowSQLCipherConnection;
import app.im.StringResourceIds;
import codec.StringHelper;
import com.asim.protobuf.Akeychat;
import im.sdk.manager.StandInAccount;
import im.sdk.manager.SignedInAccount;
import im.sdk.manager.UserManager;
import im.utils.AkeyChatUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.xmpp.WorkspaceModule;

/**
 * What other apps and the app's notices hand in through JumpActivity: a shared file goes on
 * (through the main screen) to the recent chats to pick one; a tapped notice opens its chat; a
 * link from the browser adds or opens a friend by phone, or shares what a published app sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class JumpActivityTest {
    @Before
    public void agreed() {
        AKApplication.privacyState = 1; // as StartActivity records the consent
    }

    @After
    public void notAgreedAgain() {
        AKApplication.privacyState = -1;
    }

    @Test
    public void aSharedFileOpensTheRecentChatsToPickOne() throws Exception {
        SignedInAccount.logIn();
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4});
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(png));
        Robolectric.buildActivity(JumpActivity.class, send).setup();
        Intent main = nextStarted(20); // the share waits up to 10 s for the connection, which is down here
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        Robolectric.buildActivity(MainActivity.class, main).setup();
        Intent pick = nextStarted(2);
        assertEquals(RecentChatListActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("image/png", pick.getType());
        String path = ((Uri) pick.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
        assertEquals(png.length(), new File(path).length()); // the copy the app made of the shared file
        Activity chooser = Robolectric.buildActivity(RecentChatListActivity.class, pick).setup().get();
        assertTrue(!chooser.isFinishing());
    }

    /** A file shared to bob, as the recent chats hand it on once he is picked, opens his chat to send it. */
    @Test
    public void aFileSharedToBobOpensHisChatToSendIt() throws Exception {
        SignedInAccount.logIn();
        File notes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.bin");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/octet-stream").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(notes));
        RecentChatListActivity chooser = Robolectric.buildActivity(RecentChatListActivity.class, send).setup().get();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        AkeyChatUtils.sendAkeyIMMessage(chooser, SignedInAccount.PEER, Uri.fromFile(notes), "application/octet-stream", "single", send, true);
        assertEquals(ChatActivity.class.getName(), nextStarted(5).getComponent().getClassName());
    }

    /** A tapped message notice carries the chat's own intent; JumpActivity opens it and goes. */
    @Test
    public void aTappedNoticeOpensItsChat() throws Exception {
        SignedInAccount.logIn();
        Intent chat = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("message.prop.chattype", "single").putExtra("aim_user", SignedInAccount.PEER);
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), JumpActivity.class).putExtra("anVtcF9pbnRlbnQ=", chat);
        Activity jump = Robolectric.buildActivity(JumpActivity.class, tap).setup().get();
        assertTrue(jump.isFinishing());
        Intent opened = nextStarted(2);
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(SignedInAccount.PEER, opened.getStringExtra("aim_user"));
    }

    @Test
    public void aBrowserLinkOpensTheChatWithTheFriendOfThatPhone() throws Exception {
        SignedInAccount.logIn();
        UserManager.getInstance().getContacterByUserName("bob").setPhone("13800000001");
        open(Uri.parse("im://open?tophonenumber=13800000001"));
        Intent chat = nextStarted(2);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("bob", chat.getStringExtra("aim_user"));

        // the same asked for through ak-data (hex text of Base64 JSON)
        open(Uri.parse("im://open?ak-data=" + akData("{\"action\":\"auto_add_friend\",\"data\":\"13800000001\"}")));
        assertEquals("bob", nextStarted(2).getStringExtra("aim_user"));
    }

    @Test
    public void aShareLinkWithoutAnAppIdIsRefused() throws Exception {
        SignedInAccount.logIn();
        open(Uri.parse("im://open?ak-data=" + akData("{\"action\":\"ak-share\",\"data\":\"hello\"}")));
        assertEquals(RuntimeEnvironment.getApplication().getString(StringResourceIds.illegal_app_id), ShadowToast.getTextOfLatestToast());
    }

    /** A share link of an app the enterprise publishes opens the recent chats to pick where it goes; another app's is refused. */
    @Test
    public void aShareLinkOfAPublishedAppOpensTheRecentChatsToPickOne() throws Exception {
        StandInAccount alice = StandInAccount.start();
        try {
            alice.servers.chat.server().getServerRuntimeContext().getModule(WorkspaceModule.class)
                    .publish(Akeychat.ExternalApplication.newBuilder().setId("notes").setName("Notes").build());
            alice.logIn().toMainActivity();
            String share = akData("{\"action\":\"ak-share\",\"ak_share_app_id\":\"notes\",\"data\":\"hello\"}");
            open(Uri.parse("im://open?ak-data=" + share));
            Intent pick = nextStarted(10);
            assertEquals(RecentChatListActivity.class.getName(), pick.getComponent().getClassName());
            assertEquals("com.zc.rxl.ak_share_action", pick.getStringExtra("purpose"));
            assertEquals(share, pick.getStringExtra("ak-data"));

            open(Uri.parse("im://open?ak-data=" + akData("{\"action\":\"ak-share\",\"ak_share_app_id\":\"other\"}")));
            String refused = RuntimeEnvironment.getApplication().getString(StringResourceIds.illegal_app_id);
            StandInAccount.await(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            alice.stop();
        }
    }

    /** A share link that names its targets asks before sending to them, and sends once the user agrees. */
    @Test
    public void aShareLinkNamingItsTargetsSendsOnlyOnceTheUserAgrees() throws Exception {
        StandInAccount alice = StandInAccount.start();
        try {
            alice.servers.chat.server().getServerRuntimeContext().getModule(WorkspaceModule.class)
                    .publish(Akeychat.ExternalApplication.newBuilder().setId("notes").setName("Notes").build());
            alice.logIn().toMainActivity();
            open(Uri.parse("im://open?ak-data=" + akData("{\"action\":\"ak-share\",\"ak_share_app_id\":\"notes\",\"ak_share_targets\":[\"bob\"],"
                    + "\"ak_share_content_type\":\"webpage\",\"ak_share_web_title\":\"t\",\"ak_share_web_url\":\"http://x\",\"ak_share_web_des\":\"d\"}")));
            String ask = RuntimeEnvironment.getApplication().getString(StringResourceIds.dialog_share_content, "bob");
            StandInAccount.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            String sent = RuntimeEnvironment.getApplication().getString(StringResourceIds.send_complete);
            assertNotEquals(sent, ShadowToast.getTextOfLatestToast());
            StandInAccount.click(ask); // the question is shown (a tip's tap does nothing)
            StandInAccount.click(RuntimeEnvironment.getApplication().getString(StringResourceIds.send));
            StandInAccount.await(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            alice.stop();
        }
    }

    /** The link as the browser hands it to JumpActivity, passed on to the main screen. */
    private static void open(Uri link) throws Exception {
        Robolectric.buildActivity(JumpActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        Intent main = nextStarted(2);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    private static String akData(String json) {
        String b64 = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
        return StringHelper.getHexString(b64.getBytes(StandardCharsets.UTF_8));
    }

    private static Intent nextStarted(int seconds) throws Exception {
        Intent next = null;
        for (int i = 0; i < seconds * 10 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(100);
        }
        assertNotNull("nothing was opened", next);
        return next;
    }
}
