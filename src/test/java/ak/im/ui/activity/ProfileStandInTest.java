package ak.im.ui.activity;

import static im.sdk.manager.StandInAccount.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import im.sdk.manager.StandInAccount;
import im.sdk.manager.UserManager;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.StandInServers;

/**
 * The profile through the stand-in servers, alice logged in: a new nickname from the edit screen
 * is kept by the server; a new avatar goes to the file store and the server keeps where.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class ProfileStandInTest {
    private StandInAccount alice;
    private StandInServers servers;

    @Before
    public void aliceLoggedIn() throws Exception {
        alice = StandInAccount.start().logIn().toMainActivity();
        servers = alice.servers;
    }

    @After
    public void stop() {
        alice.stop();
    }

    @Test
    public void newNicknameAndAvatarAreKeptByTheServer() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(ResourceIds.rl_to_edit).performClick();
        Intent edit = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(UserInfoModActivity.class.getName(), edit.getComponent().getClassName());

        Intent typed = new Intent().putExtra("nickname", "Alicia").putExtra("gender", "Female").putExtra("remark", "");
        shadowOf(profile).receiveResult(edit, Activity.RESULT_OK, typed); // what the edit screen returns
        await(() -> "Alicia".equals(servers.accounts.find("alice").nickname));
        assertEquals("Alicia", UserManager.getInstance().getUserMe().getNickName());

        // a new avatar: the cropped picture goes to the file store, its addresses to the server
        File face = File.createTempFile("face", ".png");
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(face)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // what the crop screen returns
        shadowOf(profile).callOnActivityResult(5, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(face)));
        await(() -> servers.accounts.find("alice").photoThumb != null);
        assertArrayEquals(Files.readAllBytes(face.toPath()), servers.files.read(servers.accounts.find("alice").photo));
        assertEquals(servers.accounts.find("alice").photoThumb, UserManager.getInstance().getUserMe().getHeadImgThumb());
    }
}
