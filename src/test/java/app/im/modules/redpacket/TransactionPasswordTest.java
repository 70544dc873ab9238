package app.im.modules.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;
import app.db.ShadowSQLCipherConnection;
import app.im.R;
import app.im.ui.view.PasswordView;
import api.WealedgerApiFactory;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.StandInAccount;
import java.util.HashMap;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Setting the red-packet transaction password: the account password is checked by the chat
 * server first (a wrong one is refused there), then the payment service keeps the new password;
 * a payment is still refused, now for the empty wallet alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class TransactionPasswordTest {
    private StandInAccount alice;

    @After
    public void stop() {
        alice.stop();
    }

    @Test
    public void theAccountPasswordIsCheckedThenThePaymentServiceKeepsIt() throws Exception {
        alice = StandInAccount.start().logIn();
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

    private static void type(PasswordView field, String digits) {
        for (char c : digits.toCharArray()) {
            assertTrue(field.onKeyDown(KeyEvent.KEYCODE_0 + (c - '0'), new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + (c - '0'))));
        }
    }
}
