/*
 * Builds the chat settings screen in onCreate and wires each control straight to the app's stores.
 * The stick switch reads and writes AppConfigManager on every toggle, and the label shows the
 * keeping period it reports. Clearing messages takes three steps in order: a confirmation alert,
 * then a progress dialog while MessageManager.clearAllMsg runs on an io thread, then a toast back
 * on the main thread. The subscription goes through bindAutoDispose.
 */
package ak.im.ui.activity.settings;

import ak.im.LayoutRes2;
import ak.im.ui.activity.SwipeBackActivity;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.MessageManager;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Chat settings: whether sessions stay stuck on top (not offered when user folders are), how
 * long messages are kept, and clearing every local message.
 */
public class ChatSettingActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is added, so it comes ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.chat_settings_activity);
        findViewById(ResourceIds.tv_title_back).setOnClickListener(v -> finish());

        CompoundButton stickSwitch = findViewById(ResourceIds.switch_session_stick);
        // The saved state is set before the listener is attached, so showing it does not write the
        // same value back to the config.
        stickSwitch.setChecked(AppConfigManager.getInstance().isFixedTopChat());
        stickSwitch.setOnCheckedChangeListener((b, checked) -> AppConfigManager.getInstance().setFixedTopChat(checked));
        // Only the row is hidden; the switch stays wired but cannot be reached.
        if (AppConfigManager.getInstance().supportUserFolder()) {
            findViewById(ResourceIds.layout_session_stick).setVisibility(View.GONE);
        }

        TextView storageDays = findViewById(ResourceIds.storage_day_txt);
        storageDays.setText(AppConfigManager.getInstance().getChatLongTime(false, false, null));

        findViewById(ResourceIds.clear_msg_btn).setOnClickListener(v -> confirmClearMessages());
    }

    private void confirmClearMessages() {
        // The positive button closes the alert before clearing starts, so the progress dialog does
        // not open on top of it.
        getIBaseActivity().showAlertDialog(getString(StringResourceIds.delete_all_message), v -> {
            getIBaseActivity().dismissAlertDialog();
            clearMessages();
        }, null);
    }

    private void clearMessages() {
        getIBaseActivity().showPGDialog(StringResourceIds.please_wait);
        // fromCallable runs the delete on the io scheduler and hands its numeric result to the
        // main thread.
        Observable.fromCallable(() -> MessageManager.getInstance().clearAllMsg())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(result -> {
                    getIBaseActivity().dismissPGDialog();
                    // Any non-negative result counts as success, so 0 still shows the success
                    // toast and only a negative value shows failure.
                    getIBaseActivity().showToast(result >= 0 ? StringResourceIds.delete_all_message_success
                            : StringResourceIds.delete_all_message_failed);
                }, e -> {
                    // The error path also closes the progress dialog, so it is closed whichever
                    // way the delete ends.
                    getIBaseActivity().dismissPGDialog();
                    getIBaseActivity().showToast(StringResourceIds.delete_all_message_failed);
                });
    }
}
