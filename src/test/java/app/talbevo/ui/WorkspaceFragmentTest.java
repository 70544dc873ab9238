package app.talbevo.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.db.ShadowSQLCipherConnection;
import app.im.R;
import com.asim.protobuf.Akeychat;
import com.bumptech.glide.request.target.ViewTarget;
import im.sdk.manager.StandInAccount;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import standin.xmpp.WorkspaceModule;

/**
 * The workspace tab asks the chat server for the apps the enterprise publishes
 * (ExternalApplicationsIQ) and lists the approval apps first, then the server's apps for this
 * platform by priority.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class WorkspaceFragmentTest {
    private StandInAccount alice;

    @After
    public void stop() {
        alice.stop();
        ReflectionHelpers.setStaticField(ViewTarget.class, "isTagUsedAtLeastOnce", false);
    }

    @Test
    public void listsApprovalAppsThenTheServersAppsByPriority() throws Exception {
        alice = StandInAccount.start();
        WorkspaceModule apps = alice.servers.chat.server().getServerRuntimeContext().getModule(WorkspaceModule.class);
        apps.publish(Akeychat.ExternalApplication.newBuilder().setId("b").setName("Mail").setAppType(0).setPriority(2).build());
        apps.publish(Akeychat.ExternalApplication.newBuilder().setId("c").setName("Desk").setPlatform("iOS").setPriority(0).build());
        apps.publish(Akeychat.ExternalApplication.newBuilder().setId("a").setName("Clock").setAppType(0).setPriority(1).build());
        alice.logIn();

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WorkspaceFragment()).commitNow();
        RecyclerView list = host.findViewById(R.id.mRVApprovalNotification);
        StandInAccount.await(() -> list.getChildCount() == 2);

        assertEquals("Approvals", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Workspace", ((TextView) list.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        RecyclerView serverApps = list.getChildAt(1).findViewById(R.id.mRVApprovalNotification);
        assertEquals(2, serverApps.getChildCount());
        assertEquals("Clock", ((TextView) serverApps.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Mail", ((TextView) serverApps.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
    }
}
