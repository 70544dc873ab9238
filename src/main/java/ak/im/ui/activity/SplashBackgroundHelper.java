/*
 * Ensures a splash background image exists at a local path, downloading it from a URL only when
 * FileUtil reports that the path is not valid.
 */
package ak.im.ui.activity;

import ak.im.module.AKStrException;
import im.utils.DownloadUtils;
import im.utils.FileUtil;

import android.util.Pair;

public abstract class SplashBackgroundHelper {
    //下载图片
    static final void downloadSplashBackground(String path, String urlPath) {
        //文件不存在
        if (!FileUtil.checkPathValid(path)) {
            Pair pair = DownloadUtils.downloadToFile(DownloadUtils.buildLogKey("startup_bg", urlPath), urlPath, path,
                    null, null, null, 600000);
            // The download counts as good only if the pair's first value is 200 and its second is
            // non-empty text. Anything else throws AKStrException.
            if (pair.first == null || (Integer) pair.first != 200 || pair.second == null || ((CharSequence) pair.second).length() == 0) {
                throw new AKStrException("download splash bg failed");
            }
        }
    }
}
