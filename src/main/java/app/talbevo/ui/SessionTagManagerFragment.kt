/*
 * Shows the user's session folders in a list and, depending on the host activity's current type,
 * lets the user either tick which folders a session belongs to (type 1) or reorder, delete and
 * edit folders (type 2). Once the stub is inflated, the back, save and create buttons are bound.
 * The host activity's folder data is then loaded off the main thread, and the adapter is built on
 * the UI thread over the activity's tagList. Save hands the result back to the activity, and
 * refreshData reloads that same shared data and notifies the existing adapter.
 */
package app.talbevo.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.SessionTagAdapter
import app.config.AppConfig
import app.event.ToastEvent
import app.im.IdRes2
import app.im.LayoutRes2
import app.im.StringResources
import app.ui.util.ViewUtils
import ak.im.module.UserFolderItem
import ak.im.ui.activity.UserFolderBaseActivity
import im.sdk.manager.AppConfigManager
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.Log
import im.utils.ResourceUtils
import io.reactivex.functions.Function
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class SessionTagManagerFragment:LazyBaseFragment() {
    companion object {
    }
    override fun getViewStubLayoutResource(): Int {
       return LayoutRes2.manager_session_tag_fragment
    }


    var recyclerView:RecyclerView?=null


    var includeAdapter: SessionTagAdapter?=null

    override fun onCreateViewAfterViewStubInflated(itemContainer: View?) {
        itemContainer?.findViewById<View>(IdRes2.btn_back)?.setOnClickListener {
            activity?.finish()
        }
        // The cast throws if the host is not a UserFolderBaseActivity; type is read once here and
        // captured by every listener below, so a later change to currentType is not seen.
        val activity = (activity as UserFolderBaseActivity)
        val type = activity.currentType
        itemContainer?.findViewById<View>(IdRes2.btn_save)?.setOnClickListener {
            // In off-server mode save only shows a dialog and no change is sent.
            if (AppConfigManager.getInstance().isOffServerModel) {
                AkeyChatUtils.showServerOffDialog(activity)
            } else {
                if (type == 1) {
                    activity.changeBelong()
                } else {
                    includeAdapter?.let {
                        val itemCount = it.itemCount
                        // With an empty adapter orderUserFolder is never called.
                        if (itemCount > 0) {
                            val list = it.list
                            activity.orderUserFolder(list)
                        }
                    }
                }
            }
        }
        recyclerView = itemContainer?.findViewById(IdRes2.show_list_view)

        itemContainer?.findViewById<View>(IdRes2.btn_create)
                ?.setOnClickListener {
                    // The count compared is the folder map size minus one; with a maximum of 10
                    // and 11 map entries, currentSize is 10 and creation is refused with a toast.
                    val currentSize = AppConfigManager.getInstance().userFolderMap.size - 1
                    if (currentSize >= AppConfig.session_folder_max_count()) {
                        EventBusHelper.sendEvent(
                                ToastEvent.newToastEvent(ResourceUtils.getString(context, StringResources.lng_session_folder_create_invalid_count, AppConfig.session_folder_max_count())))
                    } else {
                        // 3: create a new folder
                        activity.changeToCreateFragment(3)
                    }
                }
        itemContainer?.findViewById<TextView>(IdRes2.text_title)?.text =
                ResourceUtils.getString(context, if (type == 1) StringResources.lng_session_folder_check else StringResources.lng_session_folder_manager)
        // initManagerSessionData runs on a background thread; the fragment may have detached by
        // the time the UI block runs, so its activity is re-read, and if it is null no adapter is
        // built and the later safe calls do nothing.
        doAsync {
            activity.initManagerSessionData()
            uiThread {
                val fragmentActivity = this@SessionTagManagerFragment.activity
                if (fragmentActivity != null) {
                    includeAdapter = SessionTagAdapter(fragmentActivity, activity.tagList, type)
                    recyclerView?.adapter = includeAdapter
                    recyclerView?.layoutManager = LinearLayoutManager(fragmentActivity)
                }
                // An empty list hides the RecyclerView instead of showing an empty list.
                includeAdapter?.let { if (it.itemCount == 0) recyclerView?.let { it2 -> ViewUtils.gone(it2) } }

                // 2: manage mode, folders can be reordered, deleted and edited
                if (type == 2) {
                    setupDragHelper()
                    // Each callback gets an adapter position and must return a value, hence the
                    // empty string; a null folder ID is still passed on to the delete dialog.
                    includeAdapter?.deleteFunction = Function {
                        val folderID = includeAdapter?.getItemByPosition(it)?.getFolderID()
                        AkeyChatUtils.showDeleteUserFolderDialog(folderID, activity.getIBaseActivity(), activity)
                        ""
                    }
                    includeAdapter?.toEditeFunction = Function {
                        val folderID = includeAdapter?.getItemByPosition(it)?.getFolderID()
                        Log.i(SessionTagManagerFragment@TAG, "position:$it,${includeAdapter?.getItemByPosition(it)?.getShowName()}")
                        // Editing only proceeds with a non-empty ID, which is stored on the
                        // activity before switching to mode 4.
                        if (!folderID.isNullOrEmpty()) {
                            activity.folderId = folderID
                            // 4: edit an existing folder
                            activity.changeToCreateFragment(4)
                        }
                        ""
                    }

                } else {
                    includeAdapter?.checkFun = Function {
                        // Positions outside tagList are ignored; otherwise the belong flag of the
                        // adapter item at that position is copied onto the activity's entry at the
                        // same index, so both lists must share one order.
                        if (activity.tagList.size > it && it >= 0) {
                            val item = activity.tagList[it]
                            item.setBelong(includeAdapter!!.getItemByPosition(it).isBelong())
                            Log.i(SessionTagManagerFragment@TAG, "userFolderItem:${item.getName()},${item.getFolderID()},${item.isBelong()}")
                        }
                        ""
                    }
                }
            }
        }
    }

    /**
     * Drag is vertical only, swipe flags are 0 so swiping is off, and a long press starts the
     * drag.
     */
    private fun setupDragHelper() {
        val itemTouchhelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
            }

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                val fromPosition = viewHolder.adapterPosition
                val toPosition = target.adapterPosition
                // dragFromPosition keeps the first position of the current drag; it is also set
                // when the drag starts and reset to -1 when the touch goes idle.
                if (dragFromPosition == -1) {
                    dragFromPosition = fromPosition
                }
                // onMove fires each time the row passes a neighbour, so dragging from 0 to 2 gives
                // moveItem(0,1) then moveItem(1,2).
                includeAdapter?.moveItem(fromPosition, toPosition)
                return true
            }

            override fun isLongPressDragEnabled(): Boolean {
                return true
            }

            private var dragFromPosition = -1
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
                // On release every row is rebound so the list reflects its final order.
                if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                    dragFromPosition = -1
                    includeAdapter?.notifyDataSetChanged()
                } else if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    viewHolder ?: return
                    val fromPosition = viewHolder.adapterPosition
                    dragFromPosition = fromPosition
                    // The dragged row is dimmed to 0.7 while held; clearView restores full
                    // opacity.
                    viewHolder.itemView.alpha = 0.7f
                }
            }

            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                viewHolder.itemView.alpha = 1.0f
            }
        })
        itemTouchhelper.attachToRecyclerView(recyclerView)
    }


    /**
     * Reloads the activity's data in the background and, on the UI thread, hides the list when the
     * adapter is empty; otherwise it shows the list and notifies the adapter, which does nothing
     * if no adapter was built yet.
     */
    fun refreshData() {
        val activity = (activity as UserFolderBaseActivity)
        doAsync {
            activity.initManagerSessionData()
            uiThread {
                if (includeAdapter != null && includeAdapter!!.itemCount == 0) {
                    recyclerView?.let { ViewUtils.gone(it) }
                } else {
                    recyclerView?.let { ViewUtils.visible(it) }
                    includeAdapter?.notifyDataSetChanged()
                }
            }
        }
    }
}
