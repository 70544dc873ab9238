/*
 * Login failure that carries an error code, a description and optional ban details (a reason plus
 * lock start and end times), along with public mutable fields for an original error code, a times
 * counter and an input code. getStr turns the ban details into display text made of localized
 * label lines.
 */
package app.smack;

import app.im.AppContextHolder;
import app.im.StringResourceIds;
import im.utils.DateUtil;
import im.utils.ResourceUtils;

import android.text.TextUtils;

import org.jivesoftware.smack.SmackException;

public class AKLoginException extends SmackException {
    public AKLoginException(int errorCode, String des) {
        super(des);
        this.errorCode = errorCode;
        this.des = des;
    }

    public AKLoginException(int errorCode, String des, String remark) {
        super(des);
        this.errorCode = errorCode;
        this.des = des;
        this.remark = remark;
    }

    public AKLoginException(int errorCode, String des, long lockstarttime, long lockendtime, String remark) {
        super(des);
        this.errorCode = errorCode;
        this.des = des;
        this.remark = remark;
        this.lockendtime = lockendtime;
        this.lockstarttime = lockstarttime;
    }

    /**
     * Builds up to three lines for the reason, the ban start and the ban end. It skips an empty
     * remark and any lock time of 0, and each line starts with a label from string resources
     * followed by a full-width colon. The trailing newline is cut, so a remark and an end time
     * alone give two lines, and no details give an empty result.
     */
    public static String getStr(AKLoginException e) {
        String remark = e.remark;
        long lockendtime =  e.lockendtime;
        long lockstarttime = e.lockstarttime;

        StringBuilder stb = new StringBuilder();
        //封禁原因
        if (!TextUtils.isEmpty(remark)){
            stb.append(ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.ban_reason)+"：");
            stb.append(remark);
            stb.append("\n");
        }

        //封禁时间段
        String start = "", end = "";
        if (lockstarttime != 0){
            stb.append(ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.ban_time)+"：");
            start = DateUtil.longToString(lockstarttime);
            stb.append(start);
            stb.append("\n");
        }
        if (lockendtime != 0){
            stb.append(ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.unban_time)+"："); //解封时间
            end = DateUtil.longToString(lockendtime);
            stb.append(end);
            stb.append("\n");
        }


        if (stb.length() > 0) {
            return stb.substring(0, stb.length() - 1);
        }
        return "";
    }

    public String des;
    /**
     * Starts at 0 and changes only through the setter, separately from the errorCode given to the
     * constructors.
     */
    public int origErrorCode = 0;

    public int getOrigErrorCode() {
        return origErrorCode;
    }

    public void setOrigErrorCode(int origErrorCode){
        this.origErrorCode = origErrorCode;
    }

    public int errorCode;
    public String remark;
    public long lockstarttime;
    public long lockendtime;
    /**
     * times starts at -1 and codeInput starts empty, and no constructor sets either one.
     */
    public int times = -1;
    public String codeInput = "";

    @Override
    public String toString() {
        return "AKLoginException{" + "des='" + des + '\'' + ", origErrorCode=" + origErrorCode + ", errorCode=" + errorCode + ", remark='" + remark + '\'' + ", " +
                "lockstarttime=" + lockstarttime + ", lockendtime=" + lockendtime + ", times=" + times + ", codeInput='" + codeInput + '\'' + '}';
    }
}
