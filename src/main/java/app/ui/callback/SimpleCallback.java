/*
 * Callback interface with one no-argument method, used as a plain signal.
 */
package app.ui.callback;

/**
 * 定义一个虚拟回调
 */
public interface SimpleCallback {
    void callback();
}
