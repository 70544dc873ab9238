/*
 * Interface of the core service's binder, as the AIDL compiler writes it.
 */
package ble.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calls of the secret (unstable) chat that the core service carries out: each takes the user's
 * own jid, the peer's jid and the chat id.
 */
public interface ICoreService extends IInterface {

    /**
     * All six calls carry the same three strings and return nothing. Stub numbers them
     * consecutively from FIRST_CALL_TRANSACTION in this order.
     */
    void make_unstablechat_call(String selfJid, String peerJid, String chatId) throws RemoteException;

    void unstablechat_accept(String selfJid, String peerJid, String chatId) throws RemoteException;

    void unstablechat_heart(String selfJid, String peerJid, String chatId) throws RemoteException;

    void unstablechat_hangup(String selfJid, String peerJid, String chatId) throws RemoteException;

    void unstablechat_destroy(String selfJid, String peerJid, String chatId) throws RemoteException;

    void unstablechat_config(String selfJid, String peerJid, String chatId) throws RemoteException;

    /** The service side: extends Binder and dispatches incoming transactions to the methods. */
    abstract class Stub extends Binder implements ICoreService {
        /**
         * Every proxy call writes this as the interface token, and enforceInterface checks it.
         * attachInterface and queryLocalInterface key on it too, so both sides must use the same
         * string.
         */
        private static final String DESCRIPTOR = "ble.aidl.ICoreService";

        /**
         * onTransact treats the first and last of these codes as its valid range, so a new call
         * needs a code inside that range or a wider range check.
         */
        static final int TRANSACTION_make_unstablechat_call = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unstablechat_accept = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_unstablechat_heart = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_unstablechat_hangup = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_unstablechat_destroy = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_unstablechat_config = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface can find it from
            // within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process, otherwise a proxy that sends
         * each call as a transaction.
         */
        public static ICoreService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // When the service lives in this process, the Stub itself is returned and calls skip
            // parcelling. Otherwise a Proxy sends each call as a transaction.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ICoreService) {
                return (ICoreService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answered before the range check and enforceInterface, since this transaction carries
            // no token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Unknown codes go to Binder's default handling, which leaves the default branch of
            // the switch for TRANSACTION_unstablechat_config only.
            if (code < TRANSACTION_make_unstablechat_call || code > TRANSACTION_unstablechat_config) {
                return super.onTransact(code, data, reply, flags);
            }
            // The token precedes the arguments in the parcel, so it is checked before they are
            // read.
            data.enforceInterface(DESCRIPTOR);
            // The three strings are read once, before the switch, in the order the proxy writes
            // them: self, peer, then chat id. This works only while every method takes these same
            // arguments; a call with other parameters would need its own reads inside its case.
            String selfJid = data.readString();
            String peerJid = data.readString();
            String chatId = data.readString();
            switch (code) {
                case TRANSACTION_make_unstablechat_call:
                    make_unstablechat_call(selfJid, peerJid, chatId);
                    break;
                case TRANSACTION_unstablechat_accept:
                    unstablechat_accept(selfJid, peerJid, chatId);
                    break;
                case TRANSACTION_unstablechat_heart:
                    unstablechat_heart(selfJid, peerJid, chatId);
                    break;
                case TRANSACTION_unstablechat_hangup:
                    unstablechat_hangup(selfJid, peerJid, chatId);
                    break;
                case TRANSACTION_unstablechat_destroy:
                    unstablechat_destroy(selfJid, peerJid, chatId);
                    break;
                default:
                    unstablechat_config(selfJid, peerJid, chatId);
                    break;
            }
            // Every call returns nothing, so the reply holds only the no-exception header.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements ICoreService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * One helper serves all six methods. The reply carries no value, so both parcels are
             * recycled here in finally, whether the call returns or throws.
             */
            private void call(int code, String selfJid, String peerJid, String chatId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(selfJid);
                    data.writeString(peerJid);
                    data.writeString(chatId);
                    // Flags of 0 make the call two-way, so this blocks until the service side has
                    // filled the reply.
                    mRemote.transact(code, data, reply, 0);
                    // Throws any exception written by the service side; otherwise it just consumes
                    // the no-exception header.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void make_unstablechat_call(String selfJid, String peerJid, String chatId) throws RemoteException {
                call(TRANSACTION_make_unstablechat_call, selfJid, peerJid, chatId);
            }

            @Override
            public void unstablechat_accept(String selfJid, String peerJid, String chatId) throws RemoteException {
                call(TRANSACTION_unstablechat_accept, selfJid, peerJid, chatId);
            }

            @Override
            public void unstablechat_heart(String selfJid, String peerJid, String chatId) throws RemoteException {
                call(TRANSACTION_unstablechat_heart, selfJid, peerJid, chatId);
            }

            @Override
            public void unstablechat_hangup(String selfJid, String peerJid, String chatId) throws RemoteException {
                call(TRANSACTION_unstablechat_hangup, selfJid, peerJid, chatId);
            }

            @Override
            public void unstablechat_destroy(String selfJid, String peerJid, String chatId) throws RemoteException {
                call(TRANSACTION_unstablechat_destroy, selfJid, peerJid, chatId);
            }

            @Override
            public void unstablechat_config(String selfJid, String peerJid, String chatId) throws RemoteException {
                call(TRANSACTION_unstablechat_config, selfJid, peerJid, chatId);
            }
        }
    }
}
