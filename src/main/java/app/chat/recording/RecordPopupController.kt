/*
 * Drives the voice-recording popup on the chat screen. It finds the popup and record-button views
 * in the host activity, then shows or hides the popup and redraws its time, hint, status icon and
 * level animation whenever the caller reports a new state. Callers store the elapsed and remaining
 * seconds with setTime before calling refreshView, which reads those stored values. Status codes 1
 * to 4 each select a layout, and any other code only re-enables the back layout.
 */
package app.chat.recording

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import ak.im.ui.activity.IBaseActivity
import app.attach.RecordPopView
import app.im.DrawableResources2
import app.im.ResourceIds
import app.im.StringResourceIds
import app.im.ui.view.FaceRelativeLayout
import app.im.ui.view.RecordingAudioAnimView
import app.ui.util.ViewUtils
import im.utils.ResourceUtils

/**
 * Views are bound from the constructor, so the host activity's layout must already contain the
 * popup and the record button.
 */
class RecordPopupController (iBase: IBaseActivity) : RecordPopView {

    private lateinit var recordBtn: ImageView
    private var recordView: View
    private lateinit var timeTextView: TextView
    private lateinit var statusView: ImageView
    private lateinit var animView: RecordingAudioAnimView
    private lateinit var hintTextView: TextView
    private lateinit var backLayout: View

    var iBaseActivity: IBaseActivity
    /**
     * These are the remaining seconds shown under status 4; the value stays 5 until setTime
     * replaces it.
     */
    private var recordTime = 5
    /**
     * These are the elapsed seconds, formatted as mm:ss under status 1.
     */
    private var seconds = 0

    init {
        this.iBaseActivity = iBase
        recordView = iBase.activity.findViewById(ResourceIds.rcChat_popup)
        init(recordView)

    }

    /**
     * This can be called again to rebind the popup fields to another view, but the record button
     * is always looked up in the activity, not in recordView.
     */
    override fun init(recordView: View) {
        recordBtn = iBaseActivity.activity.findViewById(ResourceIds.voice_record_img)
        this.recordView = recordView
        timeTextView = recordView.findViewById(ResourceIds.tv_time)
        statusView = recordView.findViewById(ResourceIds.iv_status)
        animView = recordView.findViewById(ResourceIds.anim_view)
        hintTextView = recordView.findViewById(ResourceIds.tv_hint)
        backLayout = recordView.findViewById(ResourceIds.back_layout)
    }

    override fun setTime(recordTime: Int, seconds: Int) {
        this.recordTime = recordTime
        this.seconds = seconds
    }

    @SuppressLint("SetTextI18n")
    override fun refreshView(voiceStatus: Int) {
        // It is reset on every call, so only status 2 leaves the back layout disabled.
        backLayout.isEnabled = true
        when (voiceStatus) {
            1 -> {
                recordView.isEnabled = true
                // Under a minute, 7 gives 00:07 and 42 gives 00:42.
                if (seconds < 60) {
                    if (seconds < 10) {
                        timeTextView.text = "00:0$seconds"
                    } else {
                        timeTextView.text = "00:$seconds"
                    }
                } else {
                    // From one minute on, the value is split into minutes and seconds, so 75
                    // seconds gives 01:15.
                    val ss = (seconds % 60)
                    if (ss < 10) {
                        timeTextView.text = "0" + seconds / 60 + ":0" + ss
                    } else {
                        timeTextView.text = "0" + seconds / 60 + ":" + ss
                    }
                }
                ViewUtils.visible(timeTextView)
                ViewUtils.visible(animView)
                ViewUtils.gone(statusView)
                hintTextView.text = ResourceUtils.getString(hintTextView.context,StringResourceIds.cancel_send_by_swiping_up)
            }
            // Shows the cancel icon with the release-to-cancel hint and disables both the popup
            // and the back layout.
            2 -> {
                recordView.isEnabled = false
                ViewUtils.gone(animView)
                ViewUtils.gone(timeTextView)
                statusView.setImageResource(DrawableResources2.ic_record_cancel)
                ViewUtils.visible(statusView)
                hintTextView.text = ResourceUtils.getString(hintTextView.context,StringResourceIds.cancel_send_by_loosening_finger)
                backLayout.isEnabled = false
            }
            // Swaps the animation for the too-short icon and its hint, and keeps the popup
            // enabled.
            3 -> {
                recordView.isEnabled = true
                ViewUtils.gone(timeTextView)
                statusView.setImageResource(DrawableResources2.ic_too_short)
                ViewUtils.gone(animView)
                ViewUtils.visible(statusView)
                hintTextView.text = ResourceUtils.getString(hintTextView.context,StringResourceIds.speaking_too_short)
            }
            // The hint text is left as the previous status set it; only the time line changes, to
            // the remaining seconds from recordTime.
            4 -> {
                timeTextView.text = ResourceUtils.getString(timeTextView.context,StringResourceIds.time_remain_x_second,recordTime)
                ViewUtils.visible(timeTextView)
                recordView.isEnabled = true
                ViewUtils.visible(animView)
                ViewUtils.gone(statusView)
            }
            else -> {
            }
        }
    }

    override fun displayRecordPopView() {
        ViewUtils.visible(recordView)
    }

    override fun hideRecordPopView() {
        ViewUtils.gone(recordView)
    }

    override fun getRecordView(): View {
        return recordView
    }

    /**
     * Forwards the caller's level unchanged to the animation view, which draws it.
     */
    override fun levelChanged(level: Int) {
        animView.changeLevel(level)
    }

    override fun recordImage(): ImageView {
        return recordBtn
    }

    override fun refreshRecordingImage(resId: Int) {
        recordBtn.setImageResource(resId)
    }

    override fun faceLayout(): FaceRelativeLayout {
        // The layout is looked up on each call rather than cached in a field.
        return iBaseActivity.activity.findViewById(ResourceIds.chat_input_layout)

    }

    override fun iBaseActivity(): IBaseActivity {
        return iBaseActivity
    }

    companion object
}
