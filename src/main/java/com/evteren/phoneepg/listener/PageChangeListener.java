/*
 * Keeps the tab grid in step with the pager when a page is selected by swiping, doing the same
 * steps as GridClickListener: clear LocalIdStatus.ids, select the tab and scroll the grid to it.
 */
package com.evteren.phoneepg.listener;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.evteren.phoneepg.adatper.SelectTabAdapter;
import com.evteren.phoneepg.ui.LocalIdStatus;

public class PageChangeListener implements ViewPager.OnPageChangeListener {
	private SelectTabAdapter mGridAdapter;
	private GridView mGridView;
	private ViewPager mPager;
	PagerAdapter pagerAdapter;

	public PageChangeListener(SelectTabAdapter mGridAdapter, GridView gv,
			ViewPager pager, PagerAdapter pagerAdapter) {
		this.mGridAdapter = mGridAdapter;
		this.mGridView = gv;
		this.mPager = pager;
		this.pagerAdapter = pagerAdapter;
	}

	/**
	 * Scroll progress and state changes are ignored; only a finished selection updates the grid.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		LocalIdStatus.ids.clear();
		mPager.setCurrentItem(position);
		mGridAdapter.setSelection(position);
		mGridView.smoothScrollToPosition(position);
		pagerAdapter.getPageTitle(position);
	}

}
