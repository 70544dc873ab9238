package ak.im.modules.dlp;

import android.view.View;

import listener.Callback;

import org.jetbrains.annotations.NotNull;

/**
 * Two ways out: confirm through a Callback, or send directly through a click listener.
 */
public interface DLPSendDialog {
    void dismiss();
    void  setConfirmSendListener(@NotNull Callback onConfirm);
    void setSendDirectlyListener(@NotNull View.OnClickListener onConfirm);

}
