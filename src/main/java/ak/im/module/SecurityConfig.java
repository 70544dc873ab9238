/*
 * Holds a user's security settings: secure-mode passcode, auto-close, key scanning, hiding of the
 * secure-mode switch, lock mode and pattern unlock code, plus a flag that defaults to false.
 * uploadConfig runs a BaseTask that asks UserManager to send properties to the server for the
 * given key, then passes true or false to the callback. None of this object's own fields are
 * handed to the task, only the key.
 */
package ak.im.module;

import im.sdk.manager.UserManager;

import app.callback.OnResultCallback;
import app.task.BaseTask;

public class SecurityConfig {
    private String secModePasscode;
    private boolean autoClose;
    private boolean isScanABKey;
    private boolean isSecModeSwitchHide;
    private int lockMode;
    private String patternUnlockCode;
    /**
     * Starts false until setConstraintUnSec changes it.
     */
    private boolean mConstraintUnSec=false;

    public boolean isSecModeSwitchHide() {
        return isSecModeSwitchHide;
    }

    public boolean isScanABKey() {
        return isScanABKey;
    }

    public String getSecModePasscode() { return secModePasscode;}

    public void setSecModePasscode(String secModePasscode) { this.secModePasscode = secModePasscode;}

    public boolean isAutoClose() {
        return autoClose;
    }

    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    public void setSecModeSwitchHide(boolean secModeSwitchHide) {
        isSecModeSwitchHide = secModeSwitchHide;
    }

    public void setScanABKey(boolean scanABKey) {
        isScanABKey = scanABKey;
    }

    public int getLockMode() {
        return lockMode;
    }
    public String getPatternUnlockCode() {
        return patternUnlockCode;
    }


    public void setConstraintUnSec(boolean mConstraintUnSec) {
        this.mConstraintUnSec = mConstraintUnSec;
    }

    public boolean isConstraintUnSec() {
        return mConstraintUnSec;
    }

    public void setLockMode(int lockMode) {

        this.lockMode = lockMode;
    }

    public void setPatternUnlockCode(String patternUnlockCode) {
        this.patternUnlockCode = patternUnlockCode;
    }

    @Override
    public String toString() {
        return "SecurityConfig{" +
                "secModePasscode='" + secModePasscode + '\'' +
                ", autoClose=" + autoClose +
                ", isScanABKey=" + isScanABKey +
                ", isSecModeSwitchHide=" + isSecModeSwitchHide +
                ", lockMode=" + lockMode +
                ", patternUnlockCode='" + patternUnlockCode + '\'' +
                ", mConstraintUnSec=" + mConstraintUnSec +
                '}';
    }

    /**
     * Each call builds a new task, so concurrent uploads each report to their own listener.
     */
    public void uploadConfig(OnResultCallback listener,String key){
        UploadConfigThread thread=new UploadConfigThread(listener, key);
        // The empty argument array is never read; the key travels in the task's field.
        thread.exec(new String[0]);
    }

    private static final String TAG = "SecurityConfig";
    /**
     * Inner class, so each task keeps a reference to the SecurityConfig that created it.
     */
    private class UploadConfigThread extends BaseTask {
        private OnResultCallback mListener;
        private String key;

        public UploadConfigThread(OnResultCallback listener, String key) {
            this.key=key;
            mListener = listener;
        }

        /**
         * BaseTask calls this untyped form; it casts the arguments and forwards to the typed
         * overload below.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return doInBackground((String[]) params);
        }

        /**
         * Casts the untyped result to Boolean and forwards to the typed overload.
         */
        @Override
        protected void onPostExecute(Object result) {
            onPostExecute((Boolean) result);
        }

        protected Boolean doInBackground(String... strings) {
            // True only when the server call returns exactly "success"; with the literal on the
            // left, a null reply gives false instead of an exception.
            return "success".equals(UserManager.getInstance().setMyPropertiesToServer(key));
        }

        /**
         * A null listener is allowed; the result is simply dropped.
         */
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if(mListener!=null){
                mListener.onResult(result);
            }
        }
    }
}
