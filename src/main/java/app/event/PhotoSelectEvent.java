package app.event;

import ak.im.module.PhotoModel;
import java.util.List;

/**
 * The photos chosen in the preview, so the grid can show the same choice.
 */
public class PhotoSelectEvent {
    public final List<PhotoModel> photos;

    public PhotoSelectEvent(List<PhotoModel> photos) {
        this.photos = photos;
    }
}
