package ak.comm

/**
 * A rectangle on a page of a PDF: the page index and the position and size in page units.
 */
open class AreaPick {
    var index: Int = 0
    var x: Float = 0f
    var y: Float = 0f
    var width: Float = 0f
    var height: Float = 0f
}
