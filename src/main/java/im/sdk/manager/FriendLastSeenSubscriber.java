/*
 * Handles the reply to a friend last-seen query. When the return code is zero and the list is not
 * empty, it builds last-seen data from the first entry and stores it in the user manager's map
 * under that username. It then posts a display-name event for that user so views can refresh.
 * Errors are only logged.
 */
package im.sdk.manager;

import ak.im.module.UserLastSeenData;
import im.utils.EventBusHelper;
import im.utils.Log;

import rx.RxObserver;

import com.asim.protobuf.Akeychat;

import app.event.DisplayNameEvent;

import java.util.List;

class FriendLastSeenSubscriber extends RxObserver<Akeychat.FriendLastSeenQueryResponse> {
        private static final String TAG = "MessageListenerManger";

        FriendLastSeenSubscriber(MessageListenerManger manager) {
        }

        @Override
        public void onNext(Akeychat.FriendLastSeenQueryResponse lastSeenResponse) {
            if (lastSeenResponse.getResult().getReturnCode() == 0) {
                List<Akeychat.UserLastSeenInfo> lastSeenInfoList = lastSeenResponse.getUserLastSeenInfoList();
                if (!lastSeenInfoList.isEmpty()) {
                    // Only the first entry is read. Any further entries in the list are not stored
                    // and raise no event.
                    Akeychat.UserLastSeenInfo lastSeenInfo = lastSeenInfoList.get(0);
                    UserManager.getInstance().getFriendLastSeenDataHashMap().put(lastSeenInfo.getUsername(), new UserLastSeenData(lastSeenInfo));
                    EventBusHelper.sendEvent(new DisplayNameEvent(lastSeenInfo.getUsername()));
                }
            }
        }

        @Override
        public void onError(Throwable throwable) {
            Log.e(TAG, "queryFriendsLastSeen error:" + throwable.getMessage());
        }
    }
