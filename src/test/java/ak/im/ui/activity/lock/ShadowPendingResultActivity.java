package ak.im.ui.activity.lock;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part of Activity.createPendingResult, which Robolectric leaves out (it gives null):
 * sending the PendingIntent hands its code and data to the activity's onActivityResult under the
 * request code, as the system does. Use with {@code @Config(shadows = ShadowPendingResultActivity.class)}.
 */
@Implements(Activity.class)
public class ShadowPendingResultActivity extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    protected PendingIntent createPendingResult(int requestCode, Intent data, int flags) {
        String action = "pending.result." + requestCode + "." + System.identityHashCode(activity);
        activity.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent result) {
                context.unregisterReceiver(this);
                ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onActivityResult",
                        ClassParameter.from(int.class, requestCode), ClassParameter.from(int.class, getResultCode()),
                        ClassParameter.from(Intent.class, result));
            }
        }, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        return PendingIntent.getBroadcast(activity, requestCode, new Intent(data).setAction(action), flags);
    }
}
