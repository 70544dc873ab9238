package app.im.ui.view;

/**
 * An adapter that decides per row whether the row may be swiped open.
 */
public interface SwipEnableAdapter {
    boolean getSwipEnableByPosition(int position);
}
