package app.event

/**
 * Pairs a url string with an optional with string, compared by identity.
 */
class UrlWithHolder(
    val url: String,
    val with: String = "")
