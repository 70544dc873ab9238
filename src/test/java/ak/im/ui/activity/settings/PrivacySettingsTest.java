package ak.im.ui.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import app.db.ShadowSQLCipherConnection;
import app.im.R;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.SignedInAccount;
import im.sdk.manager.UserManager;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Privacy settings: who sees my online status, the members I blocked. Changes go to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class PrivacySettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PrivacySettingActivity privacy;

    @Before
    public void loggedInOnPrivacySettings() {
        SignedInAccount.logIn();
        UserManager.getInstance().getBlockData().getData().add("bob"); // as the block list sync keeps it
        privacy = Robolectric.buildActivity(PrivacySettingActivity.class).setup().get();
    }

    @Test
    public void blockedMemberListedAndUnblockingWithoutTheServerKeepsThem() {
        privacy.findViewById(R.id.btn_block).performClick();
        idle();
        RecyclerView list = privacy.findViewById(R.id.list);
        assertEquals("Bob is not listed", 1, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.more_btn).performClick();
        ArrayList<View> confirm = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(confirm, app.getString(R.string.confirm), View.FIND_VIEWS_WITH_TEXT);
        confirm.get(0).performClick(); // unblock
        await(() -> app.getString(R.string.net_err_op_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(UserManager.getInstance().getBlockData().getData().contains("bob"));
    }

    @Test
    public void onlineStatusChoiceWithoutTheServerKeepsTheStoredOne() {
        privacy.findViewById(R.id.btn_show_status_user).performClick();
        idle();
        privacy.findViewById(R.id.btn_no).performClick(); // nobody sees it
        await(() -> app.getString(R.string.add_new_user_failure).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, privacy.findViewById(R.id.fragment_container).getVisibility());
        assertEquals("friends, as before", 0, AppConfigManager.getInstance().valueForLastSeen());
    }

    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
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
