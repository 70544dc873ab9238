/*
 * Receives the outcome of a transform started by TransformSubscriber and reads that subscriber's
 * fields. On failure it shows a failure toast. On success it either starts the recovery transform
 * again with one fewer retry, or, when no retries remain, refreshes the session fragment and shows
 * a success toast.
 */
package ak.im.ui.activity;

import app.im.StringResourceIds;
import im.utils.Log;
import im.utils.ResourceUtils;

import app.forward.ResultCallback;

class TransformResultListener implements ResultCallback {
    private final TransformSubscriber subscriber;

    TransformResultListener(TransformSubscriber subscriber) {
        this.subscriber = subscriber;
    }

    private void showTransformFailedToast() {
        subscriber.activity.getIBaseActivity().showToast(ResourceUtils.getString(subscriber.activity.context, StringResourceIds.transform_failed));
    }

    private void showTransformSuccessToast() {
        subscriber.activity.refreshSessionFragment("transform-check");

        subscriber.activity.getIBaseActivity().showToast(ResourceUtils.getString(subscriber.activity.context, StringResourceIds.new_transform_8));
    }

    @Override
    public void onFailed() {
        Log.debug("MainActivity", "lwxt onFailed");
        // The toast is made inside runOnUiThread, so it appears on the UI thread whatever thread
        // calls back.
        subscriber.activity.runOnUiThread(() -> {
            showTransformFailedToast();
        });
    }

    @Override
    public void onSuccess() {
        Log.debug("MainActivity", "lwxt onSuccess");
        // With a count of 2, success passes 1 on to dealSingleRecoveryTransform; the success toast
        // shows only when the count is 0 or below.
        if (subscriber.retryCount > 0) {
            subscriber.activity.dealSingleRecoveryTransform(subscriber.jsonObject, subscriber.transformList, subscriber.retryCount - 1);
        }
        else {
            subscriber.activity.runOnUiThread(() -> {
                showTransformSuccessToast();
            });
        }
    }
}
