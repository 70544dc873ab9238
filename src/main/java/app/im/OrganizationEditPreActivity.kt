/*
 * Loads the current user and attaches an organization list adapter with a click listener to the
 * recycler view. This happens only when the user's organization name with group duty is non-empty;
 * otherwise the list gets no adapter. The binding must be inflated in onCreate before init runs,
 * because init writes to it.
 */
package app.im

import ak.im.module.User
import im.sdk.manager.UserManager
import ak.im.ui.activity.SwipeBackActivity
import android.os.Bundle
import android.view.View
import android.view.Window
import app.adapter.OrgListAdapter
import app.binding.OrganizationEditPreBinding
import app.display.OrgDepartmentManager

class OrganizationEditPreActivity : SwipeBackActivity(){
    private  var user: User ?=null
    private lateinit var binding: OrganizationEditPreBinding
    private fun init() {
        user=UserManager.getInstance().userMe
        if(OrgDepartmentManager.getDetailOrgNameWithGroupDuty(user).isNullOrEmpty())
            return
        val adapter=OrgListAdapter(this,true)
        adapter.onViewClickListener = ClickListener()
        binding.rvPreOrgDep.adapter=adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding=OrganizationEditPreBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()

    }
    class ClickListener:OrgListAdapter.ItemClickListener{
        override fun deleteClick(view: View) {
            TODO("not implemented")
        }

        override fun itemClick(view: View) {
            TODO("not implemented")
        }
    }
}
