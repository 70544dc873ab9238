package app.im.ui.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import indicatorabs.IPagerTitleView;

/**
 * The title of one tab: its text is drawn in the normal colour and size, and flips to the
 * selected colour and size while its tab is the selected one. Sizes are in pixels.
 */
public class ColorFlipPagerTitleView extends TextView implements IPagerTitleView {
    private int normalColor;
    private int selectedColor;
    private int normalTextSize;
    private int selectedTextSize;
    private boolean selected;

    public ColorFlipPagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine();
    }

    public int getNormalColor() {
        return normalColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        applyState();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        applyState();
    }

    public int getNormalTextSize() {
        return normalTextSize;
    }

    public void setNormalTextSize(int normalTextSize) {
        this.normalTextSize = normalTextSize;
        applyState();
    }

    public int getSelectedTextSize() {
        return selectedTextSize;
    }

    public void setSelectedTextSize(int selectedTextSize) {
        this.selectedTextSize = selectedTextSize;
        applyState();
    }

    @Override
    public void onSelected(int index, int totalCount) {
        selected = true;
        applyState();
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        selected = false;
        applyState();
    }

    /** Shows the colour and size of the current state; a size still at 0 leaves the text size as it is. */
    private void applyState() {
        setTextColor(selected ? selectedColor : normalColor);
        int size = selected ? selectedTextSize : normalTextSize;
        if (size > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
