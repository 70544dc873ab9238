package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import ak.im.module.AccountInfo;
import ak.im.service.AKCoreService;
import android.app.Dialog;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import codec.Md5Util;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.StandInAccount;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * Switching a saved account: alice signed in through the stand-in servers, bob saved on this
 * device by an earlier login with his password kept; alice's row is marked as the one in use and
 * picking it does nothing, cancelling the switch keeps her; picking bob restarts the app, and the
 * next start logs him in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class ChangeAccountActivityTest {
    @Rule
    public final StandInAccount account = StandInAccount.rule(started -> started);

    @Before
    public void aliceInBobSaved() throws Exception {
        im.sdk.manager.AKCDiscoverManagerTest.useNode(account.servers); // the user's discovery node (README)
        account.logIn();
        AppConfigManager cfg = AppConfigManager.getInstance();
        StandInAccount.await(() -> !cfg.getAccountInfos().isEmpty()); // the sync saved her account
        AccountInfo bob = new AccountInfo(); // as his login left it, password kept 7 days
        bob.unitId = "bob";
        bob.uName = "bob";
        bob.pwd = Md5Util.MD5Encode("bob-pass");
        bob.savePwdTag = 7;
        bob.ent = cfg.getServer();
        cfg.getAccountInfos().get(0).savePwdTag = 7; // alice kept hers (PwdValidDateActivity)
        cfg.getAccountInfos().add(bob);
        cfg.saveAccountInfos();
    }

    /** One login a test class: the app's singletons outlive a test as they outlive a login. */
    @Test
    public void pickingBobRestartsTheAppAndLogsHimInTheAccountInUseAndCancelKeepAlice() throws Exception {
        ChangeAccountActivity screen = Robolectric.buildActivity(ChangeAccountActivity.class).setup().get();
        View alice = row(screen, "alice");
        assertEquals(View.VISIBLE, alice.findViewById(ResourceIds.choose).getVisibility());
        Dialog before = ShadowDialog.getLatestDialog();
        alice.findViewById(ResourceIds.item).performClick();
        assertEquals(before, ShadowDialog.getLatestDialog()); // nothing to switch to
        row(screen, "bob").findViewById(ResourceIds.item).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(StringResourceIds.cancel));
        assertFalse(AppConfigManager.getInstance().isChosenLogin());

        row(screen, "bob").findViewById(ResourceIds.item).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(StringResourceIds.confirm));
        StandInAccount.await(() -> ShadowProcess.wasKilled(Process.myPid()));
        Field f = AppConfigManager.class.getDeclaredField("instance"); // the next start of the app
        f.setAccessible(true);
        f.set(null, null);
        ConnectionManager.Companion.getInstance().destroy(false);
        assertFalse(ConnectionManager.Companion.getInstance().isEffective());
        Robolectric.buildService(AKCoreService.class).create();
        Robolectric.buildActivity(AKeyLauncherActivity.class).setup();
        StandInAccount.await(() -> ConnectionManager.Companion.getInstance().isEffective());
        assertEquals("bob", ConnectionManager.Companion.getInstance().getConnection().getUser().getLocalpart().toString());
    }

    private static View row(ChangeAccountActivity screen, String name) {
        RecyclerView list = screen.findViewById(ResourceIds.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView top = list.getChildAt(i).findViewById(ResourceIds.top);
            if (top != null && name.equals(top.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static boolean click(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (click(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
