/*
 * Drives the broadcast screens in Robolectric while alice is logged in through the rule, with bob
 * and carol connected to the same chat server as Smack peers. Each peer has a StanzaCollector for
 * chat messages, so a test checks what the server actually delivered rather than what the screen
 * shows. compose() opens NewBroadcastActivity from the intent
 * AkeyChatUtils.startNewBroadcastActivity starts, so the screen receives its receivers the way the
 * app passes them. The history test instead opens the compose screen from the history screen's
 * receiver pick.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import im.sdk.manager.StandInAccount;
import im.utils.AkeyChatUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServers;

/**
 * Broadcast one message to many: the compose screen sends the text to each receiver through the stand-in chat server,
 * and the history lists what was sent; with no-screenshot mode on, a picked image opens in the no-screenshot preview,
 * whose window is secure.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class BroadcastTest {
    @Rule
    public final StandInAccount alice = StandInAccount.rule(started -> started);
    private XMPPTCPConnection bob, carol;
    private StanzaCollector atBob, atCarol;

    @Before
    public void aliceLoggedInBobAndCarolOnline() throws Exception {
        // carol is added to the server's accounts before she connects as a peer; bob is used
        // without being added.
        alice.servers.accounts.add("carol", "carol-pass", "8613800000003", "Carol");
        alice.logIn().toMainActivity();
        bob = alice.peer("bob", "bob-pass");
        carol = alice.peer("carol", "carol-pass");
        atBob = bob.createStanzaCollector(MessageTypeFilter.CHAT);
        atCarol = carol.createStanzaCollector(MessageTypeFilter.CHAT);
    }

    @Test
    public void textReachesEveryReceiver() throws Exception {
        NewBroadcastActivity compose = compose();
        ((EditText) compose.findViewById(ResourceIds.chat_content)).setText("hello all");
        compose.findViewById(ResourceIds.chat_normal_sendbtn).performClick();

        for (StanzaCollector at : List.of(atBob, atCarol)) {
            // nextResult waits up to 10 seconds and returns null on timeout; the null check turns
            // a timeout into a failed assertion instead of a NullPointerException.
            Message got = at.nextResult(10_000);
            assertEquals("hello all", got == null ? null : got.getBody());
        }
    }

    @Test
    public void blankTextIsNotSent() throws Exception {
        NewBroadcastActivity compose = compose();
        ((EditText) compose.findViewById(ResourceIds.chat_content)).setText("  ");
        compose.findViewById(ResourceIds.chat_normal_sendbtn).performClick();
        // Runs the main-looper tasks that fall due within 500 ms, so a toast posted after the
        // click has appeared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(compose.getString(StringResourceIds.can_not_send_empty), ShadowToast.getTextOfLatestToast());
        // Waits a second; a null result means the blank text never reached bob.
        assertNull("a blank text reached bob", atBob.nextResult(1_000));
    }

    @Test
    public void imagePickedWithNoShotOnOpensInTheSecurePreview() throws Exception {
        NewBroadcastActivity compose = compose();
        File png = File.createTempFile("photo", ".png");
        // Writes a small 40 by 30 PNG to a temp file, which serves as the image the picker hands
        // back.
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Granting these permissions lets the image button open the picker directly, without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // No-screenshot mode is switched on before the image is picked, so the pick opens the
        // secure preview.
        compose.findViewById(ResourceIds.iv_noshot).performClick();
        compose.findViewById(ResourceIds.image_sml_btn).performClick();
        ShadowActivity screen = shadowOf(compose);
        // Hands the picker's result back by hand, with the file path in the imageUrl list.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("imageUrl", new ArrayList<>(List.of(png.getPath()))));

        Intent open = screen.getNextStartedActivityForResult().intent;
        assertEquals(NoShotPreviewActivity.class.getName(), open.getComponent().getClassName());
        NoShotPreviewActivity preview = Robolectric.buildActivity(NoShotPreviewActivity.class, open).setup().get();
        // Tests the FLAG_SECURE bit in the window flags.
        assertTrue((preview.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        ViewGroup shown = preview.findViewById(ResourceIds.noshot_preview_layout);
        StandInAccount.await(() -> shown.getChildCount() > 0);
    }

    @Test
    public void theSentBroadcastIsListedInTheHistory() throws Exception {
        // the history, as the mine page's broadcast row opens it; its new-broadcast button asks for the receivers, then opens the compose screen for them
        ActivityController<BroadcastMessageActivity> screen = Robolectric.buildActivity(BroadcastMessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BroadcastMessageActivity.class)).setup();
        BroadcastMessageActivity history = screen.get();
        history.findViewById(ResourceIds.btn_new_broadcast).performClick();
        Intent pick = shadowOf(history).getNextStartedActivity();
        assertEquals(UserListActivity.class.getName(), pick.getComponent().getClassName());
        // Returns bob's address under aim_user_list, the extra the history screen reads from the
        // receiver pick.
        shadowOf(history).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("aim_user_list", new ArrayList<>(List.of("bob@" + StandInServers.DOMAIN))));
        NewBroadcastActivity compose = Robolectric.buildActivity(NewBroadcastActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
        ((EditText) compose.findViewById(ResourceIds.chat_content)).setText("hello history");
        compose.findViewById(ResourceIds.chat_normal_sendbtn).performClick();
        Message got = atBob.nextResult(10_000);
        assertEquals("hello history", got == null ? null : got.getBody());

        compose.finish();
        // Pausing and resuming the history screen makes it load again, after which the sent text
        // should appear among its views.
        screen.pause().resume();
        StandInAccount.await(() -> GroupLeaveTest.find(history.getWindow().getDecorView(), "hello history") != null);
    }

    /** The compose screen as the broadcast history opens it for bob and carol. */
    private static NewBroadcastActivity compose() {
        // A plain activity serves as the starting context, and the intent it started is then read
        // from the application's shadow.
        Activity history = Robolectric.buildActivity(Activity.class).setup().get();
        AkeyChatUtils.startNewBroadcastActivity(history, new ArrayList<>(List.of("bob@" + StandInServers.DOMAIN, "carol@" + StandInServers.DOMAIN)));
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(NewBroadcastActivity.class, open).setup().get();
    }
}
