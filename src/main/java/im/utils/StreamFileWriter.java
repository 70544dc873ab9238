/*
 * Saves a stream to a path, first creating the parent directory when the path has one; a null
 * filename throws IOException before any I/O.
 */
package im.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

abstract class StreamFileWriter {
    static void writeStreamToFile(InputStream inputStream, String filename) throws IOException {
        if (filename == null) {
            throw new IOException("filename is null");
        }
        File file = new File(filename);
        File parentFile = file.getParentFile();
        if (parentFile != null) {
            FileUtil.createDir(parentFile);
        }
        FileUtil.write(file, inputStream);
    }
}
