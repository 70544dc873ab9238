package app.event;

/**
 * State of the Bluetooth key scan: "type_abkey_scan_start", "type_abkey_scan_stop" or
 * "type_abkey_bluetooth_close".
 */
public class ABKeyScanEvent {
    public final String text;

    public ABKeyScanEvent(String text) {
        this.text = text;
    }
}
