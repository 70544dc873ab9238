package ak.im.ui.activity.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.Server;
import ak.im.module.User;
import android.app.Application;
import android.os.Looper;
import android.widget.CompoundButton;
import app.im.AppContextHolder;
import app.im.ResourceIds;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The message notice settings: the call-notice switch is stored for the account. */
@RunWith(RobolectricTestRunner.class)
public class MessageNoticeSettingTest {
    private Application app;

    /** Logged in as the login does it: privacy agreed, server chosen, user authenticated. */
    @Before
    public void loggedIn() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.getInstance().init(app);
        AppConfigManager config = AppConfigManager.getInstance();
        config.saveServerIntoRAM(Server.loads("{\"xmppDomain\":\"example.im\",\"appSrvHost\":\"app.example.im\"}"));
        config.setUsername("alice");
        User me = new User();
        me.setJID("alice@example.im");
        UserManager.getInstance().setUserMe(me);
    }

    @Test
    public void callNoticeSwitchIsStoredAndShownOnReopen() {
        ActivityController<MessageNoticeSettingActivity> first =
                Robolectric.buildActivity(MessageNoticeSettingActivity.class).setup();
        CompoundButton sip = first.get().findViewById(ResourceIds.switch_sip_message);
        assertTrue("call notices are on by default", sip.isChecked());

        sip.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        first.pause().stop().destroy();

        // kept in the app's preferences under the account, where loadPrivacyConfig reads it at login
        assertFalse(app.getSharedPreferences("akey_app_config", 0).getBoolean("alice_sip_message_switch", true));
        MessageNoticeSettingActivity again = Robolectric.buildActivity(MessageNoticeSettingActivity.class).setup().get();
        assertFalse(((CompoundButton) again.findViewById(ResourceIds.switch_sip_message)).isChecked());
    }
}
