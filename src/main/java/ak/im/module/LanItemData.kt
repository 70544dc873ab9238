/*
 * Mutable holder for one item: an integer code, two names, a status flag and a tag.
 */
package ak.im.module

data class LanItemData(var code:Int,var current_name:String,var local_name:String,var status:Boolean,var tag:String)
