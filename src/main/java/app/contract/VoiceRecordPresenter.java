/*
 * Declares touch-driven voice recording, with separate handlers for down and up events and a test
 * that decides whether an event counts as a cancel. Amplitude, elapsed-time and too-short
 * callbacks report progress, and pause and resume hooks tie recording to the activity lifecycle.
 * The recording state (flag, start and end times, length, touch and key-down flags) is exposed as
 * getter and setter pairs so callers can read and change it.
 */
package app.contract;

import im.utils.SoundMeter;

import android.view.MotionEvent;

import org.jetbrains.annotations.NotNull;

public interface VoiceRecordPresenter {
    boolean handleTouchEvent(@NotNull MotionEvent event);
    void handleRecordDownEvent(@NotNull MotionEvent event);
    void handleRecordUpEvent(@NotNull MotionEvent event);
    void handleAmplitudeChanged(double volume);
    void handleRecordTimeChanged(int sec,int max);
    void handleTooShort();
    void handleActivityOnPause();
    void handleActivityOnResume();
    void startRecord();
    /**
     * Takes two flags: whether to delete the recorded file, and whether the stop counts as a
     * cancel.
     */
    void stopRecord(boolean deleteRecord,boolean isCancelRecord);
    int getRecordTimeLen();
    boolean checkIsCancel(@NotNull MotionEvent event);
    boolean isOverFlow();
    void destroy();
    int recordFlag();
    void setRecordFlag(int flag);
    long startRecordTime();
    void assignStartRecordTime(long mStartRecordTime);
    long endRecordTime();
    void assignEndRecordTime(long mEndRecordTime);
    int recordTime();
    void setRecordTime(int mRecordTime);
    boolean isTouchDown();
    void setTouchDown(boolean isTouchDown);
    boolean keyDownOff();
    void setKeyDownOff(boolean isKeyDownOff);
    void prepareRecord(long toLength);
    @NotNull
    String getAudioFileName();
    @NotNull
    SoundMeter getSoundMeter();
}
