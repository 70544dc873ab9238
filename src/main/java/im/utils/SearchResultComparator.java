/*
 * Orders search results by a sort type fixed at construction. Types 1, 3, 10, 19 and 23 compare
 * display names without regard to case. Type 5 sorts by timestamp string, newest first. Any other
 * type treats all results as equal.
 */
package im.utils;

import ak.im.module.MSearchResultModel;
import ak.im.module.SearchResultModel;

import java.util.Comparator;

public class SearchResultComparator implements Comparator<SearchResultModel> {
    private int sortType;


    public SearchResultComparator(int sortType){
        this.sortType = sortType;
    }

    /**
     * 按排序类型比较:按显示名称,或按消息时间倒序
     */
    @Override
    public int compare(SearchResultModel lhs, SearchResultModel rhs) {
        switch (sortType){

            case 1:
            case 3:
            case 10:
            case 19:
            case 23:{
                return lhs.getDisplayName().compareToIgnoreCase(rhs.getDisplayName());
            }
            case 5:{
                // Type 5 needs both sides to be MSearchResultModel, otherwise the cast throws; the
                // result is negated so that later timestamp strings sort first.
                String leftArrivedTime = ((MSearchResultModel)lhs).getmTimeStamp();
                String rightArriveTime = ((MSearchResultModel)rhs).getmTimeStamp();
                return -leftArrivedTime.compareToIgnoreCase(rightArriveTime);

            }

        }
        return 0;
    }
}
