package app.talbevo.ui;

import static org.junit.Assert.assertEquals;

import android.webkit.WebView;
import androidx.fragment.app.FragmentActivity;
import app.db.ShadowSQLCipherConnection;
import app.im.R;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.StandInAccount;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** The internal store page opens the server's store with the user's access token. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class ShoppingMallFragmentTest {
    private StandInAccount alice;

    @After
    public void stop() {
        alice.stop();
    }

    @Test
    public void theInternalStoreOpensOnTheServerWithTheAccessToken() throws Exception {
        alice = StandInAccount.start();
        alice.logIn();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ShoppingMallFragment()).commitNow();
        ShadowWebView page = Shadows.shadowOf((WebView) host.findViewById(R.id.webView));
        assertEquals("https://127.0.0.1:" + alice.servers.api.port() + "/app/ylt/store/internal", page.getLastLoadedUrl());
        assertEquals(AppConfigManager.getInstance().getAccessToken(), page.getLastAdditionalHttpHeaders().get("X-Access-Token"));
    }
}
