package im.utils;

/**
 * AutoSizeUtils2 under the name some callers use.
 */
public class AutoSizeUtils extends AutoSizeUtils2 {
}
