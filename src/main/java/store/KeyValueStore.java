/*
 * Declares a minimal key-value store: put, get, remove, clear, and key listing.
 */
package store;

import java.util.Collection;

public interface KeyValueStore
{
    public boolean put(Object key, Object value);

    public Object get(Object key);

    public void remove(Object key);

    void clear();

    Collection<Object> keys();
}
