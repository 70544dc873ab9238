package im.utils;

/**
 * The same conversions as DensityUtils, under the name some callers use.
 */
public class DensityUtil extends DensityUtils {
}
