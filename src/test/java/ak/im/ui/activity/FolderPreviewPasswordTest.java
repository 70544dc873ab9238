/*
 * Plays a received password-protected zip through FolderPreviewActivity and its
 * InputFilePassWordActivity round trips. The test writes a one-file archive, registers a file
 * message pointing at it, then opens the preview. Each password screen the preview starts is built
 * from its intent, typed into and confirmed, after which the preview either starts it again with a
 * wrong flag or lists the archive. A local await pumps the main looper and sleeps so background
 * work can land between checks.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.db.ShadowSQLCipherConnection;
import app.im.R;
import im.sdk.manager.MessageManager;
import im.sdk.manager.SignedInAccount;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Previewing a received archive that has a password: the preview asks for it on the password
 * screen, a wrong one brings the screen back with its hint, the right one lists the archive; a tap
 * on a file's row opens it in a viewer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class FolderPreviewPasswordTest {

    @Test
    public void theArchivesPasswordIsAskedForARetriedWhenWrongAndOpensIt() throws Exception {
        SignedInAccount.logIn();
        // The archive and its single entry live under the app's files directory, so the preview
        // reads them as local files.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "recv");
        dir.mkdirs();
        File inside = new File(dir, "plan.txt");
        Files.write(inside.toPath(), "the plan".getBytes(StandardCharsets.UTF_8));
        File zip = new File(dir, "plans.zip");
        // Deflate with standard zip encryption under "s3cret", so opening the entry needs that
        // password.
        ZipParameters p = new ZipParameters();
        p.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        p.setEncryptFiles(true);
        p.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
        p.setPassword("s3cret");
        new ZipFile(zip).addFile(inside, p);
        // A file message from the peer, stored with addOneMsgIntoTmp under id z1, is what the
        // preview looks up through its message.im.key extra; setSrcUri points its attachment at
        // the zip just written.
        ChatMessage m = new ChatMessage();
        m.setUniqueId("z1");
        m.setType("file");
        m.setChatType("single");
        m.setWith(SignedInAccount.PEER);
        m.setFrom(SignedInAccount.PEER);
        m.setAttachment(Attachment.loads("{\"filename\":\"plans.zip\",\"size\":\"" + zip.length() + "\",\"key\":\"1,01\"}"));
        m.getAttachment().setSrcUri(zip.getPath());
        MessageManager.addOneMsgIntoTmp(m);

        FolderPreviewActivity preview = Robolectric.buildActivity(FolderPreviewActivity.class, new Intent()
                .putExtra("message.im.key", "z1").putExtra("folder_key", zip.getPath())
                .putExtra("attachment.file.path.key", zip.getPath())).setup().get();
        // The first start is the password screen with no wrong flag, so no hint is expected yet.
        Intent ask = awaitStarted(preview);
        assertEquals(InputFilePassWordActivity.class.getName(), ask.getComponent().getClassName());
        assertFalse(ask.getBooleanExtra("wrong", false));

        typePassword(ask, "guess");
        // After a wrong password the preview starts the same screen again, now with wrong set to
        // true, and its hint view is then shown.
        Intent again = awaitStarted(preview);
        assertTrue(again.getBooleanExtra("wrong", false));
        InputFilePassWordActivity retry = Robolectric.buildActivity(InputFilePassWordActivity.class, again).setup().get();
        assertTrue(retry.findViewById(R.id.hintTV).isShown());

        // The right password is typed on a fresh screen built from the retry intent; the preview
        // then lists the archive's one entry.
        typePassword(again, "s3cret");
        RecyclerView list = preview.findViewById(R.id.rv);
        await(() -> list.getChildCount() == 1);
        assertEquals("plan.txt", ((TextView) list.getChildAt(0).findViewById(R.id.file_name)).getText().toString());

        // a tap on its row opens the file in a viewer
        list.getChildAt(0).performClick();
        await(() -> shadowOf(preview).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("plan.txt", viewer.getData().getLastPathSegment());
    }

    /**
     * Builds a password screen from the intent the preview started, types and confirms; the screen
     * must finish on the tap itself, without any waiting.
     */
    private static void typePassword(Intent screen, String password) {
        InputFilePassWordActivity pwd = Robolectric.buildActivity(InputFilePassWordActivity.class, screen).setup().get();
        ((EditText) pwd.findViewById(R.id.codeInput)).setText(password);
        pwd.findViewById(R.id.nextStep).performClick();
        assertTrue(pwd.isFinishing());
    }

    /**
     * Peeks until the preview has started something, then takes that intent off the queue so the
     * next call sees only a later start.
     */
    private static Intent awaitStarted(FolderPreviewActivity preview) throws InterruptedException {
        await(() -> shadowOf(preview).peekNextStartedActivity() != null);
        return shadowOf(preview).getNextStartedActivity();
    }

    /**
     * Polls up to 100 times, each round advancing the main looper 100 ms and sleeping 100 ms for
     * background threads, about 10 seconds in all; the final check fails the test with "not
     * reached in time".
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue("not reached in time", done.getAsBoolean());
    }
}
