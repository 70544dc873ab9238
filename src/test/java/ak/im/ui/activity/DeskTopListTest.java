package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.PeerClient;
import im.sdk.manager.StandInAccount;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import standin.StandInServers;
import standin.xmpp.ChatSettingsModule;

/**
 * Desktop sessions from the session list, alice signed in through the stand-in servers: her
 * desktop client signing in shows the desktop bar, the bar opens the desktop list, and the
 * desktop's switch to close pushes meanwhile is kept by the server as the app holds it, and the
 * desktop kicked there is ended by the server (the bar goes).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class DeskTopListTest {
    @Rule
    public final StandInAccount account = StandInAccount.signedIn();

    @Test
    public void desktopSignInShowsTheBarAndIsKickedFromTheList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View bar = main.findViewById(ResourceIds.desktop_alert);
        // her desktop client: a login not with the app's mechanism
        XMPPTCPConnection desktop = PeerClient.logIn(StandInServers.DOMAIN, account.servers.chat.port(), "alice", "alice-pass");
        StandInAccount.await(() -> bar.getVisibility() == View.VISIBLE);

        bar.performClick();
        DeskTopListActivity list = Robolectric.buildActivity(DeskTopListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(ResourceIds.list);
        StandInAccount.await(() -> rows.getChildCount() == 1);
        assertEquals(desktop.getUser().getResourceOrEmpty().toString(), ((TextView) rows.getChildAt(0).findViewById(ResourceIds.name)).getText().toString());
        // the switch "close push when desktop active": the server keeps what the app holds
        boolean closed = AppConfigManager.getInstance().isClosePushWhenDesktopActive();
        View ring = list.findViewById(ResourceIds.ring_icon);
        assertEquals(View.VISIBLE, ring.getVisibility());
        ring.performClick();
        assertEquals(!closed, AppConfigManager.getInstance().isClosePushWhenDesktopActive());
        assertEquals(!closed, account.module(ChatSettingsModule.class).closePushWhenDesktopActive("alice"));
        rows.getChildAt(0).findViewById(ResourceIds.root).performClick();
        ShadowDialog.getLatestDialog().findViewById(ResourceIds.login_out).performClick();
        StandInAccount.await(() -> !desktop.isConnected() && bar.getVisibility() == View.GONE
                && list.findViewById(ResourceIds.default_show).getVisibility() == View.VISIBLE);
    }
}
