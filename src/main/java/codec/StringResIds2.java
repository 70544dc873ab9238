package codec;

/**
 * String resource ids, one static int per name. The fields are not final, so each use reads the value at
 * run time. A literal value is the one pinned for that name in res/values/public.xml;
 * a name without a pinned value takes its id from R.
 */
public abstract class StringResIds2 {
	public static int ensure = 2131952708;
}
