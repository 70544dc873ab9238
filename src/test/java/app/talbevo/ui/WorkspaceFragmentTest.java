package app.talbevo.ui;

import static im.sdk.manager.StandInAccount.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import ak.im.ui.activity.FortuneDetailActivity;
import ak.im.ui.adapter.FortuneDetailsAdapter;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.db.ShadowSQLCipherConnection;
import app.im.R;
import com.asim.protobuf.Akeychat;
import com.bumptech.glide.request.target.ViewTarget;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.StandInAccount;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import redpacket.PocketListItem;
import standin.xmpp.WorkspaceModule;

/**
 * The workspace pages through the stand-in servers. The workspace tab asks the chat server for
 * the apps the enterprise publishes (ExternalApplicationsIQ) and lists the approval apps first,
 * then the server's apps for this platform by priority. The internal store page opens the
 * server's store with the user's access token. The fortune page: the wallet's figures from the
 * payment service (which holds nothing, as no payment can be made) and, from the points row, the
 * red-packet records, none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class WorkspaceFragmentTest {
    private StandInAccount alice;

    @After
    public void stop() {
        if (alice != null) alice.stop();
        ReflectionHelpers.setStaticField(ViewTarget.class, "isTagUsedAtLeastOnce", false);
    }

    @Test
    public void listsApprovalAppsThenTheServersAppsByPriority() throws Exception {
        alice = StandInAccount.start();
        WorkspaceModule apps = alice.module(WorkspaceModule.class);
        apps.publish(Akeychat.ExternalApplication.newBuilder().setId("b").setName("Mail").setAppType(0).setPriority(2).build());
        apps.publish(Akeychat.ExternalApplication.newBuilder().setId("c").setName("Desk").setPlatform("iOS").setPriority(0).build());
        apps.publish(Akeychat.ExternalApplication.newBuilder().setId("a").setName("Clock").setAppType(0).setPriority(1).build());
        alice.logIn();

        FragmentActivity host = host(new WorkspaceFragment());
        RecyclerView list = host.findViewById(R.id.mRVApprovalNotification);
        await(() -> list.getChildCount() == 2);

        assertEquals("Approvals", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Workspace", ((TextView) list.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        RecyclerView serverApps = list.getChildAt(1).findViewById(R.id.mRVApprovalNotification);
        // the servers' own leave form (priority 0) first
        assertEquals(3, serverApps.getChildCount());
        assertEquals("Leave", ((TextView) serverApps.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Clock", ((TextView) serverApps.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Mail", ((TextView) serverApps.getChildAt(2).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void theInternalStoreOpensOnTheServerWithTheAccessToken() throws Exception {
        alice = StandInAccount.start().logIn();
        ShadowWebView page = shadowOf((WebView) host(new ShoppingMallFragment()).findViewById(R.id.webView));
        assertEquals("https://127.0.0.1:" + alice.servers.api.port() + "/app/ylt/store/internal", page.getLastLoadedUrl());
        assertEquals(AppConfigManager.getInstance().getAccessToken(), page.getLastAdditionalHttpHeaders().get("X-Access-Token"));
    }

    @Test
    public void theWalletFiguresComeFromTheServiceAndTheRecordsAreEmpty() throws Exception {
        alice = StandInAccount.start().logIn();
        FortuneFragment page = new FortuneFragment();
        page.setUserVisibleHint(true);
        FragmentActivity host = host(page);
        // the service's answer is kept (the cache a failed load falls back to)
        await(() -> !AppConfigManager.getInstance().getSimpleData(new ArrayList<>(Arrays.asList("78CC74F866BFC94E"))).isEmpty());
        TextView total = page.getView().findViewById(R.id.totalTV);
        await(() -> total.getText().length() > 0);
        assertEquals("0.00", total.getText().toString());

        page.getView().findViewById(R.id.mLLPoints).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(FortuneDetailActivity.class.getName(), next.getComponent().getClassName());
        FortuneDetailActivity records = Robolectric.buildActivity(FortuneDetailActivity.class, next).setup().get();
        View list = records.findViewById(R.id.detailsRV);
        await(() -> list.getVisibility() == View.GONE);
        assertFalse(records.isFinishing());
    }

    @Test
    public void eachPageOfRecordsIsAnnouncedRowForRow() {
        // a first page of two records brings the footer too; the next page adds its two rows
        FortuneDetailsAdapter records = new FortuneDetailsAdapter(RuntimeEnvironment.getApplication());
        int[] announced = {0};
        records.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                announced[0] += count;
            }
        });
        records.addNewPage(new ArrayList<>(Arrays.asList(new PocketListItem(), new PocketListItem())));
        assertEquals(3, announced[0]);
        records.addNewPage(new ArrayList<>(Arrays.asList(new PocketListItem(), new PocketListItem())));
        assertEquals(records.getItemCount(), announced[0]);
    }

    /** A screen showing this page. */
    private static FragmentActivity host(Fragment page) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return host;
    }
}
