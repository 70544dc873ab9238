package ak.im.module;

import im.sdk.manager.BleProtocolStack;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import device.api.DisconnectListener;
import device.api.ExceptionListener;
import device.api.KeyListener;

/**
 * A key reached over Bluetooth LE. The link and its access token are kept by the Bluetooth
 * protocol stack; this class asks it about the connection.
 */
public abstract class BaseABKey extends AKey {

    /**
     * Access to the key was refused (no valid access token on the link).
     */
    public static class NotAccessException extends Exception {
        public NotAccessException(String message) {
            super(message);
        }
    }

    /**
     * Listener for a key's link: it dropped, it failed to reconnect, or a key on the device was
     * pressed (ignored unless overridden).
     */
    public abstract static class ABKeyListener implements DisconnectListener, ExceptionListener, KeyListener {
        @Override
        public void onKey(byte keyValue) {
        }
    }

    /**
     * Asks the Bluetooth service for the permissions it needs.
     */
    public static void permissionSupport() {
        BleProtocolStack.getInstance().permissionSupport();
    }

    /**
     * Works out the MD5 (lower-case hex) of the firmware file and stores it on the firmware.
     */
    public static void getMD5(FirmwareInfo firmware) throws NoSuchAlgorithmException, IOException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(new File(firmware.getFilePath()))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            sb.append(String.format("%02x", b & 0xff));
        }
        firmware.setMd5(sb.toString());
    }

    public boolean isConnected() {
        return BleProtocolStack.getInstance().isConnected();
    }

    /**
     * Whether the link holds a valid access token.
     */
    public boolean isCanAccess() {
        return BleProtocolStack.getInstance().isCanAccess();
    }

    /**
     * Battery level (percent) below which the key warns.
     */
    public abstract boolean setLowBatteryWarningLimit(int limit) throws Exception;
}
