package readOnlyInfo;

import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps a view so an ObjectAnimator can animate its position, size and bottom margin through the
 * property names XMustBePositive, YMustBePositive, width, height and marginBottom. Positions are
 * kept at zero or above.
 */
public class ConnectionConfig {
    private final View view;

    public ConnectionConfig(View view) {
        this.view = view;
    }

    public void setXMustBePositive(float x) {
        view.setX(Math.max(0f, x));
    }

    public void setYMustBePositive(float y) {
        view.setY(Math.max(0f, y));
    }

    public void setWidth(int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        view.setLayoutParams(params);
    }

    public void setHeight(int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }

    public void setMarginBottom(int marginBottom) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.bottomMargin = marginBottom;
        view.setLayoutParams(params);
    }
}
