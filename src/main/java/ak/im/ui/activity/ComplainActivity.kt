/*
 * Lets the user file a complaint about the item named by the launch intent's id by picking one of
 * eight categories, which opens a submit screen. On a newer server it first asks, on a background
 * thread and behind a waiting dialog, whether an earlier complaint already exists; if one does, it
 * forwards to the complaint list or details screen and closes itself. The target and id from the
 * intent go with every screen it opens. A ComplainSuccessEvent over EventBus, registered in
 * onCreate and unregistered in onDestroy, also closes the page.
 */
package ak.im.ui.activity

import app.im.ResourceIds
import app.im.StringResourceIds
import im.sdk.manager.AppConfigManager
import im.sdk.manager.ConnectionManager
import im.utils.EventBusHelper
import im.utils.ResourceUtils
import app.smack.QueryNewComplaintIQ
import app.binding.ComplainBinding
import app.event.ComplainSuccessEvent
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import com.asim.protobuf.Akeychat
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync

class ComplainActivity : SwipeBackActivity() {

    private lateinit var binding: ComplainBinding

    /**
     * Both target and id are read from the launch intent in init, with an empty string when the
     * extra is missing.
     */
    var target = ""

    var id = ""

    /**
     * ids and value are parallel arrays: the view at index i of ids picks the complaint type at
     * the same index of value, so both must keep the same order and length.
     */
    val ids = arrayOf(
        ResourceIds.one,
        ResourceIds.two,
        ResourceIds.three,
        ResourceIds.four,
        ResourceIds.five,
        ResourceIds.six,
        ResourceIds.seven,
        ResourceIds.eight
    )

    val value = arrayOf(
        "cheat",
        "gamble",
        "porn",
        "violent",
        "politic",
        "tort",
        "masquerade",
        "other"
    )

    private fun onBackClick(view: View) {
        finish()
    }

    private fun queryComplaintHistory(asyncContext: AnkoAsyncContext<ComplainActivity>) {
        try {
            // The query key joins, with a colon, the part before the first @ of the logged-in
            // username and of id; for example u1@host and u2@host give u1:u2.
            val stanza = ConnectionManager.getInstance()
                .sendIQDirectly(
                    QueryNewComplaintIQ(
                        "${AppConfigManager.getInstance().username.split("@")[0]}:${id.split(
                            "@"
                        )[0]}", 1
                    )
                )
            // A null response, or a reply of another type, throws here and is caught below, so no
            // screen opens; the finally block dismisses the waiting dialog in every case.
            val mResponse = (stanza as QueryNewComplaintIQ).mResponse!!
            // The query runs off the main thread, so opening the next screen is posted back to the
            // UI thread.
            runOnUiThread {
                openComplaintHistory(mResponse)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            iBaseActivity.dismissPGDialog()
        }
    }

    // 打开投诉
    private fun openComplaintHistory(keyResponse: Akeychat.ComplainHistoryResponse) {
        // Only a successful reply with at least one earlier complaint leaves this screen;
        // otherwise the category list stays open.
        if (keyResponse.result.returnCode == 0 && keyResponse.totalCount > 0) {

            val intent = if (AppConfigManager.getInstance().isOldServer()) {
                Intent(context, ComplaintDetailsActivity::class.java)
            } else {
                Intent(context, NewComplaintListActivity::class.java)
            }

            intent.putExtra("complaint_id", keyResponse.id)
            intent.putExtra("complaint_name", id.split("@")[0])
            intent.putExtra("complaint_target", target)
            context.startActivity(intent)
            finish()
        }
    }

    fun init() {
        binding.back.setOnClickListener { onBackClick(it) }
        target = intent.getStringExtra("target") ?: ""
        id = intent.getStringExtra("id") ?: ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding = ComplainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        EventBusHelper.register(this)
        init()

        // The lookup is skipped on the old server, or when the caller passes need_check as false;
        // the extra defaults to true.
        if (
            !AppConfigManager.getInstance().isOldServer()
            && intent.getBooleanExtra("need_check", true) // 默认需要查询
        ) {
            iBaseActivity.showPGDialog(ResourceUtils.getString(context, StringResourceIds.waiting))
            doAsync {
                queryComplaintHistory(this)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    /**
     * A submission that succeeds elsewhere posts this event, which closes this screen on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ComplainSuccessEvent) {
        finish()
    }

    fun toChooseImg(view: View) {
        // Taps on views whose id is not in ids do nothing. The tapped view must be a TextView,
        // because its text becomes the name extra.
        if (ids.contains(view.id)) {
            val type = value[ids.indexOf(view.id)]
            val intent = Intent()
            intent.setClass(this, ComplainSubmitActivity::class.java)
            intent.putExtra("name", (view as TextView).text)
            intent.putExtra("type", type)
            intent.putExtra("target", target)
            intent.putExtra("id", id)
            startActivity(intent)
        }
    }

}
