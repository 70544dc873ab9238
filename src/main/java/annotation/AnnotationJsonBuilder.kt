package annotation

import android.content.Context
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray

/**
 * Turns the PDF annotations a user made into the JSON array the signature service takes: one
 * JSON object per annotation, holding the annotation's properties (page number, position, size,
 * content and so on) under their own names. Entries that are not annotations (null) are skipped.
 */
class AnnotationJsonBuilder(context: Context, userName: String) {

    fun annotationToJson(annotations: List<*>?): String {
        val array = JSONArray()
        annotations?.filterNotNull()?.forEach { array.add(JSON.toJSON(it)) }
        return array.toJSONString()
    }
}
