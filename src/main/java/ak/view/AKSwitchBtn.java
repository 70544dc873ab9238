package ak.view;

import android.content.Context;
import android.util.AttributeSet;

import com.kyleduo.switchbutton.SwitchButton;

/**
 * The app's on/off switch: a SwitchButton, so it toggles on touch, reports its state through
 * isChecked() and the CompoundButton listener, and can be set with or without the event.
 */
public class AKSwitchBtn extends SwitchButton {

    public AKSwitchBtn(Context context) {
        super(context);
    }

    public AKSwitchBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AKSwitchBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
