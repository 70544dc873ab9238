package im.utils;

import android.content.Context;
import android.content.res.Resources;

import ak.im.ui.activity.IBaseActivity;
import app.im.AppContextHolder;

/**
 * Reads string resources by id (or by name), formatting the optional arguments into the text.
 */
public class ResourceUtils {

    public static String getString(Context context, int resId, Object... formatArgs) {
        return getString(context.getResources(), resId, formatArgs);
    }

    public static String getString(IBaseActivity host, int resId, Object... formatArgs) {
        return getString(host.getContext(), resId, formatArgs);
    }

    public static String getString(Resources resources, int resId, Object... formatArgs) {
        if (formatArgs == null || formatArgs.length == 0) {
            return resources.getString(resId);
        }
        return resources.getString(resId, formatArgs);
    }

    /**
     * The string through the application context.
     */
    public static String getStrByResId(int resId, Object... formatArgs) {
        return getString(AppContextHolder.get(), resId, formatArgs);
    }

    /**
     * The string resource named key (e.g. an error code key), or null when the app has none.
     */
    public static String getStringByKey(String key) {
        Context context = AppContextHolder.get();
        int resId = context.getResources().getIdentifier(key, "string", context.getPackageName());
        if (resId == 0) {
            return null;
        }
        return context.getResources().getString(resId);
    }
}
