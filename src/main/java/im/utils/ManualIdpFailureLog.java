package im.utils;

import java.util.HashMap;
import java.util.Locale;

import ak.im.module.AKCDiscoverGlobal;

/**
 * The log of a server id looked up by hand that was not found: the id and the error code.
 */
class ManualIdpFailureLog extends HashMap<String, String> {

    ManualIdpFailureLog(String serverId, AKCDiscoverGlobal.DiscoverServerResponse response) {
        put("id", serverId.toLowerCase(Locale.ROOT));
        put("t", String.valueOf(response.getError().getCode()));
    }
}
