package app.im.modules.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.im.R;
import im.sdk.manager.StandInAccount;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Sending a red packet asks the payment service to check the amount against the wallet; the
 * stand-in service has no money in any wallet, so the pay dialog shows the app's own refusal
 * (the "cannot pay" layout with the balance) instead of the password entry. Less than the least
 * amount is refused before asking.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class SendRedPackageTest {
    private StandInAccount alice;

    @After
    public void stop() {
        alice.stop();
    }

    @Test
    public void sendingShowsThePaymentRefusal() throws Exception {
        alice = StandInAccount.start();
        alice.servers.payments.addTheme(7, "Best wishes");
        alice.logIn();

        SendRedPackageActivity send = Robolectric.buildActivity(SendRedPackageActivity.class, new Intent()
                .putExtra("name_extra", "bob").putExtra("sessionType_extra", "single")).setup().get();
        EditText title = send.findViewById(R.id.mETTitle);
        StandInAccount.await(() -> title.getText().length() > 0);
        assertEquals("Best wishes", title.getText().toString());
        View confirm = send.findViewById(R.id.mBtnConfirm);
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
}
