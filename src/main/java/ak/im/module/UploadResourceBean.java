/*
 * Holds the fid, url, publicUrl and count of an uploaded resource, mapped by Gson onto prefixed
 * fields with plain getters and setters.
 */
package ak.im.module;

import com.google.gson.annotations.SerializedName;

public class UploadResourceBean {
    @SerializedName("fid")
    private String mFid;
    @SerializedName("url")
    private String mUrl;
    @SerializedName("publicUrl")
    private String mPublicUrl;
    /**
     * The count is kept as a String, so callers must parse it before using it as a number.
     */
    @SerializedName("count")
    private String mCount;

    public String getmCount() {
        return mCount;
    }

    public String getmFid() {
        return mFid;
    }

    public String getmPublicUrl() {
        return mPublicUrl;
    }

    public String getmUrl() {
        return mUrl;
    }

    public void setmCount(String mCount) {
        this.mCount = mCount;
    }

    public void setmFid(String mFid) {
        this.mFid = mFid;
    }

    public void setmPublicUrl(String mPublicUrl) {
        this.mPublicUrl = mPublicUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    @Override
    public String toString() {
        return "UploadResourceBean{" +
                "mFid='" + mFid + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mPublicUrl='" + mPublicUrl + '\'' +
                ", mCount='" + mCount + '\'' +
                '}';
    }
}
