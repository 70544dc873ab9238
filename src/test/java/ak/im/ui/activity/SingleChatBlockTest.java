package ak.im.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import im.sdk.manager.StandInAccount;
import im.sdk.manager.UserManager;
import im.utils.AkeyChatUtils;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import standin.StandInServers;
import standin.xmpp.BlockModule;

/** Blocking the contact from a one-to-one chat's settings, kept by the stand-in chat server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class SingleChatBlockTest {
    private static final String BOB = "bob@" + StandInServers.DOMAIN;
    private StandInAccount alice;

    @Before
    public void aliceLoggedIn() throws Exception {
        alice = StandInAccount.start().logIn();
        StandInAccount.await(() -> UserManager.getInstance().getUserIncontacters(BOB) != null);
    }

    @After
    public void stop() {
        alice.stop();
    }

    @Test
    public void blockingBobFromTheChatIsKeptByTheServer() throws Exception {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        AkeyChatUtils.startChatActivity(chat, BOB, null, "single", null, null);
        ChatActivity open = Robolectric.buildActivity(ChatActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        open.findViewById(ResourceIds.attach_manage_img).performClick();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(SingleChatSettingActivity.class, settings).setup().get();

        TextView block = screen.findViewById(ResourceIds.btn_block);
        block.performClick();
        String confirm = screen.getString(StringResourceIds.lng_account_block_profile);
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, confirm, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !confirm.contentEquals(((TextView) v).getText()));
        found.get(0).performClick();

        BlockModule blocks = alice.servers.chat.server().getServerRuntimeContext().getModule(BlockModule.class);
        StandInAccount.await(() -> blocks.isBlocked("alice", "bob")
                && screen.getString(StringResourceIds.lng_account_cancel_block_action).contentEquals(block.getText()));
        assertTrue(UserManager.getInstance().getBlockData().getData().contains("bob"));
    }
}
