/*
 * Holds the name and icon URLs of a third-party app and turns them into JSON and back with
 * fastjson, while the Gson annotations map the same keys. parseData and getJsonData share the key
 * constants, so JSON written by getJsonData can be read back by parseData.
 */
package ak.im.module;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.annotations.SerializedName;

public class ThirdAppInfo {
    public static final String RETURN_CODE = "return_code";
    public static final String APP_NAME = "app_name";
    public static final String ICON_URL = "icon_url";
    public static final String SMALL_ICON_URL = "small_icon_url";
    /**
     * The Gson names reuse the constants that parseData and getJsonData read and write, so both
     * JSON paths agree on keys.
     */
    @SerializedName(RETURN_CODE)
    int returnCode;
    @SerializedName(APP_NAME)
    String appName;
    @SerializedName(ICON_URL)
    String appLogo;
    @SerializedName(SMALL_ICON_URL)
    String smallAppLogo;

    /**
     * Returns null for empty input, for text fastjson cannot parse (the exception is printed and
     * swallowed) and for input that parses to null; only the three string fields are read, so
     * returnCode stays 0.
     */
    public static ThirdAppInfo parseData(String data){
        if (TextUtils.isEmpty(data))
            return null;
        JSONObject json= null;
        try {
            json = JSON.parseObject(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (json==null)
            return null;
        ThirdAppInfo thirdAppInfo=new ThirdAppInfo();
        thirdAppInfo.appName=json.getString(APP_NAME);
        thirdAppInfo.appLogo=json.getString(ICON_URL);
        thirdAppInfo.smallAppLogo=json.getString(SMALL_ICON_URL);
        return thirdAppInfo;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public String getAppName() {
        return appName;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getSmallAppLogo() {
        return smallAppLogo;
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public void setSmallAppLogo(String smallAppLogo) {
        this.smallAppLogo = smallAppLogo;
    }

    @Override
    public String toString() {
        return "ThirdAppInfo{" +
                "returnCode=" + returnCode +
                ", appName='" + appName + '\'' +
                ", appLogo='" + appLogo + '\'' +
                ", smallAppLogo='" + smallAppLogo + '\'' +
                '}';
    }

    /**
     * Writes the same three keys that parseData reads; returnCode is not written.
     */
    public String getJsonData(){
        JSONObject json=new JSONObject();
        json.put(APP_NAME,appName);
        json.put(ICON_URL,appLogo);
        json.put(SMALL_ICON_URL,smallAppLogo);
        return json.toJSONString();
    }
}
