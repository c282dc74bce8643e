/*
 * Pages one ChannelAdapter list per GridPager and creates each adapter only when its page first
 * becomes the primary item. Page views come prebuilt in the GridPager list and are only added to
 * and removed from the ViewPager here. Once a page's adapter exists, it reloads on each
 * getPageTitle call and on setSelection.
 */
package com.evteren.phoneepg.adatper;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.evteren.phoneepg.R;
import com.evteren.phoneepg.model.GridPager;

import java.util.ArrayList;

public final class ChannelPagerAdapter extends PagerAdapter {
    private ArrayList<GridPager> listGrid;
    /**
     * One slot per page, sized at construction and null until setPrimaryItem fills it.
     */
    private ChannelAdapter mAdapter[] = null;

    public ChannelPagerAdapter(ArrayList<GridPager> listGrid) {
        this.listGrid = listGrid;
        mAdapter = new ChannelAdapter[listGrid.size()];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (mAdapter[position] != null) {
            mAdapter[position].getData();
            mAdapter[position].notifyDataSetChanged();
        }
        return super.getPageTitle(position);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(listGrid.get(position).view);
    }

    @Override
    public int getCount() {
        return listGrid != null ? listGrid.size() : 0;
    }

    @Override
    public void setPrimaryItem(View container, int position, Object object) {
        View currentView = listGrid.get(position).view;
        ListView view = (ListView) currentView.findViewById(R.id.tab_list);
        // The first time a page becomes primary, its adapter starts loading and is attached to the
        // page's list; after that it is only redrawn.
        if (mAdapter[position] == null) {
            mAdapter[position] = new ChannelAdapter(currentView, listGrid.get(position));
            mAdapter[position].getData();
            view.setAdapter(mAdapter[position]);
        } else {
            mAdapter[position].notifyDataSetChanged();
        }
    }

    public void setSelection(int index) {
        // The page must already have been primary once, because only setPrimaryItem fills
        // mAdapter.
        mAdapter[index].getData(); // 调用适配器更新操作。
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // The view itself serves as the page key, which isViewFromObject matches by identity.
        View v = listGrid.get(position).view;
        ((ViewPager) container).addView(v);
        return v;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
