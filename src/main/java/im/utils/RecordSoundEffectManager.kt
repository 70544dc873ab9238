/*
 * Plays the start-recording and stop-recording sounds through one shared SoundPlayer. That player
 * is created lazily on first use and reused afterwards. playStart, playStop and preload all go
 * through getPlayer. Only the first call loads both sounds, built from the application context.
 * Playback errors are logged and swallowed.
 */
package im.utils

import app.im.RawResources
import android.content.Context
import android.media.AudioManager
import android.media.RingtoneManager

object RecordSoundEffectManager {

    @Volatile
    private var player: SoundPlayer? = null
    private val lock = Any()

    /**
     * Uses double-checked locking. The volatile field lets later calls return without locking, and
     * the second check inside the lock stops two threads from both building a player.
     */
    private fun getPlayer(context: Context): SoundPlayer {
        val existing = player
        if (existing != null) {
            return existing
        }
        return synchronized(lock) {
            val current = player
            if (current != null) {
                current
            } else {
                // Falls back to the given context only if there is no application context.
                val appContext = context.applicationContext ?: context
                val created = SoundPlayer(maxConcurrent = 2, streamType = AudioManager.STREAM_MUSIC)
                    .setRingtoneType(RingtoneManager.TYPE_ALARM)
                    .load(appContext, SOUND_START, RawResources.audio_start_record)
                    .load(appContext, SOUND_STOP, RawResources.audio_stop_record)
                player = created
                created
            }
        }
    }

    private fun playSound(context: Context?, soundName: String) {
        if (context == null) {
            Log.w(TAG, "play skipped, context is null")
            return
        }
        try {
            getPlayer(context).play(soundName, overMax = false)
        } catch (e: Exception) {
            Log.w(TAG, "play $soundName failed:${e.message}")
        }
    }

    fun playStart(context: Context?) {
        playSound(context, SOUND_START)
    }

    fun playStop(context: Context?) {
        playSound(context, SOUND_STOP)
    }

    /**
     * Builds and loads the player ahead of time, so the first playStart does not pay for creating
     * it.
     */
    fun preload(context: Context?) {
        if (context == null) return
        getPlayer(context)
    }

    private const val TAG = "RecordSoundEffectManager"
    private const val SOUND_START = "start_record"
    private const val SOUND_STOP = "stop_record"
}
