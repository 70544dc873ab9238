package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.im.R;
import im.sdk.manager.StandInAccount;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The text input screen (B4) as the account application's remark row opens it: the remark
 * typed comes back to the form; one over 100 characters is refused and the screen stays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class InputContentTest {
    private StandInAccount device;

    @After
    public void stop() {
        device.stop();
    }

    @Test
    public void theRemarkTypedComesBackToTheFormAnOverlongOneIsRefused() throws Exception {
        device = StandInAccount.start();
        AccountApplyActivity form = Robolectric.buildActivity(AccountApplyActivity.class).setup().get();
        form.findViewById(R.id.et_remark).performClick();
        Intent open = shadowOf(form).getNextStartedActivity();
        InputContentActivity input = Robolectric.buildActivity(InputContentActivity.class, open).setup().get();
        EditText text = input.findViewById(R.id.input_txt);

        text.setText("x".repeat(101));
        input.findViewById(R.id.input_cfm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(input.isFinishing());
        assertEquals(input.getString(app.im.StringResourceIds.apply_info_remark_overflow_hint, 101), ShadowToast.getTextOfLatestToast());

        text.setText("from the sales team");
        input.findViewById(R.id.input_cfm_btn).performClick();
        shadowOf(form).receiveResult(open, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        assertEquals("from the sales team", ((TextView) form.findViewById(R.id.et_remark)).getText().toString());
    }
}
