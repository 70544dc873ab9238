package im.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Sequence numbers of the protocol, with two small helpers its callers share.
 */
public class ProtobufSeqUtils {

    /** The low 32 bits of a sequence number as a signed value, as the protocol's fields hold it. */
    public static long cut32Protobuf(long seq) {
        return (int) seq;
    }

    public static float getRatioPixel(Activity activity) {
        return DisplayUtil.getRatioPixel(activity);
    }

    public static void stopService(Context context, Class<?> service) {
        context.stopService(new Intent(context, service));
    }
}
