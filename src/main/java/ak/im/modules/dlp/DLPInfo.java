/*
 * Holds one DLP record: a level name plus device, area and user name lists. The record is read
 * from JSON under the same snake_case keys by both fastjson and Gson, and passed between Android
 * components as a Parcelable. All four fields are nullable and have plain getters and setters.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, and the
 * platform rebuilds instances through CREATOR.
 */
package ak.im.modules.dlp;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Both annotation sets name the same JSON keys, so the same payload maps onto the same fields
 * whichever of fastjson or Gson parses it.
 */
public final class DLPInfo implements Parcelable {


    /**
     * 密级
     */
    @JSONField(name = "confidentiality_level")
    @SerializedName("confidentiality_level")
    private String levelName;

    /**
     * 设备列表
     */
    @JSONField(name = "access_device_type_list")
    @SerializedName("access_device_type_list")
    private List<String> devicesNameList;

    /**
     * 地域列表
     */
    @JSONField(name = "access_area_list")
    @SerializedName("access_area_list")
    private List<String> areaNameList;

    /**
     * 用户列表
     */
    @JSONField(name = "access_user_list")
    @SerializedName("access_user_list")
    private List<String> accessUserNameList;

    @Nullable
    public List<String> getAccessUserNameList() {
        return accessUserNameList;
    }

    @Nullable
    public final List<String> getAreaNameList() {
        return areaNameList;
    }

    @Nullable
    public final List<String> getDevicesNameList() {
        return devicesNameList;
    }

    @Nullable
    public final String getLevelName() {
        return levelName;
    }

    public void setAccessUserNameList(List<String> l) {
        accessUserNameList = l;
    }

    public final void setAreaNameList(@Nullable List<String> areaNameList) {
        this.areaNameList = areaNameList;
    }

    public final void setDevicesNameList(@Nullable List<String> devicesNameList) {
        this.devicesNameList = devicesNameList;
    }

    public final void setLevelName(@Nullable String levelName) {
        this.levelName = levelName;
    }

    @Override
    public String toString() {
        return "DLPInfo{" +
                "levelName='" + levelName + '\'' +
                ", devicesNameList=" + devicesNameList +
                ", areaNameList=" + areaNameList +
                ", accessUserNameList=" + accessUserNameList +
                '}';
    }

    /**
     * Leaves every field null until setters or a JSON parser fill it.
     */
    public DLPInfo() {

    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is level, devices, areas, users, and the Parcel constructor reads in
        // exactly this order; changing one side without the other shifts every later field.
        dest.writeString(this.levelName);
        dest.writeStringList(this.devicesNameList);
        dest.writeStringList(this.areaNameList);
        dest.writeStringList(this.accessUserNameList);
    }

    protected DLPInfo(Parcel in) {
        this.levelName = in.readString();
        // createStringArrayList gives back null for a list written as null, so a null list stays
        // null after the round trip rather than becoming empty.
        this.devicesNameList = in.createStringArrayList();
        this.areaNameList = in.createStringArrayList();
        this.accessUserNameList = in.createStringArrayList();
    }

    public static final Parcelable.Creator<DLPInfo> CREATOR = new Parcelable.Creator<DLPInfo>() {
        @Override
        public DLPInfo createFromParcel(Parcel source) {
            return new DLPInfo(source);
        }

        @Override
        public DLPInfo[] newArray(int size) {
            return new DLPInfo[size];
        }
    };
}
