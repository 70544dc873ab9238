/*
 * Static Android helpers. Root detection runs three checks once and caches the answer in the
 * rooted and detected flags. Pausing and resuming other apps' music share the musicStopped flag,
 * so maybeStopOtherMusic must run before maybeResumeOtherMusic. The rest are stand-alone helpers
 * for emoji, colors, bit strings, file copies, ringer mode, text width, language tags and
 * navigation bar height.
 */
package codec

import android.content.Context
import android.graphics.Rect
import android.media.AudioManager
import android.os.Build
import android.os.LocaleList
import android.text.Spannable
import android.text.TextPaint
import android.text.TextUtils
import android.util.Log
import android.widget.TextView
import rc.EmojiUtils
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.Locale

class SystemUtils {
    companion object {
        /**
         * The cached root result; it only means something once detected is true.
         */
        private var rooted = false

        /**
         * Once true, isDeviceRooted returns the cached value instead of probing the device again.
         */
        private var detected = false

        /**
         * Records whether maybeStopOtherMusic found music playing; it is volatile so a write on
         * one thread is seen on another.
         */
        @Volatile
        private var musicStopped = false

        /**
         * Every log line in this class uses this tag, except the null-bytes warning, which uses
         * its own.
         */
        private val TAG = "AKUtil"

        fun getTAG() = TAG

        fun isRoot(): Boolean {
            return rooted
        }

        /**
         * Setting this to false makes the next isDeviceRooted call run the checks again.
         */
        fun setDetected(bool: Boolean) {
            detected = bool
        }

        fun setRoot(bool: Boolean) {
            rooted = bool
        }

        fun isDetected(): Boolean {
            return detected
        }

        /**
         * A null tag string counts as not test-keys.
         */
        private fun isTestKeys(): Boolean {
            val buildTags = Build.TAGS
            return buildTags != null && buildTags.contains("test-keys")
        }

        /**
         * Returns true at the first listed su or Superuser.apk path that exists.
         */
        private fun hasSuBinaryFile(): Boolean {
            val arr = arrayOf("/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
                "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su",
                "/data/local/su", "/su/bin/su")

            arr.forEach { path ->
                val file = File(path)
                if (file.exists()) {
                    return true
                }
            }

            return false
        }

        /**
         * Runs which su and treats any output line as su being found. Any failure, such as a
         * missing which binary or a read error, yields false. The finally block destroys the
         * process on every path.
         */
        private fun hasSuCommand(): Boolean {
            var process: Process? = null
            try {
                process = Runtime.getRuntime().exec(arrayOf("/system/xbin/which", "su"))
                val input = InputStreamReader(process!!.inputStream)
                val reader = BufferedReader(input)
                return reader.readLine() != null
            } catch (e: Throwable) {
                return false
            } finally {
                if (process != null) {
                    process.destroy()
                }
            }
        }

        @JvmStatic
        fun isDeviceRooted(): Boolean {
            if (!isDetected()) {
                // The || chain stops at the first true, so the su process is only started when the
                // tag and file checks both find nothing.
                setRoot(isTestKeys() || hasSuBinaryFile() || hasSuCommand())
                setDetected(true)

                return isRoot()
            } else {
                return isRoot()
            }
        }

        /**
         * Forwards to EmojiUtils.addEmojis, placing the fixed value 1 between w and h and passing
         * false last.
         */
        @JvmStatic
        fun handleEmoji(context: Context, text: Spannable, w: Int, h: Int) {
            EmojiUtils.addEmojis(context, text, w, 1, h, false)
        }

        /**
         * Uses the TextView's text size, truncated to Int, for both w and h.
         */
        @JvmStatic
        fun handleEmoji(context: Context, text: Spannable, tv:TextView) {
            return handleEmoji(context, text, tv.textSize.toInt(), tv.textSize.toInt())
        }

        /**
         * Writes eight 0/1 digits per byte, most significant bit first, and adds a space after
         * each 4-bit group when blank is true. For byte 0xA5 (-91) this gives "1010 0101 " with
         * blank and "10100101" without. Null input logs a warning and returns null, and an empty
         * array returns "".
         */
        @JvmStatic
        fun bytesToBinaryString(bytes: ByteArray?, blank: Boolean = true): String? {
            if (bytes == null) {
                Log.w("StringUtil", "bytes is null")
                return null
            }
            val sb = StringBuilder(bytes.size * 8)
            for (baeIndex in bytes.indices) {
                // toInt sign-extends negative bytes, but each mask keeps only one of the low eight
                // bits, so the extra sign bits never show.
                val byteElement = bytes[baeIndex].toInt()
                sb.append((byteElement and 0x80).ushr(7).toString(2))
                sb.append((byteElement and 0x40).ushr(6).toString(2))
                sb.append((byteElement and 0x20).ushr(5).toString(2))
                sb.append((byteElement and 0x10).ushr(4).toString(2))

                if (blank) {
                    sb.append(" ")
                }

                sb.append((byteElement and 0x08).ushr(3).toString(2))
                sb.append((byteElement and 0x04).ushr(2).toString(2))
                sb.append((byteElement and 0x02).ushr(1).toString(2))
                sb.append((byteElement and 0x01).toString(2))
                if (blank) {
                    sb.append(" ")
                }
            }
            return sb.toString()
        }

        @JvmStatic
        fun getColor(context: Context, id: Int): Int {
            // deprecated above 23
            return if (Build.VERSION.SDK_INT >= 23) {
                // The two-argument overload takes a theme, and null passes none.
                context.resources.getColor(id, null)
            } else {
                context.resources.getColor(id)
            }
        }

        @JvmStatic
        fun maybeStopOtherMusic(activity: Context?) {
            if (activity == null) {
                Log.w(getTAG(), "activity is null do not continue")
                return
            }

            val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // This overwrites the flag even when it is false, so a later resume does nothing if no
            // music was playing.
            musicStopped = audioManager.isMusicActive
            Log.i(getTAG(), "is music active:$musicStopped")
            if (!musicStopped) {
                Log.w(getTAG(), "not playing so we do not need stop it")
                return
            }

            // Requests transient focus on STREAM_MUSIC with no listener so that other players are
            // asked to pause.
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        }

        @JvmStatic
        fun maybeResumeOtherMusic(activity: Context?) {
            if (activity == null) {
                Log.w(getTAG(), "activity is null resume other music failed")
                return
            }

            if (!musicStopped) {
                Log.w(getTAG(), "we do not stop it so we do not resume it")
                return
            }

            val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.abandonAudioFocus(null)
            musicStopped = false
        }

        @Throws(IOException::class)
        fun copyFile(fromFile: File, toFile: String) {
            var inputStream: InputStream? = null
            try {
                inputStream = FileInputStream(fromFile)
                copyFile(inputStream, toFile)
            } finally {
                try {
                    inputStream?.close()
                } catch (e: IOException) {
                    Log.w(getTAG(), "", e)
                }

            }
        }

        @Throws(IOException::class)
        fun copyFile(from: InputStream, toFile: String) {
            var toOut: FileOutputStream? = null
            try {
                toOut = FileOutputStream(toFile)

                val buf = ByteArray(1024)
                var len: Int
                do {
                    len = from.read(buf)
                    if (len != -1) {
                        toOut.write(buf, 0, len)
                    }
                } while (len != -1)
            } finally {
                try {
                    from.close()
                } catch (e: IOException) {
                    Log.w(getTAG(), "", e)
                }

                try {
                    toOut?.close()
                } catch (e: IOException) {
                    Log.w(getTAG(), "", e)
                }

            }
        }

        @JvmStatic
        fun checkAndroidDeviceIsInSilentMode(context: Context): Boolean {
            val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            return am.ringerMode == AudioManager.RINGER_MODE_SILENT
        }

        @JvmStatic
        fun getTextWidth(paint: TextPaint, str: String): Int {
            val rect = Rect()
            paint.getTextBounds(str, 0, str.length, rect)
            return rect.width()
        }

        @JvmStatic
        fun getLanguage(): String {
            var language = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList.getDefault().get(0)?.toLanguageTag() ?: ""
            } else {
                Locale.getDefault().language
            }

            if (TextUtils.isEmpty(language)) {
                return language
            }

            // Chinese tags are folded into two values: "zh-Hant-TW" and "zh-HK" give "zh-HK",
            // while "zh-Hans-CN" or any other zh- tag gives "zh-CN".
            if (language.startsWith("zh-")) {
                val lower = language.lowercase(Locale.getDefault())
                if (lower.endsWith("tw")) {
                    language = "zh-HK"
                } else {
                    val lower2 = language.lowercase(Locale.getDefault())
                    language = if (lower2.endsWith("hk")) {
                        "zh-HK"
                    } else {
                        "zh-CN"
                    }
                }
            }
            return language
        }

        @JvmStatic
        fun getNavigationBarHeight(context: Context): Int {
            val resources = context.resources
            val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")

            if (resourceId <= 0) {
                return 0;
            }
            return resources.getDimensionPixelSize(resourceId)
        }
    }
}
