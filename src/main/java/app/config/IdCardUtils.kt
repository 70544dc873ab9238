package app.config

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

object IdCardUtils {

    private val MOBILE = Regex("^1[3-9]\\d{9}$")
    private val MOBILE_NEW = Regex("^1\\d{10}$")
    private val COUNTRY_MOBILE = Regex("^\\d{5,15}$")
    private val WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val CHECK_CODES = "10X98765432"

    /**
     * A mainland mobile number: 11 digits, "1" then 3 to 9.
     */
    fun isMobileNumber(mobile: String?): Boolean = mobile != null && MOBILE.matches(mobile)

    /**
     * A mainland mobile number of any current number range: 11 digits starting with "1".
     */
    @JvmStatic
    fun isMobileNumberNew(mobile: String?): Boolean = mobile != null && MOBILE_NEW.matches(mobile)

    /**
     * A phone number without its country code, in any country: 5 to 15 digits (E.164 allows 15
     * at most).
     */
    fun isCountryMobileNumber(mobile: String?): Boolean = mobile != null && COUNTRY_MOBILE.matches(mobile)

    /**
     * A resident identity card number: 18 characters, a real birth date in places 7 to 14, and the
     * last character the ISO 7064 MOD 11-2 check code of the first 17 digits; or the older 15 digits
     * with a real date (yyMMdd) in places 7 to 12.
     */
    @JvmStatic
    fun checkIDNo(id: String?): Boolean {
        if (id == null) return false
        val no = id.trim().uppercase(Locale.ROOT)
        return when (no.length) {
            18 -> {
                if (!no.substring(0, 17).all { it.isDigit() }) return false
                if (!isDate(no.substring(6, 14), "yyyyMMdd")) return false
                var sum = 0
                for (i in 0 until 17) sum += (no[i] - '0') * WEIGHTS[i]
                CHECK_CODES[sum % 11] == no[17]
            }
            15 -> no.all { it.isDigit() } && isDate(no.substring(6, 12), "yyMMdd")
            else -> false
        }
    }

    private fun isDate(text: String, pattern: String): Boolean {
        val format = SimpleDateFormat(pattern, Locale.ROOT)
        format.isLenient = false
        return try {
            format.parse(text) != null
        } catch (e: ParseException) {
            false
        }
    }
}
