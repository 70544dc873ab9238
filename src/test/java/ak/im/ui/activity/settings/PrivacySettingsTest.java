package ak.im.ui.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.view.AKSwitchBtn;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import app.db.ShadowSQLCipherConnection;
import app.im.R;
import app.im.ViewIds;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.PrivateInfoManager;
import im.sdk.manager.SignedInAccount;
import im.sdk.manager.StandInAccount;
import im.sdk.manager.UserManager;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Privacy settings, from the settings' "Privacy" row: who sees my online status, the members I
 * blocked, "add me by ID", read receipts. Changes go to the server; the switch it keeps comes back
 * in the sync.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class PrivacySettingsTest {
    /**
     * The Robolectric application, used here for strings and to read the latest toast.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by each test before use, from fromSettings() either directly or through
     * loggedInOnPrivacySettings().
     */
    private PrivacySettingActivity privacy;

    /** The settings' "Privacy" row: the screen it opens. */
    private static PrivacySettingActivity fromSettings() {
        // Goes through the real settings row rather than opening the privacy screen straight away,
        // so the row's target and intent are tested too.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(ViewIds.privacy_setting_txt).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(PrivacySettingActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(PrivacySettingActivity.class, open).setup().get();
    }

    private void loggedInOnPrivacySettings() {
        SignedInAccount.logIn();
        // bob is added before the screen is built, so the block list it loads has one member.
        UserManager.getInstance().getBlockData().getData().add("bob"); // as the block list sync keeps it
        privacy = fromSettings();
    }

    @Test
    public void addMeByIdAndReadReceiptsTurnedAreKeptByTheServerAndHandedBackInTheNextSync() throws Exception {
        StandInAccount alice = StandInAccount.start().logIn().toMainActivity();
        try {
            privacy = fromSettings();
            AKSwitchBtn byId = privacy.findViewById(R.id.search_asim_btn_me);
            // The current value is read first and the test expects its opposite, so it passes
            // whatever the stored starting value is.
            boolean was = byId.isChecked();
            byId.performClick();
            // The switch is flipped at once, but the config changes only when the change has gone
            // through.
            StandInAccount.await(() -> AppConfigManager.getInstance().getSearchAsimId() == !was);
            assertEquals("turned back", !was, byId.isChecked());
            AKSwitchBtn receipts = privacy.findViewById(R.id.common_msg_recepits_toggle_btn);
            boolean receiptsWere = receipts.isChecked();
            receipts.performClick();
            // Nothing local shows when the read receipts change has reached the server, so a fixed
            // pause is used instead of a poll.
            Thread.sleep(1000); // the property goes to the server on its own thread

            // the device forgets it; the next login's sync brings the server's back
            PrivateInfoManager.Companion.getInstance().setPrivacySwitch(was, "akeyidsearch");
            // Both values are set back to the old ones on the device alone. If the flipped values
            // come back after the next sync, they must have come from the server.
            PrivateInfoManager.Companion.getInstance().setPrivacySwitch(receiptsWere, "sendRecvReadReceipts");
            // Drops the connection. The typed login then connects again, and the test waits until
            // the connection is effective before asking for the sync.
            ConnectionManager.Companion.getInstance().destroy(false);
            StandInAccount.typed("alice", "alice-pass");
            StandInAccount.await(() -> ConnectionManager.Companion.getInstance().isEffective());
            alice.synced();
            StandInAccount.await(() -> AppConfigManager.getInstance().getSearchAsimId() == !was);
            // A read receipts value equal to the flipped one shows the server kept the change made
            // above.
            StandInAccount.await(() -> AppConfigManager.getInstance().getPrivacyRecvAndReadSwitch() == !receiptsWere);
        } finally {
            alice.stop();
        }
    }

    @Test
    public void blockedMemberListedAndUnblockingWithoutTheServerKeepsThem() {
        // This account has no server behind it, so the unblock below is expected to fail.
        loggedInOnPrivacySettings();
        privacy.findViewById(R.id.btn_block).performClick();
        idle();
        RecyclerView list = privacy.findViewById(R.id.list);
        assertEquals("Bob is not listed", 1, list.getAdapter().getItemCount());
        // A RecyclerView creates its child views only when laid out, so without measure and layout
        // getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.more_btn).performClick();
        ArrayList<View> confirm = new ArrayList<>();
        // Finds the dialog's confirm button by its text. The first match is clicked.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(confirm, app.getString(R.string.confirm), View.FIND_VIEWS_WITH_TEXT);
        confirm.get(0).performClick(); // unblock
        await(() -> app.getString(R.string.net_err_op_failed).equals(ShadowToast.getTextOfLatestToast()));
        // After the failed unblock, the adapter and the stored block data still hold bob.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(UserManager.getInstance().getBlockData().getData().contains("bob"));
    }

    @Test
    public void onlineStatusChoiceWithoutTheServerKeepsTheStoredOne() {
        loggedInOnPrivacySettings();
        privacy.findViewById(R.id.btn_show_status_user).performClick();
        idle();
        privacy.findViewById(R.id.btn_no).performClick(); // nobody sees it
        // Polls until the failure toast appears, since the request fails off the main thread.
        await(() -> app.getString(R.string.add_new_user_failure).equals(ShadowToast.getTextOfLatestToast()));
        // The choice panel closes even though saving failed.
        assertEquals(View.GONE, privacy.findViewById(R.id.fragment_container).getVisibility());
        // The stored value stays 0, which is what it was before.
        assertEquals("friends, as before", 0, AppConfigManager.getInstance().valueForLastSeen());
    }

    private static void await(BooleanSupplier done) {
        // Checks the condition before each sleep, so a condition that is already true returns at
        // once. Otherwise it waits up to 100 rounds of 100 ms, about ten seconds, and runs the
        // looper after each sleep so posted results are seen.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than a checked exception.
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
