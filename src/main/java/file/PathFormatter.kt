/*
 * Formats a file as text, adding " -> target" when a target is given and ": reason" when a reason
 * is given.
 */
package file

import java.io.File

abstract class PathFormatter{
    companion object{
        @JvmStatic
        fun describe(action:File,target:File?,reason:String?):String{
            val builder = StringBuilder(action.toString())
            target?.let {
                builder.append(" -> $it")
            }
            reason?.let {
                builder.append(": $it")
            }
            return builder.toString()
        }
    }
}
