package ak.im.ui.activity;

import static im.sdk.manager.StandInAccount.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.db.ShadowSQLCipherConnection;
import app.im.R;
import im.sdk.manager.StandInAccount;
import im.utils.FileUtil;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServers;
import standin.http.AccountApplyApi;

/**
 * Applying for an account, from the login screen's entry: the form asks the app service for an SMS code, takes the three photos
 * with the camera, sends the application with the code and then opens the query screen, which
 * lists the application's status from the server. The remark row opens the text input screen:
 * the remark typed comes back to the form; one over 100 characters is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class AccountApplyTest {
    @Rule
    public final StandInAccount device = StandInAccount.rule(started -> started);
    private StandInServers servers;

    @Before
    public void chosenServer() throws Exception {
        servers = device.servers;
        device.online(servers.api.port());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps the view, then the popup's first button ("male" or "take a photo"). */
    private static void tapThenFirstChoice(Activity a, int id) {
        a.findViewById(id).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_1).performClick();
    }

    /** Takes a photo with the camera the form started: writes an image where it asked, answers OK. */
    private static void photo(AccountApplyActivity form, int slot) throws Exception {
        tapThenFirstChoice(form, slot);
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera writes the photo to the file the form's provider address names
        try (OutputStream o = new FileOutputStream(new File(FileUtil.getGlobalCachePath(), out.getLastPathSegment()))) {
            Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, o);
        }
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        View added = form.findViewById(slot == R.id.iv_id_front ? R.id.tv_add_id_front
                : slot == R.id.iv_id_back ? R.id.tv_add_id_back : R.id.tv_add_org_certify);
        await(() -> added.getVisibility() == View.GONE);
    }

    /** The form the login screen's "Apply for an account" opens. */
    private static AccountApplyActivity applyForm() throws Exception {
        return Robolectric.buildActivity(AccountApplyActivity.class,
                AKeyLauncherActivityTest.entry(R.id.launcher_account_apply, AccountApplyActivity.class)).setup().get();
    }

    /** The form filled for the phone and name, once the app service has sent its SMS code. */
    private AccountApplyActivity filled(String phone, String name) throws Exception {
        AccountApplyActivity form = applyForm();
        type(form, R.id.account_txt, phone);
        form.findViewById(R.id.get_sms_code_txt).performClick();
        await(() -> !servers.applications.sent.isEmpty());
        type(form, R.id.pwd_txt, "secret12");
        type(form, R.id.nickname_edit_txt, name);
        tapThenFirstChoice(form, R.id.tv_gander_choose);
        type(form, R.id.et_id_no, "11010519491231002X");
        type(form, R.id.et_org_name, "Example Ltd");
        photo(form, R.id.iv_id_front);
        photo(form, R.id.iv_id_back);
        photo(form, R.id.iv_org_certify);
        return form;
    }

    @Test
    public void theApplicationIsSentWithTheSmsCodeAndItsStatusQueried() throws Exception {
        AccountApplyActivity form = filled("13800000081", "张三");
        String[] sms = servers.applications.sent.get(0).split(" ");
        assertEquals("13800000081", sms[0]);
        type(form, R.id.verify_code_edit_text, sms[1]);
        // sent only once the code from the SMS is typed (a wrong one is refused by the server)
        form.findViewById(R.id.btn_commit_apply).performClick();
        await(form::isFinishing);
        AccountApplyApi.Application filed = servers.applications.applications.get(0);
        assertEquals("张三", filed.name);
        assertEquals(3, filed.images);

        Intent query = shadowOf(form).getNextStartedActivity();
        assertEquals(QueryApplyActivity.class.getName(), query.getComponent().getClassName());
        QueryApplyActivity status = Robolectric.buildActivity(QueryApplyActivity.class, query).setup().get();
        RecyclerView list = status.findViewById(R.id.rv_apply_info);
        await(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.tv_applicant)).getText().toString().contains("张三"));
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.tv_status)).getText().length() > 0);
    }

    @Test
    public void aWrongCodeIsRefusedAndNothingIsFiled() throws Exception {
        AccountApplyActivity form = filled("13800000082", "李四");
        type(form, R.id.verify_code_edit_text, servers.applications.sent.get(0).endsWith(" 000000") ? "111111" : "000000");
        ShadowToast.reset();
        form.findViewById(R.id.btn_commit_apply).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(servers.applications.applications.isEmpty());
        assertTrue(!form.isFinishing());
    }

    @Test
    public void theRemarkTypedComesBackToTheFormAnOverlongOneIsRefused() throws Exception {
        AccountApplyActivity form = applyForm();
        form.findViewById(R.id.et_remark).performClick();
        Intent open = shadowOf(form).getNextStartedActivity();
        InputContentActivity input = Robolectric.buildActivity(InputContentActivity.class, open).setup().get();
        EditText text = input.findViewById(R.id.input_txt);

        text.setText("x".repeat(101));
        input.findViewById(R.id.input_cfm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(input.isFinishing());
        assertEquals(input.getString(app.im.StringResourceIds.apply_info_remark_overflow_hint, 101), ShadowToast.getTextOfLatestToast());

        text.setText("from the sales team");
        input.findViewById(R.id.input_cfm_btn).performClick();
        shadowOf(form).receiveResult(open, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        assertEquals("from the sales team", ((TextView) form.findViewById(R.id.et_remark)).getText().toString());
    }
}
