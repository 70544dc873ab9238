/*
 * Shows a centred, dimmed confirmation popup for sending one or more files to a named target, and
 * drives the DLP settings flow from it. Building an instance shows the popup right away. Showing
 * it also puts the shared DLPManager into CONFIG_MODE and records the group's simple name there.
 * The popup listens for DlpInfoEvent only between show and dismiss. When one arrives, it copies
 * the received info onto every file path, clears the pending config and calls the confirm-to-send
 * callback.
 */
package ak.im.modules.dlp

import android.app.Activity
import android.text.format.Formatter
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import app.binding.PopDlpBinding
import app.event.DlpInfoEvent
import app.im.StringResourceIds
import app.im.ColorRes2
import app.im.DrawableResources2
import app.im.ResourceIds2
import ak.im.module.CurrentDLPExtraInfo
import ak.im.module.Group
import app.ui.util.ViewUtils
import com.akpopup.AKPopup
import im.sdk.manager.GlideImageManager
import im.utils.EventBusHelper
import im.utils.FileUtil
import im.utils.ResourceUtils
import java.io.File
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Private so that instances come from newInstance. filePaths must hold at least one path, because
 * index 0 is read without a check.
 */
class DLPConfirmPopup private constructor(private val activity: Activity,
                                          private val targetName: String,
                                          private val filePaths: List<String>,
                                          private val useFileTypeIcon: Boolean,
                                          private val group: Group?) : DLPSendDialog {

    private lateinit var binding: PopDlpBinding

    private var confirmToSendListener: Function0<Unit>? = null

    private var popup: AKPopup? = null

    /**
     * Construction has a side effect: the popup is displayed and DLPManager state is changed
     * before newInstance returns.
     */
    init {
        showPopup()
    }

    /**
     * Sizes are summed with File.length, which gives 0 for a missing file. For example, files of
     * 1000 and 2000 bytes show a count of 2 and a locale-formatted 3000-byte total. A single file
     * shows its own name and raw formatted size.
     */
    private fun updateViews() {
        loadPreview()
        val fileNum = filePaths.size
        var totalFileSize = 0L
        for (filePath in filePaths) {
            totalFileSize += File(filePath).length()
        }
        val fileSizeString = Formatter.formatFileSize(activity, totalFileSize)
        if (fileNum > 1) {
            binding.fileName.text = ResourceUtils.getString(activity, StringResourceIds.dlp_dlp_dialog_tile, fileNum)
            binding.fileSize.text = ResourceUtils.getString(activity, StringResourceIds.dlp_dlp_dialog_file_size, fileSizeString)
        } else {
            binding.fileName.text = File(filePaths[0]).name
            binding.fileSize.text = fileSizeString
        }
        binding.dlpSendTarget.text = targetName
        binding.dlpCancel.setOnClickListener(this::dismissOnClick)
        binding.dlpSetting.setOnClickListener(this::openSettingsOnClick)
    }

    private fun dismissOnClick(v: View) {
        popup?.dismiss()
    }

    /**
     * The config must exist in DLPManager before the settings screen opens.
     */
    private fun openSettingsOnClick(v: View) {
        ensureDlpConfigExtraInfo()
        DLPSettingActivity.start(activity)
    }

    /**
     * The binding is set up before updateViews, and updateViews runs before showAtLocation, so the
     * views are filled when first drawn. setSendDirectlyListener also relies on this binding,
     * which is ready once construction has finished.
     */
    private fun showPopup() {
        val popupWidth = ViewUtils.dp2px(288f, activity)
        val popupHeight = ViewUtils.dp2px(163f, activity)
        val dimColor = ContextCompat.getColor(activity, ColorRes2.black_33)
        popup = AKPopup.create(activity)
                .setContentView(ResourceIds2.pop_dlp)
                .setSize(popupWidth, popupHeight)
                .setOutsideTouchable(false)
                .setFocusAndOutsideEnable(false)
                .setBackgroundDimEnable(true)
                .setDimColor(dimColor)
                .setDimValue(0.5f)
                .setOnRealWHAlreadyListener { akPopupClickListener, x, y, w, h ->
                    registerEventBusOnShow(akPopupClickListener, x, y, w, h)
                }
                .setOnDismissListener(this::unregisterEventBusOnDismiss)
                .apply()
        val contentView = popup!!.contentView
        binding = PopDlpBinding.bind(contentView)
        updateViews()
        val decorView = activity.window.decorView
        val concreteRootView = decorView.rootView
        popup?.showAtLocation(concreteRootView, Gravity.CENTER, 0, 0)
        updateDlpState()
    }

    private fun registerEventBusOnShow(handle: AKPopup?, x: Int, y: Int, w: Int, h: Int) {
        EventBusHelper.register(this)
    }

    private fun unregisterEventBusOnDismiss() {
        EventBusHelper.unregister(this)
    }

    /**
     * DLPLimitPresenterImpl reads this mode and group name when it is created. The empty string
     * stands for "no group".
     */
    private fun updateDlpState() {
        DLPManager.getInstance().mCurrentMode = DLPModeEnum.CONFIG_MODE
        DLPManager.getInstance().mGroupSimpleName = group?.simpleName ?: ""
    }

    /**
     * A saved config is reused only when isSaveCurrentDLPConfig is true and DLPManager still holds
     * one. Otherwise a default config built from the null-value info is created for the first file
     * and stored.
     */
    private fun ensureDlpConfigExtraInfo() {
        var dlpConfigExtraInfo: CurrentDLPExtraInfo? = null
        if (isSaveCurrentDLPConfig) {
            dlpConfigExtraInfo = DLPManager.getInstance().mDLPConfigExtraInfo
        }
        // 没有可用的配置时使用默认DLP配置
        if (dlpConfigExtraInfo == null) {
            val accessUserNameList = emptyList<String>()
            val nullValueDLPInfo = DLPManager.getNullValueDLPInfo()
            val dlpInfo = DLPManager.transformDLPNullValue2Default(nullValueDLPInfo)
            dlpConfigExtraInfo = CurrentDLPExtraInfo(filePaths[0], dlpInfo)
            DLPManager.getInstance().mDLPConfigExtraInfo = dlpConfigExtraInfo
        }
    }

    private fun loadPreview() {
        if (useFileTypeIcon) {
            val fileType = FileUtil.getFileType(filePaths[0], false)
            val imageResId = FileUtil.getImageResId(fileType)
            GlideImageManager.getInstance()
                    .displayResourceImage(binding.fileThumb, imageResId)
        } else {
            GlideImageManager.getInstance()
                    .displayImage(filePaths[0], DrawableResources2.ic_default_app, binding.fileThumb)
        }
    }

    /**
     * Clearing the group name means later user selection falls back to picking contacts.
     */
    override fun dismiss() {
        popup?.dismiss()
        DLPManager.getInstance().mGroupSimpleName = ""
    }

    /**
     * Every selected file gets the same info object. mDLPConfigExtraInfo is cleared so that the
     * next ensureDlpConfigExtraInfo call starts fresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(dlpInfoEvent: DlpInfoEvent) {
        for (filePath in filePaths) {
            DLPManager.getInstance().mDLPInfoMap[filePath] = dlpInfoEvent.dlpInfo
        }
        DLPManager.getInstance().mDLPConfigExtraInfo = null
        confirmToSendListener?.invoke()
    }

    override fun setConfirmSendListener(confirmToSend: Function0<Unit>) {
        this.confirmToSendListener = confirmToSend
    }

    override fun setSendDirectlyListener(sendDirectlyListener: View.OnClickListener) {
        binding.dlpDirectSend.setOnClickListener(sendDirectlyListener)
    }

    companion object {

        /**
         * A process-wide flag that controls whether the settings button reuses the last pending
         * config.
         */
        @JvmStatic
        var isSaveCurrentDLPConfig = false

        @JvmStatic
        @JvmOverloads
        fun newInstance(activity: Activity,
                        targetName: String,
                        filePatList: List<String>,
                        useFileTypeIcon: Boolean = false,
                        group: Group? = null): DLPConfirmPopup {
            return DLPConfirmPopup(activity, targetName, filePatList, useFileTypeIcon, group)
        }
    }


}
