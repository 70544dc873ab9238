package ak.im.module

/**
 * One criterion of a group review when scoring: its id, name, highest score and the score
 * entered.
 */
class ReviewIndexItem(val id: Int, val index: String, val maxScore: String, var curScore: String)
