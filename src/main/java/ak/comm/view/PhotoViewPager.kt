/*
 * ViewPager variant that swallows any exception thrown while deciding whether to intercept a
 * touch, reporting no interception instead so the gesture goes on.
 */
package ak.comm.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class PhotoViewPager : ViewPager {
    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        try {
            return super.onInterceptTouchEvent(event)
        } catch (e: Exception) {
            // exceptions from the pager's touch handling are ignored
        }
        return false
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attr: AttributeSet) : super(context, attr)
};
