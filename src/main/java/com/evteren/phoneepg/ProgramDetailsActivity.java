/*
 * Detail screen for one program, fed by the intent extras pid, pName, startTime, channelId and
 * imageUrl. onCreate fills the static text and the appointment button. It then starts a worker
 * thread that fetches the actor list, poster image and listing data from the network and posts
 * MsgConstant codes to mHandler, which updates the views on the main thread. Results travel
 * through the fields actors, picture and programs: the thread writes each one before posting its
 * message, and the handler reads it afterwards. The screen finishes on pause, so every visit
 * starts again from onCreate.
 */
package com.evteren.phoneepg;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evteren.phoneepg.adatper.AcrossAdapter;
import com.evteren.phoneepg.db.network.EPGWeb;
import com.evteren.phoneepg.db.network.WebData;
import com.evteren.phoneepg.listener.ItemClickListener;
import com.evteren.phoneepg.listener.TitleRightClickListener;
import com.evteren.phoneepg.model.TitleRight;
import com.evteren.phoneepg.paser.Actor;
import com.evteren.phoneepg.paser.ProgramDetail;
import com.evteren.phoneepg.ui.AppointUtil;
import com.evteren.phoneepg.ui.InitApplication;
import com.evteren.phoneepg.ui.LocalIdStatus;
import com.evteren.phoneepg.ui.YuyueOperate;
import com.evteren.phoneepg.util.MsgConstant;
import com.evteren.phoneepg.util.SLog;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class ProgramDetailsActivity extends Activity {
	private static final String TAG = "AppointUtil";
	/**
	 * Groups the header views so initView, initOperate and the handler can reach them through the
	 * single hodler instance.
	 */
	class ViewHodler {
		ImageView operate;
		TextView actor;
		TextView type;
		TextView time;
		ImageView picture;
		TextView pName;
	}
	private ProgressBar pg;
	/** 底部正在读取数据条目的信息 **/
	private TextView loading;
	private ArrayList<Actor> actors;
	private ArrayList<ProgramDetail> programs;
	private ListView listview;
	private String actor;
	private ViewHodler hodler=new ViewHodler();
	private String pid;
	private ImageView sanjiao;
	private Bitmap picture;
	private ImageView right;
	private Handler mHandler;
	protected Context mContext = this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_program_details);
		initTitle();
		pid=getIntent().getStringExtra("pid");
		initView();
		initOperate();
		initListview();
		InitApplication.initParmas(mContext);
		initHandler();
		startThread();
	}
	private void initTitle() {
		TextView titlePoint=(TextView)findViewById(R.id.title_point);
		right=(ImageView)findViewById(R.id.title_right);
		ImageView back=(ImageView)findViewById(R.id.image_button_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ProgramDetailsActivity.this.finish();
			}
		});
		titlePoint.setText("节目详情");
		
	}

	/**
	 * Finishing here closes the screen whenever it leaves the foreground, so returning to it goes
	 * through onCreate again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		finish();
	}

	private void initListview() {
		sanjiao=(ImageView)findViewById(R.id.sanjiao);
		listview=(ListView)findViewById(R.id.tab_list);
		pg = (ProgressBar) findViewById(R.id.bar_on_cha);
		loading = (TextView) findViewById(R.id.loading_tv);
	}

	private void initView() {
		//初始化信息
		String pName=getIntent().getStringExtra("pName");
		String startTime=getIntent().getStringExtra("startTime");
		hodler.pName=(TextView)findViewById(R.id.text_program_name);
		hodler.time=(TextView)findViewById(R.id.text_program_start_time);
		hodler.actor=(TextView)findViewById(R.id.text_program_actor);
		hodler.picture=(ImageView)findViewById(R.id.image_program_pic);
		hodler.pName.setText(pName);
		// Appending "c" anchors the replacement to the end of the text. For example, "20:30:00"
		// becomes "20:30:00c" and then "20:30".
		startTime=startTime+"c";
		startTime="播出时间："+startTime.replace(":00c", "");
		hodler.time.setText(startTime);
	}

	private void initOperate() {
		hodler.operate=(ImageView)findViewById(R.id.image_button_operate);
		// A missing channelId gives 0, which is both set on the program and passed to tvStatus as
		// "0".
		int channelId = getIntent().getIntExtra("channelId",0);
		ProgramDetail program=new ProgramDetail();
		program.setCid(channelId);
		program.setPid(pid);
		//判断电视的预约地更新操作
		int flag=AppointUtil.tvStatus(mContext, String.valueOf(channelId));
		YuyueOperate.operate(null,hodler.operate, program, flag,mContext);
	}

	private void initHandler() {
		mHandler=new Handler(){	
			// Kept in the handler so DATA_SUC can refresh the list that PROGRAM_DATA_SUC built. It
			// stays null until that message arrives.
			private AcrossAdapter across;
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
					switch (msg.what) {
					case MsgConstant.ACTOR_DATA_SUC:
						// This message is sent only when actors is non-empty, so index 0 exists.
						// Up to five names are joined with six spaces: seven actors show the first
						// five, and three actors show all three.
						actor = actors.get(0).getStarName();
						int count=5;
						if (actors.size() < 5) {
							count= actors.size();
						}
						for (int i = 1; i < count; i++) {
							actor = actor + "      " + actors.get(i).getStarName();
						}
						hodler.actor.setText(actor);
						break;
				case MsgConstant.PICTURE_DATA_SUC:
					hodler.picture.setImageBitmap(picture);
					break;
				case MsgConstant.ACTOR_DATA_FAIL:
					hodler.actor.setText(getString(R.string.actor_no));
					break;
				// Hides the progress bar and the list and shows the no-data text. This happens
				// with no network, with an empty result, or when the request throws.
				case MsgConstant.PROGRAM_DATA_FAIL:
					pg.setVisibility(View.GONE);
					listview.setVisibility(View.GONE);
					loading.setVisibility(View.VISIBLE);
					loading.setText(getString(R.string.no_data));
					break;
				case MsgConstant.PROGRAM_DATA_SUC:
					loading.setVisibility(View.GONE);
					pg.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
					sanjiao.setVisibility(View.VISIBLE);
					listview.setFocusable(true);
					// A new adapter is built over programs each time this message arrives, and
					// item clicks go to an ItemClickListener holding the same list.
					across= new AcrossAdapter(mContext,programs);
					listview.setAdapter(across);
					listview.setOnItemClickListener(new ItemClickListener(mContext,programs));
					break;
				// Makes the title-right icon visible and clickable, giving TitleRightClickListener
				// this same handler and context.
				case MsgConstant.APPIONT_JSONEXCEPTION:
					String again = mContext
							.getString(R.string.yu_yue_list_fail);
					Toast.makeText(mContext, again, Toast.LENGTH_LONG).show();
					right.setVisibility(View.VISIBLE);
					right.setImageResource(R.drawable.tvapp_icon_progress);
					TitleRight rightInfo = new TitleRight();
					rightInfo.mHandler = mHandler;
					rightInfo.context = mContext;
					right.setOnClickListener(new TitleRightClickListener(
							rightInfo));
					break;
				// If this arrives before PROGRAM_DATA_SUC, across is still null and only the icon
				// is hidden.
				case EPGWeb.DATA_SUC:
					SLog.d(TAG, "DATA_SUC");
					right.setVisibility(View.INVISIBLE);
					if (across!=null) {
						across.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			}		
		};
	}

	private void startThread() {
		// Read on the main thread before the worker starts; it must be final so the anonymous
		// Runnable can use it.
		final String imageUrl = getIntent().getStringExtra("imageUrl");
		//是否有网络
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Actors and the picture are fetched only when a network is available. Otherwise
				// NO_NETWORK is posted, and the switch's default case ignores it.
				if(WebData.getNetworkInfo(mContext)){
					//从网络获取相应的信息：演员表以及图片
					actors=EPGWeb.getActorsInfo(mContext,pid);
					if (actors!=null&&actors.size()>0) {
						mHandler.sendEmptyMessage(MsgConstant.ACTOR_DATA_SUC);
					}else {//加载失败
						mHandler.sendEmptyMessage(MsgConstant.ACTOR_DATA_FAIL);
					}
					// A null picture posts nothing, so the image view keeps what it had.
					picture=WebData.getPicData(imageUrl);
					if (picture!=null) {
						mHandler.sendEmptyMessage(MsgConstant.PICTURE_DATA_SUC);
					}
				}else{
					mHandler.sendEmptyMessage(EPGWeb.NO_NETWORK);
				}
				// The network is checked again, so the listing step reports its own failure even
				// after the actor step.
				if(!WebData.getNetworkInfo(mContext)){
					mHandler.sendEmptyMessage(MsgConstant.PROGRAM_DATA_FAIL);
				}else {
					try {
						programs = EPGWeb.getSituation(mContext,pid);
						// Passing mHandler routes its messages into the switch above. It runs
						// whether or not programs is empty.
						AppointUtil.getVDAppiont(mHandler);
						if (programs!=null&&programs.size()>0) {
							// Runs before the success message, so the adapter is built from
							// programs after getCidbySource has processed them.
							LocalIdStatus.getCidbySource(programs);
							mHandler.sendEmptyMessage(MsgConstant.PROGRAM_DATA_SUC);
						}else {
							mHandler.sendEmptyMessage(MsgConstant.PROGRAM_DATA_FAIL);
						}
					} catch (ClientProtocolException e) {
						mHandler.sendEmptyMessage(MsgConstant.PROGRAM_DATA_FAIL);
						e.printStackTrace();
					} catch (IOException e) {
						mHandler.sendEmptyMessage(MsgConstant.PROGRAM_DATA_FAIL);
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
}
