/*
 * Builds a string map holding the lower-cased id under "id" and the response's error code, as
 * decimal text, under "t".
 */
package im.utils;

import ak.im.module.AKCDiscoverGlobal;

import java.util.HashMap;

class IdErrorMap extends HashMap<String, String> {
    final String id;
    final AKCDiscoverGlobal.DiscoverServerResponse response;

    IdErrorMap(String id, AKCDiscoverGlobal.DiscoverServerResponse response) {
        this.id = id;
        this.response = response;
        put("id",id.toLowerCase());
        put("t", response.getError().getCode() +"");
    }
}
