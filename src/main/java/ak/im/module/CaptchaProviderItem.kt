/*
 * Names one captcha provider and its optional extra settings, which stay null unless set.
 */
package ak.im.module

import com.google.gson.annotations.SerializedName

class CaptchaProviderItem {

    @SerializedName("captcha_ext")
    var captchaExt: CaptchaProviderExt? = null

    @SerializedName("provider")
    var provider: String = ""

}
