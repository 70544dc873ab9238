/*
 * Two-entry log map for an image-token result: key t is "0" and key res holds return_code.
 */
package ak.im.ui.activity

import ak.im.module.ImageTokenResult

class ImageTokenLogMap(result: ImageTokenResult) : HashMap<String, String>() {

    init {
        put("t" , "0")
        put("res", "${result.return_code}")
    }

}
