/*
 * Gson model that holds only the return_code value of a reply about uploading logs.
 */
package ak.im.module;

import com.google.gson.annotations.SerializedName;

public class NotifyLogUploadResultBean {
    @SerializedName("return_code")
    public int returnCode;
}
