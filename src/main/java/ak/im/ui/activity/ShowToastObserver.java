/*
 * Rx observer that shows each emitted string as a toast through the WebViewActivity's
 * base-activity interface.
 */
package ak.im.ui.activity;

import rx.RxObserver;

class ShowToastObserver extends RxObserver<String> {

    WebViewActivity activity;

    ShowToastObserver(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNext(String s) {

        activity.getIBaseActivity().showToast(s);
    }
}
