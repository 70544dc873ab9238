package ak.im.ui.activity;

import static im.sdk.manager.StandInAccount.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.widget.EditText;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import im.sdk.manager.StandInAccount;
import im.sdk.manager.UserManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** Alice's labels, typed on the label screen opened from her profile, are kept by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class LabelStandInTest {
    private StandInAccount alice;

    @Before
    public void aliceLoggedIn() throws Exception {
        alice = StandInAccount.start().logIn().toMainActivity();
        // the device is online (the screens check it)
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @After
    public void stop() {
        alice.stop();
    }

    @Test
    public void labelsTypedOnTheLabelScreenAreKeptByTheServer() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(ResourceIds.layout_label).performClick();
        Intent open = shadowOf(profile).getNextStartedActivity();
        LabelActivity labels = Robolectric.buildActivity(LabelActivity.class, open).setup().get();
        for (String label : new String[] {"work", "chess"}) {
            ((EditText) labels.findViewById(ResourceIds.input_txt)).setText(label);
            labels.findViewById(ResourceIds.input_cfm_btn).performClick();
        }
        labels.findViewById(ResourceIds.btn_Save).performClick();

        await(labels::isFinishing);
        assertEquals("[\"work\",\"chess\"]", alice.servers.accounts.find("alice").label);
        assertEquals(2, UserManager.getInstance().getUserMe().getLabelArray().size());
    }
}
