package im.sdk.manager;

import static org.junit.Assert.assertNull;

import ak.im.ui.activity.BotInfoActivity;
import ak.im.ui.activity.BotListActivity;
import android.content.Intent;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.xmpp.BotsModule;
import standin.xmpp.XmppStandIn;

/**
 * Bots through the stand-in chat server: the login's bot sync lists the bots alice follows; she
 * follows another from its page (the server's answer to its query), which the server keeps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class BotsTest {
    private XmppStandIn server;
    private Set<String> followed;

    @Before
    public void aliceLoggedIn() throws Exception {
        server = StandInLogin.aliceLoggedIn();
        // the enterprise as the chooser keeps it; then what the app does once logged in
        // (AKConnectedListener): the managers load, the first sync
        EnterpriseManager.getInstance().setmCurrentEnterpriseInfo(
                EnterpriseManager.getInstance().parseEnterpriseInfo(AppConfigManager.getInstance().getServer()));
        ChannelManager.getSingleton().init();
        BotManager.getSingleton().init();
        SyncManager.getSingleton().syncAll(false);
        followed = server.server().getServerRuntimeContext().getModule(BotsModule.class).followed("alice");
    }

    @After
    public void stop() {
        StandInLogin.logOut(server);
    }

    @Test
    public void aliceFollowsABotAndTheServerKeepsIt() throws Exception {
        BotListActivity list = Robolectric.buildActivity(BotListActivity.class).setup().get();
        StandInLogin.await(() -> ChatMessagingTest.find(list.getWindow().getDecorView(), "Help Desk") != null);
        assertNull(ChatMessagingTest.find(list.getWindow().getDecorView(), "Echo"));

        BotInfoActivity page = Robolectric.buildActivity(BotInfoActivity.class,
                new Intent().putExtra("40AD75F28615AD86", "echo")).setup().get();
        StandInLogin.await(() -> "Echo".equals(((TextView) page.findViewById(ResourceIds.tv_bot_name)).getText().toString()));
        page.findViewById(ResourceIds.btn_x).performClick();
        StandInLogin.await(() -> followed.contains("echo") && BotManager.getSingleton().isFollowBot("echo"));
        BotListActivity again = Robolectric.buildActivity(BotListActivity.class).setup().get();
        StandInLogin.await(() -> ChatMessagingTest.find(again.getWindow().getDecorView(), "Echo") != null);
    }
}
