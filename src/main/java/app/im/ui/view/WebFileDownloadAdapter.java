/*
 * Shows web file downloads in a RecyclerView and keeps each row's progress current. A full bind
 * sets name, file-type icon, size text and download button; updateProgress instead sends a
 * ProgressPayload, and the payload bind rewrites only the size text and button. Models are matched
 * by key for lookup and removal, and each row's root carries its model as tag so the shared click
 * and long-click listeners can tell which item was touched.
 */
package app.im.ui.view;

import app.im.LayoutIds;
import app.im.StringResourceIds;
import app.im.ViewIds;
import ak.im.module.WebFileDownloadModel;
import im.utils.AkeyChatUtils;
import im.utils.FileUtil;
import im.utils.Log;
import im.utils.ResourceUtils;
import ak.view.AKDownloadButton;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class WebFileDownloadAdapter extends RecyclerView.Adapter<WebFileDownloadAdapter.FileViewHolder> {
    private Context context;
    private List<WebFileDownloadModel> models;
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private String logTag = "FileTransmissionAdapter";
    public WebFileDownloadAdapter(Context context, List<WebFileDownloadModel> models) {
        this.context = context;
        this.models = models;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the position of the first model whose key equals the given one, or -1 for a null
     * list or no match; each listed model needs a non-null key.
     */
    private int indexOfModel(WebFileDownloadModel webFileDownloadModel){
        if(models == null){
            return -1;
        }
        for(WebFileDownloadModel model : models){
            if(model.key.equals(webFileDownloadModel.key)){
                return models.indexOf(model);
            }
        }
        return -1;
    }

    public void addOneItem(@NonNull WebFileDownloadModel model){
        models.add(model);
        // Only the newly appended last position is announced; the list must be non-null here.
        notifyItemRangeInserted(models.size() - 1,1);
    }

    public void addOneItemInFront(@NonNull WebFileDownloadModel model){
        models.add(0,model);
        notifyItemRangeInserted(0,1);
    }

    @Override
    public int getItemCount() {
        return models == null ? 0 : models.size();
    }

    public List<WebFileDownloadModel> getmList() {
        // Returns the backing list itself; changes made through it are not announced to the
        // RecyclerView.
        return models;
    }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
        WebFileDownloadModel model = models.get(position);
        holder.nameView.setText(model.name);
        holder.rootView.setOnClickListener(clickListener);
        holder.rootView.setOnLongClickListener(longClickListener);
        holder.rootView.setTag(model);
        // A row counts as finished when progress reached 100 or downloadStatus is 1; it then shows
        // the total size in both slots of the size text and an open button in state 0, otherwise
        // current over total bytes with the progress in state 1.
        if(model.progress >= 100 || model.downloadStatus == 1){
            String size = AkeyChatUtils.getFormatFileSize(model.totalBytes);
            holder.bytesView.setText(ResourceUtils.getString(context, StringResourceIds.file_size_format, size, size));
            holder.downloadButton.setState(0);
            holder.downloadButton.setCurrentText(ResourceUtils.getString(context, StringResourceIds.open));
        }else{
            String currentSize = AkeyChatUtils.getFormatFileSize(model.currentBytes);
            String totalSize = AkeyChatUtils.getFormatFileSize(model.totalBytes);
            holder.bytesView.setText(ResourceUtils.getString(context, StringResourceIds.file_size_format, currentSize, totalSize));
            holder.downloadButton.setProgressText("", model.progress);
            holder.downloadButton.setState(1);
        }
        String fileName = model.name;
        holder.iconView.setImageResource(FileUtil.getImageResId(FileUtil.getFileType(fileName, false)));
    }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, int position, List payloads) {
        // With no payload this falls back to the full bind through the base class; payload objects
        // of other types leave the row unchanged.
        if(payloads == null || payloads.size() == 0){
            super.onBindViewHolder(holder, position, payloads);
        }else{
            // Only the last (newest) payload is applied; earlier payloads in the list are ignored.
            Object object = payloads.get(payloads.size() - 1);
            if(object instanceof ProgressPayload){
                ProgressPayload progressPayload = (ProgressPayload)object;
                String currentSize = AkeyChatUtils.getFormatFileSize(progressPayload.currentBytes);
                String totalSize = AkeyChatUtils.getFormatFileSize(progressPayload.totalBytes);
                holder.bytesView.setText(ResourceUtils.getString(context, StringResourceIds.file_size_format, currentSize, totalSize));
                // state 1 is set only by updateProgress when it marks a download complete, so
                // either it or 100% progress switches the button to open.
                if(progressPayload.progress >= 100 || progressPayload.state == 1){
                    holder.downloadButton.setState(0);
                    holder.downloadButton.setCurrentText(ResourceUtils.getString(context, StringResourceIds.open));
                }else{
                    holder.downloadButton.setState(1);
                    holder.downloadButton.setProgressText("", progressPayload.progress);
                }
            }
        }
    }

    /**
     * Copies into the existing list rather than keeping the argument; passing the list from
     * getmList leaves it empty because it is cleared first, and null just empties it.
     */
    public void refreshList(List<WebFileDownloadModel> models){
        this.models.clear();
        if(models != null){
            this.models.addAll(models);
        }
        notifyDataSetChanged();
    }

    public void removeOneItem(@NonNull WebFileDownloadModel model){
        // Removal is by key, so another object with the same key removes the listed one.
        int index = indexOfModel(model);
        if(index != -1){
            models.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void setClick(View.OnClickListener listener){
        clickListener = listener;
    }

    public void setLongClick(View.OnLongClickListener listener){
        longClickListener = listener;
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row gets the parent's layout
        // params and RecyclerView adds it itself.
        return new FileViewHolder(inflater.inflate(LayoutIds.file_download_item, parent, false));
    }

    /**
     * Updates the first model with a matching key and pushes the change as a payload; an unknown
     * key or a null list changes nothing.
     */
    public void updateProgress(@NonNull String key, int progress, long currentBytes, long totalBytes){
        if(models == null){
            return;
        }
        for(WebFileDownloadModel model : models){
            if(model.key.equals(key)){
                model.progress = progress;
                model.currentBytes = currentBytes;
                model.totalBytes = totalBytes;
                updateProgress(model);
                break;
            }
        }
    }

    /**
     * Builds a payload from the model's numbers and, when a model still at downloadStatus 0
     * reaches 100, marks it complete (status 1, payload state 1). A later update at status 1 keeps
     * state -1 and relies on progress to show open. The row is rebound only when the model is in
     * the list.
     */
    public void updateProgress(@NonNull WebFileDownloadModel model){
        ProgressPayload payload = new ProgressPayload();
        if(model.downloadStatus == 0 && model.progress >= 100){
            model.downloadStatus = 1;
            payload.state = 1;
        }
        payload.progress = model.progress;
        payload.currentBytes = model.currentBytes;
        payload.totalBytes = model.totalBytes;
        if(models.contains(model)){
            int index = models.indexOf(model);
            if(index >= 0){
                notifyItemRangeChanged(index, 1, payload);
            }
        }else{
            Log.w(logTag, "item doesn't exit");
        }
    }

    /**
     * Holds the row's views, found once per inflated row; rootView is the row itself, which
     * receives the listeners and the model tag.
     */
    public static class FileViewHolder extends RecyclerView.ViewHolder{
        ImageView iconView;
        TextView nameView, bytesView;
        AKDownloadButton downloadButton;
        View rootView;
        public FileViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(ViewIds.iv_file_icon);
            nameView = itemView.findViewById(ViewIds.tv_file_name);
            downloadButton = itemView.findViewById(ViewIds.btn_download);
            bytesView = itemView.findViewById(ViewIds.tv_download_bytes);
            rootView = itemView;
        }
    }

    /**
     * Carries only what the payload bind reads; every field starts at -1, and state stays there
     * unless this update completed the download.
     */
    class ProgressPayload{
        int state = -1;
        int progress = -1;
        long currentBytes = -1;
        long totalBytes = -1;
    }
}
