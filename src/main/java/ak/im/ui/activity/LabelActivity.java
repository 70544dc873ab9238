/*
 * Edits the current user's list of text labels. Labels are copied from the user into labelArray,
 * the single list that the adapter shows and that add, edit and delete change in place. Save sends
 * that list to the presenter, and the presenter's success callback closes the screen. Adding stops
 * at five labels unless one is being edited, and the confirm button turns gray when input is empty
 * or that limit applies. A UserFlag event for the logged-in user reloads the list when the user's
 * label string has changed.
 */
package ak.im.ui.activity;

import app.im.StringResourceIds;
import ak.im.module.LabelInfoBean;
import ak.im.module.User;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import app.im.ui.view.RecyclerViewItemDecoration;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;
import app.im.ColorRes2;
import app.im.DimenIds;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.presenter.impl.UserLabelPresenterImpl;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;

import app.adapter.LabelAdapter;

import app.event.UserFlag;

import java.util.ArrayList;

import attach.UserLabelView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.config.NetworkUtils;

import app.contract.LabelUpdater;

public class LabelActivity extends SwipeBackActivity implements UserLabelView {
    private TextView titleView = null;
    private TextView emptyView=null;
    private TextView confirmButton = null;
    private RecyclerView labelList;
    private LabelAdapter labelAdapter;
    /**
     * Working copy of the labels; the adapter's click lambdas capture this same instance, so it is
     * always changed in place and never reassigned.
     */
    JSONArray labelArray = new JSONArray();
    /**
     * Index of the label taken out for editing, or -1 while adding; it only relaxes the five-label
     * limit.
     */
    private int editingIndex = -1;

    private EditText inputView = null;
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int count = 0;
            if(labelAdapter!=null){
                count = labelAdapter.getItemCount();
            }
            // Gray when the input is empty, or when five labels exist and none is being edited;
            // green otherwise. Only the color changes, and the click handler checks again.
            if(TextUtils.isEmpty(inputView.getText()) || (count>=5&&editingIndex==-1)){
                confirmButton.setTextColor(ContextCompat.getColor(confirmButton.getContext(),ColorRes2.gray_99));
            }else{
                confirmButton.setTextColor(ContextCompat.getColor(confirmButton.getContext(),ColorRes2.green_68));
            }
        }
    };

    private void clearInput(){
        inputView.setText("");
        inputView.clearFocus();
    }
    private void setListeners(){
        confirmButton.setOnClickListener(this::onConfirmClick);
    }

    private void onBackClick(View v){
        finish();
    }
    private void onSaveClick(View v){
        updateLabel();
    }
    private void onConfirmClick(View v){
        getIBaseActivity().closeInput();
        // The network is checked first, so nothing changes locally while offline.
        if (!NetworkUtils.isNetWorkAvailable()) {
            getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.check_connection));
            return;
        }
        //如果大于设置的大小，我们进行提醒

        if(labelAdapter!=null&&labelAdapter.getItemCount()>=5&&editingIndex==-1){
            // At five or more labels a new one is refused; while editing, the edited label was
            // already removed, so putting it back is allowed.
            getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.label_count_over_limit));
            return ;
        }
        // The text is trimmed, so input made only of spaces counts as empty and is refused.
        String newLabel = inputView.getText().toString().trim();

        if(TextUtils.isEmpty(newLabel)){
            getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.input_a_visible_char_at_least));
            return ;
        }
        // Appended at the end, so an edited label moves to the end of the list. Only the local
        // list changes until Save.
        labelArray.add(newLabel);
        refreshLabels(labelArray);
        clearInput();
        editingIndex = -1;
    }

    private void onLabelItemClick(JSONArray labelArray, View v){

        if(v.getTag() instanceof LabelInfoBean){
            LabelInfoBean labelInfoBean = (LabelInfoBean) v.getTag();
            inputView.setText(labelInfoBean.getContent());
            editingIndex = labelInfoBean.getIndex();
            // Removes the first entry equal to the content. The label stays out of the list until
            // confirm adds it back, so pressing Save first saves the list without it.
            labelArray.remove(labelInfoBean.getContent());
            refreshLabels(labelArray);
            inputView.requestFocus();
        }
    }
    private void onLabelDeleteClick(JSONArray labelArray,View v){
        if(v.getTag() instanceof Integer){
            // The tag is an Integer position; unboxing to int makes remove(int) delete by position
            // rather than by value.
            labelArray.remove(((int)(Integer)v.getTag()));
            refreshLabels(labelArray);
        }
    }

    /**
     * The user's raw label string as of the last load; UserFlag events are compared against it.
     */
    String label;
    private void loadUserLabels(){
        User user = UserManager.getInstance().getUserMe();
        if(user==null){
            finish();
            return ;
        }
        label = user.getLabel();
        // Clearing and refilling keeps the same array instance that the adapter listeners hold.
        labelArray.clear();
        labelArray.addAll(user.getLabelArray());
        refreshLabels(labelArray);
    }
    private void refreshLabels(JSONArray labelArray){
        // An empty list shows the empty view and hides the RecyclerView.
        if (labelArray.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            labelList.setVisibility(View.GONE);
        }else{
            int lc = labelArray.size();
            emptyView.setVisibility(View.GONE);
            labelList.setVisibility(View.VISIBLE);
            ArrayList<String> labels = new ArrayList<>(labelArray.size());

            for (int i = 0; i < lc; i++) {
                labels.add(labelArray.getString(i));
            }
            // The adapter, listeners, divider decoration and layout manager are created once;
            // later calls only pass the new label strings to addData.
            if(labelAdapter==null) {
                labelAdapter = new LabelAdapter(this, true);

                labelAdapter.addData(labels);
                labelList.setAdapter(labelAdapter);
                labelAdapter.setOnItemClickListener((item)->onLabelItemClick(labelArray,item));
                labelAdapter.setOnDeleteClickListener((item)->onLabelDeleteClick(labelArray,item));

                RecyclerViewItemDecoration.Builder2 builder = RecyclerViewItemDecoration.Builder2.newBuilder();
                builder.setColor(ColorRes2.white)
                        .setHeight(8)
                        .setMarginLeft(getResources().getDimensionPixelSize(DimenIds.label_item_ml))
                        .setMarginRight(getResources().getDimensionPixelSize(DimenIds.label_item_mr));
                RecyclerViewItemDecoration decoration = new RecyclerViewItemDecoration(this,builder.build());
                labelList.addItemDecoration(decoration);
                labelList.setLayoutManager(new LinearLayoutManager(this));
            }else{
                labelAdapter.addData(labels);
            }
        }

    }
    private LabelUpdater presenter;
    private void updateLabel(){
        // Sends the whole current list. On success, handleUpdateSuccess finishes the screen; on
        // failure the screen stays open.
        presenter.updateLabel(labelArray);
    }

    @Override
    public IBaseActivity getIBase() {
        return getIBaseActivity();
    }

    @Override
    public void handleUpdateSuccess() {
        finish();
    }

    @Override
    public void handleUpdateFailed(Throwable throwable) {

    }



    /**
     * The views are looked up before loadUserLabels, which renders into them or finishes the
     * screen when there is no current user. The presenter is created before Save can be pressed.
     */
    protected void init() {
        EventBusHelper.register(this);
        titleView = (TextView) findViewById(ResourceIds.tv_title_back);
        emptyView = findViewById(ResourceIds.mTVEmpty);
        labelList = findViewById(ResourceIds.rv_labels);
        titleView .setOnClickListener(this::onBackClick);
        inputView = findViewById(ResourceIds.input_txt);
        confirmButton = findViewById(ResourceIds.input_cfm_btn);
        Button saveButton = findViewById(ResourceIds.btn_Save);
        saveButton.setOnClickListener(this::onSaveClick);
        loadUserLabels();
        presenter = new UserLabelPresenterImpl(this);
        setListeners();
        inputView.addTextChangedListener(inputWatcher);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds2.activity_label_layout);
        init();
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in init, so no events arrive after destruction.
        EventBusHelper.unregister(this);
        getIBaseActivity().dismissPGDialog();
        super.onDestroy();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserFlag flag) {
        User u = flag.user;
        if(u == null) return;
        // Events about any user other than the logged-in one are ignored.
        if (!AppConfigManager.getInstance().getUsername().equals(u.getName()))
            return;
        String t = u.getLabel();
        // Reloads only when the label string differs, without failing on null. For example, null
        // vs "a" and "a" vs "b" reload, while null vs null and "a" vs "a" do not.
        if((label == null && t != null) || (label!=null && t == null) || !((label==null && t==null)|| label.equals(t))){
            loadUserLabels();
        }
    }

}
