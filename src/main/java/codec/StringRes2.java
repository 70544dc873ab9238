/*
 * Holds four string resource ids as literal public static non-final ints, read by name.
 */
package codec;

/**
 * String resource ids.
 */
@SuppressWarnings("unused")
public abstract class StringRes2 {
    public static int app_name = 2131951907;
    public static int ak_pg_dialog_default_hint = 2131951851;
    public static int ensure = 2131952708;
    public static int cancel = 2131952267;
}
