package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.Server;
import im.sdk.manager.AKCDiscoverManagerTest;
import ak.im.service.AKCoreService;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.event.LoginType;
import app.im.AppContextHolder;
import app.im.R;
import app.im.StringResourceIds;
import codec.Md5Util;
import im.sdk.manager.AppConfigManager;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServers;

/**
 * The login screen with a server chosen: the input rules, then the login handed to the core
 * service, the discovery and the XMPP connection. The discovery node is the stand-in servers' one
 * on this machine; their access node (the API server) is down and the saved server's XMPP port is
 * closed, so each login ends in the error the screen shows. Then the saved accounts
 * and how choosing one fills the fields, and the carrier's one-key login, which its stand-in refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class AKeyLauncherActivityTest {
    private StandInServers servers;
    private List<String> queries;
    private AKeyLauncherActivity screen;

    @Before
    public void chosenServerAndCoreService() throws Exception {
        AppContextHolder.getInstance().init(RuntimeEnvironment.getApplication());
        Field f = AppConfigManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        int closed;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        servers = StandInServers.start();
        queries = servers.discovery.queries;
        AKCDiscoverManagerTest.useNode(servers);
        servers.api.stop();

        AppConfigManager cfg = AppConfigManager.getInstance();
        cfg.setAndSaveServerInfo(Server.loads("{\"xmppDomain\":\"example.im\",\"xmppIP\":\"127.0.0.1\",\"xmppPort\":" + closed
                + ",\"appSrvHost\":\"127.0.0.1\",\"enterpriseId\":\"8001\",\"enterpriseName\":\"Example\"}"));
        cfg.setCountryDate("86", "China", "CN");
        Robolectric.buildService(AKCoreService.class).create(); // as the start screen starts it
    }

    @After
    public void stop() {
        servers.stop();
        AKCoreService.isCreated = false;
    }

    private void open() {
        screen = Robolectric.buildActivity(AKeyLauncherActivity.class).setup().get();
        screen.findViewById(R.id.launcher_tab_phone).performClick();
    }

    private void type(String key, String password) {
        ((EditText) screen.findViewById(R.id.launcher_login_key)).setText(key);
        ((EditText) screen.findViewById(R.id.launcher_password)).setText(password);
        screen.findViewById(R.id.launcher_login_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void manualLoginChecksInputThenShowsTheErrorOfEachStep() throws Exception {
        open();
        type("", "secret");
        assertEquals(screen.getString(StringResourceIds.phone_input_alert), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.launcher_tab_account).performClick();
        type("", "secret");
        assertEquals(screen.getString(StringResourceIds.lng_login_loginaccountinput_placeholder), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.launcher_tab_phone).performClick();
        type("13800000000", "");
        assertEquals(screen.getString(StringResourceIds.login_pwd_empty_hint), ShadowToast.getTextOfLatestToast());
        type("1380000", "secret");
        assertEquals(screen.getString(StringResourceIds.illegal_phone_number), ShadowToast.getTextOfLatestToast());
        assertTrue("an invalid phone went to the server", queries.isEmpty());

        type("13800000000", "secret");
        AppConfigManager cfg = AppConfigManager.getInstance();
        assertEquals(1, cfg.getLoginCategory());
        assertEquals("13800000000", cfg.getPhone());
        assertEquals(Md5Util.MD5Encode("secret"), cfg.getPassword());
        assertFalse(screen.findViewById(R.id.launcher_login_btn).isEnabled());
        Dialog shown = await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, queries.size());
        assertTrue(queries.get(0), queries.get(0).contains("serverId=8001"));
        // the access node is down; Robolectric's network has no internet capability, so the
        // access step reports the network as unavailable
        assertTrue(texts(shown), texts(shown).contains(screen.getString(StringResourceIds.login_failed_hint_8)));
        assertTrue(screen.findViewById(R.id.launcher_login_btn).isEnabled());

        // once a server is found the presenter posts the login type; the XMPP port is closed
        shown.dismiss();
        EventBusHelper.sendEvent(new LoginType("manual_login"));
        Dialog netError = await(() -> ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(netError), texts(netError).contains("127.0.0.1"));
    }

    @Test
    public void savedAccountIsOfferedAndChoosingItFillsTheFields() throws Exception {
        AppConfigManager cfg = AppConfigManager.getInstance();
        cfg.setUsername("alice");
        cfg.savePhone("13800000000");
        cfg.setLoginCategory(1);
        cfg.addCurrentLoginAccount(); // as the sync after a login saves the account
        open();
        screen.findViewById(R.id.launcher_tab_account).performClick();
        EditText key = screen.findViewById(R.id.launcher_login_key);
        key.setText("someone");

        screen.findViewById(R.id.launcher_accounts).performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("13800000000", ((TextView) row.findViewById(app.im.ResourceIds.phone)).getText().toString());
        list.performItemClick(row, 0, 0);

        assertEquals("13800000000", key.getText().toString());
        assertTrue(screen.findViewById(R.id.launcher_tab_phone).isSelected());
        assertEquals("", ((EditText) screen.findViewById(R.id.launcher_password)).getText().toString());
    }

    @Test
    public void choosingASavedAccountOfTheIdFormFillsItsId() throws Exception {
        AppConfigManager cfg = AppConfigManager.getInstance();
        cfg.setUsername("alice");
        cfg.setLoginCategory(2); // she logs in by her ID
        cfg.addCurrentLoginAccount(); // as the sync after a login saves the account
        open();
        EditText key = screen.findViewById(R.id.launcher_login_key);

        screen.findViewById(R.id.launcher_accounts).performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        assertEquals("alice", key.getText().toString());
        assertTrue(screen.findViewById(R.id.launcher_tab_account).isSelected());
    }

    @Test
    public void anAccountSavedOnlineLogsInByItself() throws Exception {
        AppConfigManager cfg = AppConfigManager.getInstance();
        cfg.setUsername("13800000000");
        cfg.setLoginCategory(1);
        cfg.setPassword(Md5Util.MD5Encode("secret"));
        cfg.saveLoginConfig(true); // as a login that went through saves it
        Field f = AppConfigManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null); // the next start of the app reads it back

        screen = Robolectric.buildActivity(AKeyLauncherActivity.class).setup().get();
        assertEquals("13800000000", ((EditText) screen.findViewById(R.id.launcher_login_key)).getText().toString());
        await(() -> !queries.isEmpty());
        assertTrue(queries.get(0), queries.get(0).contains("serverId=8001"));
    }

    @Test
    public void oneKeyLoginRefusedByTheCarrierLeavesTheForm() {
        AppConfigManager.getInstance().isOneKeyLoginEnabled = true; // as an earlier pre-login left it
        open();
        shadowOf(Looper.getMainLooper()).idle();
        // the carrier's pre-login is refused: the one-key entry is not offered, the form stays
        assertFalse(AppConfigManager.getInstance().isOneKeyLoginEnabled);
        assertEquals(View.GONE, screen.findViewById(R.id.launcher_one_key_btn).getVisibility());
        assertTrue(screen.findViewById(R.id.launcher_login_form).isShown());
        assertTrue(screen.findViewById(R.id.launcher_login_btn).isEnabled());
        assertTrue("a login went to the server", queries.isEmpty());
    }

    @Test
    public void entriesOpenTheSignUpTheResetOfEachFormAndTheApplication() {
        open();
        screen.findViewById(R.id.launcher_sign_up).performClick();
        assertEquals(BeepRegisterActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // the phone form's reset takes the number typed, the account form's its own saved account
        ((EditText) screen.findViewById(R.id.launcher_login_key)).setText("13800000001");
        screen.findViewById(R.id.launcher_forget_pwd).performClick();
        Intent reset = shadowOf(screen).getNextStartedActivity();
        assertEquals(BonchatForgetPwdActivity.class.getName(), reset.getComponent().getClassName());
        assertEquals("13800000001", reset.getStringExtra("phone"));
        screen.findViewById(R.id.launcher_tab_account).performClick();
        screen.findViewById(R.id.launcher_forget_pwd).performClick();
        assertEquals(ResetPasswordActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen.findViewById(R.id.launcher_account_apply).performClick();
        assertEquals(AccountApplyActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** The hand-off to the login screen from outside a screen starts it in a new, cleared task. */
    @Test
    public void theHandOffFromTheAppStartsTheLoginScreenInANewTask() {
        AkeyChatUtils.startLauncherActivityIntent(null, RuntimeEnvironment.getApplication());
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AKeyLauncherActivity.class.getName(), start.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        assertEquals(flags, start.getFlags() & flags);
    }

    /**
     * What a tap on the login screen's entry starts (a server chosen before): the next start of
     * that screen, the login screen left below it.
     */
    public static Intent entry(int id, Class<?> screen) throws InterruptedException {
        AKeyLauncherActivity launcher = Robolectric.buildActivity(AKeyLauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        launcher.findViewById(id).performClick();
        return im.sdk.manager.StandInAccount.started(screen);
    }

    private static Dialog await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue("the screen showed no error dialog", done.getAsBoolean());
        return ShadowDialog.getLatestDialog();
    }

    static String texts(Dialog d) {
        StringBuilder sb = new StringBuilder();
        collect(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView && v.isShown()) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
