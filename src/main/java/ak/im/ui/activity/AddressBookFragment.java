/*
 * Fragment that shows an organization-tree address book in a RecyclerView and lets the user pick
 * users from it. onCreateView reads the arguments, then initViews configures the bottom bar by
 * pageMode, binds search, creates the presenter and requests the root departments. The presenter
 * calls back through the UserListView methods (initAdapter, fillData, setLoadStatus, the dialog
 * methods), which build and patch the adapter. fillData and setLoadStatus use addressAdapter, so
 * initAdapter must run first. Rows hold OrganizationBean, User or AddressLoadStatus objects, and
 * onItemClick dispatches on these. onDestroy releases the presenter, the Rx subscriptions and the
 * selection listener.
 */
package ak.im.ui.activity;

import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.StringResourceIds;
import ak.im.module.AddressLoadStatus;
import ak.im.module.Group;
import ak.im.module.OrganizationBean;
import ak.im.module.User;
import im.sdk.manager.UserManager;
import im.sdk.manager.EnterpriseManager;
import im.sdk.manager.GroupManager;
import app.im.ui.view.HorizontalListView;
import app.im.ui.view.ProgressDialog;
import app.im.ui.view.AddressOrgAdapter;
import app.im.ui.view.SelectedUserAdapter;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.AutoSizeHelper;
import app.presenter.impl.AddressBookOrgPresenterImpl;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.task.CreateGroupTask;
import app.task.RunOperationTask;

import codec.StringHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.attach.UserListView;

import com.jakewharton.rxbinding3.widget.RxAdapterView;
import com.jakewharton.rxbinding3.widget.RxTextView;

import app.ui.callback.SelectionCallback;
import app.ui.callback.UserSelectionCallback;

import app.contract.AddressBookPresenter;

import com.jakewharton.rxbinding3.view.RxView;

/**
 * 通信录
 */
public class AddressBookFragment extends BaseFragment implements UserListView {

    /**
     * 通讯录已选列表
     */
    private HorizontalListView selectedUserListView = null;

    /**
     * Assigned only in initViews for add_group_member, select_any_users and create_group; in other
     * modes it stays null.
     */
    private TextView confirmButton = null;
    private RecyclerView addressListView = null;
    /**
     * Recreated in initViews, which destroys any previous one first; onDestroy destroys it as
     * well.
     */
    private AddressBookPresenter addressPresenter;
    private AddressOrgAdapter addressAdapter;
    private EditText searchEditText;
    private Activity hostActivity;
    private View rootView;
    /**
     * 页面模式
     */
    public String pageMode;
    /**
     * Holds the confirm-click, selected-item-click and search subscriptions; onDestroy clears it.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private SelectedUserAdapter selectedUserAdapter = null;
    /**
     * 向群内添加人员的时候禁止选择的用户
     */
    private ArrayList forbiddenList;
    /**
     * Created lazily on the first showQueryingDialog and reused after that.
     */
    private ProgressDialog queryingDialog;

    private View bottomSelectView;

    /**
     * Read from the "radioMode" argument with a default of false; stays null if the fragment has
     * no arguments.
     */
    private Boolean radioMode;

    private SelectionCallback userSelectListener;
    public String groupSimpleName;
    public long departmentId;

    /**
     * The default of -1 means no limit, because onConfirmClick enforces the cap only when the
     * value is above zero.
     */
    private int maxCount=-1;
    private String hintPrefix; //限制选择人数时的提示前缀

    /**
     * 显示模式，3为组织架构模式，7为搜索模式
     */
    public static int displayMode = 3;

    /**
     * Reads pageMode, groupSimpleName and departmentId, so these public fields must be assigned
     * before the view is created.
     */
    private void initViews(View root) {
        addressListView = (RecyclerView) root.findViewById(ResourceIds.address_book_listview);
        searchEditText = (EditText) root.findViewById(ResourceIds.search_enterprise_address_book);
        bottomSelectView = root.findViewById(ResourceIds.bottom_select_view);
        selectedUserListView = root.findViewById(ResourceIds.selected_user_list);
        if ("add_group_member".equals(pageMode) || "select_any_users".equals(pageMode)) {
            //群组添加人员展示区域
            bottomSelectView.setVisibility(View.VISIBLE);
            // throttleFirst passes the first click and drops any further clicks for the next 500
            // ms.
            Disposable disposable = RxView.clicks(confirmButton = (TextView) root.findViewById(ResourceIds.confirm_btn))
                    .throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(this::onConfirmClick);
            // Starts in the disabled state with the plain label, because nothing is selected yet.
            updateConfirmBtnStatus(0);

            disposables.add(disposable);
        } else if ("create_group".equals(pageMode)) {
            bottomSelectView.setVisibility(View.VISIBLE);
            // Unlike the branch above, this one does not call updateConfirmBtnStatus, so the
            // button keeps its layout state until the selection callback updates it.
            Disposable disposable = RxView.clicks(confirmButton = (TextView) root.findViewById(ResourceIds.confirm_btn))
                    .throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(this::onCreateGroupClick);
            disposables.add(disposable);
        } else if ("set_department".equals(pageMode)) {
            //设置部门列表展示特殊逻辑
            bottomSelectView.setVisibility(View.GONE);
            searchEditText.setVisibility(View.GONE);
        } else {
            bottomSelectView.setVisibility(View.GONE);
        }
        // Search is bound in every mode, including set_department, where the box is hidden.
        bindSearchListener();
        if (addressPresenter != null) {
            addressPresenter.destroy();
        }
        addressPresenter = new AddressBookOrgPresenterImpl(this, groupSimpleName);
        // Always loads the root level (id 0). In set_department mode a second query for
        // departmentId follows.
        addressPresenter.queryDepartment(0, false);
        if ("set_department".equals(pageMode)) {
            addressPresenter.queryDepartment(departmentId, true);
        }
    }

    /**
     * Builds the horizontal adapter over UserManager's shared selected list. It also registers a
     * callback that refreshes that adapter and the confirm count on every selection change;
     * onDestroy unregisters this callback.
     */
    private void initSelectedUserList() {
        selectedUserAdapter = new SelectedUserAdapter(hostActivity, UserManager.getInstance().getSelectedUserList());
        // Attaches the adapter only when the view has none.
        if (selectedUserListView.getAdapter() == null) {
            selectedUserListView.setAdapter(selectedUserAdapter);
        }
        userSelectListener = new UserSelectionCallback(hostActivity,radioMode) {
            @Override
            public void callback(Object object, boolean reverse){
                super.callback(object,reverse);
                selectedUserAdapter.notifyDataSetChanged();
                updateConfirmBtnStatus(selectedUserAdapter.getCount());
            }
        };

        UserManager.getInstance().registerUserSelectListener(userSelectListener);
        // The tapped position is forwarded to the presenter, with repeat taps within 500 ms
        // dropped.
        Disposable disposable = RxAdapterView.itemClicks(selectedUserListView).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(this::onSelectedItemClick);
        disposables.add(disposable);
    }

    private void bindSearchListener() {
        // throttleLast emits only the latest text in each 737 ms window, so fast typing produces
        // at most one query per window. RxBinding also emits the current text on subscribe, so an
        // empty box leads to a root-department query. Results are handled on the main thread, and
        // errors go to logRXException.
        Disposable disposable  = RxTextView.textChanges(searchEditText).throttleLast(737,TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSearchTextChanged,AkeyChatUtils::logRXException);
        disposables.add(disposable);
        // Enter forces a search without waiting for the throttle window.
        searchEditText.setOnKeyListener(this::onSearchKey);
    }

    /**
     * Replaces the adapter that initAdapter just built with one in show mode 7. In that mode,
     * tapping a user goes to the presenter's selection handling instead of opening a profile.
     */
    private void initSelectAdapter(List dataList, Set<String> abnormalCheckedSet) {
        //初始化底部用户列表
        Set<String> hs = abnormalCheckedSet;
        if ("select_any_users".equals(pageMode) && forbiddenList != null && hs == null) {
            hs = new HashSet<>();
            hs.addAll(forbiddenList);
        }
        addressAdapter = new AddressOrgAdapter(hostActivity, dataList, false, hs);
        addressAdapter.setShowMode(7);
        initSelectedUserList();
    }

    /**
     * Assumes the host is an AddressBookActivity; any other host fails the cast.
     */
    private void showHintDialog3(String msg) {
        AddressBookActivity activity = (AddressBookActivity) getActivity();
        activity.getIBaseActivity().showHintDialog(msg);
    }

    /**
     * Runs inside a RunOperationTask. A null or "success" reply makes every registered selection
     * callback finish its activity and clear the selection. Any other reply is shown as a hint on
     * the UI thread. Exceptions are only printed.
     */
    private void inviteMembersToGroup() {
        try {
            Group g = GroupManager.getInstance().getGroupBySimpleName(groupSimpleName);
            String rtn = GroupManager.getInstance().inviteMemberIntoExistGroup(g
                    .getName(), addressPresenter.getSelectedUserJidList());
            if (rtn == null || "success".equals(rtn)) {
                ArrayList<SelectionCallback> callbacks = UserManager.getInstance().getUserSelectListeners();
                if (callbacks != null)
                    for (SelectionCallback callBack : callbacks) {
                        callBack.finishActivityAndClearSelectedData();
                    }
            } else {
                getActivity().runOnUiThread(() -> {
                    showHintDialog3(rtn);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Example: with maxCount 5 and 6 users selected, a toast appears and no result is set. The
     * message includes hintPrefix when one was given.
     */
    private void onConfirmClick(Object object){
        if(maxCount > 0 && selectedUserAdapter.getCount() > maxCount ){
            if(hintPrefix != null && !TextUtils.isEmpty(hintPrefix)){
                showToast(ResourceUtils.getString(context,StringResourceIds.xx_over_max_count,hintPrefix,maxCount));
            }else {
                showToast(String.format(ResourceUtils.getString(context,StringResourceIds.cc_max_count),maxCount));
            }
            return;
        }
        // The result is set before branching, so both paths leave the selected JIDs under
        // "aim_user_list". In add_group_member mode the activity is not finished here; on success,
        // inviteMembersToGroup finishes it through the callbacks.
        Intent rtn = new Intent();
        rtn.putExtra("aim_user_list", addressPresenter.getSelectedUserJidList());
        hostActivity.setResult(Activity.RESULT_OK, rtn);
        if (pageMode.equals("add_group_member")) {
            RunOperationTask runOperationTask = new RunOperationTask(() -> {inviteMembersToGroup();}, StringResourceIds
                    .inviteing_group, false, ((AddressBookActivity) getActivity()).getIBaseActivity());
            runOperationTask.execute("invite-member");
        } else {
            hostActivity.finish();
        }
    }

    private void onCreateGroupClick(Object object){
        createGroupWithSelectedUsers();
    }

    private void onItemClick(View view){
        // Manual 500 ms debounce. lastClickTime starts at 0, so the first tap always passes.
        long clickTime = System.currentTimeMillis();
        if(clickTime - lastClickTime < 500){//防止频繁点击
            //ignore
            return;
        }
        lastClickTime = clickTime;
        // Tries three view ids in turn; the first one found supplies the row's model object from
        // its tag.
        View child = view.findViewById(ResourceIds.contact_name_txt);
        if(child == null)
            child = view.findViewById(ResourceIds.name);
        if(child == null)
            child = view.findViewById(ResourceIds.tv_status);
        if (child == null) {
            Log.w("AddressBookFragment","child view still is null do not continue");
            return;
        }

        Object object = child.getTag();
        Intent it = new Intent();
        if (object instanceof User) {
            User user = (User) object;
            // Show mode 3 opens the profile and mode 7 hands the user to the presenter; any other
            // mode ignores the tap.
            if (3 == addressAdapter.getShowMode()) {//完整模式
                AkeyChatUtils.startUserInfoActivity(hostActivity, user.getJID());
            } else if (7 == addressAdapter.getShowMode()) {
                addressPresenter.handleUserClickWhenSelectMode(user);
            }
        } else if (object instanceof OrganizationBean) {
            OrganizationBean org = (OrganizationBean) object;
            // Collapsing sets expanded to false and removes the node's rows from the adapter.
            if (org.isExpanded()) {//关闭部门
                org.setExpanded(!org.isExpanded());
                addressAdapter.closeOrgNode(org.mId);
            } else {
                //查询一级子部门，并且更新ui
                int p = addressPresenter.getOrgPosition(org);
                // A position of -1 means the node is not in the presenter's list, so the node is
                // left collapsed.
                if (p == -1) {
                    Log.w("AddressBookFragment","illegal p");
                    return;
                }
                org.setExpanded(true);
                addressAdapter.notifyItemChanged(p);
                // The direct child departments are inserted right away from EnterpriseManager,
                // each collapsed, starting at p + 1. The users then follow through
                // queryDepartment, whose results arrive in fillData.
                ArrayList<String> list = org.getChildIds();
                List dataSet = new ArrayList<>(list.size());
                for (String id : list) {
                    OrganizationBean childOrg = EnterpriseManager.getInstance().getOrganizationById(id);
                    childOrg.setExpanded(false);
                    dataSet.add(childOrg);
                }
                addressAdapter.insertData(dataSet, p + 1);
                addressPresenter.queryDepartment(Long.parseLong(org.mId), false);
            }
        } else if (object instanceof AddressLoadStatus) {
            AddressLoadStatus as = (AddressLoadStatus) object;
            // Only load-more rows with status 0 or 3 request another page; rows with other
            // statuses are just logged.
            if (as.getStatus() == 0 || as.getStatus() == 3) {
                String id = as.getId();
                int childCount;
                // Id "0" is the row for users outside any department; other ids count the user
                // rows shown under that department, starting just below it.
                if ("0".equals(id))
                    childCount = addressPresenter.getNoOrgUserCount();
                else {
                    OrganizationBean os = EnterpriseManager.getInstance().getOrganizationById(id);
                    int index = addressPresenter.getOrgPosition(os);
                    childCount = addressPresenter.getChildUserCount(index + 1, os);
                }

                // Passes childCount + 1, for example 21 when 20 user rows are already shown. The
                // static displayMode chooses between department paging and search paging.
                if (displayMode == 3)//完整模式
                    addressPresenter.loadNextPage(Long.parseLong(as.getId()), childCount + 1);
                else if (displayMode == 7) {//搜索模式
                    addressPresenter.loadAddressPage(childCount + 1, false, false);
                }
            } else {
                Log.w("AddressBookFragment","other status do not load more" + as.getStatus());
            }
        }
    }

    private void onSelectedItemClick(Integer position){
        addressPresenter.handleSelectedItemClick(position);
    }

    private void onSearchTextChanged(CharSequence charSequence){
        String keyWords = null;
        // The text is trimmed, so whitespace-only input counts as empty and returns the list to
        // the department view.
        if (charSequence != null) {
            keyWords = charSequence.toString().trim();
        }
        if (!TextUtils.isEmpty(keyWords)) {
            addressPresenter.queryAddressBook(keyWords, false);
            // displayMode is switched only after the query call has been issued.
            AddressBookFragment.displayMode = 7;
        } else {
            AddressBookFragment.displayMode = 3;
            addressPresenter.queryDepartment(0, false);
        }
    }

    private boolean onSearchKey( View v, int keyCode, KeyEvent event){
        // Example: "ab" triggers a query and "a" does not. The text-change path has no such
        // minimum length.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {//强制查询
            String keyWords = searchEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(keyWords) && keyWords.length() >= 2) {
                addressPresenter.queryAddressBook(keyWords, false);
            }
        }
        // Returning false lets the key event continue to the default handling.
        return false;
    }

    private void onQueryCancelled(DialogInterface dialog){
        Log.i("AddressBookFragment","cancel querying address book");
        // Fires when the progress dialog is cancelled, and stops the presenter's running query.
        addressPresenter.cancelQuery();
    }

    /**
     * 关闭查询加载提示框
     */
    @Override
    public void dismissQueryingDialog() {
        if (queryingDialog != null && queryingDialog.isShowing())
            queryingDialog.dismiss();
    }



    /**
     * 显示模式下跳转到人员详情页面
     *
     * @param user 要查看详情的用户对象
     */
    @Override
    public void doSomethingAfterClickUserInDisplayMode(User user) {
        // Without a JID, no profile can be opened, so the click is only logged.
        if (user.getJID() == null) {
            Log.w("AddressBookFragment","jid is null so can not display it");
            return;
        }else{
            AkeyChatUtils.startUserInfoActivity(hostActivity, user.getJID());
        }
    }

    /**
     * 设置查询加载状态
     *
     * @param status         查询状态
     * @param errMsg         正在查询或者查询出错之后的提示语
     * @param parentLevelOrg 要查询的父节点部门id
     */
    @Override
    public void setLoadStatus(int status, String errMsg, long parentLevelOrg) {
        AddressLoadStatus s;
        OrganizationBean org = null;
        // For a department id above zero, the status row is keyed by that department at its level
        // + 1. Otherwise the "0" row at level 0 is used, and the org passed to the adapter stays
        // null.
        if (parentLevelOrg > 0) {//组织
            // Concatenating with the empty string turns the long id into the String key the lookup
            // takes.
            org = EnterpriseManager.getInstance().getOrganizationById(parentLevelOrg + StringHelper.getEmptyString());
            s = AddressLoadStatus.getLoadStatus(org.getmId(), org.getLevel() + 1);
        } else {//未分组用户
            s = AddressLoadStatus.getLoadStatus("0", 0);
        }
        s.setStatus(status);
        addressAdapter.updateLoadStatus(s, org);
    }

    /**
     * 填充部门搜索结果
     *
     * @param id      查询当前人员或部门id
     * @param dataSet 当前人员或部门下面的子人员或子部门
     */
    @Override
    public void fillData(String id, List<Object> dataSet) {
        // The "0" branch handles users outside any department, and search results, since
        // fillDataInSearchMode routes them here.
        if ("0".equals(id)) {//未分组人员
            int count = addressAdapter.getItemCount();
            // On an empty adapter, a load-more row with status 0 is appended after the batch, and
            // the whole batch is inserted at position 0.
            if (count == 0) {
                AddressLoadStatus ls = AddressLoadStatus.getLoadStatus("0", 0);
                ls.setStatus(0);
                dataSet.add(ls);
                addressAdapter.insertData(dataSet, count);
            } else {
                Object o = addressAdapter.getObject(count-1);
                if (o instanceof AddressLoadStatus) {
                    // An empty page sets the trailing row to status 2; a non-empty page resets it
                    // to 0.
                    if (dataSet.size() == 0)
                        ((AddressLoadStatus) o).setStatus(2);
                    else
                        ((AddressLoadStatus) o).setStatus(0);
                    addressAdapter.notifyItemChanged(count-1);
                }
                // Inserting at count - 1 places the new rows above the last row, which keeps a
                // trailing status row at the end.
                addressAdapter.insertData(dataSet, count-1);
            }
            long total = addressPresenter.getTotalUserCount();
            // The sum counts user rows already loaded in either branch. Example: 20 users plus the
            // status row (count 21), a batch of 10 and a total of 30 give 21 + 10 - 1 = 30, so the
            // trailing row is set to status 2.
            if (total == count + dataSet.size()-1) {
                Object o = addressAdapter.getObject(addressAdapter.getItemCount()-1);
                if (o instanceof AddressLoadStatus) {
                    ((AddressLoadStatus) o).setStatus(2);
                    addressAdapter.notifyItemChanged(addressAdapter.getItemCount()-1);
                }
            }
        } else {
            OrganizationBean org = EnterpriseManager.getInstance().getOrganizationById(id);
            org.setExpanded(true);
            int p = addressAdapter.getOrgPosition(org);
            addressAdapter.notifyItemChanged(p);
            int childPlaceHolderSize = addressAdapter.getOrgNodeDirectChildCount(p + 1, org);
            int childUserCount = addressPresenter.getChildUserCount(p + 1, org);
            int childOrgCount = org.getChildIds().size();
            int pureOrgCount = EnterpriseManager.getInstance().getOrgNodeChildCountExceptForDirectChild(org);
            // Example: with p = 4, 5 direct child rows and 2 sub-departments, the row checked is
            // at 4 + 3 = 7.
            int loadStatusPosition = p + (childPlaceHolderSize-childOrgCount);

            Object o = addressAdapter.getObject(loadStatusPosition);
            boolean isOLoadStatus = o instanceof AddressLoadStatus;

            Log.i("AddressBookFragment","check some count,c-c:" + childPlaceHolderSize + ",c-u-c:" + childUserCount + ",c-o-c:" + childOrgCount
                    + ",pure count:" + pureOrgCount + ",org-c:" + org.mCount + ",data-s:" + dataSet.size() + ",is status:" + isOLoadStatus);
            // An existing status row is removed, and the insert point moves back onto its slot.
            // The row is reused at the end of the batch if more users remain.
            if (isOLoadStatus) {//如果是，移除
                addressAdapter.remove(loadStatusPosition);
                loadStatusPosition--;
                // Example: mCount 30, with 3 nested departments, 10 users shown and a batch of 10,
                // gives 23, which is not 30. So a status-0 row is appended to let the next page be
                // requested.
                if (org.mCount != pureOrgCount + childUserCount + dataSet.size()) {
                    ((AddressLoadStatus) o).setStatus(0);
                    dataSet.add(o);
                }
            } else if (org.mCount != pureOrgCount + childUserCount + dataSet.size()) {
                AddressLoadStatus s = AddressLoadStatus.getLoadStatus(id, org.getLevel());
                s.setStatus(0);
                dataSet.add(s);
            }
            // The batch, along with any status row, is inserted directly after the position
            // computed above.
            addressAdapter.insertData(dataSet, loadStatusPosition+1);
        }
    }

    /**
     * 搜索模块填充数据
     *
     * @param keyWords 关键字
     * @param dataSet  数据集
     */
    @Override
    public void fillDataInSearchMode(String keyWords, List<User> dataSet) {
        // The list is copied into a List<Object> because fillData may append an AddressLoadStatus
        // row to it.
        this.addressAdapter.setMode(1);
        ArrayList<Object> ds = new ArrayList<>(dataSet);
        fillData("0", ds);
    }

    /**
     * 初始化adapter
     */
    @Override
    public void initAdapter(List<Object> dataList, Set<String> abnormalCheckedSet) {
        // The adapter is built only once. In the three selection modes, initSelectAdapter replaces
        // it, and the click listener is then set on whichever adapter is current.
        if (addressAdapter == null) {
            addressAdapter = new AddressOrgAdapter(hostActivity, dataList, false, abnormalCheckedSet);
            if ("add_group_member".equals(pageMode) | "create_group".equals(pageMode)| "select_any_users".equals(pageMode)) {
                initSelectAdapter(dataList, abnormalCheckedSet);
            }
            addressAdapter.setOnClickListener(this::onItemClick);
        }
        // The adapter and a vertical LinearLayoutManager are attached only on the first call.
        if (addressListView.getAdapter() == null) {
            addressListView.setAdapter(addressAdapter);
            addressListView.setLayoutManager(new LinearLayoutManager(hostActivity));
        }
    }

    /**
     * 通知列表刷新
     */
    @Override
    public void notifyDataSetChanged() {
        // The presenter may call this before initAdapter has created the adapter.
        if (addressAdapter != null) {//只有内容部位空的时候才刷新
            addressAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // hostActivity and the arguments must be captured before initViews, because the adapters,
        // the presenter callbacks and the click handlers read them.
        hostActivity = getActivity();
        Bundle args = getArguments();
        if (args != null) {
            forbiddenList = args.getStringArrayList("forbidden_list");
            radioMode = args.getBoolean("radioMode",false);//单选模式
            // A missing "EXTRA_INT_MAX_COUNT" gives -1, meaning no selection limit.
            maxCount = args.getInt("EXTRA_INT_MAX_COUNT",-1);
            hintPrefix = args.getString("hint_prefix");
        }
        View root = inflater.inflate(ResourceIds2.fragment_address_book_org_arch, container, false);
        rootView = root;
        initViews(root);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        addressPresenter.destroy();
        // clear() disposes every subscription but keeps the container usable.
        disposables.clear();
        UserManager.getInstance().unregisterUserSelectListener(userSelectListener);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void refreshViewAfterClickItem(int nodePosition, int total) {
        // Both arguments are ignored; the whole list is redrawn.
        addressAdapter.notifyDataSetChanged();
    }

    @Override
    public void setTotalUser(long total) {
        // The total is stored even when the activity's current index is not 0; the title is
        // redrawn only when that index is 0.
        AddressBookActivity abc = (AddressBookActivity) getActivity();
        if (abc != null) {
            abc.setmTotalUsers(total);
            if (abc.getmCurrentIndex() == 0) {
                abc.setTitleByCurentFragment(0);
            }
        }
    }

    /**
     * 显示查询进度提示框
     */
    @Override
    public void showQueryingDialog() {
        if (hostActivity == null) {
            Log.w("AddressBookFragment","host activity is null");
            return;
        }
        // The dialog's cancel listener and title are set only once, when it is first created.
        if (queryingDialog == null) {
            queryingDialog = new ProgressDialog(hostActivity);
            queryingDialog.setOnCancelListener(this::onQueryCancelled);
            queryingDialog.setTitle(ResourceUtils.getString(context,StringResourceIds.querying_pls_wait));
        }
        if (getActivity() != null)
            AutoSizeHelper.cancelAutoSize(getActivity());
        queryingDialog.show();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void createGroupWithSelectedUsers() {
        // The presenter's selection list is cast to User elements and copied into a typed list for
        // CreateGroupTask.
        List<Object> u = addressPresenter.getSelectedUser();
        List<User> us = new ArrayList<>(u.size());

        for (User user : (List<User>) (List) u) {
            us.add(user);
        }
        if (getActivity() instanceof BaseActivityDelegate) {
            BaseActivityDelegate bad = (BaseActivityDelegate) getActivity();
            CreateGroupTask cgt = new CreateGroupTask(bad.getIBaseActivity(), us, null,true);
            cgt.execute("CreateGroup");
            // The selection callbacks finish the activity and clear the selection right after the
            // task starts, without waiting for its result.
            ArrayList<SelectionCallback> callbacks = UserManager.getInstance().getUserSelectListeners();
            if (callbacks != null)
                for (SelectionCallback callBack : callbacks) {
                    callBack.finishActivityAndClearSelectedData();
                }
        } else {
            Log.w("AddressBookFragment","illegal activity");
        }
    }

    @Override
    public void updateConfirmBtnStatus(int selectedCount) {
        // With a positive count, the label shows the count and the button is clickable at full
        // opacity. With zero, the plain label appears, the button is unclickable and the alpha is
        // 0.7.
        if (selectedCount > 0) {
            confirmButton.setText(String.format(ResourceUtils.getString(context,StringResourceIds.ensure_x_x), selectedCount));
            confirmButton.setClickable(true);
            confirmButton.setAlpha(1.0F);
        } else {
            confirmButton.setText(ResourceUtils.getString(context,StringResourceIds.ensure));
            confirmButton.setClickable(false);
            confirmButton.setAlpha(0.7F);
        }
    }

	/**
	 * Timestamp of the last accepted tap in onItemClick, used for its 500 ms debounce.
	 */
	long lastClickTime;
}
