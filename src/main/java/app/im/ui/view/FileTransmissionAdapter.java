/*
 * Shows a list of file attachments with their transfer state and lets outside code drive it
 * through the TransmissionView methods. initData turns attachment records into beans, picks a
 * local path for each, and marks each as not downloaded or downloaded depending on whether that
 * file exists. addOneItem, removeOneItem and updateProgress then change the shared
 * transmissionList and notify only the affected positions. Binding maps each bean's integer status
 * to a status text and to whether the progress bar shows; together with the dataLoaded flag, it
 * also decides whether the op button shows. Each row's button and body carry the bean as their tag
 * and share one listener each across all rows.
 */
package app.im.ui.view;

import app.im.LayoutResourceIds;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import ak.im.module.TransmissionBean;
import im.utils.FileUtil;
import im.utils.Log;
import im.utils.ResourceUtils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;
import com.daimajia.numberprogressbar.NumberProgressBar;

import codec.Md5Util;

import app.attach.TransmissionView;
import app.contract.AttachmentUploader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileTransmissionAdapter extends RecyclerView.Adapter<FileTransmissionAdapter.FileViewHolder>
                                     implements TransmissionView{

    /**传输文件的容器*/
    private List<TransmissionBean> transmissionList;
    /**
     * Used for inflating rows and for fetching status strings.
     */
    private Context context;

    /**
     * Set on each row's op button; the row body gets downloadClickListener instead.
     */
    private View.OnClickListener addRemoveClickListener;
    private View.OnClickListener downloadClickListener;
    private LayoutInflater inflater;
    /**
     * Flips to true once initData has run, and from then on the op button is hidden in every
     * status.
     */
    private boolean dataLoaded = false;
    private String tag = "FileTransmissionAdapter";

    public FileTransmissionAdapter(Context context) {
        this.context = context;
        // Starts empty, so the list is non-null from construction on.
        this.transmissionList = new ArrayList<>();
        inflater = LayoutInflater.from(this.context);
    }

    /**初始化传输界面的数据*/
    public void initData(List<Akeychat.AttachmentInfo> attachmentInfoList, final JSONArray localPaths){
        // A null list changes nothing, and dataLoaded keeps its current value.
        if (attachmentInfoList == null){
            return;
        }
        // Position in attachmentInfoList, used to read the matching entry of localPaths; it also
        // advances for reused beans, which keeps the two lists aligned.
        int index = 0;
        for (Akeychat.AttachmentInfo info : attachmentInfoList){
            // A bean already listed with the same URL is reused rather than rebuilt or listed again.
            TransmissionBean transmissionBean = findBeanByUrl(info.getAttachmentUrl());
            if (transmissionBean == null){
                transmissionBean = new TransmissionBean();
                String fileName = info.getAttachmentName();
                // Names over 50 characters keep their extension and have the part before it cut to
                // at most 50 characters: a 60-character name with ".pdf" at index 56 becomes its
                // first 50 characters plus ".pdf". A name with no dot, or with a dot only at index
                // 0, stays as it is.
                if (fileName.length() > 50) {
                    int lastIndex = fileName.lastIndexOf(".");
                    if (lastIndex > 0) {
                        String suffix = fileName.substring(lastIndex);
                        fileName = fileName.substring(0, Math.min(lastIndex, 50)) + suffix;
                    }
                }
                Log.i(tag, "check filename:" + fileName);
                transmissionBean.name = fileName;
                //url的md5串
                transmissionBean.urlMd5 = Md5Util.MD5Encode(info.getAttachmentUrl());
                String localPath = null;
                //展示之前存储的localPath,展示附件所处的真实的path
                if (localPaths != null) {
                    // Entries of localPaths are matched to attachments by position.
                    localPath = localPaths.getString(index);
                }
                // A stored path is used only if it is non-empty and passes checkPathValid;
                // otherwise the file is expected under the global cache path, then the URL hash
                // folder, then the name.
                if (!TextUtils.isEmpty(localPath) && FileUtil.checkPathValid(localPath)) {
                    transmissionBean.localPath = localPath;
                } else {
                    transmissionBean.localPath =  FileUtil.getGlobalCachePath() + transmissionBean.urlMd5 + File.separator + transmissionBean.name;
                }
                //如果文件不存在
                if (!FileUtil.checkPathValid(transmissionBean.localPath)) {
                    // Status 5 (not downloaded) when nothing is at that path, 7 (download
                    // complete) when a file is there.
                    transmissionBean.status = 5;
                }else {
                    transmissionBean.status = 7;
                }
                // Both id and url hold the attachment URL, so indexOfBean (by id) and
                // findBeanByUrl (by url) match the same bean.
                transmissionBean.id = transmissionBean.url = info.getAttachmentUrl();
                transmissionList.add(transmissionBean);
            }
            index++;
        }
        // Set only after the whole loop; every row is then rebound so the op buttons hide.
        dataLoaded = true;
        notifyDataSetChanged();
    }


    @Override
    public void addRemoveClickListener(@NonNull View.OnClickListener onClickListener) {
        addRemoveClickListener = onClickListener;
    }

    @Override
    public void addAddFileClickListener(@NotNull View.OnClickListener onClickListener) {

    }

    @Override
    public void addFileClickListener(@NotNull View.OnClickListener onClickListener) {

    }

    @Override
    public boolean isAttachInList(@NonNull String fileInfo) {
        // Compares the exact localPath string of each bean; an empty argument is never found.
        if (TextUtils.isEmpty(fileInfo))
            return false;
        if (transmissionList == null)
            return false;
        //对比
        for (TransmissionBean transmissionBean : transmissionList) {
            if (transmissionBean.localPath.equals(fileInfo))
                return true;
        }
        return false;
    }

    /**
     * 添加一个文件
     */
    @Override
    public void addOneItem(@NonNull TransmissionBean transmissionBean){
        transmissionList.add(transmissionBean);
        // The new bean sits at the last index, which is the single position reported as inserted.
        this.notifyItemRangeInserted(transmissionList.size()-1, 1);
    }

    /**删除一个文件*/
    @Override
    public void removeOneItem(@NonNull TransmissionBean transmissionBean){
        // Found by id, not by reference, so a different object with the same id removes the listed
        // bean; an unknown id changes nothing.
        int index = indexOfBean(transmissionBean);
        if (index != -1){
            transmissionList.remove(index);
            this.notifyItemRemoved(index);
        }
    }

    @Override
    public void updateProgress(@NonNull TransmissionBean transmissionBean) {
        // uploading (2) or downloading (6) at 100% counts as complete (3 / 7)
        if (transmissionBean.status == 2 && transmissionBean.progress >= 100){
            transmissionBean.status = 3;
        } else if (transmissionBean.status == 6 && transmissionBean.progress >= 100) {
            transmissionBean.status = 7;
        }
        // The status change above applies to the passed bean even when it is not listed; in that
        // case only a warning is logged and no row is refreshed.
        if (transmissionList.contains(transmissionBean)){
            int index = transmissionList.indexOf(transmissionBean);
            if (index < 0){
                return;
            }
            notifyItemChanged(index);
        }else {
            Log.w(tag, "item doesn't exit");
        }
    }

    @Override
    public void setDownloadClick(View.OnClickListener clickListener) {
        this.downloadClickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // Same value as getRealCount.
        return transmissionList == null ? 0 : transmissionList.size();
    }

    @Override
    @Nullable
    public AttachmentUploader returnUploadPresenter() {
        return null;
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        TransmissionBean transmissionBean = transmissionList.get(position);
        holder.nameText.setText(transmissionBean.name);
        // Listeners and tags are set on every bind so that a recycled row always reports its
        // current bean.
        holder.opButton.setOnClickListener(addRemoveClickListener);
        holder.itemView.setOnClickListener(downloadClickListener);
        switch (transmissionBean.status){
            // finished, failed or waiting states: no progress bar
            case 3:
            case 4:
            case 8:
            case 7:
            case 9:
            case 5:
                // Statuses 8, 7 and 5 always hide the op button; 3, 4 and 9 hide it only once
                // initData has run, so a failed upload (4) added by addOneItem before any initData
                // keeps its button visible.
                if (transmissionBean.status == 8 ||
                        transmissionBean.status == 7 ||
                        transmissionBean.status == 5) {
                    holder.opButton.setVisibility(View.GONE);
                } else {
                    if (dataLoaded) {
                        holder.opButton.setVisibility(View.GONE);
                    } else {
                        holder.opButton.setVisibility(View.VISIBLE);
                    }
                }
                holder.progressBar.setVisibility(View.GONE);
                break;
            // Statuses 1, 2, 6 and any unknown value show the progress bar filled with the bean's
            // progress value.
            default:
                if (dataLoaded) {
                    holder.opButton.setVisibility(View.GONE);
                } else {
                    holder.opButton.setVisibility(View.VISIBLE);
                }
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(transmissionBean.progress);
                break;
        }
        holder.opButton.setTag(transmissionBean);
        holder.itemView.setTag(transmissionBean);
        // The icon is chosen from the file type derived from the bean's name.
        holder.fileTypeIcon.setImageResource(FileUtil.getImageResId(FileUtil.getFileType(transmissionBean.name, false)));
        holder.statusText.setText(getStatusText(transmissionBean.status));
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(LayoutResourceIds.file_transmission_item, parent, false);
        FileViewHolder holder = new FileViewHolder(itemView);
        return holder;
    }

    @Override
    public List<TransmissionBean> getList() {
        // Returns the live list; changes made through it send no notifications.
        return transmissionList;
    }

    @Override
    public int getRealCount(){
        return transmissionList == null ? 0 : transmissionList.size();
    }

    /**
     * 通过url查找传输数据
     */
    private TransmissionBean findBeanByUrl(String url){
        // The url argument must be non-null because equals is called on it; the first bean with an
        // equal url is returned.
        for (TransmissionBean transmissionBean : transmissionList){
            if (url.equals(transmissionBean.url)){
                return transmissionBean;
            }
        }
        return null;
    }

    /**
     * 根据传进来的的参数--传输Bean，找到这个TranmissionBean在transmissionList中的index
     */
    private int indexOfBean(TransmissionBean transmissionBean){
        if (transmissionList == null){
            return -1;
        }
        for (TransmissionBean bean : transmissionList) {
            // The match is by id; indexOf then finds that element's position using equals.
            if (bean.id.equals(transmissionBean.id)) {
                return transmissionList.indexOf(bean);
            }
        }
        return -1;
    }

    private String getStatusText(int status){
        // Unknown status values, including 0, give an empty string.
        if (1 == status){
            return ResourceUtils.getString(context, StringResourceIds.waiting_upload);
        }else if (2 == status){
            return ResourceUtils.getString(context, StringResourceIds.uploading);
        }else if (3 == status){
            return ResourceUtils.getString(context, StringResourceIds.upload_complete);
        }else if (4 == status){
            return ResourceUtils.getString(context, StringResourceIds.upload_failed);
        }else if (5 == status){
            return ResourceUtils.getString(context, StringResourceIds.undownload);
        }else if (6 == status){
            return ResourceUtils.getString(context, StringResourceIds.downloading);
        }else if (7 == status){
            return ResourceUtils.getString(context, StringResourceIds.download_complete);
        }else if (8 == status){
            return ResourceUtils.getString(context, StringResourceIds.download_failed);
        }else if (9 == status){
            return ResourceUtils.getString(context, StringResourceIds.waiting_download);
        }else {
            return "";
        }
    }

    /**
     * Caches the row views so that binding skips findViewById.
     */
    public static class FileViewHolder extends RecyclerView.ViewHolder{
        ImageView opButton;
        ImageView fileTypeIcon;
        TextView nameText;
        TextView statusText;
        NumberProgressBar progressBar;
        /**
         * Holds the same view as the superclass's itemView.
         */
        View itemView;
        public FileViewHolder(View ItemView){
            super(ItemView);
            opButton = (ImageView) ItemView.findViewById(ResourceIds.iv_op);
            fileTypeIcon = (ImageView) ItemView.findViewById(ResourceIds.iv_file_type);
            nameText = (TextView) ItemView.findViewById(ResourceIds.tv_name);
            statusText = (TextView) ItemView.findViewById(ResourceIds.tv_status);
            progressBar = (NumberProgressBar) ItemView.findViewById(ResourceIds.number_progress_bar);
            itemView = ItemView;
        }
    }
}
