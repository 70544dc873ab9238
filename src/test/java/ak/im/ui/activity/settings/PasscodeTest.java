/*
 * Tests setting a new passcode on the keypad, whose digit labels are shuffled. The security
 * settings start the entry screen for a result. type() presses the buttons whose labels match the
 * digits, then confirm, which starts the confirm screen. Robolectric does not pass results back by
 * itself, so each confirm screen's result code and intent are handed to the entry screen with
 * receiveResult. A mismatched confirmation must show the error and clear the field. A matching
 * one, made after waiting, must finish the entry screen with RESULT_OK and the passcode as an
 * extra.
 */
package ak.im.ui.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.im.R;
import im.sdk.manager.SignedInAccount;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** A new passcode, typed on the shuffled keypad and confirmed a second time. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class PasscodeTest {
    /**
     * The ten digit buttons by id. The index is not the digit, because the labels are shuffled, so
     * type() reads each button's label text instead.
     */
    private static final int[] KEYS = {R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4,
            R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9};

    @Test
    public void newPasscodeConfirmedTwiceAfterAMismatchAsksAgain() throws Exception {
        SignedInAccount.logIn();
        SecuritySettingActivity settings = Robolectric.buildActivity(SecuritySettingActivity.class).setup().get();
        // This starts the entry screen for a result. The test takes that intent and builds the
        // entry screen from it, so any extras it carries are kept.
        settings.showPasscodeInputView(41, 256); // the passcode switch turned on
        Intent asked = shadowOf(settings).getNextStartedActivityForResult().intent;
        PasscodeActivity entry = Robolectric.buildActivity(PasscodeActivity.class, asked).setup().get();

        // First try: "1234" typed on the keypad, then "1243" in the confirm field, so the two
        // differ.
        ShadowActivity.IntentForResult again = type(entry, "1234");
        DoublePasscodeActivity confirm = Robolectric.buildActivity(DoublePasscodeActivity.class, again.intent).setup().get();
        ((EditText) confirm.findViewById(R.id.et_pwd)).setText("1243");
        confirm.findViewById(R.id.confirm_btn).performClick();
        // Passes the confirm screen's result to the entry screen's onActivityResult, matched by
        // the intent it was started with.
        shadowOf(entry).receiveResult(again.intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        assertEquals(entry.getString(R.string.please_input_passcode_error), ((TextView) entry.findViewById(R.id.text_error)).getText().toString());
        // After a mismatch the typed digits are cleared, so the second try starts from nothing.
        assertEquals("", ((TextView) entry.findViewById(R.id.edittext1)).getText().toString());

        Thread.sleep(2100); // the confirm key takes one press in two seconds (the app reads the wall clock)
        again = type(entry, "1234");
        confirm = Robolectric.buildActivity(DoublePasscodeActivity.class, again.intent).setup().get();
        ((EditText) confirm.findViewById(R.id.et_pwd)).setText("1234");
        confirm.findViewById(R.id.confirm_btn).performClick();
        shadowOf(entry).receiveResult(again.intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        // After a match the entry screen finishes and returns the passcode to its caller in the
        // "passcode" extra.
        assertTrue(entry.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
        assertEquals("1234", shadowOf(entry).getResultIntent().getStringExtra("passcode"));
    }

    /** Taps the keys labelled with the digits (the labels are shuffled), then confirm. */
    private static ShadowActivity.IntentForResult type(PasscodeActivity entry, String digits) {
        // For each digit, only the first button whose label matches is pressed, and break stops
        // the scan there. If no label matches, nothing is pressed, and the passcode check at the
        // end of this method fails.
        for (char d : digits.toCharArray()) {
            for (int key : KEYS) {
                Button b = entry.findViewById(key);
                if (b.getText().toString().equals(String.valueOf(d))) {
                    b.performClick();
                    break;
                }
            }
        }
        entry.findViewById(R.id.confirm).performClick();
        // This takes the intent off the activity's queue, so each call of type() reads only the
        // confirm screen it just started.
        ShadowActivity.IntentForResult next = shadowOf(entry).getNextStartedActivityForResult();
        assertEquals(DoublePasscodeActivity.class.getName(), next.intent.getComponent().getClassName());
        // The confirm screen gets the digits as the "passcode" extra, which shows the label search
        // pressed the right buttons.
        assertEquals(digits, next.intent.getStringExtra("passcode"));
        return next;
    }
}
