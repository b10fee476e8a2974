package com.norvinor.zhushou.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages are views built ahead of time. Each view is also the page's key object, which is why
 * isViewFromObject compares identity.
 */
public class DetailAdapter extends PagerAdapter {
    private List<View> pageViews;
    private List<String> pageTitles;

    public DetailAdapter(List<View> pageViews) {
        this.pageViews = new ArrayList<>();
        this.pageTitles = new ArrayList<>();
        this.pageViews = pageViews;
    }

    public void setPageTitles(List<String> pageTitles){
        this.pageTitles =pageTitles;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is only detached, not released, so instantiateItem can add the same instance
        // again later.
        container.removeView(pageViews.get(position));
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Once titles are set, the list needs at least getCount() entries or get throws. No titles
        // (a null list, or the empty one before setPageTitles) give an empty title.
        return pageTitles != null && !pageTitles.isEmpty() ? pageTitles.get(position) : "";
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        container.addView(pageViews.get(position));

        return pageViews.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
