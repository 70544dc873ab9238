/*
 * Callbacks for a countdown: a tick with the seconds left, then end or cancel.
 */
package app.callback;

public interface CountdownListener {
    void onTick(int seconds) ;
    void onEnd();
    void onCancel() ;
}
