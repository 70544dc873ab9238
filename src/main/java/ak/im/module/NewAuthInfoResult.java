/*
 * Gson model of a reply whose JSON keys "code" and "message" map to returnCode and description,
 * exposed through getters only.
 */
package ak.im.module;

import com.google.gson.annotations.SerializedName;

public class NewAuthInfoResult {
    @SerializedName("code")
    private int returnCode;
    @SerializedName("message")
    private String description;

    public String getDescription() {
        return description;
    }

    public int getReturnCode() {
        return returnCode;
    }
}
