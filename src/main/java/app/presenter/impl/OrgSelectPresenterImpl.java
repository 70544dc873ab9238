/*
 * Lets a picker screen walk an organization tree. queryOrgs fetches the top level from the server
 * when given null, or the children of a given org from local data, and pushes the results to an
 * OrganizationQueryView. currentOrg records which org's children are on screen and steers
 * handleBack and handleOrgBack. A null currentOrg or an org with id "0" counts as the root.
 */
package app.presenter.impl;

import app.im.StringResourceIds;
import ak.im.module.OrganizationBean;
import im.sdk.manager.EnterpriseManager;
import im.utils.Log;
import im.utils.ResourceUtils;

import android.content.Context;

import rx.RxObserver;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import app.attach.OrganizationQueryView;

import app.contract.OrgSelector;

public class OrgSelectPresenterImpl extends BasePresenter implements OrgSelector {
    private Context context;
    private OrganizationQueryView view;
    private String tag = "IOrgSelectPresenterImpl";
    private OrganizationBean currentOrg;
    public OrgSelectPresenterImpl(OrganizationQueryView view,Context context){
        this.view = view;
        this.context = context;
    }

    @Override
    public void handleBack() {
        // At the root, back closes the screen; otherwise it moves to the parent found by parent
        // id. If that lookup gives null, queryOrgs(null) reloads the top level from the server.
        if (currentOrg == null || "0".equals(currentOrg.getmId())){
            view.finishActivity();
        }else {
            OrganizationBean parOrg = EnterpriseManager.getInstance().getOrganizationById(currentOrg.getmParentId());
            queryOrgs(parOrg);
        }
    }

    @Override
    public void handleOrgBack() {
        // Jumps straight back to the top level from any depth; at the root it only shows a toast.
        if (currentOrg == null || "0".equals(currentOrg.getmId())){
            view.getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.had_in_root_dir));
        }else {
            queryOrgs(null);
        }
    }

    @Override
    public ArrayList<OrganizationBean> queryOrgs(OrganizationBean parentOrg) {
        // The dialog is shown before the query starts; destroy dismisses it.
        view.getIBaseActivity().showPGDialog(StringResourceIds.querying_pls_wait);
        // currentOrg is set before the asynchronous query, so back navigation sees the new level
        // even if the query later fails.
        currentOrg = parentOrg;
        Observable<ArrayList<OrganizationBean>> obs = null;
        if (currentOrg == null){
            obs = EnterpriseManager.getInstance().queryOrganizationFromServer();
        }else{
            obs = EnterpriseManager.getInstance().queryOrganizationFromLocal(currentOrg.getmId());
        }
        if (obs != null){
            obs.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .as(view.bindAutoDispose())
                    .subscribe(new RxObserver() {
                        @Override
                        public void onComplete() {
                            Log.i(tag, "query over");
                        }

                        @Override
                        @SuppressWarnings("unchecked")
                        public void onNext(Object o) {
                            onNext((ArrayList<OrganizationBean>)o);
                        }

                        public void onNext(ArrayList<OrganizationBean> orgs) {
                            if (orgs != null){
                                // Server results are first loaded into EnterpriseManager's data,
                                // then only orgs whose parent id is "0" are shown; for example,
                                // from A (parent "0") and B (parent A), only A is displayed.
                                if (currentOrg == null){
                                    EnterpriseManager.getInstance().inflateOrganizationData(orgs, false);
                                    ArrayList<OrganizationBean> removeOrgList = new ArrayList<>();
                                    for (OrganizationBean org : orgs){
                                        if ("0".equals(org.getmParentId()))
                                            removeOrgList.add(org);
                                    }
                                    view.refreshViewAfterQuerySuccess(removeOrgList);
                                }else{
                                    view.refreshViewAfterQuerySuccess(orgs);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (e != null)
                                e.printStackTrace();
                            view.refreshViewAfterQueryFailed();
                            Log.w(tag, "query error");
                        }
                    });
        }
        // Results reach the view asynchronously; the return value is null.
        return null;
    }

    @Override
    public void destroy() {
        // Dismisses the progress dialog opened by queryOrgs.
        view.getIBaseActivity().dismissPGDialog();
    }

    @Override
    public OrganizationBean getCurrentOrg() {
        return currentOrg;
    }
}
