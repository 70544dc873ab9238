package ak.im.ui.activity;

import im.utils.EventBusHelper;

import app.event.ToastEvent;

import rx.RxObserver;

import com.asim.protobuf.Akeychat;

/**
 * Handles the result of a folder pin change. The progress dialog is closed on both success and
 * error.
 */
class FolderPinObserver extends RxObserver<Akeychat.OpBaseResult> {
    final SessionFragment fragment;

    FolderPinObserver(SessionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        fragment.baseActivity.dismissPGDialog();
        EventBusHelper.sendEvent(ToastEvent.newNormalErrorToastEvent(fragment.getContext()));
    }

    @Override
    public void onNext(Akeychat.OpBaseResult opBaseResult) {
        fragment.baseActivity.dismissPGDialog();
        // A nonzero return code is a failure, and the server's description is shown as a toast.
        if (opBaseResult.getReturnCode()
                != 0) {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(opBaseResult.getDescription()));
        }
    }
}
