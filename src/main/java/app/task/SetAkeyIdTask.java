/*
 * Changes the current user's akey id on the server and reports success or the server's error to a
 * ResultCallback. doInBackground edits the cached user, sends it, and either stores it with the
 * returned version code or rolls the id back; errorCallback fills errorCode and errorInfo for
 * onPostExecute to pass on.
 */
package app.task;

import ak.im.module.User;
import im.sdk.manager.UserManager;
import app.callback.ResultCallback;
import app.ui.callback.ErrorInfoListener;

import android.content.Context;
import android.os.AsyncTask;

import com.asim.protobuf.Akeychat;

/**
 * akeyid设置任务
 */
public class SetAkeyIdTask extends AsyncTask<Void,Integer,Boolean>{

    private ResultCallback listener;
    private String akeyId;
    private Akeychat.UserPublicSetResponse response;
    private ErrorInfoListener errorCallback;
    private int errorCode =  0;
    private String errorInfo = "";

    public SetAkeyIdTask(String jid,String akeyId,Context context,ResultCallback listener){
        this.akeyId = akeyId;
        this.listener = listener;
        // Passed to updateUserPublicInfo, which can report a status and message through it;
        // onPostExecute hands these to fail.
        this.errorCallback = new ErrorInfoListener() {
            @Override
            public void setErrorInfo(int status, String errorInfo) {
                errorCode = status;
                SetAkeyIdTask.this.errorInfo = errorInfo;
            }
        };
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Thread.currentThread().setName("set-ak-id-task");
        User user = UserManager.getInstance().getUserMe();
        String oldAkeyId = user.getAkeyId();
        // Set on the shared user object before sending so the request carries it; the old id is
        // kept to undo the change on failure.
        user.setAkeyId(akeyId);
        //与服务器交互，提交修改
        response = UserManager.getInstance().updateUserPublicInfo(user,
                17, errorCallback);

        if(response!=null){
            //修改成功,保存变化
            user.setVersionCode(response.getVersioncode());
            UserManager.getInstance().setUserMe(user);
            return true;
        }else {
            //修改失败
            user.setAkeyId(oldAkeyId);
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if(result)
            listener.success();
        else
            listener.fail(errorCode,errorInfo);
    }
}
