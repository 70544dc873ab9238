/*
 * Reacts to a server-update stream. Each emitted Server is not read; it only triggers a
 * support-feedback change event and a success log. An error is logged with its message, and its
 * stack trace is printed.
 */
package im.sdk.manager;

import ak.im.module.Server;
import im.utils.EventBusHelper;
import im.utils.Log;

import rx.RxObserver;

import app.event.ChangeSupportFeedbackEvent;

class UpdateServerSubscriber extends RxObserver<Server> {
        private static final String TAG = "MessageListenerManger";

        UpdateServerSubscriber(MessageListenerManger manager) {
        }

        public void onNext(Server server) {
            EventBusHelper.sendEvent(new ChangeSupportFeedbackEvent());
            Log.d(TAG, "update server success");
        }

        @Override
        public void onError(Throwable throwable) {
            Log.d(TAG, "update server failed ,reason is " + throwable.getMessage());
            throwable.printStackTrace();
        }
    }
