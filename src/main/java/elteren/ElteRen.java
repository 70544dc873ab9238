package elteren;

/**
 * Entry point of the locale helpers in this package. LocaleListHelper builds platform LocaleList
 * objects directly, so there is nothing to prepare before it is used.
 */
public final class ElteRen {

    private ElteRen() {
    }

    /**
     * Called before the locale list is rebuilt; the platform LocaleList needs no setup.
     */
    public static void init() {
    }
}
