package indicatorabs;

/**
 * The title view of one tab of a navigator; it is told when its tab is selected or left.
 */
public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
