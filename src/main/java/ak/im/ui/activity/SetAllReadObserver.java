package ak.im.ui.activity;

import rx.RxObserver;

/**
 * Reloads the session list once all notices are marked read.
 */
class SetAllReadObserver extends RxObserver<Boolean> {
    final SessionFragment fragment;

    SetAllReadObserver(SessionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNext(Boolean aBoolean) {
        fragment.prepareSessionData("set all read notice");
    }
}
