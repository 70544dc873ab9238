package indicatorabs;

/**
 * The indicator of a tab navigator (for example a line under the selected title); it follows
 * the scrolling of the pager.
 */
public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
