/*
 * Reads EXIF metadata from a stream by wrapping it in an Android ExifInterface; an IOException
 * from the constructor propagates to the caller.
 */
package im.utils;

import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public abstract class ExifReader {
    public static ExifInterface readExif(InputStream inputStream)throws IOException{
        return new ExifInterface(inputStream);
    }
}
