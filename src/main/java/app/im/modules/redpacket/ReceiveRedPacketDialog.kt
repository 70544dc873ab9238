/*
 * Shows a centred, dimmed popup for a received red packet, built and displayed as soon as the
 * object is constructed. fillContent loads the theme images, the title and the sender line into
 * the bound layout, and wires the close and open buttons. Tapping open sends pocketReceive for the
 * packet's wallet id, and the nested OpenRedPacketObserver handles the reply. On success it spins
 * the open icon, then runs doTips, starts the detail screen and dismisses; on failure it only
 * dismisses. The request's Disposable is collected in disposables, which is cleared whenever the
 * popup is dismissed.
 */
package app.im.modules.redpacket

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import api.ApiResponse
import api.BaseObserver
import api.WealedgerApiFactory
import app.binding.PopReceiveRedPackageBinding
import app.config.RxSchedulersUtil
import app.display.DisplayNameHelper
import codec.ColorRes
import app.im.DrawableResources
import app.im.ResourceIds
import app.im.StringResourceIds
import app.ui.util.ViewUtils
import com.akpopup.AKPopup
import ak.im.ui.activity.IBaseActivity
import im.sdk.manager.GlideImageManager
import im.utils.Log
import im.utils.ResourceUtils
import ak.im.module.Group
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import redpacket.RedPacketMessageBody
import redpacket.RedPacketPayView

class ReceiveRedPacketDialog private constructor(val iBaseActivity: IBaseActivity,
                                                 val group: Group?,
                                                 val redPacketMessage: RedPacketMessageBody,
                                                 val doTips: () -> Unit) : RedPacketPayView {
    companion object Factory {
        @JvmStatic
        fun newInstance(
            iBaseActivity: IBaseActivity,
            group: Group? = null,
            redPacketMessageBody: RedPacketMessageBody,
            doTips: () -> Unit
        ): ReceiveRedPacketDialog {
            // group defaults to null, which selects the one-to-one sender name and the shorter
            // sender string in fillContent.
            return ReceiveRedPacketDialog(iBaseActivity, group, redPacketMessageBody, doTips)
        }
    }

    private var popup: AKPopup? = null
    /**
     * Holds the pocketReceive subscription added in OpenRedPacketObserver.onSubscribe; clearing it
     * on dismissal disposes that subscription, so a reply arriving later reaches no handler.
     */
    private val disposables = CompositeDisposable()

    init {
        // Construction alone shows the popup, so callers have no separate show step.
        showPopup()
    }

    private fun showPopup() {
        // The popup is 253 by 500 dp, converted to pixels for the current activity.
        val width = ViewUtils.dp2px(253F, iBaseActivity.activity)
        val height = ViewUtils.dp2px(500F, iBaseActivity.activity)
        val dimColor = ContextCompat.getColor(iBaseActivity.activity, ColorRes.black_33)
        popup = AKPopup.create(iBaseActivity.activity)
            .setContentView(ResourceIds.pop_receive_red_package)
            .setSize(width, height)
            .setOutsideTouchable(false)
            .setFocusAndOutsideEnable(true)
            .setBackgroundDimEnable(true) //背景昏暗度
            .setDimColor(dimColor) //黑色背景
            .setDimValue(0.5f)
            .setOnRealWHAlreadyListener(this::onPopupLayoutReady)
            .setOnDismissListener(this::onPopupDismissed)
            .apply()
        // fillContent dereferences popup with !!, so it has to run after the assignment above and
        // before showAtLocation.
        fillContent()
        popup?.showAtLocation(iBaseActivity.window.decorView.rootView, Gravity.CENTER, 0, 0)
    }

    private fun onPopupLayoutReady(contentView: AKPopup, offsetX: Int, offsetY: Int, width: Int, height: Int) {
    }

    private fun onPopupDismissed() {
        // Any open-request still in flight is disposed here, whichever path triggered the
        // dismissal.
        disposables.clear()
    }

    private fun fillContent() {
        val binding = PopReceiveRedPackageBinding.bind(popup!!.contentView!!)
        val themeData =
            RedPacketThemeManager.redPackageThemeList.firstOrNull { eachData -> eachData.id.toString() == redPacketMessage.themeid }
        // With no matching theme, both image URLs become empty strings; the background call also
        // passes ic_red_packet_dialog.
        var bgUrl: String = if (themeData != null) themeData.url.x3 else ""
        var openRedPacketIconUrl: String = if (themeData != null) themeData.url.x1 else ""
        GlideImageManager.getInstance().displayImage(
            bgUrl, DrawableResources.ic_red_packet_dialog,
            binding.mIVRedPacketBg, ImageView.ScaleType.CENTER_CROP
        )
        GlideImageManager.getInstance().displayImage(openRedPacketIconUrl, -1, binding.mIVOpen)
        binding.mTVTitle.text = redPacketMessage.title
        var creater: String = if (group == null) {
            DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(redPacketMessage.creater)
        } else {
            DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(
                redPacketMessage.creater,
                group?.simpleName
            )
        }
        // Only the exact value "ave" selects the identical-amount text; any other value falls
        // through to the random-amount text.
        val randomMsg = when (redPacketMessage.groupRedpocketType) {
            "ave" -> ResourceUtils.getString(
                iBaseActivity,
                StringResourceIds.ylt_identical_red_packet
            )
            else -> ResourceUtils.getString(
                iBaseActivity,
                StringResourceIds.ylt_random_red_packet
            )
        }
        // Without a group, only the creator's name is formatted into the line and randomMsg goes
        // unused; in a group, both the name and randomMsg are formatted.
        val string = if (group == null) {
            ResourceUtils.getString(
                iBaseActivity,
                StringResourceIds.ylt_red_packet_of_somebody,
                creater
            )
        } else {
            ResourceUtils.getString(
                iBaseActivity,
                StringResourceIds.ylt_red_packet_of_somebody_mode,
                creater,
                randomMsg
            )
        }
        binding.mTVGroupRedPocketType.text = string

        binding.mIVClosePay.setOnClickListener(this::onCloseClick)
        // The binding is handed on so the success handler can animate mIVOpen.
        binding.mIVOpen.setOnClickListener {
            onOpenClick(binding, it)
        }
    }

    private fun onCloseClick(view: View) {
        popup?.dismiss()
    }

    private fun onOpenClick(
        binding: PopReceiveRedPackageBinding,
        view: View
    ) {
        Log.i("ReceiveRedPacketDialogImpl", "try to open red packet, walletid ${redPacketMessage.walletid}")
        // The request runs through applyObservableAsync, and OpenRedPacketObserver receives the
        // result.
        WealedgerApiFactory.getWealedgerAPI().pocketReceive(redPacketMessage.walletid)
            .compose(RxSchedulersUtil.applyObservableAsync())
            .subscribe(OpenRedPacketObserver(this, binding, iBaseActivity))
    }

    override fun dismiss() {
        popup?.dismiss()

    }

    /**
     * Only a true result closes the popup; false is logged and leaves the popup open.
     */
    override fun handleResult(result: Boolean) {
        if (result) {
            popup?.dismiss()
        } else {
            Log.i("ReceiveRedPacketDialogImpl", "handleResult false")
        }
    }

    class OpenRedPacketObserver(
        private val dialog: ReceiveRedPacketDialog,
        private val popBinding: PopReceiveRedPackageBinding,
        activity: IBaseActivity
    ) : BaseObserver(activity) {
        override fun showErrorToast(msg: String?) {
            super.showErrorToast(msg)
            // The popup is closed only after the base class has shown its error toast.
            dialog.popup?.dismiss()
            Log.i("ReceiveRedPacketDialogImpl", "open red packet failed walletid = ${dialog.redPacketMessage.walletid}  $msg")
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            Log.i("ReceiveRedPacketDialogImpl", "open red packet failed walletid = ${dialog.redPacketMessage.walletid} ${e.message}")
            dialog.popup?.dismiss()
        }

        override fun onHandleSuccess(data: ApiResponse) {
            Log.i("ReceiveRedPacketDialogImpl", "open red packet success walletid = ${dialog.redPacketMessage.walletid}")
            // Rotates the open icon one full turn around its Y axis over 800 ms; the follow-up
            // steps wait for onAnimationEnd.
            val objectAnimator = ObjectAnimator.ofFloat(popBinding.mIVOpen, "rotationY", 0F, 360F)
            objectAnimator.duration = 800L

            objectAnimator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Runs doTips first, then opens the detail screen with the group's simpleName
                    // (null for one-to-one), and dismisses last, which also clears disposables.
                    dialog.doTips.invoke()
                    RedPackageDetailActivity.start(
                        dialog.iBaseActivity.activity,
                        dialog.group?.simpleName,
                        dialog.redPacketMessage
                    )
                    dialog.popup?.dismiss()
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationStart(animation: Animator) {

                }

            })
            objectAnimator.start()


        }

        override fun onSubscribe(d: Disposable) {
            super.onSubscribe(d)
            // Registering the Disposable here ties the request's lifetime to the popup.
            dialog.disposables.add(d)

        }
    }
}
