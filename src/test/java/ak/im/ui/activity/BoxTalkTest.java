package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.im.DiscoverActivity;
import app.im.R;
import im.sdk.manager.AKCDiscoverManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.StandInAccount;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Box talk: the box's address typed on the discovery screen is checked with the box's own
 * discovery call and kept; the search then finds the box online on the box network and shows
 * the connected screen. An address where no box answers shows the network error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class BoxTalkTest {
    private StandInAccount servers;

    @After
    public void stop() {
        servers.stop();
    }

    @Test
    public void theBoxTypedIsFoundOnTheBoxNetwork() throws Exception {
        servers = StandInAccount.start();
        String box = "127.0.0.1:" + servers.servers.api.port();
        DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
        ((EditText) discover.findViewById(R.id.discover_ip)).setText(box);
        discover.findViewById(R.id.sure).performClick();
        StandInAccount.await(discover::isFinishing);
        assertEquals(box, AppConfigManager.getInstance().getBoxRoot());

        AKCDiscoverManager.Companion.getInstance().setLastServerSearchKey(servers.servers.serverId);
        BoxTalkToFindNetActivity search = Robolectric.buildActivity(BoxTalkToFindNetActivity.class).setup().get();
        StandInAccount.await(search::isFinishing);
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(BoxTalkConnectSuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(servers.servers.serverId, AppConfigManager.getInstance().getDiscoveryId());
    }

    @Test
    public void anAddressWhereNoBoxAnswersShowsTheNetworkError() throws Exception {
        servers = StandInAccount.start();
        DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
        ((EditText) discover.findViewById(R.id.discover_ip)).setText("127.0.0.1:1");
        discover.findViewById(R.id.sure).performClick();
        View error = discover.findViewById(R.id.error_info);
        StandInAccount.await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("", AppConfigManager.getInstance().getBoxRoot());
    }

    @Test
    public void theOwnerListsTheBoxsMembersAndAddsOneATakenIdIsRefused() throws Exception {
        servers = StandInAccount.start();
        servers.logIn();
        BoxTalkManageListActivity list = Robolectric.buildActivity(BoxTalkManageListActivity.class).setup().get();
        StandInAccount.await(() -> list.getListData().size() == 2);

        BoxTalkManageAddActivity add = addMember("carol1");
        StandInAccount.await(add::isFinishing);
        StandInAccount.await(() -> list.getListData().size() == 3);
        assertEquals("Carol", servers.servers.accounts.find("carol1").nickname);

        BoxTalkManageAddActivity again = addMember("carol1");
        TextView error = again.findViewById(R.id.error_account);
        StandInAccount.await(() -> error.getText().length() > 0);
        assertEquals("this ID is taken", error.getText().toString());
    }

    private static BoxTalkManageAddActivity addMember(String id) {
        BoxTalkManageAddActivity add = Robolectric.buildActivity(BoxTalkManageAddActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.input_name)).setText("Carol");
        ((EditText) add.findViewById(R.id.input_account)).setText(id);
        ((EditText) add.findViewById(R.id.codeInput)).setText("carol-pass1");
        ((EditText) add.findViewById(R.id.input_phone)).setText("13800000003");
        add.findViewById(R.id.add).performClick();
        return add;
    }

    @Test
    public void theOwnersPasswordMakesHerTheBoxsMasterAWrongOneIsRefused() throws Exception {
        servers = StandInAccount.start();
        String id = servers.servers.serverId;
        ak.im.module.AKCDiscoverInstance box = new ak.im.module.AKCDiscoverInstance();
        box.load(com.google.gson.JsonParser.parseString("{\"server_id\":\"" + id + "\",\"network_type\":\"boxnet\","
                + "\"server_name\":\"Box\",\"overload\":false,\"location\":\"CN\",\"server_net_info\":[{\"node_id\":\"box\",\"boxnet_ip\":\"127.0.0.1\","
                + "\"location\":\"CN\",\"discovery_port\":\"" + servers.servers.api.port() + "\"}]}").getAsJsonObject());
        box.setSearchKey(id);
        box.save();
        AKCDiscoverManager.Companion.getInstance().setLastServerSearchKey(id);
        // as the chooser found it: the box's server asked once
        ak.im.module.AKCDiscoverInstance.Companion.queryDiscoverInstanceBy(id).bestAccessServer(true);

        BoxTalkActivitedActivity found = Robolectric.buildActivity(BoxTalkActivitedActivity.class).setup().get();
        found.findViewById(R.id.start).performClick();
        Intent check = shadowOf(found).getNextStartedActivity();
        BoxTalkCheckMasterActivity master = Robolectric.buildActivity(BoxTalkCheckMasterActivity.class, check).setup().get();
        ((EditText) master.findViewById(R.id.codeInput)).setText("not-it");
        master.findViewById(R.id.check).performClick();
        StandInAccount.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && AKeyLauncherActivityTest.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog()).contains("wrong owner password"));

        ((EditText) master.findViewById(R.id.codeInput)).setText("box-owner");
        master.findViewById(R.id.check).performClick();
        StandInAccount.await(master::isFinishing);
        assertEquals(BoxTalkMasterSuccessActivity.class.getName(), shadowOf(master).getNextStartedActivity().getComponent().getClassName());
        assertEquals(id, AppConfigManager.getInstance().getServer().getEnterpriseId());
    }
}
