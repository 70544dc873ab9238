/*
 * Callback interface that reports movement offsets and the end of a gesture.
 */
package app.ui.callback;

public interface GestureMoveListener {
    void onMove(float MoveX,float MoveY);
    void onComplete();
}
