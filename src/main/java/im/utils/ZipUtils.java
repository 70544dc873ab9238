package im.utils;

/**
 * ZipUtil under the name some callers use.
 */
public class ZipUtils extends ZipUtil {
}
