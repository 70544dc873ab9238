package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import im.sdk.manager.UserManager;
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
 * is kept by the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class ProfileStandInTest {
    private StandInServers servers;

    @Before
    public void aliceLoggedIn() throws Exception {
        servers = StandInSession.aliceLoggedIn();
    }

    @After
    public void stop() {
        StandInSession.end(servers);
    }

    @Test
    public void newNicknameIsKeptByTheServer() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(ResourceIds.rl_to_edit).performClick();
        Intent edit = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(UserInfoModActivity.class.getName(), edit.getComponent().getClassName());

        Intent typed = new Intent().putExtra("nickname", "Alicia").putExtra("gender", "Female").putExtra("remark", "");
        shadowOf(profile).receiveResult(edit, Activity.RESULT_OK, typed); // what the edit screen returns
        await(() -> "Alicia".equals(servers.accounts.find("alice").nickname));
        assertEquals("Alicia", UserManager.getInstance().getUserMe().getNickName());
    }
}
