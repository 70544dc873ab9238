package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ak.im.module.DeviceBean;
import ak.im.ui.activity.settings.ManageOnlineSessionsActivity;
import android.content.Intent;
import android.widget.ListView;
import app.db.ShadowSQLCipherConnection;
import app.im.DeviceDetailActivity;
import app.im.NewManageOnlineDeviceActivity;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.PeerClient;
import im.sdk.manager.StandInAccount;
import java.util.List;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Rule;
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
 * Authorised devices and desktop sessions, alice signed in through the stand-in servers:
 * this phone listed as her main device and revoked (the app then exits), an unknown device not
 * forced offline; a desktop client of hers listed and kicked, an unknown session not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class OnlineDevicesTest {
    // the screens opened once her first sync has ended, as from the main screen (its switch to
    // MainActivity finishes every other screen)
    @Rule
    public final StandInAccount account = StandInAccount.signedIn();

    /** One login a test class: the app's singletons outlive a test as they outlive a login. */
    @Test
    public void desktopKickedUnknownSessionAndDeviceRefusedThisPhoneListedAsMainAndRevoked() throws Exception {
        XMPPTCPConnection desktop = PeerClient.logIn(StandInServers.DOMAIN, account.servers.chat.port(), "alice", "alice-pass");
        ManageOnlineSessionsActivity sessions = Robolectric.buildActivity(ManageOnlineSessionsActivity.class).setup().get();
        ListView list = sessions.findViewById(ResourceIds.desktop_session_listview);
        StandInAccount.await(() -> list.getAdapter().getCount() == 1);
        sessions.deleteDesktopSessions("no-such-session");
        String deletionFailed = sessions.getString(StringResourceIds.deletion_failed);
        StandInAccount.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(deletionFailed, ShadowToast.getTextOfLatestToast());
        assertTrue(desktop.isConnected());
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        ChangeAccountActivityTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), sessions.getString(StringResourceIds.confirm));
        StandInAccount.await(() -> !desktop.isConnected() && list.getAdapter().getCount() == 0);

        DeviceDetailActivity unknown = detail(new DeviceBean("other", 0, "", false, "", true, "no-such-device"));
        int shown = ShadowToast.shownToastCount();
        unknown.findViewById(ResourceIds.login_out).performClick();
        assertTrue(ChangeAccountActivityTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), unknown.getString(StringResourceIds.ensure)));
        StandInAccount.await(() -> ShadowToast.shownToastCount() > shown);
        assertEquals(unknown.getString(StringResourceIds.failed), ShadowToast.getTextOfLatestToast());

        Robolectric.buildActivity(NewManageOnlineDeviceActivity.class).setup();
        List<DeviceBean> listed = NewManageOnlineDeviceActivity.Companion.getArrayList();
        StandInAccount.await(() -> listed.size() == 1);
        assertTrue(listed.get(0).isMaster());
        assertTrue(listed.get(0).isOnline());
        DeviceDetailActivity detail = detail(listed.get(0));
        detail.findViewById(ResourceIds.cancel_btn).performClick();
        ChangeAccountActivityTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(StringResourceIds.ensure));
        StandInAccount.await(() -> AppConfigManager.getInstance().getPassword() == null); // the exit clears it
        assertEquals(detail.getString(StringResourceIds.success), ShadowToast.getTextOfLatestToast());
    }

    private static DeviceDetailActivity detail(DeviceBean bean) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DeviceDetailActivity.class).putExtra("deviceBean", bean);
        return Robolectric.buildActivity(DeviceDetailActivity.class, i).setup().get();
    }
}
