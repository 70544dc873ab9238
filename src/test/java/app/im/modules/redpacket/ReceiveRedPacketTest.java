package app.im.modules.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.im.R;
import im.sdk.manager.StandInAccount;
import kotlin.Unit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import redpacket.RedPacketMessageBody;

/**
 * Q2: bob's red packet opened in alice's chat (the dialog has no caller in the app: the test
 * opens it as a tap on the packet would): the payment stand-in knows no paid packet, so opening
 * it shows the service's refusal and closes the dialog; no detail screen opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class ReceiveRedPacketTest {
    private StandInAccount alice;

    @After
    public void stop() {
        alice.stop();
    }

    @Test
    public void openingAPacketShowsTheRefusal() throws Exception {
        alice = StandInAccount.start();
        alice.servers.payments.addTheme(7, "Best wishes");
        alice.logIn().toMainActivity();
        SendRedPackageActivity chat = Robolectric.buildActivity(SendRedPackageActivity.class, new Intent()
                .putExtra("name_extra", "bob").putExtra("sessionType_extra", "single")).setup().get();
        RedPacketMessageBody packet = new RedPacketMessageBody("bob", "", "alice", "", "", "Best wishes", "single", "w1", 1);
        ReceiveRedPacketDialog.newInstance(chat.getIBaseActivity(), null, packet, () -> Unit.INSTANCE);
        PopupWindow dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("Best wishes", ((TextView) dialog.getContentView().findViewById(R.id.mTVTitle)).getText().toString());

        dialog.getContentView().findViewById(R.id.mIVOpen).performClick();
        StandInAccount.await(() -> !dialog.isShowing());
        assertEquals("no such red packet", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(chat).getNextStartedActivity());
    }
}
