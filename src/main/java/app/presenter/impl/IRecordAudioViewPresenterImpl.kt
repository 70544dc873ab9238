/*
 * Drives a hold-to-talk voice recorder. A press on the record button starts two chained delayed
 * checks on a main-thread handler, and recording through SoundMeter into a freshly named temp file
 * begins only if the same touch is still held after both. While recording, a self-reposting poll
 * task feeds the volume level and remaining time to the popup, and it forces a stop when the
 * configured maximum is reached. A release either discards the file (finger over the cancel area),
 * rejects recordings shorter than one second, or stops and sends the file through stopRecord,
 * which acts once per recording after a short delay. Pausing the activity mid-recording keeps the
 * elapsed time so that resuming can ask whether to send it.
 */
package app.presenter.impl

import ak.application.AKApplication
import app.im.DrawableResources2
import app.im.StringResourceIds
import im.sdk.manager.AppConfigManager
import im.utils.AkeyChatUtils
import im.utils.FileUtil
import im.utils.Log
import im.utils.RecordSoundEffectManager
import im.utils.ResourceUtils
import im.utils.SoundMeter
import ak.view.AKeyDialog
import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.media.AudioAttributes
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import app.config.AppConfig
import app.contract.VoiceRecordPresenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.pjsip.pjsua2.app.VoIpManager
import rx.RxObserver
import app.attach.AudioRecordView
import java.io.File
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * The view supplies every UI element and the send target. recordState is 1 when idle and 2 from
 * DelayedRecordStartTask onward, and handleRecordUpEvent sets it back to 1.
 */
class IRecordAudioViewPresenterImpl constructor(var mView: AudioRecordView) : VoiceRecordPresenter {
    private var recordStartTime: Long = 0
    private var recordEndTime: Long = 0
    /**
     * True for the 777 ms after a too-short release. While it is set, pollTask stops reposting and
     * handleTouchEvent skips its refresh.
     */
    private var tooShort: Boolean = false
    private var cancelled: Boolean = false
    /**
     * Set by pollTask when the maximum duration is reached, and cleared at the start of every
     * stopRecord that acts.
     */
    private var overflow: Boolean = false
    /**
     * True when fewer than 11 seconds remain; it selects popup state 4 instead of 1.
     */
    private var nearTimeLimit: Boolean = false
    private var touchDown: Boolean = false
    /**
     * Name of the current recording inside the temp audio directory. startRecordingFile assigns
     * it, the cancel path and stopRecord read it, and stopRecord's finally block resets it after
     * each send attempt.
     */
    private lateinit var voiceName: String
    /**
     * Guards stopRecord so that only the first stop of a recording acts. startRecord and
     * confirmSend clear it.
     */
    private var stopHandled: Boolean = false
    /**
     * Observer of the latest delayed stop, kept so that destroy can dispose it.
     */
    private lateinit var mStopRecordAudio: RxObserver<String>
    // 记录touch事件序列，确保处理的是当前有效的touch
    private var touchStartToken: Long = 0
    // 区分短按和长按的task
    private var longTouchTask: LongTouchTask? = null
    // 实际开始录音的task
    private var delayedStartTask: DelayedRecordStartTask? = null

    private val context: Context?
    private val audioManager: AudioManager?
    private val soundMeter: SoundMeter
    private var recordState: Int
    private val handler: Handler
    /**
     * Cleared when SoundMeter.start returns any non-zero code. stopRecord then keeps the file but
     * skips sending it.
     */
    private var canSend: Boolean
    private var keyDownFlag: Boolean = false

    /**
     * The handler uses the main looper, so the long-touch, start and poll tasks all run on the UI
     * thread alongside touch handling. audioManager is null when the activity has no context;
     * handleRingerMode then matches no branch and gives no cue.
     */
    init {
        context = mView.recordAudioView.iBaseActivity().context
        audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        RecordSoundEffectManager.preload(this.context)
        soundMeter = SoundMeter()
        recordState = 1
        handler = Handler(Looper.getMainLooper())

        canSend = true
    }

    /**
     * 浅震动
     */
    private fun vibrateShort() {
        // On API 26 and later this is a 60 ms one-shot at amplitude 30. Older releases take only a
        // duration, so they get 100 ms at default strength.
        val vibrator = context?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator?.vibrate(VibrationEffect.createOneShot(60, 30))
        } else {
            vibrator?.vibrate(100)
        }
    }

    /**
     * Negative button of the resume dialog: it closes the dialog without sending and leaves the
     * temp file where it is.
     */
    private fun dismissDialog(dialog: AKeyDialog, view: View) {
        dialog.dismiss()
    }

    /**
     * alert dialog for whether to send or not
     */
    private fun confirmSend(akeyDialog: AKeyDialog, view: View) {
        // stopHandled is cleared so an earlier stop of this recording cannot make stopRecord
        // return early. The length sent comes from the recordEndTime stored by
        // handleActivityOnPause.
        stopHandled = false
        stopRecord(true, false)
        akeyDialog.dismiss()
    }

    /**
     * 弹窗关闭后重置暂停时记录的时长
     */
    private fun onDialogDismissed(di: DialogInterface) {
        // Resetting to -1 keeps the next resume from asking again about the same recording.
        pausedRecordTime = -1
    }

    /**
     * 根据铃声模式播放开始/结束提示
     */
    private fun handleRingerMode(event: RecordEvent) {
        // Start cue: a tone in normal mode, a short vibration in vibrate mode, a log line in
        // silent mode. Stop cue: a tone in normal mode, a log line in silent mode, nothing in
        // vibrate mode. Each pair of event and mode reaches at most one branch.
        if (event == RecordEvent.START_EVENT && audioManager?.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            playRingtone(event)
            return
        }

        if (event == RecordEvent.START_EVENT && audioManager?.ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            vibrateShort()
            return
        }

        if (event == RecordEvent.START_EVENT && audioManager?.ringerMode == AudioManager.RINGER_MODE_SILENT) {
            Log.d("IRecordAudioViewPresenterImpl", "record start and the device is in silent")
            return
        }

        if (event == RecordEvent.STOP_EVENT && audioManager?.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            playRingtone(event)
            return
        }

        if (event == RecordEvent.STOP_EVENT && audioManager?.ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            return
        }

        if (event == RecordEvent.STOP_EVENT && audioManager?.ringerMode == AudioManager.RINGER_MODE_SILENT) {
            Log.d("IRecordAudioViewPresenterImpl", "record end and the device is in silent")
            return
        }
    }

    /**
     * Maximum recording length in seconds, compared in pollTask against whole elapsed seconds.
     */
    private fun maxRecordDuration(): Int {
        return AppConfig.audioMaxDuration()
    }

    /**
     * 音量变化
     */
    override fun handleAmplitudeChanged(amp: Double) {

        Log.w("IRecordAudioViewPresenterImpl", "check amplitude:" + amp)
        // The fraction is dropped and any level outside 0..6 is shown as 6: 3.8 gives 3, 9.2 gives
        // 6 and -1.0 gives 6.
        val level = amp.toInt()
        mView.recordAudioView.levelChanged(if (level < 0 || level >= 7) 6 else level)
    }

    /**
     * 触摸事件
     */
    override fun handleTouchEvent(event: MotionEvent): Boolean {
        // recordStartTime is 0 until DelayedRecordStartTask runs, so moves made before recording
        // really starts are consumed without any UI change.
        if (recordStartTime < 1) {
            Log.w("IRecordAudioViewPresenterImpl", "not really start do not continue")
            return true
        }
        // A finger over the cancel area shows state 2. Otherwise the popup shows state 4 near the
        // limit or state 1, unless the too-short hint is still on screen.
        if (checkIsCancel(event)) {
            cancelled = true
            mView.recordAudioView.refreshView(2)
        } else {
            cancelled = false
            if (tooShort) {
                return true
            }
            mView.recordAudioView.refreshView(if (nearTimeLimit) 4 else 1)
        }
        return true
    }

    override fun handleRecordTimeChanged(recordTimelen: Int, remainingLen: Int) {
        mView.recordAudioView.setTime(recordTimelen, remainingLen)
    }

    override fun startRecordTime(): Long {
        return recordStartTime
    }

    override fun endRecordTime(): Long {
        return recordEndTime
    }

    override fun setRecordFlag(h1: Int) {
        recordState = h1
    }

    override fun getRecordTimeLen(): Int {
        // Truncated whole seconds. Start 10000 and end 10999 give 0, which callers treat as too
        // short; end 12500 gives 2.
        val seconds = (recordEndTime - recordStartTime) / 1000
        Log.i("lwxtime", "end is $recordEndTime ,start is $recordStartTime," + seconds.toInt())
        return ((recordEndTime - recordStartTime) / 1000).toInt()
    }

    override fun assignEndRecordTime(e1: Long) {
        recordEndTime = e1
    }

    override fun isTouchDown(): Boolean {
        return touchDown
    }

    override fun setTouchDown(m1: Boolean) {
        touchDown = m1
    }

    override fun assignStartRecordTime(d: Long) {
        recordStartTime = d
    }

    override fun recordFlag(): Int {
        return recordState
    }

    override fun keyDownOff(): Boolean {
        return keyDownFlag
    }

    override fun setKeyDownOff(w: Boolean) {
        keyDownFlag = w
    }

    override fun getAudioFileName(): String {
        return voiceName
    }

    override fun isOverFlow(): Boolean {
        return overflow
    }

    override fun getSoundMeter(): SoundMeter {
        return soundMeter
    }

    /**
     * 页面暂停时记录已录制时长
     */
    override fun handleActivityOnPause() {
        // Only a running recorder leaves a pending recording. Its length is frozen at pause time
        // for the resume dialog, and -1 means there is nothing to offer.
        if (soundMeter.isRecordStarting) {
            assignEndRecordTime(Calendar.getInstance().timeInMillis)
            setRecordTime(getRecordTimeLen())
        } else {
            setRecordTime(-1)
        }
        mView.recordAudioView.hideRecordPopView()
    }

    override fun handleActivityOnResume() {
        // Send goes through confirmSend and cancel only closes the dialog; onDialogDismissed then
        // resets pausedRecordTime.
        if (recordTime() != -1) {
            val context = mView.recordAudioView.iBaseActivity().context
            val akeyDialog = AKeyDialog(context)
            akeyDialog.setTip(StringResourceIds.whether_to_send_record).setNegativeButton(ResourceUtils.getString(context, StringResourceIds.cancel)) { view -> dismissDialog(akeyDialog, view) }.setPositiveButton(ResourceUtils.getString(context, StringResourceIds.send)) { view -> confirmSend(akeyDialog, view) }.setOnDismissListener { di -> onDialogDismissed(di) }.show()
        }
    }

    override fun recordTime(): Int {
        return pausedRecordTime
    }

    override fun setRecordTime(v: Int) {
        pausedRecordTime = v
    }

    override fun checkIsCancel(event: MotionEvent): Boolean {

        // Compares the event's x and y against recordView's window rectangle, exclusive on all
        // four edges. The result is also stored in cancelled, so pollTask keeps showing the cancel
        // state between touch events.
        val location = IntArray(2)
        mView.recordAudioView.recordView.getLocationInWindow(location)
        val left = location[0]
        val top = location[1]
        val right = left + mView.recordAudioView.recordView.width
        val bottom = top + mView.recordAudioView.recordView.height
        val y = event.y
        val x = event.x
        val result = x > left && x < right && y > top && y < bottom
        cancelled = result
        return result
    }

    override fun handleRecordUpEvent(event: MotionEvent) {
        Log.w("IRecordAudioViewPresenterImpl", "handle up event")
        // The flags and any queued long-touch or start task are cleared first, so a release before
        // recording begins only cancels the scheduled start.
        setTouchDown(false)
        setKeyDownOff(false)
        cancelPendingTasks()
        // Only state 2 means a recording was started; in any other state the release just hides
        // the popup.
        if (recordFlag() == 2) {
            AkeyChatUtils.muteAudioFocus(mView.recordAudioView.iBaseActivity().context, false)
            mView.recordAudioView.recordImage().setImageResource(DrawableResources2.ic_recording_unpress)
            // Release over the cancel area stops without sending and deletes this recording's temp
            // file.
            if (checkIsCancel(event)) {
                setKeyDownOff(false)
                stopRecord(false, false)
                setRecordFlag(1)
                val path = FileUtil.getTempUserAudioPath()!! + getAudioFileName()
                val file = File(path)
                if (file.exists()) {
                    Log.d("IRecordAudioViewPresenterImpl", "cancel send voice message manually.")
                    file.delete()
                }
                cancelled = false
            } else if (soundMeter.stopBeforeStating()) {
                Log.d("IRecordAudioViewPresenterImpl", "stop before recordStarting")
                setKeyDownOff(false)
                setRecordFlag(1)
            } else {
                if (!overflow) {
                    handleRingerMode(RecordEvent.STOP_EVENT)
                }
                // The end time is taken at release. Under one second (see getRecordTimeLen) the
                // recording is dropped with the too-short hint; otherwise it is stopped and sent.
                assignEndRecordTime(Calendar.getInstance().timeInMillis)
                setRecordFlag(1)
                setKeyDownOff(false)
                // Returning here skips the final hideRecordPopView, so the too-short hint stays
                // until handleTooShort's delayed hide.
                if (getRecordTimeLen() < 1) {
                    handleTooShort()
                    stopRecord(false, false)
                    return
                } else {
                    cancelPendingTasks()
                    mView.recordAudioView.hideRecordPopView()
                    stopRecord(true, false)

                }
            }
        }
        mView.recordAudioView.hideRecordPopView()
    }

    /**
     * 时间太短处理
     */
    override fun handleTooShort() {
        // Shows state 3 for 777 ms, then hides the popup and clears tooShort. Queued start tasks
        // are dropped so no recording begins in the meantime.
        tooShort = true
        mView.recordAudioView.refreshView(3)
        cancelPendingTasks()
        mView.recordAudioView.recordImage().postDelayed({
            mView.recordAudioView.hideRecordPopView()
            tooShort = false
        }, 777)
    }

    private fun playRingtone(event: RecordEvent) {

        // Failures from the sound effect player are logged and ignored, so a tone that cannot play
        // does not stop recording from starting.
        try {
            when (event) {
                RecordEvent.START_EVENT -> {
                    RecordSoundEffectManager.playStart(context)
                }
                RecordEvent.STOP_EVENT -> {
                    RecordSoundEffectManager.playStop(context)
                }
            }

        } catch (e: Exception) {
            Log.w("IRecordAudioViewPresenterImpl", "Error while trying to play custom-ringtone!")
        }
    }

    override fun handleRecordDownEvent(event: MotionEvent) {
        // 只有按在录音按钮的有效区域内才准备录音
        val location = IntArray(2)
        // The bounds are exclusive at the top and left edges and inclusive at the bottom and
        // right. Only a press inside them starts the long-touch check, with the press time as its
        // token.
        mView.recordAudioView.recordImage().getLocationInWindow(location)
        val btn_rc_Y = location[1]
        val btn_rc_X = location[0]
        if (event.y > btn_rc_Y && event.y <= btn_rc_Y + mView.recordAudioView.recordImage().height && event.x > btn_rc_X && event.x <= btn_rc_X + mView.recordAudioView.recordImage().width) {
            setKeyDownOff(true)
            setTouchDown(true)
            prepareRecord(Calendar.getInstance().timeInMillis)
        }
    }

    /**
     * Schedules the long-touch check for the given touch.
     * This method cancels all pending tasks before it starts.
     */
    override fun prepareRecord(s: Long) {
        // The token identifies this touch. Tasks still queued from an earlier touch are removed,
        // and a task that runs anyway compares its own token and does nothing. Recording starts no
        // sooner than 200 ms + 600 ms = 800 ms after the press.
        touchStartToken = s
        cancelPendingTasks()
        val task = LongTouchTask(s)
        longTouchTask = task
        handler.postDelayed(task, 200)
    }

    private fun cancelPendingTasks() {

        // Removes both queued runnables and drops their references; with nothing queued it has no
        // effect.
        val touchTask = longTouchTask
        if (touchTask != null) {
            handler.removeCallbacks(touchTask)
        }
        val startTask = delayedStartTask
        if (startTask != null) {
            handler.removeCallbacks(startTask)
        }
        longTouchTask = null
        delayedStartTask = null
    }

    /**
     * Updates amplitude/record time to popup layer
     */
    private val pollTask: Runnable = object : Runnable {
        override fun run() {
            // Returning without reposting ends the loop, and only a successful start restarts it.
            if (tooShort) {
                // if too-short, don't keep updating the popup-layer
                return
            }
            if (soundMeter.isRecordStarting) {
                val amp = soundMeter.amplitude
                // update amplitude (recording volume) graph in popup layer
                handleAmplitudeChanged(amp)

                val curTime = Calendar.getInstance().timeInMillis
                // Whole seconds since the start. With a maximum of 60, 50 s elapsed leaves 10,
                // which turns nearTimeLimit on; at 60 s the remainder is 0 and the limit stop
                // fires.
                val recordTimeLen = (curTime - recordStartTime) / 1000
                val remainingLen = maxRecordDuration() - recordTimeLen
                Log.i("IRecordAudioViewPresenterImpl", "remain len:$remainingLen,current time:$curTime")
                nearTimeLimit = remainingLen < 11
                if (remainingLen < 1) {
                    // exceed the maximum audio length
                    overflow = true
                    assignEndRecordTime(curTime)
                    mView.recordAudioView.faceLayout().requestDisallowInterceptTouchEvent(false)
                    mView.recordAudioView.recordImage().setImageResource(DrawableResources2.ic_recording_unpress)
                    handleRingerMode(RecordEvent.STOP_EVENT)
                    // stopRecord stops the meter 300 ms later, so the loop keeps reposting until
                    // isRecordStarting turns false or stopRecord's observer removes it.
                    stopRecord(true, false)
                }

                if (cancelled) {
                    // if cancelled, show the cancel state
                    mView.recordAudioView.refreshView(2)
                } else {
                    // display recording time (remaining seconds) on popup layer
                    mView.recordAudioView.setTime(remainingLen.toInt(), recordTimeLen.toInt())
                    mView.recordAudioView.refreshView(if (nearTimeLimit) 4 else 1)
                }

                // schedule next cycle
                handler.postDelayed(this, 80)
            } else {
                Log.d("IRecordAudioViewPresenterImpl", "Recoding is stopped, stop mPollTask")
            }
        }
    }

    // 暂停时记录的录音时长，-1 表示不需要弹出发送确认框
    private var pausedRecordTime: Int = -1

    @SuppressLint("CheckResult")
    override fun startRecord() {
        // The per-recording stop guard and the send flag are reset before anything else can fail.
        stopHandled = false
        canSend = true
        mView.recordAudioView.faceLayout().hideVoiceHint()

        // handlePermissionDenied runs before the permission check, and its result decides whether
        // to ask again when the permission is missing.
        val shouldGoSetting = AkeyChatUtils.handlePermissionDenied(mView.recordAudioView.iBaseActivity(), ResourceUtils.getString(mView.recordAudioView.iBaseActivity(), StringResourceIds.boxtalk_request_audio, AKApplication.getAppName()), Manifest.permission.RECORD_AUDIO, true)
        if (AkeyChatUtils.judgeThePermission(Manifest.permission.RECORD_AUDIO)) {
            // Vibration and SoundMeter.start run on an io thread, and the result code comes back
            // on the main thread.
            Observable.just("start-record").map { vibrateAndStartRecording(it) }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : RxObserver<Int>() {

                override fun onNext(t: Int) {

                    // If the touch was already released (state is no longer 2) or the recorder is
                    // not running when the result arrives, the recorder is stopped and the code is
                    // ignored.
                    if (!soundMeter.isRecordStarting || recordState != 2)
                        soundMeter.stop()
                    else {
                        when (t) {
                            // Code 0 shows the recording UI and starts polling 80 ms later. Codes
                            // 1, 4 and any other value clear canSend and show a matching toast, so
                            // a later stop keeps the file unsent.
                            0 ->
                            //正常状态允许发送语音
                            {
                                mView.recordAudioView.recordImage().setImageResource(DrawableResources2.ic_recording_pressed)
                                mView.recordAudioView.displayRecordPopView()
                                handler.postDelayed(pollTask, 80)
                            }
                            //如果检测到现在隐私权限被关闭了，需要友好的提示用户
                            1 -> {
                                canSend = false
                                mView.recordAudioView.iBaseActivity().showToast(StringResourceIds.permission_denied_in_media_record)
                            }
                            // 如果此时记录不了，说明正在使用的录音设备已经被占用了 !!
                            4 -> {
                                canSend = false
                                mView.recordAudioView.iBaseActivity().showToast(StringResourceIds.media_record_busy)
                            }
                            //未知状态，暂时默认为录音不可用，也不可以发送语音
                            else -> {
                                canSend = false
                                mView.recordAudioView.iBaseActivity().showToast(StringResourceIds.media_record_err_unknow)
                                Log.d("IRecordAudioViewPresenterImpl", "media recorder encounter other exception,result:$t")
                            }

                        }
                    }
                }
            })
        } else {
            // With the permission missing, the system prompt appears only when shouldGoSetting is
            // true. A grant starts recording without the vibration and handles the result through
            // RecordStartObserver; a denial stores false under the permission name in mmkv.
            if (shouldGoSetting) {
                val mStartPermission = mView.recordAudioView.iBaseActivity().rxPermissions
                mStartPermission.request(Manifest.permission.RECORD_AUDIO)
                    .subscribe {
                        isSuccess ->
                        if (isSuccess) {
                            Observable.just("start-record").map { startRecordingFile(it) }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(RecordStartObserver(this@IRecordAudioViewPresenterImpl))
                        } else {
                            AppConfigManager.getInstance().mmkv.putBoolean(Manifest.permission.RECORD_AUDIO, false)
                        }
                    }
            }
        }
    }

    private fun vibrateAndStartRecording(it: String): Int {
        try {
            // Pattern: no initial delay, 300 ms on, no repeat. Any failure here, including a null
            // context, is printed and ignored so recording still starts.
            val vibrator = context!!.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            val audioAttributes = AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build()
            vibrator.vibrate(longArrayOf(0, 300, 0, 0), -1, audioAttributes)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return startRecordingFile(it)
    }

    private fun startRecordingFile(it: String): Int {
        // Makes sure the temp directory exists and picks a new file name, which the stop and
        // cancel paths later join to the same directory. It returns SoundMeter's start code, where
        // 0 is handled as success.
        val path = FileUtil.getTempUserAudioPath()!!
        FileUtil.createDir(File(path))
        voiceName = FileUtil.genCaptureAudioName()

        return soundMeter.start(path + voiceName)
    }

    /**
     * Handles the start code the same way as the inline observer in startRecord, for the start
     * that follows a permission grant.
     */
    private class RecordStartObserver constructor(private val impl: IRecordAudioViewPresenterImpl) : RxObserver<Int>() {

        override fun onNext(t: Int) {

            if (!impl.soundMeter.isRecordStarting || impl.recordState != 2)
                impl.soundMeter.stop()
            else {
                when (t) {
                    0 ->
                    //正常状态允许发送语音
                    {
                        impl.mView.recordAudioView.recordImage().setImageResource(DrawableResources2.ic_recording_pressed)
                        impl.mView.recordAudioView.displayRecordPopView()
                        impl.handler.postDelayed(impl.pollTask, 80)
                    }
                    //如果检测到现在隐私权限被关闭了，需要友好的提示用户
                    1 -> {
                        impl.canSend = false
                        impl.mView.recordAudioView.iBaseActivity().showToast(StringResourceIds.permission_denied_in_media_record)
                    }
                    // 如果此时记录不了，说明正在使用的录音设备已经被占用了
                    4 -> {
                        impl.canSend = false
                        impl.mView.recordAudioView.iBaseActivity().showToast(StringResourceIds.media_record_busy)
                    }
                    //未知状态，暂时默认为录音不可用，也不可以发送语音
                    else -> {
                        impl.canSend = false
                        impl.mView.recordAudioView.iBaseActivity().showToast(StringResourceIds.media_record_err_unknow)
                        Log.d("IRecordAudioViewPresenterImpl", "media recorder encounter other exception,result:$t")
                    }

                }
            }
        }
    }

    override fun stopRecord(b: Boolean, c: Boolean) {
        // b asks for the file to be sent. c makes the sent length run from the start time to now
        // instead of to recordEndTime.
        if (stopHandled) {
            Log.w("IRecordAudioViewPresenterImpl", "is handled")
            return
        }
        // The stop is marked handled at once, before the delayed work, so a second stop arriving
        // during the 300 ms wait is ignored.
        stopHandled = true
        overflow = false
        mView.recordAudioView.faceLayout().displayVoiceHint()
        mStopRecordAudio = object : RxObserver<String>() {

            override fun onNext(s: String) {
                // Polling is removed here on the main thread once the meter has been stopped.
                handler.removeCallbacks(pollTask)
                if (b) {
                    try {
                        val tempPath = FileUtil.getTempUserAudioPath()!!
                        val filePath = tempPath + voiceName
                        if (FileUtil.isFileExist(filePath)) {
                            Log.d("IRecordAudioViewPresenterImpl", "we start send voice message after record audio end,filename:$filePath,exists")
                            cancelPendingTasks()
                            mView.recordAudioView.hideRecordPopView()
                            val recordTimeLen = getRecordTimeLen()
                            if (recordTimeLen < 1) {
                                handleTooShort()
                            } else if (canSend) {
                                // With c set, start 10000 and now 25400 send 15 seconds.
                                val finalTime = if (c)
                                    (Calendar.getInstance().timeInMillis - startRecordTime()).toInt() / 1000
                                else
                                    recordTimeLen

                                mView.audioSend.sendAudioMessage(filePath, finalTime)
                                // Times reset to 0, so handleTouchEvent ignores moves until the
                                // next start.
                                recordStartTime = 0
                                recordEndTime = 0
                                mView.recordAudioView.setTime(0, 0)


                            } else {
                                Log.w("IRecordAudioViewPresenterImpl", "for other excp we can't send audio message")
                            }
                        } else {
                            Log.i("IRecordAudioViewPresenterImpl", "we start send voice message after record audio end,filename:$filePath,doesn't exist.")
                            mView.recordAudioView.iBaseActivity().showToast(StringResourceIds.media_record_no_right)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        // Runs whether the send finished or threw.
                        voiceName = ""
                    }
                }
            }
        }
        // The 300 ms wait and the meter stop run on io, and the observer runs on the main thread.
        // When b is false, only the meter stop and the poll removal take effect.
        Observable.timer(300, TimeUnit.MILLISECONDS, Schedulers.io()).map {
            soundMeter.stop()
            "stop-over"
        }.observeOn(AndroidSchedulers.mainThread()).subscribe(mStopRecordAudio)

    }

    /**
     * Removes every queued runnable on the handler and disposes the pending stop observer if any
     * stop was started, so no send or UI update follows destruction.
     */
    override fun destroy() {
        cancelPendingTasks()
        handler.removeCallbacks(pollTask)
        handler.removeCallbacksAndMessages(null)
        if (this::mStopRecordAudio.isInitialized) {
            mStopRecordAudio.dispose()
        }
    }

    /**
     * Only the constants themselves are compared in this class.
     */
    enum class RecordEvent constructor(val recordEventName: String) {
        START_EVENT("start_record"),
        STOP_EVENT("stop_record")
    }

    /*
     * 长按判定，按住足够久才开始准备录音
     */
    inner class LongTouchTask(private val startToken: Long) : Runnable {
        override fun run() {
            // While the same touch is still held, an active VoIP call blocks recording with a
            // toast. Otherwise the start cue plays and the real start is scheduled 600 ms later.
            // Errors from the call query are printed and recording goes ahead.
            if (isTouchDown() && touchStartToken == startToken) {
                Log.d("IRecordAudioViewPresenterImpl", "long touch. start recording")
                //首先看现在有没有语音通话
                try {
                    if (VoIpManager.getInstance().getmCurrentCall() != null) {
                        mView.recordAudioView.iBaseActivity().showToast(StringResourceIds.isusing_mediarecode)
                        return
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                handleRingerMode(RecordEvent.START_EVENT)

                delayedStartTask = DelayedRecordStartTask(startToken)
                handler.postDelayed(delayedStartTask!!, 600)
            } else {
                Log.i("IRecordAudioViewPresenterImpl", "short touch. do nothing.")
            }
        }
    }

    inner class DelayedRecordStartTask constructor(private val startToken: Long) : Runnable {
        override fun run() {
            // All three must hold: the finger is still down, the touch is the same, and the
            // recorder is idle. The start time is taken before startRecord, so elapsed time also
            // counts the vibration and permission handling.
            if (isTouchDown() && touchStartToken == startToken && recordFlag() == 1) {
                assignStartRecordTime(Calendar.getInstance().timeInMillis)
                setRecordFlag(2)
                mView.recordAudioView.displayRecordPopView()
                startRecord()
            } else {
                Log.i("IRecordAudioViewPresenterImpl", "skip delayed record start")
            }
        }
    }

    companion object
}
