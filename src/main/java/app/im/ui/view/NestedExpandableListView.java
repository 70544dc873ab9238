/*
 * An ExpandableListView meant to sit inside a scrolling parent. It either takes the full display
 * height or measures all of its rows. It keeps the parent from intercepting touches, except when a
 * downward drag starts at the list's top.
 */
package app.im.ui.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;

import androidx.annotation.RequiresApi;

public class NestedExpandableListView extends ExpandableListView {
    private float lastTouchY;
    Context context;
    int heightMode;

    public NestedExpandableListView(Context context,int heightModeInDip) {
        super(context);
        this.context=context;
        this.heightMode=heightModeInDip;
    }

    public NestedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);


    }

    public NestedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the two-argument constructor sets heightMode and context. The AttributeSet
        // constructors leave heightMode at 0, so they take the else branch.
        if(heightMode>50) {
            WindowManager manager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            int height = display.getHeight();
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension( width,height);
        }else {
            // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry. With AT_MOST,
            // the list lays out every row and reports its full content height.
            int expandSpec = MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        }


    }

    /**
     * canScrollList needs API 19, which is KITKAT.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //如果down事件是在ScrollView内部
                //则设置父ScrollView不拦截自己的事件
                setParentScrollAble(false);
                //记录down事件的Y坐标
                lastTouchY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
//如果处于最顶端并且手势向下滑动
//则交给父ScrollView处理，
//这样就能让其进行下拉刷新了
                if (lastTouchY < ev.getY() && !canScrollList(-1)) {
                    setParentScrollAble(true);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                setParentScrollAble(true);
                break;

            case MotionEvent.ACTION_UP://当抬起事件的时候，需要重新恢复父ScrollView的拦截事件
                setParentScrollAble(true);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
    private void setParentScrollAble(boolean flag) {
        this.getParent().requestDisallowInterceptTouchEvent(!flag);
//这里的parentView是listView的父控件
//请求parentView不要拦截自己的事件,touch事件, 即parent不拦截 child
//否则，parentView会拦截掉自己的事件的
    }
}
