package app.im;

/**
 * Raw resource ids, one static int per name. The fields are not final, so each use reads the value at
 * run time. A literal value is the one pinned for that name in res/values/public.xml;
 * a name without a pinned value takes its id from R.
 */
public abstract class RawResources {
	public static int audio_start_record = R.raw.audio_start_record;
	public static int audio_stop_record = R.raw.audio_stop_record;
	public static int trusted = R.raw.trusted;
}
