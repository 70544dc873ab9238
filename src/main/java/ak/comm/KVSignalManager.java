package ak.comm;

import codec.KeyValueHandler;

import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The server side of the key-value channel, in this app: what the bound client app sends goes to
 * the handlers registered here, and serverTalkToClient sends a key and value back to that client.
 */
public class KVSignalManager {
    private static final KVSignalManager instance = new KVSignalManager();

    private final CopyOnWriteArrayList<KeyValueHandler> handlers = new CopyOnWriteArrayList<>();
    private volatile IpcService client;

    public static KVSignalManager getInstance() {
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

    /** The channel back to the client app that is bound now; null when none is. */
    public void setClient(IpcService client) {
        this.client = client;
    }

    /** Hands a key and value received from the client app to the registered handlers. */
    public void dispatchKV(String key, String value) {
        for (KeyValueHandler handler : handlers) {
            handler.handleKV(key, value);
        }
    }

    public void serverTalkToClient(String key, String value) {
        IpcService c = client;
        if (c == null) {
            Log.w("KVSignalManager", "no client bound, drop " + key);
            return;
        }
        c.communicateKV(key, value);
    }
}
