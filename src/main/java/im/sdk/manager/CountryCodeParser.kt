/*
 * Splits a number written as 00, then dialing code, then subscriber digits, into its code entry,
 * using each entry's second element as the code.
 */
package im.sdk.manager

class CountryCodeParser(private val countryCodes: List<List<String>>) {
    private val sortedCodes by lazy { sortCountryCodes() }

    // longer dialing codes come first so the longest matching prefix wins
    private fun sortCountryCodes(): List<List<String>> {
        return countryCodes.filter { it.size > 1 }.sortedWith(compareByDescending { it[1].length })
    }

    fun extractCountryCode(fullPhone: String): List<String>? {
        // Requires the 00 prefix; e.g. "0044" passes here but returns null below once "44"
        // matches, leaving no subscriber digits.
        if (fullPhone.length < 4 || !fullPhone.startsWith("00")) {
            return null
        }
        val phoneWithoutPrefix = fullPhone.substring(2)
        val matchedCode = sortedCodes.firstOrNull { phoneWithoutPrefix.startsWith(it[1]) } ?: return null
        val phone = phoneWithoutPrefix.substring(matchedCode[1].length)
        if (phone.isEmpty() || phone.length < 4) {
            return null
        }
        return matchedCode
    }

    fun validatePhoneNumber(fullPhone: String): Pair<List<String>, String>? {
        val countryCode = extractCountryCode(fullPhone) ?: return null
        // These substrings stay in range because extractCountryCode returned non-null only after
        // checking the 00 prefix and the code match.
        val phoneWithoutPrefix = fullPhone.substring(2)
        var phone = phoneWithoutPrefix.substring(countryCode[1].length)
        return Pair(countryCode, phone)
    }
}
