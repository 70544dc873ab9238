/*
 * Forwards every ViewPager page-change callback unchanged to the MagicIndicator, so the indicator
 * follows both swipes and page changes made in code.
 */
package indicatorhelper;

import androidx.viewpager.widget.ViewPager;

import com.magicindicator.MagicIndicator;

/**
 * Keeps a tab indicator in step with a ViewPager, whether the user swipes or taps a tab.
 */
public final class ViewPagerHelper {

    private ViewPagerHelper() {
    }

    /**
     * Adds a listener rather than replacing one, so binding the same pair twice forwards each
     * callback twice.
     */
    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Halfway from page 2 to page 3 arrives as position 2 and offset 0.5.
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
    }
}
