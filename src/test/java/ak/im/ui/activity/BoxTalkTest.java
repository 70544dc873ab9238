/*
 * Drives the box screens end to end in Robolectric against the servers the StandInAccount rule
 * starts. Assertions are made on AppConfigManager's stored values and on the servers' accounts,
 * sign-up messages and box records. A flow moves from screen to screen by taking the Intent a
 * screen started from its shadow and building the next activity from that Intent. Asynchronous
 * work is waited out with StandInAccount.await, which polls a condition. rowText lays a ListView
 * out at a phone size so its rows exist, and click searches a dialog's views for a labelled
 * button. Some tests seed or clear singleton state first, because that state outlives any one
 * activity.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.Server;
import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.widget.CheckBox;
import androidx.recyclerview.widget.RecyclerView;
import app.adapter.OtherBoxAdapter;
import codec.Md5Util;
import im.sdk.manager.AKCDiscoverManagerTest;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import standin.Accounts;
import standin.StandInServers;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.im.DiscoverActivity;
import app.im.R;
import im.sdk.manager.AKCDiscoverManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.StandInAccount;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Box talk: the box's address typed on the discovery screen is checked with the box's own
 * discovery call and kept; the search then finds the box online on the box network and shows
 * the connected screen. An address where no box answers shows the network error. A box not in
 * use yet, found by its id in the chooser, is activated with its owner's password, and its
 * launcher's Sign up is the box's own. A phone
 * registers on the box (its country picked on the picker) with its SMS code and password; the owner sees the box's information and
 * asks another box for a connection, which the box keeps and lists as applying; the owner's
 * invitation shows the box's QR link and saves it as a picture, saying where.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class BoxTalkTest {
    /**
     * JUnit applies the rule around each test; the lambda returns the started servers unchanged,
     * and tests that need the owner signed in call logIn themselves.
     */
    @Rule
    public final StandInAccount servers = StandInAccount.rule(started -> started);

    @Test
    public void theBoxTypedIsFoundOnTheBoxNetwork() throws Exception {
        // Host and port of the rule's api server, so the discovery call made for this address
        // reaches a listening server.
        String box = "127.0.0.1:" + servers.servers.api.port();
        DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
        ((EditText) discover.findViewById(R.id.discover_ip)).setText(box);
        discover.findViewById(R.id.sure).performClick();
        // Polls until the discover screen finishes itself, so the box root is read only after the
        // asynchronous check has ended rather than while it runs.
        StandInAccount.await(discover::isFinishing);
        assertEquals(box, AppConfigManager.getInstance().getBoxRoot());

        // Set before the search screen is built, since building it with setup() runs its start,
        // and the search is made for this key.
        AKCDiscoverManager.Companion.getInstance().setLastServerSearchKey(servers.servers.serverId);
        BoxTalkToFindNetActivity search = Robolectric.buildActivity(BoxTalkToFindNetActivity.class).setup().get();
        StandInAccount.await(search::isFinishing);
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call
        // would return the next one or null.
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(BoxTalkConnectSuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(servers.servers.serverId, AppConfigManager.getInstance().getDiscoveryId());
    }

    @Test
    public void anAddressWhereNoBoxAnswersShowsTheNetworkError() throws Exception {
        DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
        ((EditText) discover.findViewById(R.id.discover_ip)).setText("127.0.0.1:1");
        discover.findViewById(R.id.sure).performClick();
        View error = discover.findViewById(R.id.error_info);
        // The error view is looked up once and polled until it becomes VISIBLE.
        StandInAccount.await(() -> error.getVisibility() == View.VISIBLE);
        // The box root is unchanged by the failed check, so the address typed is not kept.
        assertEquals("", AppConfigManager.getInstance().getBoxRoot());
    }

    @Test
    public void theOwnerListsTheBoxsMembersAndAddsOneATakenIdIsRefused() throws Exception {
        servers.logIn();
        // Read before the list opens; the list is expected to load one entry per account the
        // servers hold.
        int seeded = servers.servers.accounts.all().size();
        BoxTalkManageListActivity list = Robolectric.buildActivity(BoxTalkManageListActivity.class).setup().get();
        StandInAccount.await(() -> list.getListData().size() == seeded);
        // the list's first row is the add entry
        ListView rows = list.findViewById(R.id.list);
        assertEquals(list.getString(R.string.box_add_member), rowText(rows, 0));
        // Clicking position 0 is expected to start the add screen and nothing else.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals(BoxTalkManageAddActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        BoxTalkManageAddActivity add = addMember("carol1");
        // The add screen closing is the sign that the server accepted the member; the list is then
        // expected to reload with one more entry.
        StandInAccount.await(add::isFinishing);
        StandInAccount.await(() -> list.getListData().size() == seeded + 1);
        // The nickname stored on the server is the input_name text that addMember types.
        assertEquals("Carol", servers.servers.accounts.find("carol1").nickname);

        // bob's row, as shown: cancelled from his detail screen
        int at = 0;
        // Scans the shown rows by name; if no row shows Bob, rowText throws a NullPointerException
        // once getChildAt returns null past the last child.
        while (!"Bob".equals(rowText(rows, at))) {
            at++;
        }
        rows.performItemClick(rows.getChildAt(at), at, 0);
        // Built from the Intent that the row click started, so the detail screen receives bob's
        // entry as the list passes it.
        BoxTalkManageDetailActivity bob = Robolectric.buildActivity(BoxTalkManageDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // The count view shows the username, not the nickname.
        assertEquals("bob", ((TextView) bob.findViewById(R.id.count)).getText().toString());
        // The join date is formatted with the same DateFormatUtils call, so the test holds
        // whatever date the account was created on.
        assertEquals(im.utils.DateFormatUtils.formatDate(servers.servers.accounts.find("bob").created),
                ((TextView) bob.findViewById(R.id.time)).getText().toString()); // the day he joined
        bob.findViewById(R.id.delete).performClick();
        // The delete click opens a confirmation dialog, and its button labelled ca_revoke is
        // pressed through click.
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog(), bob.getString(app.im.StringResourceIds.ca_revoke));
        StandInAccount.await(bob::isFinishing);
        Intent deleted = shadowOf(bob).getNextStartedActivity();
        assertEquals(BoxTalkDeleteSuccessActivity.class.getName(), deleted.getComponent().getClassName());
        // find returns null once the server has removed the account.
        assertEquals(null, servers.servers.accounts.find("bob"));
        // the list reloads the box's members without him; the success screen names him and closes
        StandInAccount.await(() -> list.getListData().size() == seeded
                && list.getListData().stream().noneMatch(m -> "bob".equals(m.getUsername())));
        // Built from the same Intent the detail screen started, which carries the name the success
        // screen shows.
        BoxTalkDeleteSuccessActivity done = Robolectric.buildActivity(BoxTalkDeleteSuccessActivity.class, deleted).setup().get();
        assertEquals("Bob has been deleted", ((TextView) done.findViewById(R.id.name)).getText().toString());
        done.findViewById(R.id.go).performClick();
        assertTrue(done.isFinishing());

        // carol1 was added earlier in this test, so the server already holds that id and has to
        // refuse it.
        BoxTalkManageAddActivity again = addMember("carol1");
        TextView error = again.findViewById(R.id.error_account);
        // Polls for any error text, then checks the exact message below.
        StandInAccount.await(() -> error.getText().length() > 0);
        assertEquals("this ID is taken", error.getText().toString());
    }

    /** The name on the list's row at this position, the list laid out as on a phone's screen. */
    private static String rowText(ListView rows, int position) {
        // Measuring and laying out at an exact 720 by 1280 size makes the ListView create child
        // views for the rows that fit; before layout getChildAt returns null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 1280);
        // getChildAt counts visible children, so position matches the adapter position only for
        // rows on the first screen.
        return ((TextView) rows.getChildAt(position).findViewById(R.id.name)).getText().toString();
    }

    /**
     * Each call types the same name, password and phone, and only the id differs; it returns
     * without waiting, so callers await the outcome.
     */
    private static BoxTalkManageAddActivity addMember(String id) {
        BoxTalkManageAddActivity add = Robolectric.buildActivity(BoxTalkManageAddActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.input_name)).setText("Carol");
        ((EditText) add.findViewById(R.id.input_account)).setText(id);
        ((EditText) add.findViewById(R.id.codeInput)).setText("carol-pass1");
        ((EditText) add.findViewById(R.id.input_phone)).setText("13800000003");
        add.findViewById(R.id.add).performClick();
        return add;
    }

    /** From the chooser: the box's id typed there finds a box not in use yet, which its owner's password activates; its launcher then signs up on the box. */
    @Test
    public void aBoxNotInUseFoundInTheChooserIsActivatedByItsOwnersPasswordAWrongOneIsRefused() throws Exception {
        // as in a new process: an earlier test's login left its instances in the app's memory
        ak.im.module.AKCDiscoverGlobal.Companion.getGlobalInstanceMap().clear();
        AKCDiscoverManagerTest.useNode(servers.servers);
        NewChooseEnterpriseActivity chooser = Robolectric.buildActivity(NewChooseEnterpriseActivity.class).setup().get();
        ((EditText) chooser.findViewById(R.id.edit_enterprise_name)).setText(StandInServers.BOX_ID);
        chooser.findViewById(R.id.sure).performClick();
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity call
        // below still receives it.
        StandInAccount.await(() -> shadowOf(chooser).peekNextStartedActivity() != null);
        Intent activate = shadowOf(chooser).getNextStartedActivity();
        assertEquals(BoxTalkActivitedActivity.class.getName(), activate.getComponent().getClassName());

        BoxTalkActivitedActivity found = Robolectric.buildActivity(BoxTalkActivitedActivity.class, activate).setup().get();
        // The activation screen shows the box id typed in the chooser.
        assertEquals(StandInServers.BOX_ID, ((TextView) found.findViewById(R.id.box_name)).getText().toString());
        found.findViewById(R.id.start).performClick();
        Intent check = shadowOf(found).getNextStartedActivity();
        BoxTalkCheckMasterActivity master = Robolectric.buildActivity(BoxTalkCheckMasterActivity.class, check).setup().get();
        ((EditText) master.findViewById(R.id.codeInput)).setText("not-it");
        master.findViewById(R.id.check).performClick();
        // Polls the latest dialog's texts until the refusal appears, since the password check
        // answers asynchronously.
        StandInAccount.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && AKeyLauncherActivityTest.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog()).contains("wrong owner password"));

        ((EditText) master.findViewById(R.id.codeInput)).setText("box-owner");
        master.findViewById(R.id.check).performClick();
        StandInAccount.await(master::isFinishing);
        assertEquals(BoxTalkMasterSuccessActivity.class.getName(), shadowOf(master).getNextStartedActivity().getComponent().getClassName());
        // After activation the stored server carries the box id as its enterprise id.
        assertEquals(StandInServers.BOX_ID, AppConfigManager.getInstance().getServer().getEnterpriseId());
        // on the box, the launcher's Sign up is the box's own sign-up
        AKeyLauncherActivity launcher = Robolectric.buildActivity(AKeyLauncherActivity.class).setup().get();
        launcher.findViewById(R.id.launcher_sign_up).performClick();
        assertEquals(BoxTalkRegisterActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPhoneRegistersOnTheBoxWithItsSmsCodeAWrongCodeIsRefused() throws Exception {
        AKCDiscoverManagerTest.useNode(servers.servers);
        // Stores a server whose app service host and port are the rule's api server, so the
        // register screen's calls go there; the enterprise id is the servers' serverId.
        AppConfigManager.getInstance().setAndSaveServerInfo(Server.loads("{\"xmppDomain\":\"standin.test\",\"xmppIP\":\"127.0.0.1\","
                + "\"xmppPort\":5222,\"appSrvHost\":\"127.0.0.1\",\"appSrvPort\":" + servers.servers.api.port()
                + ",\"enterpriseId\":\"" + servers.servers.serverId + "\",\"enterpriseName\":\"Box\"}"));
        // Country code 86 is the starting choice; the test then switches to +44 on the picker.
        AppConfigManager.getInstance().setCountryDate("86", "China", "CN");
        // the calling codes as the app configuration's download hands them over
        AppConfigManager.getInstance().setCountryBean(com.alibaba.fastjson.JSON.parseObject(
                "{\"en\":[[\"China\",\"86\",\"CN\"],[\"United Kingdom\",\"44\",\"GB\"]]}"));
        // Gives the active network the INTERNET capability through Robolectric's shadows, so a
        // check of NetworkCapabilities finds the device online.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);

        BoxTalkRegisterActivity register = Robolectric.buildActivity(BoxTalkRegisterActivity.class).setup().get();
        // the country picked on its picker (a UK number)
        register.findViewById(R.id.countryCodeTV).performClick();
        Intent pick = shadowOf(register).getNextStartedActivity();
        SelectCountryActivity countries = Robolectric.buildActivity(SelectCountryActivity.class, pick).setup().get();
        ListView countryList = countries.findViewById(R.id.countryList);
        int uk = 0;
        // Scans the adapter's items by region rather than relying on an index, because the picker
        // may order or group the countries it lists.
        while (!"GB".equals(((ak.im.module.CountryModel) countryList.getAdapter().getItem(uk)).region)) {
            uk++;
        }
        countryList.performItemClick(null, uk, 0);
        // Robolectric does not pass a result from one built activity to another, so the picker's
        // result intent is handed to the register screen by hand.
        shadowOf(register).receiveResult(pick, Activity.RESULT_OK, shadowOf(countries).getResultIntent());
        assertEquals("+44", ((TextView) register.findViewById(R.id.countryCodeTV)).getText().toString());
        ((EditText) register.findViewById(R.id.accountInput)).setText("7700900079");
        ((CheckBox) register.findViewById(R.id.check_privacy)).setChecked(true);
        register.findViewById(R.id.sign_continue).performClick();
        StandInAccount.await(() -> shadowOf(register).peekNextStartedActivity() != null);
        Intent toCode = shadowOf(register).getNextStartedActivity();
        assertEquals(BoxTalkRegisteCodeActivity.class.getName(), toCode.getComponent().getClassName());
        // The first SMS record is split on a space: field 0 holds the number the code went to and
        // field 1 holds the code.
        String[] sms = servers.servers.signUp.sent.get(0).split(" ");
        // The +44 code picked on the picker and the number 7700900079 give 447700900079, which
        // field 0 must end with.
        assertTrue(sms[0], sms[0].endsWith("447700900079"));

        BoxTalkRegisteCodeActivity code = Robolectric.buildActivity(BoxTalkRegisteCodeActivity.class, toCode).setup().get();
        EditText codeInput = code.findViewById(R.id.smsCodeInput);
        TextView error = code.findViewById(R.id.phone_error);
        // Chooses a code that cannot match the real one: "111111" when the real code is "000000",
        // otherwise "000000".
        codeInput.setText("000000".equals(sms[1]) ? "111111" : "000000");
        code.findViewById(R.id.sign_continue).performClick();
        StandInAccount.await(() -> error.getText().length() > 0);
        // peek returns null because a wrong code starts no screen.
        assertEquals(null, shadowOf(code).peekNextStartedActivity());

        codeInput.setText(sms[1]);
        code.findViewById(R.id.sign_continue).performClick();
        StandInAccount.await(() -> shadowOf(code).peekNextStartedActivity() != null);
        BoxTalkRegisterPwdActivity password = Robolectric.buildActivity(BoxTalkRegisterPwdActivity.class,
                shadowOf(code).getNextStartedActivity()).setup().get();
        ((EditText) password.findViewById(R.id.codeInput)).setText("secret123");
        ((EditText) password.findViewById(R.id.nickNameInput)).setText("Fay");
        password.findViewById(R.id.sign_continue).performClick();
        StandInAccount.await(password::isFinishing);
        // The account is found under the calling code joined to the number, the same string the
        // SMS went to.
        Accounts.Account fay = servers.servers.accounts.find("447700900079");
        assertEquals("Fay", fay.nickname);
        // The server's check is given the MD5Encode digest of the password typed on the screen.
        assertTrue(servers.servers.accounts.check(fay.username, Md5Util.MD5Encode("secret123")));
    }

    @Test
    public void theOwnerAsksAnotherBoxToConnectTheBoxListsItAsApplyingItselfIsRefused() throws Exception {
        servers.logIn();
        BoxTalkManageActivity manage = Robolectric.buildActivity(BoxTalkManageActivity.class).setup().get();
        TextView boxId = manage.findViewById(R.id.box_id);
        // Polls until the screen shows the servers' own id, which means the box's information has
        // loaded.
        StandInAccount.await(() -> servers.servers.serverId.equals(boxId.getText().toString()));
        manage.findViewById(R.id.manage_other_box).performClick();
        AddBoxActivity boxes = Robolectric.buildActivity(AddBoxActivity.class, shadowOf(manage).getNextStartedActivity()).setup().get();
        StandInAccount.await(() -> ((RecyclerView) boxes.findViewById(R.id.content_list)).getChildCount() > 0);
        ((RecyclerView) boxes.findViewById(R.id.content_list)).getChildAt(0).findViewById(R.id.add_box).performClick();
        // The same request intent is used to build both request screens below.
        Intent request = shadowOf(boxes).getNextStartedActivity();

        DealAddBoxActivity self = Robolectric.buildActivity(DealAddBoxActivity.class, request).setup().get();
        ((EditText) self.findViewById(R.id.edit_server_id)).setText(servers.servers.serverId);
        self.findViewById(R.id.ac_request).performClick();
        StandInAccount.await(() -> "a box cannot connect to itself".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the request button is enabled again, so the owner can correct the id.
        assertTrue(self.findViewById(R.id.ac_request).isEnabled());

        DealAddBoxActivity apply = Robolectric.buildActivity(DealAddBoxActivity.class, request).setup().get();
        ((EditText) apply.findViewById(R.id.edit_server_id)).setText("box-two");
        ((EditText) apply.findViewById(R.id.edit_introduce)).setText("from the first box");
        apply.findViewById(R.id.ac_request).performClick();
        StandInAccount.await(apply::isFinishing);
        // The screen for other boxes, built earlier, is polled until its data shows box-two as
        // APPLYING with the introduction that was typed.
        StandInAccount.await(() -> boxes.getDatas().stream().anyMatch(b -> "box-two".equals(b.getServer_id())
                && OtherBoxAdapter.Companion.getAPPLYING().equals(b.getStatus()) && "from the first box".equals(b.getDescription())));
    }

    /** Two connected boxes make one section of the list: the first opens it, the second closes it. */
    @Test
    public void twoConnectedBoxesAreListedFirstThenLast() throws Exception {
        servers.logIn();
        // Seeds two friend servers before the screen is built, so the list it builds on setup
        // contains both boxes.
        for (String id : new String[]{"box-a", "box-b"}) {
            AppConfigManager.getInstance().getFriendServers().put(id,
                    com.asim.protobuf.Akeychat.ServerSyncResponseV2.newBuilder().setId(id).build());
        }
        AddBoxActivity boxes = Robolectric.buildActivity(AddBoxActivity.class).setup().get();
        // the header row and the section's title come before the two boxes
        assertEquals(1, boxes.getDatas().get(2).getLayoutType());
        // Entries 0 and 1 are the header and the section title; box-a at index 2 has layout type
        // 1, which opens the section, and box-b at index 3 has type 2, which closes it.
        assertEquals(2, boxes.getDatas().get(3).getLayoutType());
    }

    /** On "me" the box's owner opens its invitation, the box's QR link, and saves it (the app says so). */
    @Test
    public void theOwnersInvitationShowsTheBoxsQrLinkAndSavesIt() throws Exception {
        servers.logIn().toMainActivity();
        AppConfigManager cfg = AppConfigManager.getInstance();
        String data = cfg.getServer().getSeverData(); // the box's data names alice its owner
        // Inserts the field before the data's last brace, for example {"a":1} becomes
        // {"a":1,"box_master_name":"alice"}; this keeps the JSON valid only if the object already
        // has at least one field.
        cfg.saveServerIntoRAM(Server.loads(data.substring(0, data.lastIndexOf('}')) + ",\"box_master_name\":\"alice\"}"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_mine).performClick();
        // Runs the work the tab click posted, so the mine page's views exist before buy_boxtalk is
        // clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.buy_boxtalk).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(BoxInviteCodeActivity.class.getName(), open.getComponent().getClassName());

        BoxInviteCodeActivity invite = Robolectric.buildActivity(BoxInviteCodeActivity.class, open).setup().get();
        // Runs the invitation screen's posted work, so the name and the QR bitmap are set before
        // they are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Alice", ((TextView) invite.findViewById(R.id.my_name)).getText().toString());
        android.graphics.Bitmap code = invite.getBitmap();
        // getPixels fills the array row by row with ARGB ints, which is the layout
        // RGBLuminanceSource expects; the array holds width times height values.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // The link is decoded back from the bitmap with ZXing; QRCodeReader throws if it finds no
        // code, which fails the test.
        assertEquals(cfg.getM5MBase() + "/app/liveqr?boxid=" + servers.servers.serverId + "&from=3",
                new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                        new com.google.zxing.RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());

        invite.findViewById(R.id.save_phone).performClick();
        String saved = invite.getString(app.im.StringResources.qr_code_saved_in_x, im.utils.FileUtil.getSaveAttachImagePath());
        // startsWith lets the toast carry more text after the path sentence, and the assertion
        // message shows the toast that was actually shown.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(saved));
    }

    /**
     * Walks the dialog's view tree breadth first from the decor view and clicks the first TextView
     * whose text equals the label exactly; it throws an AssertionError if no view matches.
     */
    private static void click(android.app.Dialog dialog, String text) {
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(java.util.List.of(dialog.getWindow().getDecorView()));
        while (!views.isEmpty()) {
            View v = views.poll();
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                v.performClick();
                return;
            }
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                    views.add(((android.view.ViewGroup) v).getChildAt(i));
                }
            }
        }
        throw new AssertionError("no " + text + " in the dialog");
    }
}
