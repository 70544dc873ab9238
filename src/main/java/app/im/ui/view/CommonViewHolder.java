/*
 * A row holder for list adapters that reuse row views. get() either inflates a new row and stores
 * the holder as that row's tag, or takes the holder back from a recycled row and updates its
 * position. Child views are found by id once and cached in a SparseArray. The setters return this
 * so calls can be chained.
 */
package app.im.ui.view;

import app.im.ColorRes2;
import im.sdk.manager.GlideImageManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class CommonViewHolder {

    private final SparseArray views;
    private View convertView;
    private int position;

    public CommonViewHolder(Context context, ViewGroup parent, int layoutId, int position){
        this.position = position;
        this.views = new SparseArray();
        // The parent supplies layout params, and attachToRoot is false because the list adds the
        // row itself.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is how get() recovers this holder when the row view is recycled.
        convertView.setTag(this);
    }

    public static CommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position){
        CommonViewHolder holder = null;
        if(convertView == null){
            holder = new CommonViewHolder(context, parent, layoutId, position);
        }else {
            // The tag of any recycled convertView must be a CommonViewHolder. layoutId is not
            // checked for recycled rows.
            holder = (CommonViewHolder) convertView.getTag();
            holder.position = position;
        }
        return holder;
    }

    public View getConvertView() {
        return convertView;
    }
    public int getPosition() {
        return position;
    }

    /**
     * The first call for an id runs findViewById and caches the result, and later calls read the
     * cache. The cast is unchecked, so asking for the wrong view type fails at the caller's
     * assignment with a ClassCastException.
     */
    public <T extends View> T getView(int viewId){
        View view = (View) views.get(viewId);
        if(view == null){
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public CommonViewHolder setIamgeResource(int viewId, int resId){
        ImageView imageView = getView(viewId);
        imageView.setImageResource(resId);
        return this;
    }

    public CommonViewHolder setImageBitmap(int viewId, Bitmap bitmap){
        ImageView imageView = getView(viewId);
        imageView.setImageBitmap(bitmap);
        return this;
    }

    public CommonViewHolder setImageByUrl(int viewId, String url){
        ImageView imageView = getView(viewId);
        // The image is loaded through GlideImageManager with the gray color resource passed
        // alongside the url.
        GlideImageManager.getInstance().displayImageWithSign(url, ColorRes2.gray_99, imageView);
        return this;
    }

    public CommonViewHolder setText(int viewId, String text){
        TextView textView = getView(viewId);
        textView.setText(text);
        return this;
    }
}
