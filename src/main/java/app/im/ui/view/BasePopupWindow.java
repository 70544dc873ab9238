/*
 * Base for popup windows built around a supplied content view. The shorter constructors pass
 * through to the full one. The full constructor stores the view and its context, and keeps the
 * optional items and extra arguments. It sets the popup to close on outside touches, then calls
 * initViews, initEvents and init in that order. These hooks run inside the superclass constructor,
 * so a subclass's own field initializers have not run yet when they execute.
 */
package app.im.ui.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

/**
 * 项目中弹出框的基类
 */

public abstract class BasePopupWindow extends PopupWindow {
    protected View contentView;
    protected Context context;
    /**
     * Stays null unless a non-null list is passed to the constructor.
     */
    protected List items;

    public View findViewById(int id) {
        return contentView.findViewById(id);
    }

    public BasePopupWindow(View view, int width, int height, boolean focus) {
        this(view, width, height, focus, null);
    }

    public BasePopupWindow(View view, int width, int height, boolean focus, List<Object> items) {
        // The empty array has no elements, so setArguments is not called for popups built this
        // way.
        this(view, width, height, focus, items, new Object[]{});
    }

    public BasePopupWindow(View view, int width, int height, boolean focus, List<Object> items, Object... obj) {
        super(view, width, height, focus);
        this.contentView = view;
        this.context = view.getContext();
        if (items != null) this.items = items;
        // setArguments runs before the three init hooks, so they can already use the extra
        // arguments; it runs only when at least one argument is given.
        if ((obj != null) && (obj.length > 0)) setArguments(obj);
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        setOutsideTouchable(true);

        setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Touches outside the popup close it and are consumed; any other touch returns
                // false so the popup handles it normally.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        initViews();
        initEvents();
        init();
    }

    protected abstract void setArguments(Object... obj);

    public abstract void init();

    public abstract void initEvents();

    public abstract void initViews();
}
