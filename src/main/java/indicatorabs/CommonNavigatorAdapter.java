package indicatorabs;

import android.content.Context;

/**
 * Supplies a tab navigator with its tabs: how many there are, the title view of each and the
 * indicator drawn under them.
 */
public abstract class CommonNavigatorAdapter {

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);
}
