package rom;

import android.os.Build;

/**
 * Tells which phone maker's system (ROM) the app runs on, from the manufacturer and brand the
 * system reports.
 */
public final class RomDetector {

    private RomDetector() {
    }

    public static boolean isXiaomi() {
        return is("xiaomi") || is("redmi");
    }

    public static boolean isHuawei() {
        return is("huawei");
    }

    public static boolean isVivo() {
        return is("vivo");
    }

    public static boolean isOppo() {
        return is("oppo") || is("realme") || is("oneplus");
    }

    public static boolean isMeizu() {
        return is("meizu");
    }

    private static boolean is(String maker) {
        return maker.equalsIgnoreCase(Build.MANUFACTURER) || maker.equalsIgnoreCase(Build.BRAND);
    }
}
