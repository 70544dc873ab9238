/*
 * Stand-in for AKPopup, a vendored popup-window builder (an EasyPopup-style library) that no
 * registry serves. A working PopupWindow wrapper: content from a layout id, fixed size, outside
 * touch and focus switches, a dimmed background while shown, a callback once the content has been
 * measured, and a dismiss callback.
 */
package com.akpopup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

public class AKPopup {

    /** Told the real size of the popup and of the view it was shown over, once it is laid out. */
    public interface OnRealWHAlreadyListener {
        void onRealWHAlready(AKPopup popup, int popWidth, int popHeight, int parentWidth, int parentHeight);
    }

    private final Context context;
    private PopupWindow popupWindow;
    private View contentView;
    private int layoutId;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean outsideTouchable = true;
    private boolean focusAndOutsideEnable = true;
    private boolean backgroundDimEnable;
    private int dimColor = 0xFF000000;
    private float dimValue = 0.7f;
    private OnRealWHAlreadyListener realWHAlreadyListener;
    private PopupWindow.OnDismissListener onDismissListener;
    private Drawable dimDrawable;
    private ViewGroup dimmedRoot;

    protected AKPopup(Context context) {
        this.context = context;
    }

    public static AKPopup create(Context context) {
        return new AKPopup(context);
    }

    public AKPopup setContentView(int layoutId) {
        this.layoutId = layoutId;
        this.contentView = null;
        return this;
    }

    public AKPopup setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public AKPopup setOutsideTouchable(boolean outsideTouchable) {
        this.outsideTouchable = outsideTouchable;
        return this;
    }

    /** With true the popup takes focus and a touch outside closes it. */
    public AKPopup setFocusAndOutsideEnable(boolean focusAndOutsideEnable) {
        this.focusAndOutsideEnable = focusAndOutsideEnable;
        return this;
    }

    public AKPopup setBackgroundDimEnable(boolean backgroundDimEnable) {
        this.backgroundDimEnable = backgroundDimEnable;
        return this;
    }

    public AKPopup setDimColor(int dimColor) {
        this.dimColor = dimColor;
        return this;
    }

    /** Opacity of the dim layer, 0 (none) to 1 (opaque). */
    public AKPopup setDimValue(float dimValue) {
        this.dimValue = Math.max(0f, Math.min(1f, dimValue));
        return this;
    }

    public AKPopup setOnRealWHAlreadyListener(OnRealWHAlreadyListener listener) {
        this.realWHAlreadyListener = listener;
        return this;
    }

    public AKPopup setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }

    /** Builds the window from the settings made so far. */
    public AKPopup apply() {
        if (contentView == null && layoutId != 0) {
            contentView = LayoutInflater.from(context).inflate(layoutId, null, false);
        }
        popupWindow = new PopupWindow(contentView, width, height);
        popupWindow.setOutsideTouchable(outsideTouchable);
        popupWindow.setFocusable(focusAndOutsideEnable);
        popupWindow.setTouchable(true);
        if (focusAndOutsideEnable) {
            // A background is needed for touches outside to reach the window and close it.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        }
        popupWindow.setOnDismissListener(() -> {
            clearDim();
            if (onDismissListener != null) {
                onDismissListener.onDismiss();
            }
        });
        return this;
    }

    public View getContentView() {
        return contentView;
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (popupWindow == null) {
            apply();
        }
        applyDim(parent);
        watchRealSize(parent);
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private void watchRealSize(View parent) {
        if (realWHAlreadyListener == null || contentView == null) {
            return;
        }
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                realWHAlreadyListener.onRealWHAlready(AKPopup.this, contentView.getWidth(),
                        contentView.getHeight(), parent.getWidth(), parent.getHeight());
            }
        });
    }

    private void applyDim(View parent) {
        if (!backgroundDimEnable) {
            return;
        }
        ViewGroup root = null;
        if (context instanceof Activity) {
            root = (ViewGroup) ((Activity) context).getWindow().getDecorView().getRootView();
        } else if (parent.getRootView() instanceof ViewGroup) {
            root = (ViewGroup) parent.getRootView();
        }
        if (root == null) {
            return;
        }
        dimDrawable = new ColorDrawable(dimColor);
        dimDrawable.setBounds(0, 0, root.getWidth(), root.getHeight());
        dimDrawable.setAlpha((int) (255 * dimValue));
        ViewGroupOverlay overlay = root.getOverlay();
        overlay.add(dimDrawable);
        dimmedRoot = root;
    }

    private void clearDim() {
        if (dimmedRoot != null && dimDrawable != null) {
            dimmedRoot.getOverlay().remove(dimDrawable);
        }
        dimmedRoot = null;
        dimDrawable = null;
    }
}
