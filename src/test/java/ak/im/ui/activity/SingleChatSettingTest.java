/*
 * Opens SingleChatSettingActivity the way a user reaches it, from a chat screen's settings button.
 * It then checks that the mute and block controls reach the server's ChatSettingsModule and
 * BlockModule, and UserManager's local contact data too. settingsOf chains three activities,
 * building each from the intent the previous one started. The second test registers a contact the
 * server has no account for. Its mute switch flips at once but is turned back off after the server
 * refuses, with nothing stored on either side.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.User;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import im.sdk.manager.StandInAccount;
import im.sdk.manager.UserManager;
import im.utils.AkeyChatUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.StandInServers;
import standin.xmpp.BlockModule;
import standin.xmpp.ChatSettingsModule;
import ak.view.AKSwitchBtn;

/** A one-to-one chat's settings, kept by the stand-in chat server: muting and blocking the contact. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class SingleChatSettingTest {
    /**
     * bob's full JID is both the chat partner and the key that ChatSettingsModule's mute record
     * and UserManager's contacts are looked up by.
     */
    private static final String BOB = "bob@" + StandInServers.DOMAIN;
    @Rule
    public final StandInAccount alice = StandInAccount.signedIn();
    private ChatSettingsModule settings;

    @Before
    public void aliceLoggedIn() throws Exception {
        // Taken from the rule before each test, so both tests read the server's mute records for
        // alice.
        settings = alice.module(ChatSettingsModule.class);
    }

    @Test
    public void mutingAndBlockingBobFromTheChatAreKeptByTheServer() throws Exception {
        Activity screen = settingsOf(BOB);
        AKSwitchBtn mute = screen.findViewById(ResourceIds.mRecvMessageSwitch);
        mute.performClick();
        // The mute has to be on the server and in UserManager's push status for bob before the
        // switch's own state is checked.
        StandInAccount.await(() -> settings.isMuted("alice", BOB)
                && UserManager.getInstance().getUserIncontacters(BOB).getPushStatus());
        assertTrue(mute.isChecked());

        TextView block = screen.findViewById(ResourceIds.btn_block);
        block.performClick();
        // Blocking asks for confirmation, answered by clicking the lng_account_block_profile text.
        StandInAccount.click(screen.getString(StringResourceIds.lng_account_block_profile));
        BlockModule blocks = alice.module(BlockModule.class);
        // BlockModule is queried with the bare username "bob", unlike the mute record keyed by the
        // full JID. The button text must turn into the cancel-block label.
        StandInAccount.await(() -> blocks.isBlocked("alice", "bob")
                && screen.getString(StringResourceIds.lng_account_cancel_block_action).contentEquals(block.getText()));
        // UserManager's local block list must also name bob.
        assertTrue(UserManager.getInstance().getBlockData().getData().contains("bob"));
    }

    /** A contact the server does not know is refused: the switch goes back, nothing is kept. */
    @Test
    public void mutingAnUnknownContactIsRefused() throws Exception {
        User carol = new User();
        carol.setName("carol");
        carol.setJID("carol@" + StandInServers.DOMAIN);
        carol.setNickName("Carol");
        carol.setmOrgName("");
        // carol is added only to UserManager's local contacts, with an empty org name, so the chat
        // screens can open for her.
        UserManager.getInstance().addOneUserIntoContacters(carol);
        AKSwitchBtn mute = settingsOf(carol.getJID()).findViewById(ResourceIds.mRecvMessageSwitch);
        mute.performClick();
        // The switch flips immediately on click; the await below sees it go back once the server's
        // refusal arrives.
        assertTrue(mute.isChecked());
        StandInAccount.await(() -> !mute.isChecked());
        assertFalse(UserManager.getInstance().getUserIncontacters(carol.getJID()).getPushStatus());
        // Neither UserManager's push status nor the server's mute record may hold carol.
        assertFalse(settings.isMuted("alice", carol.getJID()));
    }

    /** The settings screen as the chat's settings button opens it. */
    private static Activity settingsOf(String jid) {
        // A plain Activity is enough to start the chat from. Each step's intent is then taken from
        // the application's started-activity queue.
        Activity sessions = Robolectric.buildActivity(Activity.class).setup().get();
        AkeyChatUtils.startChatActivity(sessions, jid, null, "single", null, null);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        // The chat's attach_manage_img button starts the settings screen, whose intent is read
        // next.
        chat.findViewById(ResourceIds.attach_manage_img).performClick();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(SingleChatSettingActivity.class, settings).setup().get();
    }
}
