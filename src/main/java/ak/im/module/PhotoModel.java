package ak.im.module;

import java.io.File;

/**
 * A picked image: its path and file, name, size in KB, whether it is checked for sending and
 * whether it is sent as the original.
 */
public class PhotoModel {

    public String originalPath;
    public boolean isChecked;
    public boolean isSource;
    public File mFile;
    public long imageSize;
    private String imageName;

    public PhotoModel(String originalPath, boolean isChecked) {
        this.originalPath = originalPath;
        this.isChecked = isChecked;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setSource(boolean isSource) {
        this.isSource = isSource;
    }
}
