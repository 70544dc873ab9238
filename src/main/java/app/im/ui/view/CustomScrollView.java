/*
 * A ScrollView that stops intercepting a vertical drag while a nested RecyclerView with id
 * include_list_view or exclude_list_view can still scroll that way, so the inner list moves first.
 * Both lists are looked up again on each layout pass. When neither list is found, interception is
 * left to the superclass.
 */
package app.im.ui.view;

import app.im.ResourceIds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class CustomScrollView extends ScrollView {

    // 上下滑动与点击事件 的区分距离
    private int touchSlop;

    private RecyclerView includeListView;

    private RecyclerView excludeListView;

    /**
     * The y position of the last ACTION_DOWN, which is the reference for the drag distance.
     */
    private float touchDownY;

    private void initTouchSlop() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public CustomScrollView(@NonNull Context context) {
        super(context);
        initTouchSlop();
    }

    public CustomScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop();
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (includeListView != null || excludeListView != null) {
            // getAction is not masked, so pointer-down and pointer-up events of additional fingers
            // go to the default branch.
            int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    float diffY = ev.getY() - touchDownY;
                    // diffY>0 内容往下滑动
                    // diffY<0 内容往上滑动
                    boolean isAction2Top = diffY < 0;
                    // Drags within the slop fall through to the superclass, leaving a tap
                    // possible. Example: slop 16, down at y=300, move to y=280 gives diffY = -20,
                    // an upward finger motion; if either list can still scroll toward its end, the
                    // event is not intercepted.
                    if (Math.abs(diffY) > touchSlop) {
                        // 内部列表还能滚动时不拦截，交给列表处理；否则由ScrollView处理
                        if (isAction2Top) {
                            // 往上滑动
                            if ((includeListView != null && includeListView.canScrollVertically(1))
                                    || (excludeListView != null && excludeListView.canScrollVertically(1))) {
                                return false;
                            }
                        } else {
                            // ScrollView上来看就是 往下滑动，内容将往上滑动
                            // canScrollVertically(-1) 是否能往上滑动
                            if ((includeListView != null && includeListView.canScrollVertically(-1))
                                    || (excludeListView != null && excludeListView.canScrollVertically(-1))) {
                                return false;
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    // Falls through into default, which only breaks.
                    touchDownY = ev.getY();
                default:
                    break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // findViewById searches descendants and returns null when an id is absent.
        includeListView = findViewById(ResourceIds.include_list_view);
        excludeListView = findViewById(ResourceIds.exclude_list_view);
    }

}
