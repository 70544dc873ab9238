/*
 * Holds the common envelope of a network reply, filled by Gson through the field names and
 * alternates below. It carries a return code, where 0 means success, a description, an SMS code
 * and an optional params object.
 */
package api;

import im.utils.AkeyChatUtils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.annotations.SerializedName;

/**
 * 网络请求返回 解析实体
 */

public class ApiResponse {

    @SerializedName(value = "description", alternate = {"msg"})
    private String mDescription;

    /**
     * When none of these keys is present, the code stays 0, which getDescription treats as
     * success.
     */
    @SerializedName(alternate = {"return_code", "RETURN_CODE", "ret"}, value = "mReturnCode")
    private int mReturnCode;

    @SerializedName("smscode")
    private int sMsCode = -1;

    @SerializedName("params")
    private JSONObject mParams;

    public String getDescription() {
        String description = "";
        // For a failure code, a local message looked up from the code and the params as JSON text
        // takes priority over the server text. Only when that lookup is empty does the server
        // description come back, or an empty string if it is null.
        if (mReturnCode != 0) {    // 0是成功
            String alternate = AkeyChatUtils.getLocalErrorByReturnCode(mReturnCode, mParams == null ? "" : mParams.toJSONString());
            if (!TextUtils.isEmpty(alternate)) {
                description = alternate;

                return description;
            }
        }

        if (mDescription != null) {
            description = mDescription;
        }

        return description;
    }

    public int getReturnCode() {
        return mReturnCode;
    }

    public JSONObject getmParams() {
        return mParams;
    }

    public int getsMsCode() {
        return sMsCode;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setReturnCode(int returnCode) {
        mReturnCode = returnCode;
    }

    public void setmParams(JSONObject params) {
        mParams = params;
    }

    public void setsMsCode(int sMsCode) {
        this.sMsCode = sMsCode;
    }
}
