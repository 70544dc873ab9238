/*
 * Lets the user choose whether a DLP item is open to everyone or only to chosen users, whose
 * avatars appear in a five-column grid. The four DLPAccessView handle methods switch the radios
 * and list between editable config variants and read-only show variants of each mode. User picking
 * goes through presenter.startSelectUser, and its result is handed to the presenter in
 * onActivityResult. The adapter's current user names are passed to presenter.saveData on every
 * pause.
 */
package ak.im.modules.dlp

import app.im.DrawableResources2
import app.im.StringResourceIds
import ak.im.module.User
import ak.im.ui.activity.SwipeBackActivity
import im.utils.ResourceUtils
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import app.adapter.EditableUserAvatarAdapter
import app.binding.DlpLimitSettingBinding
import app.ui.util.ViewUtils

/**
 * DLP security people set page: define which user can access this DLP.
 * Note: this page can show and edit mode.
 */
class DLPLimitSettingActivity : SwipeBackActivity(),DLPAccessView{
    private lateinit var binding:DlpLimitSettingBinding
    private var maxCount = Int.MAX_VALUE
    private val selectedUsers = mutableListOf<User>()
    /**
     * Lazy, so maxCount is read only on first access; touching the adapter before init assigns
     * maxCount would lock it to Int.MAX_VALUE.
     */
    private val adapter:EditableUserAvatarAdapter by lazy {
        EditableUserAvatarAdapter(this, selectedUsers,maxCount,true)
    }
    private val presenter: DLPUserSelector by lazy {
        DLPLimitPresenterImpl.newInstance(this)
    }
    companion object{
        fun start(activity: Activity){
            val intent = Intent(activity,DLPLimitSettingActivity::class.java)
            activity.startActivity(intent)
        }
    }

    private fun init(){
        this.initView()
        binding.layoutNoLimit.title.text = ResourceUtils.getString(context, StringResourceIds.dlp_full_access)
        setRadioIcon(binding.layoutNoLimit.radio,true)
        binding.layoutLimit.title.text = ResourceUtils.getString(context,StringResourceIds.dlp_access_user)
        setRadioIcon(binding.layoutLimit.radio,false)
        // Must run before the adapter is first used (the radioList assignment below), so the
        // adapter gets the presenter's limit rather than the default.
        maxCount = presenter.maxCount
        binding.layoutLimit.root.setOnClickListener { //select user layout
            // Only opens the picker when nothing is chosen yet; once users exist, the adapter's
            // add button opens it instead.
            if(adapter.getCurrentUserNameList().size == 0)
                presenter.startSelectUser(iBaseActivity, adapter.getCurrentUserNameList())
        }
        binding.layoutNoLimit.root.setOnClickListener {
            // Choosing full access drops every chosen user, so the names saved on pause are empty.
            adapter.clearAllData()
            handleConfigModeFullAccess()
        }
        val manager = GridLayoutManager(this, 5)
        binding.radioList.layoutManager = manager
        binding.radioList.adapter = adapter
        adapter.addClick = android.view.View.OnClickListener {
            presenter.startSelectUser(iBaseActivity,adapter.getCurrentUserNameList())
        }
        adapter.deleteClick = android.view.View.OnClickListener {
           // The delete view's tag holds the User it belongs to.
           adapter.deleteItemByPosition(it.tag as User)
        }
        // Runs last, so listeners and the adapter already exist when data arrives.
        presenter.prepareData()
    }

    private fun initView() {
        binding.titleBack.text = ResourceUtils.getString(context, StringResourceIds.security_people)
        binding.titleBack.setOnClickListener { onBackPressed() }
    }

    private fun updateListVisibility(){
        // The grid shows only while at least one user is chosen.
        if(adapter.getCurrentUserNameList().size > 0)
            ViewUtils.visible(binding.radioList)
        else
            ViewUtils.gone(binding.radioList)
    }

    private fun setRadioIcon(view: ImageView, selected:Boolean){
        val dr= ContextCompat.getDrawable(this,DrawableResources2.ic_user_selected)
        val nsDr= ContextCompat.getDrawable(this,DrawableResources2.ic_user_unselect)
        view.setImageDrawable(if(selected) dr else nsDr)
    }

    override fun handleConfigModeFullAccess() {
        setRadioIcon(binding.layoutNoLimit.radio,true)
        setRadioIcon(binding.layoutLimit.radio,false)
        ViewUtils.gone(binding.radioList)
    }

    override fun handleConfigModeLimitUser() {
        setRadioIcon(binding.layoutNoLimit.radio,false)
        setRadioIcon(binding.layoutLimit.radio,true)
        adapter.isEditingMode = true
        // Set together with editing mode so the adapter can protect its first item while editing.
        adapter.forbiddenFirstBeDeleted = true
        adapter.notifyDataSetChanged()
        updateListVisibility()
    }

    override fun handleShowModeFullAccess() {
        setRadioIcon(binding.layoutNoLimit.radio,true)
        ViewUtils.gone(binding.cardViewLimit)
        // Clearing the listener keeps show mode read-only.
        binding.layoutNoLimit.root.setOnClickListener(null)
    }

    override fun handleShowModeLimitUser() {
        ViewUtils.gone(binding.cardViewNoLimit)
        setRadioIcon(binding.layoutLimit.radio,true)
        binding.layoutLimit.root.setOnClickListener(null)
        adapter.isEditingMode = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The user picker's result arrives here and is handled by the presenter.
        presenter.onActivityResult(requestCode,resultCode,data)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DlpLimitSettingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Runs after setContentView because init reads the inflated binding.
        init()
    }

    override fun onPause() {
        super.onPause()
        // Saves on every pause, including when the page is left, so the last list is kept without
        // a confirm step.
        presenter.saveData(adapter.getCurrentUserNameList())
    }

    override fun refreshSelectedUser(users: List<User>) {
        adapter.addSomeUsers(users)
        adapter.notifyDataSetChanged()
        updateListVisibility()
    }

}
