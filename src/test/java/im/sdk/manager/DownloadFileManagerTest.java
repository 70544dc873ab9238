/*
 * Checks DownloadFileManager on a received file message. @Before uploads a text body through
 * FileUtil.uploadFile to get the store's key, then subscribes this instance to EventBus.
 * download() builds a ChatMessage whose attachment names a key and starts the download. It waits
 * for the manager to report that the download has stopped, then drains the main looper so events
 * and attachment updates land before the assertions. Events from both downloads collect in one
 * list as "uid type" strings, so the failing case filters by uid. @After unregisters the instance.
 */
package im.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.AllUploadInfo;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import android.os.Looper;
import app.db.ShadowSQLCipherConnection;
import app.event.TransferProgressEvent;
import codec.Md5Util;
import com.asim.protobuf.Akeychat;
import im.utils.FileUtil;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A file message's attachment is downloaded from the stand-in's file store (its key a file id
 * there, put by the sender's upload) into the account's file folder, as the chat and preview
 * screens start it; the screen follows it through TransferProgressEvent (2 progress, 3 done,
 * 5 failed).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class DownloadFileManagerTest {
    /**
     * The 17-byte line repeated 200 times gives 3400 UTF-8 bytes. The length is also written into
     * the attachment's size field.
     */
    private static final byte[] BODY = "quarterly report\n".repeat(200).getBytes(StandardCharsets.UTF_8);
    @Rule
    public final StandInAccount alice = StandInAccount.rule(started -> started.logIn());
    /**
     * The name the upload returned, used as the key of the first download.
     */
    private String stored;
    /**
     * CopyOnWriteArrayList lets the test stream and index the list while events may still be
     * added.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Records each transfer event as its uid and type joined by a space, e.g. "m1 2".
     */
    @Subscribe
    public void onEvent(TransferProgressEvent e) {
        events.add(e.getUid() + " " + e.getType());
    }

    @Before
    public void fileInTheStore() throws Exception {
        File file = File.createTempFile("report", ".txt");
        Files.write(file.toPath(), BODY);
        // The upload request describes a file sent in a single chat in session "s1".
        AllUploadInfo sent = new AllUploadInfo();
        sent.uploadFile = file;
        sent.uploadFileLen = file.length();
        sent.sessionId = "s1";
        sent.chatType = Akeychat.ChatType.SingleChat;
        sent.attType = -1;
        // The upload runs synchronously through blockingFirst. The subscriber is registered only
        // afterwards, so any events posted during the upload are not in the list.
        stored = FileUtil.uploadFile("seaweedfs", sent, -1, false, false, new HashMap<>(), null, null).blockingFirst().getmName();
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds an incoming plain single-chat file message from bob and starts its download. It waits
     * up to 200 × 50 ms = 10 s while the manager reports the id as downloading, then idles the
     * main looper so work posted there runs. Running out of time does not throw here; the
     * assertions fail instead.
     */
    private ChatMessage download(String id, String key) throws InterruptedException {
        ChatMessage m = new ChatMessage();
        m.setUniqueId(id);
        m.setType("file");
        m.setChatType("single");
        m.setWith("bob@standin.test");
        m.setFrom("bob@standin.test");
        m.setDir("recv_message");
        m.setSecurity("plain");
        // The size field is BODY.length written as a string, here "3400".
        m.setAttachment(Attachment.loads("{\"filename\":\"report.txt\",\"size\":\"" + BODY.length + "\",\"key\":\"" + key + "\"}"));
        // The message id doubles as the transfer uid, so events starting with "m1" belong to the
        // first call.
        DownloadFileManager.getInstance().newAddDownloadFileRunnable(m, id, null, null);
        for (int i = 0; i < 200 && DownloadFileManager.getInstance().isDownloading(id); i++) Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        return m;
    }

    /**
     * The expected target path: the user's file folder, then the MD5 of the message id as a
     * subfolder, then the attachment's filename.
     */
    private static File saved(String id) {
        return new File(FileUtil.getUserFilePath() + Md5Util.MD5Encode(id) + File.separator + "report.txt");
    }

    @Test
    public void attachmentIsSavedWithProgressAndDoneAndAMissingFileFails() throws Exception {
        ChatMessage m = download("m1", stored);

        // A finished download points the attachment's source at the saved file and sets its status
        // to "download".
        assertEquals(saved("m1").getPath(), m.getAttachment().getSrcUri());
        assertEquals("download", m.getAttachment().getFileStatus());
        assertEquals(new String(BODY, StandardCharsets.UTF_8), new String(Files.readAllBytes(saved("m1").toPath()), StandardCharsets.UTF_8));
        // With no other transfer running yet, m1's events open the list: the first is progress (2)
        // and the last is done (3).
        assertEquals("m1 2", events.get(0));
        assertEquals("m1 3", events.get(events.size() - 1));

        // A second download with a key the store has no file for. Its events share the list with
        // m1's, hence the filter by uid.
        ChatMessage missing = download("m2", "1,404");
        List<String> failed = events.stream().filter(e -> e.startsWith("m2")).collect(Collectors.toList());
        assertEquals("m2 5", failed.get(failed.size() - 1));
        // A failed transfer must not also have reported done.
        assertFalse(failed.contains("m2 3"));
        // The failed attachment stays "undownload", with no source path and no file at its target.
        assertEquals("undownload", missing.getAttachment().getFileStatus());
        assertNull(missing.getAttachment().getSrcUri());
        assertFalse(saved("m2").exists());
    }
}
