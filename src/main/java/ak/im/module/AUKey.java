package ak.im.module;

/**
 * A USB key (type akey.usb). It is listed when the user's binding names one; this app has no
 * driver for it, so its crypto operations report failure like the base key.
 */
public class AUKey extends AKey {

    public AUKey() {
        super();
        type = "akey.usb";
        status = "detached";
    }
}
