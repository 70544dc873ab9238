/*
 * Data class holding a chat message, two boolean flags and an int array.
 */
package ak.im.module

data class ThumbLoadFailed(val msg:ChatMessage, val isRef:Boolean,val doNotScale:Boolean,val wh:IntArray)
