package ak.im.ui.activity;

import static im.sdk.manager.StandInAccount.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.Role;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import com.asim.protobuf.Akeychat;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.RoleManager;
import im.sdk.manager.StandInAccount;
import im.utils.QRCodeUtil;
import java.util.Base64;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The invite code through the stand-in servers, alice logged in: the login's sync brings the
 * server's "default" role, which lets her share an invitation code, so the add-contacts screen
 * offers it; the invite screen asks the server for the publish URL and shows the QR code of it
 * with her share info.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class InviteCodeStandInTest {
    private StandInAccount alice;

    @After
    public void stop() {
        alice.stop();
    }

    @Test
    public void theDefaultRoleOffersTheInviteCodeWhoseQrHoldsThePublishUrl() throws Exception {
        alice = StandInAccount.start().logIn().toMainActivity();
        Role role = RoleManager.getInstance().getRoleByIdFromDam(Role.DEFAULT);
        assertTrue(role != null && role.isShare_invitation_code());
        // the operations centre host as the chooser's "osscenter:" entry sets it
        AppConfigManager.getInstance().setOssCenterHost("127.0.0.1:" + alice.servers.api.port());

        AddUserActivity add = Robolectric.buildActivity(AddUserActivity.class).setup().get();
        TextView myId = add.findViewById(ResourceIds.tv_akey_id);
        assertTrue(myId.isClickable());
        myId.performClick();
        Intent open = shadowOf(add).getNextStartedActivity();
        InviteCodeActivity invite = Robolectric.buildActivity(InviteCodeActivity.class, open).setup().get();
        ImageView qr = invite.findViewById(ResourceIds.qr_code_img);
        await(() -> qr.getDrawable() instanceof BitmapDrawable);
        String text = QRCodeUtil.readQRCodeInfoFromBitmapByRX(((BitmapDrawable) qr.getDrawable()).getBitmap()).blockingFirst();
        String url = "https://127.0.0.1:" + alice.servers.api.port() + "/publish/8001/Android?shareinfo=";
        assertTrue(text, text.startsWith(url));
        Akeychat.QRCodeShareInfo share = Akeychat.QRCodeShareInfo.parseFrom(Base64.getMimeDecoder().decode(text.substring(url.length())));
        assertEquals("alice@standin.test", share.getShareuser());
    }
}
