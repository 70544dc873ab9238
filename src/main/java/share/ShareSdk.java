package share;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Sharing to WeChat. scene picks the target inside WeChat: 0 a chat, 1 the moments timeline.
 */
public interface ShareSdk {
    /** The share platform's own API object, or null when none is available. */
    Object getPlatformApi(Context context, ShareParams params);

    /** Registers the app with the share platform; returns the platform's handle, or null. */
    Object initSocializeSharePlatform(Context context, ShareParams params);

    boolean isWeiXinAppInstall(Context context, ShareParams params);

    void shareUrlToWx(Context context, ShareParams params, String url, String title, String content,
                      int scene, Bitmap thumb);

    /** quality is the JPEG quality (0-100) the picture is sent with. */
    void sharePicToWx(Context context, ShareParams params, Bitmap picture, int scene, int quality);
}
