/*
 * Holds a field's name, id, type and annotation text, and builds a JSON object from them.
 */
package codec

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject

class FieldInfo
{
    lateinit var name: String
    lateinit var id: String
    lateinit var type: String
    lateinit var annotationData: String

    companion object
    {
    }

    fun convertFiledToJson(): JSONObject{
        val json = JSONObject()
        json["name"] = this@FieldInfo.name
        json["type"] = this@FieldInfo.type
        // The annotation text is parsed as JSON, so it must hold a JSON object; id is not written
        // to the result.
        json["annotation"] = JSON.parseObject(this@FieldInfo.annotationData)
        return json
    }
}
