package ak.im.module

/**
 * A label of the user's profile and its place in the list.
 */
class LabelInfoBean(val content: String?, val index: Int)
