/*
 * Plain class rather than a data class, so equality is by reference; status, isUpdate and the
 * trailing three fields can change.
 */
package ak.im.module

class NewComplaintBean(val phone: String, val timestamp: Long, val id: String, val url: String,
                       val title: String, val content: String, val time: String,
                       val reply: String, var status: Int, var isUpdate: Boolean, val key: String,var username:String="", var akeyId:String="", var isChoose:Boolean=false)
