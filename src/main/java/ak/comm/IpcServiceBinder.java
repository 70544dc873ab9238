package ak.comm;

import im.utils.Log;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * IpcService over a binder, so the key-value channel can cross processes. Stub hands the calls it
 * receives to a local IpcService; Proxy makes the calls on a remote Stub. A client passes a Stub of
 * its own through Proxy.setClient, and the other side talks back on it.
 */
public final class IpcServiceBinder {
    static final String DESCRIPTOR = "ak.comm.IpcService";
    private static final int TRANSACTION_COMMUNICATE_KV = IBinder.FIRST_CALL_TRANSACTION;
    private static final int TRANSACTION_SET_CLIENT = IBinder.FIRST_CALL_TRANSACTION + 1;

    private IpcServiceBinder() {
    }

    /** Told of the binder a client sent for the way back. */
    public interface ClientListener {
        void onClient(IBinder client);
    }

    public static class Stub extends Binder {
        private final IpcService target;
        private final ClientListener clientListener;

        /** clientListener may be null when this end takes no client. */
        public Stub(IpcService target, ClientListener clientListener) {
            this.target = target;
            this.clientListener = clientListener;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_COMMUNICATE_KV:
                    data.enforceInterface(DESCRIPTOR);
                    target.communicateKV(data.readString(), data.readString());
                    return true;
                case TRANSACTION_SET_CLIENT:
                    data.enforceInterface(DESCRIPTOR);
                    IBinder client = data.readStrongBinder();
                    if (clientListener != null) {
                        clientListener.onClient(client);
                    }
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    public static class Proxy implements IpcService {
        private final IBinder remote;

        public Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public void communicateKV(String key, String value) {
            Parcel data = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(key);
                data.writeString(value);
                remote.transact(TRANSACTION_COMMUNICATE_KV, data, null, IBinder.FLAG_ONEWAY);
            } catch (RemoteException e) {
                Log.w("IpcServiceBinder", "drop " + key + ", the other side is gone");
            } finally {
                data.recycle();
            }
        }

        /** Hands the other side the binder it answers on. */
        public void setClient(IBinder client) {
            Parcel data = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeStrongBinder(client);
                remote.transact(TRANSACTION_SET_CLIENT, data, null, IBinder.FLAG_ONEWAY);
            } catch (RemoteException e) {
                Log.w("IpcServiceBinder", "set client failed, the other side is gone");
            } finally {
                data.recycle();
            }
        }
    }
}
