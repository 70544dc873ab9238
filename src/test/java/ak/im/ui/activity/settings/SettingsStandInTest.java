package ak.im.ui.activity.settings;

import static im.sdk.manager.StandInAccount.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.ui.activity.ChangeAccountActivity;
import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.MainActivity;
import ak.im.ui.activity.SettingGeneralActivity;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.db.ShadowSQLCipherConnection;
import app.event.UrlHolder;
import app.im.FeedBackActivity;
import app.im.R;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import com.asim.protobuf.Akeychat;
import im.sdk.manager.LogManager;
import im.sdk.manager.StandInAccount;
import im.sdk.manager.UserManager;
import im.utils.EventBusHelper;
import im.utils.FileUtil;
import im.utils.Log;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.xmpp.BlockModule;
import standin.xmpp.PasscodeModule;

/**
 * Settings that reach the stand-in servers: the log upload of the settings hub and of the feedback
 * form puts the zipped logs in the file store (with no log to send, the form says it failed); a
 * member unblocked on the privacy settings' block list is unblocked on the server; the
 * online-status choice is kept by the server; the security code set is checked by the server (a
 * right and a wrong one) as before biometric unlock. The settings hub opened from the Me tab
 * shows each entry with its label, and each opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class SettingsStandInTest {
    @Rule
    public final StandInAccount alice = StandInAccount.signedIn();
    /**
     * Holds the URLs of finished uploads in the order their events arrived. The upload test reads
     * index 0 for the hub's upload and index 1 for the feedback form's.
     */
    private final List<String> uploaded = new CopyOnWriteArrayList<>();

    @Before
    public void aliceLoggedIn() throws Exception {
        // Registering before the test body runs means no upload event posted during the test is
        // missed.
        EventBusHelper.register(this);
    }

    @After
    public void stop() {
        // Unregistering stops this instance from receiving events after its test. The log level is
        // then set back to 6, undoing the 0 that the no-log test sets.
        EventBusHelper.unregister(this);
        Log.setLogLevel(6);
    }

    @Subscribe
    public void onEvent(UrlHolder done) {
        uploaded.add(done.getUrl());
    }

    @Test
    public void logsUploadedFromSettingsAndFeedbackReachTheFileStore() throws Exception {
        // The marker line is written and flushed to the log file before any upload, so every zip
        // read later must contain it if the zip includes the current log.
        String line = "a line of the app's log";
        Log.i("SettingsStandInTest", line);
        LogManager.getInstance().flush(); // as once its buffer is full

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The hub's upload row starts the upload. The test waits until the latest dialog shows the
        // success string, then reads the first uploaded URL back from the file store.
        settings.findViewById(R.id.upload_bug).performClick();
        String success = settings.getString(StringResourceIds.up_log_success);
        await(() -> textOf(ShadowDialog.getLatestDialog()).contains(success));
        assertTrue(logIn(uploaded.get(0)).contains(line));

        Activity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) feedback.findViewById(ResourceIds.contentInput)).setText("sending is slow");
        // The feedback form sends its text together with the logs. A second URL in the list shows
        // that this upload also reached the file store.
        feedback.findViewById(ResourceIds.btn).performClick();
        await(() -> uploaded.size() == 2);
        assertTrue(logIn(uploaded.get(1)).contains(line));
    }

    @Test
    public void feedbackWithNoLogToSendSaysSubmittingFailed() throws Exception {
        Log.setLogLevel(0); // the app writes no log from here on
        // Deleting every file in the global log folder leaves nothing to zip. listFiles returns
        // null when the folder is missing, so that case is treated as an empty array.
        File[] logs = new File(FileUtil.getGlobalLogPath()).listFiles();
        for (File f : logs == null ? new File[0] : logs) {
            f.delete();
        }
        Activity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) feedback.findViewById(ResourceIds.contentInput)).setText("sending is slow");
        feedback.findViewById(ResourceIds.btn).performClick();
        String failed = feedback.getString(StringResourceIds.submit_failed);
        // The failure is reported as a toast carrying the submit_failed string.
        await(() -> ShadowToast.showedToast(failed));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the wait is over
        // No upload event means nothing reached the file store.
        assertTrue(uploaded.isEmpty());
    }

    @Test
    public void memberUnblockedOnThePrivacySettingsIsUnblockedOnTheServer() throws Exception {
        ArrayList<String> bob = new ArrayList<>(List.of("bob"));
        // blockingFirst waits for the server's reply, so the block exists on the server before the
        // screen is opened.
        UserManager.getInstance().blockUser(bob).blockingFirst(); // as bob's card blocks him
        // The name is also added to the local block data, so both the server and the device hold
        // the block before the unblock.
        UserManager.getInstance().getBlockData().getData().add("bob");
        BlockModule blocks = alice.module(BlockModule.class);
        // Confirming the block here means the later false result can only come from the unblock.
        assertTrue(blocks.isBlocked("alice", "bob"));

        PrivacySettingActivity privacy = Robolectric.buildActivity(PrivacySettingActivity.class).setup().get();
        privacy.findViewById(R.id.btn_block).performClick();
        // Idling runs the work the click posted to the main looper, so the adapter is filled
        // before its count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = privacy.findViewById(R.id.list);
        assertEquals("Bob is not listed", 1, list.getAdapter().getItemCount());
        // A RecyclerView creates no child views until it is measured and laid out. The 1080 by
        // 1920 bounds give room for the one row, so getChildAt(0) returns it.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.more_btn).performClick();
        ArrayList<View> confirm = new ArrayList<>();
        // The confirm button is found by its label text in the latest dialog's view tree.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(confirm, privacy.getString(R.string.confirm), View.FIND_VIEWS_WITH_TEXT);
        confirm.get(0).performClick(); // unblock
        // An empty list shows the unblock finished. After that, both the server's block module and
        // the local block data must have dropped the name.
        await(() -> list.getAdapter().getItemCount() == 0);
        assertFalse(blocks.isBlocked("alice", "bob"));
        assertFalse(UserManager.getInstance().getBlockData().getData().contains("bob"));
    }

    @Test
    public void onlineStatusChosenOnThePrivacySettingsIsKeptByTheServerAndShownOnReopening() throws Exception {
        PrivacySettingActivity privacy = Robolectric.buildActivity(PrivacySettingActivity.class).setup().get();
        privacy.findViewById(R.id.btn_show_status_user).performClick();
        // Idling lets the chooser opened by the status row appear before one of its options is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        privacy.findViewById(R.id.btn_no).performClick(); // nobody sees it
        String nobody = privacy.getString(StringResourceIds.lng_userlastseen_setting_opt3);
        // The row's text switches to the third option's string once the choice is saved. The
        // server's account record must then hold the no-one-sees option.
        await(() -> nobody.equals(((TextView) privacy.findViewById(R.id.txt_show_status_user)).getText().toString()));
        assertEquals(Akeychat.UserLastSeenOption.NO_ONE_SEEN_FOR_USER, alice.servers.accounts.find("alice").lastSeen);

        // A fresh activity reads the setting again, so matching text shows the choice persisted
        // rather than just remaining in the old view.
        PrivacySettingActivity reopened = Robolectric.buildActivity(PrivacySettingActivity.class).setup().get();
        assertEquals(nobody, ((TextView) reopened.findViewById(R.id.txt_show_status_user)).getText().toString());
    }

    @Test
    public void securityCodeSetIsVerifiedByTheServerBeforeBiometricUnlock() {
        // blockingFirst waits for the server's answer; a PasscodeSetupResponse means the setup was
        // accepted.
        Object set = UserManager.getInstance().setSecurityCode("135790", "", false).blockingFirst(); // scene 1, as PasscodeTextWatcher
        assertTrue(set instanceof Akeychat.PasscodeSetupResponse);
        // The chat server's passcode module must hold a code for the account, showing the setting
        // reached the server.
        assertTrue(alice.servers.chat.server().getServerRuntimeContext().getModule(PasscodeModule.class).isSet("alice"));
        // In the biometric-enable scene, a correct code yields a String. The wrong code's result
        // is cast to OpBaseResult, and the test expects return code 1.
        assertTrue(UserManager.getInstance().verifySecurityCode("135790", Akeychat.MFAScene.MFA_ENABLE_BR).blockingFirst() instanceof String);
        Object wrong = UserManager.getInstance().verifySecurityCode("135791", Akeychat.MFAScene.MFA_ENABLE_BR).blockingFirst();
        assertEquals(1, ((Akeychat.OpBaseResult) wrong).getReturnCode());
    }

    /**
     * On the Me tab the settings entry opens the hub; each of its entries shows its label
     * on a row a finger can tap and opens its screen (the cache and log-out entries their
     * dialogs, troubleshooting its panel); the feedback entry opens the chat with the customer
     * service the login sync names.
     */
    @Test
    public void theMeTabsSettingsEntryOpensTheHubWhoseEntriesOpenTheirScreens() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tapping the mine tab and idling shows its page. The settings entry must then carry the
        // settings label and be visible.
        main.findViewById(R.id.main_tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View entry = main.findViewById(R.id.ll_start_settings);
        assertEquals(main.getString(R.string.settings), textIn(entry));
        assertTrue(entry.isShown());
        entry.performClick();
        // The click only records an intent. The hub is then built from that same intent, as the
        // system would start it.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();

        // Each row holds a view id, a label resource and the screen the row should start. Null
        // marks the three entries whose dialog or panel is checked after the loop.
        Object[][] entries = {
                {R.id.privacy_setting_txt, R.string.settings_privacy, PrivacySettingActivity.class},
                {R.id.security_setting_txt, R.string.settings_security, SecuritySettingActivity.class},
                {R.id.chat_set_txt, R.string.settings_chat, ChatSettingActivity.class},
                {R.id.new_general_layout, R.string.setting_general, SettingGeneralActivity.class},
                {R.id.system_set_txt, R.string.sys_setting, SystemSettingActivity.class},
                {R.id.setPush, R.string.setting_notification, MessageNoticeSettingActivity.class},
                {R.id.changeAccount, R.string.settings_change_account, ChangeAccountActivity.class},
                {R.id.ll_about_asim, R.string.about, AboutAPPActivity.class},
                {R.id.feedback_asim_txt, R.string.settings_feedback, ChatActivity.class},
                {R.id.clean_cache, R.string.settings_clean_cache, null},
                {R.id.btn_bug_fix, R.string.lng_maintain_troubleshooting, null},
                {R.id.logout_btn, R.string.settings_logout_btn, null},
        };
        // The minimum tap height is 40 dp converted to pixels with the display density. For
        // example, at density 2.0 a row must be at least 80 pixels tall.
        float density = hub.getResources().getDisplayMetrics().density;
        for (Object[] e : entries) {
            View row = hub.findViewById((Integer) e[0]);
            // The app name is passed as a format argument so labels with a placeholder get it
            // filled in; labels without one ignore the extra argument.
            String label = hub.getString((Integer) e[1], hub.getString(R.string.app_name));
            // startsWith lets a row show more text after its label, such as a current value.
            assertTrue(label, row.isShown() && textIn(row).startsWith(label));
            assertTrue(label + " is too small to tap", row.getHeight() >= 40 * density);
            // These entries open a dialog or panel rather than an activity, so there is no started
            // intent to check.
            if (e[2] == null) continue;
            row.performClick();
            // getNextStartedActivity consumes the recorded intent, so each check sees only the
            // intent its own click started.
            Intent started = shadowOf(hub).getNextStartedActivity();
            assertEquals(label, ((Class<?>) e[2]).getName(), started.getComponent().getClassName());
        }

        hub.findViewById(R.id.clean_cache).performClick();
        String confirm = hub.getString(StringResourceIds.confirm);
        // Clearing the cache first shows a dialog. The wait lasts until that dialog contains the
        // confirm text.
        await(() -> textOf(ShadowDialog.getLatestDialog()).contains(confirm)); // the sizes to clear
        // Dismissing without confirming leaves the cache untouched and, in the logout case below,
        // keeps the session signed in.
        ShadowDialog.getLatestDialog().dismiss();
        hub.findViewById(R.id.logout_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(textOf(ShadowDialog.getLatestDialog()).contains(hub.getString(StringResourceIds.settings_exit_btn)));
        ShadowDialog.getLatestDialog().dismiss();
        // Troubleshooting swaps the hub's layout for its panel: the upload and clear-data buttons
        // appear and the main settings layout hides.
        hub.findViewById(R.id.btn_bug_fix).performClick();
        assertTrue(hub.findViewById(R.id.upload_bug).isShown());
        assertTrue(hub.findViewById(R.id.clear_date_btn).isShown());
        assertFalse(hub.findViewById(R.id.layout_setting).isShown());
    }

    /** The app's log files' text in the zip the file store keeps under the uploaded file's URL. */
    private String logIn(String url) throws Exception {
        // The file id is everything after fid= in the URL; 4 is the length of fid=. For example, a
        // URL ending in fid=abc gives abc.
        byte[] zip = alice.servers.files.read(url.substring(url.indexOf("fid=") + 4));
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                // Only the first entry whose name contains normal- is read and returned; all other
                // entries are skipped.
                if (e.getName().contains("normal-")) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        // Reached when no such entry exists, which fails the test with a readable message.
        throw new AssertionError("the log is not in the uploaded zip");
    }

    /** The texts shown in a view and its children, in order. */
    private static String textIn(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        // collect ends each text with a bar. Replacing bars with spaces and trimming turns A|B|
        // into "A B", so a label followed by a value still starts with the label.
        return sb.toString().replace("|", " ").trim();
    }

    /**
     * Returns an empty string for a null or hidden dialog, so await conditions on it stay false
     * until the dialog shows, instead of throwing.
     */
    private static String textOf(Dialog d) {
        StringBuilder sb = new StringBuilder();
        if (d != null && d.isShowing()) {
            collect(d.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    /**
     * Walks the tree depth-first, parent before children, appending every TextView's text whether
     * shown or not, each followed by a bar.
     */
    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
