/*
 * Contract through which approval-detail logic reads the workflow id and type from the view and
 * pushes results back: CC entries, custom views, status text and image, attachments, expedite
 * errors and notify success. Every reference argument is marked non-null except the attachment
 * list of handleAttach, and every getter returns non-null.
 */
package app.attach;

import ak.im.module.ApprovalDetailsBean;
import ak.im.ui.activity.IBaseActivity;

import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ApprovalDetailView {

    void showCC(@NotNull ApprovalDetailsBean.WorkflowBean<?> workflowBean);

    void showEmptyView();

    /**
     * attachments arrives as untyped Gson LinkedTreeMap entries, so implementers read fields by
     * key and cast the values.
     */
    void handleAttach(@NotNull String nextoperator, @Nullable List<LinkedTreeMap<String, Object>> attachments);

    @NotNull String getType();

    @NotNull String getWorkFlowId();

    @NotNull IBaseActivity getIBaseActivity();

    void initWorkflow(@NotNull String workFlowId);

    void showProposerLayout();

    void setStatusText(@NotNull String statusText);

    void showApprovalLayout();

    void showStatusImage(int statusImage);

    void showExpediteError(@NotNull String errorTips);

    void showNotifySuccess();

    void closePage();

    void showCustomView(@NotNull ApprovalDetailsBean.WorkflowBean<?> workflowBean);

}
