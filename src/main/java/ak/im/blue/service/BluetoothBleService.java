/*
 * Connecting runs as a chain of callbacks: connect opens a GATT link, onConnectionStateChange
 * starts service discovery, selectCharacteristics picks the write and notify characteristics and
 * writes the notification descriptor, and onDescriptorWrite finally sets connected and tells the
 * success listener. Outgoing frames go through writeFrame, which blocks the caller until
 * onCharacteristicWrite or a disconnect releases its latch. The gatt handle, the chosen
 * characteristic and the two state flags are shared between binder threads and GATT callbacks, and
 * closeGatt resets all of them at once. Listeners set through the binder are called from the GATT
 * or broadcast thread.
 */
package ak.im.blue.service;

import ak.im.blue.intface.OnBluetoothClosedListener;
import ak.im.blue.intface.OnConnectionDisconnectedListener;
import ak.im.blue.intface.OnConnectionSuccessListener;
import ak.im.blue.intface.ScanCallback;
import im.sdk.manager.BleProtocolStack;
import im.utils.Log;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ble.aidl.IBluetoothBleService;

/**
 * The Bluetooth key service: a BLE GATT client for one key at a time. After connecting it looks
 * for the key's data service (the first service with a writable characteristic and a notifying
 * one), turns notifications on and from then on writes outgoing 20-byte L0 frames to the writable
 * characteristic and hands every notified frame to BleProtocolStack. Bound in-process through
 * IBluetoothBleService.
 */
@SuppressLint("MissingPermission")
public class BluetoothBleService extends Service {
    private static final String TAG = "BluetoothBleService";

    /** Client characteristic configuration descriptor, which switches notifications on. */
    private static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** How long a frame write may take before it counts as failed. */
    private static final long WRITE_TIMEOUT_MS = 2000;

    /**
     * Stays null when the system has no BluetoothManager; every entry point checks it before using
     * the adapter.
     */
    private BluetoothAdapter adapter;
    /**
     * Replaced as a pair with writeCharacteristic: connect sets a new handle,
     * selectCharacteristics fills the characteristic, and closeGatt clears both.
     */
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Set before connectGatt and never cleared by closeGatt, so reconnection can reuse the address
     * after a drop or a failed attempt.
     */
    private String lastMacAddress;
    /**
     * Becomes true only once the notification descriptor write has succeeded, not when the link
     * itself comes up.
     */
    private volatile boolean connected;
    /**
     * True from the start of connect until the descriptor write is answered or closeGatt runs.
     */
    private volatile boolean connecting;
    private ScanCallback scanCallback;
    private OnConnectionDisconnectedListener onDisconnectedListener;
    private OnConnectionSuccessListener onConnectionSuccessListener;
    private OnBluetoothClosedListener onBluetoothClosedListener;
    /**
     * Serialises writeFrame, so at most one latch is pending at any time.
     */
    private final Object writeLock = new Object();
    /**
     * Counted down by onCharacteristicWrite or by a disconnect; null while no write is waiting.
     */
    private volatile CountDownLatch pendingWrite;
    private volatile boolean lastWriteOk;

    private final BroadcastReceiver adapterStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The ERROR default covers a missing extra; it never equals STATE_OFF, so such a
            // broadcast is ignored.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_OFF) {
                Log.w(TAG, "bluetooth closed");
                // The link is torn down before the listener runs, so the listener already sees
                // isConnected return false.
                closeGatt();
                if (onBluetoothClosedListener != null) {
                    onBluetoothClosedListener.onClose();
                }
            }
        }
    };

    private final IBluetoothBleService.Stub binder = new IBluetoothBleService.Stub() {
        @Override
        public boolean sendL0Frame(byte[] frame) {
            return writeFrame(frame);
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return connecting;
        }

        @Override
        public boolean openConnection(String macAddress) {
            return connect(macAddress);
        }

        @Override
        public boolean reconnection() {
            // Returns false when no address was ever passed to connect.
            return lastMacAddress != null && connect(lastMacAddress);
        }

        @Override
        public void disconnectConnection() {
            closeGatt();
        }

        @Override
        public String getLastConnectionMacAddress() {
            return lastMacAddress;
        }

        @Override
        public void permissionSupport() {
            requestEnableBluetooth();
        }

        @Override
        public void startScan(ScanCallback callback) {
            scan(callback);
        }

        @Override
        public void stopScan() {
            stopScanning();
        }

        @Override
        public void setOnDisconnectedListener(OnConnectionDisconnectedListener listener) {
            onDisconnectedListener = listener;
        }

        @Override
        public void setOnConnectionSuccessListener(OnConnectionSuccessListener listener) {
            onConnectionSuccessListener = listener;
        }

        @Override
        public void setOnBluetoothClosedListener(OnBluetoothClosedListener listener) {
            onBluetoothClosedListener = listener;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager != null ? manager.getAdapter() : null;
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(adapterStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(adapterStateReceiver);
        stopScanning();
        closeGatt();
        super.onDestroy();
    }

    /** Asks the user to switch Bluetooth on when it is off. */
    private void requestEnableBluetooth() {
        if (adapter != null && !adapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private void scan(ScanCallback callback) {
        if (adapter == null || !adapter.isEnabled() || callback == null) {
            Log.w(TAG, "cannot scan, adapter " + adapter);
            return;
        }
        // Stops any earlier scan first, so only one callback receives results at a time.
        stopScanning();
        scanCallback = callback;
        adapter.startLeScan(callback);
    }

    private void stopScanning() {
        if (adapter != null && scanCallback != null) {
            adapter.stopLeScan(scanCallback);
        }
        scanCallback = null;
    }

    /**
     * Synchronized with closeGatt on the service instance, so a connect and a teardown cannot
     * interleave their field updates.
     */
    private synchronized boolean connect(String macAddress) {
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(macAddress)) {
            Log.w(TAG, "cannot connect to " + macAddress);
            return false;
        }
        // Drops any earlier link, so only one GATT handle is ever open.
        closeGatt();
        BluetoothDevice device = adapter.getRemoteDevice(macAddress);
        lastMacAddress = macAddress;
        connecting = true;
        // autoConnect false asks for a direct connection; a null result means the attempt could
        // not start at all.
        gatt = device.connectGatt(this, false, gattCallback);
        if (gatt == null) {
            connecting = false;
            return false;
        }
        // True only means the attempt started; success is reported later through
        // onConnectionSuccessListener.
        return true;
    }

    private synchronized void closeGatt() {
        BluetoothGatt g = gatt;
        // The field is cleared before disconnecting, so a concurrent writeFrame reads null and
        // returns false instead of writing to a closing link.
        gatt = null;
        writeCharacteristic = null;
        connected = false;
        connecting = false;
        if (g != null) {
            g.disconnect();
            g.close();
        }
    }

    private boolean writeFrame(byte[] frame) {
        synchronized (writeLock) {
            BluetoothGatt g = gatt;
            BluetoothGattCharacteristic c = writeCharacteristic;
            if (!connected || g == null || c == null || frame == null) {
                return false;
            }
            CountDownLatch latch = new CountDownLatch(1);
            pendingWrite = latch;
            // Reset for each frame: when a disconnect releases the latch, onCharacteristicWrite
            // never ran, so the frame is reported as failed.
            lastWriteOk = false;
            c.setValue(frame);
            // False when the stack cannot queue the write, for example while another GATT
            // operation is running; the latch is dropped so a later callback finds nothing to
            // release.
            if (!g.writeCharacteristic(c)) {
                pendingWrite = null;
                return false;
            }
            try {
                // After 2000 ms without a callback the frame counts as failed, even if the stack
                // answers later.
                if (!latch.await(WRITE_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                    Log.w(TAG, "frame write timed out");
                    return false;
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller.
                Thread.currentThread().interrupt();
                return false;
            } finally {
                pendingWrite = null;
            }
            return lastWriteOk;
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // Discovery starts only on a successful connect; selectCharacteristics continues the
            // setup when the services arrive.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                Log.i(TAG, "connected, discovering services");
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Read before closeGatt clears it, so the listener fires only for a link that had
                // finished setup, and a connect that drops halfway reports nothing.
                boolean wasConnected = connected;
                Log.w(TAG, "disconnected, status " + status);
                closeGatt();
                // Releases a writer blocked in writeFrame; lastWriteOk is still false, so that
                // write returns false.
                CountDownLatch latch = pendingWrite;
                if (latch != null) {
                    latch.countDown();
                }
                if (wasConnected && onDisconnectedListener != null) {
                    onDisconnectedListener.onDisconnected();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // A failed discovery, or no service with the right characteristics, ends the attempt
            // and resets connecting.
            if (status != BluetoothGatt.GATT_SUCCESS || !selectCharacteristics(g)) {
                Log.w(TAG, "no usable key service, status " + status);
                closeGatt();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // Only the notification descriptor finishes setup; writes to any other descriptor are
            // ignored.
            if (!CCC_DESCRIPTOR.equals(descriptor.getUuid())) {
                return;
            }
            connecting = false;
            connected = status == BluetoothGatt.GATT_SUCCESS;
            Log.i(TAG, "notifications on: " + connected);
            if (connected && onConnectionSuccessListener != null) {
                onConnectionSuccessListener.onSuccess();
            } else if (!connected) {
                closeGatt();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            // Written before countDown, so the writer that wakes from await reads this status.
            lastWriteOk = status == BluetoothGatt.GATT_SUCCESS;
            CountDownLatch latch = pendingWrite;
            if (latch != null) {
                latch.countDown();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            // Frames from the key are passed on whole; BleProtocolStack does any reassembly or
            // parsing.
            byte[] value = c.getValue();
            if (value != null) {
                BleProtocolStack.getInstance().handleFrame(value);
            }
        }
    };

    /**
     * Picks the first service that has both a writable and a notifying characteristic and turns
     * the notifications on; the connection counts as made once that is confirmed.
     */
    private boolean selectCharacteristics(BluetoothGatt g) {
        for (BluetoothGattService service : g.getServices()) {
            BluetoothGattCharacteristic write = null;
            BluetoothGattCharacteristic notify = null;
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                int p = c.getProperties();
                // Either write property qualifies. A characteristic that is both writable and
                // notifying can serve as both, so a service with one such characteristic is
                // enough.
                if (write == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                    write = c;
                }
                if (notify == null && (p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    notify = c;
                }
            }
            // Example: a service with only a notifying characteristic leaves write null and is
            // skipped, and the search moves on to the next service.
            if (write == null || notify == null) {
                continue;
            }
            BluetoothGattDescriptor ccc = notify.getDescriptor(CCC_DESCRIPTOR);
            // A service whose notifying characteristic has no configuration descriptor, or where
            // local notifications cannot be enabled, is skipped as well.
            if (ccc == null || !g.setCharacteristicNotification(notify, true)) {
                continue;
            }
            // Stored before the descriptor write, so it is already in place when onDescriptorWrite
            // sets connected and writes can start.
            writeCharacteristic = write;
            ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // Returns whether the descriptor write was queued; its outcome arrives later in
            // onDescriptorWrite.
            return g.writeDescriptor(ccc);
        }
        return false;
    }
}
