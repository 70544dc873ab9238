package im.sdk.manager;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.SimpleTarget;

import ak.application.AKApplication;
import ak.glide.AKGlideModule;
import app.im.DrawableResources;
import app.im.AppContextHolder;
import app.im.DrawableResources2;
import app.im.ColorRes2;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.Emoticon;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.Role;
import ak.im.module.Server;
import ak.im.module.User;
import ak.im.ui.activity.IBaseActivity;
import ak.im.ui.activity.BaseActivityDelegate;
import ak.im.uitls.AKCCheckPoint;
import im.utils.AkeyChatUtils;
import im.utils.DownloadUtils;
import im.utils.FileUtil;
import im.utils.Log;
import im.utils.EventBusHelper;
import im.utils.StringUtils;
import im.utils.TimeUtils;
import im.utils.ImageUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import rx.RxObserver;

import com.bumptech.glide.request.transition.Transition;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.Glide;

import app.event.ComposedGroupAvatarEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import resource.pool.CacheStrategy;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.signature.ObjectKey;

/**
 * One shared instance holds all state in plain instance fields. Only pendingAvatarKeys is a
 * concurrent map, because it is also touched from the RxJava callbacks of loadGroupAvatar.
 */
public class GlideImageManager {

    /**
     * Group avatar paths whose composition is currently running; key and value are both the path.
     * Created lazily in loadGroupAvatar and removed only in the error callback there, so a path
     * that composed successfully is not composed again while this instance lives.
     */
    private ConcurrentHashMap pendingAvatarKeys;

    /**
     * Holder idiom: the JVM initialises InstanceHolder, and so builds the instance, on the first
     * getInstance call, and class initialisation is thread-safe.
     */
    private static abstract class InstanceHolder {
        static GlideImageManager instance = new GlideImageManager();
    }

    /**
     * Maps String.valueOf(isRef) + id to a stored path string; for example isRef true and id "42"
     * gives the key "true42". Created on the first addCachedPath, so readers must handle null.
     */
    private HashMap cachedPaths;//表示已经被加载过的所有路径

    /**
     * Weakly held 1x1 placeholder made by getPlaceHolderImg; the collector may free it, and it is
     * rebuilt on the next call.
     */
    private WeakReference placeHolderRef;
    /**
     * Key to WeakReference<Bitmap>, created in the constructor and filled by addIntoMap. An entry
     * stays in the map after its bitmap is collected, and getOneBitmap then returns null for it.
     */
    private HashMap bitmapCache = null;
    /**
     * Both patterns are anchored at the start and end with "/", so a match covers scheme, host and
     * the first slash; replaceCloudHost swaps exactly that span for a configured prefix.
     */
    Pattern cloudUrlPattern = Pattern.compile("^http://[a-z0-9.]+z[0-9]+.[\\S]+.com/");
    Pattern qiniuUrlPattern = Pattern.compile("^http://[\\S]+qiniu+[a-zA-Z]?dn.com/");

    private GlideImageManager() {
        initBitmapCache();
    }

    public static GlideImageManager getInstance() {
        return InstanceHolder.instance;
    }

    public void destroy() {
    }

    /**
     * A null url shows defaultDrawableId through loadImageFromResource. Otherwise the same
     * drawable serves as both placeholder and error image, and CENTER_CROP is the only scale type
     * that changes the request.
     */
    public void displayImage(String url, int defaultDrawableId, ImageView img, ImageView.ScaleType scaleType) {
        if (img == null) {
            Log.w("GlideImageManager", "img is null return");
            return;
        }
        Context context = img.getContext();
        if (url == null) {//在本地加载
            loadImageFromResource(img, defaultDrawableId);
            return;
        }
        RequestOptions options = new RequestOptions();
        options.error(defaultDrawableId).diskCacheStrategy(CacheStrategy.DATA).placeholder(defaultDrawableId);
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            options.centerCrop();
        }
        String realUrl = getRealUrl(url);
        // Stops before calling Glide when the host context reports that its activity is destroyed,
        // because the view would never be shown again.
        if (context instanceof BaseActivityDelegate) {
            IBaseActivity ibActivity = ((BaseActivityDelegate) context).getIBaseActivity();
            if (ibActivity != null && ibActivity.isDestroyed()) {
                Log.w("GlideImageManager", "destroyed do not continue");
                return;
            }
        }
        Glide.with(context).load(realUrl).apply(options).into(img);
    }


    /**
     * Same flow as the scale-type overload, but without cropping; the only extra transform is the
     * circle crop decided by needCircle.
     */
    public void displayImage(String url, int defaultDrawableId, ImageView img) {
        if (img == null) {
            Log.w("GlideImageManager", "img is null return");
            return;
        }
        Context context = img.getContext();
        if (url == null) {
            loadImageFromResource(img, defaultDrawableId);
            return;
        }
        RequestOptions options = new RequestOptions();
        options.error(defaultDrawableId).diskCacheStrategy(CacheStrategy.DATA).placeholder(defaultDrawableId);
        if (needCircle(img)) {
            options = options.transform(new CircleCrop());
        }
        String realUrl = getRealUrl(url);
        if (context instanceof BaseActivityDelegate) {
            IBaseActivity ibActivity = ((BaseActivityDelegate) context).getIBaseActivity();
            if (ibActivity != null && ibActivity.isDestroyed()) {
                Log.w("GlideImageManager", "destroyed do not continue");
                return;
            }
        }
        Glide.with(context).load(realUrl).apply(options).into(img);

    }

    /**
     * The result goes to a SimpleTarget instead of the view, so the drawable is applied only when
     * img's tag still equals url at delivery time. A caller must set the tag to url before
     * calling; otherwise nothing is set on the view.
     */
    public void displayImage(String url, ImageView img) {
        if (img == null) {
            Log.w("GlideImageManager", "img is null return");
            return;
        }
        int defaultDrawableId = DrawableResources.emoticon_place;
        Context context = img.getContext();
        if (url == null) {//在本地加载
            loadImageFromResource(img, defaultDrawableId);
            return;
        }
        RequestOptions options = new RequestOptions();
        if (needCircle(img)) {
            options = options.transform(new CircleCrop());
        }
        options.error(defaultDrawableId).diskCacheStrategy(CacheStrategy.DATA).placeholder(defaultDrawableId);
        String realUrl = getRealUrl(url);
        if (context instanceof BaseActivityDelegate) {
            IBaseActivity ibActivity = ((BaseActivityDelegate) context).getIBaseActivity();
            if (ibActivity != null && ibActivity.isDestroyed()) {
                Log.w("GlideImageManager", "destroyed do not continue");
                return;
            }
        }
        Glide.with(context).load(realUrl).apply(options).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                // In a recycled list row the view may have been rebound to another url while this
                // load ran; the equality check drops such a stale result.
                if (url.equals(img.getTag()))//防止复用错位
                {
                    img.setImageDrawable(resource);
                }
            }
        });

    }

    /**
     * Works like the tag-checked displayImage overload, but when Glide fails it tries to decode
     * url directly as a local file and shows that bitmap instead.
     */
    public void displayImageForComplaint(final String url, final ImageView img) {
        if (img == null) {
            Log.w("GlideImageManager", "img is null return");
            return;
        }
        int defaultDrawableId = DrawableResources.emoticon_place;
        Context context = img.getContext();
        if (url == null) {//在本地加载
            loadImageFromResource(img, defaultDrawableId);
            return;
        }
        RequestOptions options = new RequestOptions();
        if (needCircle(img)) {
            options = options.transform(new CircleCrop());
        }
        options.error(defaultDrawableId).diskCacheStrategy(CacheStrategy.DATA).placeholder(defaultDrawableId);
        String realUrl = getRealUrl(url);
        if (context instanceof BaseActivityDelegate) {
            IBaseActivity ibActivity = ((BaseActivityDelegate) context).getIBaseActivity();
            if (ibActivity != null && ibActivity.isDestroyed()) {
                Log.w("GlideImageManager", "destroyed do not continue");
                return;
            }
        }
        Glide.with(context).load(realUrl).apply(options).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                if (url.equals(img.getTag()))//防止复用错位
                {
                    img.setImageDrawable(resource);
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // Compares the main looper's thread id with the current one to learn which thread
                // this failure callback runs on.
                boolean mainThread = Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
                Log.i("GlideImageManager", "onLoadFailed is main " + mainThread);
                Observable<Bitmap> bitmapObservable = Observable.just(url).map(new Function<String, Bitmap>() {
                    @Override
                    public Bitmap apply(String uri) throws Exception {
                        return FileUtil.readBitmapFromLocalFile(uri);
                    }
                });
                // The file is decoded on an IO thread only when the callback came on the main
                // thread; otherwise it is decoded on the current thread. The result is always
                // delivered on the main thread.
                if (mainThread) {
                    bitmapObservable = bitmapObservable.subscribeOn(Schedulers.io());
                }
                bitmapObservable.observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new RxObserver<Bitmap>() {
                            @Override
                            public void onError(Throwable e) {
                                // A file at url that could not be decoded is deleted.
                                FileUtil.deleteFile(url);
                            }

                            @Override
                            public void onNext(Bitmap bitmap) {
                                img.setImageBitmap(bitmap);
                            }
                        });
            }
        });
    }

    /**
     * Uses the application context, so the load is not tied to the view's activity. Disk caching
     * is off because the source is a bundled resource, and the same resource is set as
     * placeholder.
     */
    public void loadImageFromResource(ImageView img, int resId) {
        RequestOptions options = new RequestOptions().diskCacheStrategy(CacheStrategy.NONE);
        if (needCircle(img)) {
            options = options.transform(new CircleCrop());
        }
        options.placeholder(resId);
        Glide.with(AppContextHolder.get()).load(resId).apply(options).into(img);
    }

    /**
     * Same as loadImageFromResource except that the request is bound to the view's own context.
     */
    public void displayResourceImage(ImageView img, int resId) {
        Context context = img.getContext();
        RequestOptions options = new RequestOptions().diskCacheStrategy(CacheStrategy.NONE);
        options.placeholder(resId);
        if (needCircle(img)) {
            options = options.transform(new CircleCrop());
        }
        Glide.with(context).load(resId).apply(options).into(img);
    }

    /**
     * The avatar key becomes a download URL unless it is already http(s), and then goes through
     * getRealUrl. The male default icon is both placeholder and error image.
     */
    public void displayAccountAvatar(String key, ImageView img) {
        int resId = getMaleDefaultIcon();
        String realUrl = key;
        if (!TextUtils.isEmpty(realUrl) && !realUrl.startsWith("http://") && !realUrl.startsWith("https://")) {
            realUrl = FileUtil.getDownloadUrlByKey(key);
        }
        realUrl = getRealUrl(realUrl);
        RequestOptions options = new RequestOptions();
        if (needCircle(img)) {
             options = options.transform(new CircleCrop());
        }
        options.error(resId).diskCacheStrategy(CacheStrategy.DATA).placeholder(resId);
        // Concatenating with "" turns a null realUrl into the text "null", so Glide always
        // receives a non-null string model.
        Glide.with(AppContextHolder.get()).load("" + realUrl).apply(options).into(img);
    }

    /**
     * The signed-in user's own name resolves to getUserMe; any other name goes through
     * getUserInfoByName. The result, which may be null, is passed to the User overload.
     */
    public void displayUserAvatar(String userName, ImageView img) {
        User user;
        if (AppConfigManager.getInstance().getUsername().equals(userName)) {
            user = UserManager.getInstance().getUserMe();
        } else {
            user = UserManager.getInstance().getUserInfoByName(userName, false, false);
        }
        displayUserAvatar(user, img);
    }

    /**
     * Builds the composed avatar file path from the global cache dir, the group's MD5 name and its
     * old version, so each version gets its own file; a name "abc" with version 3 ends in
     * "ak-avatarUrl/abc3".
     */
    private String getGroupAvatarPath(Group g) {
        if (g == null) {
            return null;
        }
        String tmpPath = FileUtil.getGlobalCachePath() + "ak-avatarUrl/" + g.getMD5Name() + g.getOldVersion();//防止不同代的之间的g有相同的名字
        return tmpPath;
    }

    /**
     * Without a server avatar URL this returns the local composed-avatar path; otherwise it
     * returns the resolved URL from getRealUrl.
     */
    public String getGroupAvatarUri(Group g) {
        if (g == null) {
            return null;
        }
        String url = g.getAvatarUrl();//读取地址
        if (TextUtils.isEmpty(url)) {//在本地加载
            return getGroupAvatarPath(g);
        } else {
            String realUrl = getRealUrl(url);
            return realUrl;
        }
    }

    /**
     * This and the next three getters return the dark-theme variant of a default icon when the
     * application is in dark mode, and the light variant otherwise.
     */
    public int getUserDefaultIcon() {
        return AKApplication.isDarkModel() ? DrawableResources2.ic_user_avatar_dark : DrawableResources2.ic_user_avatar;
    }

    public int getMaleDefaultIcon() {
        return AKApplication.isDarkModel() ? DrawableResources2.ic_default_male_dark : DrawableResources2.ic_default_male;
    }

    public int getFemaleDefaultIcon() {
        return AKApplication.isDarkModel() ? DrawableResources2.ic_default_female_dark : DrawableResources2.ic_default_female;
    }

    public int getGroupDefaultIcon() {
        return AKApplication.isDarkModel() ? DrawableResources2.ic_default_group_dark : DrawableResources2.ic_default_group;
    }

    public boolean needCircle(ImageView img) {
        return false;
    }

    /**
     * Order of choice: a weakly cached bitmap keyed by the thumb URL, then a Glide load of the
     * resolved URL. The default icon is picked by gender, and the assistant account and the
     * feedback master override it.
     */
    public void displayUserAvatar(User u, ImageView img) {
        if (u != null) {
            String url = u.getHeadImgThumb();
            Bitmap bm = getOneBitmap(url);
            if (bm != null) {
                img.setImageBitmap(bm);
                return;
            }
            int resId = getUserDefaultIcon();
            String realUrl = url;
            if (!TextUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://")) {
                realUrl = FileUtil.getDownloadUrlByKey(url);
            }
            realUrl = getRealUrl(realUrl);

            String gender = u.getGender();
            // Gender is compared case-sensitively with "Female" and "Male"; any other value,
            // including null, keeps the generic user icon.
            if ("Female".equals(gender)) {
                resId = getFemaleDefaultIcon();
            } else if ("Male".equals(gender)) {
                resId = getMaleDefaultIcon();
            }

            if (AkeyChatUtils.isAKeyAssistant(u.getName())) {
                resId = DrawableResources2.ic_default_service;
            } else if (u.isFeedBackMaster()) {
                resId = DrawableResources2.feedback_icon_draw;
            }

            Server server = AppConfigManager.getInstance().getServer();
            String serverId = null;
            // A server id is taken only when the configured cloud file system is the one named
            // here and the user name contains the splicer.
            if (server != null && "seaweedfs".equals(server.getCloudFS())
                    && StringUtils.isContainsSplicer(u.getName())) {
                // Takes the text after the first '#'; for example "alice#s2" gives "s2".
                serverId = u.getName().split("#")[1];
            }

            RequestOptions options = new RequestOptions();
            if (needCircle(img)) {
                options = options.transform(new CircleCrop());
            }
            options.error(resId).diskCacheStrategy(CacheStrategy.DATA).placeholder(resId);
            // An empty URL loads the default resource id as the model. Otherwise the URL and
            // serverId, which may be null, go to AKGlideModule.getUrlWithServerIdHeader to build
            // the model.
            Glide.with(AppContextHolder.get()).load(TextUtils.isEmpty(realUrl) ? Integer.valueOf(resId) : AKGlideModule.getUrlWithServerIdHeader(realUrl, serverId)).apply(options).into(img);
        } else {
            // With no user at all, the generic default icon is set directly without Glide.
            img.setImageResource(getUserDefaultIcon());
        }
    }

    /**
     * Returns early with the default icon for an empty url, then tries the weak bitmap cache. It
     * also shows the default when key resolution yields an empty URL, so Glide is only called with
     * a non-empty model.
     */
    public void displayUserThumbAvatar(String url, ImageView img, String name) {
        if (TextUtils.isEmpty(url)) {//地址为空
            img.setImageResource(getUserDefaultIcon());
            return;
        }
        Bitmap bm = getOneBitmap(url);
        if (bm != null) {
            img.setImageBitmap(bm);
            return;
        }
        int resId = getUserDefaultIcon();
        String realUrl;
        if (!TextUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://")) {
            realUrl = FileUtil.getDownloadUrlByKey(url);
        } else {
            realUrl = url;
        }
        realUrl = getRealUrl(realUrl);
        if (TextUtils.isEmpty(realUrl)) {
            img.setImageResource(resId);
            return;
        }
        RequestOptions options = new RequestOptions();
        if (needCircle(img)) {
            options = options.transform(new CircleCrop());
        }
        options.error(resId).diskCacheStrategy(CacheStrategy.DATA).placeholder(resId);
        Glide.with(AppContextHolder.get()).load(realUrl).apply(options).into(img);
    }

    /**
     * Placeholder and error image are the identification drawable rather than a user icon, so a
     * failed load still shows the badge.
     */
    public void displayUserIdentification(Role r, ImageView img) {
        if (r != null) {
            String url = r.getHead_shot_url();//读取地址
            Bitmap bm = getOneBitmap(url);
            if (bm != null) {
                img.setImageBitmap(bm);
                return;
            }
            int defaultResId = getUserDefaultIcon();
            String realUrl = url;
            if (!TextUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://")) {
                realUrl = FileUtil.getDownloadUrlByKey(url);
            }
            realUrl = getRealUrl(realUrl);
            int identificationResId = DrawableResources.msg_user_identification;
            RequestOptions options = new RequestOptions();
            options.error(identificationResId).diskCacheStrategy(CacheStrategy.DATA).placeholder(identificationResId);
            if (needCircle(img)) {
                options = options.transform(new CircleCrop());
            }
            Glide.with(AppContextHolder.get()).load(realUrl).apply(options).into(img);
        } else {
            // A null role hides the view. Nothing in this method makes it visible again, so a
            // caller reusing the view must restore visibility itself.
            img.setVisibility(View.GONE);
        }
    }

    /**
     * Draws into the view's background instead of an ImageView source. A null url sets the default
     * as the background resource.
     */
    public void displayForViewBackground(String url, int defaultDrawableId, final View img, ImageView.ScaleType scaleType) {
        if (img == null) {
            Log.w("GlideImageManager", "img is null return");
            return;
        }
        Context context = img.getContext();
        if (url == null) {//在本地加载
            img.setBackgroundResource(defaultDrawableId);
            return;
        }
        RequestOptions options = new RequestOptions();
        options.error(defaultDrawableId).diskCacheStrategy(CacheStrategy.DATA).placeholder(defaultDrawableId);
        // scaleType must be non-null, because a switch on a null enum throws NullPointerException;
        // only CENTER_CROP changes the options.
        switch (scaleType) {
            case CENTER_CROP:
                options.centerCrop();
                break;
        }
        String realUrl = getRealUrl(url);
        if (context instanceof BaseActivityDelegate) {
            IBaseActivity ibActivity = ((BaseActivityDelegate) context).getIBaseActivity();
            if (ibActivity != null && ibActivity.isDestroyed()) {
                Log.w("GlideImageManager", "destroyed do not continue");
                return;
            }
        }
        Glide.with(context).load(realUrl).apply(options).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                // The background is set only when the load succeeds.
                img.setBackground(resource);
            }
        });
    }

    /**
     * The default icon follows the room type: group, single, channel and bot each have their own,
     * and any other type falls back to the male icon. An explicit avatarUrl always goes through
     * displayImage with that default.
     */
    public void displayAvatar(String roomType, String avatarUrl, ImageView avatar, String roomSimpleName) {
        int defaultAvatar;
        if ("group".equals(roomType)) {
            defaultAvatar = getGroupDefaultIcon();
        } else if ("single".equals(roomType)) {
            defaultAvatar = getUserDefaultIcon();
        } else if ("channel".equals(roomType)) {
            defaultAvatar = DrawableResources2.ic_default_channel;
        } else if ("bot".equals(roomType)) {
            defaultAvatar = DrawableResources2.ic_default_bot;
        } else {
            defaultAvatar = getMaleDefaultIcon();
        }
        //获取群组的头像
        if (TextUtils.isEmpty(avatarUrl)) {
            if ("group".equals(roomType)) {
                String tmpName = roomSimpleName;
                if (roomSimpleName.contains("@")) {
                    tmpName = roomSimpleName.split("@")[0];
                }
                Group g = GroupManager.getInstance().getGroupBySimpleName(tmpName);
                if (g != null) {
                    // Showing the default first clears any avatar left in a recycled view before
                    // the composed one arrives.
                    displayResourceImage(avatar, defaultAvatar);//先加载默认图防止图片错乱
                    loadGroupAvatar(g, avatar);
                } else {
                    displayResourceImage(avatar, getGroupDefaultIcon());
                }
            } else {
                displayResourceImage(avatar, defaultAvatar);
            }
        } else {
            displayImage(avatarUrl, defaultAvatar, avatar);
        }
    }

    public void displayBot(String url, ImageView img, int defaultImage) {
        displayImage(url, defaultImage, img);
    }

    public void displayChannel(String url, ImageView img) {
        displayImage(url, DrawableResources2.ic_default_channel, img);
    }


    /**
     * Shows the best local composed avatar right away, then starts at most one background
     * composition per avatar path. The result is published by event rather than by setting img
     * directly.
     */
    private void loadGroupAvatar(final Group g, final ImageView img) {
        if (g == null) {
            Log.w("GlideImageManager", "g is null do not calculate md5");
            return;
        }
        if (pendingAvatarKeys == null) {
            pendingAvatarKeys = new ConcurrentHashMap();
        }
        final String avatarKey = getGroupAvatarPath(g);//新的地址
        String oldAvatarKey = g.getLocalAvatarPath();
        // When the group already stores a different non-empty path, such as an earlier version's
        // file, that file is shown so the avatar does not blank out while the new one is built.
        if ((!avatarKey.equals(oldAvatarKey)) && (!TextUtils.isEmpty(oldAvatarKey))) {//用旧的地址取得头像防止刷新
            displayImage(oldAvatarKey, getGroupDefaultIcon(), img);
        } else {
            // Records the current versioned path before displaying it, so the next call takes the
            // else branch again until a composition stores its result.
            g.setLocalAvatarPath(avatarKey);
            displayImage(avatarKey, getGroupDefaultIcon(), img);
        }

        // A path already in pendingAvatarKeys means a composition is running, so this call only
        // displays and returns.
        if (!pendingAvatarKeys.containsKey(avatarKey)) {//判断这个有没有正在生成中
            pendingAvatarKeys.put(avatarKey, avatarKey);
        } else {
            return;//正在启动加载中
        }
        // Collection and composition both run on the IO scheduler, because map runs on the
        // upstream thread. Only the observer callbacks switch to the main thread.
        Observable.create(new ObservableOnSubscribe<ArrayList<Bitmap>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<Bitmap>> e) throws Exception {
                collectMemberBitmaps(avatarKey, g, img, e);
            }
        }).subscribeOn(Schedulers.io())
                .map(new Function<ArrayList<Bitmap>, String>() {
                    @Override
                    public String apply(ArrayList<Bitmap> bitmaps) throws Exception {
                        return composeGroupAvatar(g, avatarKey, bitmaps);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxObserver<String>() {

                    @Override
                    public void onComplete() {
                        Log.w("GlideImageManager", "calculate job complete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.w("GlideImageManager", "compose group avatarUrl failed");
                        if (pendingAvatarKeys != null) {
                            // Removing the key after a failure lets a later call try the
                            // composition again.
                            pendingAvatarKeys.remove(avatarKey);
                        }
                    }

                    @Override
                    public void onNext(String md5Candidate) {
                        Log.i("GlideImageManager", "we need check local url:" + md5Candidate);
                        // Stores the composed file path and posts an event, so UI that listens for
                        // it can redisplay the group.
                        g.setLocalAvatarPath(md5Candidate);
                        EventBusHelper.sendEvent(new ComposedGroupAvatarEvent(g));
                    }
                });
    }

    /**
     * Fetches member bitmaps synchronously and emits them as one list. It must run off the main
     * thread, because every submit().get() blocks until Glide finishes.
     */
    private void collectMemberBitmaps(final String avatarKey, final Group g, ImageView img, ObservableEmitter<ArrayList<Bitmap>> e) {
        // When a valid file already sits at avatarKey, the stream is completed here, so no list
        // reaches composeGroupAvatar and the observer's onNext is not called.
        if (FileUtil.checkPathValid(avatarKey)) {
            e.onComplete();
        }
        ConcurrentHashMap<String, GroupUser> uip = g.getMemberMap();
        int userCount = 0;
        if (uip != null) {
            userCount = uip.size();
        }
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        if (userCount > 0) {
            Set<Map.Entry<String, GroupUser>> userSet = uip.entrySet();
            Iterator<Map.Entry<String, GroupUser>> iterator = userSet.iterator();
            RequestOptions options = new RequestOptions();
            // The 100x100 circular tiles match the 100x100 canvas that composeGroupAvatar draws
            // on.
            options.override(100, 100).circleCrop();
            while (iterator.hasNext()) {
                GroupUser gu = iterator.next().getValue();
                Bitmap bm = null;
                // Member avatar keys go through getRealUrl, so bare keys become download URLs
                // before Glide sees them.
                String url = getRealUrl(gu.getAvatarUrl());
                try {
                    if (!TextUtils.isEmpty(url)) {
                        bm = Glide.with(img.getContext()).asBitmap()
                                .load(url)
                                .apply(options)
                                .submit().get();
                    } else {
                        // A member without an avatar contributes a gender-specific default icon,
                        // so every member can still be drawn.
                        String gender = gu.getGender();
                        int defaultIcon = getUserDefaultIcon();
                        if ("Female".equals(gender)) {
                            defaultIcon = getFemaleDefaultIcon();
                        } else if ("Male".equals(gender)) {
                            defaultIcon = getMaleDefaultIcon();
                        }
                        bm = Glide.with(img.getContext()).asBitmap()
                                .load(defaultIcon)
                                .apply(options)
                                .submit().get();
                    }
                    if (null != bm) {
                        bitmaps.add(bm);
                    } else {
                        Log.w("GlideImageManager", "sorry bitmap is null:" + gu.getName() + "," + gu.getAvatarUrl());
                    }
                    // Stops once five bitmaps are collected, the largest count the composed layout
                    // uses.
                    if (bitmaps.size() > 4) {
                        break;
                    }
                } catch (Exception ste) {
                    ste.printStackTrace();
                }
            }
        }
        e.onNext(bitmaps);
        e.onComplete();//同步
    }

    /**
     * Draws up to five bitmaps into a 100x100 image, saves it at md5Candidate and returns that
     * path. An empty or null list returns the path without writing anything.
     */
    private static String composeGroupAvatar(Group g, String md5Candidate, ArrayList<Bitmap> bm) {
        if (bm == null || bm.size() <= 0) {
            Log.w("GlideImageManager", "list size is less than 1");
            return md5Candidate;
        }
        int listsize = bm.size();
        int memcount = g.getMemberMap().size();
        // Small groups must have a bitmap for every member. For example, 3 members with 2 bitmaps
        // throws, which reaches onError and clears the pending key, while 7 members with 3 bitmaps
        // go on to the three-tile layout.
        if (memcount < 5 && memcount > listsize) {
            throw new RuntimeException("avatarUrl count is wrong do not generate group avatarUrl");
        }
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);//创建100x100的位图
        Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint();
        // Clears the new bitmap to fully transparent, so the corners outside the round tiles stay
        // see-through.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);//清空画布
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        if (listsize == 1) {
            canvas.drawBitmap(ImageUtil.zoomBitmap(bm.get(0), 100, 100), 0, 0, paint);
        } else if (listsize == 2) {
            // Two 47px tiles placed on a diagonal, spanning 9 to 56 and 45 to 92 on each axis, so
            // they overlap in the middle.
            canvas.drawBitmap(ImageUtil.zoomBitmap(bm.get(0), 47, 47), 9, 9, paint);
            canvas.drawBitmap(ImageUtil.zoomBitmap(bm.get(1), 47, 47), 45, 45, paint);
        } else if (listsize == 3) {
            // Three 43px tiles: one centred on top at x 29 to 72, and two side by side below at x
            // 4 and 53, both from y 43 to 86.
            canvas.drawBitmap(ImageUtil.zoomBitmap(bm.get(0), 43, 43), 29, 0, paint);
            canvas.drawBitmap(ImageUtil.zoomBitmap(bm.get(1), 43, 43), 4, 43, paint);
            canvas.drawBitmap(ImageUtil.zoomBitmap(bm.get(2), 43, 43), 53, 43, paint);
        } else if (listsize == 4) {
            // A 2x2 grid of 38px tiles at offsets 10 and 52, which leaves a 4px gap between
            // columns and between rows.
            canvas.drawBitmap(ImageUtil.zoomBitmap(bm.get(0), 38, 38), 10, 10, paint);
            canvas.drawBitmap(ImageUtil.zoomBitmap(bm.get(1), 38, 38), 52, 10, paint);
            canvas.drawBitmap(ImageUtil.zoomBitmap(bm.get(2), 38, 38), 10, 52, paint);
            canvas.drawBitmap(ImageUtil.zoomBitmap(bm.get(3), 38, 38), 52, 52, paint);
        } else {
            // The else branch is reached only with five bitmaps, because collection stops at five.
            // It draws one 34px tile centred on top at x 33 to 67, two at y 22 on the sides, and
            // two at y 59 below.
            canvas.drawBitmap(ImageUtil.zoomBitmap(bm.get(0), 34, 34), 33, 0, paint);
            canvas.drawBitmap(ImageUtil.zoomBitmap(bm.get(1), 34, 34), 2, 22, paint);
            canvas.drawBitmap(ImageUtil.zoomBitmap(bm.get(2), 34, 34), 64, 22, paint);
            canvas.drawBitmap(ImageUtil.zoomBitmap(bm.get(3), 34, 34), 13, 59, paint);
            canvas.drawBitmap(ImageUtil.zoomBitmap(bm.get(4), 34, 34), 53, 59, paint);
        }
        ImageUtil.saveImage(bitmap, md5Candidate, false);
        Log.w("GlideImageManager", "list size is less than 2");
        return md5Candidate;
    }


    /**
     * Examples: null or "" and "/sdcard/a.jpg" come back unchanged. A bare key such as "abc"
     * becomes FileUtil.getDownloadUrlByKey("abc"), and that URL, like any http(s) input, then goes
     * through replaceCloudHost.
     */
    public String getRealUrl(String url) {//整理url
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (url.startsWith("/")) {//在本地加载
            return url;
        }
        if (url.startsWith("cryptomator")) {
            return url;
        }

        String realUrl = url;
        if (!realUrl.startsWith("http://") && !realUrl.startsWith("https://")) {
            realUrl = FileUtil.getDownloadUrlByKey(realUrl);
        }
        realUrl = replaceCloudHost(realUrl);
        return realUrl;
    }


    /**
     * Returns a cold Observable, so nothing is downloaded until subscription, and the work runs on
     * whatever scheduler the subscriber picks. A null message gives an empty stream, a reference
     * gives the reference attachment path, and otherwise the attachment is downloaded and
     * decrypted.
     */
    public Observable<String> downloadGifBitmapWithRX(final ChatMessage msg, final boolean isRef) {
        if (msg == null) {
            Log.w("GlideImageManager", "message is null");
            return Observable.empty();
        }
        if (isRef) {
            Log.i("GlideImageManager", "load ref attachment");
            return Observable.just(msg).map(new Function<ChatMessage, String>() {
                @Override
                public String apply(ChatMessage chatMessage) throws Exception {
                    return downloadRefAttachment(chatMessage);
                }
            });
        }
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                downloadAndDecryptImage(msg, e);
            }
        });
    }

    /**
     * Downloads a quoted message's attachment. An empty path is normalised to "", so the stream
     * still emits a value instead of null.
     */
    private static String downloadRefAttachment(ChatMessage msg) {
        String path = FileUtil.downloadReferenceMsgAttach(msg, false);
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        Log.i("GlideImageManager", "we download ref path:" + path);
        return path;
    }

    /**
     * Emits one local path or throws. An encrypted message with a key type emits the decrypted
     * file, any other message emits the downloaded file. Throwing inside the create callback sends
     * the error to the subscriber.
     */
    private void downloadAndDecryptImage(ChatMessage msg, ObservableEmitter<String> e) throws AKeyManager.NoUser, AKeyManager.NoWorkingAKey {
        Attachment att = msg.getAttachment();
        // The attachment size string must be numeric; otherwise Long.parseLong throws
        // NumberFormatException before any download starts.
        final long attachmentSize = Long.parseLong(att.getSize());
        String filePathDir = FileUtil.getImagePathByWith(msg.getWith(), msg.getAttachment().isReadOnly());
        if (filePathDir == null) {
            throw new IllegalStateException("file save path is null");
        }
        // The download target is the per-chat image directory plus a shortened form of the
        // attachment key.
        String localFilePathDL = filePathDir + ImageUtil.decreaseFileNameLength(att.getKey());//缓存的安全地址
        FileUtil.createDir(new File(filePathDir));
        String accessToken = AppConfigManager.getInstance().getAccessToken();
        // getAntiShot() == 0 selects the normal cloud id and key; any other value selects the
        // origin ones, here and in the log entry below.
        Pair<String, Boolean> urlAndIsCache = FileUtil.getDownloadUrlByAtt(att, att.getAntiShot() == 0);
        long startTime = System.currentTimeMillis();
        JSONObject errorResponse = AKCCheckPoint.logErrorForDownloadAction(urlAndIsCache.first, true);
        String cloudFsId = (att.getAntiShot() == 0) ? att.getCloudfsid() : att.getOrigincloudfsid();
        // Encrypted content is downloaded to a ".dltmp" file first, so the decrypted output can
        // use a separate name.
        if ("encryption".equals(msg.getSecurity())) {
            localFilePathDL += ".dltmp";
        }
        Pair<Integer, String> statusCodeAndLocalPath = DownloadUtils.downloadToFile(
                DownloadUtils.buildLogKey("glide_bitmap", urlAndIsCache.first),
                urlAndIsCache.first, localFilePathDL, cloudFsId, accessToken, AppConfigManager.getInstance().getServerIdFromChatMessage(msg), 600000);
        // The logged result is "0" only for HTTP 200 with a non-empty local path and "1"
        // otherwise; the same condition decides the throw below.
        String errorCode = (statusCodeAndLocalPath.first != null && statusCodeAndLocalPath.first == HttpURLConnection.HTTP_OK && !TextUtils.isEmpty(statusCodeAndLocalPath.second))
                ? "0" : "1";
        AKCCheckPoint.aliyunLogCloud(new HashMap<String, String>() {{
            put("s", attachmentSize + "");
            put("k", att.getAntiShot() == 0 ? att.getKey() : att.getOriginKey());
            put("m", "GET");
            put("e", "1");
            // Elapsed download time in milliseconds, measured from startTime taken before the
            // download call.
            put("tt", (System.currentTimeMillis() - startTime) + "");//以毫秒为单位
            put("res", errorCode);
            if (errorResponse != null && !errorResponse.isEmpty())
                put("msg", errorResponse.toJSONString());
        }}, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_CLOUD_E.getValue());
        AKCCheckPoint.logErrorForDownloadAction(urlAndIsCache.first, false);
        // Any non-200 status or an empty path ends the stream with an IllegalStateException after
        // the log entry has been sent.
        if (statusCodeAndLocalPath.first == null || statusCodeAndLocalPath.first != HttpURLConnection.HTTP_OK || TextUtils.isEmpty(statusCodeAndLocalPath.second)) {
            throw new IllegalStateException("null thumb");
        }
        Log.i("GlideImageManager", "get thumbBm");
        if ("encryption".equals(msg.getSecurity())) {
            // A key type that is null or contains the text "null" is treated as absent, and the
            // downloaded file is emitted without decryption.
            if (msg.getAKeyType() != null && !msg.getAKeyType().contains("null")) {
                String cloudCache = localFilePathDL;
                Log.i("GlideImageManager", "decrypt file " + cloudCache + " start on " + TimeUtils.getCurDateStr());
                String srcLocalPath = filePathDir + ImageUtil.getLocalSrcImageNameByKey(att.getKey());//解密后的地址
                String senderName = UserManager.getInstance().getUserNameByJid(msg.getFrom());
                User p;
                // The key owner is the message sender: the signed-in user resolves to getUserMe,
                // anyone else is looked up by name.
                if (AppConfigManager.getInstance().getUsername().equals(senderName)) {
                    p = UserManager.getInstance().getUserMe();
                } else {
                    p = UserManager.getInstance().getUserInfoByName(senderName, false, true);
                }
                AKeyManager.getInstance().decryptNewAndOldEncryptedFile(p, attachmentSize, cloudCache, srcLocalPath, msg);
                // The ".dltmp" download is deleted after decryption, so only the decrypted copy
                // stays on disk.
                if (!TextUtils.isEmpty(localFilePathDL)) {
                    File del = new File(localFilePathDL);
                    if (del.exists()) {
                        del.delete();
                    }
                }
                Log.i("GlideImageManager", "decrypt file " + cloudCache + " end on " + TimeUtils.getCurDateStr() + ",decrypt:" + srcLocalPath);
                e.onNext(srcLocalPath);
                // Returns right after completing, because an emitter must not be used once
                // onComplete has been called.
                e.onComplete();//此以后不能再操作
                return;
            } else {//加密文件
                e.onNext(localFilePathDL);
                e.onComplete();
            }
        } else {
            e.onNext(localFilePathDL);
            e.onComplete();
        }
    }

    /**
     * 本地和web都能加载的显示img
     *
     * @param url               src key
     * @param defaultDrawableId drawableid
     * @param img               img
     * @param msg               msg
     * @param isRef             是否为引用消息
     */
    public void displayChatMessageImage(final String url, int defaultDrawableId, final ImageView img, final ChatMessage msg, int[] attachmentSize, final boolean isRef) {
        // A null view returns at once and a null url shows the default resource. After that, msg
        // must be non-null, because its GIF flags pick the branch.
        if (img == null) {
            Log.w("GlideImageManager", "img is null return");
            return;
        }


        Context context = img.getContext();
        if (url == null) {//在本地加载
            loadImageFromResource(img, defaultDrawableId);
            return;
        }


        RequestOptions options = new RequestOptions();
        // Only an error image is set, no placeholder. CENTER_INSIDE downsampling decodes large
        // images no bigger than needed to fit the target.
        options = options.error(defaultDrawableId).downsample(DownsampleStrategy.CENTER_INSIDE);

        final String realUrl = getRealUrl(url);
        Log.i("GlideImageManager", "current real url is " + realUrl + ",\n old url is " + url);
        if (context instanceof BaseActivityDelegate) {
            IBaseActivity ibActivity = ((BaseActivityDelegate) context).getIBaseActivity();
            if (ibActivity != null && ibActivity.isDestroyed()) {
                Log.w("GlideImageManager", "destroyed do not continue");
                return;
            }
        }

        // Normal messages use isGif and quoted ones use isRefGif; GIFs go to displayChatMessageGif
        // with the resolved path.
        if ((!isRef && msg.isGif()) || (isRef && msg.isRefGif())) {
            getInstance().displayChatMessageGif(msg, img, realUrl, isRef);
        } else {
            // True only for a non-http path whose file does not exist yet, for example before its
            // download has finished.
            boolean localUriInvalid = !realUrl.startsWith("http://")
                    && !realUrl.startsWith("https://")
                    && !FileUtil.isFileExist(realUrl);
            Glide.with(context).load(realUrl).apply(options).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    Log.w("GlideImageManager", "load failed we need remove cache:" + msg.getmSeqNO());
                    // Deletes the cached file at realUrl unless the path was a local file that did
                    // not exist, so a corrupt file is not shown again.
                    if (!localUriInvalid) {//图片服务器的图片才删除文件缓存
                        FileUtil.deleteFile(realUrl);
                    } else {
                        Log.i("GlideImageManager", "load local img before,its not exist drop show,wait download");
                    }
                    // Clears the path cache entry under realUrl and the ref flag, so the next bind
                    // does not reuse the failed path.
                    removeCachedPath(realUrl, isRef);
                    // Returning false lets Glide go on with its normal failure handling, including
                    // the error drawable.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).into(img);
        }
    }

    /**
     * Without an id, em.getTime() cast to int is loaded as a drawable resource id. With an id, the
     * emoticon is read from a file in the emoticon directory named by the shortened URL.
     */
    public void displayEmoticon(Emoticon em, ImageView img, boolean isGif, int defaultDrawableId) {
        RequestOptions options = new RequestOptions();
        options.error(defaultDrawableId).diskCacheStrategy(CacheStrategy.DATA).placeholder(defaultDrawableId);
        if (TextUtils.isEmpty(em.getId())) {
            Glide.with(img.getContext()).load((int) em.getTime()).apply(options).into(img);
            return;
        }
        String url = FileUtil.getEmoticonPath() + ImageUtil.decreaseFileNameLength(em.getUrl());
        File emoticonFile = new File(url);
        if (isGif) {
            Glide.with(img.getContext()).asGif().load(emoticonFile).apply(options).into(img);
        } else {
            Glide.with(img.getContext()).load(emoticonFile).apply(options).into(img);
        }
    }

    /**
     * Plays a GIF from path into img with no disk caching. A still image decoded from the same
     * path is the error drawable.
     */
    public void displayChatMessageGif(final ChatMessage message, final ImageView img, String path, final boolean isRef) {
        Log.i("GlideImageManager", "load origin image from " + path + ",is ref:" + isRef);
        if (img.getDrawable() instanceof GifDrawable) {
            // Tag and message are compared by reference; a GIF left running for a different
            // message is stopped before the view is reused.
            if (img.getTag() != message) {//不是同一个消息停止刷新
                ((GifDrawable) (img.getDrawable())).stop();
            }
        }
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(CacheStrategy.NONE);
        Bitmap currentCover = FileUtil.readBitmapFromLocalFile(path);
        options.error(ImageUtil.bitmapToDrawable(currentCover)).fitCenter();
        Glide.with(AppContextHolder.get()).asGif().load(path)
                .apply(options).listener(new RequestListener<GifDrawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                Log.w("GlideImageManager", "load gif failed we need remove cache:" + message.getUniqueId() + ",isref:" + isRef);
                // Unlike the still-image path, the cache entry here is keyed by the message's
                // unique id.
                removeCachedPath(message.getUniqueId(), isRef);
                return false;
            }

            @Override
            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }).into(img);
    }

    /**
     * Returns url unchanged when no server is configured, when neither pattern matches, or when
     * the selected prefix is empty.
     */
    private String replaceCloudHost(String url) {
        Server server = AppConfigManager.getInstance().getServer();
        if (server != null) {
            Matcher matcher = cloudUrlPattern.matcher(url);
            boolean find = matcher.find();
            if (!find) {
                matcher = qiniuUrlPattern.matcher(url);
                find = matcher.find();
            }
            if (find) {
                String prefix = "";
                // The prefix depends on the server's cloud file system setting; an unknown setting
                // leaves prefix empty, so no rewrite happens.
                if ("aliyun".equals(server.getCloudFS())) {
                    prefix = server.getAliyunfsDownloadUrlPrefix();
                } else if ("aws".equals(server.getCloudFS())) {
                    prefix = server.getAwsDownloadUrlPrefix();
                } else if ("qiniu".equals(server.getCloudFS())) {
                    prefix = server.getQiniuDownloadUrlPrefix();
                }

                if (!TextUtils.isEmpty(prefix)) {
                    // Because the patterns are anchored, only the leading scheme and host are
                    // replaced. The prefix is used as a Matcher replacement string, so '$' and '\'
                    // in it are interpreted.
                    url = matcher.replaceAll(prefix);
                }
            }
        }

        return url;
    }

    /**
     * 取得已经保存成功的路径，或者自定义的缓存
     *
     * @return str 如果没有保存过则返回null
     */
    public String getCachedPath(String sn, boolean isRef) {
        // A null map means nothing has been stored yet, so null is returned.
        if (cachedPaths == null) {
            return null;
        }
        // The key must be built the same way as in addCachedPath and removeCachedPath, with the
        // boolean first.
        String refCacheKey = isRef + sn;
        Object value = cachedPaths.get(refCacheKey);
        if (value == null) {
            return null;
        }
        return (String) value;
    }

    /**
     * 添加到已经缓存的地址上
     */
    public void addCachedPath(String sn, boolean isRef, String inCache) {
        // The map is created on first write.
        if (cachedPaths == null) {
            cachedPaths = new HashMap<>();
        }
        String refCacheKey = isRef + sn;
        cachedPaths.put(refCacheKey, inCache);
    }

    /**
     * 在bitmapcaches里面添加一个缓存的位图
     */
    public void addIntoMap(String sn, Bitmap bm) {
        // The bitmap is held weakly, so getOneBitmap can return null later even for a key that was
        // added.
        bitmapCache.put(sn, new WeakReference<Bitmap>(bm));
    }

    //清空已缓存的路径
    public void clearBitmap() {
        // Clears only the stored paths; bitmapCache keeps its entries.
        if (cachedPaths != null) {
            cachedPaths.clear();
        }
    }

    /**
     * 移除已缓存的路径
     */
    public void removeCachedPath(String sn, boolean isRef) {
        // Nothing to remove before the first addCachedPath.
        if (cachedPaths == null) {
            return;
        }
        String refCacheKey = isRef + sn;
        cachedPaths.remove(refCacheKey);
    }

    /**
     * Called from the constructor, so bitmapCache is non-null for the singleton's lifetime.
     */
    private void initBitmapCache() {
        if (bitmapCache == null) {
            bitmapCache = new HashMap<String, WeakReference<Bitmap>>();
        }
    }

    /**
     * Returns null for an unknown key, including null, and for a bitmap the collector has already
     * freed.
     */
    public Bitmap getOneBitmap(String key) {
        if (bitmapCache == null) {
            Log.w("GlideImageManager", "avatarUrl bmp is null");
            return null;
        }
        WeakReference<Bitmap> bmRef = (WeakReference<Bitmap>) bitmapCache.get(key);
        if (bmRef == null) {
            return null;
        }
        Bitmap bm = bmRef.get();
        return bm;
    }

    /**
     * Applies the attachment's display size to the view, only for RelativeLayout or FrameLayout
     * params. A null size array is computed from the message.
     */
    public void refreshImageViewWH(ImageView img, ChatMessage m, int[] attachmentSize) {
        ViewGroup.LayoutParams lps = img.getLayoutParams();
        if (!(lps instanceof RelativeLayout.LayoutParams)
                && !(lps instanceof FrameLayout.LayoutParams)) {
            Log.w("GlideImageManager", "not relative layout do not refresh");
            return;
        }
        if (attachmentSize == null) {
            attachmentSize = AkeyChatUtils.calculateScaledSize(m);
        }
        lps.width = attachmentSize[0];
        lps.height = attachmentSize[1];
        //如果是长图片，则界面容不下，就要重置。
        if (lps.width < AkeyChatUtils.avatarSize) {
            lps.width = AkeyChatUtils.avatarSize;
            int oriWidth = attachmentSize[0];
            // Skips the height scaling for a zero or negative width, which avoids dividing by
            // zero.
            if (oriWidth > 0) {
                int oriHeight = attachmentSize[1];
                lps.height = (int) ((double) lps.width / (double) oriWidth * oriHeight);
            }
        }
        img.setLayoutParams(lps);
    }

    /**
     * A null group does nothing. Otherwise a cached bitmap is shown, or displayAvatar handles the
     * load and the composed fallback.
     */
    public void displayGroupAvatar(Group group, ImageView avatar) {
        if (group == null) {
            return;
        }
        String avatarUrl = group.getAvatarUrl();
        Bitmap bm = getOneBitmap(avatarUrl);
        if (bm != null) {
            avatar.setImageBitmap(bm);
            return;
        }
        displayAvatar("group", avatarUrl, avatar, group.getSimpleName());
    }

    /**
     * Without a cached bitmap, the URL is loaded with the group default icon; no composition is
     * attempted here.
     */
    public void displayGroupAvatar(String avatarUrl, ImageView avatar) {
        Bitmap bm = getOneBitmap(avatarUrl);
        if (bm != null) {
            avatar.setImageBitmap(bm);
            return;
        }
        displayImage(avatarUrl, getGroupDefaultIcon(), avatar);
    }

    /**
     * Blocks until Glide delivers, so it must be called off the main thread. The url is passed to
     * Glide as given, without getRealUrl, and null is returned on interruption or load failure.
     */
    public Bitmap getBitmapFromUrl(String url) {
        try {
            RequestOptions options = new RequestOptions();
            options.diskCacheStrategy(CacheStrategy.ALL);
            Bitmap avatarBm = Glide.with(AppContextHolder.get()).asBitmap().load(url).apply(options).submit().get();
            return avatarBm;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a new 1x1 bitmap filled with a resource color on every call; nothing is cached.
     */
    public Bitmap getPlaceHolder(Context c) {
        Bitmap bm = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);//创建1x1的位图
        Canvas canvas = new Canvas(bm);
        canvas.drawColor(c.getResources().getColor(ColorRes2.red_f4));
        return bm;
    }

    /**
     * Reuses the weakly held 1x1 loading-color bitmap while it is alive and rebuilds it otherwise.
     */
    public Bitmap getPlaceHolderImg(Context c) {
        Bitmap bm = placeHolderRef == null ? null : (Bitmap) placeHolderRef.get();
        if (bm == null) {
            bm = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);//创建1x1的位图
            Canvas canvas = new Canvas(bm);
            canvas.drawColor(c.getResources().getColor(ColorRes2.image_loading));
            placeHolderRef = new WeakReference<>(bm);
        }
        return bm;
    }

    /**
     * Always sets the loading placeholder first. Image attachments are then loaded through
     * AkeyChatUtils, other attachments show an icon for their file type, and a null attachment
     * keeps the placeholder.
     */
    public void refreshFileIcon(ChatMessage msg, ImageView contentImg, boolean ref) {
        Attachment att = msg.getAttachment();
        if (ref) {
            // For a quoted message, the quoted attachment replaces the message's own attachment in
            // every check below.
            att = AkeyChatUtils.loadRefAttachment(att);
        }
        boolean imgFile = att != null && ImageUtil.isImageFile(att);
        contentImg.setImageBitmap(getPlaceHolderImg(contentImg.getContext()));
        if (imgFile) {
            AkeyChatUtils.loadChatMessageBitmap(msg, contentImg, getPlaceHolderImg(contentImg.getContext()), ref, true, null);
            return;
        }
        if (att == null) {
            return;
        }
        GlideImageManager.getInstance().displayResourceImage(contentImg, FileUtil.getImageResId(att.getFileType()));
    }

    /**
     * The signature uses the current time, so every call gets a new cache key and the logo is
     * fetched again instead of being served from Glide's cache.
     */
    public void displayLogoImage(String url, int defaultDrawableId, ImageView img) {
        if (img == null) {
            Log.w("GlideImageManager", "img is null return");
            return;
        }
        Context context = img.getContext();
        if (url == null) {//在本地加载
            loadImageFromResource(img, defaultDrawableId);
            return;
        }
        RequestOptions options = new RequestOptions();
        if (needCircle(img)) {
            options = options.transform(new CircleCrop());
        }
        options.error(defaultDrawableId).signature(new ObjectKey(System.currentTimeMillis()))
                .placeholder(defaultDrawableId);
        String realUrl = getRealUrl(url);
        if (context instanceof BaseActivityDelegate) {
            IBaseActivity ibActivity = ((BaseActivityDelegate) context).getIBaseActivity();
            if (ibActivity != null && ibActivity.isDestroyed()) {
                Log.w("GlideImageManager", "destroyed do not continue");
                return;
            }
        }
        Glide.with(context).load(realUrl).apply(options).into(img);
    }

    public void displayImageWithSign(String url, int defaultDrawableId, ImageView img) {
        if (img == null) {
            Log.w("GlideImageManager", "img is null return");
            return;
        }
        Context context = img.getContext();
        if (url == null) {//在本地加载
            loadImageFromResource(img, defaultDrawableId);
            return;
        }
        // The signature is lastModified plus length of a local file, so a changed file gets a new
        // cache key; for example 1000 plus 50 gives 1050. Non-file URLs and any exception leave no
        // signature.
        ObjectKey c3 = null;
        try {
            File f = new File(url);
            if (f.exists()) {
                long time = f.lastModified() + f.length();
                c3 = new ObjectKey(time);
            }
        } catch (Exception e) {
        }
        RequestOptions options = new RequestOptions();
        if (needCircle(img)) {
            options = options.transform(new CircleCrop());
        }
        options.error(defaultDrawableId).diskCacheStrategy(CacheStrategy.DATA)
                .placeholder(defaultDrawableId);
        if (c3 != null) {
            options.signature(c3);
        }
        String realUrl = getRealUrl(url);

        if (context instanceof BaseActivityDelegate) {
            IBaseActivity ibActivity = ((BaseActivityDelegate) context).getIBaseActivity();
            if (ibActivity != null && ibActivity.isDestroyed()) {
                Log.w("GlideImageManager", "destroyed do not continue");
                return;
            }
        }
        Glide.with(context).load(realUrl).apply(options).into(img);
    }

    /**
     * Cold Observable: the blocking load runs on the subscriber's thread, so subscribers should
     * move it off the main thread.
     */
    public Observable<Bitmap> getAvatarBitmap(final Context context, final String imgKey, final int defaultResource) {
        return Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> aLong) throws Exception {
                loadAvatarBitmap(defaultResource, context, imgKey, aLong);
            }
        });
    }

    private void loadAvatarBitmap(int defaultResId, Context ctx, String imgKey, ObservableEmitter<Bitmap> emitter) {
        Bitmap bm = null;
        RequestOptions options = new RequestOptions();
        // An 80x80 circular crop; the error drawable covers a failure inside Glide.
        options.override(80, 80).circleCrop();
        options.error(defaultResId);

        try {
            bm = Glide.with(ctx).asBitmap()
                    .load(getRealUrl(imgKey))
                    .apply(options).submit().get();
        } catch (Exception ste) {
            // If get() throws, the default resource is converted to a bitmap locally, so the
            // stream still gets a value.
            bm = ImageUtil.localDrawableToBitmap(ctx, defaultResId);
        }

        emitter.onNext(bm);
        emitter.onComplete();//同步
    }
}
