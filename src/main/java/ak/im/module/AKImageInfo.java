package ak.im.module;

/**
 * A generated image thumbnail: its file and the image size. Setters return the info so they can
 * be chained.
 */
public class AKImageInfo {

    public String thumbnailPath;
    public int width;
    public int height;

    public AKImageInfo setWidth(int width) {
        this.width = width;
        return this;
    }

    public AKImageInfo setHeight(int height) {
        this.height = height;
        return this;
    }

    public AKImageInfo setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
        return this;
    }
}
