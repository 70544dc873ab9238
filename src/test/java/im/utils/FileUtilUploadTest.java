package im.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ak.im.module.Server;
import ak.im.module.UploadFileResult;
import app.im.AppContextHolder;
import com.asim.protobuf.Akeychat;
import com.sun.net.httpserver.HttpServer;
import im.sdk.manager.AppConfigManager;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * With a seaweedfs grant (as the server's upload-token reply carries it), a file goes in chunks to
 * the server's upload URL (here a volume on this machine), each to its chunk id, then the chunk
 * manifest to the file id; a refused chunk fails the upload.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUtilUploadTest {
    private HttpServer volume;
    private final List<String> posts = new CopyOnWriteArrayList<>();

    @After
    public void stop() {
        volume.stop(0);
    }

    @Test
    public void fileIsPostedInChunksThenItsManifestAndARefusedChunkFails() throws Exception {
        volume = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        volume.createContext("/vol/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            posts.add(ex.getRequestURI().toString() + (body.contains("\"chunks\"") ? " manifest" : ""));
            ex.sendResponseHeaders(ex.getRequestURI().getPath().endsWith("3,99") ? 500 : 201, -1);
            ex.close();
        });
        volume.start();
        AppContextHolder.getInstance().init(RuntimeEnvironment.getApplication());
        AppConfigManager.getInstance().setAndSaveServerInfo(Server.loads("{\"xmppDomain\":\"example.im\","
                + "\"appSrvHost\":\"app.example.im\",\"enterpriseId\":\"8001\",\"cloudFS\":\"seaweedfs\","
                + "\"qiniuUploadUrlPrefix\":\"http://127.0.0.1:" + volume.getAddress().getPort() + "/vol/\"}"));
        File file = File.createTempFile("report", ".pdf");
        Files.write(file.toPath(), new byte[1500]);
        Akeychat.GetSeaweedfsUploadTokenResponse grant = Akeychat.GetSeaweedfsUploadTokenResponse.newBuilder()
                .setFid("3,01").addChunkfidList("3,02").addChunkfidList("3,03").setChunksize(1000).build();

        UploadFileResult result = FileUtil.uploadFileToSeaweedSF(grant, file, null, "token").blockingFirst();
        assertEquals("3,01", result.getmName());
        assertEquals(1500, result.getmSize());
        assertEquals(List.of("/vol/3,02", "/vol/3,03", "/vol/3,01?cm=true manifest"), posts);

        FileUtil.uploadFileToSeaweedSF(grant.toBuilder().setChunkfidList(1, "3,99").build(), file, null, "token")
                .test().assertError(e -> e.getMessage().contains("500"));
    }
}
