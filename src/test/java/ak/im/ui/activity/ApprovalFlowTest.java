package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.ApprovalDetailsBean;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import api.ApiClientFactory;
import app.db.ShadowSQLCipherConnection;
import app.im.R;
import app.im.AppConstants;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.StandInAccount;
import im.sdk.manager.WorkflowManager;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import javax.net.ssl.HttpsURLConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Approvals through the stand-in workflow service: bob starts a leave request naming alice as
 * approver; alice finds it under "approved by me" (processing), opens its details and accepts it
 * with a reason; the server keeps her decision. An unknown workflow shows the server's refusal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class ApprovalFlowTest {
    private StandInAccount alice;

    @Before
    public void aliceSignedIn() throws Exception {
        alice = StandInAccount.start();
        alice.servers.workflows.define("{\"id\":\"leave\",\"name\":\"Leave\",\"fields\":[{\"id\":\"reason\",\"name\":\"Reason\","
                + "\"type\":\"input\",\"inlist\":true},{\"id\":\"approvers\",\"name\":\"Approvers\",\"type\":\"user\",\"multiple\":true}]}");
        alice.servers.workflows.define("{\"id\":\"trip\",\"name\":\"Trip\",\"fields\":[{\"id\":\"by\",\"name\":\"By\",\"type\":\"select\","
                + "\"selectvalue\":[\"Plane\",\"Train\"]}]}");
        alice.logIn();
        StandInAccount.await(() -> WorkflowManager.Companion.getInstance().getBaseWorkflowById("leave") != null);
    }

    @After
    public void stop() {
        alice.stop();
    }

    /** Bob, a plain HTTPS client, starts a workflow. */
    private void bobStarts(String data) throws Exception {
        String query = "workflowdefineid=leave&approvetype=serial&data=" + URLEncoder.encode(data, StandardCharsets.UTF_8);
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://127.0.0.1:" + alice.servers.api.port() + "/app/workflowcreate?" + query).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("X-Access-Token", alice.servers.accounts.issueToken(alice.servers.accounts.find("bob")));
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(new byte[0]);
        }
        assertEquals(200, c.getResponseCode());
        c.getInputStream().readAllBytes();
    }

    @Test
    public void aliceAcceptsBobsRequestAndTheServerKeepsItAnUnknownOneIsRefused() throws Exception {
        bobStarts("{\"reason\":\"dentist\",\"approvers\":[\"alice\"]}");

        ApprovalMangerActivity lists = Robolectric.buildActivity(ApprovalMangerActivity.class, new Intent()
                .putExtra("EXTRA_APPROVAL_TYPE", "my_approval").putExtra("EXTRA_APPROVAL_TYPE_NAME", "Approved by me")).setup().get();
        RecyclerView processing = lists.findViewById(R.id.rv_approval_list);
        StandInAccount.await(() -> processing.getChildCount() > 0);
        View row = processing.getChildAt(0);
        row.performClick();
        Intent open = shadowOf(lists).getNextStartedActivity();
        assertEquals(ApprovalDetailsActivity.class.getName(), open.getComponent().getClassName());

        ApprovalDetailsActivity details = Robolectric.buildActivity(ApprovalDetailsActivity.class, open).setup().get();
        View agree = details.findViewById(R.id.btnAgree);
        StandInAccount.await(agree::isShown);
        agree.performClick();
        Intent opinion = shadowOf(details).getNextStartedActivity();
        assertEquals(ApprovalOpinionActivity.class.getName(), opinion.getComponent().getClassName());

        ApprovalOpinionActivity decide = Robolectric.buildActivity(ApprovalOpinionActivity.class, opinion).setup().get();
        ((EditText) decide.findViewById(R.id.mETReason)).setText("get well");
        decide.findViewById(R.id.btnAgree).performClick();
        StandInAccount.await(decide::isFinishing);

        String base = AppConfigManager.getInstance().getBaseURL();
        ApprovalDetailsBean kept = new ApiClientFactory(base, true, false).getAKAPI()
                .getApprovalDetails(open.getStringExtra("workflowidBundleKey"), true).blockingFirst();
        assertEquals("accepted", kept.getWorkflow().getStatus());
        assertEquals("get well", kept.getWorkflow().getOpRecord().get(1).getReason());

        ShadowToast.reset();
        Robolectric.buildActivity(ApprovalDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), ApprovalDetailsActivity.class)
                .putExtra("workflowidBundleKey", "9999").putExtra("EXTRA_APPROVAL_TYPE", "processing")).setup();
        StandInAccount.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("no such workflow", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFormsPickerReturnsTheValuePickedAnUnknownFieldClosesIt() throws Exception {
        StandInAccount.await(() -> WorkflowManager.Companion.getInstance().getBaseWorkflowById("trip") != null);
        WorkflowApplyActivity form = Robolectric.buildActivity(WorkflowApplyActivity.class, new Intent()
                .putExtra("purpose", "trip")).setup().get();
        TextView by = form.findViewById(R.id.tv_2);
        by.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        WorkflowSelectActivity picker = Robolectric.buildActivity(WorkflowSelectActivity.class, pick.intent).setup().get();
        RecyclerView values = picker.findViewById(R.id.rv);
        assertEquals(2, values.getChildCount());
        values.getChildAt(1).performClick();
        shadowOf(form).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Train", by.getText().toString());

        WorkflowSelectActivity unknown = Robolectric.buildActivity(WorkflowSelectActivity.class, new Intent(pick.intent)
                .putExtra(AppConstants.passBaseId, "nothing")).setup().get();
        assertEquals(true, unknown.isFinishing());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(unknown).getResultCode());
    }
}
