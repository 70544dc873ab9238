package ak.im.ui.activity;

import static im.sdk.manager.StandInAccount.await;
import static im.sdk.manager.StandInAccount.click;
import static im.sdk.manager.StandInAccount.started;
import static im.sdk.manager.StandInAccount.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.User;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.db.ShadowSQLCipherConnection;
import app.im.R;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import im.sdk.manager.StandInAccount;
import im.sdk.manager.UserManager;
import im.utils.AkeyChatUtils;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.modules.roster.Roster;
import org.apache.vysper.xmpp.modules.roster.SubscriptionType;
import org.apache.vysper.xmpp.modules.roster.persistence.RosterManager;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.app.CallActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.StandInServers;
import standin.xmpp.BlockModule;
import standin.xmpp.ChatSettingsModule;
import standin.xmpp.GroupMembersModule;

/**
 * Bob's user card, opened from alice's contacts tab (her friends counted in its header) by a tap
 * on his name, through the stand-in servers: a remark typed
 * on the remark screen is kept by the server and shown as his name on the card; a block from the
 * card's menu is kept by the server and shown on the card. His "more" screen, from his older card:
 * muting him is kept by the server, the complaint opens the report page about him. The card's chat
 * button opens the chat with him, the call button his call screen, and a delete from its menu ends
 * their friendship on the server and takes him off her contacts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class UserCardTest {
    private static final String BOB = "bob@" + StandInServers.DOMAIN;
    @Rule
    public final StandInAccount alice = StandInAccount.rule(started -> started.logIn().toMainActivity().deviceOnline());

    @Before
    public void aliceLoggedIn() throws Exception {
        await(() -> UserManager.getInstance().getUserIncontacters(BOB) != null);
    }

    @Test
    public void moreInfoMutesAndReportsBobAndHisCardChatsCallsAndDeletesHim() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AkeyChatUtils.startUserInfoActivity(from, BOB);
        UserInfoActivity old = Robolectric.buildActivity(UserInfoActivity.class, started(UserInfoActivity.class)).setup().get();
        old.findViewById(ResourceIds.iv_other_opt_translucent).performClick();
        MoreUserInfoActivity more = Robolectric.buildActivity(MoreUserInfoActivity.class, started(MoreUserInfoActivity.class)).setup().get();
        more.findViewById(ResourceIds.mRecvMessageSwitch).performClick();
        ChatSettingsModule settings = alice.module(ChatSettingsModule.class);
        await(() -> settings.isMuted("alice", BOB));
        more.findViewById(ResourceIds.complain).performClick();
        String report = started(WebViewActivity.class).getStringExtra("ak-url-k");
        assertTrue(report, report.contains("type=account&targetId=bob"));

        NewUserInfoActivity card = openBobsCard();
        card.binding.chatBtn.performClick();
        assertEquals(BOB, started(ChatActivity.class).getStringExtra("aim_user"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        card.binding.callBtn.performClick();
        click(card.getString(StringResourceIds.app_backend_dialog_cancel)); // the battery notice: call anyway
        assertEquals("bob", started(CallActivity.class).getStringExtra("call_ee_key"));

        card.binding.moreBtn.performClick();
        click(card.getString(StringResourceIds.delete_user));
        click(card.getString(StringResourceIds.yes));
        RosterManager rosters = (RosterManager) alice.servers.chat.server().getServerRuntimeContext().getStorageProvider(RosterManager.class);
        Roster roster = rosters.retrieve(EntityImpl.parseUnchecked("alice@" + StandInServers.DOMAIN));
        await(() -> roster.getEntry(EntityImpl.parseUnchecked(BOB)).getSubscriptionType() == SubscriptionType.NONE
                && UserManager.getInstance().getUserIncontacters(BOB) == null);
    }

    @Test
    public void remarkAndBlockFromBobsCardAreKeptByTheServer() throws Exception {
        NewContactFragment tab = contactsTab();
        tab.onPause(); // the card covers the main screen
        tap(row(tab, "bob").findViewById(ResourceIds.name));
        NewUserInfoActivity card = Robolectric.buildActivity(NewUserInfoActivity.class, started(NewUserInfoActivity.class)).setup().get();

        card.binding.editBtn.performClick();
        Intent ask = started(UserInfoModActivity.class);
        UserInfoModActivity mod = Robolectric.buildActivity(UserInfoModActivity.class, ask).setup().get();
        ((EditText) mod.findViewById(ResourceIds.nicknameremark_input)).setText("Bobby");
        mod.findViewById(ResourceIds.nicknameremark_cfm_btn).performClick();
        await(mod::isFinishing);
        shadowOf(card).receiveResult(ask, Activity.RESULT_OK, shadowOf(mod).getResultIntent());
        GroupMembersModule props = alice.module(GroupMembersModule.class);
        await(() -> "Bobby".equals(props.remark("alice", "bob")));
        await(() -> "Bobby".contentEquals(card.binding.userNicknameText.getText()));
        await(() -> { // the contacts tab below shows the remark
            try { return "Bobby".contentEquals(((TextView) row(tab, "bob").findViewById(ResourceIds.name)).getText()); }
            catch (Exception e) { return false; }
        });

        card.binding.moreBtn.performClick();
        String block = card.getString(StringResourceIds.lng_account_block_profile);
        click(block);
        click(block);
        BlockModule blocks = alice.module(BlockModule.class);
        await(() -> blocks.isBlocked("alice", "bob") && card.binding.blockStatusText.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aTapOnBobsNameInTheContactsTabOpensHisCard() throws Exception {
        NewContactFragment tab = contactsTab();
        assertEquals("Contacts (2)", tab.modeNameTxt.getText().toString()); // bob and the customer service
        tap(row(tab, "bob").findViewById(ResourceIds.name));
        assertEquals(BOB, started(NewUserInfoActivity.class).getStringExtra("aim_user"));
    }

    /** Bob's name in the contacts tab tapped; his card open. */
    private static NewUserInfoActivity openBobsCard() throws Exception {
        tap(row(contactsTab(), "bob").findViewById(ResourceIds.name));
        return Robolectric.buildActivity(NewUserInfoActivity.class, started(NewUserInfoActivity.class)).setup().get();
    }

    /** The main screen's contacts tab, once its list has loaded. */
    static NewContactFragment contactsTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_contacts).performClick();
        NewContactFragment[] tab = new NewContactFragment[1];
        await(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof NewContactFragment) tab[0] = (NewContactFragment) f;
            }
            return tab[0] != null && tab[0].adapter != null && !tab[0].adapter.getList().isEmpty();
        });
        return tab[0];
    }

    /** The user's row as the contacts tab's list shows it. */
    static View row(NewContactFragment tab, String user) throws Exception {
        ListView list = tab.userListView;
        await(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            Object shown = tab.adapter.getItem(list.getFirstVisiblePosition() + i);
            if (shown instanceof User && user.equals(((User) shown).getName())) return list.getChildAt(i);
        }
        throw new AssertionError(user + " is not shown");
    }
}
