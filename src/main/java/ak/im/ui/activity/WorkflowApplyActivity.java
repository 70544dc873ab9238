/*
 * Builds a workflow form one row at a time as the presenter calls addViewByType, then reads values
 * back and shows errors when the presenter validates. Rows are found through fieldViews by field
 * id and uploaders through uploaders by row. Both maps must be filled before the presenter queries
 * them. Select, department, user and file choices leave the screen and come back through
 * onActivityResult or an EventBus event. pendingValueView and the presenter's current uploader
 * tell these results which row to fill.
 */
package ak.im.ui.activity;

import ak.im.LayoutRes2;
import ak.im.module.AttachField;
import ak.im.module.BaseField;
import ak.im.module.BaseWorkflow;
import ak.im.module.DateTimeField;
import ak.im.module.DepartmentField;
import ak.im.module.InputField;
import ak.im.module.SelectField;
import ak.im.module.TextAreaField;
import ak.im.module.User;
import ak.im.module.UserField;
import app.adapter.EditableUserAvatarAdapter;
import app.attach.RecyclerHolderView;
import app.attach.WorkflowFormView;
import app.contract.AttachmentUploader;
import app.contract.WorkflowEditPresenter;
import app.event.ChooseDepartmentEvent;
import app.im.AppConstants;
import app.im.DrawableResources2;
import app.im.R;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import app.presenter.impl.AttachUploadPresenterImpl;
import app.presenter.impl.WorkflowPresenterImpl;
import im.sdk.manager.AppConfigManager;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.Log;
import im.utils.TimeUtils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Fills in and submits a new workflow of the type in the "purpose" extra (the workflow's base id).
 * The presenter adds one view per field, then the submit view; after a successful submit the
 * details of the new workflow are shown and this screen closes.
 */
public class WorkflowApplyActivity extends SwipeBackActivity implements WorkflowFormView {
    /**
     * Results that arrive under these request codes are routed in onActivityResult; other codes
     * are ignored.
     */
    private static final String TAG = "WorkflowApplyActivity";
    private static final int REQUEST_SELECT_VALUE = 15;
    private static final int REQUEST_SELECT_USERS = 16;
    private static final int REQUEST_PICK_FILE = 13;
    /**
     * Minute precision only; startPickDateTime zeroes the seconds, so the shown text and the
     * stored Long tag agree.
     */
    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm";

    private WorkflowEditPresenter presenter;
    private TextView titleView;
    private ScrollView scrollView;
    private ViewGroup container;
    /** Field id to the view that holds it; "starttime" and "endtime" share one view. */
    private final HashMap<String, ViewGroup> fieldViews = new HashMap<>();
    /**
     * Keyed by the row view of each attachment field; every uploader here is destroyed in
     * onDestroy.
     */
    private final HashMap<ViewGroup, AttachmentUploader> uploaders = new HashMap<>();
    /**
     * Created when the first start or end time field arrives and reused for the other one.
     */
    private ViewGroup timeRangeView;
    /** The value view waiting for a select or department result. */
    private TextView pendingValueView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_workflow_apply);
        titleView = findViewById(ResourceIds.tv_title_back);
        titleView.setOnClickListener(v -> onBackPressed());
        scrollView = findViewById(ResourceIds.sv);
        container = findViewById(ResourceIds.content_layout);
        // Registered here for ChooseDepartmentEvent and unregistered in onDestroy, so department
        // results reach only a live screen.
        EventBusHelper.register(this);
        presenter = new WorkflowPresenterImpl(this);
        String purpose = getIntent().getStringExtra("purpose");
        Log.i(TAG, "apply workflow:" + purpose);
        // The purpose extra is passed as is, even when null; the presenter builds the form by
        // calling back inflateTitle, addViewByType and addSubmitView.
        presenter.initializeViewByType(purpose);
    }

    @Override
    protected void onDestroy() {
        EventBusHelper.unregister(this);
        for (AttachmentUploader uploader : uploaders.values()) {
            uploader.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // If anything has been entered, leaving needs confirming: the positive button dismisses
        // the dialog and finishes, and the negative action is null.
        if (presenter.checkIsInputSmt()) {
            getIBaseActivity().showAlertDialog(getString(R.string.whether_to_abandon_the_application), v -> {
                getIBaseActivity().dismissAlertDialog();
                finish();
            }, null);
        } else {
            finish();
        }
    }

    @Override
    public void inflateTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void addViewByType(BaseWorkflow baseWorkflow, BaseField field) {
        // Both time ids take the shared two-column row rather than a row of their own.
        if (BaseField.ID_START_TIME.equals(field.getId()) || BaseField.ID_END_TIME.equals(field.getId())) {
            addTimeRangeView(field);
        } else {
            generateViewByBaseField(baseWorkflow, field);
        }
    }

    private void addTimeRangeView(BaseField field) {
        // The row is added to the container where the first of the two time fields appears, so
        // that field's position decides where the pair sits.
        if (timeRangeView == null) {
            timeRangeView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.workflow_time_range_item, container, false);
            container.addView(timeRangeView);
        }
        boolean isStart = BaseField.ID_START_TIME.equals(field.getId());
        // Start time uses tv_1 and tv_2 and end time uses tv_3 and tv_4; selectViewValue reads
        // tv_4 only for end time, so these ids must stay in step.
        TextView label = timeRangeView.findViewById(isStart ? ResourceIds.tv_1 : ResourceIds.tv_3);
        TextView value = timeRangeView.findViewById(isStart ? ResourceIds.tv_2 : ResourceIds.tv_4);
        label.setText(labelOf(field));
        value.setHint(getString(StringResourceIds.please_choose_xx, field.getName()));
        value.setOnClickListener(v -> startPickDateTime(value));
        // Both ids map to the same row, so a hint for either field appears in the one tv_hint of
        // that row.
        fieldViews.put(field.getId(), timeRangeView);
    }

    @Override
    public void generateViewByBaseField(BaseWorkflow baseWorkflow, BaseField field) {
        // Inflated with its parent but not attached, so the container's layout params apply; the
        // row is added at the end of the method.
        ViewGroup group = (ViewGroup) LayoutInflater.from(this).inflate(LayoutRes2.workflow_base_item, container, false);
        TextView label = group.findViewById(ResourceIds.tv_1);
        TextView value = group.findViewById(ResourceIds.tv_2);
        EditText input = group.findViewById(R.id.et_input);
        RecyclerView rv = group.findViewById(ResourceIds.rv);
        label.setText(labelOf(field));
        // A field of any other type gets only its label and an empty value view with no click
        // action.
        if (field instanceof InputField) {
            InputField f = (InputField) field;
            showInput(group, value, input, f.getHint(), f.getMaxLen());
        } else if (field instanceof TextAreaField) {
            TextAreaField f = (TextAreaField) field;
            showInput(group, value, input, f.getHint(), f.getMaxLen());
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            input.setSingleLine(false);
        } else if (field instanceof SelectField) {
            value.setHint(getString(StringResourceIds.please_choose_xx, field.getName()));
            value.setOnClickListener(v -> {
                // Only one value view waits at a time; the last one tapped gets the next select or
                // department result.
                pendingValueView = value;
                AkeyChatUtils.startWorkflowSelectActivity(baseWorkflow.getId(), field.getId(), this);
            });
        } else if (field instanceof DepartmentField) {
            value.setHint(getString(StringResourceIds.please_choose_xx, field.getName()));
            value.setOnClickListener(v -> {
                pendingValueView = value;
                AkeyChatUtils.startChooseDepartmentActivity(getIBaseActivity());
            });
        } else if (field instanceof DateTimeField) {
            value.setHint(getString(StringResourceIds.please_choose_xx, field.getName()));
            value.setOnClickListener(v -> startPickDateTime(value));
        } else if (field instanceof UserField) {
            addUserList(rv, (UserField) field);
        } else if (field instanceof AttachField) {
            addAttachList(group, value, rv, (AttachField) field);
        }
        container.addView(group);
        fieldViews.put(field.getId(), group);
    }

    private String labelOf(BaseField field) {
        // A required field named "Reason" is labelled "Reason *".
        return field.isRequired() ? field.getName() + " *" : field.getName();
    }

    private void showInput(ViewGroup group, TextView value, EditText input, String hint, int maxLen) {
        value.setVisibility(View.GONE);
        input.setVisibility(View.VISIBLE);
        input.setHint(hint);
        // the field's error (e.g. required) goes once something is typed into it
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                hideHint(group);
            }
        });
        // A max length of zero or less leaves the input without a length filter.
        if (maxLen > 0) {
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
        }
    }

    private void addUserList(RecyclerView rv, UserField field) {
        // A single-choice field allows 1 user; a multiple field uses its max count, or
        // Integer.MAX_VALUE when that count is zero or less.
        int max = field.isMultiple() ? (field.getMaxCount() > 0 ? field.getMaxCount() : Integer.MAX_VALUE) : 1;
        EditableUserAvatarAdapter adapter = new EditableUserAvatarAdapter(this, new ArrayList<>(), max, true);
        adapter.setAddClick(v -> {
            presenter.prepareForSelectUsers(adapter, field);
            // The picker may add only the remaining slots: max 5 with 2 already chosen allows 3
            // more; the current names go along too.
            AkeyChatUtils.startSelectUserActivity(getIBaseActivity(), adapter.getCurrentUserNameList(),
                    !field.isMultiple(), max - adapter.getMList().size(), null);
        });
        adapter.setDeleteClick(v -> {
            // The delete view carries its User as its tag, so the adapter row and the user's
            // signature area are removed together.
            User user = (User) v.getTag();
            adapter.deleteItemByPosition(user);
            presenter.removeSignatureAreaForUser(user.getName());
        });
        rv.setLayoutManager(new GridLayoutManager(this, 5));
        rv.setAdapter(adapter);
        rv.setVisibility(View.VISIBLE);
    }

    /**
     * The uploader's own list has an add button too; the uploader made last (or whose pick button
     * was pressed last) receives the picked file.
     */
    private void addAttachList(ViewGroup group, TextView value, RecyclerView rv, AttachField field) {
        AttachmentUploader uploader = new AttachUploadPresenterImpl(new RecyclerHolderView() {
            @Override
            public RecyclerView recyclerView() {
                return rv;
            }

            @Override
            public void inflateRecyclerView(RecyclerView.Adapter adapter) {
                rv.setLayoutManager(new LinearLayoutManager(WorkflowApplyActivity.this));
                rv.setAdapter(adapter);
            }
        }, getIBaseActivity(), null, 1);
        // A positive max count wins; failing that, a single field is capped at one file, and a
        // multiple field without a count keeps the uploader's default.
        if (field.getMaxCount() > 0) {
            uploader.setMaxUploadCount(field.getMaxCount());
        } else if (!field.isMultiple()) {
            uploader.setMaxUploadCount(1);
        }
        if (field.getMaxSize() > 0) {
            uploader.setMaxUploadFileSize(field.getMaxSize());
        }
        uploaders.put(group, uploader);
        // Made current at once, so the last attachment field built is the target until another
        // row's pick button is tapped.
        presenter.updateCurrentUploadPresenter(uploader);
        value.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableResources2.ic_workflow_attach_add, 0);
        value.setOnClickListener(v -> {
            presenter.updateCurrentUploadPresenter(uploader);
            // A pick starts only while the uploader still allows another attachment.
            if (uploader.isAllowAddAttach()) {
                uploader.startPickFile(null);
            }
        });
        rv.setVisibility(View.VISIBLE);
    }

    @Override
    public void addSubmitView() {
        View submit = LayoutInflater.from(this).inflate(LayoutRes2.workflow_submit_item, container, false);
        submit.setOnClickListener(v -> {
            // A workflow without an approve type is submitted as serial approval.
            String approveType = presenter.getCurrentWorkflow().getApproveType();
            presenter.submitWorkflow(approveType == null ? BaseWorkflow.APPROVE_TYPE_SERIAL : approveType);
        });
        container.addView(submit);
    }

    @Override
    public ViewGroup queryViewByBaseField(BaseField field) {
        return fieldViews.get(field.getId());
    }

    @Override
    public String selectViewValue(BaseField field) {
        return selectViewValue(queryViewByBaseField(field), field);
    }

    /**
     * For "endtime" the view is its own row and the value sits in tv_4; every other field keeps it
     * in tv_2, or in the input box for input and text-area fields.
     */
    @Override
    public String selectViewValue(ViewGroup view, BaseField field) {
        // A field with no row gives null rather than an empty string.
        if (view == null) return null;
        if (field instanceof InputField || field instanceof TextAreaField) {
            EditText input = view.findViewById(R.id.et_input);
            // Typed text is trimmed; values from the other rows are returned as shown.
            return input.getText().toString().trim();
        }
        TextView value = view.findViewById(BaseField.ID_END_TIME.equals(field.getId()) ? ResourceIds.tv_4 : ResourceIds.tv_2);
        // Null when the row has no view with that id.
        return value == null ? null : value.getText().toString();
    }

    @Override
    public AttachmentUploader queryUploadPresenter(ViewGroup view) {
        return uploaders.get(view);
    }

    @Override
    public ArrayList<String> querySelectedUser(BaseField field) {
        EditableUserAvatarAdapter adapter = presenter.getUserFieldAdapterByBaseField(field);
        // Null when the presenter holds no user adapter for the field.
        return adapter == null ? null : adapter.getCurrentUserNameList();
    }

    private void showHint(ViewGroup view, String hint) {
        if (view == null) return;
        TextView hintView = view.findViewById(ResourceIds.tv_hint);
        hintView.setText(hint);
        hintView.setVisibility(View.VISIBLE);
        // Scrolls to the row's top so that the message just shown can be seen.
        scrollView.smoothScrollTo(0, view.getTop());
    }

    @Override
    public void hintError(BaseField field) {
        // The message is the field name, a colon, then the not-empty text.
        showHint(queryViewByBaseField(field), field.getName() + ": " + getString(StringResourceIds.can_not_be_empty));
    }

    @Override
    public void hintStartTimeBiggerThanEndTime(ViewGroup mStartTimeView, BaseField field, BaseField endTime) {
        showHint(mStartTimeView, getString(R.string.x_must_be_earlier_than_x, field.getName(), endTime.getName()));
    }

    @Override
    public void hintInputTooShort(ViewGroup column, String msg, int length) {
        showHint(column, getString(R.string.x_needs_at_least_x_characters, msg, length));
    }

    @Override
    public void hideHint(ViewGroup result_type) {
        if (result_type == null) return;
        // Also called from the text watcher of input rows, so typing clears that row's message.
        result_type.findViewById(ResourceIds.tv_hint).setVisibility(View.GONE);
    }

    /**
     * Picks a date, then a time; the chosen moment is shown in the view and kept as its Long tag.
     */
    @Override
    public void startPickDateTime(TextView result) {
        Calendar c = Calendar.getInstance();
        // A value picked earlier seeds both pickers; otherwise they open at the current time.
        if (result.getTag() instanceof Long) {
            c.setTimeInMillis((Long) result.getTag());
        }
        new DatePickerDialog(this, (dv, year, month, day) -> {
            // The month comes zero-based from the date picker, as Calendar expects, so it is
            // passed on unchanged.
            c.set(year, month, day);
            // The time picker opens only after a date is set and uses 24-hour mode; cancelling
            // either dialog leaves the old text and tag.
            new TimePickerDialog(this, (tv, hour, minute) -> {
                c.set(Calendar.HOUR_OF_DAY, hour);
                c.set(Calendar.MINUTE, minute);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                // The Long tag is the value kept in millis; the text is only its formatted form.
                result.setTag(c.getTimeInMillis());
                result.setText(TimeUtils.getDate(c.getTimeInMillis(), TIME_PATTERN));
            }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChooseDepartmentEvent event) {
        // Ignored without a waiting value view or an organization in the event.
        if (pendingValueView == null || event.organization == null) return;
        pendingValueView.setText(event.organization.getDisplayName());
        // The organization object itself is kept as the tag, and its display name is shown.
        pendingValueView.setTag(event.organization);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data change nothing.
        if (resultCode != Activity.RESULT_OK || data == null) return;
        if (requestCode == REQUEST_SELECT_VALUE) {
            if (pendingValueView != null) {
                // pendingValueView is not cleared, so it still points at this row until another
                // row is tapped.
                pendingValueView.setText(data.getStringExtra(AppConstants.selectedValueKey));
            }
        } else if (requestCode == REQUEST_SELECT_USERS) {
            // The presenter matches these names to the user adapter it was given in
            // prepareForSelectUsers.
            presenter.handleSelectedUsers(data.getStringArrayListExtra("aim_user_list"));
        } else if (requestCode == REQUEST_PICK_FILE) {
            // File sending is checked when the file comes back; if it is off, a toast shows and
            // the file is dropped.
            if (!AppConfigManager.getInstance().isSupportFileSend()) {
                getIBaseActivity().showToast(StringResourceIds.forbidden_send_file);
                return;
            }
            AttachmentUploader uploader = presenter.currentUploadPresenter();
            // The file goes to the uploader made current last, either by the row's pick button or
            // by addAttachList.
            if (uploader != null && data.getData() != null) {
                uploader.addOneUploadFileTask(data.getData());
            }
        }
    }

    @Override
    public void toDetailsActivity(String key) {
        Intent intent = new Intent(this, ApprovalDetailsActivity.class);
        intent.putExtra("workflowidBundleKey", key);
        intent.putExtra("EXTRA_APPROVAL_TYPE", "created");
        startActivity(intent);
    }

    @Override
    public void reallyWantToFinish() {
        // Finishes without the confirmation that onBackPressed asks for.
        finish();
    }
}
