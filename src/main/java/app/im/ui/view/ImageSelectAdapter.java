/*
 * Shows a grid of images or videos that can be selected, tracking the chosen paths in
 * selectedImagePaths. Each item string is either a complete path or URL when fromUrl is true, or a
 * file name that is joined to folderPath; the joined string is also the form stored in the
 * selection. convert draws the thumbnail, the GIF marker, the video duration and the selected
 * state, then attaches a click handler that calls toggleSelection. toggleSelection adds or removes
 * the item, refuses to add once the limit is passed, updates the checkbox and dark filter, and
 * posts a SelectionChangedEvent on the default EventBus after every change.
 */
package app.im.ui.view;

import app.im.StringResources;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import ak.im.ui.activity.ImageGridViewActivity;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;
import app.event.ToastEvent;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ImageSelectAdapter extends BaseViewHolderAdapter
{

    private String        folderPath;
    /**
     * Holds full paths in local mode and the raw item strings in fromUrl mode, matching how
     * convert and toggleSelection build their lookups.
     */
    private ArrayList selectedImagePaths = new ArrayList();
    private boolean          fromUrl;
    private View.OnClickListener itemClickListener = null;
    /**
     * An add is refused once the selection size is above this value, so up to maxCount+1 items can
     * be chosen; with 8 the ninth add succeeds and the tenth is refused.
     */
    private int maxCount ;
    /**
     * Maps an item string to its video details; stays null when built with the shorter
     * constructor, and convert checks for that.
     */
    private HashMap<String, ImageGridViewActivity.VideoInfo> videoInfoMap;

    public ImageSelectAdapter(Context context, List<String> list, int itemId, String folderPath, boolean
            fromUrl, int maxCount)
    {

        super(context, list, itemId);
        this.folderPath = folderPath;
        this.fromUrl = fromUrl;
        this.maxCount = maxCount;
    }

    /**
     * Runs the other constructor first, then stores the map without copying it.
     */
    public ImageSelectAdapter(Context context, List<String> list, int itemId, String folderPath, boolean
            fromUrl, int maxCount, HashMap<String, ImageGridViewActivity.VideoInfo> videoInfoMap){
        this(context, list, itemId, folderPath, fromUrl, maxCount);
        this.videoInfoMap = videoInfoMap;
    }

    /**
     * The base adapter passes untyped items; every item here is treated as a String.
     */
    @Override
    public void convert(CommonViewHolder holder, Object item){
        this.convert(holder, (String)item);
    }

    /**
     * Returns the live list itself, so changes the caller makes reach the adapter and the reverse.
     */
    public ArrayList<String> getSelectedImagePathList(){
        return selectedImagePaths;
    }

    /**
     * Replaces the folder, mode and data, then redraws; the selection is kept, so it can still
     * hold paths from an earlier folder.
     */
    public void refreshData(String newFolderPath, List<String> list, boolean fromUrl, HashMap<String, ImageGridViewActivity.VideoInfo> videoInfoMap){
        this.folderPath = newFolderPath;
        this.fromUrl = fromUrl;
        super.setmDatas(list);
        // A null new map clears the map already held in place instead of dropping it, so the
        // object passed in earlier is emptied too.
        if (videoInfoMap == null && this.videoInfoMap != null)
            this.videoInfoMap.clear();
        else
            this.videoInfoMap = videoInfoMap;
        notifyDataSetChanged();
    }

    /**
     * Stores the caller's list itself, so later selection changes go into that same list.
     */
    public void setSelectedImage(ArrayList<String> selectedImagePath){this.selectedImagePaths = selectedImagePath;}


    public void convert(CommonViewHolder holder, final String item)
    {
        // Cleared first because a reused cell could still show the duration of a previous video.
        holder.setText(ResourceIds.iv_video_duration, "");
        ImageGridViewActivity.VideoInfo videoInfo = null;
        if(videoInfoMap!=null) {
            videoInfo = videoInfoMap.get(item);
            if (videoInfo != null) {
                String duration = videoInfo.getDuration();
                if (!TextUtils.isEmpty(duration))
                    holder.setText(ResourceIds.iv_video_duration, duration);
            }
        }
        // 配置默认图片
        holder.setIamgeResource(ResourceIds.id_item_image, DrawableResources2.pictures_no);
        // 配置checkbox默认图片
        holder.setIamgeResource(ResourceIds.id_item_select, DrawableResources2.content_checkbox_default);


        final ImageView mImageView      = holder.getView(ResourceIds.id_item_image);
        final ImageView mSelect         = holder.getView(ResourceIds.id_item_select);
        final ImageView iv_type         = holder.getView(ResourceIds.iv_img_type);

        // The GIF marker checks only lowercase and all-uppercase extensions.
        if(item.endsWith(".gif") || item.endsWith(".GIF")){
            iv_type.setVisibility(View.VISIBLE);
        }else{
            iv_type.setVisibility(View.GONE);
        }

        // In fromUrl mode a video's Uri takes priority, then its thumbnail path, then its file
        // path; items with no video info load the item string directly.
        if (fromUrl) {
            if (videoInfo!=null){
                Uri imgUri = videoInfo.getUri();
                if (imgUri != null) {
                    RequestOptions options = new RequestOptions();
                    options.error(DrawableResources2.pictures_no);
                    options.placeholder(DrawableResources2.pictures_no);
                    Glide.with(mImageView.getContext()).load(imgUri).apply(options).into(mImageView);
                }else{
                    String thumbPath = videoInfo.getThumbPath();
                    // An empty thumbnail path falls back to the video file's own path.
                    holder.setImageByUrl( ResourceIds.id_item_image, TextUtils.isEmpty(thumbPath)?videoInfo.getFilePath():thumbPath);
                }
            }else{
                // 设置图片路径
                holder.setImageByUrl( ResourceIds.id_item_image, item );
            }

        } else {
            // For folder "/sdcard/DCIM" and item "a.jpg" the path becomes "/sdcard/DCIM/a.jpg",
            // the same string used for the selection checks.
            String path =folderPath + "/" +  item;
            // 设置图片路径
            holder.setImageByUrl( ResourceIds.id_item_image, path );
        }

        // The filter is reset before the selection check below, so a reused cell drops the dark
        // look unless its item is selected.
        mImageView.setColorFilter(null);
        // 设置ImageView的点击事件：选择，则将图片变暗，反之则恢复
        itemClickListener = v -> toggleSelection(mImageView, item, mSelect, v);
        // A new handler is made on every bind so it refers to the views and item of this cell.
        mImageView.setOnClickListener(itemClickListener);

        // 针对已选中的项进行图片变暗处理
        if(fromUrl){
            // Restores the checked icon and translucent black filter for items already in the
            // selection, using the same key form toggleSelection stores.
            if(selectedImagePaths.contains(item)){
                mSelect.setImageResource(DrawableResources2.content_checkbox_focused);
                mImageView.setColorFilter(Color.parseColor("#77000000"));
            }
        }else {
            if (selectedImagePaths.contains(folderPath + "/" + item)) {
                mSelect.setImageResource(DrawableResources2.content_checkbox_focused);
                mImageView.setColorFilter(Color.parseColor("#77000000"));
            }
        }
    }

    /**
     * Both branches follow the same steps and differ only in the key they store: the item itself
     * or folderPath joined with it.
     */
    private void toggleSelection(ImageView mImageView, String item, ImageView mSelect, View v) {

        // The tip shows maxCount+1, the largest number of items the size check below lets through.
        String maxTips = ResourceUtils.getString(mImageView.getContext(), StringResources.maxCount_image,maxCount+1);
        if(fromUrl){
            if (selectedImagePaths.contains(item))
            {
                selectedImagePaths.remove(item);
                mSelect.setImageResource(DrawableResources2.content_checkbox_default);
                mImageView.setColorFilter(null);
            }
            else
            {
                // The check runs before the add, so an item is refused when the selection already
                // holds more than maxCount entries.
                if(selectedImagePaths.size()>maxCount){

                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(maxTips));
                    return;
                }
                selectedImagePaths.add(item);
                // 并将Check Box的图片变为选中的样式
                mSelect.setImageResource(DrawableResources2.content_checkbox_focused);
                // 同时设置ImageView颜色变暗
                mImageView.setColorFilter(Color.parseColor("#77000000"));
            }

            // Posted after both removal and a successful add, but not when the limit refuses an
            // add, because that path returns earlier.
            EventBus.getDefault().post( new SelectionChangedEvent() );

        }else {

            // The lookup key must match the one used in convert, or an item would show as selected
            // but could not be removed.
            if (selectedImagePaths.contains(folderPath + "/" + item)) {
                selectedImagePaths.remove(folderPath + "/" + item);
                mSelect.setImageResource(DrawableResources2.content_checkbox_default);
                mImageView.setColorFilter(null);
            } else {
                if(selectedImagePaths.size()>maxCount){
                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(maxTips));
                    return;
                }
                selectedImagePaths.add(folderPath + "/" + item);
                mSelect.setImageResource(DrawableResources2.content_checkbox_focused);
                mImageView.setColorFilter(Color.parseColor("#77000000"));
            }
            EventBus.getDefault().post( new SelectionChangedEvent() );

        }
    }


  /**
   * Carries no data; receivers learn of a change and must read the selection list themselves.
   */
  public class SelectionChangedEvent {

    }

}
