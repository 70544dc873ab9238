package ble.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder of the core service (AKCoreService): the control messages of an unstable (burn)
 * chat. Each call names the own JID, the peer's JID and the chat id. Written in the form the
 * aidl tool gives: Stub is the service side, asInterface hands a client the local Stub in the same
 * process and a Proxy that transacts across processes otherwise.
 */
public interface ICoreService extends IInterface {

    void make_unstablechat_call(String selfJid, String aimJid, String chatId) throws RemoteException;

    void unstablechat_accept(String selfJid, String aimJid, String chatId) throws RemoteException;

    void unstablechat_config(String selfJid, String aimJid, String chatId) throws RemoteException;

    void unstablechat_destroy(String selfJid, String aimJid, String chatId) throws RemoteException;

    void unstablechat_hangup(String selfJid, String aimJid, String chatId) throws RemoteException;

    void unstablechat_heart(String selfJid, String aimJid, String chatId) throws RemoteException;

    abstract class Stub extends Binder implements ICoreService {
        private static final String DESCRIPTOR = "ble.aidl.ICoreService";
        static final int TRANSACTION_make_unstablechat_call = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unstablechat_accept = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_unstablechat_config = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_unstablechat_destroy = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_unstablechat_hangup = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_unstablechat_heart = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICoreService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICoreService) {
                return (ICoreService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_make_unstablechat_call || code > TRANSACTION_unstablechat_heart) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            String selfJid = data.readString();
            String aimJid = data.readString();
            String chatId = data.readString();
            switch (code) {
                case TRANSACTION_make_unstablechat_call:
                    make_unstablechat_call(selfJid, aimJid, chatId);
                    break;
                case TRANSACTION_unstablechat_accept:
                    unstablechat_accept(selfJid, aimJid, chatId);
                    break;
                case TRANSACTION_unstablechat_config:
                    unstablechat_config(selfJid, aimJid, chatId);
                    break;
                case TRANSACTION_unstablechat_destroy:
                    unstablechat_destroy(selfJid, aimJid, chatId);
                    break;
                case TRANSACTION_unstablechat_hangup:
                    unstablechat_hangup(selfJid, aimJid, chatId);
                    break;
                default:
                    unstablechat_heart(selfJid, aimJid, chatId);
                    break;
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements ICoreService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private void call(int code, String selfJid, String aimJid, String chatId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(selfJid);
                    data.writeString(aimJid);
                    data.writeString(chatId);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void make_unstablechat_call(String selfJid, String aimJid, String chatId) throws RemoteException {
                call(TRANSACTION_make_unstablechat_call, selfJid, aimJid, chatId);
            }

            @Override
            public void unstablechat_accept(String selfJid, String aimJid, String chatId) throws RemoteException {
                call(TRANSACTION_unstablechat_accept, selfJid, aimJid, chatId);
            }

            @Override
            public void unstablechat_config(String selfJid, String aimJid, String chatId) throws RemoteException {
                call(TRANSACTION_unstablechat_config, selfJid, aimJid, chatId);
            }

            @Override
            public void unstablechat_destroy(String selfJid, String aimJid, String chatId) throws RemoteException {
                call(TRANSACTION_unstablechat_destroy, selfJid, aimJid, chatId);
            }

            @Override
            public void unstablechat_hangup(String selfJid, String aimJid, String chatId) throws RemoteException {
                call(TRANSACTION_unstablechat_hangup, selfJid, aimJid, chatId);
            }

            @Override
            public void unstablechat_heart(String selfJid, String aimJid, String chatId) throws RemoteException {
                call(TRANSACTION_unstablechat_heart, selfJid, aimJid, chatId);
            }
        }
    }
}
