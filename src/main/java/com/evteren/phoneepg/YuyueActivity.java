/*
 * Shows the user's appointments and reloads them on every resume. onResume starts a background
 * thread that passes mHandler to AppointUtil.getVDAppiont, and the handler reacts on the main
 * thread to the result code. On DATA_SUC it shows a new ListYuyueAdapter, then starts a second
 * thread. That thread copies each channel id in AppointUtil.appointP into a ProgramDetail and
 * hands the list to LocalIdStatus.getCidbySource. Error codes hide the list and show a message.
 * The JSON-exception case also turns the title's right icon into a button handled by
 * TitleRightClickListener.
 */
package com.evteren.phoneepg;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evteren.phoneepg.adatper.ListYuyueAdapter;
import com.evteren.phoneepg.db.network.EPGWeb;
import com.evteren.phoneepg.listener.TitleRightClickListener;
import com.evteren.phoneepg.model.TitleRight;
import com.evteren.phoneepg.paser.ProgramDetail;
import com.evteren.phoneepg.ui.AppointUtil;
import com.evteren.phoneepg.ui.LocalIdStatus;
import com.evteren.phoneepg.util.MsgConstant;

import java.util.ArrayList;

public class YuyueActivity extends Activity {
	protected static final String TAG = "Constant";
	/**
	 * Static, so these views outlive the activity instance and stay reachable from other classes.
	 */
	public static ListView tabList;
	public static TextView loadingTv;
	public static ProgressBar loadingBar;

	private Context mContext = this;
	private Handler mHandler;
	private ImageView right;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yuyue);
		
		initTitle();
		
		tabList = (ListView) findViewById(R.id.tab_list);
		loadingBar = (ProgressBar) findViewById(R.id.bar_on_cha);
		loadingTv = (TextView) findViewById(R.id.loading_tv);

		
		// The handler is created here, before onResume starts the loading thread, so getVDAppiont
		// never receives a null handler.
		initHandler();
	}

	private void initTitle(){
		TextView tv = (TextView) findViewById(R.id.title_point);
		right = (ImageView) findViewById(R.id.title_right);
		
		ImageView back = (ImageView)findViewById(R.id.image_button_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		tv.setText("我的预约");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Running on each resume means returning from another screen reloads the appointment list.
		initThread();
	}

	private void initThread() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				AppointUtil.getVDAppiont(mHandler);
			}
		}).start();
	}

	private void initHandler() {
		mHandler = new Handler() {
			// Kept as a handler field so a later Q_YU_YUE_SUC message can refresh the adapter built for
			// DATA_SUC.
			private BaseAdapter adapter;
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Runs for every message, so the loading bar is hidden even for a cancellation
				// toast.
				loadingBar.setVisibility(View.GONE);
				switch (msg.what) {
				case EPGWeb.DATA_SUC:
					// Hides the right icon, undoing the icon set up by the JSON-exception case
					// after a later successful load.
					right.setVisibility(View.INVISIBLE);
					// A new adapter replaces any earlier one each time DATA_SUC arrives.
					adapter = new ListYuyueAdapter(mContext, mHandler);
					// 设置ListView
					tabList.setAdapter(adapter);
					tabList.requestFocus();
					tabList.setVisibility(View.VISIBLE);
					loadingTv.setVisibility(View.GONE);
					// 正常加载数据
					startGetCid();
					break;
				case EPGWeb.SERVER_NO_DATA:
					tabList.setVisibility(View.GONE);
					loadingTv.setVisibility(View.VISIBLE);
					loadingTv.setText(R.string.server_no_data);
					break;
				case EPGWeb.NO_NETWORK:
					tabList.setVisibility(View.GONE);
					loadingTv.setVisibility(View.VISIBLE);
					loadingTv.setText(R.string.NOnetwork);
					break;
				case EPGWeb.SERVER_REQUEST_OUTIME:
					tabList.setVisibility(View.GONE);
					loadingTv.setVisibility(View.VISIBLE);
					String again = mContext.getString(R.string.server_request_outime);
					loadingTv.setText(again);
					break;

				case MsgConstant.APPIONT_JSONEXCEPTION:

					tabList.setVisibility(View.GONE);
					loadingTv.setVisibility(View.VISIBLE);

					String data = getString(R.string.yu_yue_list_fail);
					loadingTv.setText(data);
					
					right.setVisibility(View.VISIBLE);
					
					right.setImageResource(R.drawable.tvapp_icon_progress);
					
					// TitleRight bundles the loading views, handler and context that the click
					// listener needs on the title's right icon.
					TitleRight t = new TitleRight();
					t.loadingBar = loadingBar;
					t.loadingTv = loadingTv;
					t.mHandler = mHandler;
					t.context = mContext;
					right.setOnClickListener(new TitleRightClickListener(t));
					break;

				case MsgConstant.Q_YU_YUE_SUC:

					Toast.makeText(mContext, "取消预约", Toast.LENGTH_LONG).show();
					// The adapter is null if no DATA_SUC message has arrived yet.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					break;

				}
			}
			// Called only from the DATA_SUC case, after the adapter is in place.
			private void startGetCid() {
				new Thread(new Runnable() {

					@Override
					public void run() {
						ArrayList<ProgramDetail> fromServer = new ArrayList<ProgramDetail>();
						// The size is read once, and each ProgramDetail carries only a channel id,
						// kept in the same order as AppointUtil.appointP.
						int len = AppointUtil.appointP.size();
						for(int j=0;j<len;j++){
							ProgramDetail pd = new ProgramDetail();
							int id = Integer.valueOf(AppointUtil.appointP.get(j).getChannelId());
							pd.setCid(id);
							fromServer.add(pd);
						}
						// Runs on this worker thread, not the main thread.
						LocalIdStatus.getCidbySource(fromServer);
					}
				}).start();
			}
		};

	}
}
