/*
 * Lets the user pick which filter-type entries and recent chat sessions belong to the folder being
 * edited in a UserFolderBaseActivity. When the view is inflated, a progress dialog is shown and
 * recent sessions are loaded off the main thread; refreshData fills allList and the preselected
 * bindChoseList, then the UI thread wires up two adapters. The vertical list shows bindShowList
 * with checkboxes, and the horizontal strip shows bindChoseList with close buttons; FilterWatcher
 * rebuilds bindShowList from allList by name. All three lists hold the same model objects, so
 * isCheck set through one list is seen in the others, and Save hands bindChoseList back to the
 * activity.
 */
package app.talbevo.ui

import app.adapter.SessionTagListAdapter
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.im.ResourceIds
import app.im.ResourceIds2
import app.im.StringResourceIds
import ak.im.module.ChatHisBean
import ak.im.module.SessionModelForTag
import im.sdk.manager.AppConfigManager
import im.sdk.manager.SessionManager
import ak.im.ui.activity.UserFolderBaseActivity
import im.utils.Log
import im.utils.ResourceUtils
import im.utils.StringUtils
import io.reactivex.functions.Function
import io.reactivex.functions.Function3
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import app.ui.util.gone
import app.ui.util.visible

class ChooseSessionForTagFragment : LazyBaseFragment() {

    var recyclerView: RecyclerView? = null
    var showListView: RecyclerView? = null
    var choseListView: RecyclerView? = null

    var showAdapter: SessionTagListAdapter? = null
    var choseAdapter: SessionTagListAdapter? = null

    /**
     * Every candidate: the filter-type entries first, then the qualifying recent sessions.
     * Filtering never changes it, so it is the source each filter pass rebuilds from.
     */
    var allList = arrayListOf<SessionModelForTag>()
    /**
     * Backs showAdapter and holds the allList entries that match the current filter text.
     */
    var bindShowList = arrayListOf<SessionModelForTag>()
    /**
     * Backs choseAdapter and holds the checked entries; on Save it is passed to the activity's
     * freshData.
     */
    var bindChoseList = arrayListOf<SessionModelForTag>()

    companion object {}

    override fun getViewStubLayoutResource(): Int {
        return ResourceIds2.choose_session_for_tag_fragment
    }

    override fun onCreateViewAfterViewStubInflated(v: View?) {
        if (activity == null) {
            onActivityMissing()
            return
        }

        val currentType = (activity as UserFolderBaseActivity).currentType
        // Types 5 and 6 return to create fragment 3, and every other type returns to 4; Save uses
        // the same choice.
        val isInsert = currentType == 6 || currentType == 5
        v?.findViewById<View>(ResourceIds.btn_back)?.setOnClickListener {
            (activity as UserFolderBaseActivity).changeToCreateFragment(if (isInsert) 3 else 4)
        }
        (activity as UserFolderBaseActivity).getIBaseActivity().showPGDialog(ResourceUtils.getString(mContext, StringResourceIds.waiting))
        // Loading and list building run on a background thread. The adapters are only created
        // afterwards on the UI thread, so they never see half-filled lists.
        doAsync {
            val recentSession: List<ChatHisBean> = SessionManager.getInstance().getRecentSession()
            refreshData(recentSession)
            uiThread {
                // The activity can be gone by the time loading finishes; in that case the dialog
                // and all view wiring are skipped.
                if (activity == null) return@uiThread
                (activity as UserFolderBaseActivity).getIBaseActivity()
                    .dismissPGDialog()
                showListView = v?.findViewById(ResourceIds.show_list_view)
                choseListView = v?.findViewById(ResourceIds.select_list_view)
                val filterWatcher = FilterWatcher(this@ChooseSessionForTagFragment)
                v?.findViewById<EditText>(ResourceIds.edit_filter)?.addTextChangedListener(filterWatcher)
                showAdapter = SessionTagListAdapter(requireActivity(), bindShowList, 2)
                showListView?.adapter = showAdapter
                showListView?.layoutManager = LinearLayoutManager(context)
                // A checkbox toggle in the shown list adds the model to, or removes it from, the
                // chosen strip, and the strip is hidden whenever it becomes empty. The empty
                // string returned only satisfies Function3's return type.
                showAdapter?.checkFunction = Function3 { position, isCheck, _ ->
                    val sessionModel = bindShowList[position]
                    sessionModel.isCheck = isCheck
                    if (isCheck) {
                        bindChoseList.add(sessionModel)
                    } else {
                        bindChoseList.remove(sessionModel)
                    }
                    if (bindChoseList.isEmpty()) {
                        choseListView?.gone()
                    } else {
                        choseAdapter?.notifyDataSetChanged()
                        choseListView?.visible()
                    }
                    ""
                }

                // The chosen strip uses adapter mode 1 and the shown list uses mode 2. Before this
                // line runs, checkFunction reaches choseAdapter only through a safe call.
                choseAdapter = SessionTagListAdapter(requireActivity(), bindChoseList, 1)

                choseListView?.adapter = choseAdapter
                choseListView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                // Shows the strip at start only when refreshData found preselected entries.
                if(bindChoseList.isEmpty()) {
                    choseListView?.gone()
                }

                // Closing a chip in the strip unchecks that model and removes it from
                // bindChoseList, then refreshes the matching row in the shown list.
                choseAdapter?.closeFunction = Function { position ->
                    run {
                        // Guards against a position that went stale before this click was
                        // handled.
                        if(bindChoseList.size > position) {
                            val sessionModel = bindChoseList[position]
                            // The entry may be hidden by the current filter, giving -1; it is then
                            // unchecked and removed from the chosen list.
                            val showIndex = bindShowList.indexOf(sessionModel)
                            sessionModel.isCheck = false
                            if (showIndex >= 0 && bindShowList.size > showIndex) {
                                bindShowList[showIndex].isCheck = false
                            }
                            // The item is removed from the list before notifyItemRemoved, so the
                            // adapter's count already matches when it is notified.
                            bindChoseList.removeAt(position)
                            run {
                                showAdapter?.notifyItemChanged(showIndex)
                                if (bindChoseList.isEmpty()) {
                                    choseListView?.gone()
                                } else {
                                    choseAdapter?.notifyItemRemoved(position)
                                    choseListView?.visible()
                                }
                            }
                        }
                    }
                    ""
                }
                // Passes the chosen models together with currentType to the activity, then leaves
                // for the same create fragment the back button opens.
                v?.findViewById<View>(ResourceIds.btn_save)?.setOnClickListener {
                    (activity as UserFolderBaseActivity).freshData(bindChoseList, currentType)
                    (activity as UserFolderBaseActivity).changeToCreateFragment(if (isInsert) 3 else 4)
                }

                // The title uses the "included" string for types 5 and 7 and the "excluded" string
                // for all other types.
                v?.findViewById<TextView>(ResourceIds.text_title)?.setText(
                    ResourceUtils.getString(context, if(currentType != 5 && currentType != 7)
                        StringResourceIds.lng_session_folder_excluded
                    else StringResourceIds.lng_session_folder_included)
                )
            }
        }
    }

    private fun onActivityMissing() {
        Log.w(TAG, "no activity, the session list is not built")
    }

    /**
     * Builds the model for one filter-type key and checks it when its sessionId is in the
     * preselected set. The model is appended to allList, and also to bindChoseList if checked. The
     * !! throws if the activity returns no model. The returned string is not used.
     */
    private fun parseFilterFlag(activity: UserFolderBaseActivity,
                                set: HashSet<String>,
                                it: String): String {
        val sessionModel = activity.initSessionModelForTag(it)!!
        sessionModel.isCheck = set.contains(sessionModel.sessionId)
        allList.add(sessionModel)
        if (sessionModel.isCheck) {
            bindChoseList.add(sessionModel)
        }
        return ""
    }

    /**
     * Called on the background thread with the recent sessions. It collects the activity's
     * already-chosen sessionIds into a set, so any model whose sessionId is in that set starts
     * checked.
     */
    fun refreshData(list: List<ChatHisBean>) {
        val set = hashSetOf<String>()
        (activity as UserFolderBaseActivity).choseData().forEach {
            set.add(it.sessionId)
        }
        allList.clear()
        val activity = (activity as UserFolderBaseActivity)
        val currentType = activity.currentType
        // Types 5 and 7 offer single, group and, when bots are supported, bot entries. Every other
        // type offers the no-push and read entries, so at least two entries are always added.
        if (currentType == 5 || currentType == 7) {
            parseFilterFlag(activity, set, "FolderFilterTypeSingleChat")
            parseFilterFlag(activity, set, "FolderFilterTypeGroupChat")
            if(AppConfigManager.isSupportBot()) {
                parseFilterFlag(activity, set, "FolderFilterTypeBotChat")
            }
        } else {
            //folder filter type: no push,readed
            parseFilterFlag(activity, set, "FolderFilterTypeNoPush")
            parseFilterFlag(activity, set, "FolderFilterTypeReaded")
        }
        // Because at least two filter-type entries were added above, index 0 always exists here;
        // showTitle 1 marks the head of that section.
        allList[0].showTitle = 1
        // Marks only the first recent session that passes all checks with showTitle 2, the head of
        // the session section.
        var first = true
        list.forEach {
            if (!it.with.isNullOrEmpty()) {
                val session = SessionManager.getInstance().getAKSession(it.with)
                // Skips entries with no session, sessions whose chatType is "feedback", and the
                // JID that StringUtils.getJidByName returns for "customerservice".
                if (session != null && session.chatType != "feedback" && !StringUtils.getJidByName("customerservice").equals(it.with)) {
                    val sessionId = session.sessionId!!
                    val sessionModel = activity.initSessionModelForTag(sessionId)
                    sessionModel?.isCheck = set.contains(sessionId)
                    if (sessionModel != null) {
                        if (first) {
                            sessionModel.showTitle = 2
                            first = false
                        }
                        allList.add(sessionModel)
                        if (sessionModel.isCheck) {
                            bindChoseList.add(sessionModel)
                        }
                    }
                }
            }
        }
        // Appends rather than replaces, so every candidate is shown before any filter text is
        // entered.
        bindShowList.addAll(allList)
    }

    private class FilterWatcher(private val fragment: ChooseSessionForTagFragment) : TextWatcher {

        override fun afterTextChanged(s: Editable?) {
            val filter = arrayListOf<SessionModelForTag>()
            fragment.allList.forEach {
                // The match is a case-sensitive substring test: "ab" matches "lab" but not "Ab".
                // Empty text keeps every entry.
                if (it.name.contains(s.toString()) || s.toString().isEmpty()) {
                    filter.add(it)
                }
            }
            // Rebuilt from allList on each change, so shortening the text brings entries back, and
            // their isCheck state stays on the shared models.
            fragment.bindShowList.clear()
            fragment.bindShowList.addAll(filter)
            fragment.showAdapter?.notifyDataSetChanged()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }
}
