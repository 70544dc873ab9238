/*
 * Callback with one method that receives an x and a y int value.
 */
package app.im.ui.view;

public interface ChangeListener {
    void doChange(int x, int y);
}
