/*
 * Shows a bottom popup with two share targets and dims the host activity window while the popup
 * exists. The dimming is applied in setupView during construction, not when the popup is shown,
 * and the dismiss listener restores full alpha and clears the dim flag. A tap dismisses first and
 * then passes a target index to the ShareListener.
 */
package app.im.ui.view;

import app.im.StyleResources;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.ui.callback.ShareListener;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

    private Activity mActivity;

    private ShareListener shareListener;
    /**
     * The activity is kept because both dimming and restoring act on its window.
     */
    public SharePopupWindow(Activity context, ShareListener shareListener){
        super(context);
        this.mActivity = context;
        this.shareListener = shareListener;
        setupView(context);
    }

    private void setupView(Context context){
        View contentView = LayoutInflater.from(context).inflate(ResourceIds2.custom_board, null);
        (contentView.findViewById(ResourceIds.wechat)).setOnClickListener(this);
        (contentView.findViewById(ResourceIds.wechat_circle)).setOnClickListener(this);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle( StyleResources.AnimBottom);
        setOutsideTouchable(true);
        setFocusable(true);
        setTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());

        // Lowering the window alpha to 0.4 with FLAG_DIM_BEHIND makes the activity fade as soon as
        // the popup is built, even before it is shown.
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = 0.4f;
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mActivity.getWindow().setAttributes(lp);
        // The dismiss hook undoes the dimming, so each path that closes the popup puts the window
        // back.
        setOnDismissListener(this::resetWindowAlpha);
    }

    /**
     * 重设窗口透明度
     */
    private void resetWindowAlpha(){
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = 1f;
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mActivity.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dismissed before the share call, so the window is restored to full alpha whichever
        // target was tapped.
        dismiss();
        if (id == ResourceIds.wechat) {

            // The index tells the listener the target: 0 for the wechat view and 1 for the
            // wechat_circle view.
            shareListener.performShare(0);
        } else if (id == ResourceIds.wechat_circle) {

            shareListener.performShare(1);
        }
    }

}
