/*
 * Holds five layout resource ids as literal public static non-final ints, so none is a
 * compile-time constant.
 */
package codec;

/**
 * Layout resource ids.
 */
@SuppressWarnings("unused")
public abstract class LayoutRes {
    public static int pager_navigator_layout = 2131558973;
    public static int pager_navigator_layout_no_scroll = 2131558974;
    public static int layout_ios_dialog = 2131558847;
    public static int layout_material_dialog = 2131558848;
    public static int akey_progress_dialog_layout = 2131558592;
}
