/*
 * Fastjson maps JSON onto this record of three strings keyed exactly as the properties; each
 * starts empty, so a key missing from the JSON leaves an empty string.
 */
package ak.im.module

import com.alibaba.fastjson.annotation.JSONField

class LanResourceDiffData {
    @JSONField(name = "hash")
    var hash: String = ""

    @JSONField(name = "lng_code")
    var lng_code: String = ""

    @JSONField(name = "lng_diff_resource")
    var lng_diff_resource: String = ""

    override fun toString(): String {
        return "LanResourceData(hash='$hash', lng_code='$lng_code',lng_diff_resource='$lng_diff_resource)"
    }
}
