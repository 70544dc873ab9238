/*
 * Declares a download queue for attachment transmissions. Callers add tasks, ask for the
 * highest-priority bean and the current task count, and report each task's success or failure.
 * Input arrives either as protobuf attachment info with a JSON array or as a ready list of
 * transmission beans.
 */
package app.contract;

import ak.im.module.TransmissionBean;

import codec.KeyValueHandler;

import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.List;

public interface DownloadPresenter {
    void checkWaitingTaskMayDownload();
    void handleSomethingAfterDownloadSuccess(TransmissionBean cb);
    void handleSomethingAfterDownloadFailed(TransmissionBean cb);
    void inflateData(List<Akeychat.AttachmentInfo> attachmentInfoList, JSONArray array);
    void inflateTransmissionData(ArrayList<TransmissionBean> list);
    String getPDFFilePath();
    /**
     * Takes the handler for document approval and signature events as a key-value handler.
     */
    void configDocApprovalAndSignatureHandler(KeyValueHandler docApprovalAndSignatureHandler);
    void addADownloadTask(TransmissionBean cb);
    TransmissionBean getHighestPriorityBean();
    int getCurrentDownloadTaskCount();
}
