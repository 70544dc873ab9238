/*
 * Receives the outcome of deleting all download records and, on each value, empties the second
 * download page's record list.
 */
package ak.im.ui.activity;

import rx.RxObserver;

class ClearRecordsObserver extends RxObserver<Boolean> {
    final FileDownloadActivity activity;

    ClearRecordsObserver(FileDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNext(Boolean aBoolean) {
        activity.fragment2.clearDownloadRecord();
    }
}
