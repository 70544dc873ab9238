/*
 * A chainable record of one download step: a key, a map of string data, an ordered map of trace
 * notes, and final and clear flags. Each mutator returns this so calls can be strung together
 * before the event is sent.
 */
package ak.im.module;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadStepEvent {
    public static final String KEY_HTTP_CODE="http_code";
    public static final String KEY_FILE_URL="file_url";
    public static final String KEY_SERVER_ID = "server_id";
    public static final String KEY_ROUTE="route";
    public static final String KEY_DOWNLOAD_ID="download_id";
    public static final String KEY_MSG="msg";
    public static final String KEY_RESULT="res";
    public static final String KEY_METHOD="m";
    public static final String KEY_CLOUD_PROVIDER="cloud_provider";
    public static final String KEY_STRATEGY="strategy";

    public String key;

    //事件数据，一般是k-v键值对
    public Map<String,String> data = new HashMap<>();

    /**
     * LinkedHashMap keeps traces in insertion order; reusing a message keeps its first position
     * but replaces its value.
     */
    public Map<String,String> traces = new LinkedHashMap<>();

    //是否是结束事件？
    public boolean isFinal=false;

    /**
     * Set only by clear(); the flag is all it changes, and data and traces are kept.
     */
    public boolean isClear=false;

    public DownloadStepEvent(String key){
        this.key= key;
    }

    public DownloadStepEvent(String key,boolean isFinal){
        this.key= key;
        this.isFinal = isFinal;
    }

    public DownloadStepEvent clear(){
        this.isClear=true;
        return this;
    }

    public DownloadStepEvent put(String key,Object val){
        // Values are stringified, so a null val is stored as "null"; a repeated key overwrites the
        // earlier value.
        this.data.put(key,""+val);
        return this;
    }

    public DownloadStepEvent putAll(Map<String,String> data){
        // A null map is ignored rather than throwing.
        if(data!=null)
            this.data.putAll(data);
        return this;
    }

    public DownloadStepEvent  trace(String msg,Object data){
        this.traces.put(msg,""+data);
        return this;
    }
}
