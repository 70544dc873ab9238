/*
 * Holds one pocket's detail as decoded from JSON. Snake_case keys map through SerializedName, and
 * the other properties match their JSON keys by name.
 */
package redpacket

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so Kotlin also generates a no-argument constructor. Amounts mix
 * types: back is Int while money and toMoney are Double.
 */
data class PocketDetailData(
    //退回金额
    val back: Int = 0,
    //创建时间
    @SerializedName("create_time")
    val createTime: String = "",
    //用户昵称
    val from: String = "",
    val id: Int = 0,
    //领取人列表
    @SerializedName("list")
    val list: List<ReceiveDetail> = emptyList(),
    //红包金额
    val money: Double = 0.0,
    //红包拆分个数
    val num: Int = 0,
    //红包码
    @SerializedName("pocket_no")
    val pocketNo: String = "",
    //红包短地址
    @SerializedName("short_url")
    val shortUrl: String = "",
    //剩余时间
    @SerializedName("span_time")
    val spanTime: Int = 0,
    //主题
    val theme: Theme = Theme(),
    val time: Int = 0,
    //为红包设置的祝福语
    val title: String = "",
    //总价
    val toMoney: Double = 0.0,
    val type: Int = 0,
    val uncheck: Int = 0,
    //更新时间
    @SerializedName("update_time")
    val updateTime: String = ""
)
