package ak.im.ui.activity

import app.im.ui.view.SwipeBackLayout
import android.os.Bundle
import android.view.View
import app.ui.util.gone
import app.ui.util.visible
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * A BaseActivity that can be dragged away from the left edge to go back, and that disposes the
 * streams given to addDisposable when it is destroyed.
 */
open class SlideBaseActivity : BaseActivity(), SwipeBackCallback {
    private val disposables = CompositeDisposable()
    private lateinit var swipeBack: SwipeBackLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        swipeBack = SwipeBackLayout(this)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The content view is set by now, so the swipe layout can take it over.
        swipeBack.attachToActivity(this)
    }

    protected fun addDisposable(d: Disposable) {
        disposables.add(d)
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    override fun setSwipeBackEnable(enable: Boolean) {
        swipeBack.setEnableGesture(enable)
    }

    override fun getSwipeBackLayout(): SwipeBackLayout = swipeBack

    override fun scrollToFinishActivity() {
        swipeBack.scrollToFinishActivity()
    }

    /**
     * With drop true the swipe-back gesture is dropped, so the screen can be left only through
     * back (which a ForbiddenBackActivity confirms first).
     */
    fun setDrop(drop: Boolean) {
        setSwipeBackEnable(!drop)
    }

    /** Shows the view (no-op for null). */
    fun visible(view: View?) {
        view.visible()
    }

    /** Hides the view, taking no space (no-op for null). */
    fun gone(view: View?) {
        view.gone()
    }
}
