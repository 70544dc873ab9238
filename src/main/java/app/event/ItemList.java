/*
 * Holds a raw, untyped List in a public field that starts null, since no constructor sets it.
 */
package app.event;

import java.util.List;

public class ItemList {
    public List items;

}
