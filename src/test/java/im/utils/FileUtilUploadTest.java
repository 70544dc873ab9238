package im.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ak.im.module.AllUploadInfo;
import ak.im.module.UploadFileResult;
import ak.retrofit.ProgressListener;
import app.config.AppConfig;
import app.db.ShadowSQLCipherConnection;
import com.asim.protobuf.Akeychat;
import im.sdk.manager.StandInAccount;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.net.ssl.SSLPeerUnverifiedException;
import okhttp3.Request;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import retrofit2.Call;
import retrofit2.Response;

/**
 * A chat file goes to the stand-in's seaweedfs file store: the chat server grants a file id and
 * one id per chunk (SeaweedfsUploadTokenIq), the file is posted in chunks, each to its id, then
 * the chunk manifest to the file id, with progress as the chunks go; the store then holds the
 * file. A chunk id the store never granted is refused and fails the upload. The chosen server's
 * certificate is checked, and the store is reached only under a name its certificate carries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class FileUtilUploadTest {
    @Rule
    public final StandInAccount alice = StandInAccount.rule(started -> started.logIn());

    @Test
    public void fileGoesToTheStoreInChunksWithProgressAndAnUngrantedChunkFails() throws Exception {
        File file = File.createTempFile("report", ".pdf");
        byte[] content = new byte[10 * 1024 * 1024 + 1000]; // two chunks of the app's 10 MB
        new java.util.Random(7).nextBytes(content);
        Files.write(file.toPath(), content);
        AllUploadInfo info = new AllUploadInfo();
        info.uploadFile = file;
        info.uploadFileLen = file.length();
        info.sessionId = "s1";
        info.chatType = Akeychat.ChatType.SingleChat;
        info.attType = -1;
        List<Long> progress = new CopyOnWriteArrayList<>();
        ProgressListener listener = new ProgressListener() {
            @Override
            public void onLoading(long total, long current) {
                progress.add(current);
            }

            @Override
            public void onFailure(Call<String> call, Throwable error) {
            }

            @Override
            public void onSuccess(Call<String> call, Response<String> response) {
            }
        };

        UploadFileResult result = FileUtil.uploadFile("seaweedfs", info, -1, false, false, new HashMap<>(), listener, null).blockingFirst();
        assertEquals(info.uploadKey, result.getmName());
        assertEquals(content.length, result.getmSize());
        assertArrayEquals(content, alice.servers.files.read(info.uploadKey));
        assertEquals(content.length, (long) progress.get(progress.size() - 1));

        Akeychat.GetSeaweedfsUploadTokenResponse notGranted = Akeychat.GetSeaweedfsUploadTokenResponse.newBuilder()
                .setFid("1,ff").addChunkfidList("1,fe").setChunksize(content.length).build();
        FileUtil.uploadFileToSeaweedSF(notGranted, file, null, "token").test().awaitDone(30, java.util.concurrent.TimeUnit.SECONDS)
                .assertError(e -> e.getMessage().contains("404"));
    }

    @Test
    public void theChosenServersCertificateIsChecked() {
        assertTrue(AppConfig.INSTANCE.checkCert(alice.servers.serverId));
    }

    @Test
    public void theStoreUnderANameItsCertificateDoesNotCarryIsRefused() throws Exception {
        // the servers' certificate names 127.0.0.1 alone; localhost is the same machine under another name
        String url = "https://localhost:" + alice.servers.api.port() + "/app/seaweedfsdownload?fid=1,ff";
        try (okhttp3.Response response = HttpURLTools.getOkHttpClientBuilder(url, "token", false).build()
                .newCall(new Request.Builder().url(url).build()).execute()) {
            fail("answered " + response.code());
        } catch (SSLPeerUnverifiedException expected) {
        }
    }
}
