/*
 * Tests approvals from three angles: HTTPS calls made as bob, screens driven as alice, and
 * adapters checked alone. Before each test two workflow definitions are registered with the
 * workflow service, alice logs in, and the test waits until the leave definition is known locally.
 * bobStarts and asBob post to the service with a token issued for bob, and their JSON answers are
 * read back to confirm what the server stored. Screen tests host WorkspaceFragment in a bare
 * activity and find views by their shown text through shown, which lays out the tree first.
 * Adapter tests use announcedRows to check that insert and remove notices add up to the adapter's
 * real count.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.ApprovalDetailsBean;
import ak.im.module.ApprovalListBean;
import ak.im.module.User;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import api.ApiClientFactory;
import app.adapter.EditableUserAvatarAdapter;
import app.db.ShadowSQLCipherConnection;
import app.im.R;
import app.im.AppConstants;
import app.im.ui.view.ApprovalListAdapter;
import app.im.ui.view.FileTransmissionAdapter;
import app.talbevo.ui.ApprovalListFragment;
import app.talbevo.ui.WorkspaceFragment;
import com.asim.protobuf.Akeychat;
import com.google.gson.JsonParser;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.StandInAccount;
import im.sdk.manager.WorkflowManager;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import javax.net.ssl.HttpsURLConnection;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServers;

/**
 * Approvals through the stand-in workflow service, from the workspace tab: bob starts a leave
 * request naming alice as approver; alice finds it under "approved by me" (processing), opens its
 * details and accepts it with a reason; the server keeps her decision. An unknown workflow shows
 * the server's refusal. alice starts one from the tab's leave app and bob approves it. The lists
 * of approvals, of approvers picked and of attachments show each row once, announced as it comes
 * or goes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class ApprovalFlowTest {
    @Rule
    public final StandInAccount alice = StandInAccount.rule(started -> started);

    /**
     * The definitions are registered before logIn; the await at the end holds the test until the
     * workflow manager knows the leave definition, so its form can be opened.
     */
    @Before
    public void aliceSignedIn() throws Exception {
        // Leave has a required text field named reason, which is also shown in lists, and an
        // approvers field of user type.
        alice.servers.workflows.define("{\"id\":\"leave\",\"name\":\"Leave\",\"fields\":[{\"id\":\"reason\",\"name\":\"Reason\","
                + "\"type\":\"input\",\"required\":true,\"inlist\":true},{\"id\":\"approvers\",\"name\":\"Approvers\",\"type\":\"user\"}]}");
        // Trip has one select field with two values, Plane and Train, in that order, which the
        // picker test expects as two rows.
        alice.servers.workflows.define("{\"id\":\"trip\",\"name\":\"Trip\",\"fields\":[{\"id\":\"by\",\"name\":\"By\",\"type\":\"select\","
                + "\"selectvalue\":[\"Plane\",\"Train\"]}]}");
        alice.logIn();
        StandInAccount.await(() -> WorkflowManager.Companion.getInstance().getBaseWorkflowById("leave") != null);
    }

    /** Bob, a plain HTTPS client, starts a workflow. */
    private void bobStarts(String data) throws Exception {
        // The form data is JSON, so it is URL-encoded before it goes into the query string.
        asBob("app/workflowcreate", "workflowdefineid=leave&approvetype=serial&data=" + URLEncoder.encode(data, StandardCharsets.UTF_8));
    }

    /** Bob's call of the workflow service (a plain HTTPS client with his access token); its answer. */
    private String asBob(String path, String query) throws Exception {
        // All parameters travel in the query string; the body stays empty.
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://127.0.0.1:" + alice.servers.api.port() + "/" + path + "?" + query).openConnection();
        c.setRequestMethod("POST");
        // A token issued for bob's account makes the service treat the call as coming from bob.
        c.setRequestProperty("X-Access-Token", alice.servers.accounts.issueToken(alice.servers.accounts.find("bob")));
        c.setDoOutput(true);
        // Opening and closing the output stream sends the empty body, so the request goes out as a
        // POST.
        try (OutputStream out = c.getOutputStream()) {
            out.write(new byte[0]);
        }
        // Any status other than 200 fails the test here, before the body is read.
        assertEquals(200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * From the workspace tab: alice opens the enterprise's leave form there, names bob as
     * approver (the address book's answer) and submits it; bob approves it; her "Started by me"
     * list shows it approved, its row naming bob as approver.
     */
    @Test
    public void aliceStartsALeaveRequestFromTheWorkspaceAndBobApprovesIt() throws Exception {
        alice.deviceOnline();
        FragmentActivity main = workspaceTab();
        // A one-slot array lets the await lambda keep the view it found.
        View[] leave = {null};
        // Waits until the workspace lists the leave app, labelled with the definition's name.
        StandInAccount.await(() -> (leave[0] = shown(main.getWindow().getDecorView(), "Leave")) != null);
        ((View) leave[0].getParent()).performClick();
        // Clicking the app's row starts the apply form; the definition id travels as the purpose
        // extra.
        Intent apply = shadowOf(main).getNextStartedActivity();
        assertEquals("leave", apply.getStringExtra("purpose"));

        WorkflowApplyActivity form = Robolectric.buildActivity(WorkflowApplyActivity.class, apply).setup().get();
        // submitted empty, the required reason shows its error; typed, the error goes
        form.findViewById(R.id.btn_submit).performClick();
        // Submitting with the required reason empty shows the hint instead of sending the form.
        assertEquals(View.VISIBLE, form.findViewById(R.id.tv_hint).getVisibility());
        ((EditText) form.findViewById(R.id.et_input)).setText("dentist");
        // Typing a reason hides the hint again without another submit.
        assertEquals(View.GONE, form.findViewById(R.id.tv_hint).getVisibility());
        // Opens the address book for a result, to pick the approver.
        form.findViewById(R.id.iv).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(AddressBookActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Feeds the picker's answer back as if the address book had returned bob's full id in
        // aim_user_list.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("aim_user_list", new ArrayList<>(List.of("bob@" + StandInServers.DOMAIN))));
        // The second submit goes through, since the reason is filled and an approver is named.
        form.findViewById(R.id.btn_submit).performClick();

        String[] waiting = {null};
        // Polls bob's processing list until it holds a request authored by alice; call turns
        // checked exceptions into unchecked ones so the lambda can use asBob.
        StandInAccount.await(() -> (waiting[0] = call(() -> asBob("app/workflowlist", "type=processing"))).contains("\"author\":\"alice\""));
        // Takes the id of the first workflow in bob's processing list, the one just submitted.
        String id = JsonParser.parseString(waiting[0]).getAsJsonObject().getAsJsonArray("workflowlist").get(0).getAsJsonObject().get("workflowid").getAsString();
        // Bob accepts as approver, with reason ok.
        asBob("app/workflowoperatorprocess", "workflowid=" + id + "&operate=accept&reason=ok");

        ((View) shown(main.getWindow().getDecorView(), main.getString(R.string.launched_by_me)).getParent()).performClick();
        // The click on Started by me launched the list screen; it is built from that intent.
        ApprovalMangerActivity started = Robolectric.buildActivity(ApprovalMangerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Waits until a row with the accepted status label is shown.
        StandInAccount.await(() -> shown(started.getWindow().getDecorView(), started.getString(R.string.workflow_list_accepted)) != null);
        // the row names its approver
        View approver = ((View) shown(started.getWindow().getDecorView(), "Approvers: ").getParent()).findViewById(R.id.tv_approval_value);
        // The approver is shown by display name, Bob, not by account id.
        assertEquals("Bob", ((TextView) approver).getText().toString());
    }

    /** The main screen's workspace tab, its apps listed. */
    private static FragmentActivity workspaceTab() throws InterruptedException {
        // A bare FragmentActivity is enough to host the workspace tab.
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views exist before the wait below.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WorkspaceFragment()).commitNow();
        // The approved-by-me entry appearing is taken as the sign that the tab has loaded its
        // apps.
        StandInAccount.await(() -> shown(main.getWindow().getDecorView(), main.getString(R.string.approved_by_me)) != null);
        return main;
    }

    /** The shown view with exactly this text in a tree laid out as on a phone, or null. */
    private static View shown(View root, String text) {
        // A RecyclerView only creates its rows when laid out, so the tree is measured and laid out
        // at 720 by 1280 before searching; each call repeats this, so rows added since the last
        // call are found too.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches case-insensitive substrings, so Leave would also match a text
        // such as Leave request.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Keeps only views that are shown and whose whole text equals the given text exactly.
        found.removeIf(v -> !v.isShown() || !text.contentEquals(((TextView) v).getText()));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The row count that an adapter's notices announce, from its count now. */
    private static int[] announcedRows(RecyclerView.Adapter<?> rows) {
        // Starts from the adapter's current count, then follows its notices; the returned array
        // keeps changing after this method returns.
        int[] announced = {rows.getItemCount()};
        // Only insert and remove notices change the tally; a whole-set change notice leaves it as
        // it was, so the tally then stops matching the real count.
        rows.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                announced[0] += count;
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                announced[0] -= count;
            }
        });
        return announced;
    }

    @Test
    public void aSecondPageOfApprovalsIsAnnouncedRowForRow() {
        // Starts with one approval, and the adapter's count starts at whatever it reports for that
        // one approval.
        ApprovalListAdapter approvals = new ApprovalListAdapter(RuntimeEnvironment.getApplication(), "processing",
                new ArrayList<>(List.of(new ApprovalListBean.WorkflowlistBean<>())));
        int[] announced = announcedRows(approvals);
        approvals.addData(List.of(new ApprovalListBean.WorkflowlistBean<>(), new ApprovalListBean.WorkflowlistBean<>()));
        // Three approvals give four rows, one more than the number of approvals.
        assertEquals(4, approvals.getItemCount());
        // The insert notices must add up to the same four rows, so the list shows each row once.
        assertEquals(4, announced[0]);
    }

    @Test
    public void approvalsBackAfterAnEmptyRefreshAreShown() {
        // Opens the started-by-me list, whose first fragment holds the approvals.
        ApprovalMangerActivity lists = Robolectric.buildActivity(ApprovalMangerActivity.class,
                new Intent().putExtra("EXTRA_APPROVAL_TYPE", "created")).setup().get();
        ApprovalListFragment page = (ApprovalListFragment) lists.getSupportFragmentManager().getFragments().get(0);
        // A full list, then an empty refresh, then a full list again: the last load must make the
        // list visible once more after the empty one.
        page.initAdapter(new ArrayList<>(List.of(new ApprovalListBean.WorkflowlistBean<>())));
        page.initAdapter(new ArrayList<>());
        page.initAdapter(new ArrayList<>(List.of(new ApprovalListBean.WorkflowlistBean<>())));
        assertEquals(View.VISIBLE, lists.findViewById(R.id.rv_approval_list).getVisibility());
    }

    @Test
    public void aSingleApproverRemovedGivesBackTheAddSlot() {
        // Starts with no approvers, using the adapter's limit argument of 1.
        EditableUserAvatarAdapter approvers = new EditableUserAvatarAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(), 1, true);
        User bob = new User();
        // Bob is added before the observer is registered, so the tally starts from the count with
        // him in the list.
        approvers.addSomeUsers(List.of(bob));
        int[] announced = announcedRows(approvers);
        approvers.deleteItemByPosition(bob);
        // After bob is removed, one row remains, the slot for adding an approver.
        assertEquals(1, approvers.getItemCount());
        // The notices must add up to that single row as well.
        assertEquals(1, announced[0]);
    }

    @Test
    public void anAttachmentListedTwiceShowsOneRow() {
        // The same attachment, with the same name and URL, is listed twice.
        Akeychat.AttachmentInfo plan = Akeychat.AttachmentInfo.newBuilder().setAttachmentName("plan.pdf")
                .setAttachmentUrl("https://127.0.0.1/files/plan").build();
        FileTransmissionAdapter files = new FileTransmissionAdapter(RuntimeEnvironment.getApplication());
        files.initData(List.of(plan, plan), null);
        // initData drops the repeat, leaving a single row.
        assertEquals(1, files.getItemCount());
    }

    /**
     * Lets a call that throws checked exceptions run inside a lambda that cannot throw them,
     * rethrowing any failure as IllegalStateException.
     */
    private static String call(java.util.concurrent.Callable<String> c) {
        try {
            return c.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aliceAcceptsBobsRequestAndTheServerKeepsItAnUnknownOneIsRefused() throws Exception {
        // Bob starts a leave request naming alice as approver, before her workspace opens.
        bobStarts("{\"reason\":\"dentist\",\"approvers\":\"alice\"}");

        FragmentActivity main = workspaceTab();
        ((View) shown(main.getWindow().getDecorView(), main.getString(R.string.approved_by_me)).getParent()).performClick();
        // The click on Approved by me started the list screen; it is built from that intent.
        ApprovalMangerActivity lists = Robolectric.buildActivity(ApprovalMangerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView processing = lists.findViewById(R.id.rv_approval_list);
        // Waits until the processing list shows at least one row.
        StandInAccount.await(() -> processing.getChildCount() > 0);
        View row = processing.getChildAt(0);
        // Opening the row starts the details screen, carrying the workflow id as an extra.
        row.performClick();
        Intent open = shadowOf(lists).getNextStartedActivity();
        assertEquals(ApprovalDetailsActivity.class.getName(), open.getComponent().getClassName());

        ApprovalDetailsActivity details = Robolectric.buildActivity(ApprovalDetailsActivity.class, open).setup().get();
        View agree = details.findViewById(R.id.btnAgree);
        // The agree button only becomes visible once the details have loaded.
        StandInAccount.await(agree::isShown);
        agree.performClick();
        // Agreeing does not decide yet; it opens the opinion screen for a reason.
        Intent opinion = shadowOf(details).getNextStartedActivity();
        assertEquals(ApprovalOpinionActivity.class.getName(), opinion.getComponent().getClassName());

        ApprovalOpinionActivity decide = Robolectric.buildActivity(ApprovalOpinionActivity.class, opinion).setup().get();
        ((EditText) decide.findViewById(R.id.mETReason)).setText("get well");
        decide.findViewById(R.id.btnAgree).performClick();
        // The opinion screen finishes once the decision has been sent.
        StandInAccount.await(decide::isFinishing);

        String base = AppConfigManager.getInstance().getBaseURL();
        // A separate API client reads the workflow back from the server, so what is checked is the
        // stored state and not the screen.
        ApprovalDetailsBean kept = new ApiClientFactory(base, true, false).getAKAPI()
                .getApprovalDetails(open.getStringExtra("workflowidBundleKey"), true).blockingFirst();
        assertEquals("accepted", kept.getWorkflow().getStatus());
        // The second op record, at index 1, holds alice's reason.
        assertEquals("get well", kept.getWorkflow().getOpRecord().get(1).getReason());

        // Clears earlier toasts so the wait below only sees the one for the unknown workflow.
        ShadowToast.reset();
        // Opens details for id 9999, which the service does not know.
        Robolectric.buildActivity(ApprovalDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), ApprovalDetailsActivity.class)
                .putExtra("workflowidBundleKey", "9999").putExtra("EXTRA_APPROVAL_TYPE", "processing")).setup();
        StandInAccount.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The service's refusal is shown as a toast with its own message text.
        assertEquals("no such workflow", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFormsPickerReturnsTheValuePickedAnUnknownFieldClosesIt() throws Exception {
        // The @Before method only waits for leave, so trip is awaited separately here.
        StandInAccount.await(() -> WorkflowManager.Companion.getInstance().getBaseWorkflowById("trip") != null);
        WorkflowApplyActivity form = Robolectric.buildActivity(WorkflowApplyActivity.class, new Intent()
                .putExtra("purpose", "trip")).setup().get();
        // tv_2 shows the trip's select field and opens the value picker for a result.
        TextView by = form.findViewById(R.id.tv_2);
        by.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        WorkflowSelectActivity picker = Robolectric.buildActivity(WorkflowSelectActivity.class, pick.intent).setup().get();
        RecyclerView values = picker.findViewById(R.id.rv);
        // One row for each of the two select values.
        assertEquals(2, values.getChildCount());
        // The second row is Train.
        values.getChildAt(1).performClick();
        // Relays the picker's result code and intent back to the form, as the system would.
        shadowOf(form).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The form's field now shows the picked value.
        assertEquals("Train", by.getText().toString());

        // The same picker intent with an unknown field id makes the picker close itself at once.
        WorkflowSelectActivity unknown = Robolectric.buildActivity(WorkflowSelectActivity.class, new Intent(pick.intent)
                .putExtra(AppConstants.passBaseId, "nothing")).setup().get();
        assertEquals(true, unknown.isFinishing());
        // Closed this way, it returns RESULT_CANCELED, so the form's field stays unchanged.
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(unknown).getResultCode());
    }
}
