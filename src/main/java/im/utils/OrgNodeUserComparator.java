/*
 * Orders OrgNode entries by the User each one holds. Mode 1 compares sort numbers and puts users
 * without one last. Any other mode compares pinyin names, ignoring case.
 */
package im.utils;

import ak.im.module.OrgNode;
import ak.im.module.User;

import java.util.Comparator;

public class OrgNodeUserComparator implements Comparator {
    /**
     * Only 1 selects sort-number order; every other value, including the default 0, selects pinyin
     * order.
     */
    private int sortMode = 0;
    private String comparatorName = "PinyinComparator";
    public OrgNodeUserComparator(int sort) {
        sortMode = sort;
    }

    private int comparePinyin(User u1,User u2){
        int rlt = 0;
        // The raw difference is folded to -1, 0 or 1 below.
        int i = u1.getNamepy().compareToIgnoreCase(u2.getNamepy());
        if( i > 0){
            rlt = 1;
        }
        else if(i < 0){
            rlt = -1;
        }
        return rlt;
    }

    private int compareSortNumber(User u1, User u2,int field){
        int rlt = 0;
        float s1 = u1.getmSortNumber();
        float s2 = u2.getmSortNumber();
        // Users without a sort number (0) compare as equal to each other and come after numbered ones.
        if(s1 == 0 || s2 == 0) {
            // Example: s1 is 0 and s2 is 5, so 1 - 0 = 1 and u1 sorts after u2; if both are 0 the
            // result is 1 - 1 = 0.
            rlt = (s1 == 0 ? 1 : 0) - (s2 == 0 ? 1 : 0);
        } else {
            if (s1 > s2) {
                rlt = 1;
            } else if (s1 < s2) {
                rlt = -1;
            }
        }
        return rlt;
    }
    @Override
    public int compare(Object u1,Object u2){
        // Raw entry point; non-OrgNode arguments throw ClassCastException at the cast.
        return compare((OrgNode)u1,(OrgNode)u2);
    }
    public int compare(OrgNode n1,OrgNode n2) {
        int rlt = 0;
        User u1 = n1.getmUser();
        User u2 = n2.getmUser();
        if(sortMode == 1){
            rlt = compareSortNumber(u1,u2,sortMode);
        }
        else{
            rlt = comparePinyin(u1,u2);
        }
        return rlt;
    }
}
