package im.utils

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaMetadataRetriever
import android.media.Ringtone
import android.media.RingtoneManager
import android.media.SoundPool
import android.net.Uri

/**
 * Plays short named sounds from raw resources through a SoundPool. At most maxConcurrent sounds
 * play at once; a sound that is not loaded (yet) plays the system sound of the ringtone type
 * instead, when one was set.
 */
class SoundPlayer(private val maxConcurrent: Int, streamType: Int) {

    private val soundPool: SoundPool = SoundPool.Builder()
        .setMaxStreams(maxConcurrent)
        .setAudioAttributes(AudioAttributes.Builder().setLegacyStreamType(streamType).build())
        .build()

    private val sampleIds = HashMap<String, Int>()
    private val durations = HashMap<String, Long>()
    private val loaded = HashSet<Int>()
    /** End times (elapsed ms) of the sounds playing now. */
    private val playingUntil = ArrayList<Long>()
    private var ringtoneType = -1
    private var appContext: Context? = null

    init {
        soundPool.setOnLoadCompleteListener { _, sampleId, status ->
            if (status == 0) synchronized(loaded) { loaded.add(sampleId) }
        }
    }

    fun setRingtoneType(type: Int): SoundPlayer {
        ringtoneType = type
        return this
    }

    /** Loads the raw resource under the name; its length is read so overlapping plays can be counted. */
    fun load(context: Context, name: String, resId: Int): SoundPlayer {
        appContext = context.applicationContext ?: context
        sampleIds[name] = soundPool.load(context, resId, 1)
        durations[name] = readDuration(context, resId)
        return this
    }

    /**
     * Plays the named sound. Without overMax nothing plays while maxConcurrent sounds are still
     * playing; with it SoundPool stops the oldest one.
     */
    fun play(name: String, overMax: Boolean) {
        val now = android.os.SystemClock.elapsedRealtime()
        synchronized(playingUntil) {
            playingUntil.removeAll { it <= now }
            if (!overMax && playingUntil.size >= maxConcurrent) return
        }
        val sampleId = sampleIds[name]
        val ready = sampleId != null && synchronized(loaded) { loaded.contains(sampleId) }
        if (ready && soundPool.play(sampleId!!, 1f, 1f, 1, 0, 1f) != 0) {
            synchronized(playingUntil) { playingUntil.add(now + (durations[name] ?: 0L)) }
        } else {
            fallbackRingtone()?.play()
        }
    }

    private fun fallbackRingtone(): Ringtone? {
        val context = appContext ?: return null
        if (ringtoneType < 0) return null
        return RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(ringtoneType))
    }

    private fun readDuration(context: Context, resId: Int): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(context, Uri.parse("android.resource://" + context.packageName + "/" + resId))
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } catch (e: Exception) {
            0L
        } finally {
            try { retriever.release() } catch (e: Exception) { }
        }
    }
}
