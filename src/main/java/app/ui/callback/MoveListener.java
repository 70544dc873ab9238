/*
 * Callback interface that reports a horizontal and vertical movement.
 */
package app.ui.callback;

public interface MoveListener {
    void onMove(float moveX,float moveY);
}
