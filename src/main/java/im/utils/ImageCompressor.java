/*
 * Shrinks images by decoding them with an inSampleSize chosen from target dimensions. It can also
 * recompress bitmaps at lower JPEG quality, rotate them by EXIF orientation and write them to
 * disk. compress reads only the bounds first, computes a capped target size, decodes a subsampled
 * bitmap and hands it to saveBitmapFile. saveBitmapFile writes vault paths through an encrypting
 * channel, routes attachment-image paths through MediaStore on API 30+, and writes other paths to
 * a plain file. compressByQuality and rotateBitmapByExif recycle their input when they return a
 * new bitmap.
 */
package im.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.RequiresApi;

import app.im.AppContextHolder;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import org.cryptomator.cryptolib.common.EncryptingWritableByteChannel;

/**
 * 图片压缩工具类
 */
public class ImageCompressor {
    /**
     * The caps depend on the height/width ratio. A ratio of 4 or more caps the width at 540, a
     * ratio below 0.25 caps the height at 540, and everything else is checked against 1080.
     */
    public static File compress(String filePath, double perWidth, double maxWidth, String savePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and returns no
        // bitmap.
        BitmapFactory.decodeFile(filePath, options);

        int originWidth = options.outWidth;
        int originHeight = options.outHeight;

        // 长图的宽、宽图的高最大为540，其余图片的最长边最大为1080
        double narrowMaxLength = 540;
        double normalMaxLength = 1080;
        double dstWidth;
        double dstHeight;
        // For example, 600x3000 has ratio 5, so the width becomes 540 and the height 3000/600*540
        // = 2700.
        if (originHeight / (double) originWidth >= 4) {
            if (originWidth > narrowMaxLength) {
                dstWidth = narrowMaxLength;
                dstHeight = originHeight / (double) originWidth * dstWidth;
            } else {
                dstWidth = originWidth;
                dstHeight = originHeight;
            }
        } else if (originHeight / (double) originWidth >= 0.25) {

            // For example, width 1500 and height 2000 give height 1080 and width 1500*1080/2000 =
            // 810.
            if (originHeight > normalMaxLength || originWidth > normalMaxLength) {
                if (originHeight > normalMaxLength) {
                    dstHeight = normalMaxLength;
                    dstWidth = originWidth * dstHeight / originHeight;
                } else {
                    // Reached only when the height fits but the width exceeds 1080; for example,
                    // 1600x900 gives 1080x607.5.
                    dstWidth = normalMaxLength;
                    dstHeight = originHeight / (double) originWidth * dstWidth;
                }
            } else {
                dstWidth = originWidth;
                dstHeight = originHeight;
            }
        } else {
            // For example, 3000x600 (ratio 0.2) gives height 540 and width 3000*540/600 = 2700.
            if (originHeight > narrowMaxLength) {
                dstHeight = narrowMaxLength;
                dstWidth = originWidth * dstHeight / originHeight;
            } else {
                dstWidth = originWidth;
                dstHeight = originHeight;
            }
        }
        // 缩放的比例
        int be = 1;
        // The sample size is the larger of the rounded-up width and height ratios. For example,
        // 1500/810 and 2000/1080 both round up to 2. The decoder rounds the value down to a power
        // of two, so the output only approximates the target.
        be = (int) Math.ceil((float) originWidth / (float) dstWidth);
        int be1;
        be1 = (int) Math.ceil((float) originHeight / (float) dstHeight);
        // When both ratios are 1, inSampleSize keeps its default and the image is decoded at full
        // size.
        if (be > 1 || be1 > 1){
            if (be > be1) {
                options.inSampleSize = be;
            } else {
                options.inSampleSize = be1;
            }
        }

        //重新读入图片，注意这次要把options.inJustDecodeBounds 设为 false哦
        options.inJustDecodeBounds = false;
        // Always saved as JPEG at quality 100, whatever the source format. If decoding fails, the
        // null bitmap makes saveBitmapFile return null.
        return saveBitmapFile(BitmapFactory.decodeFile(filePath, options), savePath, Bitmap.CompressFormat.JPEG);
    }

    /**
     * Steps JPEG quality down from 100 by 10 while the encoded size is over 200 KB, stopping at
     * 70. The size check truncates (length/1024), so up to 205823 bytes passes. A large image
     * tries 90, 80 and 70 and keeps the last result even if it is still too big. Only when a step
     * ran is the result re-decoded and the input recycled; otherwise the input object itself is
     * returned.
     */
    public static Bitmap compressByQuality(Bitmap bitmap) {
        boolean isCompress = false;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        System.out.println("图片压缩前大小：" + baos.toByteArray().length + "byte");
        int option = 100;
        while (baos.toByteArray().length / 1024 > 200 && option > 70) {
            isCompress = true;
            option -= 10;
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, option, baos);
            System.out.println("质量压缩到原来的" + (option) + "%时大小为：" + baos.toByteArray().length + "byte");
        }
        System.out.println("图片压缩后大小：" + baos.toByteArray().length + "byte");
        if (isCompress) {
            Bitmap bm = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length);
            recycleBitmap(bitmap);
            return bm;
        }
        return bitmap;
    }

    /**
     * Round-trips the bitmap through JPEG at quality 100, so the result loses any alpha. The input
     * bitmap is not recycled.
     */
    public static Bitmap compressBySize(Bitmap bitmap, int dstWidth, int dstHeight) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        // This bounds-only decode returns no bitmap; it only fills the dimensions in newOpts.
        Bitmap tempBitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length, newOpts);
        int originWidth = newOpts.outWidth;
        int originHeight = newOpts.outHeight;
        // 缩放的比例
        int be = 1;
        // For example, 4000x3000 with a target of 1000x1000 gives ratios 4 and 3, so inSampleSize
        // is 4 and the result is 1000x750.
        be = (int) Math.ceil(originWidth / (float) dstWidth);
        int be1;
        be1 = (int) Math.ceil(originHeight / (float) dstHeight);
        if (be > 1 || be1 > 1){
            if (be > be1) {
                newOpts.inSampleSize = be;
            } else {
                newOpts.inSampleSize = be1;
            }
        }
        newOpts.inJustDecodeBounds = false;
        Bitmap compressedBitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length, newOpts);
        recycleBitmap(tempBitmap);
        return compressedBitmap;
    }

    public static void handleIW(int origWidth, int origHeight, double dstWidth, double dstHeight) {
    }

    /**
     * Inserts a MediaStore entry, then opens a stream to it that the caller must close. The
     * relative path is the parent folder from the Downloads directory name on, and the display
     * name is the last path segment. For example, "/storage/emulated/0/Download/app/a.jpg" gives
     * "Download/app" and "a.jpg".
     */
    @RequiresApi(api = 30)
    public static OutputStream getOutputStreamFor30(String destPath) throws IOException {
        Uri uri = MediaStore.Files.getContentUri("external");
        ContentValues contentValues = new ContentValues();
        File inFile = new File(destPath);
        String parentPath = inFile.getParentFile().getAbsolutePath();

        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH,
                parentPath.substring(parentPath.indexOf(Environment.DIRECTORY_DOWNLOADS)));
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, destPath.split("/")[destPath.split("/").length-1]);
        contentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis());
        contentValues.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis());

        ContentResolver resolver = AppContextHolder.get().getContentResolver();
        Uri insertUri = resolver.insert(uri, contentValues);
        OutputStream outputStream = resolver.openOutputStream(insertUri);
        return outputStream;
    }
    /**
     * Null and already-recycled bitmaps are skipped, so repeated calls do nothing.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (null != bitmap && !bitmap.isRecycled()){
            bitmap.recycle();
            System.gc();
        }
    }

    /**
     * Only the three plain rotations are handled; mirrored or transposed orientations fall to the
     * default and leave the bitmap as is. If the EXIF data cannot be read, the error is printed
     * and the original bitmap is returned.
     */
    public static Bitmap rotateBitmapByExif(String filePath, Bitmap bitmap) {
        int rotate;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch(exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                default:
                    rotate = 0;
                    break;
            }
            if (rotate != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);
                // For 90 and 270 degrees, the new bitmap has width and height swapped.
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // The input is recycled only when a rotated copy exists, so callers must switch to
                // the return value.
                recycleBitmap(bitmap);
                return rotatedBitmap;
            }
        } catch (IOException ignored) {
            ignored.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 保存bitmap到本地
     */
    public static File saveBitmapFile(Bitmap bitmap, String filepath) {
        // Uses PNG at quality 100; PNG is lossless and ignores the quality value.
        return saveBitmapFile(bitmap, filepath, Bitmap.CompressFormat.PNG);
    }
    /**
     * 保存bitmap到本地
     */
    public static File saveBitmapFile(Bitmap bitmap, String filepath, Bitmap.CompressFormat compressFormat) {
        return saveBitmapFile(bitmap,filepath,compressFormat, 100);
    }

    /**
     * 保存bitmap到本地
     */
    public static File saveBitmapFile(Bitmap bitmap, String filepath, Bitmap.CompressFormat compressFormat,
                                      int quality) {
        // Returns the written File, or null after any exception. The bitmap is never recycled
        // here.
        File file = null;
        try {
            // Vault paths are mapped to a real path, encoded fully in memory, then copied into a
            // buffer and written through an encrypting channel.
            if (FileUtil.isVaultPath(filepath)) {
                file = new File(FileUtil.vaultManager.getPath(filepath));
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(compressFormat, quality, baos);
                byte[] origin = baos.toByteArray();
                ByteBuffer inputBuffer = ByteBuffer.allocate(origin.length);
                inputBuffer.put(origin);
                EncryptingWritableByteChannel encryptingWritableByteChannel =
                        FileUtil.vaultManager.getEncryptWChannel(file);
                try {
                    // flip turns the filled buffer into a readable one from position 0 to the
                    // encoded length; without it write would see no bytes.
                    inputBuffer.flip();
                    encryptingWritableByteChannel.write(inputBuffer);
                    inputBuffer.clear();
                } finally {
                    // Closed in finally so the encrypting channel is finished even when write
                    // throws.
                    encryptingWritableByteChannel.close();
                }
                baos.flush();
                baos.close();
            } else {
                file = new File(filepath);
                OutputStream outputStream = null;
                String temporaryImagePath = FileUtil.getSaveAttachImagePath();
                // On API 30 and above, targets under the attachment image folder go through
                // MediaStore, though the returned File still holds the given path.
                if (Build.VERSION.SDK_INT >= 30 && filepath.startsWith(temporaryImagePath)) {
                    outputStream = getOutputStreamFor30(filepath);
                }
                // Covers older APIs, other paths and a null stream from the MediaStore insert.
                if (null == outputStream) {
                    outputStream = new FileOutputStream(file);
                }

                BufferedOutputStream bos = new BufferedOutputStream(outputStream);
                try {
                    bitmap.compress(compressFormat, quality, bos);
                    bos.flush();
                } finally {
                    // Closing the buffered stream also closes the file or MediaStore stream
                    // beneath it.
                    bos.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AkeyChatUtils.logException(e);
            file = null;
        }
        return file;
    }

    /**
     * compress bitmap by size
     * @param inputStream original image input stream
     * @param dstWidth width of compressed bitmap
     * @param dstHeight height of compressed bitmap
     */
    public static Bitmap compressBySize(InputStream inputStream, int dstWidth, int dstHeight) throws IOException {
        // The whole stream is read into memory so the bytes can be decoded twice, once for bounds
        // and once for pixels. The stream is left open for the caller.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int bytesRead;

        while ((bytesRead = inputStream.read(buffer)) != -1) {
            baos.write(buffer, 0, bytesRead);
        }

        byte[] data = baos.toByteArray();
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, newOpts);
        int originWidth = newOpts.outWidth;
        int originHeight = newOpts.outHeight;
        // 计算缩放比例
        int be = 1;
        // Same rule as the Bitmap overload: the larger rounded-up ratio wins, and the default is
        // kept when both are 1.
        be = (int) Math.ceil(originWidth / (float) dstWidth);
        int be1;
        be1 = (int) Math.ceil(originHeight / (float) dstHeight);
        if (be > 1 || be1 > 1){
            if (be > be1) {
                newOpts.inSampleSize = be;
            } else {
                newOpts.inSampleSize = be1;
            }
        }
        newOpts.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, newOpts);
    }
}
