package ak.im.modules.dlp;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

/**
 * Dialog contract with two send paths, a Kotlin confirm callback and a click listener for sending
 * directly, plus dismiss.
 */
public interface DLPSendDialog {
    void dismiss();
    void  setConfirmSendListener(@NotNull Function0<Unit> onConfirm);
    void setSendDirectlyListener(@NotNull View.OnClickListener onConfirm);

}
