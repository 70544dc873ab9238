package redpacket

import com.google.gson.annotations.SerializedName

/**
 * The wallet summary: money in and out, balance, points and coupons.
 */
data class FortuneInfo(
    @SerializedName("income") val income: Double,
    @SerializedName("expend") val expend: Double,
    @SerializedName("balance") val balance: Double,
    @SerializedName("integral") val integral: Double,
    @SerializedName("coupon") val coupon: Double
)
