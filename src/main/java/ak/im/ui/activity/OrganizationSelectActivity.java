/*
 * Lets the user browse an organization tree one level at a time and pick one.
 * OrgSelectPresenterImpl runs the queries and reports back through refreshViewAfterQuerySuccess or
 * refreshViewAfterQueryFailed. Tapping an item that has children queries that level, while tapping
 * a leaf picks it. The checkbox instead marks an item, and the ensure bar confirms it.
 * finishWithOrg rejects null or virtual orgs. It posts a ChooseDepartmentEvent for the
 * "choose_department" purpose, or otherwise a TYPE_SELECT OrgEvent, which OrganizationEditActivity
 * uses to set its org id. Then it closes.
 */
package ak.im.ui.activity;

import app.im.StringResourceIds;
import ak.im.module.OrganizationBean;
import im.sdk.manager.AKeyManager;
import app.im.ui.view.OrganizationSelectAdapter;
import im.utils.Log;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;
import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.presenter.impl.OrgSelectPresenterImpl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.event.OrgEvent;
import app.event.ChooseDepartmentEvent;

import java.util.ArrayList;

import app.attach.OrganizationQueryView;

import app.contract.OrgSelector;

public class OrganizationSelectActivity extends SwipeBackActivity implements OrganizationQueryView {
    private RecyclerView recyclerView;
    private View emptyView;
    private TextView backBtn;
    private View ensureLayout;
    private OrganizationSelectAdapter adapter;
    private OrgSelector presenter;
    private TextView selectedOrgText;
    private String purpose;
    /**
     * Shows the ensure bar with the marked org's department display name.
     */
    private void showSelectedOrg(OrganizationBean o){
        ensureLayout.setVisibility(View.VISIBLE);
        selectedOrgText.setText(o.getmDepartmentDisplayName());
    }
    private String TAG = "OrganizationSelectActivity";
    /**
     * The first query passes a null org, while onItemClick passes the tapped org to load its
     * children. The two back views call separate presenter methods.
     */
    private void init(){
        Intent i = getIntent();
        if(i != null){
            purpose = i.getStringExtra("purpose");
        }
        recyclerView = findViewById(ResourceIds.organization_recycler_view);
        ensureLayout = findViewById(ResourceIds.select_ensure_layout);
        emptyView = findViewById(ResourceIds.empty_view);
        selectedOrgText = findViewById(ResourceIds.selected_org_txt);
        backBtn = findViewById(ResourceIds.back_btn);
        backBtn.setOnClickListener(this::onBackClick);
        findViewById(ResourceIds.back_root).setOnClickListener(this::onOrgBackClick);
        findViewById(ResourceIds.ensure_choose_org).setOnClickListener(this::onEnsureClick);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        presenter = new OrgSelectPresenterImpl(this,this);
        presenter.queryOrgs(null);
        applyTitleTheme();
    }

    /**
     * A null org gives the invalid_ip_org toast and a virtual org gives forbidden_choose_org; in
     * both cases the screen stays open and no event is sent.
     */
    private void finishWithOrg(OrganizationBean or){
        if(or == null){
            getIBaseActivity().showToast(ResourceUtils.getString(context,StringResourceIds.invalid_ip_org));
            return;
        }
        if(or.isVirtual()){
            getIBaseActivity().showToast(ResourceUtils.getString(context,StringResourceIds.forbidden_choose_org));
            return;
        }


        if ("choose_department".equals(purpose)){
            EventBusHelper.sendEvent(new ChooseDepartmentEvent(or));
        }else {
            OrgEvent oe = new OrgEvent(or, null);
            oe.type = OrgEvent.TYPE_SELECT;
            EventBusHelper.sendEvent(oe);
        }
        finishActivity();
    }

    private void hideSelectedOrg(){
        ensureLayout.setVisibility(View.GONE);
    }

    private void onBackClick(View view){
        presenter.handleBack();
    }

    private void onOrgBackClick(View view){
        presenter.handleOrgBack();
    }

    /**
     * Does nothing when no list has loaded yet or nothing is marked.
     */
    private void onEnsureClick(View view){
        if(adapter == null) {
            return;
        }
        OrganizationBean selOrg = adapter.getSelectedOrg();
        if(selOrg == null)
            return;
        finishWithOrg(selOrg);
    }

    /**
     * The tag holds the row's OrganizationBean. Any child ids mean the presenter loads the next
     * level; otherwise the org is chosen directly.
     */
    private void onItemClick(View v){
        Object o = v.getTag();
        if(o instanceof OrganizationBean){
            OrganizationBean org = (OrganizationBean)o;
            if(org.getChildIds().size() > 0)
                presenter.queryOrgs(org);
            else{
                finishWithOrg(org);
            }
        }
    }

    private void onCheckBoxClick(View view){
        Object o = view.getTag();
        if(!(o instanceof OrganizationBean)){
            Log.w(TAG,"o is not org ");
            return;
        }
        // The row position is stored under the checkbox_img tag key; unboxing throws if that tag
        // is missing. Toggling sets the new state, so an unmarked row becomes marked and shows the
        // ensure bar, and a marked row hides it.
        int position = (Integer) view.getTag(ResourceIds.checkbox_img);
        boolean res = !adapter.isSelected(position);
        adapter.setSelected(position,res);
        if(res)
            showSelectedOrg((OrganizationBean)o);
        else
            hideSelectedOrg();
    }

    /**
     * Applied once in init; unlike the edit screen, this screen has no broadcast that reapplies
     * it.
     */
    private void applyTitleTheme(){
        View titleView = findViewById(ResourceIds.title_layout);
        View backRootView = findViewById(ResourceIds.back_root);
        if(AKeyManager.isSecurity()){
            titleView.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            backBtn.setBackgroundResource(DrawableResources2.sec_title_selector);
            backRootView.setBackgroundResource(DrawableResources2.sec_title_selector);
        }else{
            titleView.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            backBtn.setBackgroundResource(DrawableResources2.unsec_title_selector);
            backRootView.setBackgroundResource(DrawableResources2.unsec_title_selector);
        }
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds2.organization_select_layout);
        init();
    }

    @Override
    protected void onDestroy() {
        // Releases the presenter before the activity is torn down.
        presenter.destroy();
        super.onDestroy();
    }

    @Override
    public void refreshViewAfterQueryFailed() {
        getIBaseActivity().dismissPGDialog();
    }

    /**
     * A null list is only logged, and the views stay as they were. An empty list shows the empty
     * view. The first non-empty list creates the adapter and its click listeners; later lists
     * reuse it through setData and notifyDataSetChanged, so the listeners stay attached.
     */
    @Override
    public void refreshViewAfterQuerySuccess(ArrayList<OrganizationBean> organizationBeans) {
        getIBaseActivity().dismissPGDialog();
        if(organizationBeans == null){
            Log.w(TAG,"illegal list");
            return;
        }
        for(OrganizationBean org:organizationBeans){
            Log.i(TAG,"org name:"+org.getDisplayName()+",priority:"+org.getmPriority());
        }
        if(organizationBeans.size() == 0){
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            if(adapter == null){
                adapter = new OrganizationSelectAdapter(organizationBeans,this,0);
                adapter.setmItemClickListener(this::onItemClick);
                adapter.setCheckBoxListener(this::onCheckBoxClick);
                recyclerView.setAdapter(adapter);
            }else{
                adapter.setData(organizationBeans);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
