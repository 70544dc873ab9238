/*
 * Log fields for an image check result: "t" is "1" for this stage and "res" is the result code as
 * text, so code 501 becomes "501".
 */
package ak.im.ui.activity;

import ak.im.module.CheckImgResult;

import java.util.HashMap;

class ImageCheckLogParams extends HashMap<String, String> {
    final ImageCheckObserver checkObserver;
    final CheckImgResult result;

    ImageCheckLogParams(ImageCheckObserver checkObserver, CheckImgResult result) {
        this.checkObserver = checkObserver;
        this.result = result;

        put("t", "1");
        put("res", result.getCode() + "");
    }
}
