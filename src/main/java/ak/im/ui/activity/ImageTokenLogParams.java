/*
 * Log fields for an image token result: "t" is "0" for the token stage and "res" holds the return
 * code as text.
 */
package ak.im.ui.activity;

import ak.im.module.ImageTokenResult;

import java.util.HashMap;

class ImageTokenLogParams extends HashMap<String,String> {
    final ImageTokenObserver observer;
    final ImageTokenResult result;

    ImageTokenLogParams(ImageTokenObserver observer, ImageTokenResult result) {
        this.observer = observer;
        this.result = result;

        put("t","0");
        put("res",result.getReturn_code()+"");
    }
}
