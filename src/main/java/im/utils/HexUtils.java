package im.utils;

/**
 * StringUtils under the name some callers use.
 */
public class HexUtils extends StringUtils {
}
