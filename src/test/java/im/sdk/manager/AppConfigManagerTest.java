/*
 * Checks that what AppConfigManager saves survives a simulated restart. Each test writes server,
 * login and settings through one instance, clears the singleton by reflection, and reads them back
 * from a fresh instance built over the same preferences. The second test also shows a per-account
 * setting returning to its default when the username changes.
 */
package im.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import ak.im.module.AccountInfo;
import ak.im.module.Server;
import app.db.ShadowSQLCipherConnection;
import app.im.AppContextHolder;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * What one screen saves in AppConfigManager another reads back after the app was started again:
 * the chosen server and the login (SharedPreferences) and the settings, each account's its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class AppConfigManagerTest {
    private Application app;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.getInstance().init(app);
        restart();
    }

    /** A new process: the manager is built again over the preferences left on disk. */
    private static AppConfigManager restart() throws Exception {
        Field f = AppConfigManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        // The field is static, so set takes null as its target; the next getInstance then builds a
        // new manager instead of returning the one still holding values in memory.
        f.set(null, null);
        return AppConfigManager.getInstance();
    }

    @Test
    public void serverLoginAndSavedAccountAreReadBackAfterRestart() throws Exception {
        AppConfigManager cfg = AppConfigManager.getInstance();
        cfg.setAndSaveServerInfo(Server.loads(
                "{\"xmppDomain\":\"example.im\",\"appSrvHost\":\"app.example.im\",\"enterpriseId\":\"8001\"}"));
        cfg.setCountryDate("+86", "China", "CN");
        cfg.setUsername("alice");
        cfg.savePhone("13800000000");
        cfg.setLoginCategory(1);
        cfg.savePassword("md5", "enc");
        // saveLoginConfig writes the login fields set above, and addCurrentLoginAccount records
        // the account, which is why the restarted manager lists an AccountInfo with this phone and
        // enterprise id "8001".
        cfg.saveLoginConfig();
        cfg.addCurrentLoginAccount();

        AppConfigManager after = restart();
        assertTrue(after.getServer().isEffective());
        assertEquals("example.im", after.getCurrentServerDomain());
        assertEquals("8001", after.getServerId());
        assertEquals("alice", after.getUsername());
        assertEquals("md5", after.getPassword());
        assertEquals(1, after.getLoginCategory());
        assertEquals("+86", after.getCountryCode());
        assertTrue("a saved login logs in again on start", after.isOnline());
        AccountInfo saved = after.getAccountInfos().get(0);
        assertEquals("13800000000", saved.getPhone());
        assertTrue(saved.isUserPhone);
        assertEquals("8001", saved.ent.getEnterpriseId());

        // Clearing only the password must end the automatic login (isOnline false) while the
        // username stays saved.
        after.clearPwdInSharedPref();
        AppConfigManager third = restart();
        assertNull(third.getPassword());
        assertFalse(third.isOnline());
        assertEquals("alice", third.getUsername());
    }

    @Test
    public void settingsAreReadBackAndAccountSettingsStayWithTheirAccount() throws Exception {
        AppConfigManager cfg = AppConfigManager.getInstance();
        cfg.setUsername("alice");
        cfg.setFontSize(1.3f);
        cfg.setNormalMessageSwitch(false);

        AppConfigManager after = restart();
        // A delta of 0 demands the exact float back, so 1.3f must round-trip unchanged.
        assertEquals(1.3f, after.getFontSize(), 0f);
        assertFalse(after.isNormalMessageSwitch());
        // Switching to bob shows the message switch is kept per account: bob never turned it off,
        // so it reads true, and the previous name, alice, is kept as the old username.
        after.setUsername("bob");
        assertTrue(after.isNormalMessageSwitch());
        assertEquals("alice", after.getOldUsername());
    }
}
