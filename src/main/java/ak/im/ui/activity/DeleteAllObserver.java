/*
 * Receives the result of deleting all broadcast messages: a result reloads the list without a
 * dialog, and completion or an error closes the delete-all popup.
 */
package ak.im.ui.activity;

import rx.RxObserver;

class DeleteAllObserver extends RxObserver<Boolean> {
    final BroadcastMessageActivity activity;

    DeleteAllObserver(BroadcastMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNext(Boolean ok) {
        activity.loadMessages(false);
    }

    @Override
    public void onError(Throwable e) {
        activity.getIBaseActivity().dismissFullWindowDialog();
    }

    @Override
    public void onComplete() {
        activity.getIBaseActivity().dismissFullWindowDialog();
    }
}
