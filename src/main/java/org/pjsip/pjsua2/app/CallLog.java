package org.pjsip.pjsua2.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Record of one SIP/VoIP call as stored in a message's content: caller, callee, duration in
 * seconds, the status code of how it ended, whether it was connected, and whether it was a video
 * call. Stored as JSON; loads reads it back.
 */
public class CallLog implements Parcelable {
    private static final String KEY_CALLER = "caller";
    private static final String KEY_CALLEE = "callee";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_STATUS_CODE = "status_code";
    private static final String KEY_GO_THROUGH = "go_through";
    private static final String KEY_VIDEO = "video";

    private String caller;
    private String callee;
    private long duration;
    private int statusCode;
    private boolean goThrough;
    private boolean video;

    private CallLog() {
    }

    /**
     * Parses a stored record. Returns null when the text is not a JSON object.
     */
    public static CallLog loads(String json) {
        JSONObject obj;
        try {
            obj = JSON.parseObject(json);
        } catch (Exception e) {
            return null;
        }
        if (obj == null) {
            return null;
        }
        CallLog log = new CallLog();
        log.caller = obj.getString(KEY_CALLER);
        log.callee = obj.getString(KEY_CALLEE);
        log.duration = obj.getLongValue(KEY_DURATION);
        log.statusCode = obj.getIntValue(KEY_STATUS_CODE);
        log.goThrough = obj.getBooleanValue(KEY_GO_THROUGH);
        log.video = obj.getBooleanValue(KEY_VIDEO);
        return log;
    }

    /**
     * The record as JSON, in the form loads reads.
     */
    public String dumps() {
        JSONObject obj = new JSONObject();
        obj.put(KEY_CALLER, caller);
        obj.put(KEY_CALLEE, callee);
        obj.put(KEY_DURATION, duration);
        obj.put(KEY_STATUS_CODE, statusCode);
        obj.put(KEY_GO_THROUGH, goThrough);
        obj.put(KEY_VIDEO, video);
        return obj.toJSONString();
    }

    public long getDuration() {
        return duration;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isGoThrough() {
        return goThrough;
    }

    public boolean isVideo() {
        return video;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(caller);
        dest.writeString(callee);
        dest.writeLong(duration);
        dest.writeInt(statusCode);
        dest.writeByte((byte) (goThrough ? 1 : 0));
        dest.writeByte((byte) (video ? 1 : 0));
    }

    public static final Creator<CallLog> CREATOR = new Creator<CallLog>() {
        @Override
        public CallLog createFromParcel(Parcel in) {
            CallLog log = new CallLog();
            log.caller = in.readString();
            log.callee = in.readString();
            log.duration = in.readLong();
            log.statusCode = in.readInt();
            log.goThrough = in.readByte() != 0;
            log.video = in.readByte() != 0;
            return log;
        }

        @Override
        public CallLog[] newArray(int size) {
            return new CallLog[size];
        }
    };
}
