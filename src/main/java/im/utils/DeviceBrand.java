/*
 * Tells whether the device comes from a given maker by comparing Build.MANUFACTURER and
 * Build.BRAND, ignoring case, against a list of names; each isX method passes its own list to
 * madeBy.
 */
package im.utils;

import android.os.Build;

/**
 * The maker of the device, for the push service each of them provides.
 */
public class DeviceBrand {

    private static boolean madeBy(String... names) {
        // A null field becomes empty, which matches no listed name.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String brand = Build.BRAND == null ? "" : Build.BRAND;
        for (String name : names) {
            if (manufacturer.equalsIgnoreCase(name) || brand.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isXiaomi() {
        return madeBy("xiaomi", "redmi");
    }

    public static boolean isHuawei() {
        return madeBy("huawei");
    }

    public static boolean isVivo() {
        return madeBy("vivo");
    }

    public static boolean isOppo() {
        return madeBy("oppo", "realme", "oneplus");
    }

    public static boolean isMeizu() {
        return madeBy("meizu");
    }
}
