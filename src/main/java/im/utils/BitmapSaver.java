package im.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Writes bitmaps to files, into the vault for vault paths.
 */
public class BitmapSaver {

    public static boolean saveBitmapFile(Bitmap bitmap, String path) {
        return saveBitmapFile(bitmap, path, Bitmap.CompressFormat.PNG);
    }

    /** Writes the bitmap in the format at full quality; false when it could not be written. */
    public static boolean saveBitmapFile(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return false;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!bitmap.compress(format, 100, out)) {
            return false;
        }
        try {
            FileUtil.copyFile(new ByteArrayInputStream(out.toByteArray()), path);
            return true;
        } catch (IOException e) {
            Log.w("BitmapSaver", "save bitmap failed:" + e.getMessage());
            return false;
        }
    }

    /**
     * Writes the picture at src scaled by the factors (1.0 keeps its size) to dst as JPEG; false
     * when src cannot be read or dst written.
     */
    public static boolean compress(String src, double widthScale, double heightScale, String dst) {
        Bitmap bitmap = FileUtil.readBitmapFromLocalFile(src);
        if (bitmap == null) {
            return false;
        }
        int width = Math.max(1, (int) Math.round(bitmap.getWidth() * widthScale));
        int height = Math.max(1, (int) Math.round(bitmap.getHeight() * heightScale));
        Bitmap scaled = (width == bitmap.getWidth() && height == bitmap.getHeight())
                ? bitmap : Bitmap.createScaledBitmap(bitmap, width, height, true);
        return saveBitmapFile(scaled, dst, Bitmap.CompressFormat.JPEG);
    }
}
