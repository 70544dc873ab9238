/*
 * Handles load events from a SubsamplingScaleImageView that PhotoPreview builds for large or
 * rotated images. Only a full-image decode failure does anything: it logs the failure, deletes the
 * file at the stored path and posts a FilePathEvent with the preview's message id; every other
 * callback is empty.
 */
package app.im.ui.view;

import im.utils.EventBusHelper;
import im.utils.FileUtil;
import im.utils.Log;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import app.event.FilePathEvent;

class ImageEventListener implements SubsamplingScaleImageView.OnImageEventListener {
    final PhotoPreview preview;
    /**
     * Holds the path PhotoPreview passes in, which is the pre-copy source path rather than a temp
     * copy.
     */
    final String finalFile;

    ImageEventListener(PhotoPreview preview, String path) {
        this.preview = preview;
        this.finalFile = path;
    }

    @Override
    public void onReady() {

    }

    @Override
    public void onImageLoaded() {

    }

    @Override
    public void onPreviewLoadError(Exception e) {

    }

    @Override
    public void onImageLoadError(Exception e) {
        Log.i("PhotoPreview", "onImageLoadError path is " + this.finalFile, e);
        FileUtil.deleteFile(finalFile);
        // preview.message must be non-null here, or this throws after the file is already gone.
        String uniqueId = this.preview.message.getUniqueId();
        FilePathEvent event = new FilePathEvent(uniqueId);
        EventBusHelper.sendEvent(event);
    }

    @Override
    public void onTileLoadError(Exception e) {

    }

    @Override
    public void onPreviewReleased() {

    }
}
