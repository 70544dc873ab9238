package ak.im.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.application.AKApplication;
import ak.im.module.AKCDiscoverInstance;
import ak.im.module.Server;
import ak.im.service.AKCoreService;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import app.event.LoginType;
import app.im.AppContextHolder;
import codec.Md5Util;
import com.google.gson.JsonParser;
import im.sdk.manager.AKCDiscoverManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.EnterpriseManager;
import im.utils.EventBusHelper;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import standin.StandInServers;

/**
 * The stand-in servers started on this machine with alice logged in to them as the app does it:
 * the server chosen (discovery's answer, the enterprise), her account typed, the login the screen
 * posts, until the first sync leads to MainActivity.
 */
public final class StandInSession {
    private StandInSession() {
    }

    public static StandInServers aliceLoggedIn() throws Exception {
        AppContextHolder.getInstance().init(RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().getSharedPreferences("agree_privacy", Context.MODE_PRIVATE).edit()
                .putBoolean("agree_privacy", true).commit(); // agreed at the first start
        AKApplication.privacyState = -1;
        Field f = AppConfigManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        StandInServers servers = StandInServers.start(); // alice and bob, friends already
        servers.tls.trustInThisJvm();

        AKCDiscoverInstance found = new AKCDiscoverInstance();
        found.load(JsonParser.parseString("{\"server_id\":\"standin\",\"network_type\":\"public\","
                + "\"server_name\":\"Stand-in\",\"overload\":false,\"location\":\"CN\",\"server_net_info\":"
                + "[{\"node_id\":\"a1\",\"public_ip\":\"127.0.0.1\",\"location\":\"CN\"}]}").getAsJsonObject());
        found.setSearchKey("standin");
        found.save();
        AKCDiscoverManager.Companion.getInstance().setLastServerSearchKey("standin");
        AppConfigManager cfg = AppConfigManager.getInstance();
        Server server = Server.loads("{\"xmppDomain\":\"standin.test\",\"xmppIP\":\"127.0.0.1\",\"xmppPort\":"
                + servers.chat.port() + ",\"appSrvHost\":\"127.0.0.1\",\"appSrvPort\":" + servers.api.port()
                + ",\"enterpriseId\":\"standin\",\"enterpriseName\":\"Stand-in\"}");
        cfg.setAndSaveServerInfo(server);
        EnterpriseManager.getInstance().chooseEnterprise(EnterpriseManager.getInstance().parseEnterpriseInfo(server), false);
        cfg.setCountryDate("86", "China", "CN");
        Robolectric.buildService(AKCoreService.class).create();
        Robolectric.buildActivity(AKeyLauncherActivity.class).setup();
        AKApplication.isInBackground = false; // as the first started activity leaves it
        cfg.setLoginCategory(2);
        cfg.setLoginKey("alice");
        cfg.setPassword(Md5Util.MD5Encode("alice-pass"));
        EventBusHelper.sendEvent(new LoginType("manual_login"));
        await(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return i != null && i.getComponent() != null && MainActivity.class.getName().equals(i.getComponent().getClassName());
        });
        return servers;
    }

    public static void end(StandInServers servers) {
        ConnectionManager.Companion.getInstance().destroy(false);
        servers.stop();
        AKCoreService.isCreated = false;
        AKApplication.isInBackground = true;
        AKApplication.privacyState = -1;
    }

    public static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(100);
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        boolean reached = false;
        for (int i = 0; i < 600 && !(reached = done.getAsBoolean()); i++) idle();
        assertTrue("not reached in time", reached);
    }
}
