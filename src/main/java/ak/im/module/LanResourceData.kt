/*
 * Fastjson maps JSON onto this class; each JSONField name matches its property, so parsing fills
 * fields by those keys and keys that are absent keep the initial values.
 */
package ak.im.module

import com.alibaba.fastjson.annotation.JSONField

class LanResourceData {
    @JSONField(name = "hash")
    var hash: String = ""

    @JSONField(name = "lng_nativename")
    var lng_nativename: String = ""

    @JSONField(name = "lng_name")
    var lng_name: String = ""

    @JSONField(name = "lng_code")
    var lng_code: String = ""

    @JSONField(name = "lng_resource")
    var lng_resource: String = ""

    @JSONField(name = "lng_resource_oem")
    var lng_resource_oem: String = ""

    /**
     * Stays false unless the parsed JSON supplies this key.
     */
    @JSONField(name = "lng_isrtl")
    var lng_isrtl: Boolean = false

    /**
     * Prints all seven fields in declaration order, with strings quoted.
     */
    override fun toString(): String {
        return "LanResourceData(hash='$hash', lng_nativename='$lng_nativename', lng_name='$lng_name', lng_code='$lng_code', lng_resource='$lng_resource', lng_resource_oem='$lng_resource_oem', lng_isrtl=$lng_isrtl)"
    }


}
