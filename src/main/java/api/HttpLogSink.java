/*
 * Gathers OkHttp logging lines for one POST exchange into a buffer. Lines that look like a JSON
 * object or array are pretty-printed. The whole block is written as a single info log when the end
 * marker arrives.
 */
package api;

import im.utils.JsonFormatUtil;
import im.utils.Log;

import okhttp3.logging.HttpLoggingInterceptor;

public class HttpLogSink implements HttpLoggingInterceptor.Logger
{
    private StringBuilder logBuffer = new StringBuilder();


    @Override
    public void log(String s)
    {
        boolean isStart = s.startsWith("--> POST");
        if (isStart) {
            logBuffer.setLength(0);
        }

        boolean isJson = s.startsWith("{") && s.endsWith("}")
                || s.startsWith("[") && s.endsWith("]");
        if (isJson) {
            s = JsonFormatUtil.formatJson(s);
        }

        logBuffer.append(s.concat("\n"));

        boolean isEnd = s.startsWith("<-- END HTTP");
        if (isEnd) {
            Log.i("HttpLogger", logBuffer.toString());
            logBuffer.setLength(0);
        }
    }
}
