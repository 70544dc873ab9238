/*
 * Receives forwarding outcomes: success, failure with a ForwardFailed detail, download states,
 * waiting and cancellation.
 */
package app.forward;

import ak.im.uitls.newtransform.NewTransformData.ForwardFailed;

import org.jetbrains.annotations.NotNull;

public interface ForwardStateListener {
    void onSuccess();
    void onFail(@NotNull ForwardFailed forwardFailed);
    void downLoading();
    void downLoadFailed();
    void needDownLoad();
    void waiting();
    void onCancel();
}
