/*
 * Submits one approval workflow operation. It rejects reasons over 300 characters, builds request
 * parameters from the view, and sends them through a newly built API client on an IO thread.
 * Success is handled on the main thread. It decrements the shared ListSizeHolder count, posts
 * ApprovalCountEvent and RefreshApprovalStatusEvent for the workflow, and closes the page. The
 * subscription's Disposable is kept so destory can cancel a request that is still running.
 */
package app.presenter.impl;

import app.attach.WorkflowOperateView;
import app.contract.OperatorPresenter;
import app.event.ApprovalCountEvent;
import app.event.RefreshApprovalStatusEvent;
import app.im.StringResourceIds;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ListSizeHolder;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;

import android.text.TextUtils;

import api.ApiClientFactory;
import api.ApiResponse;
import api.BaseObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class WorkflowOperatePresenterImpl implements OperatorPresenter {

    private WorkflowOperateView workflowView;
    private Disposable disposable;

    public WorkflowOperatePresenterImpl(WorkflowOperateView activityView) {
        this.workflowView = activityView;
    }


    /**
     * workflowid and operate are always sent. reason is sent only when non-empty, and nextoperator
     * only when operate is exactly "forward" and the value is non-empty.
     */
    private Map buildParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("workflowid", workflowView.getWorkFlowId());
        params.put("operate", workflowView.getOperate());

        if (!TextUtils.isEmpty(workflowView.getReason()))
            params.put("reason", workflowView.getReason());

        if ("forward".equals(workflowView.getOperate()))
            if (!TextUtils.isEmpty(workflowView.getNextoperator()))
                params.put("nextoperator", workflowView.getNextoperator());

        return params;
    }

    @Override
    public boolean checkReasonOverflow() {
        boolean isOverflow = false;

        // Exactly 300 characters is allowed, and 301 counts as overflow.
        isOverflow = workflowView.getReason().length() > 300;

        return isOverflow;
    }

    @Override
    public void destory() {
        // Does nothing if no request was sent or the last one has already ended.
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
    }

    @Override
    public void postOprator() {

        if (checkReasonOverflow()) {
            workflowView.getIBaseActivity().showToast(StringResourceIds.approval_reason_overflow_hint);
            return;
        }

        // The client is rebuilt on every post from the configured base URL. AkeyChatUtils decides
        // whether that URL's certificate needs verification.
        String baseURL = AppConfigManager.getInstance().getBaseURL();
        ApiClientFactory api = new ApiClientFactory(baseURL,
                true,
                AkeyChatUtils.isNeedVerifyCertificate(baseURL));


        api.getAKAPI()
                .opeatorProgress(buildParams())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver(workflowView.getIBaseActivity(), true) {
                    @Override
                    protected void onHandleSuccess(ApiResponse apiResponse) {
                        ListSizeHolder instance = ListSizeHolder.Companion.getInstance();
                        // One pending approval is removed from the shared count, for example 5
                        // becomes 4, before the events are posted.
                        instance.setListSize(instance.getListSize() - 1);
                        EventBusHelper.sendEvent(new ApprovalCountEvent());
                        EventBusHelper.sendEvent(new RefreshApprovalStatusEvent(workflowView.getWorkFlowId()));

                        workflowView.closePage();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // Only the most recent request's Disposable is kept, so destory cancels
                        // just that one.
                        disposable = d;
                    }
                });
    }

}
