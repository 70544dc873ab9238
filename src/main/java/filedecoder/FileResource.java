package filedecoder;

import java.io.File;

/**
 * Passes the File straight to the base class without reading it.
 */
public class FileResource extends base.BaseResource {
    public FileResource(File file) {
        super(file);
    }
}
