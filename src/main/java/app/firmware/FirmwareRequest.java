/*
 * GET request for firmware upgrade information, holding its query parameters in a map. The
 * constructor presets device_type=Bluetooth and serial_number=all, and setters add or replace
 * module, current_version and the others. exec() builds the query string, targets
 * /app/firmware/upgrade on the configured app server host, and runs itself with a fresh
 * HttpClient. On HTTP 200 it parses the JSON body into a RequestResult. A missing host, any other
 * status, or any exception yields null.
 */
package app.firmware;

import im.sdk.manager.AppConfigManager;
import im.utils.Log;

import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class FirmwareRequest extends HttpGet{
    /**
     * Raw map from query parameter names to string values; a setter replaces an earlier value for
     * the same name, and getters return null for names never set.
     */
    private Map params;

    public FirmwareRequest() {
        params = new HashMap();
        params.put("device_type","Bluetooth");
        params.put("serial_number","all");
    }

    /**
     * 将请求参数构造成字符串，其格式：
     * ?a=cc&b=03&c=gg 形式的字符串
     */
    public static StringBuffer getRequestParameter(Map<String, String> params,
                                                   String enc) {
        // Builds "?" plus key=value& for each entry, then drops the last character; {a: cc} gives
        // "?a=cc&" then "?a=cc", and an empty map drops the "?" leaving "".
        StringBuffer sb = new StringBuffer("?");

        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Only values are URL-encoded, keys go in as they are; the order of pairs follows
                // the HashMap's iteration order.
                sb.append(entry.getKey()).append("=").append(
                        URLEncoder.encode(entry.getValue(), enc))
                        .append("&");
            }
            sb.deleteCharAt(sb.length() - 1);
        } catch (Exception e) {
            // An exception is only printed, and whatever part of the string was built is still
            // returned.
            e.printStackTrace();
        }

        return sb;
    }

    public RequestResult exec(){
        RequestResult result = null;

        // A new client per call, shut down in the finally block, so each exec() uses its own
        // connections.
        HttpClient client = new DefaultHttpClient();
        StringBuffer query = FirmwareRequest.getRequestParameter(params, "UTF-8");

        try {
            String appHost = AppConfigManager.getInstance().getServer().getAppSrvHost();
            if (appHost==null || appHost.isEmpty()){
                // Without a configured host no request is sent; the finally block still shuts the
                // client down.
                return null;
            }
            setURI(new URI(String.format("http://%s/app/firmware/upgrade",appHost)
                    + query.toString()));
            // The request object itself is the HttpGet sent, carrying the URI just set.
            HttpResponse res = client.execute(this);
            // Any status other than 200 leaves result null.
            if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String json = EntityUtils.toString(res.getEntity(), "UTF-8");
                Log.i("UpdateRequest", "req is " + json);
                // A malformed body throws JSONException, which the catch below prints, so exec()
                // returns null.
                result = RequestResult.parseJson(json);

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
        return result;
    }
    public String getCurrent_version() {
        return (String) params.get("current_version");
    }

    public String getDevice_type() {
        return (String) params.get("device_type");
    }

    public String getModule() {
        return  (String) params.get("module");
    }

    public String getSerial_number() {
        return  (String) params.get("serial_number");
    }

    public void setCurrent_version(String current_version) {
        params.put("current_version",current_version);
    }

    public void setDevice_type(String device_type) {
        params.put("device_type",device_type);
    }

    public void setModule(String module) {
        params.put("module",module);
    }

    public void setSerial_number(String serial_number) {
        params.put("serial_number", serial_number);
    }
}
