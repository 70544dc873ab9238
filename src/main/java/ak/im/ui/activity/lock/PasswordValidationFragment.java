/*
 * Asks the user to re-enter the app password and reports success to the host activity through a
 * pending result. When its view is created it saves the host's back-navigation flag and forces it
 * on, then restores the saved value when the view is destroyed. The confirm button hashes the
 * trimmed input with MD5 and compares it with the configured password: a match sends RESULT_OK,
 * while an empty or wrong entry only posts a toast event. While resumed, it listens for a
 * key-status broadcast to recolour the title bar, and the back button removes the fragment through
 * FragmentSwitcher.
 */
package ak.im.ui.activity.lock;

import app.im.AppConstants;
import app.im.ColorResources;
import app.im.DrawableResources;
import app.im.LayoutResources;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import ak.im.ui.activity.ActivitySupport;
import ak.im.ui.activity.BaseFragment;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.Log;
import im.utils.ResourceUtils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import codec.Md5Util;

import app.event.ToastEvent;

/**
 * 输入密码后 验证是不是本人
 */
public class PasswordValidationFragment extends BaseFragment {
    private EditText passwordInput;
    private TextView confirmButton;
    private View titleBar;
    private TextView backButton;
    /**
     * Holds the host's back-navigation flag from before this fragment forced it on; onDestroyView
     * writes it back.
     */
    private boolean wasCanBack;

    // 验证密码
    private boolean checkPassword() {
        // Surrounding whitespace is trimmed, so an entry made only of spaces takes the empty
        // branch.
        String password = passwordInput.getText().toString().trim();
        if (password.isEmpty()) {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(context, StringResourceIds.pwd_error_hint_2)));
            return false;
        }

        // The entry is hashed before the exact string comparison, so a match requires the
        // configured password to be stored in the same Md5Util form.
        if (!Md5Util.MD5Encode(password).equals(AppConfigManager.getInstance().getPassword())) {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(context, StringResourceIds.pwd_error_hint_1)));
            return false;
        }
        return true;
    }

    private ActivitySupport getSupportActivity() {
        // The host must implement ActivitySupport, or this cast throws ClassCastException.
        return (ActivitySupport) getActivity();
    }

    /**
     * The host must be a CanBackActivity; canGoBack and setBackEnabled both go through this cast.
     */
    private CanBackActivity getHostActivity() {
        return (CanBackActivity) getActivity();
    }

    private void initViews(View root) {
        // A clickable root consumes touches, so they do not reach views lying beneath this
        // fragment.
        root.setClickable(true);
        titleBar = root.findViewById(ResourceIds.main_head);
        backButton = (TextView) root.findViewById(ResourceIds.tv_title_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stop();
            }
        });

        confirmButton = (TextView) root.findViewById(ResourceIds.confirm_btn); // 点击确认后验证密码，成功后回传结果
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent when the check fails, and the typed text is left in place so the
                // user can correct it and retry.
                if (checkPassword()) {
                    Log.d("ValidationPasswordActivity", "password ok!");
                    setResult(Activity.RESULT_OK);
                }
            }
        });

        passwordInput = (EditText) root.findViewById(ResourceIds.old_password_input_txt);
    }

    private boolean canGoBack() {
        return getHostActivity().isCanBack();
    }

    private void updateTitleColor() {
        // The colours reflect the security state at the moment of the call; onResume and
        // refreshReceiver call this again so the title follows later changes.
        if (AKeyManager.isSecurity()) {
            titleBar.setBackgroundColor(getResources().getColor(ColorResources.sec_title_unpress));
            backButton.setBackgroundResource(DrawableResources.sec_title_selector);
        } else {
            titleBar.setBackgroundColor(getResources().getColor(ColorResources.unsec_title_unpress));
            backButton.setBackgroundResource(DrawableResources.unsec_title_selector);
        }
    }

    private void setBackEnabled(boolean value) {
        getHostActivity().setCanBack(value);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This must be read before setBackEnabled(true); with the order swapped, onDestroyView
        // would always restore true instead of the host's earlier value.
        wasCanBack = canGoBack();
        setBackEnabled(true);
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflating with a null parent means the container's layout parameters are not applied to
        // the root.
        View root = inflater.inflate(LayoutResources.validation_password, null);
        initViews(root);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); // 键盘弹出时调整布局大小
        return root;
    }

    @Override
    public void onDestroyView() {
        setBackEnabled(wasCanBack);
        // Closes the soft keyboard that may have been opened for the password field while the view
        // goes away.
        getSupportActivity().getIBaseActivity().closeInput();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        Context ctx = getActivity();
        if (ctx != null) {
            // Pairs with the registration in onResume, so the receiver is active only between
            // resume and pause.
            ctx.unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitleColor();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConstants.auKeyStatusUpdateAction);
        FragmentActivity ctx = getActivity();
        if (ctx != null) {
            AkeyChatUtils.registerNewReceiver(ctx, refreshReceiver, intentFilter);
        }
    }

    public void setResult(int resultCode) {
        // FLAG_ONE_SHOT allows the pending result to be sent once; FLAG_IMMUTABLE is added only on
        // API 23 and above, where it exists.
        int flag = PendingIntent.FLAG_ONE_SHOT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag |= PendingIntent.FLAG_IMMUTABLE;
        }
        // createPendingResult routes the send to the host activity's onActivityResult with request
        // code 150 and the given result code, for example RESULT_OK, which is -1.
        PendingIntent p = getActivity().createPendingResult(150,
                new Intent(),
                flag);
        try {
            p.send(resultCode);
        } catch (PendingIntent.CanceledException canceledException) {
            canceledException.printStackTrace();
        }
    }

    public void stop() {
        // Removes this fragment in a separately committed transaction on the manager that holds
        // it.
        new FragmentSwitcher(getFragmentManager()).stopFrame(this);
    }

    /**
     * Registered in onResume and unregistered in onPause; only the key-status action triggers a
     * recolour.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AppConstants.auKeyStatusUpdateAction.equals(action)) {
                updateTitleColor();
            }
        }
    };
}
