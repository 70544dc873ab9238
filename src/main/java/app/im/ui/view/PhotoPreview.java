/*
 * Shows one chat image, downloading the original and choosing how to render it. loadOriginImage
 * fetches the file on the io scheduler and handles it on the main thread. GIFs go to Glide inside
 * the PhotoView; other files go through displayImageByPath, which either uses Glide or swaps the
 * PhotoView for a SubsamplingScaleImageView. Click listeners are stored so the swapped view can
 * get them. onDestroy disposes the subscriptions and deletes any temp copies of vault files.
 */
package app.im.ui.view;

import ak.application.AKApplication;
import app.im.R;
import ak.im.module.ChatMessage;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.MessageManager;
import im.utils.DisplayUtil;
import im.utils.FileUtil;
import im.utils.Log;
import im.utils.ImageUtil;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.chrisbanes.photoview.PhotoView;

import rx.RxObserver;
import com.bumptech.glide.Glide;
import resource.pool.CacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class PhotoPreview extends LinearLayout {

    /**
     * Temp copies made from vault paths by displayImageByPath, collected so onDestroy can delete
     * them.
     */
    private ArrayList tempPaths = new ArrayList();

    /**
     * Package-private so ImageEventListener can read the unique id.
     */
    ChatMessage message;
    private ProgressBar loadingBar;

    private RxObserver originSubscriber;
    private CompositeDisposable disposables;
    private String originPath;
    public PhotoView contentImage;

    private View.OnClickListener clickListener;
    private TextView percentText;
    private View.OnLongClickListener longClickListener;

    /**
     * Decides whether the subsampling view gets minimum scale type 4. Any non-empty originPath
     * returns false first and a null message returns true. A missing attachment or zero width
     * returns false, which also keeps the ratio divisions below from dividing by zero.
     */
    private boolean shouldFitMinScale(Activity activity, ChatMessage msg, String originPath) {

        if (!TextUtils.isEmpty(originPath)) {
            return false;
        }

        if (msg == null) {
            return true;
        }

        if (msg.getAttachment() == null) {
            return false;
        }

        int width = msg.getAttachment().getWidth();
        int height = msg.getAttachment().getHeight();

        if (width == 0) {
            return false;
        }

        if (activity != null) {
            return isTooTall(activity, width, height);
        } else {
            return isLongImage(width, height);
        }
    }

    private boolean isLongImage(int width, int height) {

        // For example, 1000x2500 gives 2.5, so it is long; 1000x2000 gives exactly 2.0, so it is
        // not.
        double hwRatio = (double) height / (double) width;
        return hwRatio > 2.00;
    }

    private boolean isTooTall(Activity activity, int width, int height) {

        double ratioPixel = DisplayUtil.getRatioPixel(activity);
        int heightPixels = DisplayUtil.getHeightPixels(activity);
        // Both tests must pass: the width-to-height ratio must fall below DisplayUtil's ratio, and
        // the height must reach the screen's pixel height. A thin but short image fails the second
        // test.
        boolean thinWidth = (double) width / (double) height < (double) ratioPixel;
        boolean bigHeight = height >= heightPixels;
        return thinWidth && bigHeight;
    }

    private void showSubsamplingView(String originPath, int orientation, String finalFile) {
        // The cast requires the PhotoView to sit inside a FrameLayout. The index is kept so the
        // replacement takes the same slot in the child order.
        FrameLayout parent = (FrameLayout) this.contentImage.getParent();
        int contentIndex = parent.indexOfChild(this.contentImage);
        SubsamplingScaleImageView longImageView = new SubsamplingScaleImageView(this.getContext());
        ImageUtil.configScaledImageView(longImageView);
        // Reads the originPath field, not the parameter of the same name.
        if (shouldFitMinScale(AKApplication.getTopActivity(), this.message, this.originPath)) {
            longImageView.setMinimumScaleType(4);
        }
        // From here on the PhotoView is detached, so the listeners saved by the overridden setters
        // are reattached to the new view. The layout params are still read from the detached
        // PhotoView.
        parent.removeView(this.contentImage);
        parent.addView(longImageView, contentIndex);
        longImageView.setOnClickListener(this.clickListener);
        longImageView.setOnLongClickListener(this.longClickListener);
        longImageView.setLayoutParams(this.contentImage.getLayoutParams());
        // The listener receives the source path, which is the vault path when a temp copy was
        // made, not finalFile.
        longImageView.setOnImageEventListener(new ImageEventListener(this, originPath));
        longImageView.setOrientation(this.normalizeDegree(orientation));
        longImageView.setImage(ImageSource.uri(finalFile));
    }

    /**
     * Vault paths are first copied to a temp file with the given suffix, and requireNonNull throws
     * if the copy fails. ImageUtil.useGlideToLoadImage then picks Glide or the subsampling view
     * for the file.
     */
    public void displayImageByPath(String path, String fileSuffix) {
        loadingBar.setVisibility(View.GONE);
        String sourcePath = path;
        if (FileUtil.isVaultPath(path)) {
            File tempFile = FileUtil.copyVaultFileToTemp(path, fileSuffix);
            Objects.requireNonNull(tempFile);//not null
            String tempPath = tempFile.getPath();
            tempPaths.add(tempPath);
            path = tempPath;
        }

        String finalFile = path;
        if (ImageUtil.useGlideToLoadImage(finalFile)) {
            GlideImageManager.getInstance().displayImage(finalFile, R.drawable.pictures_no, this.contentImage);
        } else {
            int degree = ImageUtil.readPictureDegree(finalFile);
            // post defers the view swap to the UI queue; sourcePath and degree are captured now.
            post(() -> PhotoPreview.this.showSubsamplingView(sourcePath, degree, finalFile));
        }
    }

    /**
     * Only 90, 180 and 270 pass through unchanged; any other reading, such as 45, becomes 0.
     */
    private int normalizeDegree(int degree) {
        switch (degree) {
            case 90:
                return 90;
            case 180:
                return 180;
            case 270:
                return 270;
            default:
                return 0;
        }
    }

    public PhotoPreview(Context context) {
        this(context, null);
    }

    public PhotoPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into this view and finds its children. The context-only and attrs
     * constructors leave message, originPath and disposables null until initData runs.
     */
    public PhotoPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.view_photopreview, this, true);
        this.loadingBar = (ProgressBar) this.findViewById(R.id.pb_loading_vpp);
        this.percentText = (TextView) this.findViewById(R.id.precent_text);
        this.contentImage = (PhotoView) this.findViewById(R.id.iv_content_img);
    }

    public PhotoPreview(Context context, ChatMessage message, String originPath) {
        this(context, null);
        this.message = message;
        this.originPath = originPath;
        this.disposables = new CompositeDisposable();
    }

    /**
     * For views built without a message. It replaces disposables without clearing the previous
     * set.
     */
    public void initData(ChatMessage message, String originPath) {
        this.message = message;
        this.originPath = originPath;
        this.disposables = new CompositeDisposable();
    }

    /**
     * initData or the message constructor must run first, because onSubscribe adds to disposables.
     */
    public void loadOriginImage(ChatMessage message) {
        this.originSubscriber = new RxObserver() {
            @Override
            public void onComplete() {
                super.onComplete();
                PhotoPreview.this.loadingBar.setVisibility(View.GONE);
                PhotoPreview.this.percentText.setVisibility(View.GONE);
            }

            // Forwards the untyped emission to the String handler below.
            @Override
            public void onNext(Object o) {
                onNext((String) o);
            }

            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                PhotoPreview.this.disposables.add(d);
            }

            public void onNext(String path) {
                Log.i("PhotoPreview", "load origin image from " + path);
                PhotoPreview.this.loadingBar.setVisibility(View.GONE);
                HashMap map = MessageManager.getInstance().getRefMsgMap();
                // The referenced-message map is updated only if it already tracks this id and an
                // attachment exists. The downloaded path becomes the source URI and is then
                // batch-updated.
                if (map.containsKey(message.getUniqueId()) && message.getAttachment() != null) {
                    message.getAttachment().setSrcUri(path);
                    map.put(message.getUniqueId(), message);
                    MessageManager.getInstance().batchUpdateRefMessages(message);
                }

                if (ImageUtil.isGifImage(path)) {
                    RequestOptions options = new RequestOptions();
                    GlideImageManager.getInstance().addCachedPath(message.getUniqueId(), false, path);
                    options.diskCacheStrategy(CacheStrategy.ALL);
                    // The error drawable is decoded from the same local file, so Glide falls back
                    // to a static bitmap if it can't play the file.
                    options.error(ImageUtil.bitmapToDrawable(FileUtil.readBitmapFromLocalFile(path)));
                    Glide.with(PhotoPreview.this.getContext()).load(path).apply(options).into(PhotoPreview.this.contentImage);
                    PhotoPreview.this.percentText.setVisibility(View.GONE);
                } else {
                    // On this branch percentText stays visible until onComplete hides it.
                    String suffix = message.getFileSuffix();
                    Log.i("PhotoPreview", "start load image not gif image:" + path + ",suffix:" + suffix);
                    PhotoPreview.this.displayImageByPath(path, suffix);
                }
            }
        };
        GlideImageManager.getInstance().downloadGifBitmapWithRX(message, false).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this.originSubscriber);
    }

    /**
     * tempPaths is not emptied, so a second call tries the same deletions again.
     */
    public void onDestroy() {
        if (this.disposables != null) {
            this.disposables.clear();
        }

        if (this.originSubscriber != null) {
            this.originSubscriber.dispose();
        }

        for (Object tempPathObj : tempPaths) {
            String tempPath = (String) tempPathObj;
            FileUtil.deleteFile(tempPath);
        }

    }

    /**
     * Overrides the view's own listener: the PhotoView receives it rather than this layout, and it
     * is saved for a later swap to the subsampling view.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.contentImage.setOnClickListener(listener);
        this.clickListener = listener;
    }


    @Override
    public void setOnLongClickListener(@Nullable View.OnLongClickListener l) {
        this.contentImage.setOnLongClickListener(l);
        this.longClickListener = l;
    }
}
