/*
 * Plays an incoming-call ringtone and vibration according to the device ringer mode and ring
 * volume. The constructor starts a dedicated HandlerThread whose RingtoneHandler keeps the tone
 * looping with 100 ms ticks, while vibration runs on a separate VibrateThread. ring installs the
 * tone and starts whatever the current mode allows. updateRingerMode re-applies the same rules to
 * a running ring, pausing rather than stopping the tone. stopRing ends both the vibration and the
 * tone. The outer methods lock on the Ringer, and the handler's flags use the handler's own lock.
 */
package im.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;

public class Ringer {
    Context context;
    Vibrator vibrator;
    /**
     * All handler ticks run on this thread's looper, so ringtone play and stop calls happen there
     * rather than on the caller's thread.
     */
    HandlerThread ringerThread;
    /**
     * Non-null exactly while vibration is running. The start checks and isRinging depend on
     * stopVibrateThread setting it back to null.
     */
    VibrateThread vibrateThread;
    private RingtoneHandler ringtoneHandler;

    public Ringer(Context context) {
        this.context = context;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        ringerThread = new HandlerThread("RingerThread");
        ringerThread.start();
        ringtoneHandler = new RingtoneHandler(ringerThread.getLooper());
    }

    /**
     * notificationName is not used: the tone comes only from the parsed URI. RingtoneManager
     * returns null when it cannot resolve the URI, and ring checks for that before starting.
     */
    private Ringtone getRingtone(String notificationName, String fullIncomingUri) {
        Uri uri = Uri.parse(fullIncomingUri);
        return RingtoneManager.getRingtone(context, uri);
    }

    private void stopRingtoneHandler() {
        ringtoneHandler.askStop();
    }

    /**
     * Interrupts the thread, then waits up to 250 ms for it to exit. The reference is cleared even
     * if the thread is still finishing, so a new one can start at once.
     */
    private void stopVibrateThread() {
        if (vibrateThread != null) {
            vibrateThread.interrupt();
            try {
                vibrateThread.join(250);
            } catch (InterruptedException e) {
            }
            vibrateThread = null;
        }
    }

    /**
     * True while a ringtone is set and neither stopped nor paused, or while a vibrate thread exists.
     */
    public boolean isRinging() {
        return !ringtoneHandler.isStopped() || vibrateThread != null;
    }

    /**
     * setRingtone runs before any mode check and clears the stop request. So even in silent mode,
     * with nothing playing, isRinging reports true until stopRing.
     */
    public void ring(String profileName, String incomingUri) {
        android.util.Log.d("Ringer", "==> ring() called...");
        synchronized (this) {
            AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            Ringtone ringtone = getRingtone(profileName, incomingUri);
            ringtoneHandler.setRingtone(ringtone);
            int ringerMode = audioMgr.getRingerMode();
            // For example, normal mode with "vibrate when ringing" on both vibrates and rings,
            // while vibrate mode only vibrates because the branch below skips the tone.
            if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
                int v = audioMgr.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
                android.util.Log.d("Ringer", "v=" + v + " rm=" + ringerMode);
                // only if we're in vibrate or ringer mode (not silent) and either
                // "always vibrate" is on or we're in "vibrate" mode
                if (vibrateThread == null && (v == AudioManager.VIBRATE_SETTING_ON ||
                    ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
                    vibrateThread = new VibrateThread();
                    android.util.Log.d("Ringer", "Starting vibrator...");
                    vibrateThread.start();
                }
                if (ringerMode != AudioManager.RINGER_MODE_VIBRATE) {
                    int volume = audioMgr.getStreamVolume(AudioManager.STREAM_RING);
                    // A zero ring volume skips only the tone; vibration already started above
                    // keeps running.
                    if (volume == 0) {
                        android.util.Log.d("Ringer", "skipping ring because profile is Vibrate OR because volume is zero");
                        return;
                    }
                    if (ringtone == null) {
                        android.util.Log.d("Ringer", "No ringtone available - do not ring");
                        return;
                    }
                    ringtoneHandler.startRinging(audioMgr);
                } else {
                    android.util.Log.d("Ringer", "skipping ring because profile is Vibrate OR because volume is zero");
                }
            } else {
                android.util.Log.d("Ringer", "skipping ring and vibrate because profile is Silent");
            }
        }
    }

    /**
     * Vibration is stopped first, which may block up to 250 ms. The tone only stops on the
     * handler's next tick, up to about 100 ms later.
     */
    public void stopRing() {
        synchronized (this) {
            android.util.Log.d("Ringer", "==> stopRing() called...");
            stopVibrateThread();
            stopRingtoneHandler();
        }
    }

    /**
     * Re-applies the ring rules to the current state. Silent mode stops vibration and pauses the
     * tone. Other modes start or stop vibration according to the setting, and resume or pause the
     * tone according to the mode and the ring volume.
     */
    public void updateRingerMode() {
        AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        synchronized (this) {
            int ringerMode = audioMgr.getRingerMode();
            if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                // The tone is paused, not stopped, so a mode that demands it again resumes it.
                stopVibrateThread();
                ringtoneHandler.askPause();
            } else {
                int v = audioMgr.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
                // only if we're in vibrate or ringer mode (not silent) and either
                // "always vibrate" is on or we're in "vibrate" mode
                if (vibrateThread == null && (v == AudioManager.VIBRATE_SETTING_ON ||
                    ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
                    vibrateThread = new VibrateThread();
                    vibrateThread.start();
                } else if (v != AudioManager.VIBRATE_SETTING_ON &&
                    ringerMode != AudioManager.RINGER_MODE_VIBRATE) {
                    stopVibrateThread();
                }
                // Resuming goes through startRinging, which clears a pause and posts a new tick.
                // Vibrate mode or zero volume pauses instead.
                if (ringerMode != AudioManager.RINGER_MODE_VIBRATE) {
                    int volume = audioMgr.getStreamVolume(AudioManager.STREAM_RING);
                    if (volume == 0) {
                        ringtoneHandler.askPause();
                    } else {
                        ringtoneHandler.startRinging(audioMgr);
                    }
                } else {
                    ringtoneHandler.askPause();
                }
            }
        }
    }

    /**
     * Drives playback by polling every 100 ms and restarting the ringtone whenever it has
     * finished, so the tone loops until askStop or askPause.
     */
    private class RingtoneHandler extends Handler {
        /**
         * A stop request with paused false ends the ring for good and drops the ringtone on the
         * next tick. With paused true it stops playback but keeps the ringtone, so startRinging
         * can resume it.
         */
        private Boolean stopRequested = false;
        private Ringtone ringtone = null;
        private boolean paused = false;

        public RingtoneHandler(Looper looper) {
            super(looper);
        }

        public synchronized void askStop() {
            stopRequested = true;
            paused = false;
        }

        /**
         * It is ignored once a stop is already requested, so a full stop is never turned back into
         * a resumable pause.
         */
        public synchronized void askPause() {
            if (!stopRequested) {
                stopRequested = true;
                paused = true;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (ringtone == null) {
                return;
            }
            if (msg.arg1 == 0) {
                synchronized (this) {
                    // A stop takes effect on the next tick, up to about 100 ms later. Clearing the
                    // ringtone on a stop makes any queued tick return early; a pause keeps it.
                    if (stopRequested) {
                        ringtone.stop();
                        if (!paused) {
                            ringtone = null;
                        }
                        return;
                    }
                }
                // Restarting the tone whenever it has finished is what makes it loop.
                if (!ringtone.isPlaying()) {
                    ringtone.play();
                }
                Message newMsg = ringtoneHandler.obtainMessage(0);
                msg.arg1 = 0;
                ringtoneHandler.sendMessageDelayed(newMsg, 100);
            }
        }

        /**
         * True after any stop or pause request, or when no ringtone is set.
         */
        public synchronized boolean isStopped() {
            return stopRequested || ringtone == null;
        }

        /**
         * Stops any previous tone and clears the stop request, but leaves the paused flag as it
         * is.
         */
        public synchronized void setRingtone(Ringtone ringtone) {
            if (this.ringtone != null) {
                this.ringtone.stop();
            }
            this.ringtone = ringtone;
            stopRequested = false;
        }

        /**
         * Only a paused state is cleared here. After askStop, stopRequested stays true and the
         * first tick stops at once, so a fresh ring needs setRingtone first, as ring does.
         */
        public void startRinging(AudioManager audioMgr) {
            synchronized (this) {
                if (paused) {
                    paused = false;
                    stopRequested = false;
                }
            }
            if (ringtone != null) {
                android.util.Log.d("Ringer", "Starting ring with " + ringtone.getTitle(context));
                Message msg = ringtoneHandler.obtainMessage(0);
                msg.arg1 = 0;
                android.util.Log.d("Ringer", "Starting ringer...");
                // The audio mode is switched to ringtone before the first tick is posted.
                audioMgr.setMode(AudioManager.MODE_RINGTONE);
                ringtoneHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Vibrates for 1 s out of every 2 s until interrupted. The interrupt wakes the sleep, and
     * finally cancels any vibration still in progress.
     */
    private class VibrateThread extends Thread {
        @Override
        public void run() {
            try {
                while (true) {
                    vibrator.vibrate(1000);
                    Thread.sleep(2000);
                }
            } catch (InterruptedException e) {
                android.util.Log.d("Ringer", "Vibrator thread interrupt");
            } finally {
                vibrator.cancel();
            }
            android.util.Log.d("Ringer", "Vibrator thread exiting");
        }
    }
}
