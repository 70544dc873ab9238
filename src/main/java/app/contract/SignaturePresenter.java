/*
 * Declares the approval signature contract. Callers read the workflow and approval details and
 * check the current user's role as creator, approver or CC. They can also check whether signing is
 * parallel, step by step, or already done. Signatures are uploaded by file path, with success and
 * failure reported through handlers configured separately, and submitted to the server as an info
 * string. checkSignPermission returns its answer as an Observable of the parallel approval
 * permission.
 */
package app.contract;

import ak.im.module.ApprovalDetailsBean;
import ak.im.module.BaseWorkflow;
import ak.im.module.ParallelApprovalPermission;

import codec.KeyValueHandler;

import com.alibaba.fastjson.JSONArray;
import com.google.gson.internal.LinkedTreeMap;

import io.reactivex.Observable;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SignaturePresenter {
    @NotNull
    Observable<ParallelApprovalPermission> checkSignPermission();
    void onDestroy();
    boolean checkIsDocApprovalAndSignatureComplete();
    /**
     * The approval id must not be null, but the approver list may be null.
     */
    void expediteApproval(@NotNull String approvalId, @Nullable ArrayList<String> approvers);
    @Nullable
    BaseWorkflow obtainBaseWorkflow();
    boolean isDocApprovalAndSignature();
    void uploadSignature(@NotNull String filePath);
    void configSignatureUploadSuccessHandler(@NotNull KeyValueHandler handler);
    void configSignatureUploadFailedHandler(@NotNull KeyValueHandler handler);
    @NotNull
    String getMyName();
    @NotNull
    ArrayList<String> getAllApprovers();
    @NotNull
    ArrayList<String> getHadSignApprovers();
    boolean checkIsParallel();
    /**
     * The signature info is marked nullable, so implementations must accept null here.
     */
    void submitSignatureInfoToServer(@Nullable  String signatureInfo);
    boolean checkIsCreator();
    boolean checkIsInApprover();
    boolean checkIsInCC();
    void getApprovalDetails();
    boolean checkHadDoSignature();
    @Nullable
    ApprovalDetailsBean.WorkflowBean<LinkedTreeMap<String, Object>> getCurrentWorkflowBean();
    void controlShowView(@NotNull ApprovalDetailsBean.WorkflowBean<LinkedTreeMap<String, Object>> bean);
    boolean checkPermissionForStepByStep();
    void handleSignatureData(@NotNull JSONArray array);
    @NotNull
    String obtainSignatureInfo();
    @Nullable
    String getSignatureAreaInfo();
}
