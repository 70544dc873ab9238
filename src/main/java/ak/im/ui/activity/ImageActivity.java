/*
 * Shows one image full screen on a black background in a zoomable PhotoView built in code, and
 * closes without animation when the photo is tapped. The source string comes from the "image_uri"
 * extra. When "image_type" is "file", it is resolved through GlideImageManager and loaded with
 * Glide. Otherwise it is first tried as Base64 bitmap data; failing that, it is loaded as an
 * http(s) URL or turned into a download URL by key.
 */
package ak.im.ui.activity;

import app.im.AppContextHolder;
import app.im.ColorRes2;
import app.im.DrawableResources2;

import im.sdk.manager.GlideImageManager;
import im.utils.AkeyChatUtils;
import im.utils.FileUtil;
import im.utils.Log;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.github.chrisbanes.photoview.PhotoView;

import com.bumptech.glide.Glide;

import resource.pool.CacheStrategy;

import com.bumptech.glide.request.RequestOptions;

public class ImageActivity extends SwipeBackActivity {



    private PhotoView photoView;

    /**
     * Any tap on the photo closes the viewer; the tap coordinates are ignored.
     */
    private void onPhotoTap(ImageView imageView, float x, float y) {
        finish();
    }

    /**
     * Glide shows a placeholder while loading and a failure drawable on error, skips the memory
     * cache and follows CacheStrategy.IMAGE_CACHE on disk. This needs photoView, so it can only
     * run after onCreate has built it.
     */
    private void loadImage(String p){
        Glide
                .with(AppContextHolder.get())
                .load(p)
                .apply(new RequestOptions().placeholder(DrawableResources2.pictures_no).error(DrawableResources2.ic_picture_loadfailed).skipMemoryCache(true)
                        .diskCacheStrategy(CacheStrategy.IMAGE_CACHE))
                .into(photoView);
    }

    private void init() {

        String path = getIntent().getStringExtra("image_uri");
        String file_type = getIntent().getStringExtra("image_type");
        Log.d("ImageActivity", "get image path:" + path + " type:" + file_type + "," + FileUtil.checkPathValid(path));
        if ("file".equals(file_type)) {

            loadImage(GlideImageManager.getInstance().getRealUrl(path));

        }else{
            // Inline Base64 image data is tried first; a null bitmap means the string is treated
            // as a URL or a key.
            Bitmap bt = AkeyChatUtils.getBitmapByBase64Data(path);

            if(bt!=null){
                photoView.setImageBitmap(bt);
            }else {
                boolean is_url = (!TextUtils.isEmpty(path) && path.startsWith("http://"))|| (!TextUtils.isEmpty(path) && path.startsWith("https://"));
                // 不是网络地址时，按key获取下载地址
                if (!is_url) {
                    path = FileUtil.getDownloadUrlByKey(path);
                }
                loadImage(path);
            }
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0,0 turns off the closing transition; it is applied right after super.finish().
        this.overridePendingTransition(0,0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and full-screen requests come before super.onCreate and
        // setContentView, because a window feature must be requested before any content is set.
        doNotRefreshTitle = true;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getIBaseActivity().requestFullScreen();
        super.onCreate(savedInstanceState);
        LinearLayout rootView = new LinearLayout(this);
        rootView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams rootLP = new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);

        rootView.setBackgroundColor(getResources().getColor(ColorRes2.black));
        photoView = new PhotoView(this);
        photoView.setLayoutParams(rootLP);
        photoView.setOnPhotoTapListener(this::onPhotoTap);

        rootView.addView(photoView);
        setContentView(rootView);
        // init loads into photoView, so it runs only after the view tree is in place.
        init();



    }
}
