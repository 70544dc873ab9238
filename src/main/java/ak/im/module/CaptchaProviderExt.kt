/*
 * Holds a provider's site key and page URL, both starting empty.
 */
package ak.im.module

import com.google.gson.annotations.SerializedName

class CaptchaProviderExt {

    @SerializedName("sitekey")
    var siteKey: String = ""

    @SerializedName("page_url")
    var pageUrl: String = ""

}
