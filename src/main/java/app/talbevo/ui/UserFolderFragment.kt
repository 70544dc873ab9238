/*
 * Builds the screen for creating or editing a session folder inside a UserFolderBaseActivity,
 * which holds all the folder state: the name being typed, the included and excluded chat lists and
 * the current mode. Folder data is loaded off the main thread, and then bindFolderViews wires the
 * buttons, text field and two RecyclerViews to that state. refreshUI and refreshTipsUi read the
 * activity's lists again each time they run, so they can be called after those lists change.
 * Submitting runs checkDate before it asks the activity to create or edit the folder.
 */
package app.talbevo.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.adapter.SessionTagListAdapter
import app.config.AppConfig
import app.event.ToastEvent
import app.im.ResourceIds
import app.im.LayoutResourceIds
import app.im.StringResourceIds
import app.ui.util.gone
import app.ui.util.visible
import ak.im.ui.activity.BaseFragment
import codec.DimensionHelper
import ak.im.module.UserFolderItem
import ak.im.ui.activity.UserFolderBaseActivity
import im.sdk.manager.AppConfigManager
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.ResourceUtils

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class UserFolderFragment : LazyBaseFragment() {

    companion object{

    }
    var recyclerView:RecyclerView?= null

    var folderItem: UserFolderItem?= null

    /**
     * Hint labels above the two lists, whose text refreshTipsUi sets from whether each list is
     * empty.
     */
    var tipsInclude: TextView?= null
    var tipsExclude: TextView?= null

    var includeAdapter: SessionTagListAdapter? = null
    var excludeAdapter: SessionTagListAdapter? = null

    var excludeListView: RecyclerView?= null
    var includeListView: RecyclerView?= null

    /**
     * Folder name input, which FolderNameWatcher also reaches through this field to cut over-long
     * names.
     */
    var editText: EditText?= null

    /**
     * Runs initFolderData on a background thread, then binds views on the main thread only while
     * the fragment still has an activity, because bindFolderViews casts activity and would fail
     * once the fragment is detached.
     */
    override fun onCreateViewAfterViewStubInflated(inflatedView: View?) {
        doAsync {
            val v = activity as UserFolderBaseActivity
            v.initFolderData()

            uiThread {
                if (it.activity != null) {
                    bindFolderViews(inflatedView,it)
                }
            }
        }

    }

    /**
     * The mode comes from the activity: currentType 3 means creating a folder and any other value
     * means editing. It picks the title, the submit text and which chooser screen each add button
     * opens.
     */
    private fun bindFolderViews(inflatedView: View?,it: UserFolderFragment) {
        val v = activity as UserFolderBaseActivity
        val isCreate = (v.currentType == 3)

        inflatedView?.findViewById<View?>(ResourceIds.btn_back)?.setOnClickListener {
            activity?.finish()
        }

        inflatedView?.findViewById<View?>(ResourceIds.btn_add_chat)?.setOnClickListener {
            val v = activity
            if(v is UserFolderBaseActivity) {
                // Create mode opens chooser 5 and edit mode opens 7 for included chats, and the
                // exclude button below uses 6 and 8 the same way.
                val type = if (v.currentType == 3) 5 else 7
                v.changeChoseFragment(type)
            }
        }

        inflatedView?.findViewById<View?>(ResourceIds.btn_exclude_chat)?.setOnClickListener {
            val v = activity
            if(v is UserFolderBaseActivity) {
                val type = if (v.currentType == 3) 6 else 8
                v.changeChoseFragment(type)
            }
        }

        inflatedView?.findViewById<TextView?>(ResourceIds.btn_submit)?.apply {
            setText(
                    ResourceUtils.getString(
                            context,
                            if (isCreate)
                                StringResourceIds.lng_session_folder_create_confirm
                            else
                                StringResourceIds.lng_session_folder_edit_confirm
                    )
            )
            setOnClickListener {
                // In off-server mode only a dialog is shown, and no folder is created or edited.
                if(AppConfigManager.getInstance().isOffServerModel){
                    AkeyChatUtils.showServerOffDialog(context)
                }else {
                    if (checkDate()) {
                        val v = activity as UserFolderBaseActivity
                        if (isCreate) {
                            v.createUserFolder()

                        } else {
                            v.editeUserFolder()
                        }
                    }
                }
            }
        }


        editText = inflatedView?.findViewById<EditText?>(ResourceIds.text_input)
        // Restores the name kept on the activity before the watcher is attached, so this first
        // setText does not pass through FolderNameWatcher.
        editText?.setText(v.currentInput)
        editText?.addTextChangedListener(FolderNameWatcher(this))


        inflatedView?.findViewById<TextView?>(ResourceIds.text_title)?.apply {
            setText(ResourceUtils.getString(this@UserFolderFragment.context,
                    if (isCreate) StringResourceIds.lng_session_folder_create else
                        StringResourceIds.lng_session_folder_edit))
        }


        includeListView = inflatedView?.findViewById<RecyclerView?>(ResourceIds.include_list_view)
        excludeListView = inflatedView?.findViewById<RecyclerView?>(ResourceIds.exclude_list_view)


        val context1: android.app.Activity = requireActivity()

        includeAdapter = SessionTagListAdapter(context1, v.includeList, 0)
        includeListView?.adapter = includeAdapter
        includeListView?.layoutManager = LinearLayoutManager(context)

        excludeAdapter = SessionTagListAdapter(context1, v.excludeList, 0)
        excludeListView?.adapter = excludeAdapter
        excludeListView?.layoutManager = LinearLayoutManager(context)


        editText = inflatedView?.findViewById<EditText>(ResourceIds.text_input)

        // refreshUI only touches the list views, so it can run before the tip labels are looked
        // up; refreshTipsUi follows once they are found.
        refreshUI()


        tipsInclude = inflatedView?.findViewById(ResourceIds.txt_tips_include)
        tipsExclude = inflatedView?.findViewById(ResourceIds.txt_tips_exclude)

        refreshTipsUi()
    }

    /**
     * Caps the include list at the given pixel height only when it measured taller, so a shorter
     * list keeps its own height. It is reached through post, so measuredHeight comes from a
     * finished layout pass.
     */
    private fun limitIncludeHeight(height:Int){
        includeListView?.let {
            if(it.measuredHeight>height) {
                val params = it.layoutParams
                params.height = height
                includeListView?.requestLayout()
            }
        }
    }
    /**
     * Applies the same cap as limitIncludeHeight to the exclude list.
     */
    private fun limitExcludeHeight(height:Int){
        excludeListView?.let {
            if(it.measuredHeight>height) {
                val params = it.layoutParams
                params.height = height
                excludeListView?.requestLayout()
            }
        }
    }


    override fun getViewStubLayoutResource(): Int {
        return LayoutResourceIds.create_user_folder_fragment
    }

    /**
     * An empty name, or a null or empty include list, sends a toast event through the event bus
     * and returns false. An empty exclude list is allowed.
     */
    fun checkDate(): Boolean{
        if(editText?.text.isNullOrEmpty()){
            EventBusHelper.sendEvent(
                    ToastEvent.newToastEvent(ResourceUtils.getString(mContext,
                            StringResourceIds.lng_session_folder_create_invalid_name)))
            return false
        }

        val v = activity as UserFolderBaseActivity
        if(v.includeList==null||v.includeList.isEmpty()){
            EventBusHelper.sendEvent(
                    ToastEvent.newToastEvent(ResourceUtils.getString(mContext,
                            StringResourceIds.lng_session_folder_create_invalid_include)))
            return false
        }

        return true
    }

    /**
     * Each hint uses the plain add wording while its list is empty and the add-or-delete wording
     * once the list has entries.
     */
    fun refreshTipsUi(){
        tipsInclude?.apply {
            val v = activity as UserFolderBaseActivity
            text = ResourceUtils.getString(mContext, if(v.includeList.isEmpty())
                StringResourceIds.lng_session_folder_addto_included
            else
                StringResourceIds.lng_session_folder_addto_deletefrom_included)
        }
        tipsExclude?.apply {
            val v = activity as UserFolderBaseActivity
            text = ResourceUtils.getString(mContext, if(v.excludeList.isEmpty())
                StringResourceIds.lng_session_folder_addto_excluded
            else StringResourceIds.lng_session_folder_addto_deletefrom_excluded)
        }
    }

    fun refreshUI(){
        // Height cap shared by both lists: 37 plus 96 dp, so 133 dp converted to pixels.
        val itemHeight = DimensionHelper.dipToPx(context, 37f+96f)
        val v = activity as UserFolderBaseActivity
        // An empty list is set GONE so it takes no space. A non-empty list is shown, and its cap
        // is posted so it runs after measurement.
        if(v.includeList.isEmpty()){
            includeListView?.apply {
                gone()
            }
        }else{
            includeListView?.apply {
                visible()
            }
            includeListView?.post(Runnable {
                limitIncludeHeight(itemHeight)
            })
        }

        if(v.excludeList.isEmpty()){
            excludeListView?.apply {
                gone()
            }
        }else{
            excludeListView?.apply {
                visible()
            }
            excludeListView?.post(Runnable {
                limitExcludeHeight(itemHeight)
            })
        }
    }

    /**
     * Keeps the typed name within AppConfig.session_folder_max_namelength and copies accepted text
     * into the activity's currentInput and the name of its userFolderItem.
     */
    private class FolderNameWatcher(private val fragment: UserFolderFragment): TextWatcher {
        override fun afterTextChanged(p0: Editable?) {
            val input = p0.toString()
            // keep the folder name within the configured maximum length
            if (input.length > AppConfig.session_folder_max_namelength()) {
                // Replacing the text runs afterTextChanged again with the cut value, and that
                // inner call stores it. With a limit of 10, for example, an 11-character input
                // becomes its first 10 characters with the cursor at position 10. The return keeps
                // the over-long text from being stored.
                fragment.editText?.setText(input.substring(0, AppConfig.session_folder_max_namelength()))
                fragment.editText?.setSelection(AppConfig.session_folder_max_namelength())
                return
            }
            (fragment.activity as UserFolderBaseActivity).currentInput = input
            (fragment.activity as UserFolderBaseActivity).userFolderItem?.name = input

        }
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }
        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

    }

}
