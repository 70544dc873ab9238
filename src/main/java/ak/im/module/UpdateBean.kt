/*
 * Gson model of an upgrade record that maps snake_case JSON keys onto Kotlin properties, with
 * status constants in its companion.
 */
package ak.im.module

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, and keys missing
 * from the JSON keep these defaults instead of null. Release notes are read from either
 * release_note or release_notes.
 */
data class UpdateBean(@SerializedName("upgrade_strategy_id") val upgradeStrategyId: Int = 0,
                      @SerializedName("device_system") val deviceSystem: String = "",
                      @SerializedName("md5") val md5: String = "",
                      @SerializedName("min_version") val minVersion: String = "",
                      @SerializedName("package_size") val packageSize: String = "",
                      @SerializedName("package_url") val packageUrl: List<String> = emptyList(),
                      @SerializedName("product_type") val productType: String = "",
                      @SerializedName(value = "release_note", alternate = ["release_notes"]) val releaseNotes: String = "",
                      @SerializedName("release_title") val releaseTitle: String = "",
                      @SerializedName("target_version") val targetVersion: String = "",
                      @SerializedName("update_time") val updateTime: String = "",
                      @SerializedName("upgrade") val upgrade: Int = 0,
                      @SerializedName("is_global") var isGlobalRole: Boolean = false,
                      @SerializedName("last_version") var lastVersion: String = ""/** 历史稳定版本 */
) {
    /**
     * Codes 0 to 3 for update levels; nothing in this class compares upgrade against them.
     */
    companion object {
        const val NO_UPDATE = 0 // 无更新
        const val SUGGEST_UPDATE = 1 // 普通更新
        const val FORCE_UPDATE = 2 // 强制更新
        const val ERROR = 3 // error
    }
}
