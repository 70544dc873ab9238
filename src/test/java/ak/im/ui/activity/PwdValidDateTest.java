package ak.im.ui.activity;

import static im.sdk.manager.StandInAccount.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.StandInAccount;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The password validity picked in the account settings, alice logged in through the stand-in
 * servers: it is kept for her account on this device (the app has no protocol for it) and shown
 * by the settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class PwdValidDateTest {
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
    public void passwordValidityPickedIsKeptForTheAccount() throws Exception {
        SettingAccountActivity settings = Robolectric.buildActivity(SettingAccountActivity.class).setup().get();
        settings.findViewById(ResourceIds.duration_layout).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        PwdValidDateActivity validity = Robolectric.buildActivity(PwdValidDateActivity.class, open).setup().get();
        validity.findViewById(ResourceIds.rl_7).performClick();
        await(() -> AppConfigManager.getInstance().getAccountInfos().get(0).savePwdTag == 7);
        assertEquals(7, AppConfigManager.getInstance().getPwdSaveValidDate());

        SettingAccountActivity again = Robolectric.buildActivity(SettingAccountActivity.class).setup().get();
        assertEquals(again.getString(StringResourceIds.save_7), ((TextView) again.findViewById(ResourceIds.duration_txt)).getText().toString());
    }
}
