/*
 * Shows a programme menu: a three-tab navigation grid above a ViewPager of channel lists, with the
 * title's right button opening the appointment screen. onCreate builds the tab models and grid
 * adapter first, because the pager adapter and both listeners are built from that same list and
 * adapter. One PageChangeListener and one GridClickListener get the same grid, pager and adapters,
 * so swiping pages and tapping tabs act on shared objects. After the views are wired,
 * CAEProtocol.LOCAL_HOST is cleared, then InitApplication.initParmas and the update check run.
 */
package com.evteren.phoneepg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.evteren.phoneepg.adatper.ChannelPagerAdapter;
import com.evteren.phoneepg.adatper.SelectTabAdapter;
import com.evteren.phoneepg.db.protocal.CAEProtocol;
import com.evteren.phoneepg.listener.GridClickListener;
import com.evteren.phoneepg.listener.PageChangeListener;
import com.evteren.phoneepg.model.GridPager;
import com.evteren.phoneepg.ui.InitApplication;
import com.evteren.phoneepg.update.UpDateUtil;
import com.evteren.phoneepg.util.SLog;

import java.util.ArrayList;

public class ProgramMenuActivity extends Activity implements View.OnClickListener {

	private Context context = this;
	private GridView mGridView;
	private ViewPager  mPager;
	private ArrayList<GridPager> listGrid;
	private SelectTabAdapter mGridAdapter;
	private PagerAdapter pagerAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_menu);
		
		InitApplication.initTitle(this,getWindow().getDecorView(),"节目菜单");
		findViewById(R.id.title_right).setOnClickListener(this);
		
		// initViewPager reads listGrid and mGridAdapter, so initNavigation must run first or the
		// pager adapter and listeners would receive null.
		initNavigation();
		initViewPager();
		
		CAEProtocol.LOCAL_HOST = null;
		
		InitApplication.initParmas(context);
		UpDateUtil.checkUpDateInfo(context);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// mPager is assigned in onCreate, so it is non-null whenever onResume runs.
		int item = mPager.getCurrentItem();
		SLog.d("LocalIdStatus","item==>"+item);
		mPager.setCurrentItem(item);
		pagerAdapter.getPageTitle(item);
	}
	
	/**
	 * 初始化导航
	 */
	private void initNavigation(){
		
		mGridView = (GridView)findViewById(R.id.gridview_select);
		listGrid = new ArrayList<GridPager>();
		// Tab order here fixes page order: index 0 is 央视, 1 is 卫视, 2 is 地方, and navigationType is
		// index plus one (1, 2, 3).
		String[] data = new String[] {"央视","卫视","地方"};
		for(int i =0;i<data.length;i++){
			GridPager grid = new GridPager();
			grid.navigation = data[i];
			grid.index = i;
			grid.navigationType = i+1;
			// Each tab gets its own inflated list layout, which serves as that tab's page.
			grid.view = View.inflate(context, R.layout.list_view, null);
			grid.sanJiao = new ImageView(context);
			grid.mContext = context;
			listGrid.add(grid);
		}
		
		mGridAdapter = new SelectTabAdapter(context, listGrid);
		mGridView.setAdapter(mGridAdapter);
		
		// The adapter needs the finished list, so the back-reference is set afterwards; every tab
		// then shares one SelectTabAdapter.
		for(int i =0;i<listGrid.size();i++){
			listGrid.get(i).tabAdapter = mGridAdapter;
		}
	}
	/**
	 * 初始化ViewPager及导航的切换事件
	 */
	private void initViewPager(){
		
		mPager = (ViewPager)findViewById(R.id.vp);
		pagerAdapter = new ChannelPagerAdapter(listGrid);
		mPager.setAdapter(pagerAdapter);
		//导航条ViewPager改变事件
		mPager.setOnPageChangeListener(new PageChangeListener(mGridAdapter,mGridView,mPager,pagerAdapter));
		mGridView.setOnItemClickListener(new GridClickListener(mGridAdapter,mGridView,mPager,pagerAdapter));
	}
	@Override
	public void onClick(View v) {
		
		// Only the title's right button is registered with this listener in this class.
		if (v.getId() == R.id.title_right) {
			startActivity(new Intent(this, YuyueActivity.class));
		}
	}
}
