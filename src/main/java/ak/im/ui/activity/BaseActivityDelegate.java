package ak.im.ui.activity;

/**
 * An activity that carries an IBaseActivity; screens and helpers cast their host to this to
 * reach its dialogs, toasts and permissions.
 */
public interface BaseActivityDelegate {
    IBaseActivity getIBaseActivity();
}
