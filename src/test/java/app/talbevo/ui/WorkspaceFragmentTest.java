package app.talbevo.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.Server;
import ak.im.module.User;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.im.AppContextHolder;
import app.im.R;
import app.smack.Base64Codec;
import com.bumptech.glide.request.target.ViewTarget;
import com.asim.protobuf.Akeychat;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.UserManager;
import java.lang.reflect.Field;
import java.time.Duration;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The workspace tab asks the server for its apps (ExternalApplicationsIQ) and lists the approval
 * apps first, then the server's apps by priority.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceFragmentTest {

    /** The logged-in connection, seen from the server: it answers each IQ with the given reply. */
    static class ServerLink extends XMPPTCPConnection {
        private final String reply;

        ServerLink(String reply) throws Exception {
            super(XMPPTCPConnectionConfiguration.builder().setXmppDomain("example.im").build());
            this.reply = reply;
            user = JidCreate.entityFullFrom("alice@example.im/phone");
            connected = true;
            authenticated = true;
        }

        @Override
        protected void throwNotConnectedExceptionIfAppropriate() {
        }

        @Override
        protected void sendStanzaInternal(Stanza sent) {
            try {
                invokeStanzaCollectorsAndNotifyRecvListeners(PacketParserUtils.parseStanza("<iq type='result' id='"
                        + sent.getStanzaId() + "' from='" + sent.getTo() + "' to='" + user + "'>" + reply + "</iq>"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The next test starts like a new process: no connection, Glide's view tag not yet used. */
    @After
    public void newProcess() throws Exception {
        connection().set(ConnectionManager.getInstance(), null);
        ReflectionHelpers.setStaticField(ViewTarget.class, "isTagUsedAtLeastOnce", false);
    }

    private static Field connection() throws NoSuchFieldException {
        Field f = ConnectionManager.class.getDeclaredField("mConnection");
        f.setAccessible(true);
        return f;
    }

    @Test
    public void listsApprovalAppsThenTheServersAppsByPriority() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.getInstance().init(app);
        AppConfigManager.getInstance().saveServerIntoRAM(Server.loads("{\"xmppDomain\":\"example.im\",\"appSrvHost\":\"app.example.im\"}"));
        AppConfigManager.getInstance().setUsername("alice");
        User me = new User();
        me.setJID("alice@example.im");
        UserManager.getInstance().setUserMeTemp(me);
        Akeychat.ExternalApplicationsResponse apps = Akeychat.ExternalApplicationsResponse.newBuilder()
                .setResult(Akeychat.OpBaseResult.newBuilder().setReturnCode(0))
                .addApplications(Akeychat.ExternalApplication.newBuilder().setId("b").setName("Mail").setAppType(0).setPriority(2))
                .addApplications(Akeychat.ExternalApplication.newBuilder().setId("a").setName("Clock").setAppType(0).setPriority(1))
                .build();
        connection().set(ConnectionManager.getInstance(), new ServerLink("<externalapplications xmlns='http://akey.im/protocol/xmpp/iq/externalapplications'>"
                + "<result>" + Base64Codec.encodeBytes(apps.toByteArray()) + "</result></externalapplications>"));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WorkspaceFragment workspace = new WorkspaceFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, workspace).commitNow();
        RecyclerView list = host.findViewById(R.id.mRVApprovalNotification);
        for (int i = 0; i < 50 && list.getChildCount() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertEquals(2, list.getChildCount());
        assertEquals("Approvals", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Workspace", ((TextView) list.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        RecyclerView serverApps = list.getChildAt(1).findViewById(R.id.mRVApprovalNotification);
        assertEquals("Clock", ((TextView) serverApps.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Mail", ((TextView) serverApps.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
    }
}
