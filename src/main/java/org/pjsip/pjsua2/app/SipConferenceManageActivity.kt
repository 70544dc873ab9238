/*
 * Lists the members of the ongoing conference in a RecyclerView through SipConfManageAdapter. It
 * takes them from VoIpManager's current call when there is one, and otherwise from its current
 * three-tee call. init builds the list and registers for EventBus; for a current call it also
 * shows a button that mutes every other member still in the room. Subscribed events and onResume
 * only redraw the adapter. The screen closes itself when neither call exists, or when a kick event
 * names the room it shows.
 */
package org.pjsip.pjsua2.app

import app.im.ResourceIds
import app.im.LayoutResourceIds
import app.im.StringResourceIds
import ak.im.module.ThreeTeeCall
import ak.im.ui.activity.SwipeBackActivity
import im.utils.EventBusHelper
import im.utils.Log
import im.utils.ResourceUtils
import im.utils.StringUtils
import app.event.ToastEvent
import app.ui.util.ViewUtils

import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SipConferenceManageActivity : SwipeBackActivity() {

    private var mRecylerView: RecyclerView? = null
    private var mAdapter: SipConfManageAdapter? = null

    private var mBackTxtBtn: TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature has to run before setContentView. Any exception during setup is
        // printed and does not close the activity.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            super.onCreate(savedInstanceState)
            setContentView(LayoutResourceIds.activity_video_reference_manage_layout)
            init()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun init() {
        mBackTxtBtn = findViewById<View>(ResourceIds.tv_title_back) as TextView
        mBackTxtBtn?.setOnClickListener { finish() }
        mRecylerView = findViewById<View>(ResourceIds.conference_member) as RecyclerView
        mRecylerView?.layoutManager = LinearLayoutManager(this)
        val current = VoIpManager.getInstance().getmCurrentCall()
        val threeCall = VoIpManager.getInstance().getCurrentThreeTeeCall()
        // With no call of either kind there is nothing to list, so the screen closes before
        // EventBus registration.
        if(current == null && threeCall == null){
            Log.w(TAG,"current call is null")
            finish()
            return
        }
        if (current != null) {
            mBackTxtBtn?.text = ResourceUtils.getString(context, StringResourceIds.audio_conf)
            mAdapter = SipConfManageAdapter(this, current.callees, current.isVideo)
        } else {
            // The three-tee branch passes true where the current-call branch passes
            // current.isVideo.
            mAdapter = SipConfManageAdapter(this, threeCall?.list,true)
        }
        mRecylerView?.adapter = mAdapter
        EventBus.getDefault().register(this)
        if (current != null) {
            ViewUtils.visible(findViewById(ResourceIds.tv_mute_all))
            findViewById<View>(ResourceIds.tv_mute_all).setOnClickListener {
                val list = current.callees
                var count = 0
                for (info in list) {
                    // The caller and members not in the room are skipped. Each remaining member
                    // has its isOutAudio flag cleared and sent through VoIpManager, and the count
                    // decides which toast is shown.
                    if (!info.isCaller && info.isInRoom) {
                        //静音
                        info.isOutAudio = false
                        VoIpManager.getInstance().ctrlConferenceMemberAudioOutputSwitch(info.name, info.isOutAudio)
                        count++
                    }
                }
                //发送静音tips
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(if(count > 0) StringResourceIds.mute_all_members else StringResourceIds.no_members_to_be_muted)))
                mAdapter!!.notifyDataSetChanged()
            }
        }else{
            ViewUtils.invisible(findViewById(ResourceIds.tv_mute_all))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ThreeTeeCallStatusChanged) {
        mAdapter?.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        refreshView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: AKSipCallEvent) {
        val threeTeeCall = VoIpManager.getInstance().getCurrentThreeTeeCall()
        val current = VoIpManager.getInstance().getmCurrentCall()
        // When both calls exist, the three-tee room id wins over the current call's akeyCallId. If
        // neither exists, the state is inconsistent and the screen closes.
        val roomId = if (threeTeeCall != null) {
            threeTeeCall.roomId
        } else {
            if (current == null) {
                Log.w(TAG,"illegal state after receive a sip event")
                finish()
                return
            }
            current.akeyCallId
        }
        Log.i(TAG, "we recv one event,check fk source:${event.eventSource}")
        // Type 3 is handled as a kick. It closes the screen only when its callId matches the shown
        // room, and it never refreshes the list.
        if (event.type == 3) {
            Log.w(TAG, "receive kicked msg,hangup")
            if (roomId == event.callId) {
                finish()
            }
            return
        }
        Log.i(TAG, "recv call event:${event.type},$mAdapter")
        mAdapter?.notifyDataSetChanged()
    }

    private fun refreshView() {
        // Each resume shows the conference view, hides conf_gone_view and redraws the member list.
        ViewUtils.visible(findViewById(ResourceIds.sip_conf_view))
        ViewUtils.gone(findViewById(ResourceIds.conf_gone_view))
        mAdapter?.notifyDataSetChanged()
    }

    companion object {
        private const val TAG = "SipReferenceManageActivity"
    }
}
