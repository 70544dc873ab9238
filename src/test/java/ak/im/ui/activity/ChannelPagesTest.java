package ak.im.ui.activity;

import static im.sdk.manager.StandInAccount.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zxing.CaptureActivity;
import im.sdk.manager.StandInAccount;
import im.utils.AkeyChatUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A channel's page (ChannelInfoActivity) leads to its organisation's introduction, as the server
 * describes it, and to its QR code, which the app's scanner reads back into that channel's page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class ChannelPagesTest {
    private StandInAccount alice;

    @After
    public void stop() {
        alice.stop();
    }

    @Test
    public void channelPageOpensItsOrganisationAndItsQrCodeWhichScansBackToIt() throws Exception {
        alice = StandInAccount.start().logIn().toMainActivity();
        ChannelInfoActivity page = Robolectric.buildActivity(ChannelInfoActivity.class,
                new Intent().putExtra("12CFF710F2357181", "tech")).setup().get();
        await(() -> "Tech Notes".equals(((TextView) page.findViewById(ResourceIds.tv_channel_name)).getText().toString()));

        page.findViewById(ResourceIds.ll_channel_org).performClick();
        ChannelOrgIntroActivity org = Robolectric.buildActivity(ChannelOrgIntroActivity.class, next(ChannelOrgIntroActivity.class)).setup().get();
        assertTrue(((TextView) org.findViewById(ResourceIds.tv_channel_org_name)).getText().toString().endsWith("IT department"));

        page.findViewById(ResourceIds.iv_channel_qr_code).performClick();
        QRCodeActivity card = Robolectric.buildActivity(QRCodeActivity.class, next(QRCodeActivity.class)).setup().get();
        Bitmap code = ((BitmapDrawable) ((ImageView) card.findViewById(ResourceIds.qr_code_img)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();

        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        AkeyChatUtils.handleQRCode(text, scanner.getIBaseActivity());
        Intent[] opened = {null};
        await(() -> (opened[0] = started(ChannelInfoActivity.class)) != null);
        assertEquals("tech", opened[0].getStringExtra("12CFF710F2357181"));
    }

    private static Intent started(Class<?> activity) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && activity.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    private static Intent next(Class<?> activity) throws Exception {
        Intent[] found = {null};
        await(() -> (found[0] = started(activity)) != null);
        return found[0];
    }
}
