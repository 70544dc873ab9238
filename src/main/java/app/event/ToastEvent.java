/*
 * Describes a toast either by a message string or by a string resource id; each factory sets one
 * and leaves the other at its default, null or 0. The private no-argument constructor limits
 * construction to the factories and the deprecated public string constructor.
 */
package app.event;

import android.content.Context;
import app.im.StringResourceIds;
import im.utils.ResourceUtils;

public class ToastEvent {
    public String message;
    public int resId;
    private ToastEvent(){

    }
    @Deprecated
    public ToastEvent(String message) {
        this.message = message;
    }

    public static ToastEvent newNormalErrorToastEvent(Context context){
        ToastEvent event = new ToastEvent();
        // Resolves the text at once through ResourceUtils with the given context, so message holds
        // a finished string and resId stays 0.
        event.message = ResourceUtils.getString(context, StringResourceIds.add_new_user_failure);
        return event;
    }

    public static ToastEvent newToastEvent(String msg){
        ToastEvent event = new ToastEvent();
        event.message = msg;
        return event;
    }

    /**
     * Only resId is set; message stays null, so resolving the id is left to whoever reads the
     * event.
     */
    public static ToastEvent newToastEvent(int resId){
        ToastEvent toastEvent = new ToastEvent();
        toastEvent.resId = resId;
        return toastEvent;
    }

}
