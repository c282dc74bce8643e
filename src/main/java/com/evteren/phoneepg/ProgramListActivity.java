/*
 * Week view of one channel's programs. A seven-column grid of day tabs, starting today, sits above
 * a ViewPager with one list page per day. Swiping and tab taps each go through a listener holding
 * the same grid, pager and both adapters. Each day is described by a GridPager carrying its date,
 * the cid extra, its tab adapter and the shared title-right icon. A worker thread fetches
 * appointment status through AppointUtil, and mHandler either redraws the current page or shows a
 * clickable title icon with a failure toast.
 */
package com.evteren.phoneepg;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evteren.phoneepg.adatper.ListProgramPagerAdapter;
import com.evteren.phoneepg.adatper.SelectTabAdapter;
import com.evteren.phoneepg.db.network.EPGWeb;
import com.evteren.phoneepg.listener.GridClickListener;
import com.evteren.phoneepg.listener.PageChangeListener;
import com.evteren.phoneepg.listener.TitleRightClickListener;
import com.evteren.phoneepg.model.GridPager;
import com.evteren.phoneepg.model.TitleRight;
import com.evteren.phoneepg.ui.AppointUtil;
import com.evteren.phoneepg.ui.InitApplication;
import com.evteren.phoneepg.util.Constant;
import com.evteren.phoneepg.util.MsgConstant;
import com.evteren.phoneepg.util.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class ProgramListActivity extends Activity {
	/** 顶部节目预约导航条目 **/
	private GridView mGridView;
	/** 节目预约导航条目对应的适配器 **/
	private SelectTabAdapter mGridAdapter;
	/** 节目控件 **/
	private ViewPager mPager;
	/** 适配器 **/
	private PagerAdapter pagerAdapter;
	/** 适配器的数据 **/
	private ArrayList<GridPager> listGrid;
	/** 当前页面的抽象对象 **/
	private Context mContext = this;
	private ImageView right;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initTitle finds right before initNavigation copies it into each
		// GridPager. initNavigation builds the listGrid and mGridAdapter that initViewPager uses,
		// and the handler must exist before the thread posts to it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_program);
		initTitle();
		initNavigation();
		initViewPager();
		InitApplication.initParmas(mContext);
		initAppointHandler();
		initAppointThread();
	}
	private void initAppointHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case EPGWeb.DATA_SUC:
					right.setVisibility(View.INVISIBLE);
					// Re-selects the page already shown after appointment data arrives, once the
					// title icon is hidden.
					int item = mPager.getCurrentItem();
					mPager.setCurrentItem(item);
					pagerAdapter.getPageTitle(item);
					break;
				// Shows a failure toast, makes the title icon visible, and attaches a
				// TitleRightClickListener holding this handler and context.
				case MsgConstant.APPIONT_JSONEXCEPTION:
					String again = getString(R.string.yu_yue_list_fail);
					Toast.makeText(mContext, again, Toast.LENGTH_LONG).show();
					right.setVisibility(View.VISIBLE);
					right.setImageResource(R.drawable.tvapp_icon_progress);
					TitleRight rightInfo = new TitleRight();
					rightInfo.mHandler = mHandler;
					rightInfo.context = mContext;
					right.setOnClickListener(new TitleRightClickListener(
							rightInfo));
					break;
				}
			}
		};
	}
	private void initAppointThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread; its results come back as messages to mHandler.
				AppointUtil.getVDAppiont(mHandler);
			}
			
		}).start();
	}
	private void initTitle() {
		TextView titlePoint=(TextView)findViewById(R.id.title_point);
		right=(ImageView)findViewById(R.id.title_right);
		String chaName = getIntent().getStringExtra("chaName");
		titlePoint.setText(chaName);
		ImageView back=(ImageView)findViewById(R.id.image_button_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ProgramListActivity.this.finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on pause means leaving the screen discards it, and the next visit rebuilds all
		// seven pages.
		finish();
	}
	private void initNavigation() {
		mGridView = (GridView) findViewById(R.id.gridview_select);
		mGridView.setNumColumns(7);
		listGrid = new ArrayList<GridPager>();
		// Indexed by weekday minus one, from Monday (1) to Sunday (7).
		String str[] = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
		int cid=getIntent().getIntExtra("cid", 0);
		for (int i = 0; i < str.length; i++) {
			// A fresh calendar on each pass, moved i days from now and set to Constant.TIME_ZONE.
			Calendar c = Calendar.getInstance();
			c.setTimeZone(TimeZone.getTimeZone(Constant.TIME_ZONE));
			c.add(Calendar.DATE, i);
			// Date.getDay gives 0 for Sunday through 6 for Saturday; mapping 0 to 7 makes wk run
			// from 1 (Monday) to 7 (Sunday). On a Wednesday, i = 1 gives wk 4 and "周四", and i = 4
			// lands on Sunday, so getDay is 0, wk is 7 and the tab reads "周日".
			int wk = c.getTime().getDay();
			if (wk == 0) {
				wk = 7;
			}
			GridPager grid = new GridPager();
			grid.index = i;
			// The first tab always reads today, whatever its weekday; navigationType still records
			// the weekday number.
			grid.navigation = (i == 0?"今天":str[wk-1]);
			grid.navigationType = wk;
			// The day's date as yyyy-MM-dd, taken from the same shifted calendar.
			grid.date = TimeUtil.getCurrentDate("yyyy-MM-dd", c.getTime());
			grid.view = View.inflate(mContext, R.layout.list_view, null);
			// cid is passed as text, and a missing extra gives "0".
			grid.param=cid+"";
			// Each page gets its own ImageView, while all pages share the one title-right icon.
			grid.sanJiao = new ImageView(mContext);
			grid.mContext = mContext;
			grid.right = right;
			listGrid.add(grid);
		}
		mGridAdapter = new SelectTabAdapter(this, listGrid);
		mGridView.setAdapter(mGridAdapter);
		// A second pass is needed: the adapter can only be built once the list is full, and each
		// page then needs a reference to that adapter.
		for (int i = 0; i < listGrid.size(); i++) {
			listGrid.get(i).tabAdapter = mGridAdapter;
		}

	}
	private void initViewPager() {
		mPager = (ViewPager) findViewById(R.id.vp);
		pagerAdapter = new ListProgramPagerAdapter(listGrid);
		mPager.setAdapter(pagerAdapter);
		mPager.setOnPageChangeListener(new PageChangeListener(mGridAdapter,
				mGridView, mPager, pagerAdapter));
		mGridView.setOnItemClickListener(new GridClickListener(mGridAdapter,
				mGridView, mPager, pagerAdapter));
	}

}
