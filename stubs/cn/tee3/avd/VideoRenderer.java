/*
 * Part of the stand-in for the tee3 AVD video-conference SDK (cn.tee3.avd; a native SDK), which
 * no registry serves. This build has no room server: nothing is ever published to or received
 * from a room, so no remote device appears and remote operations fail or do nothing; local
 * switches (microphone mute, hands-free) keep their state.
 * Draws one video into a GLSurfaceView. No video arrives here, so the view only ever shows
 * black.
 */
package cn.tee3.avd;

import android.graphics.Color;
import android.opengl.GLSurfaceView;

public class VideoRenderer {

    private GLSurfaceView view;

    public VideoRenderer(GLSurfaceView view) {
        this.view = view;
    }

    /** How frames are fitted into the view; there are no frames to fit. */
    public void setScalingType(ScalingType type) {
    }

    /** Called with the first frame; none arrives. */
    public void setFirstFrameCallback(FirstFrameCallback callback) {
    }

    /** Frame sinks; no frames arrive. */
    public void setCallbacks(Callbacks callbacks) {
    }

    /** Shows black in the view. */
    public void fillBlack() {
        if (view != null) {
            view.setBackgroundColor(Color.BLACK);
        }
    }

    /** Lets go of the view; the renderer draws nothing afterwards. */
    public void dispose() {
        view = null;
    }

    public enum ScalingType {
        Scale_Aspect_Fit,
        Scale_Aspect_Full
    }

    public interface FirstFrameCallback {
        void onFirstFrameArrived(VideoRenderer renderer);
    }

    /** Receives decoded frames. */
    public interface Callbacks {
    }
}
