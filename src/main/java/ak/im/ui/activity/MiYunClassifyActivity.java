/*
 * Lists the user's cloud-drive folders ("classify" items) on a swipe-back screen and lets the user
 * open, add, rename or delete them through a presenter that reports back through the refresh and
 * loading callbacks. onCreate wires the views, shows a loading dialog and asks the presenter for
 * the folder list. Each onResume asks for storage capacity, restyles the header and, only in
 * security mode, fills the list from MessageManager's cached items. Add and rename share one
 * dialog layout whose views are kept in fields and validated live by NameCheckWatcher, which calls
 * back into refreshNameCheckTips. One AKeyDialog instance holds whichever dialog content is
 * current.
 */
package ak.im.ui.activity;

import app.im.StringResourceIds;
import ak.im.module.AsimMiYunClassifyItem;
import ak.im.module.User;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.UserManager;
import app.im.ui.view.MiYunClassifyListAdapter;
import app.im.ui.view.CapacityUtils;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import im.utils.TimeUtils;
import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.presenter.impl.MiyunClassifyPresenter;
import ak.view.AKeyDialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.jakewharton.rxbinding2.view.RxView;

import app.attach.MiYunClassifyView;
import app.contract.MiyunClassifyView;


public class MiYunClassifyActivity extends SwipeBackActivity implements MiYunClassifyView {

    private static final String TAG = "MiYunClassifyActivity";

    /**
     * Created in onCreate; receives every query and change request and is released in onDestroy.
     */
    private MiyunClassifyView presenter;

    private RelativeLayout headLayout;
    private TextView backButton;
    private ListView classifyList;
    private MiYunClassifyListAdapter adapter;
    /**
     * Header add button; it is enabled only while security mode is on, see refreshTitleStyle.
     */
    private View addClassifyView;
    /**
     * These three are reassigned each time the add or rename dialog is built, so
     * refreshNameCheckTips always acts on the latest dialog; nameCheckTip stays null until the
     * first dialog opens.
     */
    private EditText nameEditText;
    private Button nameConfirmButton;
    private TextView nameCheckTip;

    /**
     * Created on first use by showDialog and reused for the long-click menu and both name dialogs.
     */
    private AKeyDialog dialog;

    @Override
    public IBaseActivity getIBase() {
        return this.getIBaseActivity();
    }

    /**
     * Validates the name on every edit and throttles presenter.checkNameValidity so that quick
     * typing sends few requests; each new dialog attaches a fresh instance, so the counters start
     * over per dialog.
     */
    class NameCheckWatcher implements TextWatcher {
        /**
         * Number of skipped edits allowed before a check is forced; settable through setCount.
         */
        private int maxCount;
        private int currentCount;
        /**
         * Milliseconds; used both as the time gate and as the delay of the trailing check.
         */
        private long delay;
        /**
         * Starts at construction time, so valid edits in the first delay ms after the dialog opens
         * are deferred rather than checked at once.
         */
        private long lastCheckTime;
        /**
         * Bound to the main looper, so the trailing check and its presenter call run on the UI
         * thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private String pendingName;
        /**
         * Trailing check for the last skipped edit; it resets the same counters as an immediate
         * check, so the next edit is measured from this one.
         */
        private final Runnable pendingCheck = () -> {
            currentCount = 0;
            lastCheckTime = TimeUtils.getCurDateLong();
            presenter.checkNameValidity(pendingName);
        };

        public NameCheckWatcher() {
            this.maxCount = 3;
            this.currentCount = 0;
            this.delay = 500;
            this.lastCheckTime = TimeUtils.getCurDateLong();
        }

        /**
         * The setters return this so they can be chained on a new watcher.
         */
        public NameCheckWatcher setCount(int count) {
            this.maxCount = count;
            return this;
        }

        public int getCount() {
            return this.maxCount;
        }

        public long getTime() {
            return this.delay;
        }

        public NameCheckWatcher setTime(long time) {
            this.delay = time;
            return this;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Local checks run in a fixed order: empty, then over 48 chars, then checkString. A
            // 49-char name that also fails checkString therefore gets the too-long tip, not the
            // illegal one.
            String name = s.toString().trim();
            if (StringUtils.isEmptyString(name) ||
                    !StringUtils.checkString(name) || name.length() > 48) {

                if (StringUtils.isEmptyString(name)) {
                    refreshNameCheckTips(
                            true,
                            ResourceUtils.getString(context,
                                    StringResourceIds.miyun_classify_name_not_null));
                } else if (name.length() > 48) {

                    refreshNameCheckTips(
                            true,
                            ResourceUtils.getString(context,
                                    StringResourceIds.miyun_classify_name_too_long));
                } else {
                    refreshNameCheckTips(
                            true,
                            ResourceUtils.getString(context,
                                    StringResourceIds.miyun_classify_name_illegal));
                }

                // Drops any pending trailing check, so a name that was valid earlier is not sent
                // after the text became invalid.
                handler.removeCallbacks(pendingCheck);
                return;
            }

            // Clears the tip and re-enables the confirm button before the server check, whose
            // result may arrive later through refreshNameCheckTips.
            refreshNameCheckTips(
                    false,
                    null);

            long curTime = TimeUtils.getCurDateLong();
            Log.d(TAG, "this time:" + TimeUtils.getFullDate(curTime) + " last time:" + TimeUtils.getFullDate(lastCheckTime) + " this count:" + currentCount + " last count:" + maxCount);
            // A name check is sent when maxCount edits have been skipped or delay ms have passed
            // since the last check. With the defaults (3, 500 ms), four quick valid edits within
            // 500 ms of the last check send nothing for the first three and a check on the fourth.
            // The last skipped edit is checked once delay ms pass without another edit.
            if (currentCount >= maxCount || curTime >= lastCheckTime + delay) {
                // Any queued trailing check is cancelled because this immediate check covers the
                // current text.
                handler.removeCallbacks(pendingCheck);
                currentCount = 0;
                lastCheckTime = curTime;
                presenter.checkNameValidity(name);
            } else {
                currentCount++;
                pendingName = name;
                // Re-posting replaces the earlier pending check, so only the latest name is
                // checked once typing pauses.
                handler.removeCallbacks(pendingCheck);
                handler.postDelayed(pendingCheck, delay);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animations close the screen without a transition.
        this.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before content is set, because Android rejects window feature requests after
        // that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds2.mi_yun_classify_activity);

        presenter = new MiyunClassifyPresenter(this);

        init();

        this.getIBaseActivity().setBackText(StringResourceIds.back);

        // The loading dialog covers the first folder query.
        this.showLoading(true);
        presenter.queryMiyunClassify();
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the activity's own teardown.
        presenter.destory();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Capacity is queried again on every resume, so the header figure follows changes made
        // elsewhere.
        presenter.queryMiyunCapacity();

        refreshTitleStyle();

        // Outside security mode the list is INVISIBLE, which keeps its space in the layout, and no
        // data is loaded into it.
        if (AKeyManager.isSecurity()) {
            classifyList.setVisibility(View.VISIBLE);
            refreshListView(MessageManager.getInstance().getClassifyItemList());
        } else {
            classifyList.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void refreshListView(ArrayList<AsimMiYunClassifyItem> dataList) {
        // Sorts the passed list itself by the items' natural order before handing it to the
        // adapter.
        Collections.sort(dataList);
        adapter.setData(dataList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshMiyunCapacity(Map.Entry<Long, Long> capacity) {
        Log.i(TAG, "curr capacity:" + capacity + " max cap:" + capacity.getValue());

        // Both parts negative means no quota. For example, (-1, -1) shows the no-limit text, while
        // (-1, 1024) still goes through the size formatting below.
        if (capacity.getKey() < 0 && capacity.getValue() < 0) {
            getIBaseActivity().setRightText(ResourceUtils.getString(context, StringResourceIds.no_limit));
            return;
        }

        final String currentCapacity = CapacityUtils.getShowCapacity(capacity.getKey());
        final String maxCapacity = CapacityUtils.getShowCapacity(capacity.getValue());

        // The header's right text reads current / max, each value formatted by CapacityUtils.
        getIBaseActivity().setRightText(currentCapacity + " / " + maxCapacity);
    }

    @Override
    public void refreshNameCheckTips(boolean showTip, String errorInfo) {
        // Watcher callbacks or presenter results can arrive before any dialog has created the tip
        // view.
        if (nameCheckTip == null) {
            Log.w(TAG, "name check tip view not init");
            return;
        }

        // An error tip disables the confirm button and gives it the light-green background;
        // clearing the tip restores the positive selector and enables the button.
        if (showTip) {
            nameConfirmButton.setBackgroundResource(DrawableResources2.light_green_button);
            nameConfirmButton.setEnabled(false);
            nameCheckTip.setText(errorInfo);
            nameCheckTip.setVisibility(View.VISIBLE);
        } else {
            nameConfirmButton.setBackgroundResource(DrawableResources2.btn_positive_selector);
            nameConfirmButton.setEnabled(true);
            nameCheckTip.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showLoading(boolean showOrHide) {
        if (showOrHide) {
            // The progress dialog is not cancelable (last argument false) and closes only through
            // showLoading(false).
            getIBaseActivity().showPGDialog(null,
                    ResourceUtils.getString(context, StringResourceIds.load_group_ing),
                    false
                    );
        } else {
            getIBaseActivity().dismissPGDialog();
        }
    }

    private void onSearchClicked(View v) {
        openSelfCloudDriver();
    }

    private void onAddClicked(View v) {
        showAddDialog();
    }

    private void onItemClicked(View v) {
        // The row's title view must carry its AsimMiYunClassifyItem as its tag, because the
        // handler reads the item back from there.
        AsimMiYunClassifyItem item = (AsimMiYunClassifyItem) v.findViewById(ResourceIds.miyun_classify_item_title).getTag();

        openCloudDriver(item);

    }

    private boolean onItemLongClicked(View v) {
        AsimMiYunClassifyItem item = (AsimMiYunClassifyItem) v.findViewById(ResourceIds.miyun_classify_item_title).getTag();

        // The result goes back to the adapter's long-click listener; showItemLongClickDialog
        // always returns true, so every long click is consumed.
        return showItemLongClickDialog(item);
    }

    private void onBackClicked(View v) {
        this.finish();
    }

    private void onDeleteClicked(AsimMiYunClassifyItem item, View v) {
        deleteClassify(item.getDirectoryId());
    }

    private void onModifyClicked(AsimMiYunClassifyItem item, View v) {
        showModifyDialog(item.getDirectoryId());
    }

    private void onAddConfirmClicked(View v) {
        // Sends the trimmed text; the confirm button stays disabled while the watcher shows an
        // error tip.
        String name = nameEditText.getText().toString().trim();
        createClassify(name);
    }

    private void onModifyConfirmClicked(long dirId, View v) {
        String name = nameEditText.getText().toString().trim();
        modifyClassify(name, dirId);
    }

    /**
     * init throttles these touches to the first event per second, so the down, move and up events
     * of one tap open the drive once.
     */
    private void onSearchTouched(MotionEvent ev) {
        Log.w(TAG, "check on touch:" + ev.getAction());
        openSelfCloudDriver();
    }

    /**
     * Each change request shows the loading dialog and closes the current dialog before calling
     * the presenter.
     */
    private void deleteClassify(long id) {
        this.showLoading(true);
        this.showDialog(false, null);
        presenter.deleteMiyunClassify(id);
    }

    private void createClassify(String name) {
        this.showLoading(true);
        this.showDialog(false, null);
        presenter.createMiyunClassify(name);
    }

    private void modifyClassify(String name, long dirId) {
        this.showLoading(true);
        this.showDialog(false, null);
        presenter.modifyMiyunClassify(name, dirId);
    }

    private void showAddDialog() {
        // Inflated fresh each time, and the fields below switch to this dialog's views.
        View view = LayoutInflater.from(this).inflate(ResourceIds2.miyun_add_classify_dialog, null);

        nameEditText = view.findViewById(ResourceIds.miyun_add_name_et);
        nameCheckTip = view.findViewById(ResourceIds.miyun_add_name_check_tip);
        nameConfirmButton = view.findViewById(ResourceIds.miyun_add_name_btn);
        nameEditText.addTextChangedListener(new NameCheckWatcher());
        nameConfirmButton.setOnClickListener(this::onAddConfirmClicked);

        this.showDialog(true, view);
    }

    private void showModifyDialog(long dirId) {
        // 先关闭长按菜单对话框
        this.showDialog(false, null);

        // Renaming reuses the add layout with only the title changed; the confirm lambda captures
        // the directory id.
        View view = LayoutInflater.from(this).inflate(ResourceIds2.miyun_add_classify_dialog, null);
        ((TextView)view.findViewById(ResourceIds.miyun_add_title)).setText(getText(StringResourceIds.miyun_classify_modify));
        nameEditText = view.findViewById(ResourceIds.miyun_add_name_et);
        nameConfirmButton = view.findViewById(ResourceIds.miyun_add_name_btn);
        nameCheckTip = view.findViewById(ResourceIds.miyun_add_name_check_tip);
        nameEditText.addTextChangedListener(new NameCheckWatcher());
        nameConfirmButton.setOnClickListener(v -> onModifyConfirmClicked(dirId, v));

        this.showDialog(true, view);
    }

    private boolean showItemLongClickDialog(AsimMiYunClassifyItem item) {
        // Returns true even when the folder is refused, so the list still treats the long click as
        // handled.
        if (item.getDirectoryId() < 100) {
            // id小于100的文件夹不能删除
            getIBaseActivity().showToast(ResourceUtils.getString(this.context, StringResourceIds.miyun_classify_can_not_delete));
            return true;
        }

        View view = LayoutInflater.from(this).inflate(ResourceIds2.miyun_classify_long_click_dialog, null);
        view.findViewById(ResourceIds.miyun_classify_long_click_delete).setOnClickListener(v -> onDeleteClicked(item, v));
        view.findViewById(ResourceIds.miyun_classify_long_click_modify).setOnClickListener(v -> onModifyClicked(item, v));

        this.showDialog(true, view);

        return true;
    }

    private void showDialog(boolean show, View view) {
        // Created lazily; a dismiss before any show still creates the dialog first.
        if (dialog == null) {
            dialog = new AKeyDialog(this);
        }

        if (show) {
            // Setting a new view replaces the previous content of the shared dialog.
            dialog.setView(view).setCanceledOnTouchOutside(true).show();
        } else {
            dialog.dismiss();
        }
    }

    private void refreshTitleStyle() {
        // Header colours and the add button follow security mode; this runs in init and again on
        // each resume.
        if (AKeyManager.isSecurity()) {
            headLayout.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            backButton.setBackgroundResource(DrawableResources2.sec_title_selector);
            addClassifyView.setEnabled(true);
        } else {
            addClassifyView.setEnabled(false);
            headLayout.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            backButton.setBackgroundResource(DrawableResources2.unsec_title_selector);
        }
    }

    private void openCloudDriver(AsimMiYunClassifyItem item) {
        AkeyChatUtils.startCloudDriverActivity(this.getIBaseActivity(),
                "ak_cloud_check",
                UserManager.getInstance().getUserMe().getJID(),
                item.getDirectoryId()
                , false);
        // Zero animations open the cloud drive without a transition.
        this.overridePendingTransition(0, 0);
    }

    private void openSelfCloudDriver() {
        // Nothing is opened when there is no current user.
        User me = UserManager.getInstance().getUserMe();
        if (me != null) {
            // Passes -1 as the directory argument and true as the last flag, unlike
            // openCloudDriver, which passes the item's id and false.
            AkeyChatUtils.startCloudDriverActivity(this.getIBaseActivity(),
                    "ak_cloud_check",
                    me.getJID(),
                    -1,
                    true);
        }
    }

    private void init() {
        // The header and the add button must be looked up before refreshTitleStyle, which uses
        // headLayout, backButton and addClassifyView.
        initHeader();
        initListView();
        bindAddButton();
        refreshTitleStyle();

        TextView searchEdit = findViewById(ResourceIds.search_text);
        // 禁用输入，不弹出键盘
        searchEdit.setInputType(InputType.TYPE_NULL);
        // throttleFirst lets the first touch event in each 1000 ms window through and drops the
        // rest.
        RxView.touches(searchEdit)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(this::onSearchTouched);
        findViewById(ResourceIds.ll_search)
                .setOnClickListener(this::onSearchClicked);
    }

    private void initHeader() {
        headLayout = findViewById(ResourceIds.main_head);
        backButton = findViewById(ResourceIds.tv_title_back);
        backButton.setText(ResourceUtils.getString(this, StringResourceIds.back));
        backButton.setOnClickListener(this::onBackClicked);
    }

    private void initListView() {
        classifyList = findViewById(ResourceIds.mi_yun_classify_list);

        // Row clicks and long clicks reach onItemClicked and onItemLongClicked through the
        // adapter's listeners.
        adapter = new MiYunClassifyListAdapter(this);
        adapter.setClickListener(this::onItemClicked);
        adapter.setLongClickListener(this::onItemLongClicked);
        classifyList.setAdapter(adapter);
    }

    private void bindAddButton() {
        addClassifyView = findViewById(ResourceIds.add_miyun_classify);
        addClassifyView.setOnClickListener(this::onAddClicked);
    }
}
