/*
 * Pages a ViewPager through a fixed list of prebuilt views: instantiateItem adds the view at a
 * position to the pager and returns that same view as the page key, which is why isViewFromObject
 * compares by identity and destroyItem removes it again. State saving does nothing, and the
 * container must be a ViewPager because of the casts.
 */
package app.im.ui.view;

import android.os.Parcelable;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {

    private List views;

    /**
     * 设置数据源的构造函数
     */
    public ViewListPagerAdapter(List<View> views) {
    	this.views=views;
    }


	@Override
	public void destroyItem(View container, int position, Object view) {
        ((ViewPager) container).removeView((View) views.get(position));
    }

    /**
     * 当前页数
     */
    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public int getItemPosition(Object object) {
        // The default returns POSITION_UNCHANGED, so notifyDataSetChanged keeps existing pages in
        // place.
        return super.getItemPosition(object);
    }
    /**
     * 生成当前页数视图并返回
     * @param container 当前视图的容器
     * @param position 当前视图的索引
     * @return view 当前视图
     */
    @Override
    public Object instantiateItem(View container, int position) {
    	((ViewPager) container).addView((View) views.get(position));
    	return views.get(position);
    }

    /**
     * 判断视图是否就是instantiateItem返回的对象
     */
    @Override
    public boolean isViewFromObject(View container, Object object) {
        return container == object;
    }

    @Override
    public void restoreState(Parcelable state,ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }
}
