/*
 * Checks both ends of a QR card. One test taps the Me tab's QR button, decodes the bitmap the card
 * screen shows and compares its JSON fields with the signed-in user. It then makes another user's
 * card through the same card screen, passes its decoded text to the scanner's handler and expects
 * a profile screen to open. A second test hands the handler text the app did not produce, and
 * expects no screen to open and an error dialog to appear. Started screens are read one at a time
 * from Robolectric's queue, so the order of the calls matters.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zxing.CaptureActivity;
import ak.im.module.Server;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.SignedInAccount;
import im.sdk.manager.UserManager;
import im.utils.AkeyChatUtils;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * QR cards: the "me" tab's QR button shows my card, whose code holds my name and id; a friend's
 * card, read by the scanner and handed to the app's scan handling, opens that friend's profile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class QRCodeActivityTest {

    @Test
    public void myCardEncodesMeAndScanningAFriendsCardOpensTheirProfile() throws Exception {
        SignedInAccount.logIn();
        UserManager.getInstance().getUserMe().setAkeyId("a100");
        AppConfigManager.getInstance().saveServerIntoRAM(Server.loads("{\"xmppDomain\":\"" + SignedInAccount.DOMAIN
                + "\",\"enterpriseId\":\"e1\"}")); // a chosen server has its enterprise id
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(app.im.R.id.main_tab_mine).performClick();
        // Runs the tab switch's queued main-thread work before anything else is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Empties the queue of started screens, so the next one taken is the card screen opened by
        // the QR button.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(ResourceIds.qr_code).performClick();
        // The decoded card text is a JSON object.
        JSONObject card = JSON.parseObject(scan(nextStarted()));
        assertEquals("userinfo", card.getString("type"));
        assertEquals("alice", card.getString("name"));
        assertEquals("a100", card.getString("info"));

        // bob's own card, as his "me" tab makes it, read by alice's scanner
        AkeyChatUtils.startQRCodeActivity(main, "userinfo", "bob", "b200");
        String bobsCard = scan(nextStarted());
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // The scanner screen provides the base-activity object the handler opens screens from.
        AkeyChatUtils.handleQRCode(bobsCard, scanner.getIBaseActivity());
        Intent opened = nextStarted();
        assertEquals(UserInfoActivity.class.getName(), opened.getComponent().getClassName());
        // The profile opened is SignedInAccount.PEER's, passed in the "aim_user" extra.
        assertEquals(SignedInAccount.PEER, opened.getStringExtra("aim_user"));
        // The handler marks the profile as reached by a scan, which defaults to false when the
        // extra is absent.
        assertTrue(opened.getBooleanExtra("is_scan_add", false));
    }

    @Test
    public void aCodeNotMadeByTheAppOpensNothingAndSaysSo() throws Exception {
        SignedInAccount.logIn();
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // A plain web address, which is not a card made by the app.
        AkeyChatUtils.handleQRCode("https://example.org/menu", scanner.getIBaseActivity());
        // Nothing is expected to start, so there is no condition to wait on; the loop gives the
        // handler a fixed 20 rounds of 50 ms looper time plus a 20 ms sleep.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The message sits at index 2 inside the first child of the dialog's content view.
        ViewGroup alert = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(scanner.getString(StringResourceIds.error_qr_code_type), ((TextView) alert.getChildAt(2)).getText().toString());
    }

    /**
     * Returns the next started screen, polling up to 50 rounds of 50 ms main-looper time each.
     * Robolectric removes each intent it hands back, so successive calls return successive
     * screens.
     */
    private static Intent nextStarted() throws Exception {
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(20);
        }
        // Fails with this message when no screen starts within the rounds.
        assertNotNull("nothing was opened", next);
        return next;
    }

    /** The text of the code the card screen shows, read with ZXing. */
    private static String scan(Intent card) throws Exception {
        QRCodeActivity screen = Robolectric.buildActivity(QRCodeActivity.class, card).setup().get();
        // The card screen's image view holds a BitmapDrawable; its bitmap is the code as drawn.
        Bitmap code = ((BitmapDrawable) ((ImageView) screen.findViewById(ResourceIds.qr_code_img)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        // Copies the ARGB pixels row by row, with the stride equal to the width, into an array of
        // width times height entries.
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // HybridBinarizer reduces the pixels to black and white, and QRCodeReader decodes them. If
        // no code is found, decode throws, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
    }
}
