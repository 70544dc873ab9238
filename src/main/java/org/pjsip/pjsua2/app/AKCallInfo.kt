/*
 * Holds one call record and turns it into JSON with the shared Gson instance from
 * GsonHolder.akGson(), taking each field's JSON key from its @SerializedName constant. The STATUS
 * and TYPE annotations have source retention only, so they do not limit which strings callType and
 * callStatus hold or what Gson writes.
 */
package org.pjsip.pjsua2.app

import app.config.GsonHolder
import com.google.gson.annotations.SerializedName

class AKCallInfo {

    @SerializedName(value = KEY_LENGTH)
    var length: Long = 0

    @TYPE
    @SerializedName(value = KEY_CALL_TYPE)
    var callType: String? = ""

    @STATUS
    @SerializedName(value = KEY_STATUS)
    var callStatus: String? = ""

    @SerializedName(value = KEY_CALLER)
    var caller: String? = ""

    @SerializedName(value = KEY_CALLEE)
    var callee: String? = ""

    companion object {
        const val CALLING = "calling"
        const val ACCEPTED = "accepted"
        const val REJECT = "reject"
        const val CANCEL = "cancel"
        const val TIMEOUT = "timeout"

        const val MCU_AUDIO_CREATE = "mcu_audio_create"
        const val AUDIO_MCU = "audio_mcu"
        const val AUDIO_P2P = "audio_p2p"
        const val VIDEO_P2P = "video_p2p"

        const val KEY_LENGTH = "length"
        const val KEY_CALL_TYPE = "call_type"
        const val KEY_STATUS = "status"
        const val KEY_CALLER = "caller"
        const val KEY_CALLEE = "callee"

        @Retention(AnnotationRetention.SOURCE)
        annotation class STATUS

        @Retention(AnnotationRetention.SOURCE)
        annotation class TYPE

        @JvmStatic
        fun convertCallInfoToJson(info: AKCallInfo): String {
            return GsonHolder.akGson().toJson(info)
        }


    }
}
