package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.AKCDiscoverGlobal;
import ak.im.module.Server;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import app.db.KVDBHelper;
import app.db.ShadowSQLCipherConnection;
import app.im.AppContextHolder;
import app.im.FeedBackActivity;
import app.im.R;
import im.sdk.manager.AKCDiscoverManagerTest;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.EnterpriseManager;
import im.sdk.manager.StandInAccount;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import standin.StandInServers;

/**
 * Choosing the server as a user does: the stand-in servers' node list given in the feedback
 * screen ("nodes#debug#" and its address), then the server code typed in the chooser that the
 * login screen opens; the chooser closes and the login screen names the server, saved with the
 * stand-in's chat and API addresses. The older chooser finds the server by its code too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class ChooseServerTest {
    private StandInServers servers;

    @Before
    public void trustedServers() throws Exception {
        // a new process: no config, key-value cache, found or chosen server of the other test (its ports)
        ReflectionHelpers.setStaticField(AppConfigManager.class, "instance", null);
        ReflectionHelpers.setStaticField(KVDBHelper.class, "instance", null);
        AKCDiscoverGlobal.Companion.getGlobalInstanceMap().clear();
        AppContextHolder.getInstance().init(RuntimeEnvironment.getApplication());
        ReflectionHelpers.setField(EnterpriseManager.getInstance(), "currentEnterpriseInfo", null);
        ReflectionHelpers.setField(EnterpriseManager.getInstance(), "tmpServer", null);
        servers = StandInServers.start();
        servers.tls.trustInThisJvm(); // as a device with their certificate installed
    }

    @After
    public void stop() {
        servers.stop();
    }

    @Test
    public void serverCodeTypedInTheChooserIsSavedAndNamedOnTheLoginScreen() throws Exception {
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.contentInput)).setText("nodes#debug#" + servers.nodesUrl());
        feedback.findViewById(R.id.btn).performClick();
        await(() -> KVDBHelper.KV().getString(AKCDiscoverGlobal.Companion.getNODES_IDS_CACHE_KEY(), "").equals("[\"standin\"]"));

        AKeyLauncherActivity login = Robolectric.buildActivity(AKeyLauncherActivity.class).setup().get();
        Intent choose = shadowOf(login).getNextStartedActivity();
        assertEquals(NewChooseEnterpriseActivity.class.getName(), choose.getComponent().getClassName());
        NewChooseEnterpriseActivity chooser = Robolectric.buildActivity(NewChooseEnterpriseActivity.class, choose).setup().get();
        ((EditText) chooser.findViewById(R.id.edit_enterprise_name)).setText(servers.serverId);
        chooser.findViewById(R.id.sure).performClick();
        await(chooser::isFinishing);

        Server server = AppConfigManager.getInstance().getServer();
        assertEquals(servers.serverId, server.getEnterpriseId());
        assertEquals(servers.chat.port(), server.getXmppPort());
        assertEquals(servers.api.port(), server.getAppSrvPort());
        assertEquals("Stand-in server", ((TextView) login.findViewById(R.id.launcher_server_name)).getText().toString());
    }

    /** The older chooser: an unknown code refused, then the server code typed and searched, then chosen for a sign-up. */
    @Test
    public void serverCodeSearchedOnTheOldChooserIsSavedAndTheSignUpFollows() throws Exception {
        AKCDiscoverManagerTest.useNode(servers);
        ChooseEnterpriseActivity chooser = Robolectric.buildActivity(ChooseEnterpriseActivity.class,
                new Intent().putExtra("purpose", "for_sign_up")).setup().get();
        assertFalse("a server carried over", chooser.findViewById(R.id.serverInfoLayout).isShown());
        // a code no server has: the discovery's refusal, shown in the chooser's own dialog
        ((EditText) chooser.findViewById(R.id.input)).setText("9999");
        chooser.findViewById(R.id.ensureSearch).performClick();
        ArrayList<View> shown = new ArrayList<>();
        await(() -> {
            if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().getWindow().getDecorView()
                    .findViewsWithText(shown, "Server ID 9999 (9999) does not exist", View.FIND_VIEWS_WITH_TEXT);
            return !shown.isEmpty();
        });
        StandInAccount.click("Got it");
        ((EditText) chooser.findViewById(R.id.input)).setText(servers.serverId);
        chooser.findViewById(R.id.ensureSearch).performClick();
        await(() -> chooser.findViewById(R.id.serverInfoLayout).isShown());
        assertEquals("Stand-in server", ((TextView) chooser.findViewById(R.id.serverNameTV)).getText().toString());

        chooser.findViewById(R.id.selectServerTV).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals(InputPhoneActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
        Server server = AppConfigManager.getInstance().getServer();
        assertEquals(StandInServers.DOMAIN, server.getXmppDomain());
        assertEquals(servers.chat.port(), server.getXmppPort());
        assertEquals(servers.api.port(), server.getAppSrvPort());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue("the screen did not get there", done.getAsBoolean());
    }
}
