/*
 * One row of a pocket list, matched to JSON purely by property name because no SerializedName
 * annotations are present.
 */
package redpacket

/**
 * Every field has a default, so missing keys fall back to empty or zero.
 */
data class PocketListItem(
    val transId: String = "",
    val money:Double=0.0,
    val type:Int=0,
    val id:Double=0.0,
    val time:String="",
    val dates: String = "",
    val sumTransFromSend: Double = 0.0,
    val sumTransTo: Double = 0.0,
    val sumTransFromBack: Double = 0.0,
    val sumTransFrom: Double = 0.0,
    val num: Int = 0,
    val spanTime: Double = 0.0,
    val count: Int = 0
)
