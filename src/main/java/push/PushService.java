/*
 * Picks the device's push channel and gets a registration token from that vendor's SDK, reporting
 * through the PushListener given to init. detectPushType lowercases the manufacturer name and
 * replaces it with a fixed type when a RomDetector check matches. getToken branches on that type
 * into the matching SDK, and reports tokens, errors and log lines to the listener either directly
 * or from SDK callbacks. init must run before getToken, because every branch reads the stored
 * context and listener.
 */
package push;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.meizu.cloud.pushsdk.PushManager;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

import rom.RomDetector;
import pushapi.FcmCallback;
import pushapi.VendorPushClient;
import pushapi.PushListener;

public class PushService implements VendorPushClient {

    /**
     * Set by init and passed to every SDK call in getToken and handleVivoResult.
     */
    Context context = null;


    /**
     * The JVM initializes Holder on the first getInstance call, so the shared instance is created
     * lazily, and only once.
     */
    private abstract static class Holder {
        static PushService INSTANCE = new PushService();
    }

    public static PushService getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Passes null because detectPushType reads only Build and RomDetector, which lets getToken
     * call this shortcut without a context.
     */
    public static String getPushType () {
        return getInstance().detectPushType(null);
    }

    public PushService() {

    }


    @Override
    public void init(Context context, PushListener listener) {
        // Callbacks read these fields when they fire, so calling init again redirects any
        // callbacks that fire after it.
        this.context = context;
        this.listener = listener;
    }

    /**
     * These values are returned by detectPushType and compared in getToken. honor is never
     * detected; it is only passed as the second onSuccess argument when the Honor client supplies
     * the token.
     */
    public static String PUSH_TYPE_HUAWEI = "huawei";
    public static String PUSH_TYPE_XIAOMI = "xiaomi";
    public static String PUSH_TYPE_OPPO = "oppo";
    public static String PUSH_TYPE_VIVO = "vivo";
    public static String PUSH_TYPE_MEIZU = "meizu";
    public static String PUSH_TYPE_HONOR = "honor";

    public static String TAG = "AllPushClient";

    @Override
    public void registerFcm(FcmCallback callback) {
        // Never registers: a non-null callback always gets onFailed, and a null one is ignored.
        if (callback != null) callback.onFailed("fcm is handled by push-google");
    }

    PushListener listener;

    @Override
    public String detectPushType(Context context) {
        // Starting from the lowercased manufacturer means an unmatched device keeps its own name.
        // For example, "ABC" with no check matching returns "abc", which getToken treats as having
        // no push.
        String pushType = Build.MANUFACTURER.toLowerCase();
        Log.d(TAG, "The Phone's MANUFACTURER is " + pushType);
        // The checks run in this order and the first match wins.
        if (RomDetector.isXiaomi()) {
            pushType = PUSH_TYPE_XIAOMI;
        } else if (RomDetector.isHuawei()) {
            pushType = PUSH_TYPE_HUAWEI;
        } else if (RomDetector.isVivo()) {
            pushType = PUSH_TYPE_VIVO;
        } else if (RomDetector.isOppo()) {
            pushType = PUSH_TYPE_OPPO;
        } else if (RomDetector.isMeizu()) {
            pushType = PUSH_TYPE_MEIZU;
        }
        Log.d(TAG, "The Phone's push type is " + pushType);
        return pushType == null ? "" : pushType;
    }

    @Override
    public void getToken(String[] args, String token) {
        getToken(args, token, true);
    }

    @Override
    public void clearNotifications(Context context) {
        // A null context does nothing; otherwise notifications are cleared through MiPushClient,
        // using the application context.
        if (context == null) {
            return;
        }
        MiPushClient.clearNotification(context.getApplicationContext());
    }

    @Override
    public void bindAlias(Context context, String uid) {
        // Binding is skipped when the context is null or the uid is null or empty.
        if (context == null || TextUtils.isEmpty(uid)) {
            return;
        }
        MiPushClient.setAlias(context.getApplicationContext(), uid, null);
    }

    @Override
    public Map<String, String> getPushMessageExtra(Intent intent) {
        // Every miss returns the immutable empty map, so callers never get null: a null intent, a
        // missing extra, an extra that is not a MiPushMessage, or a message with no extra map.
        if (intent == null) {
            return Collections.emptyMap();
        }
        Serializable m = intent.getSerializableExtra("key_message");
        if (!(m instanceof MiPushMessage)) {
            return Collections.emptyMap();
        }
        Map<String, String> extra = ((MiPushMessage) m).getExtra();
        if (extra == null) {
            return Collections.emptyMap();
        }
        return extra;
    }

    /**
     * honer allows the Honor attempt. A failed Honor request retries with false, so each call
     * chain makes at most one Honor attempt before falling back to HMS. The oppo, meizu and xiaomi
     * branches read args[0] and args[1], so args needs at least two entries there.
     */
    public void getToken(String[] args,String token,boolean honer) {
        String pushType = getPushType();
        if (PUSH_TYPE_HUAWEI.equals(pushType)) {
            boolean supportHonerPush = HonorPushClient.getInstance().checkSupportHonorPush(context);
            listener.onLog(TAG, "support push honer:" + supportHonerPush);
            if (supportHonerPush && honer) {
                HonorPushClient.getInstance().init(context, false);
                HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
                    @Override
                    public void onSuccess(String pushToken) {
                        listener.onLog(TAG, "pushToken" + pushToken);
                        listener.onSuccess(pushToken,PUSH_TYPE_HONOR);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorString) {
                        listener.onLog(TAG, "failed code:" + errorCode + ",msg:" + errorString);
                        listener.onError( errorString + ",code:" + errorCode);
                        // The failure is reported first. The retry then runs on a new thread and
                        // takes the HMS path, because honer is false there.
                        new Thread(() -> retry(args,token)).start();
                    }

                    private void retry(String[] apiKey,String uid) {
                        getToken(apiKey,uid,false);
                    }
                });
            } else {
                // A non-empty token from the caller is reported as it is and the HMS request is
                // skipped.
                if (!TextUtils.isEmpty(token)){
                    listener.onSuccess(token);
                    return;
                }
                String pushToken = null;
                try {
                    // Any exception in this block is only logged. pushToken then stays null, and
                    // the check below reports the error.
                    String appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
                    listener.onLog(TAG,"hw appid is " + appId);
                    String tokenScope = "HCM";
                    pushToken = HmsInstanceId.getInstance(context).getToken(appId, tokenScope);
                    listener.onLog(TAG,"hw token is " + pushToken);
                    if (!TextUtils.isEmpty(pushToken)) {
                        listener.onSuccess(pushToken);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "hw error is " + e.getMessage());
                }
                // This catches both an exception and an empty token, so exactly one of onSuccess
                // or onError("hw") fires on this path.
                if (TextUtils.isEmpty(pushToken)) {
                    listener.onError("hw");
                }
            }
        } else if (PUSH_TYPE_OPPO.equals(pushType)) {
            HeytapPushManager.init(context, true);
            boolean isSupportPush = HeytapPushManager.isSupportPush(context);
            if (isSupportPush) {
                listener.onLog(TAG, "support push on oppo");
                ICallBackResultService callBackResultService = new ICallBackResultService() {
                    @Override
                    public void onRegister(int code, String registerId) {
                        listener.onLog(TAG, "oppo push code is " + code + ",str is " + registerId);
                        // Code 0 reports registerId as the token. Any other code reports an error
                        // carrying the code and calls getRegister.
                        if (code == 0) {
                            listener.onSuccess(registerId);
                        } else {
                            listener.onError("oppo-code:" + code + ",reason:" + registerId);
                            HeytapPushManager.getRegister();
                        }
                    }

                    @Override
                    public void onUnRegister(int code) {
                        // The remaining callbacks only log, so none of them reports success or
                        // error to the listener.
                        if (code == 0) {
                            listener.onLog("oppopush", "onUnRegister code=" + code);
                        } else {
                            listener.onLog("oppopush", "onUnRegister code=" + code);
                        }
                    }
                    @Override
                    public void onSetPushTime(int code, String result) {
                        listener.onLog("oppopush", "onGetPushStatus  code=" + code + ",result:" + result);
                    }

                    @Override
                    public void onGetPushStatus(int code, int status) {
                        if (code == 0 && status == 0) {
                            listener.onLog("oppopush", "onGetPushStatus code=" + code + ",status=" + status);
                        } else {
                            listener.onLog("oppopush", "onGetPushStatus code=" + code + ",status=" + status);
                        }
                    }
                    @Override
                    public void onGetNotificationStatus(int code, int status) {
                        if (code == 0 && status == 0) {
                            listener.onLog("oppopush", "onGetPushStatus code=" + code + ",status=" + status);
                        } else {
                            listener.onLog("oppopush", "onGetPushStatus code=" + code + ",status=" + status);
                        }
                    }
                    @Override
                    public void onError(int code, String msg) {
                        listener.onLog("oppopush", "onError code=" + code + ",reason is " + msg);
                    }
                };
                HeytapPushManager.register(context, args[0], args[1], callBackResultService);
            } else {
                // An unsupported device is only logged; the listener gets neither onSuccess nor
                // onError.
                listener.onLog(TAG, "not support push on oppo");
            }
        } else if (PUSH_TYPE_VIVO.equals(pushType)) {
            try {
                // The turnOnPush callback hands its code to handleVivoResult. An exception here is
                // only printed, and the listener hears nothing.
                PushClient.getInstance(context).initialize();
                PushClient.getInstance(context).turnOnPush(code -> {
                    handleVivoResult(code);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (PUSH_TYPE_MEIZU.equals(pushType)) {
            // Meizu and Xiaomi registration results are not passed to the listener by this method.
            PushManager.register(this.context,args[0],args[1]);
        } else if (PUSH_TYPE_XIAOMI.equals(pushType)) {
            listener.onLog("lwxxiaomi", "register xiaomi push XMMessageReceiver");
            MiPushClient.registerPush(this.context, args[0], args[1]);
        } else {
            // Any other type, including a raw manufacturer name, ends with a log line only.
            listener.onLog("other", pushType + " is other phone,no push");
        }
    }

    private void handleVivoResult(int errorCode) {
        // A nonzero code is reported as "vivo-<code>". On zero, the reg id is read, read once more
        // if empty, and reported if present. If it is still empty it is only logged, with no
        // onError.
        if (errorCode != 0) {
            listener.onLog(TAG, "vivo open push failed,101 means not support push:" + errorCode);
            listener.onError( "vivo-" + errorCode);
        } else {
            String regId = PushClient.getInstance(context).getRegId();
            if (TextUtils.isEmpty(regId)) {
                regId =  PushClient.getInstance(context).getRegId();
            }
            if (TextUtils.isEmpty(regId)) {
                listener.onLog(TAG, "vivo open push failed,getRegId is null");
            } else {
                listener.onSuccess(regId);
                listener.onLog(TAG, "vivo open push success,check reg id:" + regId);
            }
        }
    }


}
