package app.im.modules.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.ui.activity.GroupChatActivity;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import api.WealedgerApiFactory;
import app.db.ShadowSQLCipherConnection;
import app.im.R;
import app.im.ui.view.PasswordView;
import im.sdk.manager.AKCDiscoverManager;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GroupManager;
import im.sdk.manager.StandInAccount;
import im.utils.AkeyChatUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import kotlin.Unit;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import redpacket.RedPacketMessageBody;
import standin.StandInServers;

/**
 * Red packets through the payment stand-in, which has no money in any wallet and always refuses.
 * Sending one, from the tool panel of a group chat on a server that offers red packets, asks the
 * service to check the amount against the wallet: the pay dialog shows the
 * app's own refusal (the "cannot pay" layout with the balance) instead of the password entry;
 * less than the least amount is refused before asking. Bob's packet opened in alice's chat
 * (the dialog has no caller in the app: the test opens it as a tap on the packet would) shows the
 * service's refusal and closes the dialog; no detail screen opens. Setting the transaction
 * password: the account password is checked by the chat server first (a wrong one is refused
 * there), then the payment service keeps the new password; a payment is still refused, now for
 * the empty wallet alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class RedPacketTest {
    @Rule
    public final StandInAccount alice = StandInAccount.rule(started -> started);

    @Before
    public void aliceLoggedIn() throws Exception {
        alice.logIn().toMainActivity();
        // the server's data as the chooser takes it from the discovery: it offers red packets
        AppConfigManager.getInstance().setAndSaveServerInfo(AKCDiscoverManager.Companion.getInstance()
                .discoverServerSync(alice.servers.serverId, 1).getServer());
    }

    @Test
    public void sendingShowsThePaymentRefusal() throws Exception {
        SendRedPackageActivity send = chat();
        EditText title = send.findViewById(R.id.mETTitle);
        StandInAccount.await(() -> title.getText().length() > 0);
        assertEquals("Best wishes", title.getText().toString());
        View confirm = send.findViewById(R.id.mBtnConfirm);
        ((EditText) send.findViewById(R.id.mETNum)).setText("1");
        ((EditText) send.findViewById(R.id.mETSum)).setText("0.001");
        StandInAccount.await(confirm::isEnabled);
        confirm.performClick();
        assertEquals(send.getString(R.string.toast_min_money), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        ((EditText) send.findViewById(R.id.mETSum)).setText("5");
        Thread.sleep(600); // the button takes one tap in 500 ms
        confirm.performClick();

        StandInAccount.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow pay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pay.getContentView().findViewById(R.id.mLayoutStopPay).getVisibility() == View.VISIBLE);
        assertFalse(pay.getContentView().findViewById(R.id.mLayoutContinuePay).getVisibility() == View.VISIBLE);
        assertEquals("Balance: 0.0", ((TextView) pay.getContentView().findViewById(R.id.mTVBalancePoor)).getText().toString());
    }

    @Test
    public void openingAPacketShowsTheRefusal() throws Exception {
        SendRedPackageActivity chat = chat();
        RedPacketMessageBody packet = new RedPacketMessageBody("bob", "", "alice", "", "", "Best wishes", "single", "w1", 1);
        ReceiveRedPacketDialog.newInstance(chat.getIBaseActivity(), null, packet, () -> Unit.INSTANCE);
        PopupWindow dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("Best wishes", ((TextView) dialog.getContentView().findViewById(R.id.mTVTitle)).getText().toString());

        dialog.getContentView().findViewById(R.id.mIVOpen).performClick();
        StandInAccount.await(() -> !dialog.isShowing());
        assertEquals("no such red packet", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(chat).getNextStartedActivity());
    }

    @Test
    public void theAccountPasswordIsCheckedThenThePaymentServiceKeepsIt() throws Exception {
        AKeyManager.getInstance().openSecMode(RuntimeEnvironment.getApplication()); // unlocked, as after the passcode
        WealedgerSettingPWDActivity screen = Robolectric.buildActivity(WealedgerSettingPWDActivity.class).setup().get();
        type(screen.findViewById(R.id.mETDealPWD), "123456");
        type(screen.findViewById(R.id.mETConfirmDealPWD), "123456");

        ((EditText) screen.findViewById(R.id.mETAccountPWD)).setText("not-her-password");
        StandInAccount.await(() -> screen.findViewById(R.id.mBtnConfirm).isEnabled());
        screen.findViewById(R.id.mBtnConfirm).performClick();
        StandInAccount.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.mETAccountPWD)).setText("alice-pass");
        screen.findViewById(R.id.mBtnConfirm).performClick();
        StandInAccount.await(screen::isFinishing);
        assertEquals(screen.getString(R.string.ylt_set_transform_pwd_success), ShadowToast.getTextOfLatestToast());
        HashMap<String, String> packet = new HashMap<>();
        packet.put("num", "1");
        assertEquals("payment refused: insufficient balance",
                WealedgerApiFactory.getWealedgerAPI().sendPocket(packet).blockingFirst().getDescription());
    }

    /** The cover picture's call is one the payment service's client can make (it throws if not). */
    @Test
    public void theCoverPictureCanBeAskedFor() {
        WealedgerApiFactory.getWealedgerAPI().getThemeImgByID("1", "0");
    }

    /** The red-packet screen, from the tool panel of alice's group chat with bob. */
    private static SendRedPackageActivity chat() throws Exception {
        String room = GroupManager.getInstance().createOneGroup(new ArrayList<>(List.of("bob@" + StandInServers.DOMAIN)), "");
        AkeyChatUtils.startChatActivity(Robolectric.buildActivity(Activity.class).setup().get(), room, null, "group", null, null);
        GroupChatActivity group = Robolectric.buildActivity(GroupChatActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        group.findViewById(R.id.chat_add_more_btn).performClick();
        android.view.View screen = group.getWindow().getDecorView(); // laid out as a phone's screen
        screen.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        ArrayList<View> entry = new ArrayList<>();
        group.getWindow().getDecorView().findViewsWithText(entry, group.getString(R.string.send_red_packet), View.FIND_VIEWS_WITH_TEXT);
        assertEquals("no red packet entry in the tool panel", 1, entry.size());
        ((View) entry.get(0).getParent()).performClick();
        Intent send = shadowOf(group).getNextStartedActivity();
        assertEquals(room.split("@")[0] + " group", send.getStringExtra("name_extra") + " " + send.getStringExtra("sessionType_extra"));
        return Robolectric.buildActivity(SendRedPackageActivity.class, send).setup().get();
    }

    private static void type(PasswordView field, String digits) {
        for (char c : digits.toCharArray()) {
            assertTrue(field.onKeyDown(KeyEvent.KEYCODE_0 + (c - '0'), new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + (c - '0'))));
        }
    }
}
