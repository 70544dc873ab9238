/*
 * Delays inflating a subclass's layout until the fragment is visible. onCreateView inflates a
 * common base layout, points its ViewStub at getViewStubLayoutResource, and inflates the stub at
 * once only if userVisibleHint is already true. Otherwise setUserVisibleHint inflates it when the
 * fragment becomes visible. Either path passes the inflated view to
 * onCreateViewAfterViewStubInflated, then sets mHasInflated and applies the security-mode
 * visibility of the base layout's first child. onDestroyView and onDetach clear mHasInflated, so a
 * rebuilt view goes through the same steps.
 */
package app.talbevo.ui

import ak.application.AKApplication
import ak.im.ui.activity.BaseFragment
import androidx.annotation.IdRes
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import event.SecurityChangedEvent
import app.im.ResourceIds
import app.im.ResourceIds2
import app.ui.util.ViewUtils
import im.sdk.manager.AKeyManager
import im.utils.Log

abstract class LazyBaseFragment : BaseFragment() {
    private var rootView: View? = null
    var TAG: String
    private var contentView : View? = null
    private var viewStub: ViewStub? = null
    var mHasInflated = false

    init {
        // hashCode makes the tag differ between instances in the log.
        TAG = "LazyBaseFragment:" + hashCode()
    }

    abstract fun onCreateViewAfterViewStubInflated(view: View?)

    internal abstract fun getViewStubLayoutResource(): Int
    /**
     * Searches the base layout, so it can be called only after onCreateView has set rootView;
     * before that the !! throws.
     */
    fun <T : View> find(@IdRes id:Int) : T{
        return rootView!!.findViewById(id)
    }

    private fun onViewInflated(view: View?) {
        mHasInflated = true
        Log.i(TAG, "after view stub inflate")
        updateSecurityVisibility()
    }

    fun handleSecurityChangedEvent(event: SecurityChangedEvent) {
        updateSecurityVisibility()
    }

    /**
     * Does nothing before inflation or when not logged in. Otherwise it shows the base layout's
     * first child when AKeyManager reports security mode and hides it when it does not.
     */
    private fun updateSecurityVisibility() {
        if (mHasInflated && AKApplication.isAppHadLogin()) {
            val viewGroup = contentView as ViewGroup
            if (AKeyManager.isSecurity()) {
                ViewUtils.visible(viewGroup.getChildAt(0))
            } else {
                ViewUtils.gone(viewGroup.getChildAt(0))
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(ResourceIds2.base_fragment_layout, container, false)
        viewStub = rootView!!.findViewById(ResourceIds.fragmentViewStub)
        viewStub?.layoutResource = getViewStubLayoutResource()
        Log.i(
            TAG,
            "check on create view,visible:" + userVisibleHint + ",hasInflate:" + mHasInflated
                    + ",mViewStub is null:" + (viewStub == null)
        )
        // contentView is the base layout itself, whose first child updateSecurityVisibility
        // toggles.
        contentView = rootView
        if (userVisibleHint && !mHasInflated) {
            onCreateViewAfterViewStubInflated(viewStub?.inflate())
            onViewInflated(rootView)
        }
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The next onCreateView builds a new stub, which must be inflated again.
        viewStub = null
        mHasInflated = false
    }

    override fun onDetach() {
        super.onDetach()
        Log.i(TAG, "lazy fragment on detach")
        mHasInflated = false
    }

    /**
     * Re-reads the security state on each resume; before inflation the guard in
     * updateSecurityVisibility makes this a no-op.
     */
    override fun onResume() {
        super.onResume()
        updateSecurityVisibility()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Log.i(TAG, "set user visible hint:" + isVisibleToUser + ",inflate:" + mHasInflated)
        val throwable = Exception("check invoke-stack-$isVisibleToUser")
        // A ViewStub can inflate only once, so mHasInflated guards against repeated visibility
        // changes. viewStub is null before onCreateView has run and after onDestroyView.
        if (isVisibleToUser && viewStub != null && !mHasInflated && activity != null) {
            onCreateViewAfterViewStubInflated(viewStub?.inflate())
            onViewInflated(view)
        }
    }

}
