/*
 * Pages one ListProgramAdapter per GridPager. Each adapter is made when its page first becomes the
 * primary item, which also starts its load and attaches it to the page's list. Revisiting a page
 * does not reload it, but getPageTitle reloads any page whose adapter already exists. Page views
 * come prebuilt from the GridPager list.
 */
package com.evteren.phoneepg.adatper;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.evteren.phoneepg.R;
import com.evteren.phoneepg.model.GridPager;
import com.evteren.phoneepg.util.SLog;

import java.util.ArrayList;

public final class ListProgramPagerAdapter extends PagerAdapter {

    private ArrayList <GridPager> listGrid;
    /**
     * Public, with each slot null until its page is first primary, so any reader must check for
     * null.
     */
    public ListProgramAdapter mAdapter[] = null;

    public ListProgramPagerAdapter(ArrayList<GridPager> list) {
        this.listGrid = list;
        mAdapter = new ListProgramAdapter[list.size()];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        SLog.d("AppointUtil", "getPageTitle");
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

        // Later turns as primary item do nothing, so the list keeps its last loaded data.
        if (mAdapter[position] == null) {
            mAdapter[position] = new ListProgramAdapter(currentView, listGrid.get(position));
            mAdapter[position].getData();
            ListView view = (ListView) currentView.findViewById(R.id.tab_list);
            view.setAdapter(mAdapter[position]);
        }
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // The prebuilt view is returned as the page key, which isViewFromObject matches by
        // identity.
        View v = listGrid.get(position).view;
        ((ViewPager) container).addView(v);
        return v;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
