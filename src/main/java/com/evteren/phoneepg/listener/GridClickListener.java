/*
 * Switches the pager to the tab tapped in the grid, after clearing the shared LocalIdStatus.ids,
 * and keeps the grid's highlight and scroll in step with it.
 */
package com.evteren.phoneepg.listener;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evteren.phoneepg.adatper.SelectTabAdapter;
import com.evteren.phoneepg.ui.LocalIdStatus;

public class GridClickListener implements AdapterView.OnItemClickListener {
	private SelectTabAdapter mGridAdapter;
	private GridView mGridView;
	ViewPager mPager;
	PagerAdapter pagerAdapter;

	public GridClickListener(SelectTabAdapter mGridAdapter, GridView gv,
			ViewPager pager, PagerAdapter pagerAdapter) {
		this.mGridAdapter = mGridAdapter;
		this.mGridView = gv;
		this.mPager = pager;
		this.pagerAdapter = pagerAdapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clearing first keeps ids gathered on the previous page from carrying over to the new
		// one.
		LocalIdStatus.ids.clear();
		mGridAdapter.setSelection(position);
		mGridView.smoothScrollToPosition(position);

		mPager.setCurrentItem(position);
	}
}
