/*
 * Callback interface that hands back a single integer result.
 */
package app.ui.callback;

public interface ResultCallback {
    void onResult(int result);
}
