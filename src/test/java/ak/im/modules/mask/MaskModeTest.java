package ak.im.modules.mask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.application.AKApplication;
import ak.im.ui.activity.JumpActivity;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import app.im.AppContextHolder;
import com.darkempire78.opencalculator.MainActivity;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Mask mode: the launcher of the disguise turns it on and shows the calculator; "=" after the
 * stored passcode leaves it for the messenger (JumpActivity), any other input stays a sum.
 */
@RunWith(RobolectricTestRunner.class)
public class MaskModeTest {

    @After
    public void notAgreedAgain() {
        AKApplication.privacyState = -1;
    }

    @Test
    public void calculatorShowsAndOnlyThePasscodeLeavesIt() {
        Application app = RuntimeEnvironment.getApplication();
        AKApplication.privacyState = 1; // agreed, as StartActivity records it
        AppContextHolder.getInstance().init(app);
        MaskManager.Companion.getInstance().setMaskApp("calc");
        MaskManager.Companion.getInstance().setMaskPasscode("12+3");

        Robolectric.buildActivity(MaskLauncherActivity.class).setup();
        assertTrue(AKApplication.maskModeEnabled);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertNotNull("no disguise screen", shown);
        assertEquals(MainActivity.class.getName(), shown.getComponent().getClassName());
        MainActivity calc = Robolectric.buildActivity(MainActivity.class, shown).setup().get();

        type(calc, "1", "2", "+", "4", "=");
        assertNull("a wrong passcode left the disguise", shadowOf(app).getNextStartedActivity());
        type(calc, "C", "1", "2", "+", "3", "=");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("the passcode did not leave the disguise", next);
        assertEquals(JumpActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(AKApplication.maskAppShowing);
    }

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
