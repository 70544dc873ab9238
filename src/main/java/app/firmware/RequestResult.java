/*
 * Parsed server reply to a firmware request: a result code, a description, and UpdateInfo.
 * parseJson requires result_code and description, and reads info only when the code is 0. For any
 * other code, info stays null.
 */
package app.firmware;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RequestResult {
    private int resultCode;
    private String description;
    private UpdateInfo info;
    public String getDescription() {
        return description;
    }

    public UpdateInfo getInfo() {
        return info;
    }

    public int getResult_code() {
        return resultCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setInfo(UpdateInfo info) {
        this.info = info;
    }

    public void setResult_code(int result_code) {
        this.resultCode = result_code;
    }
    @Override
    public String toString() {
        return "RequestResults [result_code=" + resultCode + ", description="
                + description + ", info=" + info + "]";
    }

    public static RequestResult parseJson(String jsonstr)
            throws JSONException {
        RequestResult results = new RequestResult();

        // The top-level JSON value is cast to an object, so a body that is an array or plain value
        // fails here.
        JSONObject jso = (JSONObject) new JSONTokener(jsonstr).nextValue();
        int code = jso.getInt("result_code");
        results.setResult_code(code);

        // Only code 0 carries update details; for any other code getInfo() returns null.
        if (code == 0) {
            // The info value is read as a string and parsed again by UpdateInfo.parseJson.
            UpdateInfo info = UpdateInfo.parseJson(jso.getString("info"));
            results.setInfo(info);
        }
        // description is required for every code; a missing key throws JSONException.
        results.setDescription(jso.getString("description"));

        return results;

    }

}
