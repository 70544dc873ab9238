/*
 * Shows a quoted chat image full screen from a ChatMessage passed in the intent, and closes when
 * the image is tapped. Before super.onCreate it may mark the window secure. It then shows a valid
 * local file, or shows a one-time download-limit toast, or asks the view to load the original
 * image. Event bus registration in onCreate is paired with unregistration in onDestroy.
 */
package ak.im.ui.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.Window
import android.view.WindowManager
import ak.application.AKApplication
import ak.im.module.ChatMessage
import app.binding.ImagePreviewBinding
import app.event.EventMessage
import app.event.ToastEvent
import app.im.StringResourceIds
import im.sdk.manager.AKeyManager
import im.sdk.manager.AppConfigManager
import im.utils.EventBusHelper
import im.utils.FileUtil
import im.utils.Log
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RefImagePreviewActivity : SwipeBackActivity() {
    private lateinit var binding: ImagePreviewBinding
    var hadShow = false
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // FLAG_SECURE, which blocks screenshots and screen recording of this window, is added only
        // when the chat is flagged unstable_chat or AKeyManager.isSecurity() is true, and only in
        // non-debug builds where screenshots are not supported.
        if ((intent.getBooleanExtra("unstable_chat", false) || AKeyManager.isSecurity())) {
            if (!AKApplication.isAppDebug() && !AppConfigManager.getInstance().supportScreenshot()) {
                window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
            }
        }
        super.onCreate(savedInstanceState)
        binding = ImagePreviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        EventBusHelper.register(this)
        // With no message the activity finishes, and return skips the remaining setup; the bus
        // registration above is still undone in onDestroy.
        val chatMessage = intent.getParcelableExtra<ChatMessage>("message.im.key.count") ?: run{
            Log.i(TAG, "chatMessage is null")
            finish()
            return
        }

        binding.photoView.initData(chatMessage, "")
        try {
            val path = chatMessage.attachment?.srcUri
            // A local file is used only when the path is non-empty and passes checkPathValid.
            if (!TextUtils.isEmpty(path) && FileUtil.checkPathValid(path)) {
                Log.i(TAG, "start load image from: $path")
                binding.photoView.displayImageByPath(path, chatMessage.fileSuffix)
            } else if (AppConfigManager.getInstance().needLimitDownload()) {
                // hadShow keeps the limit toast to at most once per activity instance.
                if (!hadShow) {
                    hadShow = true
                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.limit_download_hint))
                }
            } else {
                binding.photoView.loadOriginImage(chatMessage)
            }
        } catch (e: Exception) {
            // Any load failure is only printed, and the activity stays open.
            e.printStackTrace()
        }
        binding.photoView.setOnClickListener { finish() }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: EventMessage) {
    }


    override fun onResume() {
        super.onResume()

    }

    companion object {
        val TAG: String = RefImagePreviewActivity::class.java.simpleName
    }
}
