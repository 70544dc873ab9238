/*
 * Drives an approval-details screen: it loads a workflow's details from the server, looks up users
 * it does not yet know, builds the title and status the view shows, and answers permission
 * questions from the cached workflow. getApprovalDetails sets currentWorkflow (a sequence-number
 * refresh can replace it), and most check methods read it, so they only make sense after details
 * have loaded. checkIsInApprover, checkPermissionForStepByStep, getHadSignApprovers,
 * obtainSignatureInfo and submitSignatureInfoToServer need it to be non-null. A signature is
 * submitted in three steps: handleSignatureData stores the annotation JSON, uploadSignature
 * uploads the file to the configured storage backend, and on success submitSignatureInfoToServer
 * posts the storage key with that JSON, reporting through the two KeyValueHandlers.
 */
package app.presenter.impl;

import app.im.DrawableResources2;
import app.im.StringResourceIds;
import ak.im.module.ApprovalDetailsBean;
import ak.im.module.Attachment;
import ak.im.module.BaseField;
import ak.im.module.BaseWorkflow;
import ak.im.module.ParallelApprovalPermission;
import ak.im.module.Server;
import ak.im.module.TransmissionBean;
import ak.im.module.UploadFileResult;
import ak.im.module.User;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.TokenManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.WorkflowManager;
import im.utils.AkeyChatUtils;
import im.utils.FileUtil;
import im.utils.ImageUtil;
import im.utils.Log;
import im.utils.ResourceUtils;
import api.ApiClientFactory;
import api.ApiResponse;
import api.BaseErrorCodeObserver;
import api.BaseObserver;
import codec.KeyValueHandler;
import codec.Md5Util;
import app.contract.SignaturePresenter;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import rx.RxObserver;
import app.attach.ApprovalDetailView;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;
import com.google.gson.internal.LinkedTreeMap;
import com.qiniu.auth.JSONObjectRet;
import com.qiniu.io.IO;
import com.qiniu.io.PutExtra;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import app.im.DrawableResources;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class ApprovalDetailsPresenterImpl implements SignaturePresenter {
    private static final String TAG = "DetailsPresenterImpl";
    private ApprovalDetailView view;
    /**
     * Read once when the presenter is built, so the client below keeps this URL even if the
     * configuration changes later; the third argument decides certificate checking from the URL.
     */
    private String baseUrl = AppConfigManager.getInstance().getBaseURL();
    private ApiClientFactory apiClient = new ApiClientFactory(baseUrl,
            true, AkeyChatUtils.isNeedVerifyCertificate(baseUrl));
    /**
     * Its data map is keyed by field id; this class reads the "cc", "approvers", "attachments" and
     * "signatorys" entries.
     */
    private ApprovalDetailsBean.WorkflowBean<LinkedTreeMap<String, Object>> currentWorkflow;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Copied from the view in controlShowView; only consulted when the status is "processing", to
     * pick which layout to show.
     */
    private String type;
    /**
     * JSON text of the "signatorys" entry whose username is the current user; stays null when none
     * matches, and keeps its old value if a later load finds no match.
     */
    private String signatureAreaInfo;
    /**
     * Set by handleSignatureData and sent as annotationList on submit; null if that method was
     * never called.
     */
    private String signatureJson;
    /**
     * Assigned by buildApprovalTitle, so it is only filled once controlShowView has run.
     */
    private BaseWorkflow baseWorkflow;
    private Context context;
    private KeyValueHandler signatureSuccessHandler;
    private KeyValueHandler signatureFailureHandler;

    public ApprovalDetailsPresenterImpl(ApprovalDetailView iv) {
        view = iv;
        // The context is taken right away, so the view must already have its activity when the
        // presenter is built.
        context = view.getIBaseActivity().getContext();
    }

    /**
     * The file name becomes the storage key before the upload starts, so bean.fileKey is set even
     * when the upload then fails; the upload URL comes from the S3 resource response and is passed
     * to the same FileUtil upload call that the "aliyun" branch uses.
     */
    private static ObservableSource uploadAttachmentAws(TransmissionBean bean, String fn, File file, Akeychat.GetAWSUploadUrlResponse response) {
        Log.i(TAG, "start upload att in thread:" + Thread.currentThread().getName());
        bean.fileKey = fn;
        return FileUtil.uploadFileToAliyunfs(response.getUploadUrl(), fn, file, null);

    }

    /**
     * Uses the callback-style Qiniu SDK instead of Rx, so results are reported straight from the
     * callbacks below. The key hashes nanoTime plus the file name, so two uploads of the same file
     * get different keys.
     */
    private void uploadToQiniu(File file, long fileLength, Akeychat.RecordType rt, TransmissionBean bean) {
        String uploadToken = TokenManager.getSingleton().getFreeQiNiuUploadToken(rt, fileLength);
        String updateKey = "workflow_signature_" + Md5Util.MD5Encode(System.nanoTime() + "_" + file.getName());
        PutExtra uploadParams = new PutExtra();
        HashMap<String, String> customVars = new HashMap<>();
        uploadParams.params = customVars;
        Log.i(TAG,",file path:"+file.getAbsolutePath());
        IO.putFile(uploadToken, updateKey, file, uploadParams, new JSONObjectRet() {
            // Refers to the same object as bean; progress and the key are written onto it.
            TransmissionBean transmission =bean;
            @Override
            public void onSuccess(JSONObject response) {
                Attachment attachment = Attachment.loads(response);
                Log.i(TAG, "upload original file to QiNiu success");
                transmission.name = file.getName();
                // When the response yields no attachment, no key is available to submit, so the
                // upload is reported as failed.
                if (attachment != null) {
                    transmission.fileKey= attachment.getKey();
                    Log.i(TAG, "after upload to qiniu key:" + attachment.getKey());
                    onUploadSucceeded(bean);
                } else {
                    Log.w(TAG, "after upload to qiniu key is null");
                    notifySignatureUploadFailed();
                }
            }

            @Override
            public void onFailure(Exception ex) {
                ex.printStackTrace();
                notifySignatureUploadFailed();
            }

            @Override
            public void onProcess(long current, long total) {
                // The integer percent is derived from a float ratio, e.g. 512 of 2048 bytes gives
                // 0.25 * 100 = 25. The check below skips repeated values, so at most one log line
                // is written per percent step.
                int progressValue = (int) (((current / (float) total)) * 100);
                if (transmission.progress == progressValue) return;
                transmission.progress = progressValue;
                Log.i(TAG, "upload file to qiniu:" + (current * 100.0F / total));
            }
        });
    }

    /**
     * Has a side effect: it sets the baseWorkflow field, which controlShowView and
     * isDocApprovalAndSignature depend on.
     */
    private ApprovalDetailsBean.WorkflowBean buildApprovalTitle(ApprovalDetailsBean.WorkflowBean workflow) {
        baseWorkflow = WorkflowManager.Companion.getInstance().
                getBaseWorkflowById(workflow.getWorkflowdefineid());
        // Both parts of the title default to empty strings: the type stays empty when the
        // definition is not cached, and the nickname stays empty when the author is not known
        // locally.
        String workFlowType = "";
        String nickName = "";
        String author = "";
        if (baseWorkflow != null) {
            workFlowType = baseWorkflow.getName();
        }

        User creator = UserManager.getInstance().getUserInfoByName(workflow.getAuthor(), false, false);
        if (creator != null) {
            nickName = creator.getNickName();
        }

        // If the current user wrote the workflow, a fixed "created by me" string replaces the
        // nickname. The format receives the author first, then the workflow type name.
        if (TextUtils.equals(UserManager.getInstance().getUserMe().getName(), workflow.getAuthor())) {
            author = ResourceUtils.getString(context, StringResourceIds.approval_created_byme);
        } else {
            author = nickName;
        }

        workflow.setApprovalTitle(String.format(ResourceUtils.getString(context, StringResourceIds.workflow_list_title), author, workFlowType));
        return workflow;
    }

    /**
     * Appends every "cc" username with no local user record to unknownUsers. It does not check for
     * entries already in the list, so a name can appear twice.
     */
    private void collectUnknownCcUsers(ApprovalDetailsBean.WorkflowBean<LinkedTreeMap<String, Object>> workflow, ArrayList unknownUsers) {
        LinkedTreeMap<String, Object> data = workflow.getData();
        ArrayList attachments = new ArrayList();

        Set<String> keys = data.keySet();
        // Scanning the keys gives the same value as a direct get("cc"); if the key is absent, the
        // empty list leaves the loop below with nothing to do.
        for (String key : keys) {
            if ("cc".equals(key)) {
                attachments = (ArrayList) data.get("cc");
            }
        }

        for (int j = 0; j < attachments.size(); j++) {
            // Each cc entry must be a String, or this cast throws.
            String value = (String) attachments.get(j);
            User user = UserManager.getInstance().getUserInfoByName(value, false, false);
            if (user == null) {
                unknownUsers.add(value);
            }
        }
    }

    /**
     * Uses the key "signature-upload-failed"; if no handler is configured, the failure is only
     * logged.
     */
    private void notifySignatureUploadFailed() {
        if (signatureFailureHandler != null) {
            signatureFailureHandler.handleKV("signature-upload-failed", "");
        } else {
            Log.w(TAG, "signature failed handler is null");
        }
    }

    /**
     * Without a success handler the key is never submitted, even though the file is already
     * uploaded; the handler itself is only called later, from submitSignatureInfoToServer.
     */
    private void onUploadSucceeded(TransmissionBean bean) {
        if (signatureSuccessHandler == null) {
            Log.w(TAG, "signature handle is null");
            return;
        }
        submitSignatureInfoToServer(bean.fileKey);
    }

    /**
     * Runs inside map() in getApprovalDetails, before observeOn, so it runs on the io thread. It
     * collects operators, next operators, cc users and "user"-typed fields that have no local
     * record, only when the return code is 0 and the workflow, records and data are all present.
     * It returns the bean unchanged.
     */
    private ApprovalDetailsBean fetchUnknownUsers(ApprovalDetailsBean approvalDetailsBean) {
        if (approvalDetailsBean != null
                && approvalDetailsBean.getWorkflow() != null
                && approvalDetailsBean.getWorkflow().getOpRecord() != null
                && approvalDetailsBean.getWorkflow().getData() != null
                && approvalDetailsBean.getReturnCode() == 0) {
            ArrayList unknownUsers = new ArrayList();

            UserManager userManager = UserManager.getInstance();
            LinkedTreeMap<String, Object> data = (LinkedTreeMap<String, Object>) approvalDetailsBean.getWorkflow().getData();
            List<ApprovalDetailsBean.WorkflowBean.OpRecordBean> opRecords = approvalDetailsBean.getWorkflow().getOpRecord();

            for (ApprovalDetailsBean.WorkflowBean.OpRecordBean opRecord : opRecords) {
                //查找审批过的人，如果没在本地找到，则添加到未知用户列表
                String approvalValue = opRecord.getOperator();
                User approvalUser = userManager.getUserInfoByName(
                        approvalValue, false, false);
                if (approvalUser == null)
                    unknownUsers.add(approvalValue);

                //下一步审批人可能包含，但还未处理
                String approvalNext = opRecord.getNextoperator();
                // Next operators already collected are skipped; operators from the line above are
                // added without this check.
                if (!TextUtils.isEmpty(approvalNext) && !unknownUsers.contains(approvalNext)) {
                    User nextUser = userManager.getUserInfoByName(approvalNext, false, false);
                    if (nextUser == null)
                        unknownUsers.add(approvalNext);
                }
            }

            Set<String> keys = data.keySet();
            for (String key : keys) {
                //获取field内容
                Object objValue = data.get(key);
                // For a field of type "user", this string is the username that gets looked up.
                String dataValue = objValue.toString();
                //获取field type
                String type = "";
                BaseField baseField = WorkflowManager.Companion.getInstance().
                        getBaseFieldByWorkflowIdAndFieldId(approvalDetailsBean.getWorkflow().getWorkflowdefineid(), key);
                if (baseField != null) {
                    type = baseField.getType();
                }

                // cc holds a list rather than one name, so it has its own handling.
                if (TextUtils.equals("cc", key)) {
                    collectUnknownCcUsers(approvalDetailsBean.getWorkflow(), unknownUsers);
                } else {
                    if (type == null)
                        type = "";
                    if (type.equals("user")) {
                        User userInfo = userManager.getUserInfoByName(dataValue, false, false);
                        if (userInfo == null)
                            unknownUsers.add(dataValue);
                    }
                }
            }

            // The stranger query is started but not awaited, and it is not added to disposables.
            // The details continue downstream at once, so the view may render before strangers
            // reach the in-memory cache.
            if (unknownUsers.size() > 0) {
                Observable<List<User>> queryStrangerSub = userManager.
                        queryStrangerUser(unknownUsers);
                queryStrangerSub.subscribe((List<User> objects) -> {
                    addStrangersToRam(userManager, objects);
                }, (Throwable e) -> AkeyChatUtils.logException(e));
            }
        }

        return approvalDetailsBean;
    }

    /**
     * Replaces currentWorkflow with the re-fetched workflow and copies that fetch's return code
     * and description onto the permission object.
     */
    private ApprovalDetailsBean applyDetailsToPermission(
            ParallelApprovalPermission parallelPermission,
            ApprovalDetailsBean approvalDetailsBean) {
        currentWorkflow = approvalDetailsBean.getWorkflow();
        parallelPermission.setReturnCode(approvalDetailsBean.getReturnCode());
        parallelPermission.setDescription(approvalDetailsBean.getDescription());
        return approvalDetailsBean;
    }

    /**
     * When the server grants the request (code 0) but its sequence number differs from the cached
     * one, e.g. local 3 against server 4, the details are fetched again. The fetch runs
     * asynchronously and the permission is returned at once, so applyDetailsToPermission may
     * change this same object later on the main thread. Requires currentWorkflow to be non-null.
     */
    private ParallelApprovalPermission checkSeqNoAndRefresh(ParallelApprovalPermission parallelPermission) {
        if (parallelPermission.getReturnCode() == 0 && parallelPermission.getSeqNo() != currentWorkflow.getSeqNo()) {
            Log.w(TAG, "local ver (" + currentWorkflow.getSeqNo() + ") is different with server ver:("
                    + parallelPermission.getSeqNo() + ") so we need get details again");
            apiClient.getAKAPI().getApprovalDetails(view.getWorkFlowId(),true).observeOn(AndroidSchedulers.mainThread()).map((detailsBean) -> applyDetailsToPermission(parallelPermission, detailsBean)).subscribe(ignored -> { }, (Throwable e) -> AkeyChatUtils.logException(e));
        }

        return parallelPermission;
    }

    private static void addStrangersToRam(UserManager userManager, List<User> objects) {
        for (User stranger : objects) {
            userManager.addOneStrangerIntoRam(stranger);
        }
    }

    /**
     * For this backend the key is the fid returned with the upload token, not the file name.
     */
    private static ObservableSource uploadToSeaweedFs(TransmissionBean bean, File file, Akeychat.GetSeaweedfsUploadTokenResponse response) {
        Log.i(TAG, "start upload att in thread:" + Thread.currentThread().getName());
        bean.fileKey = response.getFid();
        return FileUtil.uploadFileToSeaweedSF(response, file, null, AppConfigManager.getInstance().getAccessToken());
    }

    private static ObservableSource uploadToAliyunFs(TransmissionBean bean, String fn, File file, Akeychat.GetAliyunfsUploadTokenResponse response) {
        Log.i(TAG, "start upload att in thread:" + Thread.currentThread().getName());
        bean.fileKey = fn;
        return FileUtil.uploadFileToAliyunfs(response.getUploadUrl(), fn, file, null);
    }

    @Override
    public boolean checkHadDoSignature() {
        if (currentWorkflow == null) return false;
        List<ApprovalDetailsBean.WorkflowBean.OpRecordBean> opRecord = currentWorkflow
                .getOpRecord();
        String username = AppConfigManager.getInstance().getUsername();
        for (int i = 0; i < opRecord.size(); i++) {
            ApprovalDetailsBean.WorkflowBean.OpRecordBean op = opRecord.get(i);
            String operator = op.getOperator();
            if (username.equals(operator)) {
                String operate = op.getOperate();
                return "accept".equals(operate);
            }
        }
        return false;
    }

    @Override
    public boolean checkIsCreator() {
        if (currentWorkflow == null) return false;
        return getMyName().equals(currentWorkflow.getAuthor());
    }

    @Override
    public boolean checkIsDocApprovalAndSignatureComplete() {
        if (currentWorkflow == null) return false;
        String status = currentWorkflow.getStatus();
        return "accepted".equals(status);
    }

    @Override
    public boolean checkIsInApprover() {
        LinkedTreeMap<String, Object> treeMap = currentWorkflow.getData();
        Object ccObj = treeMap.get("approvers");
        String myUsername = getMyName();
        if (ccObj instanceof ArrayList) {
            ArrayList<String> approverUsernames = (ArrayList) ccObj;
            for (int i = 0; i < approverUsernames.size(); i++) {
                if (myUsername.equals(approverUsernames.get(i))) return true;
            }
        }
        return false;
    }

    @Override
    public boolean checkIsInCC() {
        if (currentWorkflow == null) return false;
        LinkedTreeMap<String, Object> treeMap = currentWorkflow.getData();
        Object ccObj = treeMap.get("cc");
        if (ccObj instanceof ArrayList) {
            ArrayList<String> ccUsernames = (ArrayList) ccObj;
            return ccUsernames.contains(getMyName());
        }
        return false;
    }

    @Override
    public boolean checkIsParallel() {
        if (currentWorkflow == null) return false;
        return "parallel".equals(currentWorkflow.getApproveType());
    }

    @Override
    public boolean checkPermissionForStepByStep() {
        String myUsername = getMyName();
        List<ApprovalDetailsBean.WorkflowBean.OpRecordBean> opRecords = currentWorkflow.getOpRecord();
        for (int k = 0; k < opRecords.size(); k++) {
            ApprovalDetailsBean.WorkflowBean.OpRecordBean opRecord = opRecords.get(k);
            String operatorName = opRecord.getOperator();
            if (currentWorkflow.getAuthor().equals(operatorName)) continue;
            String operator = opRecord.getOperator();
            if (operator.equals(myUsername)) return true;
            String contentOperate = opRecord.getOperateContent();
            if (TextUtils.isEmpty(contentOperate))
                return false;
        }
        return false;
    }

    @NotNull
    @Override
    public Observable<ParallelApprovalPermission> checkSignPermission() {
        return apiClient.getAKAPI().checkSignPermission(view.getWorkFlowId()).
                map((p -> checkSeqNoAndRefresh(p)));
    }
    @Override
    public void configSignatureUploadFailedHandler(@NotNull KeyValueHandler handler) {
        signatureFailureHandler = handler;
    }
    @Override
    public void configSignatureUploadSuccessHandler(@NotNull KeyValueHandler handler) {
        signatureSuccessHandler = handler;
    }

    /**
     * buildApprovalTitle must run first, because the "accepted" case reads the baseWorkflow it
     * sets.
     */
    @Override
    public void controlShowView(@NotNull ApprovalDetailsBean.WorkflowBean<LinkedTreeMap<String, Object>> workflow) {
        type = view.getType();
        String statusDesc = "";
        workflow = buildApprovalTitle(workflow);
        view.showCustomView(workflow);
        LinkedTreeMap<String, Object> data = workflow.getData();
        // Passes the raw "attachments" value; it is null when the key is absent.
        view.
                handleAttach(workflow.getWorkflowdefineid(), (List) data.get("attachments"));
        String status = workflow.getStatus();
        view.showCC(workflow);
        // A status outside these four cases shows no image and leaves the status text empty.
        switch (status) {
            case "accepted":
                if (baseWorkflow != null && baseWorkflow.isDocApprovalAndSignature()) {
                    view.showStatusImage(DrawableResources.ic_had_sign);
                } else {
                    view.showStatusImage(DrawableResources2.ic_approval_agree);
                }
                statusDesc = ResourceUtils.getString(context, StringResourceIds.details_approval_to_complete);
                break;
            case "rejected":
                view.showStatusImage(DrawableResources2.ic_approval_reject);
                statusDesc = ResourceUtils.getString(context, StringResourceIds.details_approval_reject);
                break;
            case "canceled":
                view.showStatusImage(DrawableResources2.ic_approval_undo);
                statusDesc = ResourceUtils.getString(context, StringResourceIds.approval_details_undo);
                break;
            case "processing":
                // For any other view type, no action layout is shown, only the status text.
                if (TextUtils.equals(type, "processing")) {
                    view.showApprovalLayout();
                } else if (TextUtils.equals(type, "created")) {
                    view.showProposerLayout();
                }
                statusDesc = ResourceUtils.getString(context, StringResourceIds.under_approval);
                break;
        }
        view.setStatusText(statusDesc);
    }

    @Override
    public void expediteApproval(String action, ArrayList<String> approvers) {
        HashMap<String, String> params = new HashMap<>();
        if (approvers != null && approvers.size() > 1) {
            JSONArray names = new JSONArray();
            names.addAll(approvers);
            params.put("approvers", names.toJSONString());
        }
        apiClient.getAKAPI().creatorProgress(view.getWorkFlowId(), action, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseErrorCodeObserver(view.getIBaseActivity(), true) {
                    @Override
                    protected void onHandleSuccess(ApiResponse response) {
                        // This one return code sends the server's description to
                        // showExpediteError; otherwise only "notify" and "cancel" change the view.
                        if (response.getReturnCode() == 536871617) {
                            view.showExpediteError(response.getDescription());
                        } else {
                            switch (action) {
                                case "notify":
                                    view.showNotifySuccess();
                                    break;
                                case "cancel":
                                    view.closePage();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        disposables.add(d);
                    }

                });
    }

    @NotNull
    @Override
    public ArrayList<String> getAllApprovers() {
        if (currentWorkflow == null) {
            return new ArrayList<>();
        }
        return (ArrayList<String>) currentWorkflow.getData().get("approvers");
    }

    @Override
    public void getApprovalDetails() {
        apiClient.getAKAPI().getApprovalDetails(view.getWorkFlowId(),true).map(
                (details) -> fetchUnknownUsers(details))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver(view.getIBaseActivity(), true) {
                    protected void handleDetails(ApprovalDetailsBean details) {
                        currentWorkflow = details.getWorkflow();
                        if (currentWorkflow != null) {
                            controlShowView(currentWorkflow);
                            LinkedTreeMap<String, Object> data = currentWorkflow.getData();
                            // "signatorys" must be stored as a JSON string, not a parsed list, or
                            // this cast throws.
                            String info = (String) data.get("signatorys");
                            if (!TextUtils.isEmpty(info)) {
                                com.alibaba.fastjson.JSONArray array = JSON.parseArray(info);
                                String username = AppConfigManager.getInstance().getUsername();
                                for (int i = 0; i < array.size(); i++) {
                                    com.alibaba.fastjson.JSONObject object = array.getJSONObject(i);
                                    if (username.equals(object.getString("username"))) {
                                        // If several entries match, the last one wins; getString
                                        // returns the element serialized as JSON text.
                                        signatureAreaInfo = array.getString(i);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    protected void onHandleSuccess(ApiResponse response) {
                        handleDetails((ApprovalDetailsBean) response);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        disposables.add(d);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        // Runs the base error handling first, then falls back to the empty view.
                        super.onError(e);
                        view.showEmptyView();
                    }
                });
    }

    @Override
    public ApprovalDetailsBean.WorkflowBean<LinkedTreeMap<String, Object>> getCurrentWorkflowBean() {
        return currentWorkflow;
    }

    @NotNull
    @Override
    public ArrayList<String> getHadSignApprovers() {
        List<ApprovalDetailsBean.WorkflowBean.OpRecordBean> opRecord = currentWorkflow
                .getOpRecord();
        ArrayList<String> hadSigns = new ArrayList<>();
        for (int i = 0; i < opRecord.size(); i++) {
            ApprovalDetailsBean.WorkflowBean.OpRecordBean op = opRecord.get(i);
            String content = op.getOperateContent();
            if (!TextUtils.isEmpty(content)) {
                hadSigns.add(op.getOperator());
            }
        }
        return hadSigns;
    }

    @NotNull
    @Override
    public String getMyName() {
        return AppConfigManager.getInstance().getUsername();
    }

    @Override
    public String getSignatureAreaInfo() {
        return signatureAreaInfo;
    }

    @Override
    public void handleSignatureData(@NotNull com.alibaba.fastjson.JSONArray array) {
        JSONArray json = new JSONArray();
        for (int i = 0; i < array.size(); i++) {
            com.alibaba.fastjson.JSONObject ja = array.getJSONObject(i);
            json.add(ja);
        }
        signatureJson = json.toJSONString();
    }

    @Override
    public boolean isDocApprovalAndSignature() {
        if (baseWorkflow == null)
            return false;
        return baseWorkflow.isDocApprovalAndSignature();
    }

    @Override
    public BaseWorkflow obtainBaseWorkflow() {
        return baseWorkflow;
    }

    @NotNull
    @Override
    public String obtainSignatureInfo() {
        List<ApprovalDetailsBean.WorkflowBean.OpRecordBean> opRecord = currentWorkflow.
                getOpRecord();
        com.alibaba.fastjson.JSONArray array = new com.alibaba.fastjson.JSONArray();
        for (int i = 0; i < opRecord.size(); i++) {
            ApprovalDetailsBean.WorkflowBean.OpRecordBean op = opRecord.get(i);
            String content = op.getOperateContent();
            if (!TextUtils.isEmpty(content)) {
                com.alibaba.fastjson.JSONObject object = JSON.parseObject(content);
                if (object.containsKey("annotationList")) {
                    com.alibaba.fastjson.JSONArray ja = JSON.parseArray(object.getString("annotationList"));
                    JSONArray childArray = new JSONArray();
                    for (int j = 0; j < ja.size(); j++) {
                        com.alibaba.fastjson.JSONObject jsonObject = ja.getJSONObject(j);
                        childArray.add(jsonObject.getString("annotation"));
                    }
                    array.addAll(childArray);
                }
            }
        }
        String path = FileUtil.getAKCachePath(context);
        StringBuilder builder = new StringBuilder(path);
        // The timestamp is appended directly to the cache path string with no separator added,
        // which keeps each call's file name distinct.
        builder.append(System.nanoTime());
        String signatureImageFilePath = builder.toString();
        ImageUtil.saveFile(array.toJSONString().getBytes(), signatureImageFilePath);
        return signatureImageFilePath;
    }

    @Override
    public void onDestroy() {
        // clear() disposes the tracked requests but leaves the container usable. Uploads, submits
        // and stranger queries are not tracked here, so they keep running.
        disposables.clear();
    }

    @Override
    public void submitSignatureInfoToServer(String filePath) {
        HashMap<String, String> map = new HashMap<>();
        map.put("workflowid", view.getWorkFlowId());
        map.put("operate", "accept");
        com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
        // signatureJson is already serialized, so annotationList is nested as a string value, not
        // as an array.
        object.put("annotationList", signatureJson);
        if (!TextUtils.isEmpty(filePath))
            object.put("key", filePath);
        else
            Log.w(TAG, "file key is empty");
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), object.toJSONString());
        Observable<ApiResponse> observable;
        // Parallel workflows use one endpoint and all other approve types the step-by-step one, so
        // currentWorkflow must be loaded.
        if ("parallel".equals(currentWorkflow.getApproveType()))
            observable = apiClient.getAKAPI().submitSignatureData(map, requestBody);
        else
            observable = apiClient.getAKAPI().submitStepByStepSignatureData(map, requestBody);
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new RxObserver<ApiResponse>() {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        signatureFailureHandler.handleKV("failed", e.getMessage());
                    }

                    @Override
                    public void onNext(ApiResponse response) {
                        // Only return code 0 counts as success; any other code passes the server
                        // description to the failure handler.
                        if (response.getReturnCode() == 0) {
                            signatureSuccessHandler.handleKV("success", "");
                        } else {
                            signatureFailureHandler.handleKV("failed", response.getDescription());
                        }
                    }
                });
    }

    @Override
    public void uploadSignature(@NotNull String filePath) {
        Observable sourceObservable;
        final TransmissionBean bean = new TransmissionBean();
        bean.localPath = filePath;
        File file = new File(bean.localPath);
        // File.length() returns 0 for a missing file, and that size is still used to request the
        // upload resource.
        final long fileLength = file.length();
        Server currentServer = AppConfigManager.getInstance().getServer();
        if (currentServer == null) {
            Log.w(TAG, "empty server so return");
            return;
        }
        Akeychat.RecordType rt = Akeychat.RecordType.ApprovalRecord;
        if ("seaweedfs".equals(currentServer.getCloudFS())) {//seaweedfs
            sourceObservable = FileUtil.getFreeSeaWeedUploadResource( rt, fileLength).
                    flatMap(response -> ApprovalDetailsPresenterImpl.uploadToSeaweedFs(bean, file, response));
            sourceObservable.subscribeOn(Schedulers.io()).subscribe(new RxObserver<UploadFileResult>() {
                @Override
                public void onError(Throwable e) {
                    Log.w(TAG, "upload file:" + file.getName() + " failed");
                    if (e != null) {
                        e.printStackTrace();
                    }
                    notifySignatureUploadFailed();
                }
                @Override
                public void onNext(UploadFileResult response) {
                    bean.name = file.getName();
                    onUploadSucceeded(bean);
                }
            });
        } else if ("qiniu".equals(currentServer.getCloudFS())) {
            uploadToQiniu(file, fileLength, rt, bean);
        } else if ("aliyun".equals(currentServer.getCloudFS())) {//aliyun
            String fn = file.getName();
            // The same expiration (1000 * 3600 = 3,600,000), content type and chat type are passed
            // to the "aws" branch below.
            long expiration = 1000 * 3600;
            String content_type = "PUT";
            String uid = AppConfigManager.getInstance().getUsername();
            Akeychat.ChatType chatType = Akeychat.ChatType.GroupChat;
            sourceObservable = FileUtil.getAliyunFsUploadResource( fn, expiration,
                    content_type, rt, uid,
                    chatType, fileLength).
                    flatMap(response -> ApprovalDetailsPresenterImpl.uploadToAliyunFs(bean, fn, file, response));
            sourceObservable.subscribeOn(Schedulers.io()).subscribe(new RxObserver<UploadFileResult>() {
                @Override
                public void onError(Throwable e) {
                    Log.w(TAG, "upload file:" + file.getName() + " failed");
                    if (e != null) {
                        AkeyChatUtils.logException(e);
                    }
                    notifySignatureUploadFailed();
                }

                @Override
                public void onNext(UploadFileResult response) {
                    bean.name = file.getName();
                    onUploadSucceeded(bean);
                }
            });

        } else if ("aws".equals(currentServer.getCloudFS())) {//AWS
            String fn = file.getName();
            long expiration = 1000 * 3600;
            String content_type = "PUT";
            String uid = AppConfigManager.getInstance().getUsername();
            Akeychat.ChatType chatType = Akeychat.ChatType.GroupChat;
            sourceObservable = FileUtil.getS3UploadResource(fn, expiration,
                    content_type, rt, uid,
                    chatType, fileLength)
                    .flatMap(response -> ApprovalDetailsPresenterImpl.uploadAttachmentAws(bean, fn, file, response));
            // Subscribed on the io thread with no observeOn, so onUploadSucceeded and the failure
            // handler run off the main thread here, as in the other two Rx branches.
            sourceObservable.subscribeOn(Schedulers.io()).subscribe(new RxObserver<UploadFileResult>() {
                @Override
                public void onError(Throwable e) {
                    Log.w(TAG, "upload file:" + file.getName() + " failed");
                    if (e != null) {
                        AkeyChatUtils.logException(e);
                    }
                    notifySignatureUploadFailed();
                }

                @Override
                public void onNext(UploadFileResult response) {
                    bean.name = file.getName();
                    onUploadSucceeded(bean);
                }
            });
        } else {
            Log.w(TAG, "unknown cloudfs type:" + currentServer.getCloudFS());
        }
    }

}
