package ak.im.ui.activity;

import static im.sdk.manager.StandInAccount.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import app.db.ShadowSQLCipherConnection;
import app.im.R;
import app.im.StringResourceIds;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.StandInAccount;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.xmpp.AsimSasl;

/**
 * The login with an SMS code on the login screen: "Get code" asks the chat server for a code
 * (the login without one, send_code=send), which it sends to alice's phone; an empty code is
 * refused on the screen, a wrong one by the server, and the code sent logs her in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class CodeLoginTest {
    /**
     * The lambda only runs chooseServer on the started account, so the launcher opens at its login
     * form and no session exists yet.
     */
    @Rule
    public final StandInAccount alice = StandInAccount.rule(started -> started.chooseServer());

    /**
     * Casts the view with that id to EditText, so an id that is missing or is not an EditText
     * fails here with an exception rather than on an assertion.
     */
    private static void type(AKeyLauncherActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void theCodeSentToHerPhoneLogsAliceInAWrongOneIsRefused() throws Exception {
        // The test ends by asserting the stored name is "alice", so a different name stored first
        // shows that the code login overwrote it.
        AppConfigManager.getInstance().setUsername("bob"); // bob logged in before her and out (the logout keeps his name)
        AKeyLauncherActivity screen = Robolectric.buildActivity(AKeyLauncherActivity.class).setup().get();
        // Runs the tasks that setup posted to the main looper, so the tabs and mode switch are
        // ready before they are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.launcher_tab_phone).performClick();
        screen.findViewById(R.id.launcher_switch_mode).performClick();
        assertTrue(screen.isCodeLoginType());
        type(screen, R.id.launcher_login_key, "13800000001");

        screen.findViewById(R.id.launcher_get_code).performClick();
        // Picks the first AsimSasl among the server's authentication methods; its sent list gains
        // one entry per code sent, and findFirst().get() throws if no such mechanism is
        // registered.
        List<String> sent = alice.servers.chat.server().getServerRuntimeContext().getServerFeatures()
                .getAuthenticationMethods().stream().filter(m -> m instanceof AsimSasl).map(m -> ((AsimSasl) m).sent)
                .findFirst().get();
        await(() -> !sent.isEmpty());
        // An entry reads "<user> <code>", so "alice 4821" gives code "4821"; the next assertion
        // rebuilds the whole entry to prove the code went to alice.
        String code = sent.get(0).split(" ")[1];
        assertEquals("alice " + code, sent.get(0));
        await(() -> !screen.findViewById(R.id.launcher_get_code).isEnabled()); // counting down to the next code

        // The code field is still empty here, so the screen should refuse the login itself with a
        // toast.
        screen.findViewById(R.id.launcher_login_btn).performClick();
        // Idling lets the toast be shown before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(StringResourceIds.phone_code_empty_hint), ShadowToast.getTextOfLatestToast());

        // Always a code other than the sent one: "111111" when the server sent "000000", otherwise
        // "000000".
        type(screen, R.id.launcher_password, "000000".equals(code) ? "111111" : "000000");
        screen.findViewById(R.id.launcher_login_btn).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog refused = ShadowDialog.getLatestDialog();
        // The dialog's texts serve as the failure message, so a failing run shows what the dialog
        // said instead.
        assertTrue(AKeyLauncherActivityTest.texts(refused), AKeyLauncherActivityTest.texts(refused).contains(screen.getString(StringResourceIds.lng_error_9)));
        assertFalse(ConnectionManager.Companion.getInstance().isEffective());
        // A refused code must not trigger a fresh code, so the recorded list still holds only the
        // first entry.
        assertEquals("no other code was sent", 1, sent.size());
        refused.dismiss();

        type(screen, R.id.launcher_password, code);
        screen.findViewById(R.id.launcher_login_btn).performClick();
        await(() -> ConnectionManager.Companion.getInstance().isEffective());
        // A successful login closes the launcher, which is why its finishing is awaited after the
        // connection.
        await(screen::isFinishing);
        assertEquals("alice", AppConfigManager.getInstance().getUsername());
    }
}
