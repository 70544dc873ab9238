/*
 * Edits either the current user's akey id (type 0) or a group's akey id (type 1), with the mode
 * taken from the "set_akey_id_type_key" extra. onConfirmClicked checks for empty input, an
 * unchanged own id and the format rule, then asks for confirmation. onConfirmDialogOk then either
 * runs SetAkeyIdTask for the user and returns the id as the activity result, or posts a
 * GroupIdModifyEvent. onEventAsync handles that event on a background thread and posts an
 * AkeyIdModifyEvent, which the main thread uses to finish or to show the error. EventBus
 * registration spans init to onDestroy, and a security-mode receiver registered on resume restyles
 * the header.
 */
package ak.im.ui.activity;

import app.im.StringResourceIds;
import ak.im.module.AKTextLengthInputFilter;
import ak.im.module.Group;
import ak.im.module.User;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.GroupManager;
import app.im.AppConstants;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;
import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.task.SetAkeyIdTask;

import app.event.GroupIdModifyEvent;
import app.event.AkeyIdModifyEvent;

import app.callback.ResultCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.config.AppConfig;

public class ModifyAsimIdActivity extends SwipeBackActivity {
    private TextView titleView = null;
    private EditText idEditText = null;
    private TextView hintView;
    private View confirmButton = null;
    /**
     * Set in onConfirmClicked and read later by onConfirmDialogOk, so it holds the text that
     * passed validation.
     */
    private String newId = null;
    /**
     * Holds the current user's JID in mode 0 or the group key from the intent in mode 1; it is
     * passed to SetAkeyIdTask or used to look up the group.
     */
    private String targetId = null;
    /**
     * 0 edits the user's own id and 1 a group's; a missing extra falls back to 0.
     */
    private int idType = 0;

    private void init(){
        // Registered first, so group results posted through EventBus reach this instance;
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        if (intent != null) {
            idType = intent.getIntExtra("set_akey_id_type_key", 0);
        }

        hintView = findViewById(ResourceIds.asimid_hint);
        final AppConfig appConfig = AppConfig.INSTANCE;
        int idMin = appConfig.akeyidMin();
        int idMax = appConfig.akeyidMax();
        if (idType == 0) {
            targetId = UserManager.getInstance().getUserMe().getJID();
            String idRange = idMin + "-" + idMax;
            StringBuilder strBuilder = new StringBuilder();
            strBuilder.append(ResourceUtils.getString( this.context, StringResourceIds.modify_asim_id_hint, idRange));
            hintView.setText(strBuilder.toString());
        } else if (idType == 1) {
            // Reached only when the intent is present, since idType 1 can come only from its
            // extra.
            targetId = intent.getStringExtra("set_akey_id_group_key");
        }
        titleView = findViewById(ResourceIds.title_back_me_btn);
        titleView.setOnClickListener(this::onBackClicked);
        idEditText = findViewById(ResourceIds.modify_asim_id_txt);
        TextView editHintView = findViewById(ResourceIds.tv_et_hint);

        if (idType == 0) {
            titleView.setText(ResourceUtils.getString( this.context, StringResourceIds.asimid));
            UserManager um =UserManager.getInstance();
            User me = um.getUserMe();
            if (me != null && !TextUtils.isEmpty(me.getAkeyId())) {
                idEditText.setText(me.getAkeyId());
                idEditText.setSelection(me.getAkeyId().length());
            }
            // Caps input at idMax characters, the same upper bound checkIdFormat allows in this
            // mode.
            idEditText.setFilters(new InputFilter[]{
                    new AKTextLengthInputFilter(idMax,
                            ResourceUtils.getString( this.context, StringResourceIds.code_login_11, idMax))
            });
            editHintView.setText(ResourceUtils.getString( this.context, StringResourceIds.asimid_modify_hint));
            hintView.setVisibility(View.VISIBLE);
        } else if (idType == 1) {
            titleView.setText(ResourceUtils.getString( this.context, StringResourceIds.group_akey_id));
            idEditText.setHint(ResourceUtils.getString( this.context, StringResourceIds.modify_group_akey_id_hint));
            idEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            // Matches the 20-char maximum of the group rule in checkIdFormat.
            int idMaxLength = 20;
            idEditText.setFilters(new InputFilter[]{
                    new AKTextLengthInputFilter(idMaxLength,
                            ResourceUtils.getString( this.context,
                                    StringResourceIds.code_login_11,
                                    idMaxLength))
            });
            editHintView.setText(ResourceUtils.getString( this.context, StringResourceIds.group_id_modify_hint));
        }
        confirmButton = findViewById(ResourceIds.modify_asim_cfm_btn);
        // Replaces the onBackClicked listener set above, so tapping the title returns
        // RESULT_CANCELED.
        titleView.setOnClickListener(this::onCancelClicked);
        confirmButton.setOnClickListener(this::onConfirmClicked);
        // Posted, so focus moves to the confirm button once the view is laid out.
        confirmButton.post(this::focusEditText);
    }

    /**
     * 验证 新的asimid格式 合法性
     */
    private boolean checkIdFormat(String asimId){
        String idRange;
        String idHint;
        String validRule;
        final AppConfig appConfig = AppConfig.INSTANCE;
        int idMin = appConfig.akeyidMin();
        int idMax = appConfig.akeyidMax();
        idRange = idMin + "-" + idMax;
        final StringBuilder strBuilder = new StringBuilder();
        strBuilder.setLength(0);
        strBuilder.append(ResourceUtils.getString( this.context, StringResourceIds.modify_asim_id_hint, idRange));
        // Resets the hint to the user-id range wording in both modes before matching.
        hintView.setText(strBuilder.toString());
        if (idType == 1) {
            int idMinLength = 4;
            int idMaxLength = 20;
            // Group ids are 4 to 20 letters and digits with at least one of each; "ab12" passes,
            // while "abcd" and "1234" fail.
            validRule = "^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{"+idMinLength+","+idMaxLength+"}$";
            idHint = ResourceUtils.getString( this.context, StringResourceIds.modify_group_akey_id_hint);
        } else {
            // User ids start with a letter followed by idMin-1 to idMax-1 letters, digits, '.',
            // '_' or '@', so the whole id is idMin to idMax long; an id starting with a digit
            // never passes.
            validRule = "^[a-zA-Z][A-Za-z0-9._@]{"+(idMin-1)+","+(idMax-1)+"}$";
            idHint = ResourceUtils.getString( this.context, StringResourceIds.modify_asim_id_hint, idRange);
        }
        if (asimId.matches(validRule)) {
            hintView.setTextColor(getResources().getColor(ColorRes2.gray_99));
            return true;
        } else {
            // On failure the mode's hint is toasted and the hint line turns red; a later success
            // turns it back to gray.
            this.getIBaseActivity().showToast(idHint);
            hintView.setTextColor(getResources().getColor(ColorRes2.red));
            return false;
        }
    }

    /**
     * 请求修改asimid
     */
    private void requestModifyId(String newId){
        new SetAkeyIdTask(targetId, newId, context, new ResultCallback() {
            @Override
            public void fail(int errorCode, String errorMsg) {
                // Failures with code 0 are silent; any other code shows the message as a toast.
                if (errorCode != 0) {
                    Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void success() {
                Intent intent = new Intent();
                intent.putExtra("modify_asim_id", newId);
                // The caller reads the new id from "modify_asim_id".
                setResult(RESULT_OK, intent);
                finish();
            }
        }).execute();
    }

    private BroadcastReceiver securityModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AppConstants.auKeyStatusUpdateAction.equals(action)) {
                refreshTitleStyle();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back press and cancel both return RESULT_CANCELED with an empty intent.
        Intent data = new Intent();
        this.setResult(RESULT_CANCELED, data);
        this.finish();
    }

    private void onBackClicked(View view) {
        this.finish();
    }

    private void onCancelClicked(View view) {
        Intent data = new Intent();
        this.setResult(RESULT_CANCELED, data);
        this.finish();
    }

    /**
     * 确认修改dialog OK按钮的点击响应
     */
    private void onConfirmDialogOk(View view){
        this.getIBaseActivity().dismissAlertDialog();
        // The progress dialog stays open until the AkeyIdModifyEvent handler finishes the screen
        // or dismisses it.
        if (idType == 1) {
            getIBaseActivity().showPGDialog(ResourceUtils.getString( this.context, StringResourceIds.setting_group_akey_id));
            EventBusHelper.sendEvent(new GroupIdModifyEvent(targetId, newId));
        } else {
            requestModifyId(newId);
        }
    }

    private void onConfirmClicked(View view) {
        // Hides the keyboard for whichever view has focus before validating.
        View v = this.getCurrentFocus();
        this.getIBaseActivity().closeInput(v);

        String hint;
        String prompt;
        if (idType == 1) {
            hint = ResourceUtils.getString( this.context, StringResourceIds.group_akey_id);
            prompt = ResourceUtils.getString( this.context, StringResourceIds.set_group_akey_id);
        } else {
            hint = ResourceUtils.getString( this.context, StringResourceIds.asimid);
            prompt = ResourceUtils.getString( this.context, StringResourceIds.set_asimId_tips);
        }
        // Returns early when AkeyChatUtils.isEmpty reports the field empty; the mode's label is
        // passed along.
        if (AkeyChatUtils.isEmpty(idEditText, hint)) {
            return;
        }
        newId = idEditText.getText().toString();
        // In own-id mode the new id is compared with the current user's akey id. A match closes the
        // screen without any request.
        if (idType == 0 && newId.equals(UserManager.getInstance().getUserMe().getAkeyId())) {
            finish();
            return;
        }

        if (!checkIdFormat(newId)) {
            return;
        }
        // Nothing is sent until the user confirms; onConfirmDialogOk then uses newId.
        this.getIBaseActivity().showAlertDialog(prompt, this::onConfirmDialogOk);
    }

    private void focusEditText() {
        confirmButton.requestFocus();
    }

    private void refreshTitleStyle() {
        View v = findViewById(ResourceIds.main_head_modify);
        // Header styling depends on the security mode string "running_switch_on" and is refreshed
        // on resume and on each status broadcast.
        if ("running_switch_on".equals(AKeyManager.getInstance().getSecMode())) {
            v.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            titleView.setBackgroundResource(DrawableResources2.sec_title_selector);
        } else {
            v.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            titleView.setBackgroundResource(DrawableResources2.unsec_title_selector);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setContentView(ResourceIds2.modify_asimid_layout_activity);
        init();
    }

    @Override
    protected void onDestroy() {
        // Closes any progress dialog still open from a group update before unregistering.
        getIBaseActivity().dismissPGDialog();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    //在后台线程向服务器更新群组akeyid
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(GroupIdModifyEvent event){
        // Runs on an EventBus background thread; the group is looked up by the key in targetId,
        // and the server's result string is posted back as an AkeyIdModifyEvent.
        Group group = GroupManager.getInstance().getGroupBySimpleName(event.group);
        String result= GroupManager.getInstance().updateGroupInfoToServer(group,
                new String[]{"akeyid"},
                new String[]{event.newId});
        EventBus.getDefault().post(new AkeyIdModifyEvent(result, event.newId, event.group));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AkeyIdModifyEvent event){
        String result = event.result;
        // Only the exact string "success" closes the screen; any other result keeps it open.
        if ("success".equals(result)){
            finish();
        } else {
            getIBaseActivity().dismissPGDialog();
            // Results that are null or at most 4 chars long only dismiss the progress dialog, with
            // no toast.
            if (result != null && result.length() > 4)
                getIBaseActivity().showToast(event.result);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered on every resume and unregistered in onStop.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConstants.auKeyStatusUpdateAction);
        AkeyChatUtils.registerNewReceiver(this, securityModeReceiver, intentFilter);
        refreshTitleStyle();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(securityModeReceiver);
    }
}
