/*
 * Groups named timestamp series and turns their elapsed times into a string map for reporting.
 * Each series holds paired uptime readings. The group sums their spans, and info() flattens each
 * series' last-pair duration into keys. For the login group it adds extra counts. Caller-supplied
 * entries are merged in last.
 */
package app.config

import ak.im.module.AKCDiscoverInstance
import im.utils.StringUtils
import com.google.gson.Gson

data class CheckpointGroup (val name:String, val id:String = StringUtils.genMessageUniqueId(), val points: MutableList<TimestampSeries> = mutableListOf<TimestampSeries>()) {
    override fun toString(): String {
        return "${this.name}|${this.points}|${this.total1()}|${this.total2()}"
    }

    /**
     * Valid only with at least one series and every series holding an even count of two or more
     * points.
     */
    fun isValid() =this.points.isNullOrEmpty().not()&&this.points.all { it.isValid() }
    fun total1() = this.points.sumOf { it.total1() }
    fun total2() = this.points.sumOf { it.total2() }
    fun info(userinfo: MutableMap<String,String> = hashMapOf<String,String>()):MutableMap<String,String>{
        val map = hashMapOf<String,String>()
        points.forEach {
            map[it.name] = "${it.total2()}"
            if ("CHECKPOINT_LOGIN"==name){
                if (it.name=="idp") {
                    // Counts pairs, so 6 readings give "3".
                    map["idpc"] = "${it.ps.size / 2}"
                }
                if (it.name=="d") {
                    map["dc"] = "${it.ps.size / 2}"
                }
                if (it.name=="c"||it.name=="auth"||it.name=="per"){
                    if (it.isValid()) {
                        val temp = mutableListOf<Long>()
                        var i = 0
                        // Takes each pair's span: ps [10,15,20,28] gives [5,8], serialized as JSON
                        // "[5,8]".
                        while (i < (it.ps.size - 1)) {
                            temp += it.ps[i + 1] - it.ps[i]
                            i+=2
                        }
                        map["${it.name}c"] = Gson().toJson(temp)
                    }
                }
                val beast = AKCDiscoverInstance.queryDiscoverInstanceBy("")
                if (beast!=null){
                    map["nid"] = beast.beastAccessID().toString()
                }
            }

        }
        map["tt"] ="${this.total2()}"
        if ("CHECKPOINT_LOGIN"==this.name){
            map["id"] = id.toString()
        }
        if (userinfo.isNullOrEmpty().not()) {
            // userinfo entries are added last, so they overwrite computed keys of the same name.
            map.putAll(userinfo)
        }
        return map
    }

}
