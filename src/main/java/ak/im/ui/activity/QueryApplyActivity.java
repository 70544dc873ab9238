/*
 * Implements the view side of an apply-info query whose work is done by QueryApplyPresenterImpl.
 * initView finds the views and wires the back and query buttons. onCreate fills the two fields
 * from the intent and runs a first query at once. The presenter reads the inputs through getPhone
 * and getID, and answers through the refresh and operation-view callbacks. onDestroy releases the
 * presenter.
 */
package ak.im.ui.activity;

import ak.im.LayoutRes2;
import ak.im.module.ApplyItem;
import app.attach.ApplyListView;
import app.contract.ApplyInfoPresenter;
import app.im.ResourceIds;
import app.im.ui.view.ApplyInfoAdapter;
import app.presenter.impl.QueryApplyPresenterImpl;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Lists the account applications made with a phone number and ID number ("phone_key",
 * "id_key"); the query runs on opening and again with the query button.
 */
public class QueryApplyActivity extends SwipeBackActivity implements ApplyListView {
    private EditText phoneView;
    private EditText idView;
    private View queryButton;
    private View emptyView;
    private ApplyInfoAdapter adapter;
    private ApplyInfoPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_query_apply);
        presenter = new QueryApplyPresenterImpl(this);
        // phoneView and idView are assigned in initView, which must have run by this line or these
        // calls fail on null.
        phoneView.setText(getIntent().getStringExtra("phone_key"));
        idView.setText(getIntent().getStringExtra("id_key"));
        // The first query uses the trimmed intent values, so it runs even when both extras are
        // missing.
        presenter.queryApplyInfo(getPhone(), getID());
    }

    @Override
    public void initView() {
        findViewById(ResourceIds.tv_title_back).setOnClickListener(v -> finish());
        phoneView = findViewById(ResourceIds.et_phone);
        idView = findViewById(ResourceIds.et_id_no);
        queryButton = findViewById(ResourceIds.btn_query);
        queryButton.setOnClickListener(v -> presenter.queryApplyInfo(getPhone(), getID()));
        emptyView = findViewById(ResourceIds.empty_view);
        RecyclerView list = findViewById(ResourceIds.rv_apply_info);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ApplyInfoAdapter(this, new ArrayList<>());
        list.setAdapter(adapter);
    }

    @Override
    public void refreshUIAfterQuerySuccess(ArrayList<ApplyItem> result) {
        adapter.refresh(result);
        // The adapter gets the result unchanged, even null; the empty view shows for a null or
        // empty list, e.g. zero items shows it and one item hides it.
        emptyView.setVisibility(result == null || result.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void refreshUIAfterQueryFailed() {
        adapter.refresh(new ArrayList<>());
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public String getPhone() {
        // Trimmed, so an entry of only spaces reaches the presenter as an empty string.
        return phoneView.getText().toString().trim();
    }

    @Override
    public String getID() {
        return idView.getText().toString().trim();
    }

    /**
     * The query button, shown while a new query can be made.
     */
    @Override
    public void displayOperationView() {
        queryButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideOperationView() {
        queryButton.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Guarded so a destroy that comes before the presenter is created does not fail.
        if (presenter != null) {
            presenter.destroy();
        }
        super.onDestroy();
    }
}
