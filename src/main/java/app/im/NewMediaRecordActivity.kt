/*
 * Records a short video with Camera2 and MediaRecorder, plays it back, and returns the video and
 * thumbnail paths when the user confirms. Once the main texture's surface is available, the back
 * camera is opened and onOpened builds a preview-only session, which onConfigured starts as a
 * repeating request. Tapping record rebuilds the session with the texture and the recorder
 * surface, starts the recorder and a one-second counter. Stopping closes the session, recorder and
 * camera, then adds a second TextureView whose listener loads the file into mediaPlayer.
 * currentStatus is 1 while recording and 2 once stopped, and onPause reads it.
 */
package app.im

import ak.im.ui.activity.ActivitySupport
import im.utils.AutoSizeHelper
import im.utils.FileUtil
import im.utils.ImageUtil
import im.utils.ResourceUtils
import im.utils.TimeUtils
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Toast
import app.binding.NewMediaRecordBinding
import app.ui.util.ViewUtils.gone
import app.ui.util.ViewUtils.visible
import codec.DimensionHelper
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import com.jakewharton.rxbinding3.view.clicks
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.io.File
import java.io.IOException
import java.util.Arrays
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.floor

class NewMediaRecordActivity : ActivitySupport() {

    /**
     * Inflated in onCreate; being lateinit, any use before onCreate throws.
     */
    private lateinit var binding: NewMediaRecordBinding
    /**
     * Set in onOpened and closed by closeCamera and switchCamera, but never set back to null.
     */
    var mCameraDevice: CameraDevice? = null
    var cameraManager: CameraManager? = null
    var mCameraDeviceStateCallback: CameraDevice.StateCallback? = null
    /**
     * Rebuilt in onOpened (preview only) and in createCaptureSession (preview plus recorder);
     * onConfigured and toggleFlash both build the repeating request from whatever builder is
     * stored here at that moment.
     */
    var mPreviewCaptureRequest: CaptureRequest.Builder? = null
    var mSessionStateCallback: CameraCaptureSession.StateCallback? = null
    /**
     * Set in onConfigured; stopRecorder, createCaptureSession and onDestroy close it and set it to
     * null.
     */
    var mCameraCaptureSession: CameraCaptureSession? = null
    var mSessionCaptureCallback: CameraCaptureSession.CaptureCallback? = null
    /**
     * Nothing in this class assigns it, so null is passed to Camera2, which then delivers
     * callbacks on the calling thread's looper.
     */
    var mChildHandler: Handler? = null
    /**
     * Created in onCreate, and again in createCaptureSession if null; stopRecorder releases and
     * nulls it, so each take gets a fresh recorder.
     */
    var mMediaRecorder: MediaRecorder? = null
    /**
     * True after toggleFlash turned the torch on, and passed back to toggleFlash, where true turns
     * it off; switchCamera and showPreviewState reset it to false.
     */
    var toOpenFlashLight = false
    var isPausePlay = false
    /**
     * Snapshot of the preview taken when recording starts; shown as the still image in preview and
     * written as the thumbnail on confirm.
     */
    var bitmap: Bitmap? = null
    var playView: TextureView? = null
    /**
     * Millisecond position that playback resumes from; set by the seek bar and reset to 0 when
     * playback completes.
     */
    var currentSeek = 0
    /**
     * Becomes true in onPlaybackPrepared; play/pause and seeking do nothing until then.
     */
    var videoPrepare = false
    var currentStatus = 0
    var isPlayComplete = false
    var timer: Disposable? = null//录制视频时的计时器
    var timerRecord: Disposable? = null
    /**
     * Built once per activity instance, so the video and thumbnail share one base name and every
     * take in this instance writes to the same files.
     */
    val constPath =
        FileUtil.getGlobalCachePath() + TimeUtils.getRightTime()
    val path: String = "$constPath.mp4"
    val thumbPath: String = "$constPath.jpg"
    /**
     * Seconds counted by tickTimerCount; onStopClicked rejects user stops below 2, and resetTimer
     * sets it back to 0.
     */
    var timerCount: Int = 0
    /**
     * Stays 640x480 until onOpened replaces it with chooseOutputSize's result; used as the texture
     * buffer size in both session builders.
     */
    var cameraSize: Size = Size(640, 480)
    /**
     * Starts as backId; selectBackCamera replaces it with the id whose lens faces back.
     */
    var mCurrentSelectCamera = backId
    var mediaPlayer: MediaPlayer = MediaPlayer()
    var currentRecordTime = "00:00"
    /**
     * Formatted length of the last take, set by resetTimer and shown as the end time in preview.
     */
    var videoTime = "00:00"
    /**
     * A cancelled java.util.Timer cannot be scheduled again, so every cancel of this field is
     * followed by assigning a new Timer.
     */
    var timerSeek: Timer = Timer()


    /**
     * 准备录制任务（设置录制参数）
     */
    private fun prepareRecorder() {
        //      1. 配置输出文件
        val dest = File(path)
        // Removes any earlier take at the same path so the recorder starts writing to an empty
        // file.
        if (dest.exists()) {
            dest.delete()
        }
        //  2.配置录制参数
        val recorder = mMediaRecorder
        // The !! throws if the recorder is null; createCaptureSession creates one before calling
        // this method. The setters keep MediaRecorder's required order: sources, then output
        // format, then encoders and sizes, and prepare last.
        recorder!!.run {
            //            2.1 设置音频来源
            setAudioSource(MediaRecorder.AudioSource.DEFAULT)
            //            2.2 设置视频来源
            setVideoSource(MediaRecorder.VideoSource.SURFACE)
            //            2.3 输出格式
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            //            2.4 设置音频编码
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            //            2.5 设置视频编码
            setVideoEncoder(MediaRecorder.VideoEncoder.H264)
            //            2.6 设置比特率（这个参数很重要，直接影响视频质量）
            setVideoEncodingBitRate(2 * 1024 * 1024)
            //            2.7 设置帧率
            setVideoFrameRate(20)
            //            2.8 设置分辨率
            setVideoSize(640, 480)
            //视频最多录制121秒，设置单位为毫秒
            setMaxDuration(121000)
            //            2.9 设置旋转角度
            val orientationHint = if (mCurrentSelectCamera == backId) {//使用后置摄像头
                270
            } else {//使用前置摄像头
                90
            }
            // The value is 270 when the current id equals backId and 90 otherwise; it is only a
            // rotation hint written into the MP4, so the encoded frames are not rotated.
            setOrientationHint(orientationHint)
            val surface = binding.texture.surfaceTexture
            //            2.10 设置预览界面
            val pre = Surface(surface)
            setPreviewDisplay(pre)
            //设置输出路径
            setOutputFile(dest.absolutePath)
            // Only IOException is caught. In that case the recorder is released and the field is
            // nulled, so createCaptureSession stops at its null check. Other exceptions from
            // prepare reach the caller.
            try {
                prepare()
            } catch (e: IOException) {
                e.printStackTrace()
                release()
                mMediaRecorder = null
            }
        }
    }

    /**
     * 根据屏幕尺寸选择最匹配的输出尺寸
     */
    private fun chooseOutputSize(): Size {
        // Picks a JPEG output size by matching each size's height to the screen width and its
        // width to the screen height, since sizes are reported in landscape. Example: screen
        // 1080x2340 with sizes 1920x1080, 1280x720 and 4032x3024. curDiff starts at 1080.
        // 1920x1080 gives a diff of 0 and is taken. 1280x720 (diff 360) and 4032x3024 (diff 1944)
        // are each more than 200 away and not closer, so the result is 1920x1080.
        var bestMatch: Size? = null
        try {
            val characteristics = cameraManager?.getCameraCharacteristics(mCurrentSelectCamera)
            val outputSize = characteristics?.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                    ?.getOutputSizes(ImageFormat.JPEG)//获取保存图片支持的尺寸
            val dm = resources.displayMetrics
            val dw = dm.widthPixels
            val dh = dm.heightPixels
            Log.e("NewMediaRecordActivity", "getMatchingSize2: 屏幕密度宽度=$dw")
            Log.e("NewMediaRecordActivity", "getMatchingSize2: 屏幕密度高度=$dh")
            var curDiff = dw//最佳差距
            // If the camera has no stream configuration map, the !! throws a NullPointerException,
            // which the catch below turns into the 640x480 fallback.
            outputSize!!.forEach {
                Log.i("NewMediaRecordActivity", "current itemSize w=${it.width}h=${it.height}")
                //宽高交换了
                val widthDiff = abs(dw - it.height)
                // If the new diff differs from the best diff by more than 200, the size replaces
                // the best only when it is strictly closer.
                if (abs(curDiff - widthDiff) > 200) {
                    if (curDiff > widthDiff) {
                        bestMatch = it
                        curDiff = widthDiff
                    }
                } else if (bestMatch == null) {
                    bestMatch = it
                    curDiff = widthDiff
                } else {
                    // If the two diffs are within 200 of each other, the tie is broken by which
                    // width is closer to the screen height.
                    if (abs(dh - it.width) < abs(dh - bestMatch!!.width)) {
                        bestMatch = it
                        curDiff = widthDiff
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached when an exception occurs or the list is empty; cameraSize then falls back to
        // 640x480, the same size the recorder uses.
        if (bestMatch == null) {
            Log.e("NewMediaRecordActivity", "something wrong ,camera choosed failed ,use default")
            bestMatch = Size(640, 480)
        }
        Log.e("NewMediaRecordActivity", "getMatchingSize2: 选择的分辨率宽度=${bestMatch!!.width}")
        Log.e("NewMediaRecordActivity", "getMatchingSize2: 选择的分辨率高度=${bestMatch!!.height}")
        return bestMatch!!
    }

    /**
     * @param remainTime when true ,will display as a hint text, for example, timeRemain 15 second
     */
    private fun formatRecordTime(time: Int, remainTime: Boolean = false): String {
        // Turns seconds into "mm:ss", e.g. 5 gives "00:05", 65 gives "01:05" and 75 gives "01:15".
        // Negative values and values of 130 or more give "00:00". The 60..69 and 120..129 ranges
        // exist for the zero padding.
        return when (time) {
            in 0..9 -> {
                "00:0$time"
            }
            in 10..59 -> {
                "00:$time"
            }
            in 60..69 -> {
                "01:0${time - 60}"
            }
            in 70..119 -> {
                // In hint mode, the last ten seconds show the resource text for the seconds left,
                // cut at the full-width comma. Example: 112 formats the string with 8 and keeps
                // the part before "，".
                if (remainTime && time >= 110) {
                    val remainState = ResourceUtils.getString(this, StringResourceIds.time_remain_x_second, 120 - time)
                    val remainTime = remainState.split("，")[0]
                    remainTime
                } else {
                    "01:${time - 60}"
                }
            }
            in 120..129 -> {
                // In hint mode, 120 to 129 give an empty label.
                if (remainTime) {
                    ""
                } else {
                    "02:0${time - 120}"
                }
            }
            else -> {
                "00:00"
            }
        }
    }


    /**
     * Only onOpened does any work; a disconnect or error is ignored, so mCameraDevice keeps its
     * old value.
     */
    private fun createCameraStateCallback() {
        mCameraDeviceStateCallback = object : CameraDevice.StateCallback() {

            override fun onDisconnected(p0: CameraDevice) {
            }

            override fun onError(p0: CameraDevice, p1: Int) {
            }

            override fun onOpened(camera: CameraDevice) {
                try {
                    mCameraDevice = camera
                    // chooseOutputSize always returns a Size, so cameraSize takes its result,
                    // which may be the 640x480 fallback.
                    if (chooseOutputSize() != null) {
                        cameraSize = chooseOutputSize()
                    }
                    val surfaceTexture = binding.texture.surfaceTexture
                    // The buffer size has to be set before the Surface is wrapped so preview
                    // frames arrive at cameraSize.
                    surfaceTexture?.setDefaultBufferSize(cameraSize.width, cameraSize.height)
                    val surface = Surface(surfaceTexture)
                    // This request and the session both use only the texture surface, so nothing
                    // reaches the recorder yet. onConfigured in mSessionStateCallback starts the
                    // preview, which means createSessionStateCallback must have run before this;
                    // otherwise the !! throws, and only CameraAccessException is caught here.
                    mPreviewCaptureRequest = mCameraDevice?.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
                    mPreviewCaptureRequest?.run {
                        //                        设置连续对焦
                        set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                        addTarget(surface)
                    }
                    mCameraDevice?.run {
                        //                        创建录制视频时屏幕聚焦情况
                        this.createCaptureSession(Arrays.asList(surface), mSessionStateCallback!!, mChildHandler)
                    }

                } catch (e: CameraAccessException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * The new recorder is in its initial state and is not usable until prepareRecorder configures
     * it.
     */
    private fun createMediaRecorder() {
        mMediaRecorder = MediaRecorder()
    }

    private fun createCaptureCallback() {
        mSessionCaptureCallback = PreviewCaptureCallback()
    }

    /**
     * The same callback serves both the preview-only and the recording session. Configuration is
     * asynchronous: frames reach the recorder surface only after onConfigured sends the repeating
     * request. onConfigureFailed leaves mCameraCaptureSession null.
     */
    private fun createSessionStateCallback() {
        mSessionStateCallback = object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(session: CameraCaptureSession) {
//                创建录制视频时屏幕聚焦情况已配置完毕
                mCameraCaptureSession = session
                try {
                    mCameraCaptureSession?.run {
                        setRepeatingRequest(mPreviewCaptureRequest!!.build(), mSessionCaptureCallback, mChildHandler)
                    }
                } catch (e1: CameraAccessException) {
                    e1.printStackTrace()

                } catch (e2: IllegalStateException) {
                    e2.printStackTrace()

                }
            }

            override fun onConfigureFailed(session: CameraCaptureSession) {
            }
        }
    }

    /**
     * Each override only calls super, so per-frame results are not used. The class is nested but
     * not inner, so it holds no reference to the activity.
     */
    class PreviewCaptureCallback : CameraCaptureSession.CaptureCallback() {
        override fun onCaptureCompleted(
                session: CameraCaptureSession,
                request: CaptureRequest,
                result: TotalCaptureResult
        ) {
            super.onCaptureCompleted(session, request, result)

        }

        override fun onCaptureFailed(
                session: CameraCaptureSession,
                request: CaptureRequest,
                failure: CaptureFailure
        ) {

            super.onCaptureFailed(session, request, failure)
        }

        override fun onCaptureProgressed(
                session: CameraCaptureSession,
                request: CaptureRequest,
                partialResult: CaptureResult
        ) {
            super.onCaptureProgressed(session, request, partialResult)
        }

        override fun onCaptureStarted(
                session: CameraCaptureSession,
                request: CaptureRequest,
                timestamp: Long,
                frameNumber: Long
        ) {
            super.onCaptureStarted(session, request, timestamp, frameNumber)
        }
    }

    /**
     * Serves both textures: playback true loads the recorded file, false starts the camera.
     * Returning false from onSurfaceTextureDestroyed leaves releasing the SurfaceTexture to its
     * owner.
     */
    private class PreviewTextureListener(private val playback: Boolean, private val activity: NewMediaRecordActivity
    ) : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
            if (playback) {
                activity.preparePlayback(surface)
            } else {
                // Runs each time the main texture gets a new surface, so the back camera is chosen
                // again before opening.
                activity.selectBackCamera()
                activity.openCamera()
            }
        }

        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean =false


        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) = Unit

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) = Unit

    }

    private fun createSurfaceTextureListener(playback: Boolean = false): TextureView.SurfaceTextureListener = PreviewTextureListener(playback, this)

    /**
     * The snapshot is taken after beginRecording returns, at a tenth of the screen size, e.g.
     * 108x234 on a 1080x2340 screen.
     */
    private fun onRecordClicked(view: Any?) {
        currentStatus = 1
        showRecordingState()
        beginRecording()
        bitmap = binding.texture.getBitmap(AutoSizeHelper.getScreenWidth(this) / 10, AutoSizeHelper.getScreenHeight(this) / 10)
    }

    private fun onStopClicked(view: View) {
        // Stops before the counter reaches 2 (about two seconds) are refused with a toast, and
        // recording continues. A stop triggered from onPause passes another view and is not refused.
        if (timerCount < 2 && view === binding.recordStop) {
            Toast.makeText(this, ResourceUtils.getString(this, StringResourceIds.shoot_time_error), Toast.LENGTH_SHORT)
                    .show()
            return
        }
        // stopRecorder also closes the camera, so the preview texture gets no more frames after
        // this.
        currentStatus = 2

        stopRecorder()

        showPreviewState()

        if (playView != null) {
            playView = null
        }
        // A new TextureView is made for every take; onCancelSwitchPlayClicked removes it from
        // content. Example height: a 1080-wide screen gives 1080 * 4 / 3 = 1440 px.
        playView = TextureView(this)
        val rlLayoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (AutoSizeHelper.getScreenWidth(this) * (4.0 / 3.0)).toInt()
        )
        rlLayoutParams.topMargin = DimensionHelper.dipToPx(this, 24f)
        playView?.layoutParams = rlLayoutParams
        playView?.setOnClickListener { view: View -> onToggleControlsClicked(view) }
        binding.content.addView(playView)
        // The listener is set after addView; it fires once the new view's surface exists and then
        // calls preparePlayback.
        playView?.surfaceTextureListener = createSurfaceTextureListener(playback = true)
    }

    private fun onToggleControlsClicked(view: View) {
        binding.backBottomPlay.visibility =
                if (binding.backBottomPlay.visibility == View.GONE) View.VISIBLE else View.GONE
    }

    /**
     * If toggleFlash returns early because the camera has no flash, the flag is unchanged and the
     * icon stays as it was.
     */
    private fun onFlashClicked(view: View) {
        toggleFlash(toOpenFlashLight)
        binding.flashIcon.setImageResource(if (toOpenFlashLight) DrawableResources.flash else DrawableResources.no_flash)
    }

    private fun onSwitchCameraClicked(view: View) {
        switchCamera()
    }

    /**
     * Deletes only the video, since the thumbnail is written only on confirm. finish without
     * setResult gives the caller RESULT_CANCELED.
     */
    private fun onDiscardClicked(view: View) {
        if (FileUtil.isFileExist(path)) {
            FileUtil.deleteFile(path)
        }
        finish()
    }

    /**
     * Pausing cancels and replaces the progress timer; resuming schedules a new task on the
     * replacement timer. onPause uses this handler through performClick.
     */
    private fun onPlayPauseClicked(view: View) {
        if (!videoPrepare) return
        if (mediaPlayer.isPlaying) {
            binding.playImg.setImageResource(DrawableResources.video_play)
            binding.playTxt.text = getText(StringResourceIds.play)
            mediaPlayer.pause()
            isPausePlay = true
            timerSeek.cancel()
            timerSeek = Timer()
        } else {
            binding.playImg.setImageResource(DrawableResources.video_stop)
            binding.playTxt.text = getText(StringResourceIds.stop)
            mediaPlayer.start()
            startProgressTimer()
            isPausePlay = false
            isPlayComplete = false
        }
    }

    /**
     * Returns to the camera: removes the playback view, stops the player (preparePlayback releases
     * it on the next take), restores the idle UI and opens the back camera again.
     */
    private fun onCancelSwitchPlayClicked(view: View) {
        if (playView != null) {
            binding.content.removeView(playView)
        }
        mediaPlayer.stop()
        timerSeek.cancel()
        timerSeek = Timer()
        showIdleState()
        selectBackCamera()
        openCamera()
        isPausePlay = false
        isPlayComplete = false
    }

    private fun onConfirmClicked(view: View) {
        saveRecording();
    }

    /**
     * 打开摄像头
     */
    private fun openCamera() {
        // Any exception is logged and dropped, including a SecurityException when camera
        // permission is missing or an NPE from the !! on a null state callback, so the camera then
        // stays closed.
        try {
            cameraManager?.run {
                openCamera(mCurrentSelectCamera, mCameraDeviceStateCallback!!, mChildHandler)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Releases the previous player and creates one for the recorded file; MediaPlayer.create
     * prepares it or returns null.
     */
    private fun preparePlayback(texture: SurfaceTexture?) {
        try {
            mediaPlayer.release()
            val created: MediaPlayer? = MediaPlayer.create(this, Uri.parse(path))
            // When create fails, the field still gets a blank player, so isPlaying and release
            // elsewhere have an object; the throw then sets videoPrepare to false.
            mediaPlayer = created ?: MediaPlayer()
            if (created == null) throw IllegalStateException("cannot create player for $path")
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
            mediaPlayer.setSurface(Surface(texture))
            mediaPlayer.setOnPreparedListener { player: MediaPlayer -> onPlaybackPrepared(player) }
            mediaPlayer.setOnCompletionListener { player: MediaPlayer -> onPlaybackCompleted(player) }
        } catch (e: Exception) {
            videoPrepare = false
            e.printStackTrace()
        }
    }

    /**
     * Rewinds to 0 and marks the bar as full. isPlayComplete makes the next seek restart the
     * progress timer.
     */
    private fun onPlaybackCompleted(player: MediaPlayer) {
        currentSeek = 0
        timerSeek.cancel()
        timerSeek = Timer()
        mediaPlayer.seekTo(currentSeek)
        binding.progress.progress = 100
        binding.playImg.setImageResource(DrawableResources.video_play)
        binding.playTxt.text = getText(StringResourceIds.play)
        isPlayComplete = true
        binding.startTime.text = binding.endTime.text
    }

    /**
     * Hides the snapshot; start immediately followed by pause leaves the player paused at
     * currentSeek with videoPrepare set.
     */
    private fun onPlaybackPrepared(player: MediaPlayer) {
        Log.i("lwxxxx", "t")
        gone(binding.img)
        player.seekTo(currentSeek)
        player.start()
        player.pause()
        videoPrepare = true
    }

    /**
     * 选择后置摄像头
     */
    private fun selectBackCamera() {
        // Takes the first id whose LENS_FACING is BACK. Because forEach is inline, the return
        // leaves selectBackCamera itself. If none is found, the current id is kept. A null
        // cameraManager makes the !! throw, and that NPE is not caught here.
        try {
            cameraManager?.cameraIdList!!.forEach { cameraId: String ->
                val characteristics = cameraManager?.getCameraCharacteristics(cameraId)
                val facing = characteristics?.get(CameraCharacteristics.LENS_FACING)
                if (facing != null && facing == CameraMetadata.LENS_FACING_BACK) {
                    mCurrentSelectCamera = cameraId
                    return
                }
            }
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * doAsync runs the thumbnail write off the main thread, and the result is set back on the UI
     * thread.
     */
    private fun saveRecording() {
        doAsync {
            saveThumbnailAsync(this)

        }
    }

    /**
     * Writes the snapshot only if one was taken, but the result still carries thumbPath either
     * way. uiThread posts the finish back to the main thread.
     */
    private fun saveThumbnailAsync(context: AnkoAsyncContext<NewMediaRecordActivity>) {
        Log.i("lwxx", "size is " + File(path).length())
        if (bitmap != null) {
            ImageUtil.saveImage(bitmap!!, thumbPath, false)
        }
        context.uiThread {
            setResultAndFinish(it)
        }
    }

    /**
     * Returns both paths under "video_path_key" and "video_thumb_key" with RESULT_OK.
     */
    private fun setResultAndFinish(it: NewMediaRecordActivity) {
        val toIntent = Intent()
        toIntent.putExtra("video_path_key", path)
        toIntent.putExtra("video_thumb_key", thumbPath)
        setResult(Activity.RESULT_OK, toIntent)
        finish()
    }

    /**
     * Every 500 ms on the timer thread, computes position/duration, e.g. 3000/12000 = 0.25, and
     * posts it to the UI as progress 25.
     */
    private fun startProgressTimer() {

        val progressTask: TimerTask = object : TimerTask() {
            //定期播放的timer
            override fun run() {
                val id: Double = mediaPlayer.currentPosition.toDouble() / mediaPlayer.duration
                Log.i("lwxpro", "$id***${(100 * id).toInt()}***${mediaPlayer.currentPosition}***${mediaPlayer.duration.toDouble()}")
                runOnUiThread { updateSeekProgress(id) }

            }
        }
        timerSeek.schedule(progressTask, 0, 500)
    }

    /**
     * Whole seconds come from floor, e.g. 3700 ms gives 3 and the label "00:03".
     */
    private fun updateSeekProgress(id: Double) {
        binding.startTime.text = formatRecordTime(floor(mediaPlayer.currentPosition.toDouble() / 1000).toInt())
        binding.progress.progress = (id * 100).toInt()
    }

    /**
     * The order matters. createCaptureSession prepares the recorder and rebuilds the session
     * before start. If prepare failed, the recorder is null, start is skipped, and the counter
     * still runs.
     */
    private fun beginRecording() {
        videoTime = "00:00"
        createCaptureSession()
        mMediaRecorder?.start()
        startCountdown()
    }

    /**
     * interval emits 0 immediately, but each mapping sleeps a second on the io thread, so the
     * label shows 1 about one second after the start and then counts once per second. No error
     * consumer is given.
     */
    private fun startCountdown() {
        timer = Flowable.interval(0, 1, TimeUnit.SECONDS).observeOn(Schedulers.io()).map { tickTimerCount(it) }
                .observeOn(AndroidSchedulers.mainThread()).subscribe(::onTimerTick)
    }

    /**
     * Runs on an io thread and changes timerCount, which the main thread also reads and resets.
     */
    private fun tickTimerCount(l: Long): Int {
        Thread.sleep(1000)
        timerCount++
        return timerCount
    }

    /**
     * Past 120 seconds, e.g. at 121, the counter is set back to 120, the label shows "02:00", and
     * the stop button is clicked; at that count the two-second check passes and the take ends. Up
     * to 120, the label uses hint mode.
     */
    private fun onTimerTick(integer: Int) {
        if (integer > 120) {
            timerCount--
            binding.recordTime.text = formatRecordTime(timerCount)
            binding.recordStop.performClick()
            timer?.dispose()
        } else {
            binding.recordTime.text = formatRecordTime(integer, true)
        }
    }

    /**
     * The session is stopped and closed before the recorder stops, so frames stop arriving at its
     * surface. stop throws RuntimeException when no valid data was recorded, and that is logged.
     * The recorder is then reset, released and nulled, and the timer and camera are closed.
     */
    private fun stopRecorder() {
        try {
            mCameraCaptureSession?.stopRepeating()
            mCameraCaptureSession?.close()
            mCameraCaptureSession = null
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }
        try {
            mMediaRecorder?.stop()//停止录像
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
        mMediaRecorder?.reset()
        mMediaRecorder?.release()
        mMediaRecorder = null
        resetTimer()
        closeCamera()
    }

    /**
     * videoTime must be read before the counter is zeroed, e.g. 15 gives "00:15" for the preview
     * end time.
     */
    private fun resetTimer() {
        timer?.dispose()
        videoTime = formatRecordTime(timerCount)
        binding.recordTime.text = "00:00"
        timerCount = 0
    }

    /**
     * Switches between the fixed ids frontId and backId rather than by lens facing. onOpened then
     * builds a new preview on the other camera, and the flash flag and icon are reset.
     */
    private fun switchCamera() {
        mCameraDevice?.close()
        if (mCurrentSelectCamera == backId) {
            mCurrentSelectCamera = frontId
        } else {
            mCurrentSelectCamera = backId
        }
        openCamera()
        toOpenFlashLight = false
        binding.flashIcon.setImageResource(if (toOpenFlashLight) DrawableResources.flash else DrawableResources.no_flash)
    }

    /**
     * Stops with a toast when FLASH_INFO_AVAILABLE is null or false. getCameraCharacteristics is
     * outside the try, so its exceptions reach the caller.
     */
    private fun toggleFlash(open: Boolean) {
        val characteristics = cameraManager?.getCameraCharacteristics(mCurrentSelectCamera)
        val available = characteristics?.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)
        if (available != true) {
            Toast.makeText(this, ResourceUtils.getString(this, StringResourceIds.flash_light_error), Toast.LENGTH_SHORT)
                    .show()
            return
        }

        try {
            if (open) {
                mPreviewCaptureRequest?.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF)
            } else {
                mPreviewCaptureRequest?.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH)
            }
            // With no session, only the builder changes; the repeating request is reissued without
            // callback or handler.
            mPreviewCaptureRequest?.let { request ->
                mCameraCaptureSession?.let { session ->
                    session.setRepeatingRequest(request.build(), null, null)
                }
            }
            toOpenFlashLight = !open
        } catch (e: Exception) {
            // The flag is unchanged on failure, so the icon is put back to match it.
            binding.flashIcon.setImageResource(if (toOpenFlashLight) DrawableResources.flash else DrawableResources.no_flash)
            e.printStackTrace()
            Toast.makeText(this, ResourceUtils.getString(this, StringResourceIds.flash_light_error), Toast.LENGTH_SHORT)
                    .show()
        }
    }

    /**
     * Hides the recording controls and shows playback controls with the snapshot. The texture is
     * hidden only when a snapshot exists. videoTime was set by resetTimer during stopRecorder.
     */
    private fun showPreviewState() {
        gone(binding.recordStop)
        gone(binding.topBackground)
        gone(binding.recordTime)
        gone(binding.backBottom)
        gone(binding.flashIcon)
        binding.playImg.setImageResource(DrawableResources.video_play)
        binding.playTxt.text = getText(StringResourceIds.play)
        visible(binding.backBottomPlay)
        visible(binding.img)
        if (bitmap != null) {
            binding.img.setImageBitmap(bitmap)
            binding.texture.visibility = View.GONE
        }
        binding.endTime.text = videoTime
        toOpenFlashLight = false
        binding.flashIcon.setImageResource(if (toOpenFlashLight) DrawableResources.flash else DrawableResources.no_flash)

    }

    /**
     * Hides the controls that can't be used while recording and shows the stop button and a red
     * time label.
     */
    private fun showRecordingState() {
        gone(binding.backBottom)
        gone(binding.flashIcon)
        visible(binding.recordStop)
        binding.recordTime.setBackgroundColor(resources.getColor(ColorRes2.red))

    }

    /**
     * Undoes showPreviewState and resets the playback labels; it does not open the camera, so
     * callers do that.
     */
    private fun showIdleState() {
        binding.startTime.text = "00:00"
        binding.progress.progress = 0
        gone(binding.backBottomPlay)
        gone(binding.img)
        visible(binding.topBackground)
        visible(binding.flashIcon)
        visible(binding.backBottom)
        visible(binding.texture)
        visible(binding.recordTime)
        binding.recordTime.setBackgroundColor(resources.getColor(ColorRes2.transparent))

    }

    /**
     * Closes the device but keeps the reference.
     */
    private fun closeCamera() {
        mCameraDevice?.close()
    }

    private fun createCaptureSession() {
        try {
            // Stops and closes the preview-only session before the recording one replaces it.
            mCameraCaptureSession?.stopRepeating()
            mCameraCaptureSession?.close()
            mCameraCaptureSession = null
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }
        if (mMediaRecorder == null) {
            createMediaRecorder()
        }
        // prepare() has to run before the recorder surface is read below; with
        // VideoSource.SURFACE that surface only exists after a successful prepare. A failed
        // prepare releases and nulls the recorder, and no session is created.
        prepareRecorder()
        val surface = binding.texture.surfaceTexture
        surface?.setDefaultBufferSize(cameraSize.width, cameraSize.height)
        val surface2 = Surface(surface)
        val mediaRecorderSurface = mMediaRecorder?.surface ?: return
        try {
            // The new request targets both surfaces, so every repeating frame goes to the screen
            // and to the encoder.
            mPreviewCaptureRequest = mCameraDevice?.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
            mPreviewCaptureRequest?.run {
                set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                addTarget(surface2)
                addTarget(mediaRecorderSurface)
            }

            mCameraDevice?.run {
                //            在预览屏幕拍摄视频
                createCaptureSession(Arrays.asList(surface2, mediaRecorderSurface), mSessionStateCallback!!, mChildHandler)
            }

            // Puts the torch back on in the new request: if the flag is true, toggleFlash(false)
            // sets TORCH on the builder, and the flag stays true. The session was nulled above, so
            // the change takes effect when onConfigured builds the request.
            if (toOpenFlashLight) toggleFlash(!toOpenFlashLight)
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }

    }

    /**
     * The texture listener fires only after the view is laid out, by which time the callbacks
     * created below exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = NewMediaRecordBinding.inflate(layoutInflater)
        setContentView(binding.root)
        cameraManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
        createMediaRecorder()

        binding.texture.surfaceTextureListener = createSurfaceTextureListener()
        createCameraStateCallback()
        createSessionStateCallback()
        createCaptureCallback()
        //        开始录制视频
        binding.recordSwitch.clicks().throttleFirst(1000L, TimeUnit.MICROSECONDS).subscribe(::onRecordClicked)
        binding.recordStop.setOnClickListener { view: View -> onStopClicked(view) }
        binding.flashSwitch.setOnClickListener { view: View -> onFlashClicked(view) }
        //        切换前置后置摄像头
        binding.changeSwitch.setOnClickListener { view: View -> onSwitchCameraClicked(view) }
        //                            放弃录制视频
        binding.cancelSwitch.setOnClickListener { view: View -> onDiscardClicked(view) }
        binding.playSwitch.setOnClickListener { view: View -> onPlayPauseClicked(view) }
        binding.cancelSwitchPlay.setOnClickListener { view: View -> onCancelSwitchPlayClicked(view) }

        // Seeking maps the bar to the file length, e.g. progress 40 of 15000 ms gives 6000, and
        // then resumes playback.
        binding.progress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            @TargetApi(23)
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (videoPrepare) {
                    mediaPlayer.pause()
                    currentSeek = (seekBar.progress.toDouble() / 100 * mediaPlayer.duration).toInt()
                    mediaPlayer.seekTo(currentSeek)
                    mediaPlayer.start()
                    // At 100 the play icon is kept, because the file will end at once.
                    if (seekBar.progress < 100) {
                        binding.playImg.setImageResource(DrawableResources.video_stop)
                        binding.playTxt.text = getText(StringResourceIds.stop)
                    }
                    // Restarts the progress timer only if it was cancelled by a pause or by
                    // completion, and clears that flag so only one task runs.
                    if (isPausePlay) {
                        startProgressTimer()
                        isPausePlay = !isPausePlay
                    }
                    if (isPlayComplete) {
                        startProgressTimer()
                        isPlayComplete = !isPlayComplete
                    }
                }
            }
        })
        binding.sendSwitch.setOnClickListener { view: View -> onConfirmClicked(view) }
    }

    /**
     * Releases the timers, recorder, player, session and camera; any of them may already be null
     * or released.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer?.dispose()
        timerSeek.cancel()
        mMediaRecorder?.release()
        mMediaRecorder = null
        mediaPlayer.release()
        mCameraCaptureSession?.run {
            close()
            mCameraCaptureSession = null
        }
        closeCamera()
        bitmap = null
        cameraManager = null
        mCameraDeviceStateCallback = null
    }

    /**
     * A running player is paused through the play button so its icon and timer stay in step. A
     * recording in progress is stopped with the root view as the source, so the two-second check
     * is bypassed and the take moves to preview.
     */
    override fun onPause() {
        super.onPause()
        if (mediaPlayer.isPlaying) {
            binding.playSwitch.performClick()
        }
        if ((mMediaRecorder != null) && currentStatus==1){
            onStopClicked(binding.root)
        }

    }

    override fun onRestart() {
        super.onRestart()
    }
    /**
     * Fixed camera ids used as the default selection, by switchCamera, and for the orientation
     * hint.
     */
    companion object CameraIds {
        val backId = "1"
        val frontId = "0"
    }
}
