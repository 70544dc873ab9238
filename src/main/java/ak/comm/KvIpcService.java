package ak.comm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The server end of the key-value channel, in the app's main process: what a bound client sends
 * goes to KVSignalManager's handlers, and the binder the client hands over becomes
 * KVSignalManager's way back to it until the client unbinds.
 */
public class KvIpcService extends Service {
    private final IpcServiceBinder.Stub binder = new IpcServiceBinder.Stub(
            (key, value) -> KVSignalManager.getInstance().dispatchKV(key, value),
            client -> KVSignalManager.getInstance().setClient(
                    client == null ? null : new IpcServiceBinder.Proxy(client)));

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        KVSignalManager.getInstance().setClient(null);
        return false;
    }
}
