package im.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.Server;
import android.app.Application;
import android.os.Looper;
import app.db.DataBaseHelper;
import app.db.ShadowSQLCipherConnection;
import app.event.TransferProgressEvent;
import app.im.AppContextHolder;
import codec.Md5Util;
import com.sun.net.httpserver.HttpServer;
import im.utils.FileUtil;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A file message's attachment is downloaded from its URL (a server on this machine) into the
 * account's file folder, as the chat and preview screens start it; the screen follows it through
 * TransferProgressEvent (2 progress, 3 done, 5 failed).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class DownloadFileManagerTest {
    private static final byte[] BODY = "quarterly report\n".repeat(200).getBytes(StandardCharsets.UTF_8);
    private HttpServer server;
    private String base;
    private final List<Integer> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onEvent(TransferProgressEvent e) {
        events.add(e.getType());
    }

    @Before
    public void loggedIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.getInstance().init(app);
        AppConfigManager.getInstance().setAndSaveServerInfo(Server.loads(
                "{\"xmppDomain\":\"example.im\",\"appSrvHost\":\"app.example.im\",\"enterpriseId\":\"8001\"}"));
        AppConfigManager.getInstance().setUsername("alice");
        DataBaseHelper.initDBHelper(app, null, "alice" + System.nanoTime(), 106);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/f/", ex -> {
            boolean found = ex.getRequestURI().getPath().endsWith("/report.txt");
            ex.sendResponseHeaders(found ? 200 : 404, found ? BODY.length : -1);
            if (found) ex.getResponseBody().write(BODY);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/f/";
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        server.stop(0);
    }

    private ChatMessage download(String id, String path) throws InterruptedException {
        ChatMessage m = new ChatMessage();
        m.setUniqueId(id);
        m.setType("file");
        m.setChatType("single");
        m.setWith("bob@example.im");
        m.setFrom("bob@example.im");
        m.setDir("recv_message");
        m.setSecurity("plain");
        m.setAttachment(Attachment.loads("{\"filename\":\"report.txt\",\"size\":\"" + BODY.length
                + "\",\"key\":\"" + base + path + "\"}"));
        DownloadFileManager.getInstance().newAddDownloadFileRunnable(m, id, null, null);
        for (int i = 0; i < 200 && DownloadFileManager.getInstance().isDownloading(id); i++) Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        return m;
    }

    private static File saved(String id) {
        return new File(FileUtil.getUserFilePath() + Md5Util.MD5Encode(id) + File.separator + "report.txt");
    }

    @Test
    public void attachmentIsSavedInTheAccountsFileFolderWithProgressAndDone() throws Exception {
        ChatMessage m = download("m1", "report.txt");

        assertEquals(saved("m1").getPath(), m.getAttachment().getSrcUri());
        assertEquals("download", m.getAttachment().getFileStatus());
        assertEquals(new String(BODY, StandardCharsets.UTF_8), new String(Files.readAllBytes(saved("m1").toPath()), StandardCharsets.UTF_8));
        assertEquals(Integer.valueOf(2), events.get(0));
        assertEquals(Integer.valueOf(3), events.get(events.size() - 1));
    }

    @Test
    public void missingFileEndsAsFailedWithNothingSaved() throws Exception {
        ChatMessage m = download("m2", "gone.txt");

        assertEquals(List.of(5), events);
        assertEquals("undownload", m.getAttachment().getFileStatus());
        assertNull(m.getAttachment().getSrcUri());
        assertFalse(saved("m2").exists());
    }
}
