/*
 * Holds a set of strings with two version numbers, and can make a full copy of itself.
 */
package ak.im.module

import com.alibaba.fastjson.JSON
import com.google.gson.Gson

data class BlockData(var bigVersion:Long = 0, var smallVersion:Long = 0, var data:HashSet<String>){
    /**
     * Writes this object to JSON with fastjson and reads it back with Gson, so the copy gets a new
     * HashSet.
     */
    fun copy():BlockData{
        val s = JSON.toJSONString(this)
        return Gson().fromJson<BlockData>(s,BlockData::class.java)
    }
}
