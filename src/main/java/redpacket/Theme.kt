package redpacket

import com.google.gson.annotations.SerializedName

/**
 * The theme a red packet was sent with, as returned in its detail; only its image URLs are read.
 */
data class Theme(
    @SerializedName("url")
    val url: ThemeUrls = ThemeUrls()
)
