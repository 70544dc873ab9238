/*
 * Holds one complaint entry: type number, user name, action, time, description, image list, head
 * URL, result, status and an isUser flag.
 */
package ak.im.module

import java.util.ArrayList

class ComplaintBean(
        val type:Int,
        val userName: String,
        val action: String,
        val time: String,
        val description: String,
        val imgList:ArrayList<String>,
        val headUrl: String,
        val result: String,
        val status: String,
        val isUser:Boolean
)
