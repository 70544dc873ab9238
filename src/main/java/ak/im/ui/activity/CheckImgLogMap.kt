/*
 * Two-entry log map for an image-check result: key t is "1" and key res holds the result code.
 */
package ak.im.ui.activity

import ak.im.module.CheckImgResult

class CheckImgLogMap(result: CheckImgResult) : HashMap<String, String>() {

    init {
        put("t" , "1")
        put("res", "${result.code}")
    }

}
