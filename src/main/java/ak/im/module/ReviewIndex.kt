package ak.im.module

/**
 * One criterion of a group review being created: its name and the lowest and highest score.
 */
data class ReviewIndex(val index: String, val min: String, val max: String)
