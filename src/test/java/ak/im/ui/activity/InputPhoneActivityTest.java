package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.AKCDiscoverGlobal;
import ak.im.module.AKCDiscoverNode;
import ak.im.module.Server;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import app.db.KVDBHelper;
import app.db.ShadowSQLCipherConnection;
import app.im.AppContextHolder;
import app.im.R;
import app.im.StringResourceIds;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import im.sdk.manager.AppConfigManager;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Sign-up by phone: the screen refreshes the chosen server through discovery, asks the app
 * service (HTTPS) for a request id, shows the "user exists" answer, opens the SMS code screen on
 * success and verifies the code there. One HTTPS server on this machine plays the discovery node,
 * the access node and the app service; its certificate, made for this test, is put in the JVM's
 * trust store, which the app's trust manager consults first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class InputPhoneActivityTest {
    private static final String PASS = "changeit";
    private static File store;
    private HttpsServer srv;
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private volatile String signUpAnswer;

    @BeforeClass
    public static void certificate() throws Exception {
        store = File.createTempFile("signup", ".p12");
        store.delete();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "local",
                "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", PASS).inheritIO().start();
        assertEquals(0, p.waitFor());
        store.deleteOnExit();
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    @Before
    public void chosenServerAndLocalHosts() throws Exception {
        AppContextHolder.getInstance().init(RuntimeEnvironment.getApplication());
        Field f = AppConfigManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            ks.load(in, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        srv = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        srv.setHttpsConfigurator(new HttpsConfigurator(ssl));
        String port = String.valueOf(srv.getAddress().getPort());
        srv.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            calls.add(path + "?" + ex.getRequestURI().getQuery());
            String body = path.equals("/discovery")
                    ? "{\"return_code\":0,\"description\":\"\",\"return_ob\":{\"server_id\":\"8001\",\"network_type\":\"public\",\"server_name\":\"Example\","
                    + "\"overload\":false,\"server_net_info\":[{\"node_id\":\"a1\",\"public_ip\":\"127.0.0.1\",\"location\":\"CN\","
                    + "\"discovery_port\":\"" + port + "\",\"detect_port\":\"" + port + "\"}]}}"
                    : path.equals("/app/get_server_https") ? server(port)
                    : path.equals("/app/register_user") ? signUpAnswer : "{\"return_code\":0}";
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        srv.start();
        AKCDiscoverNode local = new AKCDiscoverNode();
        local.setId("local");
        local.setIp("127.0.0.1");
        local.getDiscoveryServerNodePort().setHttp(port);
        local.getDiscoveryServerNodePort().setHttps(port);
        local.save();
        KVDBHelper.KV().putString(AKCDiscoverGlobal.Companion.getNODES_IDS_CACHE_KEY(), "[\"local\"]");
        int closed;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        // the server chosen before: its app port is closed, so only the discovered one answers
        AppConfigManager cfg = AppConfigManager.getInstance();
        cfg.setAndSaveServerInfo(Server.loads(server(String.valueOf(closed))));
        cfg.setCountryDate("86", "China", "CN");
    }

    private static String server(String appPort) {
        return "{\"xmppDomain\":\"example.im\",\"xmppIP\":\"127.0.0.1\",\"xmppPort\":5222,\"appSrvHost\":\"127.0.0.1\","
                + "\"appSrvPort\":" + appPort + ",\"enterpriseId\":\"8001\",\"enterpriseName\":\"Example\"}";
    }

    @After
    public void stop() {
        srv.stop(0);
    }

    @Test
    public void phoneSignUpAsksForARequestIdThenVerifiesTheSmsCode() throws Exception {
        InputPhoneActivity phone = Robolectric.buildActivity(InputPhoneActivity.class,
                new Intent().putExtra("purpose", "for_sign_up")).setup().get();
        ((EditText) phone.findViewById(R.id.accountInput)).setText("13800000000");
        ((CheckBox) phone.findViewById(R.id.check_privacy)).setChecked(true);
        TextView hint = phone.findViewById(R.id.hintTV);

        signUpAnswer = "{\"return_code\":5,\"description\":\"sign_up_user_exist\"}";
        phone.findViewById(R.id.nextStep).performClick();
        await(() -> hint.getText().length() > 0);
        assertEquals(phone.getString(StringResourceIds.message_existed_username), hint.getText().toString());
        String asked = calls.stream().filter(c -> c.startsWith("/app/register_user")).findFirst().orElse("");
        assertTrue(asked, asked.contains("phonenumber=13800000000") && asked.contains("input=13800000000"));

        signUpAnswer = "{\"return_code\":0,\"description\":\"\",\"reqid\":\"r-42\"}";
        phone.findViewById(R.id.nextStep).performClick();
        await(() -> shadowOf(phone).peekNextStartedActivity() != null);
        Intent next = shadowOf(phone).getNextStartedActivity();
        assertEquals(InputSMSCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("r-42", AppConfigManager.getInstance().getReqSignUpResult().getReqId());

        InputSMSCodeActivity sms = Robolectric.buildActivity(InputSMSCodeActivity.class, next).setup().get();
        ((EditText) sms.findViewById(R.id.smsCodeInput)).setText("1234");
        sms.findViewById(R.id.nextStep).performClick();
        await(() -> shadowOf(sms).peekNextStartedActivity() != null);
        assertEquals(InputPasswordActivity.class.getName(), shadowOf(sms).getNextStartedActivity().getComponent().getClassName());
        String verified = calls.get(calls.size() - 1);
        assertTrue(verified, verified.startsWith("/app/register_verify_smscode") && verified.contains("reqid=r-42")
                && verified.contains("smscode=1234"));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue("the screen did not get there", done.getAsBoolean());
    }
}
