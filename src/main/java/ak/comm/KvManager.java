package ak.comm;

import codec.KeyValueHandler;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The client side of the key-value channel: the keys and values the other app sends are passed to
 * every handler registered here.
 */
public class KvManager {
    private static final KvManager instance = new KvManager();

    private final CopyOnWriteArrayList<KeyValueHandler> handlers = new CopyOnWriteArrayList<>();

    public static KvManager getInstance() {
        return instance;
    }

    public void configKVHandler(KeyValueHandler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void removeKVHandler(KeyValueHandler handler) {
        handlers.remove(handler);
    }

    /** Hands a key and value received from the other app to the registered handlers. */
    public void dispatchKV(String key, String value) {
        for (KeyValueHandler handler : handlers) {
            handler.handleKV(key, value);
        }
    }
}
