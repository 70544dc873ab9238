/*
 * Drives the attachment list for a download screen. Depending on mode, one of the two inflate
 * methods builds an adapter, and its click handler either opens a file already on disk or queues a
 * download. Queued beans live in downloadTasks, keyed by url hash, and their status codes move
 * from 9 (waiting) to 6 (downloading) and then to removal or 8 (failed). Only one download runs at
 * a time. Each add or success calls checkWaitingTaskMayDownload, which starts the waiting bean
 * with the latest start time. The presenter must be built on the UI thread, and progress redraws
 * are posted to the main handler.
 */
package app.presenter.impl;

import app.adapter.AttachFileAdapter;
import app.attach.RecyclerHolderView;
import app.attach.TransmissionView;
import app.callback.FileTransferListener;
import app.contract.DownloadPresenter;
import app.im.StringResourceIds;
import ak.im.module.TransmissionBean;
import ak.im.ui.activity.IBaseActivity;
import app.im.ui.view.FileTransmissionAdapter;
import im.utils.AkeyChatUtils;
import im.utils.FileUtil;
import im.utils.Log;
import ak.retrofit.FileDownloader;

import android.util.SparseArray;
import android.view.View;

import rx.RxObserver;

import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;

import codec.KeyValueHandler;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AttachDownloadPresenterImpl extends BasePresenter implements DownloadPresenter {

    /**
     * Mode 1 builds a FileTransmissionAdapter in inflateData. Any other mode uses
     * inflateTransmissionData. Mode 3 also sends clicks on a downloaded file to docApprovalHandler
     * instead of opening them.
     */
    private int mode;
    private String tag = "IAttachDownloadPresenterImpl";


    private RecyclerHolderView view;
    private IBaseActivity activityView;
    /**
     * Stays null until one of the inflate methods runs. addADownloadTask, failure handling and
     * getPDFFilePath all dereference it, so inflation must come first.
     */
    private TransmissionView adapter;
    /**
     * Holds entries keyed by url.hashCode(). An entry is removed only after a successful download,
     * so failed entries stay, and a later click on the same url takes the "already queued" branch.
     * Two urls with equal hashes share one slot.
     */
    private SparseArray downloadTasks;

    //特殊模块需要的业务处理。

    //审批
    private KeyValueHandler docApprovalHandler = null;

    public AttachDownloadPresenterImpl(RecyclerHolderView view, IBaseActivity activityView, int mode) {
        this.view = view;
        this.activityView = activityView;
        this.mode = mode;

        init();
    }

    /**
     * The clicked row's tag carries its TransmissionBean. A local path that passes checkPathValid
     * means the file is opened; otherwise it is queued.
     */
    private void onDownloadClick(View view) {
        TransmissionBean transmissionBean = (TransmissionBean) view.getTag();

        if (FileUtil.checkPathValid(transmissionBean.localPath))
            openLocalFile(transmissionBean);
        else
            addADownloadTask(transmissionBean);

    }

    private void onDocDownloadClick(View view) {
        TransmissionBean transmissionBean = (TransmissionBean) view.getTag();

        if (FileUtil.checkPathValid(transmissionBean.localPath)) {
            if (mode == 3) {
                docApprovalHandler.handleKV("do-signature", transmissionBean.localPath);
            } else
                openLocalFile(transmissionBean);
        } else {
            // addADownloadTask hashes the url, so a bean without one is logged and dropped here
            // instead of being queued.
            if (transmissionBean.url == null) {
                Log.w(tag, "illegal url do not download it");
                return;
            }
            addADownloadTask(transmissionBean);
        }
    }

    private void openLocalFile(TransmissionBean transmissionBean) {
        AkeyChatUtils.openFile(activityView.getActivity(), transmissionBean.localPath);
    }


    private void init() {
        downloadTasks = new SparseArray(5);
    }


    @Override
    public void addADownloadTask(TransmissionBean transmissionBean) {

        // A new url gets a fresh nanoTime stamp, which getHighestPriorityBean uses to prefer it.
        // It is marked waiting (9), shown, then stored. For a known url, status 7 with a valid
        // file opens it. A failed (8) entry is re-stamped and set back to waiting so it becomes
        // eligible again, and any other status is left unchanged.
        if (downloadTasks.get(transmissionBean.url.hashCode()) == null) {
            //设置开始等待的时间，根据时间排序
            transmissionBean.startTime = System.nanoTime();
            transmissionBean.status = 9;
            adapter.updateProgress(transmissionBean);

            downloadTasks.put(transmissionBean.url.hashCode(), transmissionBean);
        } else {
            if (transmissionBean.status == 7 && FileUtil.checkPathValid(transmissionBean.localPath)) {
                openLocalFile(transmissionBean);
                return;
            } else if (transmissionBean.status == 8) {
                transmissionBean.startTime = System.nanoTime();
                transmissionBean.status = 9;
                adapter.updateProgress(transmissionBean);
            }
            Log.w(tag, "your task is in waiting task");
        }

        //检测任务是否可以开始下载
        checkWaitingTaskMayDownload();
    }

    @Override
    public void checkWaitingTaskMayDownload() {
        int currentTaskCount = getCurrentDownloadTaskCount();

        //只有当前任务小于1时才开始下一个新的任务
        if (currentTaskCount >= 1) {
            Log.w(tag, "download task is much enough ");
            return;
        }

        // Null only when the queue is empty or every entry has status 8.
        TransmissionBean bean = getHighestPriorityBean();
        //特殊情况：没有任务时，当前空闲
        if (bean != null) downloadAttach(bean);
    }


    @Override
    public void configDocApprovalAndSignatureHandler(KeyValueHandler handler) {
        this.docApprovalHandler = handler;
    }

    /**
     * Repeats the running-count check because the method is public and can be called directly. It
     * marks the bean 6, downloads into <cache>/<urlMd5>/<name>.tmp, and renames the file to <name>
     * on success.
     */
    public void downloadAttach(TransmissionBean transmissionBean) {

        if (getCurrentDownloadTaskCount() >= 1) {
            activityView.showToast(StringResourceIds.attach_downloading_hint);
            return;
        }

        //将任务标记为正在下载
        transmissionBean.status = 6;

        FileTransferListener mFileTransferListener = new FileTransferListener() {
            @Override
            public void receiveFileName(String msgId) {

            }

            private void refreshProgress(TransmissionBean transmissionBean) {
                adapter.updateProgress(transmissionBean);
            }


            @Override
            public boolean onRecvProgress(long curStep, long totalSteps, String sessionID) {
                // Example: 512 of 2048 steps gives 25. An unchanged whole percent returns before
                // posting, so the adapter redraws only when the integer value moves.
                int percent = (int) (1.0f * curStep / totalSteps * 100);

                if (transmissionBean.progress == percent) return true;

                transmissionBean.progress = percent;

                // The callback thread is not fixed here, so the adapter update is posted to the
                // main-looper handler.
                mainHandler.post(() -> refreshProgress(transmissionBean));

                // Returns false while curStep is below totalSteps and true once they meet. The
                // early return above also returns true.
                if (curStep < totalSteps) return false;
                else
                    return true;
            }

            @Override
            public void onRecvResult(boolean success, String sessionID, String msgID) {

            }
        };

        // The local variable still holds the listener strongly, so ref.get() below yields that
        // same listener.
        WeakReference ref = new WeakReference(mFileTransferListener);

        FileDownloader downloader =
                new FileDownloader(transmissionBean.url, (FileTransferListener) ref.get(), null, true);

        //设置一个临时的路径用于下载文件。当文件下载完成后，文件名即是原始文件名
        File file = new File(FileUtil.getGlobalCachePath() + transmissionBean.urlMd5 + File.separator + transmissionBean.name + ".tmp");

        File downloadDir = new File(FileUtil.getGlobalCachePath() + transmissionBean.urlMd5);
        File targetFile = new File(FileUtil.getGlobalCachePath() + transmissionBean.urlMd5 + File.separator + transmissionBean.name);
        // Both paths are checked with canonical forms. Example: a name of "../x" resolves to
        // <cache>/x, which is outside <cache>/<urlMd5>/, so the bean is marked failed and no
        // request is made.
        if (!isInsideDirectory(downloadDir, file) || !isInsideDirectory(downloadDir, targetFile)) {
            Log.w(tag, "illegal file name do not download it");
            handleSomethingAfterDownloadFailed(transmissionBean);
            return;
        }

        downloader.startDownloadFile(file, new RxObserver() {
            @Override
            public void onError(Throwable e) {
                // A failure marks the bean 8 but does not call checkWaitingTaskMayDownload. Other
                // waiting entries start only on a later add or on a success.
                if (e != null)
                    e.printStackTrace();

                Log.w(tag, "download failed");
                handleSomethingAfterDownloadFailed(transmissionBean);

                downloader.removeCurrentProcessInterceptor();

            }

            @Override
            public void onNext(Object o) {
                // Progress is forced to 100 before the rename, so the row shows complete even if
                // the last progress callback was skipped.
                transmissionBean.progress = 100;
                adapter.updateProgress(transmissionBean);

                //更新文件名 原始文件为 name 而不是name+.tmp
                File finalFile = new File(FileUtil.getGlobalCachePath() + transmissionBean.urlMd5 + File.separator + transmissionBean.name);
                file.renameTo(finalFile);

                handleSomethingAfterDownloadSuccess(transmissionBean);

                downloader.removeCurrentProcessInterceptor();
            }

        });
    }


    /**
     * Appends a separator to the base before the prefix test. Example: for base /c/ab, the target
     * /c/abc/f fails because it does not start with "/c/ab/". An IOException counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }


    @Override
    public int getCurrentDownloadTaskCount() {
        int count = 0;
        int size = downloadTasks.size();

        for (int i = 0; i < size; i++) {
            TransmissionBean bean = (TransmissionBean) downloadTasks.get(downloadTasks.keyAt(i));
            if (bean.status == 6)
                count++;
        }

        return count;
    }


    /**
     * 选择优先级最高的任务：
     * 即在任务列表中，选择开始等待时间最晚的任务
     *
     * @return 最高优先级的任务
     */
    @Override
    public TransmissionBean getHighestPriorityBean() {
        // Picks the latest startTime, so the most recently queued or re-queued entry runs first.
        // Example: A at 100 and B at 250 gives B. On equal times the earlier index wins.
        TransmissionBean bean = null;

        int size = downloadTasks.size();
        for (int i = 0; i < size; i++) {
            TransmissionBean temp = (TransmissionBean) downloadTasks.get(downloadTasks.keyAt(i));

            // Failed entries wait for a click to be re-queued.
            if (temp.status == 8)
                continue;

            if (bean == null)
                bean = temp;
            else if (bean.startTime < temp.startTime)
                bean = temp;
        }
        return bean;
    }


    @Override
    public void handleSomethingAfterDownloadSuccess(TransmissionBean transmission) {
        // Removes the entry by the same url hash used when it was stored, then tries to start the
        // next waiting entry.
        downloadTasks.remove(transmission.url.hashCode());

        //检测任务是否可以开始下载
        checkWaitingTaskMayDownload();
    }


    @Override
    public void handleSomethingAfterDownloadFailed(TransmissionBean transmission) {
        // The entry is kept, so a later click reaches the status-8 branch of addADownloadTask and
        // re-queues it.
        transmission.status = 8;
        adapter.updateProgress(transmission);
    }



    @Override
    public void inflateData(List<Akeychat.AttachmentInfo> attachments, JSONArray jsonArray) {

        // Other modes ignore this call and rely on inflateTransmissionData.
        if (mode == 1) {
            FileTransmissionAdapter fileTransmissionAdapter = new FileTransmissionAdapter(activityView.getContext());
            view.inflateRecyclerView(fileTransmissionAdapter);

            this.adapter = fileTransmissionAdapter;

            fileTransmissionAdapter.initData(attachments, jsonArray);

            fileTransmissionAdapter.setDownloadClick(this::onDownloadClick);
        }
    }

    @Override
    public void inflateTransmissionData(ArrayList<TransmissionBean> datas) {
        if (mode != 1) {
            AttachFileAdapter attachFileAdapter = new AttachFileAdapter(activityView.getContext(),
                    datas);
            attachFileAdapter.setUpload(false);

            if (mode == 3)
                attachFileAdapter.setNeedShowDetails(true);

            this.adapter = attachFileAdapter;
            this.view.inflateRecyclerView(attachFileAdapter);

            ((AttachFileAdapter) adapter).setDownloadClick(this::onDocDownloadClick);
        }
    }

    @Override
    public String getPDFFilePath() {
        // Returns the first row's localPath, or "" when the adapter's list is empty.
        List<TransmissionBean> datas = adapter.getList();

        if (datas.isEmpty()) return "";

        return datas.get(0).localPath;
    }


}
