/*
 * Holds one member record whose six string fields Gson fills from JSON keys of the same names, and
 * carries it between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * move the fields in one fixed sequence, and CREATOR calls that constructor to rebuild instances.
 * Getters and setters give plain access to every field.
 */
package ak.im.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BoxTalkMember implements Parcelable {
    /**
     * The Parcelable contract requires this; Android uses it to rebuild single instances and
     * arrays of this class when unparcelling.
     */
    public static final Creator<BoxTalkMember> CREATOR = new Creator<BoxTalkMember>() {
        @Override
        public BoxTalkMember createFromParcel(Parcel source) {
            return new BoxTalkMember(source);
        }

        @Override
        public BoxTalkMember[] newArray(int size) {
            return new BoxTalkMember[size];
        }
    };
    /**
     * Each SerializedName key matches its field name, so Gson maps JSON keys one to one and leaves
     * fields for absent keys null.
     */
    @SerializedName("username")
    private String username;
    @SerializedName("akeyid")
    private String akeyid;
    @SerializedName("register_type")
    private String register_type;
    @SerializedName("creationdate")
    private String creationdate;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("photo_thumb_url")
    private String photo_thumb_url;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing the order on one
     * side without the other would put values into the wrong fields.
     */
    protected BoxTalkMember(Parcel in) {
        this.username = in.readString();
        this.akeyid = in.readString();
        this.register_type = in.readString();
        this.creationdate = in.readString();
        this.nickname = in.readString();
        this.photo_thumb_url = in.readString();
    }

    public String getAkeyid() {
        return akeyid;
    }

    public static Creator<BoxTalkMember> getCREATOR() {
        return CREATOR;
    }

    public String getCreationdate() {
        return creationdate;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhoto_thumb_url() {
        return photo_thumb_url;
    }

    public String getRegister_type() {
        return register_type;
    }

    public String getUsername() {
        return username;
    }

    public void setAkeyid(String akeyid) {
        this.akeyid = akeyid;
    }

    public void setCreationdate(String creationdate) {
        this.creationdate = creationdate;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhoto_thumb_url(String photo_thumb_url) {
        this.photo_thumb_url = photo_thumb_url;
    }

    public void setRegister_type(String register_type) {
        this.register_type = register_type;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are allowed here, and readString in the constructor returns them as null
        // again.
        dest.writeString(this.username);
        dest.writeString(this.akeyid);
        dest.writeString(this.register_type);
        dest.writeString(this.creationdate);
        dest.writeString(this.nickname);
        dest.writeString(this.photo_thumb_url);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no special objects such as file descriptors.
        return 0;
    }
}
