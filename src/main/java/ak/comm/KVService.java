package ak.comm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * The bound service a screen of another process (the PDF viewer, through IpcClient) talks to:
 * each key and value a client sends goes to KVSignalManager's handlers on the main thread, and
 * what KVSignalManager sends back goes to the client that sent last.
 */
public class KVService extends Service {
    static final int MSG_KV = 1;
    static final String KEY = "key";
    static final String VALUE = "value";

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), this::handleMessage));

    private boolean handleMessage(Message msg) {
        if (msg.what != MSG_KV) {
            return false;
        }
        final Messenger client = msg.replyTo;
        if (client != null) {
            KVSignalManager.getInstance().setClient((key, value) -> send(client, key, value));
        }
        Bundle data = msg.getData();
        KVSignalManager.getInstance().dispatchKV(data.getString(KEY, ""), data.getString(VALUE, ""));
        return true;
    }

    /** Sends one key and value to the other side; false when it is gone. */
    static boolean send(Messenger to, String key, String value) {
        return send(to, key, value, null);
    }

    static boolean send(Messenger to, String key, String value, Messenger replyTo) {
        Message msg = Message.obtain(null, MSG_KV);
        Bundle data = new Bundle();
        data.putString(KEY, key);
        data.putString(VALUE, value);
        msg.setData(data);
        msg.replyTo = replyTo;
        try {
            to.send(msg);
            return true;
        } catch (RemoteException e) {
            Log.w("KVService", "peer gone, drop " + key);
            return false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The client went away: replies have nowhere to go until one sends again.
        KVSignalManager.getInstance().setClient(null);
        return false;
    }
}
