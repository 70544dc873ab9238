/*
 * Part of the stand-in for MagicIndicator (a ViewPager tab indicator library; this copy is
 * renamed and no registry serves it). Its abstract parts are in the app's indicatorabs package.
 * The common navigator: a row of title views from the adapter with the adapter's indicator drawn
 * over them. In adjust mode the titles share the width equally; otherwise the row scrolls and
 * keeps the selected title at scrollPivotX of the width.
 */
package com.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import java.util.ArrayList;
import java.util.List;

import indicatorabs.CommonNavigatorAdapter;
import indicatorabs.IPagerIndicator;
import indicatorabs.IPagerTitleView;

/**
 * Lays the adapter's title views in a row with its indicator drawn over them, inside a scroll view
 * unless adjust mode is on. It passes pager events on to the titles and the indicator, and
 * rebuilds at once whenever the adapter or adjust mode is set.
 */
public class CommonNavigator extends FrameLayout {

    private boolean adjustMode;
    private float scrollPivotX = 0.5f;
    private CommonNavigatorAdapter adapter;
    private HorizontalScrollView scrollView;
    private LinearLayout titleContainer;
    private IPagerIndicator indicator;
    private int selected;
    private final List<Rect> titleBounds = new ArrayList<>();

    public CommonNavigator(Context context) {
        super(context);
    }

    public boolean isAdjustMode() {
        return adjustMode;
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
        rebuild();
    }

    public float getScrollPivotX() {
        return scrollPivotX;
    }

    public void setScrollPivotX(float scrollPivotX) {
        this.scrollPivotX = scrollPivotX;
    }

    public CommonNavigatorAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        // The adapter is read only when it or adjust mode is set, because no data-set observer is
        // registered as the library does. Adapter changes therefore show only after it is set
        // again.
        this.adapter = adapter;
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        titleBounds.clear();
        if (adapter == null) {
            return;
        }
        Context context = getContext();
        FrameLayout content = new FrameLayout(context);
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = adapter.getTitleView(context, i);
            if (!(title instanceof View)) {
                continue;
            }
            LinearLayout.LayoutParams lp = adjustMode
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            titleContainer.addView((View) title, lp);
        }
        content.addView(titleContainer, new LayoutParams(adjustMode ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT));
        indicator = adapter.getIndicator(context);
        if (indicator instanceof View) {
            content.addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (adjustMode) {
            scrollView = null;
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            scrollView = new HorizontalScrollView(context);
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setFillViewport(true);
            scrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        titleContainer.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            titleBounds.clear();
            for (int i = 0; i < titleContainer.getChildCount(); i++) {
                View c = titleContainer.getChildAt(i);
                titleBounds.add(new Rect(c.getLeft(), c.getTop(), c.getRight(), c.getBottom()));
            }
            // Only a LinePagerIndicator is given the title positions here, while the library
            // provides position data to any indicator.
            if (indicator instanceof LinePagerIndicator) {
                ((LinePagerIndicator) indicator).setTitleBounds(titleBounds);
            }
            onPageSelected(selected);
        });
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        if (scrollView != null && position < titleBounds.size()) {
            Rect cur = titleBounds.get(position);
            Rect next = position + 1 < titleBounds.size() ? titleBounds.get(position + 1) : cur;
            float centerX = cur.centerX() + (next.centerX() - cur.centerX()) * positionOffset;
            scrollView.scrollTo((int) (centerX - scrollView.getWidth() * scrollPivotX), 0);
        }
    }

    public void onPageSelected(int position) {
        selected = position;
        if (titleContainer != null) {
            int count = titleContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                IPagerTitleView title = (IPagerTitleView) titleContainer.getChildAt(i);
                if (i == position) {
                    title.onSelected(i, count);
                } else {
                    title.onDeselected(i, count);
                }
            }
        }
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
    }

    public void onPageScrollStateChanged(int state) {
        if (indicator != null) {
            indicator.onPageScrollStateChanged(state);
        }
    }
}
