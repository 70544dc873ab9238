package app.captcha

import android.os.Build

/**
 * The phone number an SMS code is asked for, in the forms the server wants.
 *
 * @param wholePhone    the number as entered or stored, with its country code
 * @param purePhone     the national number alone
 * @param countryRegion the region code, e.g. "CN"; none before a country was chosen (a new install)
 * @param countryCode   the calling code, e.g. "86"
 */
data class CaptchaRequest(
    val wholePhone: String,
    val purePhone: String,
    val countryRegion: String?,
    val countryCode: String,
) {
    /** The device brand, the name this app gives the server for the device elsewhere too. */
    val deviceName: String
        get() = Build.BRAND ?: ""
}
