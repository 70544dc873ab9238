/*
 * Interface of the Bluetooth key service's binder, as the AIDL compiler writes it.
 */
package ble.aidl;

import ak.im.blue.intface.OnBluetoothClosedListener;
import ak.im.blue.intface.OnConnectionDisconnectedListener;
import ak.im.blue.intface.OnConnectionSuccessListener;
import ak.im.blue.intface.ScanCallback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * The BLE link to a Bluetooth key: scanning, connecting by MAC address, sending 20-byte L0
 * frames and the listeners told about the link.
 */
public interface IBluetoothBleService extends IInterface {

    /**
     * Each method maps to one transaction code in Stub, numbered from FIRST_CALL_TRANSACTION in
     * the order the methods are declared here. The Proxy and onTransact must agree on each code
     * and on the order in which values are written, so adding or reordering a method means
     * changing both sides.
     */
    boolean sendL0Frame(byte[] frame) throws RemoteException;

    boolean isConnected() throws RemoteException;

    boolean isConnecting() throws RemoteException;

    boolean openConnection(String macAddress) throws RemoteException;

    boolean reconnection() throws RemoteException;

    void disconnectConnection() throws RemoteException;

    /**
     * The address travels through writeString and readString, so a null from the service reaches
     * the caller as null.
     */
    String getLastConnectionMacAddress() throws RemoteException;

    void permissionSupport() throws RemoteException;

    /**
     * Across processes the callback crosses the binder as a Parcelable: a 1 flag followed by its
     * fields, or a 0 flag for null. The service side rebuilds it through ScanCallback.CREATOR. In
     * the same process, asInterface hands back the Stub itself, so no parcelling takes place.
     */
    void startScan(ScanCallback callback) throws RemoteException;

    void stopScan() throws RemoteException;

    void setOnDisconnectedListener(OnConnectionDisconnectedListener listener) throws RemoteException;

    void setOnConnectionSuccessListener(OnConnectionSuccessListener listener) throws RemoteException;

    void setOnBluetoothClosedListener(OnBluetoothClosedListener listener) throws RemoteException;

    /** The service side: extends Binder and dispatches incoming transactions to the methods. */
    abstract class Stub extends Binder implements IBluetoothBleService {
        /**
         * Every proxy call writes this as the interface token, and onTransact checks it with
         * enforceInterface. attachInterface and queryLocalInterface also key on it, so both sides
         * must use the same string.
         */
        private static final String DESCRIPTOR = "ble.aidl.IBluetoothBleService";

        /**
         * The codes are consecutive. onTransact uses the first and the last of them as its range
         * check, so a new code must fall inside that range or the range must move.
         */
        static final int TRANSACTION_sendL0Frame = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_isConnected = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_isConnecting = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_openConnection = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_reconnection = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_disconnectConnection = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getLastConnectionMacAddress = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_permissionSupport = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_startScan = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_stopScan = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_setOnDisconnectedListener = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_setOnConnectionSuccessListener = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_setOnBluetoothClosedListener = IBinder.FIRST_CALL_TRANSACTION + 12;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface finds
            // it when caller and service share a process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process, otherwise a proxy that sends
         * each call as a transaction.
         */
        public static IBluetoothBleService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the service's own process this returns the Stub registered by the constructor,
            // and calls go straight to it with no parcelling. Otherwise it returns null and a
            // Proxy wraps the binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IBluetoothBleService) {
                return (IBluetoothBleService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // This transaction is answered before the range check and before enforceInterface,
            // because it carries no interface token to check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside FIRST_CALL_TRANSACTION to FIRST_CALL_TRANSACTION+12 go to Binder's
            // default handling. That keeps the default branch of the switch below for
            // TRANSACTION_setOnBluetoothClosedListener only.
            if (code < TRANSACTION_sendL0Frame || code > TRANSACTION_setOnBluetoothClosedListener) {
                return super.onTransact(code, data, reply, flags);
            }
            // The token comes first in the parcel, so it must be read and checked here before any
            // argument is read.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_sendL0Frame: {
                    // Booleans travel as the int 1 or 0. writeNoException comes first because the
                    // proxy's readException consumes that header before its readInt.
                    boolean r = sendL0Frame(data.createByteArray());
                    reply.writeNoException();
                    reply.writeInt(r ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isConnected: {
                    boolean r = isConnected();
                    reply.writeNoException();
                    reply.writeInt(r ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isConnecting: {
                    boolean r = isConnecting();
                    reply.writeNoException();
                    reply.writeInt(r ? 1 : 0);
                    return true;
                }
                case TRANSACTION_openConnection: {
                    boolean r = openConnection(data.readString());
                    reply.writeNoException();
                    reply.writeInt(r ? 1 : 0);
                    return true;
                }
                case TRANSACTION_reconnection: {
                    boolean r = reconnection();
                    reply.writeNoException();
                    reply.writeInt(r ? 1 : 0);
                    return true;
                }
                // Void calls break out to the shared writeNoException after the switch, so their
                // replies hold only the no-exception header.
                case TRANSACTION_disconnectConnection:
                    disconnectConnection();
                    break;
                case TRANSACTION_getLastConnectionMacAddress: {
                    String r = getLastConnectionMacAddress();
                    reply.writeNoException();
                    reply.writeString(r);
                    return true;
                }
                case TRANSACTION_permissionSupport:
                    permissionSupport();
                    break;
                case TRANSACTION_startScan:
                    startScan(readParcelable(data, ScanCallback.CREATOR));
                    break;
                case TRANSACTION_stopScan:
                    stopScan();
                    break;
                case TRANSACTION_setOnDisconnectedListener:
                    setOnDisconnectedListener(readParcelable(data, OnConnectionDisconnectedListener.CREATOR));
                    break;
                case TRANSACTION_setOnConnectionSuccessListener:
                    setOnConnectionSuccessListener(readParcelable(data, OnConnectionSuccessListener.CREATOR));
                    break;
                default:
                    setOnBluetoothClosedListener(readParcelable(data, OnBluetoothClosedListener.CREATOR));
                    break;
            }
            reply.writeNoException();
            return true;
        }

        /**
         * Reads the flag written by writeParcelable. A 0 gives null; any other value lets the
         * creator read the object's fields that follow it.
         */
        private static <T> T readParcelable(Parcel data, Parcelable.Creator<T> creator) {
            return data.readInt() != 0 ? creator.createFromParcel(data) : null;
        }

        /**
         * The client side: each method writes the token and its arguments, blocks in transact,
         * then unpacks the reply.
         */
        private static class Proxy implements IBluetoothBleService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private interface Writer {
                void write(Parcel data);
            }

            /**
             * Returns the reply still unread, and the caller must read it and then recycle it. If
             * the call throws, the reply is recycled here instead. The data parcel is recycled in
             * finally on every path.
             */
            private Parcel call(int code, Writer writer) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (writer != null) {
                        writer.write(data);
                    }
                    // Flags of 0 make the call two-way: transact does not return until the service
                    // side has filled the reply.
                    mRemote.transact(code, data, reply, 0);
                    // Throws any exception the service side wrote into the reply. After
                    // writeNoException it only consumes the header, leaving the result next to
                    // read.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            /**
             * Any non-zero int counts as true. The reply is recycled in finally even if readInt
             * throws.
             */
            private boolean callBoolean(int code, Writer writer) throws RemoteException {
                Parcel reply = call(code, writer);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            private void callVoid(int code, Writer writer) throws RemoteException {
                call(code, writer).recycle();
            }

            /**
             * Mirrors readParcelable in Stub. For example, a null listener sends just the int 0,
             * and the service side receives null.
             */
            private static void writeParcelable(Parcel data, Parcelable p) {
                if (p != null) {
                    data.writeInt(1);
                    p.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }

            @Override
            public boolean sendL0Frame(byte[] frame) throws RemoteException {
                // writeByteArray writes the length and then the bytes, which createByteArray reads
                // back on the service side. Neither side checks the frame's length.
                return callBoolean(TRANSACTION_sendL0Frame, d -> d.writeByteArray(frame));
            }

            @Override
            public boolean isConnected() throws RemoteException {
                return callBoolean(TRANSACTION_isConnected, null);
            }

            @Override
            public boolean isConnecting() throws RemoteException {
                return callBoolean(TRANSACTION_isConnecting, null);
            }

            @Override
            public boolean openConnection(String macAddress) throws RemoteException {
                return callBoolean(TRANSACTION_openConnection, d -> d.writeString(macAddress));
            }

            @Override
            public boolean reconnection() throws RemoteException {
                return callBoolean(TRANSACTION_reconnection, null);
            }

            @Override
            public void disconnectConnection() throws RemoteException {
                callVoid(TRANSACTION_disconnectConnection, null);
            }

            @Override
            public String getLastConnectionMacAddress() throws RemoteException {
                // The reply holds a String, so this cannot go through callBoolean. It reads the
                // string and recycles the reply itself.
                Parcel reply = call(TRANSACTION_getLastConnectionMacAddress, null);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void permissionSupport() throws RemoteException {
                callVoid(TRANSACTION_permissionSupport, null);
            }

            @Override
            public void startScan(ScanCallback callback) throws RemoteException {
                callVoid(TRANSACTION_startScan, d -> writeParcelable(d, callback));
            }

            @Override
            public void stopScan() throws RemoteException {
                callVoid(TRANSACTION_stopScan, null);
            }

            @Override
            public void setOnDisconnectedListener(OnConnectionDisconnectedListener listener) throws RemoteException {
                callVoid(TRANSACTION_setOnDisconnectedListener, d -> writeParcelable(d, listener));
            }

            @Override
            public void setOnConnectionSuccessListener(OnConnectionSuccessListener listener) throws RemoteException {
                callVoid(TRANSACTION_setOnConnectionSuccessListener, d -> writeParcelable(d, listener));
            }

            @Override
            public void setOnBluetoothClosedListener(OnBluetoothClosedListener listener) throws RemoteException {
                callVoid(TRANSACTION_setOnBluetoothClosedListener, d -> writeParcelable(d, listener));
            }
        }
    }
}
