/*
 * Callback interface with a single no-argument method that is fired when something changes.
 */
package app.ui.callback;

/**
 * 变换监听.
 */
public interface ChangeListener {
    void onChange();
}
