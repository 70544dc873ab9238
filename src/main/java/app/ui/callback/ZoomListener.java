/*
 * Callback interface that reports a zoom centre and factor, and the end of the zoom.
 */
package app.ui.callback;

public interface ZoomListener {
    void onZoom(float centerX,float centerY,float factor);
    void onComplete();
}
