package ak.im.ui.activity;

import ak.comm.IpcService;
import ak.im.module.User;
import ak.view.AKeyDialog;
import app.ui.callback.SoftKeyboardListener;
import codec.KeyValueHandler;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tbruyelle.rxpermissions2.RxPermissions;

import codec.KeyValueHandler;

import java.io.File;
import java.util.Map;

import io.reactivex.Observable;

/**
 * What a screen asks of its host activity: toasts, progress and alert dialogs, a full-window
 * dialog and a popup, the soft keyboard, permissions, full-screen and title helpers. One instance
 * belongs to one activity (IBaseActivityImpl), which forwards its lifecycle through create, start,
 * stop and destroy.
 */
public interface IBaseActivity {

    Context getContext();

    Activity getActivity();

    Window getWindow();

    Handler getMainHandler();

    String getString(int resId);

    int getColor(int colorRes);

    int getScreenWidth();

    int getScreenHeight();

    int getStatusBarHeight();

    boolean isDestroyed();

    /**
     * True once the activity is finishing or destroyed, checked the way that works on every
     * version.
     */
    boolean isDestroyOldVersion();

    /**
     * True between the activity's onStop and its next onStart.
     */
    boolean isStoped();

    void create();

    void start();

    void stop();

    void destroy();

    void initDecorView();

    void showToast(String msg);

    void showToast(int resId);

    void showSnackBar(String msg, String action, View.OnClickListener listener);

    void showPGDialog(String msg);

    void showPGDialog(int resId);

    void showPGDialog(String title, String msg);

    void showPGDialog(String title, String msg, boolean cancelable);

    void showPGDialog(String title, String msg, boolean cancelable, boolean canceledOnTouchOutside);

    void dismissPGDialog();

    /**
     * A new alert dialog for the caller to fill in; dismissAlertDialog closes it like the others.
     */
    AKeyDialog generateAlertDialot();

    void showAlertDialog(String msg, View.OnClickListener confirm);

    void showAlertDialog(String msg, View.OnClickListener confirm, View.OnClickListener cancel);

    void showAlertDialog(String title, String msg, View.OnClickListener confirm);

    void showAlertDialog(String msg, String confirmText, View.OnClickListener confirm, boolean canceledOnTouchOutside);

    void showAlertDialog(String msg, String confirmText, View.OnClickListener confirm, boolean cancelable,
                         DialogInterface.OnCancelListener cancelListener);

    void showAlertDialog(String title, String msg, String confirmText, View.OnClickListener confirm,
                         boolean canceledOnTouchOutside);

    /**
     * Returns the dialog shown, for callers that keep or re-show it.
     */
    AKeyDialog showAlertDialog(String msg, String confirmText, String cancelText, View.OnClickListener confirm,
                         View.OnClickListener cancel);

    void showAlertDialog(String title, String msg, String confirmText, String cancelText, int confirmColor,
                         int cancelColor, View.OnClickListener confirm, View.OnClickListener cancel);

    void dismissAlertDialog();

    void showHintDialog(String msg);

    void showTIPAlertDialog(String tip, View.OnClickListener confirm);

    void showTIPAlertDialog(String tip, String confirmText, View.OnClickListener confirm);

    void showTIPAlertDialogReverseColor(String tip, View.OnClickListener confirm, View.OnClickListener cancel);

    /**
     * Tells the user a permission is off (msg names it) and offers the app's system settings.
     */
    void showNotificationLimitHint(String msg);

    void showFloatWindowLimitHint();

    void showFullWindowDialog(View view);

    void showFullWindowDialog(View view, int gravity, DialogInterface.OnCancelListener cancelListener);

    void dismissFullWindowDialog();

    PopupWindow getPopupWindow();

    View getPopupView();

    void initPopup(View view, PopupWindow popupWindow);

    void dismissPopup();

    void closeInput();

    void closeInput(View view);

    void forceCloseInput();

    void registerSoftKeyboardListener(SoftKeyboardListener listener);

    RxPermissions getRxPermissions();

    Observable<Boolean> requestPermission(String permission);

    boolean ownFloatWindowPermission();

    void gotoFloatingWindowSettings();

    boolean isAllowSendNotification();

    void requestFullScreen();

    /**
     * Lays the content out under the status bar; darkStatusBarText picks dark status bar icons for
     * light title bars.
     */
    void requestFullScreenAndLayoutStable(boolean darkStatusBarText);

    void translucentStatusBar();

    /**
     * Colours the title bar (main_head, tv_title_back) and the status bar for the current
     * security mode.
     */
    void refreshTitleAndStatusBar1();

    void setBackText(int resId);

    void setRightText(String text);

    void setLeftTextDrawableLeft(TextView textView, int drawableRes);

    void useAKTextScale(float scale);

    /**
     * Throttle window, in milliseconds, for clicks and editor actions.
     */
    long defaultClickEventResponseTime();

    /**
     * The listener runs each time security mode turns on or off, until the activity is destroyed.
     */
    void registerSecurityChangedListener(Runnable listener);

    /**
     * True when the file is missing or empty; the user has then been told.
     */
    boolean checkMediaFile(File file);

    int getUserAKeyImage(User user);

    /**
     * Opens the passcode screen for a result under requestCode.
     */
    void showPasscodeInputView(int requestCode);

    void initBluetooth();

    void destroyBlue();

    /**
     * True while a wired or Bluetooth headset carries the audio, so the speaker cannot be toggled.
     */
    boolean getCurrentAudioMode();

    void listenPhoneCall(PhoneStateListener listener);

    void cancelListenPhoneCall();

    /**
     * Binds the key-value channel service of packageName (this app when null). Once bound, the
     * channel is getIPCService, what the service sends back reaches KvManager's handlers, and
     * handler is called with each entry of args and then with "ipc_bind" and tag.
     */
    void bindIPCService(String packageName, KeyValueHandler handler, Map<String, String> args, String tag);

    /** The bound channel, or null before the bind completes and after unbindIPCService. */
    IpcService getIPCService();

    void unbindIPCService();
}
