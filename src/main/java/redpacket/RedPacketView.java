package redpacket;

import ak.im.ui.activity.IBaseActivity;
import callback.ActivityCallback;

/**
 * The screen that sends a red packet, as its presenter drives it.
 */
public interface RedPacketView extends ActivityCallback {
    IBaseActivity getIBaseActivity();

    /** Name of the chat peer (user or group) the red packet goes to. */
    String getName();

    String getWith();

    String getSessionType();

    void showPayDialog(CheckRedPocket checkRedPocket);

    void refreshRedPackagesTheme(RedPackageTheme redPackageTheme);

    /** Tells the pay dialog whether sending succeeded. */
    void handleDialog(boolean success);

    void closePage();
}
