/*
 * Polls for a box once a second until one is found online on the box network, then opens the
 * connect-success screen. initView schedules a TimerTask that calls findBox at once and then every
 * 1000 ms. Each call subscribes a discoverBox request on the IO scheduler, and its result reaches
 * onBoxDiscovered on an IO thread. The done flag, the timer and the disposables are shared between
 * this polling path and onDestroy, which stops all three so a late result cannot navigate.
 */
package ak.im.ui.activity

import ak.im.module.BoxBean
import im.sdk.manager.AKCDiscoverManager
import im.sdk.manager.AppConfigManager
import im.sdk.manager.EnterpriseManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import app.binding.BoxFindNetBinding
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

class BoxTalkToFindNetActivity : SwipeBackActivity() {
    private lateinit var binding: BoxFindNetBinding
    val timer = Timer()
    private val disposables = CompositeDisposable()
    /**
     * Set once, either by the first poll result that finds a qualifying box or by onDestroy.
     * compareAndSet stops two overlapping results from both starting the success screen.
     */
    private val done = AtomicBoolean(false)

    private fun onBoxDiscovered(o: Any?) {
        val bean = o as BoxBean?
        if (bean != null && bean.return_code == 0) {
            // Any successful reply records its server id, even when the box is not accepted yet.
            val strDeviceId = bean.return_ob.server_id
            AppConfigManager.getInstance().discoveryId = strDeviceId
            // an online box found on the box network ends the search
            if ("boxnet" == bean.return_ob.network_type && bean.return_ob.server_net_info.isOnline
                    && done.compareAndSet(false, true)) {
                timer.cancel()
                EnterpriseManager.getInstance().currentBoxBean = bean
                startActivity(Intent(this, BoxTalkConnectSuccessActivity::class.java))
                finish()
            }
        }
    }

    private fun onCloseClicked(v: View) {
        finish()
    }

    fun findBox() {
        disposables.add(EnterpriseManager.getInstance().discoverBox(AppConfigManager.getInstance().boxRoot,
                AKCDiscoverManager.getInstance().lastServerSearchKey)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({
                    onBoxDiscovered(it)
                }, {
                    // a failed attempt is retried by the next poll
                }))
    }

    fun initView() {
        binding.back.setOnClickListener { onCloseClicked(it) }
        // search for the box once a second
        timer.schedule(object : TimerTask() {
            override fun run() {
                findBox()
            }
        }, 0, 1000)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding = BoxFindNetBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initView()
    }

    override fun onDestroy() {
        timer.cancel()
        done.set(true)
        disposables.dispose()
        super.onDestroy()
    }
}
