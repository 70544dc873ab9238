package pushapi;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

/**
 * A client of the phone maker's push service.
 */
public interface VendorPushClient {
    void init(Context context, PushListener listener);

    void registerFcm(FcmCallback callback);

    /** Names the push service of this phone, such as "xiaomi" or "huawei". */
    String detectPushType(Context context);

    void getToken(String[] args, String token);

    void clearNotifications(Context context);

    void bindAlias(Context context, String uid);

    /** The extras the push service put into the intent that opened the app. */
    Map<String, String> getPushMessageExtra(Intent intent);
}
