/*
 * Gson fills type, tz and time from JSON keys of the same names.
 */
package ak.im.module

import com.google.gson.annotations.SerializedName

data class TalbeVoData(@SerializedName("type") var type :Int,@SerializedName("tz") var tz :String,@SerializedName("time") var time :String)
