/*
 * Shows the choices of one workflow select field and hands the tapped value back to the caller.
 * onCreate reads a workflow id and a field id from the launching intent, looks the field up
 * through WorkflowManager, titles the screen with the field's name and fills the list with its
 * values. A tap puts the item view's tag under AppConstants.selectedValueKey, sets RESULT_OK and
 * finishes.
 */
package ak.im.ui.activity

import app.im.AppConstants
import app.im.ResourceIds
import app.im.ResourceIds2
import ak.im.module.SelectField
import im.sdk.manager.WorkflowManager
import app.im.ui.view.RecyclerViewItemDecoration
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.TextListAdapter

class WorkflowSelectActivity : SlideBaseActivity() {
    private var mTitleBackView: TextView? = null
    private lateinit var mRecyclerView: RecyclerView

    private fun onBackClick(v: View){
        finish()
    }

    private fun onItemSelected(v: View){
        val intent = Intent()
        // Each item view must carry its value as a String tag, since the cast throws if the tag is
        // null or of another type.
        intent.putExtra(AppConstants.selectedValueKey, v.tag as String)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features have to be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(ResourceIds2.activity_workflow_select)
        mTitleBackView = find<View>(ResourceIds.tv_title_back) as TextView
        mTitleBackView?.setOnClickListener {onBackClick(it)}
        mRecyclerView = find(ResourceIds.rv)
        // A missing extra becomes an empty string, so the lookup always gets non-null arguments.
        val workflowId = intent.getStringExtra(AppConstants.passWorkflowId) ?: ""
        val baseId = intent.getStringExtra(AppConstants.passBaseId) ?: ""
        // If no field is found, the screen closes before the list is built and without setResult,
        // so the caller sees RESULT_CANCELED.
        val baseField = WorkflowManager.getInstance().getBaseFieldByWorkflowIdAndFieldId(workflowId,baseId) ?: run {
            finish()
            return
        }

        mTitleBackView?.text = baseField.name
        // The field is cast to SelectField, which throws if the id names a field of another kind.
        val adapter = TextListAdapter(this,(baseField as SelectField).values, View.OnClickListener { onItemSelected(it) })
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        val p = RecyclerViewItemDecoration.Builder2.defaultZeroMarginBuilder().build()
        mRecyclerView.addItemDecoration(RecyclerViewItemDecoration(this,p).apply { isInterHorizontalInside = true })
        mRecyclerView.adapter = adapter
    }

}
