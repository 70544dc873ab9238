/*
 * Groups a name, an int count and a JSONArray; count is stored as given and not checked against
 * the array length.
 */
package app.event;

import org.json.JSONArray;

public class NamedItems {
    public String name;
    public int count;
    public JSONArray items;

    public NamedItems(String name, int count, JSONArray subgroup) {
        this.name = name;
        this.count = count;
        this.items = subgroup;
    }
}
