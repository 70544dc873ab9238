/*
 * Wraps one org.json JSONArray in a public field.
 */
package app.event;

import org.json.JSONArray;

public class JsonArrayHolder {
    public JSONArray items;

    public JsonArrayHolder(JSONArray items){
        this.items = items;
    }
}
