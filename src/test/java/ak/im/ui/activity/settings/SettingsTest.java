/*
 * Exercises the settings screens in Robolectric with an account signed in locally through
 * SignedInAccount. Each test checks the files, saved configuration, started intents, dialogs and
 * toasts that an action leaves behind. Before each test, newProcess drops the cached
 * AppConfigManager and LanguageManager instances so their values are reloaded as after a restart,
 * and the consent flag is set; after each test the flag is reset. await advances the main looper
 * and sleeps until a condition holds, then returns the latest dialog. textOf, collect and click
 * find and press dialog buttons by their visible text.
 */
package ak.im.ui.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.application.AKApplication;
import ak.im.module.Role;
import ak.im.module.Server;
import ak.im.ui.activity.AKeyLauncherActivity;
import ak.im.ui.activity.ChangeLanguageActivity;
import ak.im.ui.activity.LanguageManagerActivity;
import ak.im.ui.activity.SettingGeneralActivity;
import ak.im.ui.activity.FontSizeActivity;
import ak.im.ui.activity.InviteCodeActivity;
import ak.im.ui.activity.MainActivity;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.im.DebugActivity;
import app.im.FcmTipsActivity;
import app.im.FeedBackActivity;
import app.im.R;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.EnterpriseManager;
import im.sdk.manager.RoleManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.SignedInAccount;
import im.utils.FileUtil;
import im.utils.LanguageManager;
import im.utils.TimeUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings hub a signed-in user opens from the "me" tab: clearing the cache, logging out, and
 * the general settings behind it (font size, language, pin chat, theme, translation language),
 * about, feedback, the debug and tips screens, sharing to WeChat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class SettingsTest {
    /**
     * The Robolectric application, whose shadow records activities and popup windows started from
     * any screen.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() throws Exception {
        // Dropping the singletons first makes each test start from stored state rather than from
        // what an earlier test left in memory.
        newProcess();
        AKApplication.privacyState = 1; // as StartActivity records the consent
        SignedInAccount.logIn();
    }

    @After
    public void notAgreedAgain() {
        // Resetting the flag to -1 keeps the consent set for this test from carrying over to the
        // next.
        AKApplication.privacyState = -1;
    }

    @Test
    public void clearCacheEmptiesTheCacheLogAndUserFilesAndMakesTheUserFoldersAgain() throws Exception {
        // Three files of 3000, 1000 and 2000 bytes go in the cache, log and user image folders.
        // The dialog must show their total, 6000 bytes, as longSizeToStr formats it.
        File cached = write(FileUtil.getGlobalCachePath() + "a.jpg", 3000);
        File log = write(FileUtil.getGlobalLogPath() + "1.log", 1000);
        File received = write(FileUtil.getUserImagePath() + "b.jpg", 2000);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.clean_cache).performClick();
        String confirm = settings.getString(StringResourceIds.confirm);
        Dialog sizes = await(() -> textOf(ShadowDialog.getLatestDialog()).contains(confirm)); // the sizes found
        assertTrue(textOf(sizes), textOf(sizes).contains(FileUtil.longSizeToStr(6000)));
        // click asserts there is exactly one visible button with the confirm text, presses it, and
        // idles the looper.
        click(sizes, confirm);
        // Deletion finishes asynchronously, so the test waits for all three files to be gone, then
        // for the image folder to exist again.
        await(() -> !cached.exists() && !log.exists() && !received.exists());
        await(() -> received.getParentFile().isDirectory()); // the user's folders made again
    }

    @Test
    public void logoutEndsTheSessionAndTheNextStartShowsTheLoginForm() throws Exception {
        AppConfigManager cfg = AppConfigManager.getInstance();
        // Login details are stored as a saved login would leave them, so the test can check what
        // survives logout: the key stays and the password is dropped.
        cfg.setLoginCategory(2);
        cfg.setLoginKey("alice");
        cfg.setPassword("md5-of-secret");
        cfg.saveLoginConfig(true); // as the login saved it
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.logout_btn).performClick();
        click(ShadowDialog.getLatestDialog(), settings.getString(StringResourceIds.confirm));
        // Logout ends by killing the process. Robolectric's process shadow records the kill
        // instead of ending the test, so the test polls for it by pid.
        int pid = android.os.Process.myPid();
        await(() -> ShadowProcess.wasKilled(pid));
        shadowOf(Looper.getMainLooper()).idle(); // the exit thread's last post: close the settings
        // The app-level login flag must be cleared and the settings screen must be finishing.
        assertFalse(AKApplication.isAppHadLogin());
        assertTrue(settings.isFinishing());

        // After the simulated restart the configuration is reloaded from storage. A null password
        // there shows logout removed it from storage and not only from memory.
        newProcess();
        assertEquals(null, AppConfigManager.getInstance().getPassword());
        AKeyLauncherActivity login = Robolectric.buildActivity(AKeyLauncherActivity.class).setup().get();
        // The launcher must show the login form with the saved key filled in and an empty password
        // field.
        assertTrue(login.findViewById(R.id.launcher_login_form).isShown());
        assertEquals("alice", ((EditText) login.findViewById(R.id.launcher_login_key)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.launcher_password)).getText().toString());
    }

    @Test
    public void aNewFontSizeIsKeptAndRestartsTheApp() throws Exception {
        Activity system = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        system.findViewById(R.id.font_size).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        FontSizeActivity font = Robolectric.buildActivity(FontSizeActivity.class, open).setup().get();
        View slider = font.findViewById(R.id.SetTextSizeView);
        // The slider has no size until laid out. Laying it out at 800 by 100 pixels gives a known
        // width, so touches can be placed on it.
        slider.layout(0, 0, 800, 100);
        long t = SystemClock.uptimeMillis();
        // A press and release at x 800, the slider's right edge, picks the step there. The test
        // expects 1.35 to be stored for it.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 800, 50, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 800, 50, 0));
        // Going back after a change saves the size and restarts into MainActivity with the task
        // cleared.
        font.findViewById(R.id.tv_title_back).performClick();

        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The config singleton is dropped again so the size is read from storage, not memory.
        newProcess();
        assertEquals(1.35f, AppConfigManager.getInstance().getFontSize(), 0.001f);
    }

    /** The font size is only kept and the app restarted when it changed. */
    @Test
    public void leavingTheFontSizeUnchangedRestartsNothing() {
        FontSizeActivity font = Robolectric.buildActivity(FontSizeActivity.class).setup().get();
        font.findViewById(R.id.tv_title_back).performClick();
        assertTrue(font.isFinishing());
        // A null next intent shows that no restart was started.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aChosenLanguageIsKeptForTheNextStart() throws Exception {
        Activity system = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        system.findViewById(R.id.lan_setting).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        ChangeLanguageActivity lan = Robolectric.buildActivity(ChangeLanguageActivity.class, open).setup().get();
        RecyclerView list = lan.findViewById(R.id.lan_list);
        list.findViewHolderForAdapterPosition(1).itemView.performClick(); // after "follow the system"
        lan.findViewById(R.id.lan_save).performClick();
        // Saving may finish the screen asynchronously, so the test waits for it.
        await(lan::isFinishing);
        // The choice is stored as the hash code of its language tag, here zh-Hans.
        assertEquals("zh-Hans".hashCode(), AppConfigManager.getInstance().getChooseLan());
        assertEquals("zh", LanguageManager.getInstance(app).getCurrentLocale().getLanguage());
        // the screen left open below is made again, in that language
        Activity remade = null;
        // The application keeps weak references to its open activities. The last live
        // SystemSettingActivity found is taken as the remade one.
        for (WeakReference<Activity> ref : AKApplication.getActivityList()) {
            if (ref.get() instanceof SystemSettingActivity) remade = ref.get();
        }
        // A different instance shows the settings screen was recreated rather than kept; its
        // configuration must carry the new locale.
        assertTrue(remade != system);
        assertEquals("zh", remade.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void pinChatAndThemeAreKept() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(ResourceIds.chat_set_txt).performClick();
        Activity chat = Robolectric.buildActivity(ChatSettingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        CompoundButton pin = chat.findViewById(R.id.switch_session_stick);
        // Comparing against the stored value before and after the click makes the check hold
        // whichever state the switch started in.
        boolean pinned = AppConfigManager.getInstance().isFixedTopChat();
        assertEquals(pinned, pin.isChecked());
        pin.performClick();
        assertEquals(!pinned, AppConfigManager.getInstance().isFixedTopChat());

        // the theme is chosen in the general settings, the hub's general row
        settings.findViewById(ResourceIds.new_general_layout).performClick();
        SettingGeneralActivity general = Robolectric.buildActivity(SettingGeneralActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        general.findViewById(R.id.layout_theme).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        general.findViewById(R.id.btn_dark).performClick();
        // The looper is run 300 ms ahead so that delayed work posted by the dark-theme choice runs
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The test expects stored theme mode 2, with AppCompat's default night mode switched on.
        assertEquals(2, AppConfigManager.getInstance().getAppThemeMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The night mode is a process-wide default, so it is reset to follow the system so later
        // tests are not affected.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /** With translation allowed (the server and my role), the language entry offers the translation language. */
    @Test
    public void theLanguageEntryOffersTheTranslationLanguageWhereTranslationIsAllowed() {
        SettingGeneralActivity general = Robolectric.buildActivity(SettingGeneralActivity.class).setup().get();
        // Without translation allowed, the language row opens the plain language chooser.
        general.findViewById(R.id.lan_layout).performClick();
        assertEquals(ChangeLanguageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Translation needs both the server flag and the user's role. The server is saved with
        // support_translate, and role r1, which allows translation, is added and given to the
        // current user. After that, the same row opens the language manager instead.
        AppConfigManager.getInstance().saveServerIntoRAM(Server.loads("{\"xmppDomain\":\"" + SignedInAccount.DOMAIN
                + "\",\"support_translate\":true}"));
        Role role = new Role();
        role.setId("r1");
        role.setAllow_translate(true);
        RoleManager.getInstance().addRoleToRam(role);
        UserManager.getInstance().getUserMe().setUser_role_id("r1");
        general.findViewById(R.id.lan_layout).performClick();
        assertEquals(LanguageManagerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** About shows the version; a bad rating opens the feedback, whose debug code opens the debug screen. */
    @Test
    public void aboutShowsTheVersionAndABadRatingLeadsToFeedbackAndTheDebugScreen() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.ll_about_asim).performClick();
        Activity about = Robolectric.buildActivity(AboutAPPActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        String version = ((TextView) about.findViewById(ResourceIds.tv_about_asim_version)).getText().toString();
        // The shown version must include the big version from the configuration.
        assertTrue(version, version.contains(AppConfigManager.getInstance().getBigVersion()));

        about.findViewById(ResourceIds.to_rate).performClick();
        // The rating dialog's bad button opens the feedback form.
        ShadowDialog.getLatestDialog().findViewById(ResourceIds.bad).performClick();
        Intent feedback = shadowOf(app).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), feedback.getComponent().getClassName());
        Activity form = Robolectric.buildActivity(FeedBackActivity.class, feedback).setup().get();
        ((EditText) form.findViewById(ResourceIds.contentInput)).setText("#blacklist#");
        form.findViewById(ResourceIds.btn).performClick();
        Intent debug = shadowOf(app).getNextStartedActivity();
        Activity shown = Robolectric.buildActivity(DebugActivity.class, debug).setup().get();
        // The debug screen shows the text passed in its intent's text extra.
        assertEquals(debug.getStringExtra("text"), ((TextView) shown.findViewById(ResourceIds.debug_text)).getText().toString());
        shown.findViewById(ResourceIds.debug_back).performClick();
        assertTrue(shown.isFinishing());

        // The tips screen is opened directly, and only its back button is checked.
        Activity tips = Robolectric.buildActivity(FcmTipsActivity.class).setup().get();
        tips.findViewById(ResourceIds.back).performClick();
        assertTrue(tips.isFinishing());
    }

    /**
     * About's copyright line (agreement_bases) names the year and the server's provider that
     * AboutAPPActivity hands it; the string took them as two documents the user agreed to.
     */
    @Test
    public void aboutsCopyrightLineNamesTheYearAndTheServersProvider() {
        AppConfigManager.getInstance().saveServerIntoRAM(Server.loads("{\"xmppDomain\":\"" + SignedInAccount.DOMAIN
                + "\",\"providerName\":\"Example\"}"));
        Activity about = Robolectric.buildActivity(AboutAPPActivity.class).setup().get();
        // The year is computed from TimeUtils' current time, just as the screen does, so the
        // expected line stays right in any year.
        String year = String.valueOf(TimeUtils.getYear(TimeUtils.getRightTime()));
        assertEquals("Copyright © " + year + " Example. All rights reserved.",
                ((TextView) about.findViewById(ResourceIds.tv_agreement)).getText().toString());
    }

    /** The manifest gives the app its version, which the settings hub and About show (they read "Version " without). */
    @Test
    public void settingsAndAboutShowTheAppsVersion() throws Exception {
        String name = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertTrue("no version name", name != null && !name.isEmpty());
        // The settings_asim_version string formatted with the big version is the exact text both
        // screens must show.
        String shown = app.getString(StringResourceIds.settings_asim_version, AppConfigManager.getInstance().getBigVersion());
        // The manifest's version name must start with the big version that those screens display.
        assertTrue(name.startsWith(AppConfigManager.getInstance().getBigVersion()));
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(shown, ((TextView) settings.findViewById(ResourceIds.tv_setting_asim_version)).getText().toString());
        Activity about = Robolectric.buildActivity(AboutAPPActivity.class).setup().get();
        assertEquals(shown, ((TextView) about.findViewById(ResourceIds.tv_about_asim_version)).getText().toString());
    }

    /** No WeChat on this device: sharing the invite code to it says so and opens nothing. */
    @Test
    public void sharingToWeChatWithoutWeChatSaysItIsMissing() {
        // the chosen enterprise; its app service (a closed port here) lists no other servers
        Server server = Server.loads("{\"xmppDomain\":\"" + SignedInAccount.DOMAIN + "\",\"enterpriseId\":\"e1\","
                + "\"appSrvHost\":\"127.0.0.1\",\"appSrvPort\":9}");
        // Saving the server and making its enterprise current gives the invite screen an
        // enterprise whose code it can share.
        AppConfigManager.getInstance().saveServerIntoRAM(server);
        EnterpriseManager.getInstance().setmCurrentEnterpriseInfo(EnterpriseManager.getInstance().parseEnterpriseInfo(server));
        Activity invite = Robolectric.buildActivity(InviteCodeActivity.class).setup().get();
        invite.findViewById(ResourceIds.btn_share).performClick();
        // The share button opens a popup board, and the option is clicked inside that popup's
        // content view.
        PopupWindow board = shadowOf(app).getLatestPopupWindow();
        board.getContentView().findViewById(ResourceIds.wechat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Picking the option closes the board, shows the not-installed toast and starts no
        // activity.
        assertFalse(board.isShowing());
        assertTrue(ShadowToast.showedToast(app.getString(StringResourceIds.no_install_wx)));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /**
     * Sets each singleton's static instance field to null by reflection, so the next getInstance
     * builds a fresh object from stored data, as a new process would. It relies on both classes
     * naming that field instance.
     */
    private void newProcess() throws Exception {
        for (Class<?> singleton : new Class<?>[]{AppConfigManager.class, LanguageManager.class}) {
            Field f = singleton.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /**
     * Writes a file of size zero bytes, creating parent folders first, so the size the cache
     * dialog reports can be predicted.
     */
    private static File write(String path, int size) throws Exception {
        File f = new File(path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    /**
     * Checks the condition, then up to 100 times advances the main looper 100 ms and sleeps 100
     * ms, about ten seconds in all. A final check fails the test if the condition still does not
     * hold. It returns the latest dialog so callers get the one that appeared.
     */
    private static Dialog await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue("not done in time", done.getAsBoolean());
        return ShadowDialog.getLatestDialog();
    }

    private static String textOf(Dialog d) {
        // A null or hidden dialog yields an empty string, keeping await conditions false until the
        // dialog shows.
        if (d == null || !d.isShowing()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        collect(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView && v.isShown()) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    private static void click(Dialog dialog, String text) {
        assertNotNull("no dialog", dialog);
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches substrings without regard to case, so only shown views whose
        // text equals the label exactly are kept. Exactly one must remain.
        found.removeIf(v -> !v.isShown() || !text.contentEquals(((TextView) v).getText()));
        assertEquals(text, 1, found.size());
        found.get(0).performClick();
        // Idling runs whatever the click posted, such as the dialog's dismissal or the work it
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
