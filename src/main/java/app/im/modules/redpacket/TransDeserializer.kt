/*
 * Gson deserializer that turns a paged red-packet record response into a PocketListSummary. Each
 * object in the "list" array is read field by field into a PocketListItem. The "pagination" object
 * then supplies the page counts that wrap the list. When the input is not an object, or has no
 * pagination, it returns null and the parsed items are discarded.
 */
package app.im.modules.redpacket

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type
import redpacket.PocketListItem
import redpacket.PocketListSummary

open class TransDeserializer : JsonDeserializer<PocketListSummary> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): PocketListSummary? {
        if (json is JsonObject) {
            val list = ArrayList<PocketListItem>()
            // The "list" key must hold an array; each element must be an object.
            val items = json.get("list") as JsonArray
            for (element in items) {
                val item = element.asJsonObject
                // Each field is read by its exact key and converted with Gson's as-accessors.
                val transid = item.get("transid").asString
                val money = item.get("money").asDouble
                val type = item.get("type").asInt
                val id = item.get("id").asDouble
                val time = item.get("time").asString
                val dates = item.get("dates").asString
                val sumTransfromSend = item.get("sum_transfrom_send").asDouble
                val sumTransto = item.get("sum_transto").asDouble
                val sumTransfromBack = item.get("sum_transfrom_back").asDouble
                val sumTransfrom = item.get("sum_transfrom").asDouble
                val num = item.get("num").asInt
                val spanTime = item.get("span_time").asDouble
                val count = item.get("count").asInt
                list.add(PocketListItem(transid!!, money, type, id, time!!, dates!!, sumTransfromSend, sumTransto,
                    sumTransfromBack, sumTransfrom, num, spanTime, count))
            }
            // json.get gives null when "pagination" is absent, which leads to the null return
            // below.
            val pagination = json.get("pagination") as JsonObject?
            if (pagination != null) {
                val total = pagination.get("total").asInt
                val count = pagination.get("count").asInt
                val perPage = pagination.get("per_page").asInt
                val currentPage = pagination.get("current_page").asInt
                val totalPages = pagination.get("total_pages").asInt//总页数
                return PocketListSummary(total, count, perPage, currentPage, totalPages, list)
            }
        }
        return null
    }

}
