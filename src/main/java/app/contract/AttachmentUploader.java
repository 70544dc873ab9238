/*
 * Declares the contract for a component that keeps a list of TransmissionBean upload tasks,
 * limited by a maximum count and a maximum file size, with a file-picker entry point and a
 * RecyclerView adapter for display. getHighestPriorityBean returns the type that uploadAttachment
 * takes as a non-null argument. The outcome is reported through two handlers, and the success
 * handler also receives a non-null attachment id String.
 */
package app.contract;

import ak.im.module.TransmissionBean;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.attach.TransmissionView;

import com.asim.protobuf.Akeychat;

import java.util.List;

public interface AttachmentUploader {

    void init();

    void destroy();

    /**
     * The fully qualified ak.im.module.TransmissionBean is the same type as the imported
     * TransmissionBean.
     */
    List<ak.im.module.TransmissionBean> getUploadedTransmissionBean();


    void setMaxUploadCount(int maxUploadCount);

    void setMaxUploadFileSize(long maxUploadFileSize);

    boolean isAllowAddAttach();

    long getMaxUploadFileSize();

    int getMaxUploadCount();

    void startPickFile(String jid);


    void removeBean(TransmissionBean bean);

    void updateBean(TransmissionBean bean);


    ak.im.module.TransmissionBean getHighestPriorityBean();

    void uploadAttachment(@NonNull ak.im.module.TransmissionBean highestPriorityBean);

    void handleSomethingAfterUploadSuccess(@NonNull TransmissionBean bean, @NonNull String attachmentId);

    void handleSomethingAfterUploadFailed(@NonNull TransmissionBean bean);

    void checkWaitingTaskAndMayStartUpload();

    boolean isUploading();

    int getCurrentUploadingTaskCount();

    List<TransmissionBean> getUploadFailedAttachs();

    RecyclerView.Adapter getTransmissionAdapter();

    TransmissionView getIAdapter();

    void addOneUploadFileTask(Uri uri);

    List<Akeychat.AttachmentInfo> getUploadedAttachs();
}
