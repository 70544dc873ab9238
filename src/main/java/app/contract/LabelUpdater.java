/*
 * A single callback that receives labels as a fastjson JSONArray.
 */
package app.contract;

import com.alibaba.fastjson.JSONArray;

public interface LabelUpdater {
    void updateLabel(JSONArray label);
}
