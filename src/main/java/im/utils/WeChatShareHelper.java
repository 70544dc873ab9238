/*
 * Shares the app link, or an invite-code picture, to WeChat through a single ShareSdk that
 * ShareSdkFactory creates once and that every instance shares. startShare builds the share text
 * from two string templates filled with the app name, then shows a SharePopupWindow with this
 * object as its listener. The popup calls performShare with a scene, which chooses the path by
 * shareType. Both paths first check that WeChat is installed and post a toast event if it is not.
 */
package im.utils;

import ak.application.AKApplication;
import app.im.AppContextHolder;
import app.im.BuildConfig;
import app.im.StringResourceIds;
import app.im.ui.view.SharePopupWindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import app.event.ToastEvent;

import app.ui.callback.ShareListener;

import share.ShareParams;
import share.ShareSdk;
import shareimpl.ShareSdkFactory;

public class WeChatShareHelper implements ShareListener {

    /**
     * Static, so the static accessors and every helper instance use the same SDK object.
     */
    private static final ShareSdk shareApi = ShareSdkFactory.create();

    private Activity activity;
    private Context context;
    private int shareType = 0;
    private Bitmap shareBitmap;
    private String shareTitle, shareContent;

    /**
     * This constructor leaves shareType at 0, so performShare always shares the app link.
     */
    public WeChatShareHelper(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    public WeChatShareHelper(Activity activity, Context context, int shareType, Bitmap bitmap) {
        this.activity = activity;
        this.context = context;
        this.shareType = shareType;
        this.shareBitmap = bitmap;
    }

    /**
     * Each call builds a fresh parameter object with null as its argument.
     */
    private static ShareParams createShareParams() {
        return new ShareParams(null);
    }

    public static Object getIWXAPI() {
        return shareApi.getPlatformApi(AppContextHolder.get(), createShareParams());
    }

    public static Object initSocializeSharePlatform() {
        return  shareApi.initSocializeSharePlatform(AppContextHolder.get(), createShareParams());
    }

    private boolean checkWeChatInstalled() {
        if (shareApi.isWeiXinAppInstall(context, createShareParams())) {
            return true;
        } else {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.no_install_wx));
            return false;
        }
    }

    /**
     * show pop
     */
    public void startShare(boolean isDestroyShare, String channelId) {
        showShareDialog(isDestroyShare, channelId);
    }

    private void showShareDialog(boolean isDestroyShare, String channelId) {
        String shareTemplate = AKApplication.getAppName();
        String shareContentTemplate1 = ResourceUtils.getString(context, StringResourceIds.share_content_asimid);
        String shareContentTemplate2 = ResourceUtils.getString(context, StringResourceIds.share_content_qzone_asim);

        // Each template is filled with the app name, and the two results are joined to form the
        // share content.
        String shareContent1 = String.format(shareContentTemplate1, shareTemplate);
        String shareContent2 = String.format(shareContentTemplate2, shareTemplate);
        shareContent = shareContent1 + shareContent2;
        new SharePopupWindow(activity, this).showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 分享应用到微信
     * @param scene 需要分享的场景
     */
    public void performShareApp(int scene) {
        /**
         * 缩略图
         */
        Drawable currentDrawable = AppContextHolder.get().getResources().getDrawable(BuildConfig.SHARE_LOGO);
        // The share logo is scaled to a 100x100 thumbnail for the link card.
        Bitmap bitmapLogo = Bitmap.createScaledBitmap(((BitmapDrawable) currentDrawable).getBitmap(), 100, 100, true);  //压缩图片
        String shareTemp = AKApplication.getAppName();
        //朋友圈需要写分享内容
        shareTitle = scene == 1 ? shareContent : shareTemp;
        if (checkWeChatInstalled()) {
            shareApi.shareUrlToWx(context, createShareParams(), "http://a.app.qq.com/o/simple.jsp?pkgname=com.view.asim#opened", shareTitle, shareContent, scene, bitmapLogo);
        }
    }

    /**
     * 分享邀请码到微信
     * @param scene 需要分享的场景
     */
    public void performShareInviteCode(int scene) {
        if (checkWeChatInstalled()) {
            shareApi.sharePicToWx(context, createShareParams(), shareBitmap, scene, 100);
        }
    }

    @Override
    public void performShare(int scene) {
        // Any shareType other than 0 or 1 does nothing.
        if (shareType == 0) {
            performShareApp(scene);
        } else if (shareType == 1) {
            performShareInviteCode(scene);
        }
    }
}
