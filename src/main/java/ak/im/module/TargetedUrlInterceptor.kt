/*
 * Checks a request's host, path and fragment against one rule whose host and exclusion lists come
 * from fastjson. intercept logs its inputs and the rule, then returns true only when the host
 * matches and no path or fragment exclusion applies.
 */
package ak.im.module

import im.utils.Log
import com.alibaba.fastjson.annotation.JSONField

class TargetedUrlInterceptor {

    @JSONField(name = "host")
    public var host: String = ""

    @JSONField(name = "excludepath")
    public var excludepath: List<String> = ArrayList()

    @JSONField(name = "excludefragment")
    public var excludefragment: List<String> = ArrayList()

    /**
     * check the input url
     */
    fun intercept(requestHost: String, requestPath: String, requestFragment: String): Boolean {
        Log.i(
            "TargetedUrlInterceptor",
            "requestHost:" + requestHost + ",requestPath:" + requestPath + ",requestFragment:" + requestFragment +
                    ",host:" + host +",excludepath:" + excludepath + ",excludefragment:" + excludefragment
        )
        // The configured host must contain requestHost, ignoring case, so host "a.b.c" matches
        // requestHost "b.c".
        if (host.contains(requestHost, true) &&
            !excludepath.any { requestPath.lowercase().contains(it.lowercase()) } &&
            !excludefragment.any { requestFragment.lowercase().contains(it.lowercase()) }) {
            return true
        }
        return false
    }

    override fun toString(): String {
        return "TargetedUrlInterceptor(host='$host', excludepath=$excludepath, excludefragment=$excludefragment)"
    }


}
