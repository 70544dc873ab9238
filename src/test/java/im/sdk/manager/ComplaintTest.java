/*
 * Drives a complaint from start to finish. ComplainSubmitActivity is built with the reason, type,
 * target kind and target JID as extras, is given an image through a faked picker result and a
 * text, and is submitted. The test then reads the stored report from alice's ComplaintsModule and
 * walks the list and detail screens. The @Before wait has to finish before any of this. The
 * module's Complaint entry c is shared by the later checks: its read flag is polled once the
 * detail screen is up, and its image name is fetched back over HTTPS and compared byte for byte
 * with the local file.
 */
package im.sdk.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import ak.im.ui.activity.ComplainSubmitActivity;
import ak.im.ui.activity.NewComplaintDetailsActivity;
import ak.im.ui.activity.NewComplaintListActivity;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.xmpp.ComplaintsModule;

/**
 * A report through the stand-in servers: alice reports bob with an image and a text (the API
 * keeps it), the app then finds her open report on the chat server, lists it and opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class ComplaintTest {
    /**
     * Each test gets a fresh account that logs in as it starts. Its servers and modules are what
     * the later checks query.
     */
    @Rule
    public final StandInAccount alice = StandInAccount.rule(started -> started.logIn());

    /**
     * JUnit runs this inside the rule, so the account is already logged in. The test body starts
     * only once the user record has a role id.
     */
    @Before
    public void aliceSignedIn() throws Exception {
        // the login's first sync gives her her role, which the report carries
        StandInAccount.await(() -> UserManager.getInstance().getUserMe().getUser_role_id() != null);
    }

    @Test
    public void aliceReportsBobAndOpensHerReport() throws Exception {
        // A temp file holding a few fixed bytes. The same file is read back at the end and
        // compared with what the server serves.
        File image = File.createTempFile("shot", ".jpg");
        Files.write(image.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9});
        // The extras carry the reason label, the type, the target kind and the target JID. The
        // type "cheat" and the target "user" reappear in the stored report checked below.
        ComplainSubmitActivity submit = Robolectric.buildActivity(ComplainSubmitActivity.class, new Intent()
                .putExtra("name", "Cheating").putExtra("type", "cheat").putExtra("target", "user")
                .putExtra("id", "bob@standin.test")).setup().get();
        // no report without an image
        assertFalse(submit.findViewById(ResourceIds.sureBtn).isEnabled());
        // putStringArrayListExtra takes an ArrayList, so the picked path is wrapped in a mutable
        // one.
        ArrayList<String> chosen = new ArrayList<>(List.of(image.getPath()));
        // Hands the picked image path to the screen under "imageUrl", as a RESULT_OK picker
        // result.
        shadowOf(submit).callOnActivityResult(17, Activity.RESULT_OK, new Intent().putStringArrayListExtra("imageUrl", chosen));
        ((EditText) submit.findViewById(ResourceIds.content)).setText("he asked for my password");
        // Submitting runs asynchronously, so the module's list is polled below rather than read at
        // once.
        submit.findViewById(ResourceIds.sureBtn).performClick();

        // ComplaintsModule on the account's chat server records each report it receives.
        ComplaintsModule complaints = alice.module(ComplaintsModule.class);
        StandInAccount.await(() -> !complaints.all().isEmpty());
        // Only one report is filed in this test, so the first entry is alice's.
        ComplaintsModule.Complaint c = complaints.all().get(0);
        assertEquals("alice bob user cheat he asked for my password",
                c.complainer + " " + c.target + " " + c.targetType + " " + c.type + " " + c.content);
        // One image was picked, so the report holds one stored image name.
        assertEquals(1, c.images.size());

        // after the report the app opens alice's reports about bob, as the server has them
        NewComplaintListActivity reports = Robolectric.buildActivity(NewComplaintListActivity.class,
                StandInAccount.started(NewComplaintListActivity.class)).setup().get();
        // A one-element array lets the polling lambda keep the found view between calls.
        View[] row = {null};
        // Searches the list's view tree for the report text until it is rendered. Once the view is
        // found, the short-circuit stops further searching.
        StandInAccount.await(() -> row[0] != null || (row[0] = ChatMessagingTest.find(reports.getWindow().getDecorView(), "he asked for my password")) != null);
        while (!row[0].hasOnClickListeners()) row[0] = (View) row[0].getParent();
        // The matched text view may not handle clicks itself. The walk up its parents stops at the
        // first one with a click listener, the row, which is clicked here.
        row[0].performClick();
        // The details screen is built from the intent that the row click started.
        NewComplaintDetailsActivity open = Robolectric.buildActivity(NewComplaintDetailsActivity.class,
                StandInAccount.started(NewComplaintDetailsActivity.class)).setup().get();
        // The reason is filled in asynchronously, so the text view is polled until it shows the
        // report text.
        StandInAccount.await(() -> "he asked for my password".equals(((TextView) open.findViewById(ResourceIds.reason_view)).getText().toString()));
        // c is the module's own stored entry, so its read flag is watched directly until opening
        // the report sets it.
        StandInAccount.await(() -> c.read);
        // The image the server stores must equal the local file byte for byte.
        assertArrayEquals(Files.readAllBytes(image.toPath()), imageOnServer(c.images.get(0)));
    }

    /**
     * Fetches a stored complaint image from the account's API server on localhost over HTTPS. The
     * URL puts the module's download prefix before the stored name.
     */
    private byte[] imageOnServer(String name) throws Exception {
        return new java.net.URL("https://127.0.0.1:" + alice.servers.api.port() + "/" + ComplaintsModule.DOWNLOAD_PREFIX + name)
                .openStream().readAllBytes();
    }
}
