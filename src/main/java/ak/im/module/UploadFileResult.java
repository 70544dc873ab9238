/*
 * Carries the result of one file upload as Gson maps it from the "name", "size" and "error" keys,
 * plus a completeLink field.
 */
package ak.im.module;

import com.google.gson.annotations.SerializedName;

public class UploadFileResult {
    @SerializedName("name")
    private String mName;
    /**
     * Stays -1 until a size is set, so an absent size can be told apart from a real size of 0.
     */
    @SerializedName("size")
    private long mSize = -1;
    @SerializedName("error")
    private String mError;
    private String completeLink;

    public String getCompleteLink() {
        return completeLink;
    }

    public String getmError() {
        return mError;
    }

    public String getmName() {
        return mName;
    }

    public long getmSize() {
        return mSize;
    }

    public void setCompleteLink(String completeLink) {
        this.completeLink = completeLink;
    }

    public void setmError(String mError) {
        this.mError = mError;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public void setmSize(long mSize) {
        this.mSize = mSize;
    }

    @Override
    public String toString() {
        return "UploadFileResult{" +
                "mName='" + mName + '\'' +
                ", mSize=" + mSize +
                ", mError='" + mError + '\'' +
                ", completeLink='" + completeLink + '\'' +
                '}';
    }
}
