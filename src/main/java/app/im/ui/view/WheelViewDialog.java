/*
 * Dialog that inflates a fixed layout holding a cancel button, a confirm button and a WheelView.
 * The content is built in the constructor, so the wheel getter and both listener setters work
 * right after construction. Callers attach click handling through the two setters; nothing here
 * dismisses the dialog.
 */
package app.im.ui.view;

import app.im.ResourceIds;
import app.im.ResourceIds2;
import ak.im.ui.wheelview.WheelView;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

/**
 * 自定义滚轮对话框
 *
 */

public class WheelViewDialog extends Dialog {

    private Button cancelButton;
    private Button confirmButton;
    private WheelView wheelView;

    public WheelViewDialog(Context context, int themeResId) {
        super(context, themeResId);
        CustomDialog();
    }

    /**
     * Calling this again inflates a fresh layout and replaces the content and the button and wheel
     * references; listeners set earlier stay on the old buttons.
     */
    public void CustomDialog(){
        View customeviews = LayoutInflater.from(getContext()).inflate(ResourceIds2.secondsview,null);
        cancelButton = (Button) customeviews.findViewById(ResourceIds.cancel_t);
        confirmButton = (Button) customeviews.findViewById(ResourceIds.confirm_t);
        setWheelView((WheelView)customeviews.findViewById(ResourceIds.seconds));
        super.setContentView(customeviews);
    }

    public WheelView getWheelView() {
        return wheelView;
    }

    /**
     * Replaces any earlier cancel listener; the dialog is not closed here, so the listener must
     * dismiss it if needed.
     */
    public void setOnNegativeListener(View.OnClickListener canceld){
        cancelButton.setOnClickListener(canceld);
    }

    public void setOnPositiveListener(View.OnClickListener confirmd){
        confirmButton.setOnClickListener(confirmd);
    }

    /**
     * Changes only the stored reference; the WheelView shown in the layout stays the same.
     */
    public void setWheelView(WheelView wheelView) {
        this.wheelView = wheelView;
    }
}
