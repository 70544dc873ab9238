package ak.im.ui.activity;

import static im.sdk.manager.StandInAccount.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.ui.activity.settings.CancellationSettingActivity;
import android.content.Intent;
import android.widget.EditText;
import app.db.ShadowSQLCipherConnection;
import app.event.LoginType;
import app.im.ResourceIds;
import codec.Md5Util;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.StandInAccount;
import im.utils.EventBusHelper;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServers;

/**
 * Cancelling the account through the stand-in servers, alice logged in: from the account settings
 * through the self-destruction settings, with the code sent to her phone (a wrong one refused);
 * her next login is refused. (A class of its own: after the refused login a further login of the
 * same process does not reach MainActivity.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class AccountCancellationTest {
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
    public void cancelledAccountLogsInNoMoreAndAWrongCodeIsRefused() throws Exception {
        SettingAccountActivity settings = Robolectric.buildActivity(SettingAccountActivity.class).setup().get();
        settings.findViewById(ResourceIds.deactivate_layout).performClick();
        Intent i = shadowOf(settings).getNextStartedActivity();
        assertEquals(AutoDeactivateAccountSettingActivity.class.getName(), i.getComponent().getClassName());
        AutoDeactivateAccountSettingActivity deactivate = Robolectric.buildActivity(AutoDeactivateAccountSettingActivity.class, i).setup().get();
        deactivate.findViewById(ResourceIds.btn_deactivate).performClick();
        CancellationSettingActivity screen = Robolectric.buildActivity(CancellationSettingActivity.class,
                shadowOf(deactivate).getNextStartedActivity()).setup().get();
        List<String> sms = servers.signUp.sent;
        int before = sms.size();
        screen.findViewById(ResourceIds.get_code).performClick();
        await(() -> sms.size() > before && !screen.findViewById(ResourceIds.get_code).isEnabled()); // its countdown runs
        String sent = sms.get(sms.size() - 1);
        assertTrue(sent, sent.startsWith("8613800000001 "));

        EditText code = screen.findViewById(ResourceIds.smsCodeInput);
        code.setText("000000x");
        ShadowToast.reset();
        screen.findViewById(ResourceIds.submit).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null); // the server's refusal
        assertNotNull(servers.accounts.find("alice"));

        code.setText(sent.split(" ")[1]);
        screen.findViewById(ResourceIds.submit).performClick();
        await(() -> servers.accounts.find("alice") == null);

        ConnectionManager.Companion.getInstance().destroy(false);
        AppConfigManager.getInstance().setPassword(Md5Util.MD5Encode("alice-pass"));
        EventBusHelper.sendEvent(new LoginType("manual_login"));
        await(() -> ConnectionManager.getLoginCode() != 0); // refused
        assertFalse(ConnectionManager.Companion.getInstance().isEffective());
    }
}
