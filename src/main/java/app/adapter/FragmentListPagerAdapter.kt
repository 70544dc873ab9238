/*
 * Shows a list of fragments in a ViewPager, one page per fragment, in the order the fragments
 * appear in the list.
 */
package app.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class FragmentListPagerAdapter(private val fm: FragmentManager?, private val fragmentList: MutableList<Fragment>) : FragmentPagerAdapter(fm!!) {
    override fun getCount(): Int {
        return fragmentList.size
    }

    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

}
