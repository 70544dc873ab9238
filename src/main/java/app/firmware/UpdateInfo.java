/*
 * Update details for one firmware package: md5, version, download URL and a creation date as a
 * long. parseJson returns null for a null string. Otherwise it requires all four keys and throws
 * JSONException if any is missing or of the wrong type.
 */
package app.firmware;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfo {
    private String md5;
    private String version;
    private String url;
    private long createDate;

    public long getCreate_date() {
        return createDate;
    }

    public String getMd5() {
        return md5;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public void setCreate_date(long create_date) {
        this.createDate = create_date;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(String version) {
        this.version = version;
    }
    @Override
    public String toString() {
        return "UpdateInfo [md5=" + md5 + ", version=" + version + ", url="
                + url + ", create_date=" + createDate + "]";
    }

    public static UpdateInfo parseJson(String jsonstr)
            throws JSONException {
        if (jsonstr == null) {
            return null;
        }
        UpdateInfo info = new UpdateInfo();
        JSONObject jso = new JSONObject(jsonstr);
        info.setMd5(jso.getString("md5"));
        info.setVersion(jso.getString("version"));
        // The download URL comes from the firmware_url key, not url.
        info.setUrl(jso.getString("firmware_url"));
        // create_date must be numeric; getLong throws JSONException if it cannot be read as a
        // long.
        info.setCreate_date(jso.getLong("create_date"));
        return info;
    }

}
