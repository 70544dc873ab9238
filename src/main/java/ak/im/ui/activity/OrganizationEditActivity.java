/*
 * Edits the user's organization, department and duty, then either saves them locally or sends them
 * to the server, depending on the "purpose" intent extra. init prefills the fields from the
 * current user and wires the listeners. The confirm button is throttled to one click per second.
 * Tapping the organization text opens OrganizationSelectActivity, whose TYPE_SELECT OrgEvent
 * arrives in onEventMainThread and replaces orgId. onConfirmClick checks field lengths and then
 * stores to preferences or calls updateUserPublicInfoWithRX. Both paths end in notifyOrgUpdated,
 * which posts a TYPE_EDIT OrgEvent and finishes. The title colors follow AKeyManager.isSecurity()
 * and are reapplied on resume and on a key-status broadcast.
 */
package ak.im.ui.activity;

import app.im.StringResourceIds;
import ak.im.module.OrganizationBean;
import ak.im.module.User;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.EnterpriseManager;
import app.im.AppConstants;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import rx.RxObserver;

import app.event.OrgEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.jakewharton.rxbinding2.view.RxView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.ui.callback.SoftKeyboardListener;

import app.display.OrgDepartmentManager;

public class OrganizationEditActivity extends SwipeBackActivity {

    private Button confirmButton = null;
    private TextView selectOrgText = null;
    private TextView orgHintView;

    private EditText departmentText = null;
    private EditText dutyText = null;//职务编辑框

    /**
     * Only "set_department" and "select_department_for_signup" make confirm do anything; with any
     * other value, or null, confirm stops after the length checks.
     */
    private String purpose;
    private SharedPreferences prefs;
    TextView jctHintView;
    private String orgName;
    /**
     * Comes from the current user in set_department mode, or from the org picked in
     * OrganizationSelectActivity; the server update parses it as a long.
     */
    private String orgId;
    private String group;

    /**
     * mId comes from the orgId field, not from a parameter, so it reflects the latest picker
     * selection. TYPE_EDIT lets listeners that check the type, such as onEventMainThread below,
     * ignore this event.
     */
    final void notifyOrgUpdated(String departmentDisplayName,String department,String duty) {
        OrganizationBean ob = new OrganizationBean();
        ob.mDepartment = departmentDisplayName;
        ob.mId = orgId;
        ob.mGroup = department;
        OrgEvent oe = new OrgEvent(ob,duty);
        oe.type = OrgEvent.TYPE_EDIT;
        EventBusHelper.sendEvent(oe);
        finish();
    }

    /**
     * Records which field was touched last: 1 for department, 2 for duty, 0 until either is
     * touched.
     */
    int touchMode = 0;

    /**
     * Returning false leaves the touch unconsumed, so the EditText still takes focus and places
     * the cursor.
     */
    private boolean onDepartmentTouch(View v, MotionEvent event) {
        touchMode = 1;
        hideJctHint();
        return false;
    }

    private boolean onDutyTouch(View v, MotionEvent event) {
        touchMode = 2;
        hideJctHint();
        return false;
    }
    private void onSelectOrgClick(View v){
        Intent intent = new Intent(this,OrganizationSelectActivity.class);
        startActivity(intent);
    }

    private TextView titleBackView = null;

    private void onBackClick(View v) {
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * Department and duty are trimmed, but the organization display name is taken as shown. A
     * field passes if it is empty or at most 48 characters long. For example, a 50-character
     * department shows the org_txt_size_nothing toast formatted with 50 and returns before
     * anything is saved or sent.
     */
    private void onConfirmClick(Object o) {
        String departmentDisplayName = selectOrgText.getText().toString();
        String department = departmentText.getText().toString().trim();
        String duty = dutyText.getText().toString().trim();
        if (!TextUtils.isEmpty(department) && department.length() > 48) {
            getIBaseActivity().showToast(String.format(
                    ResourceUtils.getString(context, StringResourceIds.org_txt_size_nothing), department.length()));
            return;
        }
        if (!TextUtils.isEmpty(duty) && duty.length() > 48) {
            getIBaseActivity().showToast(String.format(
                    ResourceUtils.getString(context, StringResourceIds.duty_txt_size_nothing), duty.length()));
            return;
        }
        // In signup mode nothing goes to the server; the display name, orgId and department are
        // written to the "simple_data" preferences, and duty travels only in the event.
        if ("select_department_for_signup".equals(purpose)) {
            prefs.edit().putString("simple_data_app_org_key",
                    departmentDisplayName).apply();
            prefs.edit().putString("simple_data_app_org_id_key",
                    orgId).apply();
            prefs.edit().putString("simple_data_department_key",
                    department).apply();
            notifyOrgUpdated(departmentDisplayName,department,duty);
        } else if ("set_department".equals(purpose)) {
            // Without an org id the screen closes as cancelled and no request is made.
            if (StringUtils.isEmptyString(orgId)) {
                setResult(RESULT_CANCELED,new Intent());
                finish();
                return;
            }
            // Long.parseLong throws NumberFormatException if orgId is not a decimal long; this
            // happens before the progress dialog appears.
            Map<Integer,Object> userUpdateMap = new HashMap<>();
            userUpdateMap.put(20,
                    Long.parseLong(orgId));
            userUpdateMap.put(21,
                    department);
            userUpdateMap.put(22,
                    duty);
            // This dialog is hidden by OrgInfoUpdateObserver on error or completion, and again in
            // onDestroy.
            getIBaseActivity().showPGDialog(ResourceUtils.getString(context, StringResourceIds.updating_org_info));
            // The request runs on the io scheduler, and the results are delivered on the main
            // thread because the observer touches views and finishes the activity.
            UserManager.getInstance().updateUserPublicInfoWithRX(userUpdateMap)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new OrgInfoUpdateObserver(this,departmentDisplayName,department,duty));
        }

    }

    @Override
    public void onBackPressed() {
        // Hardware back gives the same cancelled result as the title back button.
        setResult(Activity.RESULT_CANCELED, new Intent());
        super.onBackPressed();
    }

    private void hideJctHint() {
        jctHintView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, so it comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds2.organization_edit_layout);
        init();
    }

    private void applyTitleTheme(){
        View titleView = findViewById(ResourceIds.main_head);
        if(AKeyManager.isSecurity()){
            titleView.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            titleBackView.setBackgroundResource(DrawableResources2.sec_title_selector);
        }else{
            titleView.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            titleBackView.setBackgroundResource(DrawableResources2.unsec_title_selector);
        }
    }

    /**
     * The keyboard listener is registered before jctHintView is looked up; it reads the field only
     * when the keyboard closes. Touching or editing either field also hides that hint.
     */
    protected void init() {

        titleBackView = findViewById(ResourceIds.tv_title_back);
        selectOrgText = findViewById(ResourceIds.select_organization_txt);
        orgHintView = findViewById(ResourceIds.tv_select_organization_hint);
        prefs = getSharedPreferences("simple_data", Context.MODE_PRIVATE);
        Intent i = getIntent();
        if(i != null){
            purpose = i.getStringExtra("purpose");
        }
        getIBaseActivity().registerSoftKeyboardListener(new SoftKeyboardListener() {
            @Override
            public void softKeyboardOpen() {

            }

            @Override
            public void softKeyboardClose() {
                jctHintView.setVisibility(View.GONE);
            }
        });
        jctHintView = findViewById(ResourceIds.tv_jct_hint);
        departmentText = findViewById(ResourceIds.department_txt);
        departmentText.setOnTouchListener(this::onDepartmentTouch);
        departmentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                hideJctHint();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                hideJctHint();
            }

            @Override
            public void afterTextChanged(Editable s) {
                hideJctHint();
            }
        });
        dutyText = findViewById(ResourceIds.duty_txt);
        dutyText.setOnTouchListener(this::onDutyTouch);
        dutyText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                hideJctHint();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                hideJctHint();
            }

            @Override
            public void afterTextChanged(Editable s) {
                hideJctHint();
            }
        });
        // In set_department mode the organization, department and org id are read from the current
        // user; getmDepartment() is turned into a string by concatenating it with an empty string.
        if(!TextUtils.isEmpty(purpose) && "set_department".equals(purpose)){
            User selfUser = UserManager.getInstance().getUserMe();
            if(selfUser != null) {
                String orgName = selfUser.getDetailOrgName();
                String department = selfUser.getmGroup();
                String orgId = selfUser.getmDepartment()+"";
                this.orgName = orgName;
                this.group = department;
                this.orgId = orgId;
                selectOrgText.setText(orgName);
                if(!TextUtils.isEmpty(department)) {
                    departmentText.setText(department);
                    // Moves the cursor to the end of the prefilled text.
                    departmentText.setSelection(department.length());
                }
            }
        }else{
            if(!TextUtils.isEmpty(orgName)){
                selectOrgText.setText(orgName);
            }
        }
        // Duty is prefilled for every purpose; a null duty leaves the field empty.
        User me = UserManager.getInstance().getUserMe();
        String duty = me != null ? me.getDuty() : null;
        dutyText.setText(duty);
        selectOrgText.setOnClickListener(this::onSelectOrgClick);
        // group is assigned only in the set_department branch above, so this repeats that prefill.
        if(!TextUtils.isEmpty(group)) {
            departmentText.setText(group);
            departmentText.setSelection(group.length());
        }
        confirmButton = findViewById(ResourceIds.input_cfm_btn);

        titleBackView.setOnClickListener(this::onBackClick);
        // throttleFirst passes only the first click in each 1000 ms window, so a double tap does
        // not submit twice.
        RxView.clicks(confirmButton).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(this::onConfirmClick);
        // Registration is needed for onEventMainThread; it is undone in onDestroy.
        EventBus.getDefault().register(this);
        // When the picker is not hidden, it starts visible and the server query then decides: a
        // non-empty list keeps it shown, and an empty or null list hides it.
        if (OrgDepartmentManager.hideOrg()){
            selectOrgText.setVisibility(View.GONE);
            orgHintView.setVisibility(View.GONE);
        }else {
            selectOrgText.setVisibility(View.VISIBLE);
            orgHintView.setVisibility(View.VISIBLE);
            EnterpriseManager.getInstance().queryOrganizationFromServer()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe( new RxObserver(){

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onNext(Object o) {
                            // The raw ArrayList cast makes Java pick the typed overload below, not
                            // this method again.
                            onNext((ArrayList) o);
                        }

                        public void onNext(ArrayList<OrganizationBean> organizationBeans) {
                            if (organizationBeans != null && organizationBeans.size() > 0) {
                                selectOrgText.setVisibility(View.VISIBLE);
                                orgHintView.setVisibility(View.VISIBLE);
                            } else {
                                selectOrgText.setVisibility(View.GONE);
                                orgHintView.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Hides any progress dialog left from an update still in flight when the screen closes.
        getIBaseActivity().dismissPGDialog();
        super.onDestroy();
    }

    /**
     * MAIN mode delivers the event on the UI thread, so the text can be set directly. Only
     * TYPE_SELECT events with a non-null organization are applied. Only orgId and the shown name
     * change; department and duty keep what the user typed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OrgEvent orgEvent){
        OrganizationBean r = orgEvent.organization;
        if(r == null){
            Log.w("OrganizationEditActivity","illegal org bean");
            return;
        }
        if(orgEvent.type != OrgEvent.TYPE_SELECT){
            Log.w("OrganizationEditActivity","not my event");
            return;
        }
        orgId = r.mId;
        selectOrgText.setText(r.getDetailOrgName());
    }
    /**
     * Re-themes the title when the key status changes while the screen is in front.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(AppConstants.auKeyStatusUpdateAction.equals(action)){
                applyTitleTheme();
            }
        }
    };
    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is active only while the
        // activity is resumed.
        unregisterReceiver(actionReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter iff = new IntentFilter();
        iff.addAction(AppConstants.auKeyStatusUpdateAction);
        AkeyChatUtils.registerNewReceiver(this,actionReceiver,iff);
        // Reapplied on every resume so that a status change made while paused is shown.
        applyTitleTheme();
    }

}
