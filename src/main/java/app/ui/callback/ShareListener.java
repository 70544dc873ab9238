/*
 * Callback interface that is told which share option index was picked.
 */
package app.ui.callback;

public interface ShareListener {
    void performShare(int shareIndex);
}
