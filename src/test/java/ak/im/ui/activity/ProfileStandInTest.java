package ak.im.ui.activity;

import static im.sdk.manager.StandInAccount.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import im.sdk.manager.StandInAccount;
import im.sdk.manager.UserManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The profile through the stand-in servers, alice logged in: a new nickname from the edit screen
 * is kept by the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class ProfileStandInTest {
    private StandInAccount alice;

    @Before
    public void aliceLoggedIn() throws Exception {
        alice = StandInAccount.start().logIn().toMainActivity();
    }

    @After
    public void stop() {
        alice.stop();
    }

    @Test
    public void newNicknameIsKeptByTheServer() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(ResourceIds.rl_to_edit).performClick();
        Intent edit = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(UserInfoModActivity.class.getName(), edit.getComponent().getClassName());

        Intent typed = new Intent().putExtra("nickname", "Alicia").putExtra("gender", "Female").putExtra("remark", "");
        shadowOf(profile).receiveResult(edit, Activity.RESULT_OK, typed); // what the edit screen returns
        await(() -> "Alicia".equals(alice.servers.accounts.find("alice").nickname));
        assertEquals("Alicia", UserManager.getInstance().getUserMe().getNickName());
    }
}
