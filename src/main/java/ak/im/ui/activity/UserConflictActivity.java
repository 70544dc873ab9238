/*
 * Runs the exit flow after the server ends the session, choosing a dialog and an exit code from
 * the intent's "reason" and "description" extras. onResume clears the saved password, disconnects
 * if connected, then either shows a confirmation dialog whose button starts the exit or starts it
 * at once. startExitThread lets only the first request through. It applies account changes for the
 * code (17 deletes the first account, 18 and 19 clear its password) and starts a
 * SecurityExitThread. A non-null dialog marks the flow as already set up on later resumes.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import app.im.StringResources;
import app.im.StyleResources;
import ak.im.module.AccountInfo;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ConnectionManager;
import im.utils.Log;
import im.utils.ResourceUtils;
import ak.view.AKeyDialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.callback.SecurityExitThread;

import com.asim.protobuf.Akeychat;

/**
 * 会话被终止（冲突、注销等）后的退出流程
 */
public class UserConflictActivity extends ActivitySupport {
    private String description = null;
    private boolean needRestart = false;
    /**
     * Built in onResume for the generic reasons and replaced by whichever thread startExitThread
     * actually starts.
     */
    private SecurityExitThread exitThread;
    /**
     * 防止重入
     * 仅允许走一次退出流程，避免重复应用状态、重复启动退出线程/对话框。
     */
    private volatile boolean exitStarted = false;
    private AKeyDialog dialog;

    /**
     * Cancel reasons start code 3, which applyExitAccountState ignores, and force a restart
     * regardless of the intent extra.
     */
    private void onCancelConfirmClick(View v) {
        startExitThread(3, new SecurityExitThread(this,3,false,true));
        dialog.dismiss();
    }

    /**
     * Passing 18 clears the first account's saved password, while the thread itself runs with code
     * 3 and the intent's restart flag.
     */
    private void onWrongPasswordConfirm(View v) {
        startExitThread(18, new SecurityExitThread(this,3,false,needRestart));
        dialog.dismiss();
    }

    /**
     * someValue comes from mapExitType and the thread is the one prepared in onResume.
     */
    private void onExitConfirmClick(int someValue,View v) {
        startExitThread(someValue,exitThread);
        dialog.dismiss();
    }

    /**
     * 17 resets user info, clears the phone and login key and deletes the first saved account. 18
     * and 19 keep that account but store it again with an empty password. Any other code changes
     * nothing.
     */
    private void applyExitAccountState(int someValue){
        AppConfigManager manager = AppConfigManager.getInstance();
        if(17 == someValue) {
            manager.resetUserInfoForExist();
            manager.clearPhoneAndLoginKey();
            if(manager.getAccountInfos() != null && manager.getAccountInfos().size() > 0) {
                AccountInfo accountInfo = manager.getAccountInfos().get(0);
                manager.deleteAccount(accountInfo);
            }
        } else if(18 == someValue || 19 == someValue) {
            //keep the account but clear its saved password.
            if (manager.getAccountInfos() != null && manager.getAccountInfos().size() > 0) {
                AccountInfo accountInfo = manager.getAccountInfos().get(0);
                accountInfo.setPwd("");
                manager.addAccount(accountInfo, true);
            }
        }
    }

    /**
     * Only 18 is remapped, to 3. Example: type 3 gives exitCode 18; with a description the dialog
     * passes 3, so applyExitAccountState skips the password clearing that startExitThread(18)
     * would do.
     */
    private int mapExitType(int someValue) {
        if (someValue == 18) {
            return 3;
        }
        return someValue;
    }

    /**
     * A null thread returns before the flag is set, so a later request can still start the exit.
     */
    private void startExitThread(int someValue, SecurityExitThread thread) {
        if (thread == null) {
            Log.w("UserConflictActivity", "startSecurityExitThread exitThread is null");
            return;
        }
        if (exitStarted) {
            Log.i("UserConflictActivity", "exit already started, ignore duplicate request");
            return;
        }
        // The flag is set before the account changes and the thread start, so a second click or
        // resume in between is ignored.
        exitStarted = true;
        applyExitAccountState(someValue);
        exitThread = thread;
        exitThread.start();
    }

    @Override
    public void finish() {
        super.finish();
        // 关闭activityd的过渡动画
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives the activity a see-through look so only the dialog shows over the previous screen.
        setTheme(StyleResources.Transparent);
    }

    @Override
    protected void onDestroy() {
        // Any open dialog is dismissed so it does not outlive the activity; a failure to dismiss
        // is logged and the reference cleared anyway.
        super.onDestroy();
        Log.i("UserConflictActivity","conflictActivity ondestroy");
        if(dialog != null) {
            try {
                if(dialog.isShowing()) {
                    dialog.dismiss();
                }
            }catch(Exception e) {
                Log.w("UserConflictActivity", "dismiss alert failed:" + e.getMessage());
            }
            dialog = null;
        }
        if (AKApplication.isCoreServiceRunning()) {
            // the service will take responsibility for normal app kill process flow
            Log.i("UserConflictActivity", "core service is running, it will be responsible for process killing");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        description = intent.getStringExtra("description");
        // A dialog that already exists means this flow ran on an earlier resume, so returning to
        // the foreground does not repeat it.
        if(dialog != null) {
            return;
        }
        // wipe the saved password
        AppConfigManager.getInstance().clearPwdInSharedPref();

        if(ConnectionManager.Companion.getInstance().isEffective()) {
            ConnectionManager.Companion.getInstance().disconnect("UserConflictActivity");
        }

        String reason = intent.getStringExtra("reason");
        needRestart = intent.getBooleanExtra("need_restart", false);

        // For cancel reasons, a non-empty remark gives a titled dialog that appends the remark to
        // a reason label; otherwise the description is shown as a tip.
        if(Akeychat.SessionEndReason.APPCANCEL.name().equals(reason) ||
                Akeychat.SessionEndReason.OSSCANCEL.name().equals(reason)) {
            dialog = new AKeyDialog(this);
            if(!TextUtils.isEmpty(intent.getStringExtra("remark"))){
                dialog.setTitle(intent.getStringExtra("description"));
                dialog.setMessage(ResourceUtils.getString(context,StringResources.cancel_commit_reason)+": " +intent.getStringExtra("remark"));
            }else{
                dialog.setTip(intent.getStringExtra("description"));
            }
            dialog.setPositiveButton(ResourceUtils.getString(context,StringResources.know), UserConflictActivity.this::onCancelConfirmClick);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else if(Akeychat.SessionEndReason.MANYWRONGPASSWORD.name().equals(reason)) {
            dialog = new AKeyDialog(this);
            dialog.setTitle(AKApplication.getAppName());
            dialog.setMessage(description);
            dialog.setPositiveButton(ResourceUtils.getString(context,StringResources.know), UserConflictActivity.this::onWrongPasswordConfirm);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {

            // The type starts at 2 and becomes 1 with a description. Device-cancel reasons give 3;
            // KICK or PASSWORDCHANGE with a description give 4. MAINDEVICEKICK, BACKGROUNDKICK and
            // USERDELETE then override any of these with 0. Example: KICK with a description gives
            // 4, which maps to exit code 19.
            int type = 2;
            if(!TextUtils.isEmpty(description) && description.length() > 0){
                type = 1;
            }
            if(Akeychat.SessionEndReason.TRUSTDEVICECANCEL.name().equals(reason)
                    ||Akeychat.SessionEndReason.MAINDEVICECANCEL.name().equals(reason)
                    ||Akeychat.SessionEndReason.OSSDELETETRUSTDEVICE.name().equals(reason)
                    ||Akeychat.SessionEndReason.OSSDELETEMAINDEVICE.name().equals(reason)){
                type = 3;
            }else if(Akeychat.SessionEndReason.KICK.name().equals(reason)
                    ||Akeychat.SessionEndReason.PASSWORDCHANGE.name().equals(reason)){
                if(!TextUtils.isEmpty(description))
                    type = 4;
            }
            if(Akeychat.SessionEndReason.MAINDEVICEKICK.name().equals(reason)||
              Akeychat.SessionEndReason.BACKGROUNDKICK.name().equals(reason) ||
              Akeychat.SessionEndReason.USERDELETE.name().equals(reason)){
                type = 0;
            }
            // An illegal license forces a restart whatever the intent's need_restart extra said.
            if(Akeychat.SessionEndReason.LICENSEILLEGAL.name().equals(reason)){
                needRestart = true;
            }
            Log.i("UserConflictActivity","kill reason is "+reason+",type is "+type+", needRestart is "+needRestart);

            exitThread = null;
            int exitCode;
            // Type maps to exit code 0→17, 1→3, 2→16, 3→18, 4→19; only code 17 passes true as the
            // third thread argument.
            switch (type) {
                case 0:
                    exitCode = 17;
                    exitThread = new SecurityExitThread(this, 17,true,needRestart);
                    break;
                case 1:
                    exitCode = 3;
                    exitThread = new SecurityExitThread(this, 3,false,needRestart);
                    break;
                case 2:
                    exitCode = 16;
                    exitThread = new SecurityExitThread(this, 16,false,needRestart);
                    break;
                case 3:
                    exitCode = 18;
                    exitThread = new SecurityExitThread(this, 18,false,needRestart);
                    break;
                case 4:
                    exitCode = 19;
                    exitThread = new SecurityExitThread(this, 19,false,needRestart);
                    break;
                default:
                    exitCode = 3;
                    exitThread = new SecurityExitThread(this, 3,false,needRestart);
            }

            // With a description the exit waits for the user to confirm; without one it starts
            // immediately with the unmapped code.
            if (!TextUtils.isEmpty(description)) {
                int safeType = mapExitType(exitCode);
                    dialog = new AKeyDialog(this);
                dialog.setTitle(AKApplication.getAppName());
                dialog.setMessage(description);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setPositiveButton(ResourceUtils.getString(context,StringResources.know), (view) -> onExitConfirmClick(safeType, view));
                dialog.show();
            } else {
                startExitThread(exitCode, exitThread);
            }
        }
    }

}
