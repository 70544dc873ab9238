package im.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import ak.im.module.AllUploadInfo;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.Emoticon;
import ak.im.module.UploadFileResult;
import ak.im.module.User;
import ak.retrofit.ProgressListener;
import app.callback.SendResultListener;
import app.crypto.CryptoFileManager;
import app.event.UrlHolder;
import app.im.AppConstants;
import app.im.AppContextHolder;
import app.im.DrawableResources2;
import app.worker.SendLogFileHandler;
import codec.Md5Util;
import event.SubmitFailedEvent;
import event.UploadLogFailedEvent;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import io.reactivex.Observable;

/**
 * Files of the app: the folder tree under the app root, reading and writing files, the encrypted
 * vault, file types and names, attachment downloads and cloud uploads.
 *
 * Folder tree (root = the saved storage root plus the app folder, see AKApplication.initRootPath):
 * root/cache, root/log, root/zt, root/sandbox (vault storage), root/data/serverId/userName/… with
 * image, audio, video, file, temp and emoticon folders per user. Paths of folders end with "/".
 *
 * A vault path is a path under root/vault/. Nothing is stored there: the vault manager keeps the
 * file encrypted in the sandbox under a name derived from the path (see CryptoFileManager.getPath).
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    /** Encrypts and decrypts the files of vault paths. */
    public static CryptoFileManager vaultManager = CryptoFileManager.getInstance();

    /** Suffixes of the downloaded language files: the normal, the OEM and the diff layer. */
    public static String langFileSuffixN = "-n.xml";
    public static String langFileSuffixO = "-o.xml";
    /** The suffix of the diff layer of the language files. */
    public static String cachedUploadHost = "-d.xml";

    /** A screenshot waiting to be uploaded; cleared once it is sent. */
    public static String shotTempImagePath;

    private static final long OUT_TIME_MS = 7L * 24 * 3600 * 1000;

    /** Keeps an upload callback while it may still be called. */
    static class UploadCallbackHolder {
        volatile boolean active = true;
    }

    // ---------------------------------------------------------------- roots and folders

    public static String getSDCardRootDirectory() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getPath();
        }
        return null;
    }

    /** The root of a removable card, null when there is none. */
    public static String getExternalSDCardRootDirectory() {
        File[] dirs = AppContextHolder.get().getExternalFilesDirs(null);
        for (File dir : dirs) {
            if (dir != null && Environment.isExternalStorageRemovable(dir)) {
                String path = dir.getPath();
                int android = path.indexOf("/Android/");
                return android > 0 ? path.substring(0, android) : path;
            }
        }
        return null;
    }

    /** The storage root chosen at start plus the app folder; the app's own files folder without storage. */
    public static String getAppRootPath() {
        if (AppConstants.pendingData == null) {
            return AppContextHolder.get().getFilesDir().getPath();
        }
        return AppConstants.pendingData + AppConstants.tempText;
    }

    /** The app's cache folder (made when missing: callers write files straight into it). */
    public static String getGlobalCachePath() {
        createDir(new File(getAppRootPath() + "/cache/"));
        return getAppRootPath() + "/cache/";
    }

    public static String getGlobalLogPath() {
        return getAppRootPath() + "/log/";
    }

    public static String getGlobalZTPath() {
        return getAppRootPath() + "/zt/";
    }

    public static String getGlobalCacheVftPath() {
        return getGlobalCachePath() + "vft/";
    }

    public static String getSandBoxPath() {
        return getAppRootPath() + "/sandbox";
    }

    private static String getVaultRoot() {
        return getAppRootPath() + "/vault/";
    }

    /** The data folder of the chosen server. */
    public static String getAppDataPath() {
        String serverId = AppConfigManager.getInstance().getServerId();
        return getAppRootPath() + "/data/" + (TextUtils.isEmpty(serverId) ? "default" : serverId) + "/";
    }

    public static String getUserRootPath() {
        return getAppDataPath() + AppConfigManager.getInstance().getUsername() + "/";
    }

    public static String getUserImagePath() {
        return getUserRootPath() + "image/";
    }

    public static String getUserAudioPath() {
        return getUserRootPath() + "audio/";
    }

    public static String getUserVideoPath() {
        return getUserRootPath() + "video/";
    }

    public static String getUserFilePath() {
        return getUserRootPath() + "file/";
    }

    public static String getUserTempPath() {
        return getUserRootPath() + "temp/";
    }

    public static String getTempUserAudioPath() {
        return getUserTempPath() + "audio/";
    }

    public static String getEmoticonPath() {
        return getUserRootPath() + "emoticon/";
    }

    public static String getEmoticonPath(String key) {
        return getEmoticonPath() + ImageUtil.decreaseFileNameLength(key);
    }

    /** Creates the folders of a user; with clear, empties the user's folder first. */
    public static void initUserDataFolder(String userName, boolean clear) {
        String root = getAppDataPath() + userName + "/";
        if (clear) {
            deleteFile(root);
        }
        for (String sub : new String[]{"image/", "audio/", "video/", "file/", "temp/", "temp/audio/", "emoticon/"}) {
            createDir(new File(root + sub));
        }
        createDir(new File(getSandBoxPath()));
    }

    /** The folder of one chat (the local part of with); read-only files go to the vault. */
    private static String getChatPath(String kind, String with, boolean readOnly) {
        String chat = StringUtils.getUserNameByJid(with);
        if (readOnly) {
            return getVaultRoot() + AppConfigManager.getInstance().getUsername() + "/" + kind + "/" + chat + "/";
        }
        return getUserRootPath() + kind + "/" + chat + "/";
    }

    public static String getImagePathByWith(String with) {
        return getChatPath("image", with, false);
    }

    public static String getImagePathByWith(String with, boolean readOnly) {
        return getChatPath("image", with, readOnly);
    }

    public static String getVideoPathByWith(String with) {
        return getChatPath("video", with, false);
    }

    public static String getVideoPathByWith(String with, boolean readOnly) {
        return getChatPath("video", with, readOnly);
    }

    public static String getAudioPathByWith(String with) {
        return getChatPath("audio", with, false);
    }

    public static String getFilePathByWith(String with) {
        return getChatPath("file", with, false);
    }

    public static String getCacheFileByWith(String with) {
        return getGlobalCachePath() + StringUtils.getUserNameByJid(with) + "/";
    }

    /** The app's cache folder of the context. */
    public static String getAKCachePath(Context context) {
        File dir = new File(context.getCacheDir(), "ak");
        createDir(dir);
        return dir.getPath() + "/";
    }

    public static String getStampPath(Context context, String key) {
        return getAKCachePath(context) + "stamp_" + Md5Util.MD5Encode(key);
    }

    public static String getDownloadPath(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "download");
        }
        return dir.getPath() + "/";
    }

    public static String getServerLogoPath(String url) {
        return getGlobalCachePath() + "server_logo_" + Md5Util.MD5Encode(url);
    }

    public static String getNativeCrashLogFile(Context context) {
        createDir(new File(getGlobalLogPath()));
        return getGlobalLogPath() + "native_crash.log";
    }

    public static String getTestNodeFilePath() {
        return getGlobalCachePath() + "test_node.json";
    }

    public static String genFirmwareSavePath(String fileName) {
        String dir = getGlobalCachePath() + "firmware/";
        createDir(new File(dir));
        return dir + fileName;
    }

    /** Where the package of a new app version is kept while it is installed. */
    public static String getNewAppVersionBkFilePath() {
        return getSDCardRootDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/"
                + AppContextHolder.get().getPackageName() + ".apk";
    }

    /** The fixed output of the image crop on Android 10 and later. */
    public static String getImagePickCropAndroidR() {
        return getGlobalCachePath() + "image_pick_crop.jpg";
    }

    public static String getAvatarTempImageName(String userName) {
        return getGlobalCachePath() + "avatar_" + userName + ".png";
    }

    public static String getAvatarTempImageNameForThumb() {
        return getGlobalCachePath() + "avatar_thumb_" + AppConfigManager.getInstance().getUsername() + ".png";
    }

    public static String getAvatarTempImageNameBeforeSignUp() {
        return getGlobalCachePath() + "avatar_signup.png";
    }

    public static String getAvatarTempImageNameForThumbBeforeSignUp() {
        return getGlobalCachePath() + "avatar_signup_thumb.png";
    }

    /** A new file in the cache folder with the given suffix, e.g. ".jpg". */
    public static String genTempFilePath(String suffix) {
        createDir(new File(getGlobalCachePath()));
        return getGlobalCachePath() + UUID.randomUUID().toString().replace("-", "") + suffix;
    }

    public static String genCaptureImageName() {
        return "IMG_" + TimeUtils.getCurDateStr("yyyyMMdd_HHmmss") + ".jpg";
    }

    public static String genCaptureAudioName() {
        return "AUD_" + TimeUtils.getCurDateStr("yyyyMMdd_HHmmss_SSS") + ".amr";
    }

    /** The compressed copy of a media file, in the cache folder. */
    public static String getNewCompressFilePath(String path) {
        return getGlobalCachePath() + "compress_" + TimeUtils.getRightTime() + "_" + new File(path).getName();
    }

    /** The thumbnail of a video: the given one, or a cache file named after the video. */
    public static String getVideoThumbById(String thumbPath, String videoPath) {
        if (!TextUtils.isEmpty(thumbPath)) {
            return thumbPath;
        }
        return getGlobalCachePath() + Md5Util.MD5Encode(videoPath) + ".jpg";
    }

    /** Under Downloads: ImageCompressor's save on API 30+ takes its relative path from there. */
    public static String getSaveAttachImagePath() {
        return getPublicFolder(Environment.DIRECTORY_DOWNLOADS);
    }

    public static String getSaveAttachVideoPath() {
        return getPublicFolder(Environment.DIRECTORY_MOVIES);
    }

    public static String getSaveAttachAudioPath() {
        return getPublicFolder(Environment.DIRECTORY_MUSIC);
    }

    public static String getSaveAttachFilePath() {
        return getPublicFolder(Environment.DIRECTORY_DOWNLOADS);
    }

    /** A folder named after the app in a shared folder of the storage. */
    private static String getPublicFolder(String type) {
        Context context = AppContextHolder.get();
        String label = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        return Environment.getExternalStoragePublicDirectory(type).getPath() + "/" + label + "/";
    }

    // ---------------------------------------------------------------- language files

    private static String getLangResourceFilePath(String languageTag, Context context, String version, String suffix) {
        String language = languageTag.contains("-") ? languageTag.substring(0, languageTag.indexOf('-')) : languageTag;
        File dir = new File(context.getFilesDir(), language);
        createDir(dir);
        return new File(dir, languageTag + "_" + version + suffix).getPath();
    }

    public static String getLangResourceFilePathN(String languageTag, Context context, String version) {
        return getLangResourceFilePath(languageTag, context, version, langFileSuffixN);
    }

    public static String getLangResourceFilePathO(String languageTag, Context context, String version) {
        return getLangResourceFilePath(languageTag, context, version, langFileSuffixO);
    }

    public static String getLangResourceFilePathD(String languageTag, Context context, String version) {
        return getLangResourceFilePath(languageTag, context, version, cachedUploadHost);
    }

    /** Applies the chosen language to the application's resources. */
    public static void changeLan() {
        Context context = AppContextHolder.get();
        Locale locale = LanguageManager.getInstance(context).getCurrentLocale();
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        Locale.setDefault(locale);
    }

    public static boolean currentLanguageIsChinese(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return "zh".equals(locale.getLanguage());
    }

    /** A context whose resources use the language. */
    public static Context createConfiguration(Context context, String language) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return context.createConfigurationContext(configuration);
    }

    /** Switches the resources of the context to the language and returns the context. */
    public static Context updateConfiguration(Context context, String language) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(new Locale(language));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    /** The lines of the emoji list in the assets ("<item>…</item>" a line), null when it cannot be read. */
    public static List<String> getEmojiList() {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                AppContextHolder.get().getAssets().open("emoji.xml"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains("<item>")) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "read emoji list failed:" + e.getMessage());
            return null;
        }
        return lines;
    }

    // ---------------------------------------------------------------- existence and deletion

    /** True for a non-empty path of an existing file (vault paths too). */
    public static boolean checkPathValid(String path) {
        return !TextUtils.isEmpty(path) && isFileExist(path);
    }

    public static boolean isFileExist(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (isVaultPath(path)) {
            return new File(vaultManager.getPath(path)).exists();
        }
        return new File(path).exists();
    }

    public static boolean fileExist(File file) {
        return file != null && isFileExist(file.getPath());
    }

    public static boolean isNonEmptyFileExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(isVaultPath(path) ? vaultManager.getPath(path) : path);
        return file.isFile() && file.length() > 0;
    }

    /** Deletes a file or a folder with all it holds; a vault path deletes its stored file. */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (isVaultPath(path)) {
            return deleteFile(new File(vaultManager.getPath(path)));
        }
        return deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean createDir(File dir) {
        return dir.exists() || dir.mkdirs();
    }

    public static boolean createNewFile(String path) {
        return createNewFile(new File(path));
    }

    /** Creates the empty file and its folders; true when the file exists afterwards. */
    public static boolean createNewFile(File file) {
        File parent = file.getParentFile();
        if (parent != null) {
            createDir(parent);
        }
        try {
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            Log.w(TAG, "create file failed:" + e.getMessage());
            return false;
        }
    }

    /** The path, or the same path with "(1)", "(2)" … before the extension while that file exists. */
    public static String generateAFileWithoutRepeatName(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return path;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        int i = 1;
        File candidate;
        do {
            candidate = new File(file.getParentFile(), base + "(" + i + ")" + ext);
            i++;
        } while (candidate.exists());
        return candidate.getPath();
    }

    /** The number of entries in a folder. */
    public static int getDirs(String path) {
        File[] children = new File(path).listFiles();
        return children == null ? 0 : children.length;
    }

    public static boolean moveFile(String from, String to) {
        File src = new File(from);
        File dst = new File(to);
        File parent = dst.getParentFile();
        if (parent != null) {
            createDir(parent);
        }
        if (dst.exists()) {
            dst.delete();
        }
        if (src.renameTo(dst)) {
            return true;
        }
        try {
            copyFile(src, to);
            return src.delete();
        } catch (IOException e) {
            Log.w(TAG, "move file failed:" + e.getMessage());
            return false;
        }
    }

    /** Deletes the files of the cache folder not changed for a week. */
    public static void clearOutTimeFile() {
        File[] files = new File(getGlobalCachePath()).listFiles();
        if (files == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File f : files) {
            if (f.isFile() && now - f.lastModified() > OUT_TIME_MS) {
                f.delete();
            }
        }
    }

    /** True when the storage has less than 1 MiB free (or none is mounted). */
    public static boolean checkSdcardCapability() {
        String root = getSDCardRootDirectory();
        if (root == null) {
            return true;
        }
        StatFs stat = new StatFs(root);
        return stat.getAvailableBytes() < 1024 * 1024;
    }

    // ---------------------------------------------------------------- vault

    public static boolean isVaultPath(String path) {
        return path != null && path.startsWith(getVaultRoot());
    }

    /** The part of a vault path under the vault root, from which the stored name is made. */
    public static String getVaultPath(String path) {
        if (isVaultPath(path)) {
            return path.substring(getVaultRoot().length());
        }
        return path;
    }

    public static void createVaultDirByFilePath(String path) {
        File parent = new File(vaultManager.getPath(path)).getParentFile();
        if (parent != null) {
            createDir(parent);
        }
    }

    /** Decrypts a vault file to a file of the cache folder with the same name. */
    public static File copyVaultFileToTemp(String path) {
        return copyVaultFileToTemp(path, new File(path).getName());
    }

    public static File copyVaultFileToTemp(String path, String name) {
        String dir = getGlobalCachePath() + "vault_temp/";
        createDir(new File(dir));
        File target = new File(dir + name);
        deleteFile(target);
        vaultManager.decryptFile(path, target.getPath(), null);
        return target.exists() ? target : null;
    }

    /** As copyVaultFileToTemp, into the app's external cache that other apps may be given. */
    public static File copyVaultFileToTempForAndroid6(String path) {
        File dir = AppContextHolder.get().getExternalCacheDir();
        if (dir == null) {
            return copyVaultFileToTemp(path);
        }
        File target = new File(dir, new File(path).getName());
        deleteFile(target);
        vaultManager.decryptFile(path, target.getPath(), null);
        return target.exists() ? target : null;
    }

    // ---------------------------------------------------------------- reading and writing

    private static InputStream openInput(String path) throws IOException {
        if (isVaultPath(path)) {
            return java.nio.channels.Channels.newInputStream(
                    vaultManager.getDecryptChannel(new File(vaultManager.getPath(path))));
        }
        return new FileInputStream(path);
    }

    public static void copyFile(String from, String to) throws IOException {
        try (InputStream in = openInput(from)) {
            copyFile(in, to);
        }
    }

    public static void copyFile(File from, String to) throws IOException {
        copyFile(from.getPath(), to);
    }

    public static void copyFile(File from, File to) throws IOException {
        copyFile(from.getPath(), to.getPath());
    }

    /** Writes the stream to the path (into the vault for a vault path) and closes the stream. */
    public static void copyFile(InputStream in, String to) throws IOException {
        try {
            if (isVaultPath(to)) {
                createVaultDirByFilePath(to);
                vaultManager.encryptFile(in, to, null);
                return;
            }
            File target = new File(to);
            File parent = target.getParentFile();
            if (parent != null) {
                createDir(parent);
            }
            try (OutputStream out = new FileOutputStream(target)) {
                copy(in, out, Long.MAX_VALUE);
            }
        } finally {
            in.close();
        }
    }

    /** Copies the first len bytes of the file; false when it could not be copied. */
    public static boolean copyFileWithLen(File from, String to, long len) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            copy(in, out, len);
            return true;
        } catch (IOException e) {
            Log.w(TAG, "copy file failed:" + e.getMessage());
            return false;
        }
    }

    private static long copy(InputStream in, OutputStream out, long limit) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        while (total < limit) {
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, limit - total));
            if (n < 0) {
                break;
            }
            out.write(buffer, 0, n);
            total += n;
        }
        return total;
    }

    public static boolean write(File file, InputStream in) {
        return write(file, in, false);
    }

    /** Writes the stream to the file, appending when asked; false on an I/O error. */
    public static boolean write(File file, InputStream in, boolean append) {
        File parent = file.getParentFile();
        if (parent != null) {
            createDir(parent);
        }
        try (OutputStream out = new FileOutputStream(file, append)) {
            copy(in, out, Long.MAX_VALUE);
            return true;
        } catch (IOException e) {
            Log.w(TAG, "write file failed:" + e.getMessage());
            return false;
        }
    }

    public static boolean write(String path, String content) {
        return write(path, content, false);
    }

    public static boolean write(File file, String content) {
        return write(file.getPath(), content, false);
    }

    public static boolean write(File file, String content, boolean append) {
        return write(file.getPath(), content, append);
    }

    public static boolean write(String path, String content, boolean append) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            createDir(parent);
        }
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Log.w(TAG, "write file failed:" + e.getMessage());
            return false;
        }
    }

    /** The text of the file, null when it cannot be read. */
    public static String readFile(File file) {
        try (InputStream in = openInput(file.getPath())) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            copy(in, out, Long.MAX_VALUE);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.w(TAG, "read file failed:" + e.getMessage());
            return null;
        }
    }

    /** The first len bytes of the file, null when it cannot be read. */
    public static byte[] getFileHead(int len, String path) {
        try (InputStream in = openInput(path)) {
            byte[] head = new byte[len];
            int read = 0;
            while (read < len) {
                int n = in.read(head, read, len - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            if (read < len) {
                byte[] shorter = new byte[read];
                System.arraycopy(head, 0, shorter, 0, read);
                return shorter;
            }
            return head;
        } catch (IOException e) {
            Log.w(TAG, "read file head failed:" + e.getMessage());
            return null;
        }
    }

    public static Bitmap readBitmapFromLocalFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try (InputStream in = openInput(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.w(TAG, "read bitmap failed:" + e.getMessage());
            return null;
        }
    }

    public static Bitmap readBitmapFromLocalFile(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return readBitmapFromLocalFile(uri.getPath());
        }
        try (InputStream in = AppContextHolder.get().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.w(TAG, "read bitmap failed:" + e.getMessage());
            return null;
        }
    }

    // ---------------------------------------------------------------- names, types, sizes

    /** The last segment of a path. */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        return slash < 0 ? path : path.substring(slash + 1);
    }

    /** The display name of a content uri, or the last segment of its path. */
    public static String getFileName(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    String name = cursor.getString(0);
                    if (!TextUtils.isEmpty(name)) {
                        return name;
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "query display name failed:" + e.getMessage());
            }
        }
        return getFileName(uri.getPath());
    }

    public static String getFileNameByPath(String path) {
        return getFileName(path);
    }

    /** The name without its extension. */
    public static String getNameFromFilename(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** A random upload key that keeps the extension of the file name. */
    public static String getRandomFileNameForAliyun(String fileName) {
        int dot = fileName.lastIndexOf('.');
        String ext = dot >= 0 ? fileName.substring(dot) : "";
        return UUID.randomUUID().toString().replace("-", "") + ext;
    }

    private static String getExtension(String name) {
        String fileName = getFileName(name);
        if (fileName == null) {
            return "";
        }
        if (fileName.endsWith(".encr")) {
            fileName = fileName.substring(0, fileName.length() - 5);
        }
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * The kind of a file by its extension: folder, picture, video, audio, txt, web, pdf, word,
     * excel, ppt, xps, epub, document, zip, apk or other.
     */
    public static String getFileType(String name, boolean isDir) {
        if (isDir) {
            return "folder";
        }
        switch (getExtension(name)) {
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp": case "heic":
                return "picture";
            case "mp4": case "3gp": case "mov": case "avi": case "mkv": case "wmv": case "flv": case "m4v":
                return "video";
            case "mp3": case "amr": case "wav": case "aac": case "m4a": case "ogg": case "flac": case "wma":
                return "audio";
            case "txt": case "log":
                return "txt";
            case "htm": case "html": case "xml":
                return "web";
            case "pdf":
                return "pdf";
            case "doc": case "docx":
                return "word";
            case "xls": case "xlsx": case "csv":
                return "excel";
            case "ppt": case "pptx":
                return "ppt";
            case "xps":
                return "xps";
            case "epub":
                return "epub";
            case "rtf": case "wps": case "odt":
                return "document";
            case "zip": case "rar": case "7z": case "tar": case "gz":
                return "zip";
            case "apk":
                return "apk";
            default:
                return "other";
        }
    }

    /** The icon of a file kind from getFileType. */
    public static int getImageResId(String fileType) {
        if (fileType == null) {
            return DrawableResources2.icon_file_other;
        }
        switch (fileType) {
            case "folder": return DrawableResources2.icon_file_folder;
            case "picture": return DrawableResources2.icon_file_picture;
            case "video": return DrawableResources2.icon_file_video;
            case "audio": return DrawableResources2.icon_file_music;
            case "txt": case "web": case "document": case "xps": case "epub": return DrawableResources2.icon_file_docu;
            case "pdf": return DrawableResources2.icon_file_pdf;
            case "word": return DrawableResources2.icon_file_word;
            case "excel": return DrawableResources2.icon_file_xls;
            case "ppt": return DrawableResources2.icon_file_ppt;
            case "zip": return DrawableResources2.icon_file_rar;
            case "apk": return DrawableResources2.icon_file_apk;
            default: return DrawableResources2.icon_file_other;
        }
    }

    /** Files the app shows itself: folders, pictures, videos, audio, text, web pages, PDF and archives. */
    public static boolean judgeCanReviewByFileName(String name, boolean isDir) {
        if (isDir) {
            return true;
        }
        switch (getFileType(name, false)) {
            case "picture": case "video": case "audio": case "txt": case "web": case "pdf": case "zip":
                return true;
            default:
                return false;
        }
    }

    public static String getMIMEType(String path) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(path));
        return mime == null ? "*/*" : mime;
    }

    /** A size in bytes as "512B", "1.50KB", "3.20MB" or "1.05GB". */
    public static String longSizeToStr(long size) {
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024L * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        }
        if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }

    /** The file path behind a uri: file uris, media and document providers; null when there is none. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String authority = uri.getAuthority();
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            if ("com.android.externalstorage.documents".equals(authority)) {
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            }
            if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
                Uri contentUri;
                switch (split[0]) {
                    case "image": contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI; break;
                    case "video": contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI; break;
                    case "audio": contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI; break;
                    default: contentUri = MediaStore.Files.getContentUri("external"); break;
                }
                return queryDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return queryDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] args) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Log.w(TAG, "query data column failed:" + e.getMessage());
        }
        return null;
    }

    // ---------------------------------------------------------------- media store

    /** Adds a picture or video to the gallery. */
    public static Uri insertIntoMediaStore(Context context, boolean isVideo, boolean isGif, String path, long time) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, getFileName(path));
        values.put(MediaStore.MediaColumns.DATE_ADDED, time / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, time / 1000);
        values.put(MediaStore.MediaColumns.MIME_TYPE, isVideo ? "video/mp4" : (isGif ? "image/gif" : getMIMEType(path)));
        values.put(MediaStore.MediaColumns.SIZE, new File(path).length());
        Uri table = isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try {
            return context.getContentResolver().insert(table, values);
        } catch (Exception e) {
            Log.w(TAG, "insert into media store failed:" + e.getMessage());
            insertMediaStore(context, path);
            return null;
        }
    }

    /** Lets the media scanner add the file. */
    public static void insertMediaStore(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /** Copies the message's file (decrypted) to the shared folder of its kind and returns the new path. */
    public static String saveAttachToAkeychatFolder(ChatMessage message) throws IOException {
        Attachment att = message.getAttachment();
        String src = att.getSrcUri();
        String folder;
        if ("image".equals(message.getType())) {
            folder = getSaveAttachImagePath();
        } else if ("video".equals(message.getType())) {
            folder = getSaveAttachVideoPath();
        } else if ("audio".equals(message.getType())) {
            folder = getSaveAttachAudioPath();
        } else {
            folder = getSaveAttachFilePath();
        }
        createDir(new File(folder));
        String name = getFileName(TextUtils.isEmpty(att.getFilename()) ? src : att.getFilename());
        if (name.endsWith(".decr")) {
            name = name.substring(0, name.length() - 5);
        }
        String target = generateAFileWithoutRepeatName(folder + name);
        copyFile(src, target);
        return target;
    }

    // ---------------------------------------------------------------- restore files

    /** The account records kept on the storage for choosing an account again after a reinstall. */
    public static ArrayList<JSONObject> searchRestoreFile() {
        ArrayList<JSONObject> result = new ArrayList<>();
        String root = getSDCardRootDirectory();
        if (root == null) {
            return result;
        }
        File[] files = new File(root + "/" + Environment.DIRECTORY_DOCUMENTS + "/.restore").listFiles();
        if (files == null) {
            return result;
        }
        for (File f : files) {
            String text = readFile(f);
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            try {
                JSONObject obj = JSON.parseObject(text);
                if (obj != null) {
                    result.add(obj);
                }
            } catch (Exception e) {
                Log.w(TAG, "bad restore file " + f.getName());
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- download urls

    /** The URL a stored key is downloaded from on the current server. */
    public static String getDownloadUrlByKey(String key) {
        return AppConfigManager.getInstance().getDownloadUrl() + key;
    }

    public static String getArticleUrlByKey(String key) {
        return getDownloadUrlByKey(key);
    }

    /**
     * The URL of the attachment's file: its key when useKey, else its original key (the key when
     * there is none). second is true when the key already was a complete URL.
     */
    public static Pair<String, Boolean> getDownloadUrlByAtt(Attachment att, boolean useKey) {
        String key = useKey ? att.getKey() : att.getOriginKey();
        if (TextUtils.isEmpty(key)) {
            key = att.getKey();
        }
        if (key != null && (key.startsWith("http://") || key.startsWith("https://"))) {
            return new Pair<>(key, true);
        }
        return new Pair<>(getDownloadUrlByKey(key), false);
    }

    /** As getDownloadUrlByAtt, with the anti-screenshot level: 0 takes the key, others the original. */
    public static Pair<String, Boolean> getDownloadUrlByAtt(Attachment att, int antiShot) {
        return getDownloadUrlByAtt(att, antiShot == 0);
    }

    // ---------------------------------------------------------------- attachment downloads

    private static long parseSize(String size) {
        try {
            return Long.parseLong(size);
        } catch (Exception e) {
            return 0;
        }
    }

    private static User senderOf(ChatMessage msg) {
        String senderName = UserManager.getInstance().getUserNameByJid(msg.getFrom());
        if (AppConfigManager.getInstance().getUsername().equals(senderName)) {
            return UserManager.getInstance().getUserMe();
        }
        return UserManager.getInstance().getUserInfoByName(senderName, false, true);
    }

    /**
     * Downloads key into dir under its local name; an encrypted message's file is downloaded next
     * to it and decrypted. The local path, or null when the download or decryption fails.
     */
    private static String downloadKey(ChatMessage msg, Attachment att, String key, String cloudFsId, String dir, long size, boolean ref) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        createDir(new File(isVaultPath(dir) ? vaultManager.getPath(dir) : dir));
        String localPath = dir + ImageUtil.getLocalSrcImageNameByKey(key);
        boolean encrypted = "encryption".equals(msg.getSecurity());
        String downloadPath = encrypted ? localPath + ".dltmp" : localPath;
        String url = key.startsWith("http://") || key.startsWith("https://") ? key : getDownloadUrlByKey(key);
        Pair<Integer, String> result = DownloadUtils.downloadToFile(DownloadUtils.buildLogKey("attachment", url), url,
                downloadPath, cloudFsId, AppConfigManager.getInstance().getAccessToken(),
                AppConfigManager.getInstance().getServerIdFromChatMessage(msg), 600000);
        if (result.first == null || result.first != 200 || TextUtils.isEmpty(result.second)) {
            Log.w(TAG, "download failed:" + url + "," + result.first);
            return null;
        }
        if (!encrypted) {
            return localPath;
        }
        try {
            boolean ok = ref
                    ? AKeyManager.getInstance().decryptNewAndOldEncryptedFileForRef(size, downloadPath, localPath, att)
                    : AKeyManager.getInstance().decryptNewAndOldEncryptedFile(senderOf(msg), size, downloadPath, localPath, msg);
            return ok ? localPath : null;
        } catch (Exception e) {
            AkeyChatUtils.logException(e);
            return null;
        } finally {
            deleteFile(downloadPath);
        }
    }

    private static String thumbDirOf(ChatMessage msg, Attachment att, String type) {
        if ("video".equals(type)) {
            return getVideoPathByWith(msg.getWith(), att.isReadOnly());
        }
        if ("image".equals(type)) {
            return getImagePathByWith(msg.getWith(), att.isReadOnly());
        }
        return getUserFilePath();
    }

    /** Downloads the thumbnail of the message's picture, video or file; its local path or null. */
    public static String downloadMessageAttachment(ChatMessage msg) {
        Attachment att = msg.getAttachment();
        if (att == null || TextUtils.isEmpty(att.getThumbKey())) {
            return null;
        }
        String path = downloadKey(msg, att, att.getThumbKey(), null, thumbDirOf(msg, att, msg.getType()),
                parseSize(att.getThumbSize()), false);
        if (path != null) {
            att.setThumbUri(path);
        }
        return path;
    }

    public static void downloadMessageAttachmentSync(ChatMessage msg) {
        downloadMessageAttachment(msg);
    }

    public static void downloadImageThumb(ChatMessage msg) {
        downloadMessageAttachment(msg);
    }

    /** Downloads the voice of an audio message; sets its source and file status. */
    public static void downloadAudioAttachment(ChatMessage msg) {
        Attachment att = msg.getAttachment();
        if (att == null) {
            return;
        }
        String path = downloadKey(msg, att, att.getKey(), att.getCloudfsid(), getAudioPathByWith(msg.getWith()),
                parseSize(att.getSize()), false);
        if (path != null) {
            if ("encryption".equals(msg.getSecurity())) {
                String decr = path + ".decr";
                moveFile(path, decr);
                path = decr;
            }
            att.setSrcUri(path);
            att.setFileStatus("download");
        } else {
            att.setFileStatus("undownload");
        }
    }

    /** Downloads the full picture of an image message and sets it as the source; false on failure. */
    public static boolean downloadImageSource(ChatMessage msg) {
        Attachment att = msg.getAttachment();
        if (att == null) {
            return false;
        }
        if (checkPathValid(att.getSrcUri())) {
            return true;
        }
        boolean useKey = att.getAntiShot() == 0;
        String key = useKey || TextUtils.isEmpty(att.getOriginKey()) ? att.getKey() : att.getOriginKey();
        String cloudFsId = useKey ? att.getCloudfsid() : att.getOrigincloudfsid();
        String path = downloadKey(msg, att, key, cloudFsId, getImagePathByWith(msg.getWith(), att.isReadOnly()),
                parseSize(att.getSize()), false);
        if (path == null) {
            return false;
        }
        att.setSrcUri(path);
        return true;
    }

    /** The local picture of an image message, "" when it has none. */
    public static String getImgPath(ChatMessage msg) {
        Attachment att = msg.getAttachment();
        if (att == null) {
            return "";
        }
        if (checkPathValid(att.getSrcUri())) {
            return att.getSrcUri();
        }
        if (TextUtils.isEmpty(att.getKey())) {
            return "";
        }
        String path = getImagePathByWith(msg.getWith(), att.isReadOnly()) + ImageUtil.getLocalSrcImageNameByKey(att.getKey());
        return checkPathValid(path) ? path : "";
    }

    /** Downloads the thumbnail (or the file) of the quoted message; its local path or null. */
    public static String downloadReferenceMsgAttach(ChatMessage msg, boolean thumb) {
        Attachment refAtt = Attachment.loads(msg.getAttachment().getRefBody());
        if (refAtt == null) {
            return null;
        }
        String key = thumb && !TextUtils.isEmpty(refAtt.getThumbKey()) ? refAtt.getThumbKey() : refAtt.getKey();
        long size = parseSize(thumb ? refAtt.getThumbSize() : refAtt.getSize());
        return downloadKey(msg, refAtt, key, refAtt.getCloudfsid(), thumbDirOf(msg, refAtt, msg.getAttachment().getRefMsgType()), size, true);
    }

    /** Downloads the picture of an emoticon to the emoticon folder. */
    public static void downloadEmoticon(Emoticon emoticon) {
        String path = getEmoticonPath(emoticon.getUrl());
        if (checkPathValid(path)) {
            return;
        }
        String url = getDownloadUrlByKey(emoticon.getUrl());
        Pair<Integer, String> result = DownloadUtils.downloadToFile(DownloadUtils.buildLogKey("emoticon", url), url, path,
                null, AppConfigManager.getInstance().getAccessToken(), null, 600000);
        if (result.first == null || result.first != 200) {
            Log.w(TAG, "download emoticon failed:" + url);
        } else {
            emoticon.setLocalUrl(path);
        }
    }

    // ---------------------------------------------------------------- uploads

    public static Observable<UploadFileResult> uploadFile(String cloudType, AllUploadInfo info, int cloudIndex,
                                                          boolean freeToken, boolean isBinary, Map uploadStatus,
                                                          ProgressListener listener, com.qiniu.auth.JSONObjectRet callback) {
        return CloudUploads.uploadFile(cloudType, info, cloudIndex, freeToken, isBinary, uploadStatus, listener, callback);
    }

    /**
     * After a failed upload: true when another cloud should be tried (the failure came from the
     * cloud, not from a missing file); the status of the upload is set to failed.
     */
    public static boolean dealUploadFailed(Throwable error, int uploadId, String cloudTag) {
        Log.w(TAG, "upload " + uploadId + " on " + cloudTag + " failed:" + (error == null ? "" : error.getMessage()));
        return !(error instanceof java.io.FileNotFoundException) && !(error instanceof SecurityException);
    }

    public static Observable<Akeychat.GetSeaweedfsUploadTokenResponse> getFreeSeaWeedUploadResource(Akeychat.RecordType recordType, long size) {
        return CloudUploads.getFreeSeaWeedUploadResource(recordType, size);
    }

    public static Observable<Akeychat.GetAliyunfsUploadTokenResponse> getAliyunFsUploadResource(String key, long expiration,
                                                                                               String httpMethod, Akeychat.RecordType recordType, String receiver,
                                                                                               Akeychat.ChatType chatType, long size) {
        return CloudUploads.getAliyunFsUploadResource(key, expiration, httpMethod, recordType, receiver, chatType, size);
    }

    public static Observable<Akeychat.GetAWSUploadUrlResponse> getS3UploadResource(String key, long expiration,
                                                                                  String httpMethod, Akeychat.RecordType recordType, String receiver,
                                                                                  Akeychat.ChatType chatType, long size) {
        return CloudUploads.getS3UploadResource(key, expiration, httpMethod, recordType, receiver, chatType, size);
    }

    /** PUTs the file to a signed upload URL (aliyun and S3). */
    public static Observable<UploadFileResult> uploadFileToAliyunfs(String uploadUrl, String key, File file, ProgressListener listener) {
        return CloudUploads.putToSignedUrl(uploadUrl, key, file, listener);
    }

    public static Observable<UploadFileResult> uploadFileToSeaweedSF(Akeychat.GetSeaweedfsUploadTokenResponse token, File file,
                                                                     ProgressListener listener, String accessToken) {
        return CloudUploads.uploadToSeaweed(token, file, listener, accessToken, true);
    }

    public static void uploadLogFile(String tag) throws Exception {
        uploadLogFile(tag, (String) null);
    }

    /** Uploads the log files; a message is first written to the log. */
    public static void uploadLogFile(String tag, String message) throws Exception {
        if (!TextUtils.isEmpty(message)) {
            Log.i(TAG, "upload log (" + tag + "):" + message);
        }
        uploadLogs(tag, AppContextHolder.get());
    }

    /** Uploads the log files from a screen; uploadToPush is kept for the push service, which has no log upload here. */
    public static void uploadLogFile(String tag, Context context, boolean uploadToPush) throws Exception {
        uploadLogs(tag, context);
    }

    /**
     * Packs and uploads all log files through the cloud chain; the URL is posted as a UrlHolder, a
     * failure as an UploadLogFailedEvent (the settings hub's) and a SubmitFailedEvent (the feedback
     * form's).
     */
    private static void uploadLogs(String tag, Context context) {
        new SendLogFileHandler(tag, context, "1970-01-01 00:00:00", "2999-12-31 23:59:59", new SendResultListener() {
            @Override
            public void onSentResult(boolean success, String zipPath, String url) {
                if (success && !TextUtils.isEmpty(url)) {
                    EventBusHelper.sendEvent(new UrlHolder(url));
                } else {
                    EventBusHelper.sendEvent(new UploadLogFailedEvent());
                    EventBusHelper.sendEvent(new SubmitFailedEvent());
                }
            }
        }).execute();
    }
}
