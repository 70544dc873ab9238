/*
 * Pages through public groups found by a keyword. queryPublicGroup loads the first page and
 * replaces the list the adapter shares, and loadNextPage appends later pages using the current
 * list size as the start offset. Queries run on the io scheduler with results on the main thread,
 * and a querying flag plus a single disposable observer keep only one request active.
 */
package app.presenter.impl;

import ak.im.module.Group;
import ak.im.module.PublicGroupInfo;
import im.sdk.manager.GroupManager;
import im.utils.Log;

import android.text.TextUtils;

import rx.RxObserver;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import app.attach.GroupListView;

import app.contract.PublicGroupPresenter;

public class PublicGroupPresenterImpl implements PublicGroupPresenter {

    private String tag = "IPublicGroupPresenterImpl";
    /**
     * Shared with the adapter by reference, so it is only cleared or appended in place.
     */
    private List groups;
    private final GroupListView view;
    private RxObserver disposable;
    private boolean querying;
    private String keyword;
    /**
     * Set only by queryPublicGroup; loadNextPage uses it to decide whether more pages remain.
     */
    private long totalCount;
    private final int pageSize = 20;

    public PublicGroupPresenterImpl(GroupListView view) {
        this.view = view;
        groups = new ArrayList();
        initList();
    }

    private void initList() {
        view.initAdapter(groups);
    }

    @Override
    public void cancelQuery() {
        if (disposable != null) {
            disposable.dispose();
            querying = false;
        }
    }

    @Override
    public void destroy() {
        if (disposable != null) disposable.dispose();
    }

    @Override
    public void loadNextPage() {
        Log.i(tag, "total count:" + totalCount + ",groups size:" + groups.size());
        // Before any search, totalCount is 0 and the list is empty, so this returns at once with
        // status 2.
        if (totalCount <= groups.size()) {
            Log.w(tag, "load all public-group do not need load more");
            view.setLoadStatus(2, null);
            return;
        }
        if (querying) {
            Log.w(tag, "loading next page public-group");
            return;
        }
        querying = true;
        // Status 1 is reported before the request is subscribed.
        view.setLoadStatus(1, null);

        if (disposable != null) disposable.dispose();
        disposable = new RxObserver<Object>() {

            @Override
            public void onComplete() {
                view.dismissQueringDialog();
                querying = false;
            }

            @Override
            public void onError(Throwable e) {
                querying = false;
                e.printStackTrace();
                view.dismissQueringDialog();
            }

            @Override
            public void onNext(Object o) {
                PublicGroupInfo info = (PublicGroupInfo) o;
                querying = false;
                view.dismissQueringDialog();

                if (info == null) {
                    Log.w(tag, "query result is empty");
                    return;
                }
                List<Group> groupTmp = info.mGroups;
                if (groupTmp == null) {
                    Log.w(tag, "groups is null");
                    return;
                }
                // Appends the page; the list size then becomes the start offset for the next
                // request.
                groups.addAll(groupTmp);
                view.notifyDataSetChanged();
            }
        };
        Observable.create(emitter -> queryGroupsPage(emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(disposable);
    }

    private void queryGroupsPage(ObservableEmitter emitter) {
        // The start is groups.size() + 1, so after 20 groups the next request begins at 21. The
        // keyword is the one stored by the last queryPublicGroup.
        PublicGroupInfo info = GroupManager.getInstance().queryPublicGroup(keyword, groups.size() + 1, pageSize, true);
        emitter.onNext(info);
        emitter.onComplete();
    }

    @Override
    public void queryPublicGroup(String keyword, boolean needDialog) {
        if (needDialog) {
            view.showQueringDialog();
        }
        if (querying) {
            Log.w(tag, "loading public group");
            return;
        }
        querying = true;
        view.setLoadStatus(1, null);

        if (disposable != null) disposable.dispose();
        // Stored before subscribing because queryPublicGroupInfo reads it from the field on the io
        // thread.
        this.keyword = keyword;
        disposable = new RxObserver<Object>() {
            @Override
            public void onComplete() {
                querying = false;
                view.dismissQueringDialog();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                view.dismissQueringDialog();
                querying = false;
            }

            @Override
            public void onNext(Object o) {
                PublicGroupInfo info = (PublicGroupInfo) o;
                querying = false;
                view.dismissQueringDialog();
                if (info == null) {
                    Log.w(tag, "query result is empty");
                    return;
                }
                totalCount = info.mTotalCount;
                view.setTotalUser(totalCount);
                List<Group> groupTmp = info.mGroups;
                Log.i(tag, "query public-group result.total count:" + info.mTotalCount + ",groups size:" + (groupTmp == null ? 0 : groupTmp.size()));
                // The previous results are dropped before the new ones are checked.
                groups.clear();
                if (groupTmp == null) {
                    Log.w(tag, "groups is null");
                    return;
                }

                // An empty page reports status 3 with the keyword when searching and status 4 when
                // no keyword was given.
                if (groupTmp.size() == 0) {
                    view.notifyDataSetChanged();
                    if (!TextUtils.isEmpty(keyword)) {
                        view.setLoadStatus(3, keyword);
                    } else {
                        view.setLoadStatus(4, null);
                    }
                    return;
                }
                groups.addAll(groupTmp);
                view.notifyDataSetChanged();
                // When the whole result fits in the first page (for example, total 12 with 12
                // returned), status 2 marks the end right away.
                if (groupTmp.size() == totalCount) {
                    view.setLoadStatus(2, null);
                }
            }
        };
        Observable.create(emitter -> queryPublicGroupInfo(emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(disposable);

    }

    private void queryPublicGroupInfo(ObservableEmitter e) {
        PublicGroupInfo info = GroupManager.getInstance().queryPublicGroup(keyword, 1, pageSize, true);
        // A null result skips onNext entirely; onComplete still dismisses the dialog and clears
        // the flag.
        if (info != null) e.onNext(info);
        e.onComplete();

    }
}
