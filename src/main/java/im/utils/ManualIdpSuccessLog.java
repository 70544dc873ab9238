package im.utils;

import java.util.HashMap;
import java.util.Locale;

import app.config.CheckpointGroup;

/**
 * The log of a server id looked up by hand that was found: the id, the time taken and result 0.
 */
class ManualIdpSuccessLog extends HashMap<String, String> {

    ManualIdpSuccessLog(String serverId, CheckpointGroup checkpoint) {
        put("id", serverId.toLowerCase(Locale.ROOT));
        put("tt", String.valueOf(checkpoint.total1()));
        put("t", "0");
    }
}
