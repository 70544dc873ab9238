/*
 * Turns login outcomes into feedback on a LoginDialogView. It takes codes from a LoginErrorCode or
 * from ConnectionManager's current state and chooses a result dialog, an upgrade hint, a detailed
 * error dialog or the conflict activity. For some codes a resource string fills in when the server
 * message is empty. destroy dismisses the result dialog.
 */
package app.presenter.impl;

import ak.im.ui.activity.UserConflictActivity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.im.AppContextHolder;
import app.im.StringResourceIds;
import im.sdk.manager.ConnectionManager;
import im.utils.Log;
import im.utils.StringUtils;
import app.smack.AKLoginException;
import app.smack.LoginErrorCode;
import app.attach.LoginDialogView;
import app.contract.LoginView;

public class LoginPresenterImpl extends BasePresenter implements LoginView {
    private String tag = "ILoginPresenterImpl";
    private LoginDialogView view;

    public LoginPresenterImpl(LoginDialogView v) {
        this.view = v;
    }

    @Override
    public void checkLoginStatusAndHintIfNecessary() {
        // Only code 901 leads to any action here; any other code leaves the view untouched.
        int code = ConnectionManager.getLoginCode();
        if (code == 901) {
            String des = ConnectionManager.Companion.getInstance().getConflictHint();
            // An empty or null conflict hint is replaced by the localized fallback text, so the
            // dialog never shows a blank message.
            if(TextUtils.isEmpty(des))
                des = StringUtils.getStrByResId(StringResourceIds.your_account_is_logged_in_other_device);
            view.showLoginResultDialog(des,code);
        }
    }

    @Override
    public void destroy() {
        view.dismissLoginResultDialog();
    }

    /**
     * loginErrorInfo must not be null, because its fields are read at once. Branches are tested
     * from the top down, so the first branch that lists a code handles it.
     */
    @Override
    public boolean handleLoginResult(LoginErrorCode loginErrorInfo) {
        int loginResultCode = loginErrorInfo.code;
        String loginDes = loginErrorInfo.message;
        AKLoginException exception = loginErrorInfo.exception;
        Log.i(tag,"handleLoginResult code:" + loginResultCode +",des:" + loginDes
                + ",ak:" + (exception == null?"null":exception.toString()));
        // Example: code 403 with an empty message shows the account_lock text instead.
        if (403 == loginResultCode) {
            if (!TextUtils.isEmpty(loginDes)) {
                view.showLoginResultDialog(loginDes, loginResultCode);
            } else {
                view.showLoginResultDialog(StringUtils.getStrByResId(StringResourceIds.account_lock),loginResultCode);
            }
        } else if (12 == loginResultCode) {
            // Code 12 goes to the upgrade hint, not to a result dialog, and falls back to the
            // app_too_old text.
            if(!TextUtils.isEmpty(loginDes)) {
                view.showUpgradeHintDialog(loginDes);
            }else
                view.showUpgradeHintDialog(StringUtils.getStrByResId(StringResourceIds.app_too_old));
        } else if (902 == loginResultCode) {
            // Codes 902, 900 and 903 pass the message through unchanged, even when it is empty.
            view.showLoginResultDialog(loginDes,loginResultCode);
        } else if (900 == loginResultCode) {
            view.showLoginResultDialog(loginDes,loginResultCode);
        } else if (903 == loginResultCode) {
            view.showLoginResultDialog(loginDes,loginResultCode);
        } else if (904 == loginResultCode) {
            // Code 904 falls back to the deleted_user text when no message arrives.
            String description;
            if (!TextUtils.isEmpty(loginDes)) {
                description = loginDes;
            } else {
                description = StringUtils.getStrByResId(StringResourceIds.deleted_user);
            }
            view.showLoginResultDialog(description, loginResultCode);

        } else if (901 == loginResultCode) {
            Intent intent = new Intent();
            // view is cast to Context, so this branch needs the dialog view to be a Context or it
            // throws ClassCastException.
            intent.setClass((Context)view, UserConflictActivity.class);
            intent.putExtra("reason", 901);
            intent.putExtra("description", loginDes);
            // NEW_TASK is needed because the activity is started from the application context.
            // SINGLE_TOP reuses the activity if it is already on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            AppContextHolder.get().startActivity(intent);
        }else if (31 == loginResultCode
                || 32 == loginResultCode
                || (loginResultCode <= 67
                && loginResultCode >= 64)) {
            // The range is inclusive: 64 and 67 match, 63 and 68 do not.
            view.showLoginResultDialog(loginDes,loginResultCode);
        } else if (401 == loginResultCode) {
            // With code 401 and an empty message, nothing is shown.
            if(!TextUtils.isEmpty(loginDes))
                view.showLoginResultDialog(loginDes,loginResultCode);
        } else if (4 == loginResultCode
                || 8 == loginResultCode) {
            // Codes 4 and 8 hand the exception to the view for a detailed error display.
            view.showLoginResultDialogHasDetailErrorInfo(exception, loginResultCode);
        }else if(65538==loginResultCode){
            view.showLoginResultDialog(loginDes,loginResultCode);
        }else if(
                441==loginResultCode
                        |814==loginResultCode
                        |815==loginResultCode
                        |816==loginResultCode
                        |LoginErrorCode.isLoginNeedMainDev(loginResultCode)
                        |1001==loginResultCode
                        |28==loginResultCode
                        |1004==loginResultCode
                        |LoginErrorCode.isDeactivateAccountWithRecovery(loginResultCode)
                        |LoginErrorCode.isLoginConflictNew(loginResultCode)
                        |45 ==loginResultCode
                        |47==loginResultCode
                        ){
            // The condition joins its checks with the non-short-circuit |, so all three
            // LoginErrorCode helpers run on every call that reaches it. Any true term shows the
            // message as it is.
            view.showLoginResultDialog(loginDes,loginResultCode);
        }
        // Returns true for every code, including codes that no branch handles, which show nothing.
        return true;
    }


}
