/*
 * Manages the upload queue behind an attachment list. A pick reaches addOneUploadFileTask, which
 * may first copy a content uri into the cache; addPickedFile then appends a waiting
 * TransmissionBean. checkWaitingTaskAndMayStartUpload starts the earliest waiting bean only while
 * none is uploading. uploadAttachment runs the uploader on its own thread, and its callbacks post
 * back through mainHandler. Success and failure each update the bean and call the check again, so
 * the queue drains one file after another. The beans list is the shared state that every status
 * query scans.
 */
package app.presenter.impl;

import app.adapter.AttachFileAdapter;
import app.attach.RecyclerHolderView;
import app.attach.TransmissionView;
import app.callback.FileUploader;
import app.callback.UploadCallback;
import app.contract.AttachmentUploader;
import app.im.StringResourceIds;
import ak.im.module.TransmissionBean;
import ak.im.ui.activity.IBaseActivity;
import im.utils.AkeyChatUtils;
import im.utils.FileUtil;
import im.utils.Log;
import im.utils.ResourceUtils;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.asim.protobuf.Akeychat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The attachments of a group vote or review being written: the user picks files, each one is
 * queued and uploaded to the server's file cloud one at a time, and the list shows their state
 * (waiting 1, uploading 2, done 3, failed 4). A failed file can be removed and picked again.
 */
public class AttachUploadPresenterImpl extends BasePresenter implements AttachmentUploader {
    private static final String TAG = "AttachUploadPresenter";

    private final RecyclerHolderView view;
    private final IBaseActivity activityView;
    private final String groupName;
    private final int mode;
    /**
     * Every file picked, in pick order and in any status. The queue, the count limit and the
     * status queries all scan this list.
     */
    private final ArrayList<TransmissionBean> beans = new ArrayList<>();
    private AttachFileAdapter adapter;
    /**
     * Compared with the size of the whole list, so done and failed files also take up slots.
     */
    private int maxUploadCount = 9;
    /**
     * 100 MiB, that is 104,857,600 bytes, compared with the picked file's length in addPickedFile.
     */
    private long maxUploadFileSize = 100L * 1024 * 1024;

    /**
     * Must be made on the main thread. The attachment list is shown in the view's RecyclerView at
     * once.
     *
     * @param groupName the group the vote or review is for
     * @param mode      1 for the attachments of a vote or review
     */
    public AttachUploadPresenterImpl(RecyclerHolderView view, IBaseActivity activityView, String groupName, int mode) {
        this.view = view;
        this.activityView = activityView;
        this.groupName = groupName;
        this.mode = mode;
        // Runs from the constructor, so the adapter exists before any other method can use it.
        init();
    }

    @Override
    public void init() {
        adapter = new AttachFileAdapter(activityView.getContext(), beans);
        adapter.setUpload(true);
        adapter.setMUploadPresenter(this);
        // The count check runs before the picker opens, so a full list shows a hint instead of the
        // picker.
        adapter.addAddFileClickListener(v -> {
            if (isAllowAddAttach()) {
                startPickFile(groupName);
            }
        });
        // Each row's view tag holds its bean; removeBean ignores a null tag.
        adapter.addRemoveClickListener(v -> removeBean((TransmissionBean) v.getTag()));
        adapter.addFileClickListener(this::onFileClick);
        view.inflateRecyclerView(adapter);
        Log.i(TAG, "upload list ready, mode:" + mode);
    }

    private void onFileClick(View v) {
        TransmissionBean bean = (TransmissionBean) v.getTag();
        // Opens the file only while its local path is still valid.
        if (bean != null && FileUtil.checkPathValid(bean.localPath)) {
            AkeyChatUtils.openFile(activityView.getActivity(), bean.localPath);
        }
    }

    @Override
    public void destroy() {
        beans.clear();
        // Drops callbacks still queued on mainHandler, so no progress or result that is waiting to
        // be handed over reaches the adapter.
        mainHandler.removeCallbacksAndMessages(null);
    }

    private List<TransmissionBean> beansWithStatus(int status) {
        List<TransmissionBean> result = new ArrayList<>();
        for (TransmissionBean bean : beans) {
            if (bean.status == status) {
                result.add(bean);
            }
        }
        return result;
    }

    @Override
    public List<TransmissionBean> getUploadedTransmissionBean() {
        return beansWithStatus(TransmissionBean.UPLOAD_COMPLETE);
    }

    @Override
    public List<Akeychat.AttachmentInfo> getUploadedAttachs() {
        List<Akeychat.AttachmentInfo> infos = new ArrayList<>();
        for (TransmissionBean bean : getUploadedTransmissionBean()) {
            // The url is the key the uploader returned, because success stores that key in both
            // fileKey and url.
            infos.add(Akeychat.AttachmentInfo.newBuilder()
                    .setAttachmentName(bean.name)
                    .setAttachmentUrl(bean.url)
                    .build());
        }
        return infos;
    }

    @Override
    public List<TransmissionBean> getUploadFailedAttachs() {
        return beansWithStatus(TransmissionBean.UPLOAD_FAILED);
    }

    @Override
    public void setMaxUploadCount(int maxUploadCount) {
        this.maxUploadCount = maxUploadCount;
    }

    @Override
    public void setMaxUploadFileSize(long maxUploadFileSize) {
        this.maxUploadFileSize = maxUploadFileSize;
    }

    @Override
    public int getMaxUploadCount() {
        return maxUploadCount;
    }

    @Override
    public long getMaxUploadFileSize() {
        return maxUploadFileSize;
    }

    /**
     * Whether one more file may be picked; when the list is full the user is told so.
     */
    @Override
    public boolean isAllowAddAttach() {
        // Failed files count as well. With a limit of 9, 8 done files and 1 failed one, any new
        // pick is refused until the failed one is removed.
        if (beans.size() >= maxUploadCount) {
            activityView.showToast(String.format(ResourceUtils.getString(activityView.getContext(),
                    StringResourceIds.attachment_count_overflow_x), maxUploadCount));
            return false;
        }
        return true;
    }

    /** Opens the system file picker; the activity hands the pick to addOneUploadFileTask. */
    @Override
    public void startPickFile(String jid) {
        AkeyChatUtils.startFilePickActivity(activityView.getActivity(), null);
    }

    @Override
    public void removeBean(TransmissionBean bean) {
        if (bean == null) {
            return;
        }
        // The queue is checked after removal. If the removed bean was the one uploading, it no
        // longer counts, so the next waiting file starts.
        beans.remove(bean);
        adapter.removeOneItem(bean);
        checkWaitingTaskAndMayStartUpload();
    }

    @Override
    public void updateBean(TransmissionBean bean) {
        adapter.updateProgress(bean);
    }

    /** The file waiting longest. */
    @Override
    public TransmissionBean getHighestPriorityBean() {
        TransmissionBean next = null;
        for (TransmissionBean bean : beans) {
            // startTime comes from System.nanoTime at queue time, so the smallest value is the
            // earliest pick. Beans queued at 5 and 9 start in that order. With strict <, a tie
            // keeps the earlier list entry.
            if (bean.status == TransmissionBean.WAITING_UPLOAD && (next == null || bean.startTime < next.startTime)) {
                next = bean;
            }
        }
        return next;
    }

    @Override
    public void uploadAttachment(@NonNull TransmissionBean bean) {
        // Marked as uploading before the thread starts, so a check that runs meanwhile sees one
        // upload running and starts no second one.
        bean.status = TransmissionBean.UPLOADING;
        bean.progress = 0;
        adapter.updateProgress(bean);
        UploadCallback callback = new UploadCallback() {
            @Override
            public void onProcess(long currentSize, long totalSize) {
                // With an unknown total no percent is reported, and this also avoids dividing by
                // zero.
                if (totalSize <= 0) {
                    return;
                }
                // Kept below 100: the adapter counts 100 as done, which only the answer decides.
                int percent = (int) Math.min(99, currentSize * 100 / totalSize);
                // The upload thread only computes the percent; the bean and adapter are changed in
                // the posted runnable. For example, 3,000 of 4,000 bytes posts 75, and 4,000 of
                // 4,000 posts 99.
                mainHandler.post(() -> {
                    bean.progress = percent;
                    adapter.updateProgress(bean);
                });
            }

            @Override
            public void onSuccess(String fileTag, String key) {
                mainHandler.post(() -> handleSomethingAfterUploadSuccess(bean, key));
            }

            @Override
            public void onFailure(Exception e) {
                Log.w(TAG, "upload failed:" + bean.name + "," + (e == null ? "" : e.getMessage()));
                mainHandler.post(() -> handleSomethingAfterUploadFailed(bean));
            }
        };
        // localPath is either the picker's own path or the cache copy made by copyToCache.
        Uri fileUri = Uri.fromFile(new File(bean.localPath));
        // Each upload gets a new named thread; its results come back only through the callback
        // above.
        new Thread(() -> new FileUploader(activityView.getContext(), new Uri[]{fileUri}, callback,
                Akeychat.ChatType.GroupChat, false).exec(), "attach-upload").start();
    }

    @Override
    public void handleSomethingAfterUploadSuccess(@NonNull TransmissionBean bean, @NonNull String attachmentId) {
        bean.fileKey = attachmentId;
        bean.url = attachmentId;
        bean.status = TransmissionBean.UPLOAD_COMPLETE;
        // 100 is set only here, after the server's answer, which marks the file as done in the
        // adapter.
        bean.progress = 100;
        adapter.updateProgress(bean);
        // Starting the next file from here is what moves the queue forward after each success.
        checkWaitingTaskAndMayStartUpload();
    }

    @Override
    public void handleSomethingAfterUploadFailed(@NonNull TransmissionBean bean) {
        // A failed bean stays in the list and keeps its slot, but it is never chosen again,
        // because only waiting beans are picked.
        bean.status = TransmissionBean.UPLOAD_FAILED;
        adapter.updateProgress(bean);
        checkWaitingTaskAndMayStartUpload();
    }

    /** Starts the next waiting file when nothing is uploading. */
    @Override
    public void checkWaitingTaskAndMayStartUpload() {
        // At most one upload runs at a time.
        if (getCurrentUploadingTaskCount() >= 1) {
            return;
        }
        TransmissionBean next = getHighestPriorityBean();
        if (next != null) {
            uploadAttachment(next);
        }
    }

    @Override
    public boolean isUploading() {
        for (TransmissionBean bean : beans) {
            // Waiting files count too, so this stays true until every file is either done or
            // failed.
            if (bean.status == TransmissionBean.WAITING_UPLOAD || bean.status == TransmissionBean.UPLOADING) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCurrentUploadingTaskCount() {
        return beansWithStatus(TransmissionBean.UPLOADING).size();
    }

    /**
     * Both getters return the same adapter, seen through two interfaces.
     */
    @Override
    public RecyclerView.Adapter getTransmissionAdapter() {
        return adapter;
    }

    @Override
    public TransmissionView getIAdapter() {
        return adapter;
    }

    /**
     * Queues the picked file. A file behind a content uri is copied into the cache on a background
     * thread and queued afterwards on the main thread, so this method may return before the file
     * is listed. A file whose path or uri is already in the list, or that is larger than the
     * limit, is refused with a hint.
     */
    @Override
    public void addOneUploadFileTask(Uri uri) {
        // The count is checked first, so a full list does no copying.
        if (uri == null || !isAllowAddAttach()) {
            return;
        }
        String path = FileUtil.getPath(activityView.getContext(), uri);
        // When the uri resolves to no existing file, the content is copied on a background thread,
        // and the result is handed back through mainHandler.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            new Thread(() -> {
                String copied = copyToCache(uri);
                mainHandler.post(() -> addPickedFile(uri, copied));
            }, "attach-copy").start();
            return;
        }
        addPickedFile(uri, path);
    }

    private void addPickedFile(Uri uri, String path) {
        // Checked again because other files may have filled the list while the copy ran.
        if (!isAllowAddAttach()) {
            return;
        }
        // A failed copy gives null here, so the user sees the cannot-upload hint.
        if (TextUtils.isEmpty(path)) {
            activityView.showToast(StringResourceIds.attachment_can_not_upload);
            return;
        }
        // Each copy goes into a fresh directory, so its path never repeats. The uri check is what
        // catches the same content uri picked twice.
        if (adapter.isAttachInList(path) || isUriInList(uri)) {
            activityView.showToast(StringResourceIds.attach_choose_again);
            return;
        }
        File file = new File(path);
        // The comparison is strict, so a file of exactly the limit is accepted.
        if (file.length() > maxUploadFileSize) {
            activityView.showToast(StringResourceIds.file_size_over_limit_upload_attach);
            return;
        }
        TransmissionBean bean = new TransmissionBean();
        bean.id = bean.one_key;
        bean.name = file.getName();
        bean.localPath = path;
        bean.localUri = uri;
        bean.fileSize = file.length();
        bean.status = TransmissionBean.WAITING_UPLOAD;
        // nanoTime only moves forward, so later picks get larger values, which is the order the
        // queue relies on.
        bean.startTime = System.nanoTime();
        beans.add(bean);
        adapter.addOneItem(bean);
        checkWaitingTaskAndMayStartUpload();
    }

    private boolean isUriInList(Uri uri) {
        for (TransmissionBean bean : beans) {
            if (uri.equals(bean.localUri)) {
                return true;
            }
        }
        return false;
    }

    private String copyToCache(Uri uri) {
        String name = FileUtil.getFileName(activityView.getContext(), uri);
        if (TextUtils.isEmpty(name)) {
            // Used when the provider reports no name; the milliseconds keep the name unique.
            name = "attach_" + System.currentTimeMillis();
        }
        // A directory per copy, named by nanoTime, keeps same-named picks from overwriting each
        // other.
        File dir = new File(FileUtil.getGlobalCachePath() + "upload" + File.separator + System.nanoTime());
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // getName strips any directory part from the reported name, so the copy lands inside dir.
        File target = new File(dir, new File(name).getName());
        try (InputStream in = activityView.getContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            // openInputStream can return null; that is treated like any other failure.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, and 0 is not expected with a non-empty
            // buffer, so > 0 ends the loop at end of stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return target.getPath();
        } catch (Exception e) {
            Log.w(TAG, "copy picked file failed:" + e.getMessage());
            // Any failure gives null, and addPickedFile turns that into the cannot-upload hint.
            return null;
        }
    }
}
