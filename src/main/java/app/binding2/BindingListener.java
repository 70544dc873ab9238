/*
 * Callback interface with five no-argument events for binding and unbinding states.
 */
package app.binding2;

public interface BindingListener {
    void bindingOffline();
    void bindingOnline();
    void bindingOnLineDiff();
    void unBindingOffline();
    void unBindingOnline();
}
