/*
 * Lets the user enter a discovery address, prefilled with the current box root, and checks it
 * through EnterpriseManager.discoverBox. A search click shows a progress dialog and starts an Anko
 * doAsync block, which subscribes to discoverBox with both subscribe and observe on the io
 * scheduler. The result and failure handlers switch to the UI thread through the AnkoAsyncContext.
 * A response with a non-null return_ob stores the address as the box root, clears the cached
 * discovery nodes, saves the address as a test node and finishes. Any other outcome dismisses the
 * progress dialog and shows the network-configuration error text.
 */
package app.im

import ak.im.module.AKCDiscoverNode
import ak.im.module.BoxBean
import im.sdk.manager.AppConfigManager
import im.sdk.manager.EnterpriseManager
import ak.im.ui.activity.SlideBaseActivity
import im.utils.Log
import im.utils.ResourceUtils
import android.os.Bundle
import android.view.View
import android.view.Window
import app.binding.DiscoverBinding
import app.ui.util.ViewUtils
import app.ui.util.visible
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class DiscoverActivity : SlideBaseActivity() {
    private lateinit var binding: DiscoverBinding

    /**
     * Empty input returns without a request. The trim applies only to the value sent, so input of
     * "  " passes this check and is sent as "".
     */
    private fun onSearchClick(view: View) {
        val address = binding.discoverIpInput.text
        if (address == null || address.isEmpty()) return
        val theAdr = binding.discoverIpInput.text.toString().trim()
        // Hides the error from any earlier attempt and removes a leftover progress dialog before
        // showing a new one.
        ViewUtils.invisible(binding.errorInfoText)
        iBaseActivity.dismissPGDialog()
        try {
            iBaseActivity.showPGDialog(null, ResourceUtils.getString(context, StringResourceIds.please_wait))
            doAsync {
                try {
                    discoverService(theAdr, this@DiscoverActivity, this@doAsync)
                } catch (ex: IllegalArgumentException) {
                    uiThread { showDiscoverError(this@DiscoverActivity, it) }
                }
            }
        } catch (ex: IllegalArgumentException) {
            iBaseActivity.dismissPGDialog()
            binding.errorInfoText.text = ResourceUtils.getString(context, StringResourceIds.please_check_your_network_configure)
            binding.errorInfoText.visible()
        }
    }

    /**
     * The stream is observed on io, so the handlers must reach views through ul.uiThread.
     * addDisposable registers the subscription with the activity.
     */
    private fun discoverService(theAdr: String, activity: DiscoverActivity, ul: AnkoAsyncContext<DiscoverActivity>) {
        addDisposable(EnterpriseManager.getInstance().discoverBox(theAdr,"")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({
                    onDiscoverResult(ul, theAdr, activity, it)
                }) {
                    onDiscoverFailure(theAdr, ul, activity, it)
                })
    }

    /**
     * A null boxBean or a null return_ob counts as an invalid configuration.
     */
    private fun onDiscoverResult(ul: AnkoAsyncContext<DiscoverActivity>, theAdr: String, activity: DiscoverActivity, boxBean: BoxBean?) {
        if (boxBean != null && boxBean.return_ob != null) ul.uiThread { onValidService(activity, theAdr, it) }
        else {
            Log.w("DiscoverActivity", "invalid discovery service config $theAdr, response: $boxBean")
            ul.uiThread { showInvalidConfigError(activity, it) }
        }
    }

    /**
     * The address is stored as the box root before the node cache is cleared and the test node is
     * saved. A failure while saving is only printed, and the activity still finishes.
     */
    private fun onValidService(activity: DiscoverActivity, theAdr: String, it: DiscoverActivity) {
        iBaseActivity.dismissPGDialog()
        Log.i("DiscoverActivity", "valid discovery service config $theAdr")
        AppConfigManager.getInstance().setBoxRoot(theAdr)
        AKCDiscoverNode.clearNodesCache()
        try {
            AKCDiscoverNode.saveTestDiscoveryNodeIpForBnet(theAdr)
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }

        finish()
    }

    private fun showInvalidConfigError(activity: DiscoverActivity, it: DiscoverActivity) {
        iBaseActivity.dismissPGDialog()
        binding.errorInfoText.text = ResourceUtils.getString(context, StringResourceIds.please_check_your_network_configure)
        binding.errorInfoText.visible()
    }

    /**
     * Logged as "no response" whatever the throwable is; the user sees the same error text as for
     * an invalid configuration.
     */
    private fun onDiscoverFailure(theAdr: String, ul: AnkoAsyncContext<DiscoverActivity>, activity: DiscoverActivity, ex: Throwable) {
        Log.w("DiscoverActivity", "invalid discovery service config $theAdr, no response")
        ul.uiThread { showDiscoverError(activity, it) }
    }

    private fun showDiscoverError(activity: DiscoverActivity, it: DiscoverActivity) {
        iBaseActivity.dismissPGDialog()
        binding.errorInfoText.text = ResourceUtils.getString(context, StringResourceIds.please_check_your_network_configure)
        binding.errorInfoText.visible()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding = DiscoverBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The input is prefilled with the current box root, so the user edits the existing value.
        val origBoxRoot = "" + AppConfigManager.getInstance().boxRoot
        binding.discoverIpInput.setText(origBoxRoot)
        binding.sureBtn.setOnClickListener { view -> onSearchClick(view) }
    }
}
