package ak.comm

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject

/**
 * A signature area placed on a PDF for one user (name), with the id and JSON of the placeholder
 * annotation that marks it in the document. It travels between the apps as the JSON object of
 * generateAreaConfigJson.
 */
class SignatureAreaConfig : AreaPick() {
    var name: String? = null
    var annotId: String? = null
    var annotData: String? = null

    fun generateAreaConfigJson(): JSONObject {
        val json = JSONObject()
        json["name"] = name
        json["index"] = index
        json["x"] = x
        json["y"] = y
        json["width"] = width
        json["height"] = height
        json["annotId"] = annotId
        json["annotData"] = annotData
        return json
    }

    override fun toString(): String = generateAreaConfigJson().toJSONString()

    companion object {
        private fun fromJson(json: JSONObject): SignatureAreaConfig {
            val config = SignatureAreaConfig()
            config.name = json.getString("name")
            config.index = json.getIntValue("index")
            config.x = json.getFloatValue("x")
            config.y = json.getFloatValue("y")
            config.width = json.getFloatValue("width")
            config.height = json.getFloatValue("height")
            config.annotId = json.getString("annotId")
            config.annotData = json.getString("annotData")
            return config
        }

        /** Reads one area from its JSON object. */
        @JvmStatic
        fun loadsDataAsAreaConfig(data: String): AreaPick = fromJson(JSON.parseObject(data))

        /** Reads a JSON array of areas. */
        @JvmStatic
        fun loadsDataAsList(data: String): List<SignatureAreaConfig> {
            val array = JSON.parseArray(data) ?: return emptyList()
            return array.map { fromJson(it as JSONObject) }
        }
    }
}
