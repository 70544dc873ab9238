package im.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.application.AKApplication;
import ak.im.listener.AKConnectedListener;
import ak.im.module.AKCDiscoverInstance;
import ak.im.module.EnterpriseInfo;
import ak.im.module.Server;
import ak.im.service.AKCoreService;
import ak.im.ui.activity.AKeyLauncherActivity;
import ak.im.ui.activity.MainActivity;
import ak.retrofit.AccessTokenInterceptor;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import app.db.DataBaseHelper;
import app.event.LoginType;
import app.im.AppContextHolder;
import codec.Md5Util;
import com.google.gson.JsonParser;
import im.utils.EventBusHelper;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import kotlin.LazyKt;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;
import standin.StandInServers;

/**
 * Alice signed in to the stand-in servers (stubs/server, on 127.0.0.1) the way the app does it:
 * the server chosen as discovery and the chooser leave it, her account typed as the login screen
 * stores it and the login posted to the core service, which logs in to the chat server and runs
 * the first sync. The app trusts the servers' certificate as a device with it installed does.
 * As a test's {@code @Rule} ({@link #signedIn()}, {@link #rule}) it starts the servers and takes its
 * steps before each test (and the test's {@code @Before}), and stops all after it.
 */
public final class StandInAccount implements TestRule {
    public StandInServers servers;
    private final Step steps;
    private final List<XMPPTCPConnection> peers = new ArrayList<>();

    /** What a test wants done on the started servers before it runs (a login, the server chosen, ...). */
    public interface Step {
        StandInAccount on(StandInAccount started) throws Exception;
    }

    private StandInAccount(Step steps) {
        this.steps = steps;
    }

    /** A test's rule: alice signed in and her main screen taken, as a test opening screens wants her. */
    public static StandInAccount signedIn() {
        return rule(started -> started.logIn().toMainActivity());
    }

    /** A test's rule taking these steps on the started servers (e.g. {@code started -> started}: only the servers). */
    public static StandInAccount rule(Step steps) {
        return new StandInAccount(steps);
    }

    @Override
    public Statement apply(Statement test, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                begin();
                try {
                    steps.on(StandInAccount.this);
                    test.evaluate();
                } finally {
                    stop();
                }
            }
        };
    }

    /** Starts the servers; {@link #logIn()} signs alice in once the test has set up its part. */
    public static StandInAccount start() throws Exception {
        return new StandInAccount(null).begin();
    }

    private StandInAccount begin() throws Exception {
        AppContextHolder.getInstance().init(RuntimeEnvironment.getApplication());
        Field f = AppConfigManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // a new process: no access token interceptor made for an earlier login
        ReflectionHelpers.setStaticField(AccessTokenInterceptor.class, "instance", null);
        // nor a main-thread event an earlier test left queued: its looper was reset under the bus's
        // poster, which then took itself for busy and handed no main-thread event on again
        Object poster = ReflectionHelpers.getField(org.greenrobot.eventbus.EventBus.getDefault(), "mainThreadPoster");
        while (ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(poster, "queue"), "poll") != null) { }
        ReflectionHelpers.setField(poster, "handlerActive", false);
        // nor the presences an earlier test's connection saw (its own account's among them)
        ((java.util.Map<?, ?>) ReflectionHelpers.getField(UserManager.getInstance(), "resourcesByJid")).clear();
        // nor an earlier test's screens (never destroyed, some already collected) in the app's list
        AKApplication.clearActivityList();
        // nor a database or connected listener of an earlier test's application (its files)
        ReflectionHelpers.setStaticField(DataBaseHelper.class, "instance", null);
        // nor the sync versions it kept there (the sync's helper is taken once and held)
        ReflectionHelpers.setField(SyncManager.getSingleton(), "dbHelper", null);
        ReflectionHelpers.setField(ConnectionManager.Companion.getInstance(), "connectedListener$delegate",
                LazyKt.lazyOf(new AKConnectedListener(RuntimeEnvironment.getApplication())));
        servers = StandInServers.start();
        servers.tls.trustInThisJvm();
        return this;
    }

    /** Signs alice in; done when she is connected. */
    public StandInAccount logIn() throws Exception {
        return chooseServer().logIn("alice", "alice-pass");
    }

    /**
     * A device not signed in yet, online, with the discovery node at hand and the server chosen
     * before (its app service on that port), as the sign-up screens find it.
     */
    public StandInAccount online(int appPort) {
        AKCDiscoverManagerTest.useNode(servers);
        AppConfigManager cfg = AppConfigManager.getInstance();
        cfg.setAndSaveServerInfo(Server.loads("{\"xmppDomain\":\"" + StandInServers.DOMAIN + "\",\"xmppIP\":\"127.0.0.1\",\"xmppPort\":5222,"
                + "\"appSrvHost\":\"127.0.0.1\",\"appSrvPort\":" + appPort + ",\"enterpriseId\":\"" + servers.serverId
                + "\",\"enterpriseName\":\"Example\"}"));
        cfg.setCountryDate("86", "China", "CN");
        return deviceOnline();
    }

    /** The device online (the screens check it). */
    public StandInAccount deviceOnline() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        return this;
    }

    /**
     * The server chosen as discovery and the chooser leave it (the discovery node this machine's, as the test
     * node a user gives), the core service up, the privacy policy agreed.
     */
    public StandInAccount chooseServer() throws Exception {
        AKCDiscoverManagerTest.useNode(servers);
        AKCDiscoverInstance found = new AKCDiscoverInstance();
        found.load(JsonParser.parseString("{\"server_id\":\"" + servers.serverId + "\",\"network_type\":\"public\","
                + "\"server_name\":\"Stand-in\",\"overload\":false,\"location\":\"CN\",\"server_net_info\":"
                + "[{\"node_id\":\"a1\",\"public_ip\":\"127.0.0.1\",\"location\":\"CN\"}],"
                + "\"geo\":\"CN\",\"nodeId\":\"a1\",\"deviceIp\":\"127.0.0.1\"}").getAsJsonObject());
        found.setSearchKey(servers.serverId);
        found.save();
        AKCDiscoverManager.Companion.getInstance().setLastServerSearchKey(servers.serverId);
        AppConfigManager cfg = AppConfigManager.getInstance();
        Server server = Server.loads("{\"xmppDomain\":\"" + StandInServers.DOMAIN + "\",\"xmppIP\":\"127.0.0.1\",\"xmppPort\":"
                + servers.chat.port() + ",\"appSrvHost\":\"127.0.0.1\",\"appSrvPort\":" + servers.api.port()
                + ",\"enterpriseId\":\"" + servers.serverId + "\",\"enterpriseName\":\"Stand-in\",\"cloudFS\":\"seaweedfs\"}");
        EnterpriseInfo chosen = EnterpriseManager.getInstance().parseEnterpriseInfo(server);
        chosen.discoverServerIP = "127.0.0.1";
        EnterpriseManager.getInstance().chooseEnterprise(chosen);
        cfg.setAndSaveServerInfo(server);
        cfg.setCountryDate("86", "China", "CN");
        Robolectric.buildService(AKCoreService.class).create();
        RuntimeEnvironment.getApplication().getSharedPreferences("agree_privacy", 0).edit()
                .putBoolean("agree_privacy", true).commit();
        AKApplication.privacyState = -1;
        return this;
    }

    /** The account typed on the login screen; done when it is connected and its first sync has ended. */
    public StandInAccount logIn(String user, String password) throws Exception {
        // the login screen in front, where the account is typed
        AKeyLauncherActivity launcher = Robolectric.buildActivity(AKeyLauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        typed(user, password);
        await(() -> ConnectionManager.Companion.getInstance().isEffective());
        // the sync's end closes the launcher (screens a test opens come after it), then frees the
        // connection manager it held
        await(launcher::isFinishing);
        return synced();
    }

    /** What the login screen stores for a user + password login before it posts the login. */
    public static void typed(String user, String password) {
        AppConfigManager cfg = AppConfigManager.getInstance();
        cfg.setLoginCategory(2);
        cfg.setLoginKey(user);
        cfg.setPassword(Md5Util.MD5Encode(password));
        EventBusHelper.sendEvent(new LoginType("manual_login"));
    }

    /** Done when the connection manager is free: a login's sync running holds it. */
    public StandInAccount synced() throws InterruptedException {
        ConnectionManager cm = ConnectionManager.Companion.getInstance();
        Thread done = new Thread(() -> { synchronized (cm) { } });
        done.start();
        await(() -> !done.isAlive());
        return this;
    }

    /** Takes the MainActivity the first sync of the login opened off the started activities. */
    public StandInAccount toMainActivity() throws Exception {
        started(MainActivity.class);
        return this;
    }

    /** The next start of this screen, awaited (other screens started before it skipped). */
    public static Intent started(Class<?> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * The chat as its user sees it, its messages loaded: a text sent before finds no list of the
     * chat's to join and goes nowhere (ChatRecordPresenterImpl makes the list with the first load).
     */
    public static <T extends android.app.Activity> T loaded(T chat) throws InterruptedException {
        androidx.recyclerview.widget.RecyclerView list = chat.findViewById(app.im.ResourceIds.chat_list);
        await(() -> list.getAdapter() != null);
        return chat;
    }

    /** Taps the one view showing exactly this text in the latest dialog. */
    public static void click(String text) {
        click(ShadowDialog.getLatestDialog(), text);
    }

    /** Taps the one view showing exactly this text in the dialog. */
    public static void click(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !text.contentEquals(((TextView) v).getText()));
        assertEquals(text, 1, found.size());
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger's tap at the middle of the shown view: touch down and up sent to its window, so the
     * view that takes the touch there (the view itself or the row around it) is clicked.
     */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle(); // laid out
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.getRootView().dispatchTouchEvent(down);
        view.getRootView().dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * This user signed in to the stand-in chat server with a plain chat client (another device, or
     * bob's side of a chat); the connection ends when the account stops.
     */
    public XMPPTCPConnection peer(String user, String password) throws Exception {
        XMPPTCPConnection peer = PeerClient.logIn(StandInServers.DOMAIN, servers.chat.port(), user, password);
        peers.add(peer);
        return peer;
    }

    /** The stand-in chat server's module of this type. */
    public <T> T module(Class<T> type) {
        return servers.chat.server().getServerRuntimeContext().getModule(type);
    }

    public void stop() {
        peers.forEach(XMPPTCPConnection::instantShutdown);
        // the app's connection ends first: servers gone under it would make it reconnect
        ConnectionManager.Companion.getInstance().destroy(false);
        servers.stop();
        AKCoreService.isCreated = false;
        // the next login is again the first of a process (it opens her database, loads and syncs all)
        AKApplication.setAppHadLogin(false);
        AKApplication.isInBackground = true;
        AKApplication.privacyState = -1;
    }

    /** Runs the main looper until {@code done} holds (60 s at most). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        boolean reached = false;
        for (int i = 0; i < 600 && !(reached = done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue("not reached in time", reached);
    }
}
