/*
 * Stores last-seen data from a group query into UserManager's stranger map, keyed by username,
 * when the response carries return code 0, skipping null entries; a later entry for the same
 * username replaces an earlier one. Success, failure code and error all end by opening the whole
 * member list.
 */
package ak.im.ui.activity;

import ak.im.module.UserLastSeenData;
import im.sdk.manager.UserManager;
import im.utils.Log;

import rx.RxObserver;

import com.asim.protobuf.Akeychat;

import java.util.List;

class LastSeenObserver extends RxObserver<Akeychat.MucroomLastSeenQueryResponse> {
    final GroupInfoActivity activity;

    LastSeenObserver(GroupInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Throwable e) {
        Log.i("GroupInfoActivity", "queryGroupLastSeen e:" + e.getMessage());
        activity.openWholeMemberList();
    }

    @Override
    public void onNext(Akeychat.MucroomLastSeenQueryResponse response) {
        // A null response or non-zero code caches nothing but still opens the list below.
        if (response != null && response.getResult().getReturnCode() == 0) {
            List<Akeychat.UserLastSeenInfo> infos = response.getUserLastSeenInfoList();
            if (!infos.isEmpty()) {
                for (Akeychat.UserLastSeenInfo info : infos) {
                    if (info == null) continue;
                    UserLastSeenData data = new UserLastSeenData(info);
                    UserManager.getInstance().getStrangerLastSeenDataHashMap().put(info.getUsername(), data);
                }
            }
        }
        activity.openWholeMemberList();
    }
}
