/*
 * Callback interface that reports position changes, touch points and scale factors.
 */
package app.ui.callback;

public interface TransformListener {
    void onPosition( float changeX,  float changeY);
    void onTouch( float x,  float y);
    void onScale(float scaleFactor);
}
