/*
 * Builds a string map of the lower-cased id under "id" and total1() as decimal text under "tt".
 */
package im.utils;

import app.config.CheckpointGroup;

import java.util.HashMap;

class IdTotalMap extends HashMap<String, String> {
    final String id;
    final CheckpointGroup totals;

    IdTotalMap(String id, CheckpointGroup totals) {
        this.id = id;
        this.totals = totals;
        put("id",id.toLowerCase());
        put("tt", totals.total1() +"");
    }
}
