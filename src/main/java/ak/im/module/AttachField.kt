/*
 * Attachment field adding a size limit, a count limit (both starting at -1) and a multiple flag.
 */
package ak.im.module

class AttachField(id: String, name: String, type:String):BaseField(id,name,type) {
    var maxSize: Long = -1L
    var isMultiple: Boolean = false
    var maxCount:Int = -1
}
