/*
 * Builds a ShareSdk that shares to WeChat through Android intents instead of WeChat's own SDK.
 * create hands out a new IntentShareSdk. Each share builds an ACTION_SEND intent aimed at WeChat's
 * chat or timeline screen, picked by scene, and starts it. A picture is first written as a JPEG
 * into the shared MediaStore images collection, then sent by its content URI. The install check
 * asks the package manager, and both platform-object methods return null.
 */
package shareimpl;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStream;

import share.ShareParams;
import share.ShareSdk;

/**
 * Builds the share SDK the app uses. Without WeChat's own SDK in the build, sharing goes through
 * Android share intents addressed to the WeChat app; there is no platform API object.
 */
public abstract class ShareSdkFactory {

    public static ShareSdk create() {
        return new IntentShareSdk();
    }

    private static final class IntentShareSdk implements ShareSdk {
        private static final String WECHAT = "com.tencent.mm";
        private static final String CHAT_UI = "com.tencent.mm.ui.tools.ShareImgUI";
        private static final String TIMELINE_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

        @Override
        public Object getPlatformApi(Context context, ShareParams params) {
            return null;
        }

        @Override
        public Object initSocializeSharePlatform(Context context, ShareParams params) {
            return null;
        }

        @Override
        public boolean isWeiXinAppInstall(Context context, ShareParams params) {
            try {
                // getPackageInfo throws NameNotFoundException when no package has this name, so
                // reaching the next line means WeChat is installed.
                context.getPackageManager().getPackageInfo(WECHAT, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public void shareUrlToWx(Context context, ShareParams params, String url, String title,
                                 String content, int scene, Bitmap thumb) {
            Intent intent = newIntent(scene);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            // The text is the content, a newline, then the url: content "Hi" and url "u" give
            // "Hi\nu". A null content gives just the url.
            intent.putExtra(Intent.EXTRA_TEXT, (content == null ? "" : content + "\n") + url);
            context.startActivity(intent);
        }

        @Override
        public void sharePicToWx(Context context, ShareParams params, Bitmap picture, int scene, int quality) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // The millisecond timestamp gives each shared picture its own display name.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "share_" + System.currentTimeMillis() + ".jpg");
            // insert returns null when no row could be created; nothing is shared then.
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return;
            }
            try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                // The intent is started only after compress reports that the whole JPEG was
                // written.
                if (out == null || !picture.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                    return;
                }
            } catch (IOException e) {
                return;
            }
            Intent intent = newIntent(scene);
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            context.startActivity(intent);
        }

        private static Intent newIntent(int scene) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // A scene of 1 opens the timeline screen; any other value opens the chat screen.
            intent.setComponent(new ComponentName(WECHAT, scene == 1 ? TIMELINE_UI : CHAT_UI));
            // Starting an activity from a Context that is not an Activity throws without NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }
    }
}
