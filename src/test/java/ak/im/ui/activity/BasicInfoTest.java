package ak.im.ui.activity;

import static im.sdk.manager.StandInAccount.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import im.sdk.manager.StandInAccount;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import standin.StandInServers;

/**
 * The account settings' basic info, alice logged in through the stand-in servers: an e-mail
 * address typed on the basic-info screen is kept by the server (her profile, open behind, sends it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class BasicInfoTest {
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
    public void emailTypedOnTheBasicInfoScreenIsKeptByTheServer() throws Exception {
        Robolectric.buildActivity(ProfileActivity.class).setup();
        SettingAccountActivity settings = Robolectric.buildActivity(SettingAccountActivity.class).setup().get();
        settings.findViewById(ResourceIds.email_layout).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(settings).getNextStartedActivityForResult();
        ModifyUserInfoActivity edit = Robolectric.buildActivity(ModifyUserInfoActivity.class, ask.intent).setup().get();
        ((EditText) edit.findViewById(ResourceIds.edit_btn)).setText("alice@example.org");
        edit.findViewById(ResourceIds.confirm_btn).performClick();
        await(edit::isFinishing);
        shadowOf(settings).receiveResult(ask.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        await(() -> "alice@example.org".equals(servers.accounts.find("alice").email));
    }
}
