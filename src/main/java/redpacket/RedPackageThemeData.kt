package redpacket

import com.google.gson.annotations.SerializedName

/**
 * SerializedName maps snake_case keys such as update_time; keys absent from the JSON keep these
 * defaults, including a fresh ThemeUrls().
 */
data class RedPackageThemeData(
    @SerializedName("color")
    val color: String = "",
    @SerializedName("create_time")
    val createTime: String = "",
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("position")
    val position: Int = 0,
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("theme")
    val theme: String = "",
    @SerializedName("title")
    val title: String = "",
    @SerializedName("type")
    val type: Int = 0,
    @SerializedName("update_time")
    val updateTime: String = "",
    @SerializedName("url")
    val url: ThemeUrls = ThemeUrls()
)
