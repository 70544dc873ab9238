package ak.comm;

import codec.KeyValueHandler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.util.Log;

import java.util.Map;

/**
 * A screen's binding to KVService of an app package: getService() sends keys and values to it,
 * and what the service sends back goes to KvManager's handlers on the main thread.
 */
public class IpcClient {
    private final Context context;
    private final Messenger replies = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what != KVService.MSG_KV) {
            return false;
        }
        KvManager.getInstance().dispatchKV(msg.getData().getString(KVService.KEY, ""),
                msg.getData().getString(KVService.VALUE, ""));
        return true;
    }));
    private Messenger service;
    private ServiceConnection connection;

    public IpcClient(Context context) {
        this.context = context;
    }

    /**
     * Binds to KVService in packageName. Once bound, handler hears each entry of entries as its
     * key and value, then "ipc_bind" with tag.
     */
    public void bind(String packageName, final KeyValueHandler handler, final Map<String, String> entries, final String tag) {
        unbind();
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = new Messenger(binder);
                Log.i("IpcClient", "bound for " + tag);
                for (Map.Entry<String, String> e : entries.entrySet()) {
                    handler.handleKV(e.getKey(), e.getValue());
                }
                handler.handleKV("ipc_bind", tag);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        Intent intent = new Intent().setClassName(packageName, KVService.class.getName());
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            Log.w("IpcClient", "cannot bind " + packageName + " for " + tag);
        }
    }

    /** The channel to the service; null while not bound. */
    public IpcService getService() {
        final Messenger to = service;
        if (to == null) {
            return null;
        }
        return (key, value) -> KVService.send(to, key, value, replies);
    }

    public void unbind() {
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        service = null;
    }
}
