/*
 * Lists the user's saved emoticons in a grid and lets them add new ones or delete chosen ones.
 * initData builds the shared emoticons list from EmoticonManager, newest first, with a blank add
 * tile at index 0 when there is room, and the adapter and click handlers read that list. The
 * status flag switches between normal mode, where only the add tile reacts, and edit mode, where
 * taps toggle ids in selectedIds for deletion. Uploads and deletes run on a background thread, and
 * a RefreshEmoticonEvent rebuilds the list and the count.
 */
package ak.im.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Window
import adapter.EmoticonListAdapter
import app.binding.EmoticonManagerBinding
import event.RefreshEmoticonEvent
import app.im.StringResourceIds
import ak.im.module.Emoticon
import im.sdk.manager.EmoticonManager
import im.sdk.manager.SyncManager
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.Log
import im.utils.ResourceUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import app.ui.util.gone
import app.ui.util.visible

class EmoticonManagerActivity : SlideBaseActivity(){
    private lateinit var binding: EmoticonManagerBinding
    /**
     * True while in edit mode; it is flipped only by switchEditStatus.
     */
    var status = false
    var adapter : EmoticonListAdapter? = null
    /**
     * Ids of the items checked in edit mode; it is cleared on every mode switch.
     */
    private val selectedIds: ArrayList<String> = ArrayList()
    private val emoticons: ArrayList<Emoticon> = ArrayList()

    fun changeNum() {
        // The count comes from the manager's map, not from the local list, so the add tile is
        // never counted.
        binding.num.text=
            ResourceUtils.getString(context, StringResourceIds.emoticon_add_num,
                EmoticonManager.instance.currentEmoticon.values.size)
    }

    fun initData() {
        // The list is cleared and refilled in place rather than replaced, so a refresh reuses the
        // same list object.
        emoticons.clear()
        emoticons.add(Emoticon())
        val list = EmoticonManager.instance.currentEmoticon.values.sortedWith(EmoticonTimeComparator())
        emoticons.addAll(list)
        // With 99 stored emoticons the list holds 100 entries and keeps the add tile; with 100
        // stored it holds 101 and the tile is dropped, leaving 100.
        if (emoticons.size>100){
            emoticons.removeAt(0)
        }
    }

    private fun hasAddTile(): Boolean =
        emoticons.isNotEmpty() && emoticons[0].id.isNullOrEmpty()

    // Toggles between the normal and the edit (delete) mode
    private fun switchEditStatus() {
        // The delete label is reset to its plain form, since the selection count it may show is
        // cleared below.
        binding.delete.text=
            ResourceUtils.getString(context, StringResourceIds.emoticon_add_delete)
        status=!status
        if(status ){
            // A blank id at index 0 means the add tile is still there, so it is removed here. Edit
            // mode shows no add tile.
            if (hasAddTile())
                emoticons.removeAt(0)
            binding.delete.visible()
            binding.manager.text=
                ResourceUtils.getString(context, StringResourceIds.emoticon_add_complete)
            binding.viewPanel.gone()
        }else{
            binding.viewPanel.visible()
            // This matches initData's limit: 99 stored items plus the restored tile make 100,
            // while with 100 stored items no tile is put back.
            if (emoticons.size<100)
                emoticons.add(0,Emoticon())

            binding.delete.gone()
            binding.manager.text=
                ResourceUtils.getString(context, StringResourceIds.emoticon_add_edit)
        }
        adapter?.changeStatus()
        selectedIds.clear()
    }

    fun initView(){

        changeNum()

        binding.back.setOnClickListener { finish() }

        binding.manager.setOnClickListener {
            //编辑
            switchEditStatus()
        }

        binding.delete.setOnClickListener {
            //删除
            if (selectedIds.size == 0) {
                Log.d(TAG, "choose size is 0")
                return@setOnClickListener
            }
            val alertDialog = iBaseActivity.showAlertDialog(
                ResourceUtils.getString(context, StringResourceIds.emoticon_add_sure_delete),
                ResourceUtils.getString(context, StringResourceIds.ok),
                ResourceUtils.getString(context, StringResourceIds.cancel),
                {
                    iBaseActivity.showPGDialog("")
                    //发送iq请求删除表情
                    doAsync {
                        val result = EmoticonManager.instance.deleteEmoticonIQ(selectedIds)
                        // A result of 0 counts as success, and only then is the emoticon list
                        // synced again, still on the background thread.
                        if (result == 0) SyncManager.getSingleton().let { it.syncEmoticonListInfo(it.getSyncInfoVersionCode(arrayListOf("global_emoticon"))) }
                        uiThread {
                            iBaseActivity.dismissAlertDialog()
                            iBaseActivity.dismissPGDialog()
                            if (result == 0) {
                                iBaseActivity.showToast(
                                    ResourceUtils.getString(
                                        context,
                                        StringResourceIds.delete_success
                                    )
                                )
                                // On success this leaves edit mode, which also clears the
                                // selection; on failure the selection stays so the user can retry.
                                switchEditStatus()
                            } else {
                                iBaseActivity.showToast(
                                    ResourceUtils.getString(
                                        context,
                                        StringResourceIds.delete_failed
                                    )
                                )
                            }
                        }
                    }

                },
                {
                    iBaseActivity.dismissAlertDialog()
                })
            alertDialog.show()

        }
        adapter= EmoticonListAdapter(emoticons, this, status)
        binding.list.adapter = adapter
        binding.list.setOnItemClickListener { _, view, position, _ ->
            if (position == 0 && !status) {
                if (!hasAddTile()) {
                    return@setOnItemClickListener
                }
                AkeyChatUtils.startSelectImageActivity(
                    iBaseActivity, "add_emoticon"
                )
                return@setOnItemClickListener
            } else if (!status) {
                return@setOnItemClickListener
            }
            // The checkbox state held in the row's tag decides whether the id is added to or
            // removed from the selection.
            val holder = view?.tag as EmoticonListAdapter.ViewHolder
            holder.check.isChecked = !holder.check.isChecked
            Log.d(TAG, "check is " + holder.check.isChecked)
            if (holder.check.isChecked) {
                selectedIds.add(emoticons[position].id)
            } else {
                selectedIds.remove(emoticons[position].id)
            }
            if (selectedIds.size == 0) {
                // The label shows the number of checked items, or its plain form when nothing is
                // checked.
                binding.delete.text =
                    ResourceUtils.getString(context, StringResourceIds.emoticon_add_delete)
            } else {
                binding.delete.text =
                    ResourceUtils.getString(context,
                        StringResourceIds.emoticon_add_delete_num, selectedIds.size)
            }
        }
    }

    class EmoticonTimeComparator : Comparator<Emoticon> {
        override fun compare(left: Emoticon, right: Emoticon): Int {
            // Swapping the arguments sorts in descending order of time, so newer emoticons come
            // first.
            return compareValues(right.time, left.time)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "resultCode: $resultCode,requestCode: $requestCode")
        if (resultCode != Activity.RESULT_OK)
            return
        when (requestCode) {
            // The picker result carries the chosen paths under the same key that was passed when
            // the picker was started.
            17 -> {
                if (data != null) {
                    val paths = data.getStringExtra("add_emoticon")
                    iBaseActivity.showPGDialog("")
                    doAsync {
                        EmoticonManager.instance.upLoadToServer(paths?:"")
                        uiThread {
                            // The progress dialog closes once the upload call returns, whatever
                            // its outcome.
                            iBaseActivity.dismissPGDialog()
                        }
                    }
                }
            }
            else -> Log.w(TAG, "we get cant deal code : $requestCode")
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before the content view is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE) //去除标题框
        super.onCreate(savedInstanceState)
        binding = EmoticonManagerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Registering before the list is built means a refresh event posted during setup is not
        // missed.
        EventBusHelper.register(this)
        initData()
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops refresh events from reaching a destroyed activity.
        EventBusHelper.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(e: RefreshEmoticonEvent) {
        Log.d(TAG, "refresh list")
        doAsync {
            // The short pause runs off the main thread, and only then is the list rebuilt on the
            // UI thread, together with the adapter and the count.
            Thread.sleep(200)
            uiThread {
                initData()
                adapter?.notifyDataSetChanged()
                changeNum()
            }
        }
    }

    companion object {
        private const val TAG = "EmoticonManagerActivity"
    }
}
