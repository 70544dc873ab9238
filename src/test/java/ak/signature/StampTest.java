package ak.signature;

import static im.sdk.manager.StandInAccount.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import app.db.ShadowSQLCipherConnection;
import app.im.R;
import com.asim.protobuf.Akeychat;
import im.sdk.manager.PrivateInfoManager;
import im.sdk.manager.StandInAccount;
import im.utils.FileUtil;
import java.io.File;
import java.nio.file.Files;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The stamp picker of PDF signing (the PDF viewer it is opened from is not in the build): the
 * user's stamps come with the login sync, their images are fetched from the file store as the
 * approval screen does, and the picker offers them and hands back the chosen image's file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class StampTest {
    /**
     * The lambda returns the started account unchanged, so the test can set up server state before
     * it logs in.
     */
    @Rule
    public final StandInAccount alice = StandInAccount.rule(started -> started);

    @Test
    public void theSyncedStampIsFetchedOfferedAndChosen() throws Exception {
        // the server's administrator has put alice's stamp image in the file store
        String fid = alice.servers.files.assign(0).get(0);
        // Arbitrary bytes; they are only compared after the round trip through the file store.
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // Uploads to the API port on loopback as a multipart form field named file, with the
        // assigned id in the query.
        try (Response r = new OkHttpClient().newCall(new Request.Builder()
                .url("https://127.0.0.1:" + alice.servers.api.port() + "/app/seaweedfsupload?fid=" + fid)
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("file", "stamp.png", RequestBody.create(MediaType.parse("image/png"), image)).build())
                .build()).execute()) {
            // Only a 201 counts as stored; anything else stops the test before login.
            assertEquals(201, r.code());
        }
        // Set before logIn so that the login sync carries this stamp to the client.
        alice.servers.accounts.find("alice").signatures = Akeychat.SignatureInfos.newBuilder()
                .addSignatureInfo(Akeychat.SignatureInfo.newBuilder().setKey(fid).setName("Alice's seal")).build();
        alice.logIn();
        PrivateInfoManager stamps = PrivateInfoManager.Companion.getInstance();
        // Waits until the sync has filled the stamp list, because checkSignatureData works from
        // it.
        await(() -> !stamps.getSignatureInfo().isEmpty());
        // The file is read right after this returns, so the download must be finished by then.
        stamps.checkSignatureData(RuntimeEnvironment.getApplication());
        File stamp = new File(FileUtil.getStampPath(RuntimeEnvironment.getApplication(), fid));
        assertTrue(java.util.Arrays.equals(image, Files.readAllBytes(stamp.toPath())));

        StampActivity picker = Robolectric.buildActivity(StampActivity.class,
                new Intent().putExtra("stamp_file_key", stamps.getSignatureInfo())).setup().get();
        RecyclerView list = picker.findViewById(R.id.rv);
        // The adapter may be attached after setup, so the test waits for it before counting.
        await(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
        // No row is tapped first; the returned path is expected to be that of the only stamp.
        picker.findViewById(R.id.ensureBtn).performClick();
        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result carries the same local path the sync wrote the image to.
        assertEquals(stamp.getPath(), shadow.getResultIntent().getStringExtra("path"));
    }
}
