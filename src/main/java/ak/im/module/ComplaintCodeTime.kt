/*
 * Pairs a Long time with a request string and a fixed id; only time and req can change.
 */
package ak.im.module

data class ComplaintCodeTime(var time:Long, var req:String,val id:String)
