package im.utils;

/**
 * AutoSizeUtils2 under the name some callers use.
 */
public class AutoSizeHelper extends AutoSizeUtils2 {
}
