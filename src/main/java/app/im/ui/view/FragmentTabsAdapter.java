/*
 * Gives a FragmentStatePagerAdapter its pages from a caller-owned fragment list, which
 * getFragmentList hands back directly. Because getItemPosition always reports POSITION_NONE, every
 * notifyDataSetChanged makes the pager drop and rebuild each page. After removeItem, the caller
 * has to call notifyDataSetChanged for the pager to see the change.
 */
package app.im.ui.view;

import im.utils.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class FragmentTabsAdapter extends FragmentStatePagerAdapter {

    private ArrayList fragments;
    String tag="TabsAdapter";
    public FragmentTabsAdapter(FragmentManager fm, ArrayList<Fragment> lst) {
        super(fm);
        fragments=lst;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public ArrayList<Fragment> getFragmentList(){
        return fragments;
    }

    @Override
    public Fragment getItem(int i) {
        return ((Fragment) fragments.get(i));
    }

    /**
     * A null list or an index outside 0..size-1 is logged and ignored.
     */
    public void removeItem(int i){
        if(fragments==null) {
            Log.w(tag,"tab is null");
            return;
        }
        if(i<0 || i>=fragments.size()){
            Log.w(tag,"index is illegal");
            return;
        }
        fragments.remove(i);
    }
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
