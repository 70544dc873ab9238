package ak.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import ak.im.ui.activity.IBaseActivity;
import ak.im.ui.activity.TipsActivity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import codec.KeyValueHandler;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The key-value channel the PDF viewer opens to the main process: a screen binds KvIpcService
 * through IBaseActivity.bindIPCService; what it sends reaches KVSignalManager's handlers, and what
 * the main process sends back through KVSignalManager reaches the screen's KvManager handlers.
 */
@RunWith(RobolectricTestRunner.class)
public class KvIpcChannelTest {

    @Test
    public void keyValueReachesServerHandlerAndReplyReachesClient() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName service = new ComponentName(app, KvIpcService.class);
        // Robolectric runs a bound service in this process: the binder is the service's own
        Intent bind = new Intent().setComponent(service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, service,
                Robolectric.buildService(KvIpcService.class, bind).create().get().onBind(bind));

        List<String> atServer = Collections.synchronizedList(new ArrayList<>());
        List<String> atClient = Collections.synchronizedList(new ArrayList<>());
        List<String> onBind = new ArrayList<>();
        KeyValueHandler server = (k, v) -> {
            atServer.add(k + "=" + v);
            KVSignalManager.getInstance().serverTalkToClient("submit_signature_result", "submit_signature_success");
        };
        KeyValueHandler client = (k, v) -> atClient.add(k + "=" + v);
        KVSignalManager.getInstance().configKVHandler(server);
        KvManager.getInstance().configKVHandler(client);

        IBaseActivity base = Robolectric.buildActivity(TipsActivity.class).setup().get().getIBaseActivity();
        // the viewer is handed this app's package name to bind to
        base.bindIPCService(app.getPackageName(), (k, v) -> onBind.add(k + "=" + v), null, "cb_pdf_preview");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("ipc_bind=cb_pdf_preview"), onBind);
        assertNotNull("bound, but no channel", base.getIPCService());
        base.getIPCService().communicateKV("submit_signature_info", "a.pdf");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("submit_signature_info=a.pdf"), atServer);
        assertEquals(Collections.singletonList("submit_signature_result=submit_signature_success"), atClient);
        KVSignalManager.getInstance().removeKVHandler(server);
        KvManager.getInstance().removeKVHandler(client);
    }
}
