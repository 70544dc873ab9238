package org.pjsip.pjsua2.app;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import im.utils.Log;

import org.pjsip.pjsua2.VideoPreview;
import org.pjsip.pjsua2.VideoPreviewOpParam;

/**
 * Shows the local camera preview of a call on a TextureView. The screen switches the preview with
 * videoPreviewActive; the preview runs while that is set and the view has a surface, and stops when
 * it is cleared or the surface goes.
 */
public class VideoPreviewHandler implements TextureView.SurfaceTextureListener {
    private static final String TAG = "VOIP-VideoPreview";

    /** Whether the screen wants the preview shown; a handler is made to show it. */
    public boolean videoPreviewActive = true;

    private final SipCall call;
    private VideoPreview preview;
    private Surface previewSurface;

    public VideoPreviewHandler(SipCall call, TextureView view) {
        this.call = call;
        view.setSurfaceTextureListener(this);
        if (view.getSurfaceTexture() != null) {
            onSurfaceTextureAvailable(view.getSurfaceTexture(), view.getWidth(), view.getHeight());
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (!videoPreviewActive) {
            return;
        }
        try {
            VoIpManager.getInstance().makeSureCurrentThreadIsRegisteredInPjSip();
            if (preview == null) {
                preview = new VideoPreview(call.getCaptureDevice());
            }
            VideoPreviewOpParam param = new VideoPreviewOpParam();
            if (previewSurface != null) {
                previewSurface.release();
            }
            previewSurface = new Surface(surface);
            param.getWindow().getHandle().setWindow(previewSurface);
            preview.start(param);
        } catch (Exception e) {
            Log.w(TAG, "start preview failed: " + e.getMessage());
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        stopPreview();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // A frame arrived after the screen switched the preview off: stop it here.
        if (!videoPreviewActive) {
            stopPreview();
        }
    }

    private void stopPreview() {
        if (preview == null) {
            return;
        }
        try {
            preview.stop();
        } catch (Exception e) {
            Log.w(TAG, "stop preview failed: " + e.getMessage());
        }
        preview = null;
        if (previewSurface != null) {
            previewSurface.release();
            previewSurface = null;
        }
    }
}
