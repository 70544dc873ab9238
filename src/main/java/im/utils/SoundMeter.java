package im.utils;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * Records the voice of an audio message to a file and tells its loudness while recording.
 */
public class SoundMeter {

    private static final String TAG = "SoundMeter";

    private MediaRecorder recorder;
    /** Set by start() until the recorder runs or fails. */
    private boolean starting;
    /** Set when stopBeforeStating() is called while start() is still opening the recorder. */
    private boolean stopRequested;
    private volatile boolean recordStarting;

    /** True while the recorder is running. */
    public boolean isRecordStarting() {
        return recordStarting;
    }

    /**
     * Starts recording AMR to the path; 0 when the recorder runs, -1 when it could not start or a
     * stop came while it was opening.
     */
    public int start(String path) {
        MediaRecorder mr;
        synchronized (this) {
            if (recorder != null) {
                releaseRecorder();
            }
            starting = true;
            stopRequested = false;
            mr = new MediaRecorder();
            recorder = mr;
        }
        try {
            mr.setAudioSource(MediaRecorder.AudioSource.MIC);
            mr.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mr.setOutputFile(path);
            mr.prepare();
            mr.start();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "start record failed:" + e.getMessage());
            synchronized (this) {
                starting = false;
                releaseRecorder();
            }
            return -1;
        }
        synchronized (this) {
            starting = false;
            if (stopRequested || recorder != mr) {
                releaseRecorder();
                return -1;
            }
            recordStarting = true;
        }
        return 0;
    }

    /** Stops the recording started by start(); the file is complete afterwards. */
    public synchronized void stop() {
        releaseRecorder();
    }

    /**
     * When start() is still opening the recorder, asks it to stop right after and returns true;
     * false when no start is pending.
     */
    public synchronized boolean stopBeforeStating() {
        if (starting && !recordStarting) {
            stopRequested = true;
            return true;
        }
        return false;
    }

    /** The current loudness, about 0 (silence) to 12 (the loudest the microphone gives). */
    public double getAmplitude() {
        MediaRecorder mr = recorder;
        if (mr == null || !recordStarting) {
            return 0;
        }
        try {
            return mr.getMaxAmplitude() / 2700.0;
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    private void releaseRecorder() {
        if (recorder == null) {
            return;
        }
        if (recordStarting) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                Log.w(TAG, "stop record failed:" + e.getMessage());
            }
        }
        recorder.release();
        recorder = null;
        recordStarting = false;
    }
}
