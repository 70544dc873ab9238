package im.utils;

import android.os.Build;

/**
 * Checks before reading Exif data from a stream, which ExifInterface supports from Android 7.
 */
abstract class ExifCompat {

    static void prepare() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            throw new UnsupportedOperationException("Exif from a stream needs Android 7");
        }
    }
}
