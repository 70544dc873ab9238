package ak.im.module;

import im.sdk.manager.AKeyManager;
import im.sdk.manager.BleProtocolStack;
import im.utils.Log;
import im.utils.StringUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import device.api.DisconnectListener;
import device.api.ExceptionListener;
import device.api.KeyListener;

/**
 * The Bluetooth key (type akey.bt). Its path is the device's Bluetooth address; its name, the
 * binding id, is type, serial number and address joined by "_". The link (connect, access token,
 * listeners, disconnect) goes through the Bluetooth protocol stack.
 * <p>
 * The key's own command set (binding, crypto, battery, name, firmware) is not part of this app's
 * sources, so those commands report failure.
 */
public class ABKey extends BaseABKey implements Comparable<ABKey> {

    private static final String TAG = "ABKey";

    private int rssi;
    private boolean bindingBeforeInit;
    private final BleDeviceInfo bleDeviceInfo = new BleDeviceInfo();

    public ABKey() {
        super();
        type = "akey.bt";
        status = "detached";
    }

    /**
     * The dialog for unbinding a Bluetooth key: the key manager's unbinding dialog, with the
     * default passcode, and the given dismiss and cancel listeners.
     */
    public static AlertDialog showUnbindingAlertDialog(Context context, DialogInterface.OnDismissListener onDismiss,
                                                       DialogInterface.OnCancelListener onCancel) {
        AlertDialog dialog = AKeyManager.getInstance().showUnbindingAlertDialog(context,
                StringUtils.getDefaultPasscode(), null, 0);
        if (dialog != null) {
            dialog.setOnDismissListener(onDismiss);
            dialog.setOnCancelListener(onCancel);
        }
        return dialog;
    }

    @Override
    public String getName() {
        return super.getName() + "_" + path;
    }

    /**
     * Connects to the key at its address; succeeds when the link is up.
     */
    public boolean bindingBeforeInit() {
        BleProtocolStack stack = BleProtocolStack.getInstance();
        if (stack.isConnected()) {
            return true;
        }
        return path != null && stack.openConnection(path) && stack.isConnected();
    }

    public boolean isBindingBeforeInit() {
        return bindingBeforeInit;
    }

    public void setBindingBeforeInit(boolean bindingBeforeInit) {
        this.bindingBeforeInit = bindingBeforeInit;
    }

    public void disconnectABKey(boolean endId) {
        BleProtocolStack.getInstance().disconnectABKey(endId);
    }

    public void setOnKeyListener(KeyListener listener) {
        BleProtocolStack.getInstance().setOnKeyListener(listener);
    }

    public void setOnABKeyDisconnectedListener(DisconnectListener listener) {
        BleProtocolStack.getInstance().setOnABKeyDisconnectedListener(listener);
    }

    public void setOnReconnectionExceptionListener(ExceptionListener listener) {
        BleProtocolStack.getInstance().setOnReconnectionExceptionListener(listener);
    }

    /**
     * The listener used while no screen listens: it logs key presses.
     */
    public KeyListener getDefaultABKeyListener() {
        return keyValue -> Log.i(TAG, "key pressed:" + keyValue);
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public BleDeviceInfo getBleDeviceInfo() {
        return bleDeviceInfo;
    }

    @Override
    public boolean startCommand() {
        return isConnected();
    }

    @Override
    public boolean binding(int clientId, String deviceId, String base64EncodePublickKey, String pw)
            throws ConnectionDisconnectedException {
        if (!isConnected()) {
            throw new ConnectionDisconnectedException();
        }
        Log.w(TAG, "binding command is not available");
        return false;
    }

    /**
     * Makes the key signal itself.
     */
    public boolean lookForABKey() {
        Log.w(TAG, "look-for command is not available");
        return false;
    }

    public boolean lookBatteryLevel() throws NotAccessException {
        if (!isCanAccess()) {
            throw new NotAccessException("no access token");
        }
        Log.w(TAG, "battery command is not available");
        return false;
    }

    public boolean setDivceName(String name) throws Exception {
        if (!isCanAccess()) {
            throw new NotAccessException("no access token");
        }
        Log.w(TAG, "name command is not available");
        return false;
    }

    @Override
    public boolean setLowBatteryWarningLimit(int limit) throws Exception {
        if (!isCanAccess()) {
            throw new NotAccessException("no access token");
        }
        Log.w(TAG, "battery warning command is not available");
        return false;
    }

    public boolean firmwareUpdate(FirmwareInfo firmwareInfo) throws NotAccessException {
        if (!isCanAccess()) {
            throw new NotAccessException("no access token");
        }
        Log.w(TAG, "firmware command is not available");
        return false;
    }

    /**
     * Keys in a device list come strongest signal first (the higher rssi first).
     */
    @Override
    public int compareTo(ABKey other) {
        return Integer.compare(other.rssi, rssi);
    }
}
