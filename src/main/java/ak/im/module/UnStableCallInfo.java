/*
 * Carries one call-state change as three strings, the peer's JID, the state and the chat id, so it
 * can be put into intents as a Parcelable.
 */
package ak.im.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A state change of a secret-chat call, sent in intents: the peer's JID, the call state and the
 * secret chat's id.
 */
public class UnStableCallInfo implements Parcelable {

    private final String JID;
    private final String state;
    private final String unStableChatID;

    public UnStableCallInfo(String JID, String state, String unStableChatID) {
        this.JID = JID;
        this.state = state;
        this.unStableChatID = unStableChatID;
    }

    /**
     * Reads the strings in the order writeToParcel writes them. Changing one order without the
     * other shifts every field.
     */
    protected UnStableCallInfo(Parcel in) {
        JID = in.readString();
        state = in.readString();
        unStableChatID = in.readString();
    }

    public String getJID() {
        return JID;
    }

    public String getState() {
        return state;
    }

    public String getUnStableChatID() {
        return unStableChatID;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JID);
        dest.writeString(state);
        dest.writeString(unStableChatID);
    }

    @Override
    public int describeContents() {
        // No file descriptors among the fields, so no content flags are reported.
        return 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild the object from a Parcel. newArray only
     * allocates, leaving null slots.
     */
    public static final Creator<UnStableCallInfo> CREATOR = new Creator<UnStableCallInfo>() {
        @Override
        public UnStableCallInfo createFromParcel(Parcel in) {
            return new UnStableCallInfo(in);
        }

        @Override
        public UnStableCallInfo[] newArray(int size) {
            return new UnStableCallInfo[size];
        }
    };
}
