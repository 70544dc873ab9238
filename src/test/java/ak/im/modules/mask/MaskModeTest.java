/*
 * Drives the mask flow one screen at a time through Robolectric. Settings go into MaskManager,
 * each started Intent is taken from the application shadow and built as the next activity, and
 * type() presses calculator buttons by their text. behindTheMask chains the push screen, the mask
 * launcher, the calculator, JumpActivity and the main screen, then destroys the calculator and
 * searches the started activities for a chat. AKApplication's static flags carry state across
 * cases, so privacyState is reset after each.
 */
package ak.im.modules.mask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.application.AKApplication;
import ak.im.ui.activity.AxtLauncherActivity;
import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.JumpActivity;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import app.im.AppContextHolder;
import android.os.Looper;
import app.db.ShadowSQLCipherConnection;
import com.darkempire78.opencalculator.MainActivity;
import im.sdk.manager.SignedInAccount;
import im.utils.TimeUtils;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Mask mode: the launcher of the disguise turns it on and shows the calculator; "=" after the
 * stored passcode leaves it for the messenger (JumpActivity), any other input stays a sum. A push
 * tapped behind the mask (AxtLauncherActivity) waits until the calculator has gone, then opens; one
 * older than 30 s is dropped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class MaskModeTest {

    /**
     * privacyState is static, so a value set in one case would otherwise reach the next.
     */
    @After
    public void notAgreedAgain() {
        AKApplication.privacyState = -1;
    }

    @Test
    public void calculatorShowsAndOnlyThePasscodeLeavesIt() {
        Application app = RuntimeEnvironment.getApplication();
        AKApplication.privacyState = 1; // agreed, as StartActivity records it
        AppContextHolder.getInstance().init(app);
        // The disguise is the calculator, and its passcode is the text typed before "=".
        MaskManager.Companion.getInstance().setMaskApp("calc");
        MaskManager.Companion.getInstance().setMaskPasscode("12+3");

        Robolectric.buildActivity(MaskLauncherActivity.class).setup();
        assertTrue(AKApplication.maskModeEnabled);
        // The launcher does not show the calculator itself; it starts another activity, which is
        // taken here from the started queue.
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertNotNull("no disguise screen", shown);
        assertEquals(MainActivity.class.getName(), shown.getComponent().getClassName());
        MainActivity calc = Robolectric.buildActivity(MainActivity.class, shown).setup().get();

        // 12+4= only computes a sum, so nothing is started.
        type(calc, "1", "2", "+", "4", "=");
        assertNull("a wrong passcode left the disguise", shadowOf(app).getNextStartedActivity());
        // C clears the display first, so the input before "=" is exactly the passcode 12+3.
        type(calc, "C", "1", "2", "+", "3", "=");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("the passcode did not leave the disguise", next);
        assertEquals(JumpActivity.class.getName(), next.getComponent().getClassName());
        // Leaving the disguise also clears maskAppShowing.
        assertFalse(AKApplication.maskAppShowing);
    }

    @Test
    public void aPushTappedBehindTheMaskOpensItsChatOnceTheCalculatorHasGone() {
        // A push tapped just now passes the 30 s age check, so its chat opens.
        assertEquals(ChatActivity.class.getName(), pushBehindTheMask(TimeUtils.getRightTime()).getComponent().getClassName());
    }

    @Test
    public void aPushOlderThanThirtySecondsIsDropped() {
        // Tapped 60 s ago, which is older than 30 s, so no chat opens and the helper returns null.
        assertNull(pushBehindTheMask(TimeUtils.getRightTime() - 60_000L));
    }

    /** A vendor push's data tapped behind the mask is handled once the calculator has gone: its chat opens. */
    @Test
    public void aVendorPushsDataTappedBehindTheMaskOpensItsChatOnceTheCalculatorHasGone() {
        // The hwData extra carries a JSON message naming the sender, handed over as data rather
        // than as an Intent.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), AxtLauncherActivity.class).putExtra("hwData",
                "{\"asim_message_type\":\"single_chat_message\",\"asim_message_body\":{\"sender\":\"bob\"}}");
        Intent chat = behindTheMask(push);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The sender in the data becomes the chat's aim_user.
        assertEquals(SignedInAccount.PEER, chat.getStringExtra("aim_user"));
    }

    /** A chat push tapped at the given time, the mask left with its passcode; what opens after. */
    private static Intent pushBehindTheMask(long tapped) {
        Application app = RuntimeEnvironment.getApplication();
        // The chat Intent is nested as an extra of the push, and a second extra gives the time of
        // the tap.
        Intent chat = new Intent(app, ChatActivity.class).putExtra("aim_user", SignedInAccount.PEER);
        return behindTheMask(new Intent(app, AxtLauncherActivity.class).putExtra("anVtcF9pbnRlbnQ=", chat)
                .putExtra("anVtcF9pbnRlbnQ=time", tapped));
    }

    /** The push tapped while signed in, the mask left with its passcode; the chat screen that opens after. */
    private static Intent behindTheMask(Intent push) {
        Application app = RuntimeEnvironment.getApplication();
        // Agreement and a signed-in account are set first, and the passcode is the single key 7.
        AKApplication.privacyState = 1;
        SignedInAccount.logIn();
        MaskManager.Companion.getInstance().setMaskPasscode("7");
        // The push screen finishes at once; its next started activity is built as the mask
        // launcher.
        assertTrue(Robolectric.buildActivity(AxtLauncherActivity.class, push).setup().get().isFinishing());
        Robolectric.buildActivity(MaskLauncherActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ActivityController<MainActivity> calc = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();

        type(calc.get(), "7", "=");
        // The passcode reaches JumpActivity, which in turn starts the messenger's main screen.
        Robolectric.buildActivity(JumpActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(ak.im.ui.activity.MainActivity.class.getName(), main.getComponent().getClassName());
        // Nothing else is queued yet, so the chat has not opened while the calculator is up.
        assertNull("the push did not wait", shadowOf(app).peekNextStartedActivity());
        Robolectric.buildActivity(ak.im.ui.activity.MainActivity.class, main).setup();
        // Building the main screen finishes the calculator.
        assertTrue("the main screen left the calculator up", calc.get().isFinishing());
        MaskManager mask = MaskManager.Companion.getInstance();
        // The push is held in MaskManager, either as an Intent or, for vendor data, as hwData.
        assertTrue("the push is not held", mask.getJumpIntent() != null || mask.getHwData() != null);
        // Destroying the calculator and idling the main looper lets the held push start.
        calc.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Other activities may be started first, so the queue is drained until a ChatActivity
        // appears, and null is returned if none does.
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            if (ChatActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /**
     * findViewsWithText also returns views whose text only contains the key, so the exact match
     * picks the one button and clicks it once; a key with no matching button is skipped without
     * failing.
     */
    private static void type(Activity screen, String... keys) {
        for (String k : keys) {
            ArrayList<View> found = new ArrayList<>();
            screen.getWindow().getDecorView().findViewsWithText(found, k, View.FIND_VIEWS_WITH_TEXT);
            for (View v : found) {
                if (v instanceof Button && k.contentEquals(((Button) v).getText())) {
                    v.performClick();
                    break;
                }
            }
        }
    }
}
