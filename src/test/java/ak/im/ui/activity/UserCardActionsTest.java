package ak.im.ui.activity;

import static ak.im.ui.activity.UserCardTest.click;
import static ak.im.ui.activity.UserCardTest.openBobsCard;
import static ak.im.ui.activity.UserCardTest.started;
import static im.sdk.manager.StandInAccount.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import im.sdk.manager.StandInAccount;
import im.sdk.manager.UserManager;
import im.utils.AkeyChatUtils;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.modules.roster.Roster;
import org.apache.vysper.xmpp.modules.roster.SubscriptionType;
import org.apache.vysper.xmpp.modules.roster.persistence.RosterManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.app.CallActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import standin.StandInServers;
import standin.xmpp.ChatSettingsModule;

/**
 * Bob's user cards, alice logged in through the stand-in servers (one login: a test each would
 * log in again in the same process). His "more" screen, from his older card: muting him is kept
 * by the server, the complaint opens the report page about him. His card from the contacts tab:
 * the chat button opens the chat with him, the call button his call screen, and a delete from its
 * menu ends their friendship on the server and takes him off her contacts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class UserCardActionsTest {
    private static final String BOB = "bob@" + StandInServers.DOMAIN;
    private StandInAccount alice;

    @Before
    public void aliceLoggedIn() throws Exception {
        alice = StandInAccount.start().logIn().toMainActivity();
        // the device is online (the screens check it)
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        await(() -> UserManager.getInstance().getUserIncontacters(BOB) != null);
    }

    @After
    public void stop() {
        alice.stop();
    }

    @Test
    public void moreInfoMutesAndReportsBobAndHisCardChatsCallsAndDeletesHim() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AkeyChatUtils.startUserInfoActivity(from, BOB);
        UserInfoActivity old = Robolectric.buildActivity(UserInfoActivity.class, started(from, UserInfoActivity.class)).setup().get();
        old.findViewById(ResourceIds.iv_other_opt_translucent).performClick();
        MoreUserInfoActivity more = Robolectric.buildActivity(MoreUserInfoActivity.class, started(old, MoreUserInfoActivity.class)).setup().get();
        more.findViewById(ResourceIds.mRecvMessageSwitch).performClick();
        ChatSettingsModule settings = alice.servers.chat.server().getServerRuntimeContext().getModule(ChatSettingsModule.class);
        await(() -> settings.isMuted("alice", BOB));
        more.findViewById(ResourceIds.complain).performClick();
        String report = started(more, WebViewActivity.class).getStringExtra("ak-url-k");
        assertTrue(report, report.contains("type=account&targetId=bob"));

        NewUserInfoActivity card = openBobsCard();
        card.binding.chatBtn.performClick();
        assertEquals(BOB, started(card, ChatActivity.class).getStringExtra("aim_user"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        card.binding.callBtn.performClick();
        click(card.getString(StringResourceIds.app_backend_dialog_cancel)); // the battery notice: call anyway
        assertEquals("bob", started(card, CallActivity.class).getStringExtra("call_ee_key"));

        card.binding.moreBtn.performClick();
        click(card.getString(StringResourceIds.delete_user));
        click(card.getString(StringResourceIds.yes));
        RosterManager rosters = (RosterManager) alice.servers.chat.server().getServerRuntimeContext().getStorageProvider(RosterManager.class);
        Roster roster = rosters.retrieve(EntityImpl.parseUnchecked("alice@" + StandInServers.DOMAIN));
        await(() -> roster.getEntry(EntityImpl.parseUnchecked(BOB)).getSubscriptionType() == SubscriptionType.NONE
                && UserManager.getInstance().getUserIncontacters(BOB) == null);
    }
}
