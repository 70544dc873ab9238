/*
 * Shows one prebuilt page View per card in a ViewPager, pairing views and items by index.
 * instantiateItem fills that view's two texts and background image from the card and adds it to
 * the container. destroyItem removes it again, and isViewFromObject matches pages by identity,
 * because the view itself serves as the page key.
 */
package app.im.ui.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import app.im.ResourceIds;

import java.util.List;

public class CardPagerAdapter extends PagerAdapter {
    List views;
    List items;
    /**
     * views must hold at least as many entries as items, because getCount follows items and
     * instantiateItem indexes both lists with the same position.
     */
    public CardPagerAdapter(List<View> views, List<CardItem> items) {
        this.views = views;
        this.items = items;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
    @Override
    public int getCount() {
        return items.size();
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CardItem item = (CardItem) items.get(position);
        View view = (View) views.get(position);
        TextView one = view.findViewById(ResourceIds.one);
        TextView two = view.findViewById(ResourceIds.two);
        ImageView image = view.findViewById(ResourceIds.background);
        one.setText(item.getTopString());
        two.setText(item.getBottomString());
        image.setImageResource(item.getSourceId());
        container.addView(view);
        return view;
    }
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }
}
