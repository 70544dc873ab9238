package im.sdk.manager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.AKCDiscoverInstance;
import ak.im.module.Server;
import ak.im.service.AKCoreService;
import ak.retrofit.AccessTokenInterceptor;
import android.os.Looper;
import app.event.LoginType;
import app.im.AppContextHolder;
import codec.Md5Util;
import com.google.gson.JsonParser;
import im.utils.EventBusHelper;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import standin.Accounts;
import standin.http.Http;
import standin.http.Tls;
import standin.xmpp.XmppStandIn;

/**
 * Alice signed in to the stand-in servers (stubs/server, on 127.0.0.1) the way the app does it:
 * the server chosen as discovery leaves it, her account typed as the login screen stores it and
 * the login posted to the core service, which logs in to the chat server. The API server (HTTPS)
 * takes the token the login issued; its areas are added by the test.
 */
public final class StandInAccount {
    public final Accounts accounts = Accounts.seeded();
    public final XmppStandIn chat;
    public final Http api;

    private StandInAccount() throws Exception {
        Tls tls = new Tls(new File("target/standin"));
        tls.trustInThisJvm();
        api = new Http("127.0.0.1", 0, tls.context);
        chat = XmppStandIn.start("127.0.0.1", 0, "standin.test", accounts);
    }

    /** Starts the servers; {@link #logIn()} signs alice in once the test has added its areas. */
    public static StandInAccount start() throws Exception {
        AppContextHolder.getInstance().init(RuntimeEnvironment.getApplication());
        Field f = AppConfigManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // a new process: no access token interceptor made for an earlier login
        ReflectionHelpers.setStaticField(AccessTokenInterceptor.class, "instance", null);
        return new StandInAccount();
    }

    public StandInAccount logIn() throws Exception {
        AKCDiscoverInstance found = new AKCDiscoverInstance();
        found.load(JsonParser.parseString("{\"server_id\":\"standin\",\"network_type\":\"public\","
                + "\"server_name\":\"Stand-in\",\"overload\":false,\"location\":\"CN\",\"server_net_info\":"
                + "[{\"node_id\":\"a1\",\"public_ip\":\"127.0.0.1\",\"location\":\"CN\"}]}").getAsJsonObject());
        found.setSearchKey("standin");
        found.save();
        AKCDiscoverManager.Companion.getInstance().setLastServerSearchKey("standin");
        AppConfigManager cfg = AppConfigManager.getInstance();
        cfg.setAndSaveServerInfo(Server.loads("{\"xmppDomain\":\"standin.test\",\"xmppIP\":\"127.0.0.1\",\"xmppPort\":"
                + chat.port() + ",\"appSrvHost\":\"127.0.0.1\",\"appSrvPort\":" + api.port()
                + ",\"enterpriseId\":\"standin\",\"enterpriseName\":\"Stand-in\"}"));
        cfg.setCountryDate("86", "China", "CN");
        Robolectric.buildService(AKCoreService.class).create();
        cfg.setLoginCategory(2);
        cfg.setLoginKey("alice");
        cfg.setPassword(Md5Util.MD5Encode("alice-pass"));
        EventBusHelper.sendEvent(new LoginType("manual_login"));
        await(() -> ConnectionManager.Companion.getInstance().isEffective());
        return this;
    }

    public void stop() {
        chat.stop();
        api.stop();
        ConnectionManager.Companion.getInstance().destroy(false);
        AKCoreService.isCreated = false;
    }

    /** Runs the main looper until {@code done} holds (30 s at most). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue("not reached in time", done.getAsBoolean());
    }
}
