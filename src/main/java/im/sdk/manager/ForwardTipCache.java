package im.sdk.manager;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The confirmation text (a string resource id) the forward dialog shows for a message, set when
 * the message is prepared for forwarding (e.g. a recommended card) and read by the dialog.
 */
public final class ForwardTipCache {
    private static final ConcurrentHashMap<String, Integer> TIPS = new ConcurrentHashMap<>();

    private ForwardTipCache() {
    }

    public static void setForwardTip(String uniqueId, int resId) {
        if (uniqueId != null) {
            TIPS.put(uniqueId, resId);
        }
    }

    /** The tip of the message {@code uniqueId}, or null when none was set. */
    public static Integer getForwardTip(String uniqueId) {
        return uniqueId == null ? null : TIPS.get(uniqueId);
    }
}
