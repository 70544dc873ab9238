/*
 * Describes one device entry: name, timestamp, IP, master and online flags, app version and device
 * id. It implements Parcelable so it can be passed between Android components, and writeToParcel
 * and the Parcel constructor must handle the fields in exactly the same order. Display helpers
 * derive a fallback name from the id and format the timestamp with a date format resource.
 */
package ak.im.module;

import app.im.AppContextHolder;
import app.im.StringResourceIds;
import im.utils.ResourceUtils;
import im.utils.TimeUtils;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Date;

public class DeviceBean implements Parcelable {
    String deviceName;
    /**
     * Epoch milliseconds; getTime returns it raw and getDeviceTime returns it formatted.
     */
    long deviceTime;
    String deviceIp;
    boolean isMaster;
    String appVersion;
    boolean isOnline;
    String deviceId;

    public DeviceBean(String deviceName, long deviceTime, String deviceIp, boolean isMaster,
                      String appVersion, boolean isOnline,
                      String deviceId) {
        this.deviceName = deviceName;
        this.deviceTime = deviceTime;
        this.deviceIp = deviceIp;
        this.isMaster = isMaster;
        this.appVersion = appVersion;
        this.isOnline = isOnline;
        this.deviceId = deviceId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    /**
     * Falls back to the part of deviceId before its first dot when the name is empty. For example,
     * an empty name with id "phone.abc" gives "phone". With no dot in the id, the empty or null
     * name itself is returned.
     */
    public String getDeviceName() {
        if (TextUtils.isEmpty(deviceName)){
            if (!TextUtils.isEmpty(deviceId) && deviceId.contains(".")){
                return deviceId.split("\\.")[0];
            }
        }
        return deviceName;
    }

    public String getDeviceTime() {
        // Formats with the date_format string resource; any failure, such as a missing context or
        // resource, is printed and yields "" instead of throwing.
        try {
            return TimeUtils.date2Str(new Date(deviceTime), ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.date_format));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return "";
    }

    public long getTime(){
        return deviceTime;
    }

    public boolean isMaster() {
        return isMaster;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceTime(long deviceTime) {
        this.deviceTime = deviceTime;
    }

    public void setMaster(boolean master) {
        isMaster = master;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceName);
        dest.writeLong(this.deviceTime);
        dest.writeString(this.deviceIp);
        // Booleans are stored as a byte, 1 or 0, and read back as nonzero meaning true.
        dest.writeByte(this.isMaster ? (byte) 1 : (byte) 0);
        dest.writeString(this.appVersion);
        dest.writeByte(this.isOnline ? (byte) 1 : (byte) 0);
        dest.writeString(this.deviceId);
    }

    /**
     * Reads fields in the same order writeToParcel writes them; changing one side without the
     * other corrupts every later field.
     */
    protected DeviceBean(Parcel in) {
        this.deviceName = in.readString();
        this.deviceTime = in.readLong();
        this.deviceIp = in.readString();
        this.isMaster = in.readByte() != 0;
        this.appVersion = in.readString();
        this.isOnline = in.readByte() != 0;
        this.deviceId = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR so the framework can rebuild instances from a
     * Parcel.
     */
    public static final Parcelable.Creator<DeviceBean> CREATOR = new Parcelable.Creator<DeviceBean>() {
        @Override
        public DeviceBean createFromParcel(Parcel source) {
            return new DeviceBean(source);
        }

        @Override
        public DeviceBean[] newArray(int size) {
            return new DeviceBean[size];
        }
    };
}
