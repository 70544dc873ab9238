/*
 * Backs an organization address book list: a single list mixing OrganizationBean headers and User
 * rows is handed to the view's adapter at construction, and later queries refill it through the
 * view. Keyword search goes through queryAddressBook and loadAddressPage, and department browsing
 * through queryDepartment and loadNextPage. Each query runs on the RxJava io scheduler and reports
 * on the main thread to one shared observer. The querying flag lets only one query run at a time,
 * and starting a new one disposes the previous observer. Selection state lives in UserManager:
 * clicks either deselect there or announce a selection to the registered SelectionCallback
 * listeners, refusing the logged-in account and members of the named group.
 */
package app.presenter.impl;

import app.im.StringResourceIds;
import ak.im.module.AddressBookInfo;
import ak.im.module.Group;
import ak.im.module.OrganizationBean;
import ak.im.module.User;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.EnterpriseManager;
import im.sdk.manager.GroupManager;
import im.utils.Log;
import app.smack.PublicUserDepartmentIq;

import android.text.TextUtils;

import rx.RxObserver;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.attach.UserListView;

import app.ui.callback.SelectionCallback;

import app.contract.AddressBookPresenter;

import codec.StringHelper;

public class AddressBookOrgPresenterImpl implements AddressBookPresenter {
    private String tag = "IAddressBookOrgArchPresenterImpl";
    /**
     * Shared with the adapter by reference, so it is cleared or refilled in place and never
     * replaced. The counting methods below rely on each User following its OrganizationBean header
     * in display order.
     */
    private List items;
    private final int pageSize = 20;

    /**
     * Names of the current members of the group named by groupName. It stays null when there is no
     * group name or the group is not found, and then no user is excluded as a member.
     */
    private Set memberNames;
    private final UserListView view;
    /**
     * Observer of the one query in flight; each new query disposes it and installs a fresh one.
     */
    private RxObserver disposable;
    /**
     * Set just before subscribing and cleared in every callback; while true, new load requests
     * return early.
     */
    private boolean querying;
    public String groupName;

    public String queryKeyword;

    /**
     * Taken from a keyword search result or from a department-0 query; loadNextPage compares it
     * with countUsers to decide whether more pages exist.
     */
    private long totalUserCount;//总数

    /**
     * Last department passed to queryDepartment; inflateDepartmentsThenQuery reads it, so it must
     * be assigned before that chain is subscribed.
     */
    private long departmentId;

    public AddressBookOrgPresenterImpl(UserListView view, String groupName) {

        this.view = view;
        this.groupName = groupName;
        // Must exist before initList, because the adapter keeps this same list instance.
        items = new ArrayList();
        initList();
    }

    /**
     * Counts only User entries and skips headers, e.g. [org, user, user, org, user] gives 3.
     */
    private long countUsers() {
        if (items == null) return 0;
        long rst = 0;
        for (Object o : items) {
            if (o instanceof User) {
                rst++;
            }
        }
        return rst;
    }

    private void initList() {
        // The group lookup happens once, here; later membership changes are not seen by this
        // presenter.
        if (!TextUtils.isEmpty(groupName)) {
            Group group = GroupManager.getInstance().getGroupBySimpleName(groupName);
            if (group != null) memberNames = group.getMemberNamesSet();
        }
        view.initAdapter(items, memberNames);
    }

    private void queryUsersPage(int page, ObservableEmitter emitter) {
        // Runs synchronously on the io thread inside Observable.create, emits exactly one result
        // and then completes; the keyword comes from the queryKeyword field.
        AddressBookInfo info = UserManager.getInstance().queryPublicUser(queryKeyword, page, pageSize, true, null);
        emitter.onNext(info);
        emitter.onComplete();
    }

    //查询成功后首先将加载后的机构数据提供给UserMamanger使用
    private ObservableSource inflateDepartmentsThenQuery(ArrayList<OrganizationBean> orgList) {
        // Called from flatMap once the organization list arrives; the returned source asks for
        // page 1 of the stored departmentId.
        EnterpriseManager.getInstance().inflateOrganizationData(orgList, true);
        return UserManager.getInstance().queryDepartment(departmentId, 1, pageSize, true);
    }


    @Override
    public void cancelQuery() {
        // querying is reset only when an observer exists, so a later load is not blocked by a
        // query that was disposed.
        if (disposable != null) {
            disposable.dispose();
            querying = false;
        }
    }

    @Override
    public void destroy() {
        // Disposes without touching querying or the view, since the presenter is finished.
        if (disposable != null) disposable.dispose();
    }

    @Override
    public int getChildUserCount(int groupPosition, OrganizationBean groupItem) {
        int rst = 0;
        // A null group at position 0 returns the size of the whole list, headers included.
        if (groupPosition == 0 && groupItem == null) return items.size();
        // Starting at groupPosition, this counts users whose department id string equals the
        // group's mId. It stops at a user of the parent department or at an organization with the
        // same parent.
        for (int i = groupPosition; i < items.size(); i++) {
            Object o = items.get(i);
            if (o instanceof User) {
                User user = (User) o;
                if (Long.toString(user.getmDepartment()).equals(groupItem.mId)) {
                    rst++;
                } else if (Long.toString(user.getmDepartment()).equals(groupItem.mParentId)) {
                    break;
                }
            } else if (o instanceof OrganizationBean) {
                OrganizationBean org = (OrganizationBean) o;
                if (org.getmParentId().equals(groupItem.getmParentId())) break;
            }
        }
        return rst;
    }

    @Override
    public int getNoOrgUserCount() {
        if (items == null) return 0;
        int rst = 0;
        // Walks backward from the end and counts users until the last OrganizationBean, e.g. [org,
        // user, org, user, user] gives 2.
        for (int i = items.size() - 1; i >= 0; i--) {
            Object item = items.get(i);
            if (item instanceof User) {
                rst++;
            } else if (item instanceof OrganizationBean) {
                break;
            }
        }
        return rst;
    }

    @Override
    public int getOrgPosition(OrganizationBean org) {
        // First tries equals; if that fails, it falls back to matching by mId, so a different
        // instance of the same organization is still found.
        int index = items.indexOf(org);
        if (index != -1) {
            return index;
        }
        for (Object o : items) {
            if (o instanceof OrganizationBean && ((OrganizationBean) o).getmId().equals(org.getmId())) {
                index = items.indexOf(o);
                return index;
            }
        }
        return -1;
    }

    @Override
    public List<Object> getSelectedUser() {
        return UserManager.getInstance().getSelectedUserList();
    }

    @Override
    public ArrayList<String> getSelectedUserJidList() {
        ArrayList<String> rst = new ArrayList<>();
        // The selected list is cast to User; any other entry type there would throw
        // ClassCastException.
        for (User user : (ArrayList<User>) (ArrayList) UserManager.getInstance().getSelectedUserList()) {
            rst.add(user.getJID());
        }
        return rst;

    }

    @Override
    public long getTotalUserCount() {
        return totalUserCount;
    }

    @Override
    public void handleItemClickWhenDisplayMode(int position) {
    }

    @Override
    public void handleItemClickWhenSelectMode(int position) {

        // position must point at a User row, not an organization header.
        handleUserClickWhenSelectMode((User) (items.get(position)));
    }

    @Override
    public void handleSelectedItemClick(int position) {
        // Here position indexes UserManager's selected list, not items.
        User user = (User) (UserManager.getInstance().getSelectedUserList().get(position));
        handleUserClickWhenSelectMode(user);

    }

    @Override
    public void handleUserClickWhenSelectMode(User user) {
        // Can be -1 when the user is not in items; the value is passed to the view unchanged.
        int ind = indexOfUser(user);
        ArrayList<SelectionCallback> listeners = UserManager.getInstance().getUserSelectListeners();
        //用户已经被选中，触发取消操作
        if (UserManager.getInstance().isUserSelected(user)) {
            removeSelectedUser(user);
            if (listeners != null) {
                for (SelectionCallback l : listeners) {
                    l.callback(user, false);
                }
            }
            //用户选中或取消选择了某个选择条目操作
            view.refreshViewAfterClickItem(ind, -1);
        } else if (!AppConfigManager.getInstance().getUsername().equals(user.getName()) && !(memberNames != null && memberNames.contains(user.getName()))) {
            if (listeners != null) {
                for (SelectionCallback l : listeners) {
                    l.callback(user, true);
                }
            }
            view.refreshViewAfterClickItem(ind, -1);
        } else {
            // Reached both for group members and for the logged-in account.
            Log.w(tag, "user is already in the group.user name:" + user.getName());
        }


    }

    @Override
    public int indexOfUser(User user) {
        int ret = -1;
        // Tries equals first, then falls back to the first User whose name matches.
        ret = items.indexOf(user);
        if (ret == -1) {
            int s = items.size();
            int u = 0;
            for (u = 0; u < s; u++) {
                Object item = items.get(u);
                if (!(item instanceof User)) continue;
                String n = ((User) item).getName();
                if (n.equals(user.getName())) {
                    ret = u;
                    break;
                }
            }
        }
        return ret;
    }

    @Override
    public void loadAddressPage(int page, boolean needDialog, boolean isClear) {

        // The dialog is shown before the busy check, so when a query is already running, that
        // query's callbacks are what dismiss it.
        if (needDialog) {
            view.showQueryingDialog();
        }
        if (querying) {
            Log.w(tag, "loading address book");
            return;
        }
        querying = true;

        // Disposing the old observer stops a superseded query from delivering stale results to the
        // view.
        if (disposable != null) disposable.dispose();
        disposable = new RxObserver<Object>() {
            @Override
            public void onComplete() {
                querying = false;
                view.dismissQueryingDialog();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                view.dismissQueryingDialog();
                view.showToast(StringResourceIds.load_err_try_later);
                view.setLoadStatus(3, null, 16842960L);
                querying = false;
            }

            @Override
            public void onNext(Object o) {
                AddressBookInfo info = (AddressBookInfo) o;
                querying = false;
                view.dismissQueryingDialog();
                totalUserCount = info.mTotalCount;
                List<User> users = info.mUsers;
                // With isClear the old rows are removed and the adapter notified before the view
                // fills the new page; otherwise results are appended.
                if (isClear) {
                    items.clear();
                    view.notifyDataSetChanged();
                }
                if (users != null) {
                    // The view adds the users itself; this presenter never appends to items
                    // directly.
                    view.fillDataInSearchMode(queryKeyword, users);
                }
            }
        };
        // queryUsersPage runs on the io thread, and the callbacks run on the main thread where the
        // view and items are touched.
        Observable.create(emitter -> queryUsersPage(page, emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(disposable);


    }

    @Override
    public void loadNextPage(long departmentId, int pageIndex) {
        Log.i(tag, "total count is:" + totalUserCount + ",current size:" + items.size());
        // Stops when enough users are loaded: with total 45 and 40 users loaded, it queries; with
        // 45 loaded, it reports status 2 and returns.
        if (totalUserCount <= countUsers()) {
            Log.w(tag, "load all users do not need load more");
            view.setLoadStatus(2, null, departmentId);
            return;
        }
        if (querying) {
            Log.w(tag, "loading next page address book");
            return;
        }
        querying = true;

        if (disposable != null) disposable.dispose();
        // Captured as a string for fillData so the view can match the page to its department.
        String departmentIdStr = departmentId + StringHelper.getEmptyString();
        disposable = new RxObserver<Object>() {
            @Override
            public void onComplete() {
                view.dismissQueryingDialog();
                querying = false;
            }

            @Override
            public void onError(Throwable e) {
                querying = false;
                e.printStackTrace();
                view.showToast(StringResourceIds.load_err_try_later);
                view.dismissQueryingDialog();
                view.setLoadStatus(3, null, departmentId);
            }

            @Override
            public void onNext(Object o) {
                PublicUserDepartmentIq pageResult = (PublicUserDepartmentIq) o;
                querying = false;
                List users = pageResult.departments;
                view.dismissQueryingDialog();
                view.fillData(departmentIdStr, users);
            }
        };
        // pageIndex comes from the caller, unlike queryDepartment, which always asks for page 1.
        UserManager.getInstance().queryDepartment(departmentId, pageIndex, pageSize, false).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(disposable);

    }

    @Override
    public void queryAddressBook(String queryKeyword, boolean needDialog) {
        this.queryKeyword = queryKeyword;
        // The keyword is stored first because queryUsersPage reads it from the field; page 0 with
        // clearing replaces the previous results.
        loadAddressPage(0, needDialog, true);
    }

    @Override
    public void queryDepartment(long departmentId, boolean needDialog) {
        if (needDialog) {
            view.showQueryingDialog();
        }
        if (querying) {
            Log.w(tag, "loading address book");
            return;
        }
        querying = true;

        if (disposable != null) disposable.dispose();
        this.departmentId = departmentId;//若父部门为0，说明是查询顶级部门从服务端，结束部门无论是从缓存还是服务端都是查询用户
        disposable = new RxObserver<Object>() {
            @Override
            public void onComplete() {
                querying = false;
                view.dismissQueryingDialog();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                view.dismissQueryingDialog();
                view.showToast(StringResourceIds.load_err_try_later);
                querying = false;
            }

            @Override
            public void onNext(Object o) {
                PublicUserDepartmentIq result = (PublicUserDepartmentIq) o;
                querying = false;
                view.dismissQueryingDialog();
                if (result == null) {
                    Log.w(tag, "query result is empty");
                    return;
                }
                // Only department 0 resets the total and clears the list; results for other
                // departments are added to what is shown.
                if (departmentId == 0) {
                    totalUserCount = result.getTotalCount();
                    view.setTotalUser(totalUserCount);
                    items.clear();
                    view.notifyDataSetChanged();
                }
                List users = result.departments;
                if (users != null) {
                    view.fillData(departmentId + StringHelper.getEmptyString(), users);
                }
            }
        };
        Observable observable;
        // Ids of 0 or below fetch the organization tree from the server first and then chain into
        // page 1. Positive ids query page 1 of that department directly.
        if (departmentId <= 0) {
            observable = EnterpriseManager.getInstance()
                    .queryOrganizationFromServer().flatMap(orgList -> inflateDepartmentsThenQuery(orgList));
        } else {
            observable = UserManager.getInstance().queryDepartment(this.departmentId, 1, pageSize, false);
        }
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(disposable);

    }

    @Override
    public void removeSelectedUser(User user) {
        // Only updates UserManager; the caller notifies listeners and refreshes the view.
        UserManager.getInstance().removeSelectedUser(user);

    }
}
