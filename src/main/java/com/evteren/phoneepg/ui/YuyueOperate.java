/*
 * Binds a program row's booking or watch icon to one of the six AppointUtil states and runs the
 * matching action. Booking, cancelling and channel changes call VDUtil on worker threads and
 * report back through a shared Handler, which shows a toast and refreshes the stored adapter. All
 * state is static. Each operate call overwrites the adapter, icon and context and rebuilds the
 * handler, so a result from an earlier row refreshes whichever adapter was bound last.
 */
package com.evteren.phoneepg.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.evteren.phoneepg.EpgApplication;
import com.evteren.phoneepg.R;
import com.evteren.phoneepg.appointment.VDUtil;
import com.evteren.phoneepg.db.DbSQLiter;
import com.evteren.phoneepg.db.protocal.CAEProtocol;
import com.evteren.phoneepg.paser.ProgramDetail;
import com.evteren.phoneepg.util.MsgConstant;
import com.evteren.phoneepg.util.SLog;

public class YuyueOperate {
	 protected static final String TAG = "YuyueOperate";
	private static BaseAdapter mAdapter;
	private static ImageView mOperate;
	static Handler handler;
	static Context mContext;
	public static void operate(BaseAdapter adapter, ImageView operate, final ProgramDetail program, int flag,Context context){
		mAdapter = adapter;
		mOperate = operate;
		// initHandler sets mContext to null, so the context has to be assigned after it, as the
		// next line does.
		initHandler("",null);
		mContext = context;
		// Programs that are over or not bookable get a disabled icon.
		if(flag == AppointUtil.ITEM_OLD){
			operate.setImageResource(R.drawable.tvapp_icon_view_dis);
			operate.setClickable(false);
		}else if(flag == AppointUtil.ITEM_GRAY){
			operate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The local channel is looked up again at click time. A value below 1
							// means the TV lacks the channel, and no booking is sent.
							String wholeId = program.getCid() + "";
							int source = CAEProtocol.getTVSignalSource();
							String localId = CAEProtocol.getLocalChannelID(source, wholeId);
							// localId must parse as an int, or this worker thread throws.
							if(Integer.valueOf(localId) < 1){
								handler.sendEmptyMessage(MsgConstant.NOT_CHANNEL);
							}else{
								// Result 1 is success, 0 means already booked, and anything else
								// is failure.
								int result = VDUtil.appointmentProgram(wholeId, program.getCname(),program, 0);
								if(result == 1){
									// The list and map are updated before posting YU_YUE_SUC, so the
									// refresh redraws the row as booked.
									AppointUtil.appointP.add(AppointUtil.changeToAppoint(program));
									AppointUtil.appointDataNotify();
									DbSQLiter dbdata = new DbSQLiter();
									dbdata.getInstance(mContext);
									dbdata.addAppoints(AppointUtil.appointP);
									handler.sendEmptyMessage(MsgConstant.YU_YUE_SUC);
								}else if(result == 0){
									handler.sendEmptyMessage(MsgConstant.YU_YUE_FAIL_ALREADY);
								}else{
									handler.sendEmptyMessage(MsgConstant.YU_YUE_FAIL);
								}
							}
						}
					}).start();
				}
			});
			operate.setImageResource(R.drawable.tvapp_icon_time_1_nor);
			operate.setClickable(true);
		}else if(flag == AppointUtil.ITEM_BLUE){
			operate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Only result 1 counts as a successful cancellation.
							int result = VDUtil.cancelProgramAppointment(program);
							if(result == 1){
								// refreshAppoint removes and persists the entry before Q_YU_YUE_SUC
								// triggers the refresh.
								AppointUtil.refreshAppoint(mContext,AppointUtil.changeToAppoint(program));
								handler.sendEmptyMessage(MsgConstant.Q_YU_YUE_SUC);
							}else{
								handler.sendEmptyMessage(MsgConstant.Q_YU_YUE_FAIL);
							}
						}
					}).start();
				}
			});
			operate.setImageResource(R.drawable.tvapp_icon_time_1_sel);
			operate.setClickable(true);
		}else if(flag == AppointUtil.ITEM_TV_OLD){
			operate.setImageResource(R.drawable.tvapp_icon_view_dis);
			operate.setClickable(false);
		}else if(flag == AppointUtil.ITEM_TV_GRAY){
			operate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The program's cid is parsed as an int for the channel change.
					changeChannel(Integer.valueOf(program.getCid()));
				}
			});
			operate.setImageResource(R.drawable.tvapp_icon_view_nor);
			operate.setClickable(true);
		}else if(flag == AppointUtil.ITEM_TV_BLUE){
			// The channel already playing needs no action, so its icon is selected and not
			// clickable.
			operate.setImageResource(R.drawable.tvapp_icon_view_sel);
			operate.setClickable(false);
		}
	}
	
	/**
	 * On result 1 the application's current channel is updated, so tvStatus marks this channel as
	 * TV_BLUE. Results CHANGE_SUPPORT_NOT and NOT_CHANNEL are forwarded as the same message codes.
	 */
	public static void changeChannel(final int wcid) {
		// The toast is shown on the calling thread, while the VDUtil call runs on a separate
		// thread.
		Toast.makeText(mContext, mContext.getString(R.string.change_ing), Toast.LENGTH_LONG).show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				int result = VDUtil.notifyToChangeChannel(wcid);
				SLog.d(TAG, "result--->"+result);
				switch (result) {
				case 1:
					SLog.d(TAG, "change wcid--->"+wcid);
					((EpgApplication) mContext.getApplicationContext()).setCurrentChannelID(wcid);
					// CHANGE_SUC is posted two seconds later, so the success toast and refresh
					// come after that delay.
					handler.sendEmptyMessageDelayed(MsgConstant.CHANGE_SUC, 2000);
					break;
				case MsgConstant.CHANGE_SUPPORT_NOT:
					handler.sendEmptyMessage(MsgConstant.CHANGE_SUPPORT_NOT);
					break;
				case MsgConstant.NOT_CHANNEL:
					handler.sendEmptyMessage(MsgConstant.NOT_CHANNEL);
					break;
				default:
					handler.sendEmptyMessage(MsgConstant.CHANGE_FAIL);
					break;
				}
			}
		}).start();
	
	}
	
	
/**
 * Overwrites mContext with context. With isShow "noShowToast", message CHANGE_SUC does nothing.
 * With no adapter, the last bound icon, if any, is set to selected directly.
 */
public static void initHandler(final String isShow , Context context) {
	mContext = context;
	// The Handler uses the calling thread's looper, so messages sent from the worker threads are
	// handled there.
	handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MsgConstant.YU_YUE_SUC:
				Toast.makeText(mContext, mContext.getString(R.string.yu_yue_suc), Toast.LENGTH_LONG).show();
				// Refreshing the adapter makes appointIsShow re-read the rebuilt map and redraw
				// the row as booked.
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			case MsgConstant.YU_YUE_FAIL_ALREADY:
				Toast.makeText(mContext, mContext.getString(R.string.yu_yue_already), Toast.LENGTH_LONG).show();
				break;
			case MsgConstant.YU_YUE_FAIL:
				Toast.makeText(mContext, mContext.getString(R.string.yu_yue_fail), Toast.LENGTH_LONG).show();
				break;
			case MsgConstant.Q_YU_YUE_SUC:
				Toast.makeText(mContext, mContext.getString(R.string.q_yu_yue_suc), Toast.LENGTH_LONG).show();
				// The entry is already gone from the list and map, so the row redraws as bookable.
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			case MsgConstant.Q_YU_YUE_FAIL:
				Toast.makeText(mContext, mContext.getString(R.string.q_yu_yue_fail), Toast.LENGTH_LONG).show();
				break;
			case MsgConstant.CHANGE_SUC:
				if(!"noShowToast".equals(isShow)){
					Toast.makeText(mContext, mContext.getString(R.string.change_suc), Toast.LENGTH_LONG).show();
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}else if (mOperate != null) {
						mOperate.setImageResource(R.drawable.tvapp_icon_view_sel);
						mOperate.setClickable(false);
					}
				}
				break;
				
				
			case MsgConstant.CHANGE_FAIL:
				// Reached for any change result other than 1, CHANGE_SUPPORT_NOT or NOT_CHANNEL.
				Toast.makeText(mContext, mContext.getString(R.string.change_fail), Toast.LENGTH_LONG).show();
				break;
			case MsgConstant.CHANGE_SUPPORT_NOT:
				Toast.makeText(mContext, mContext.getString(R.string.support_not), Toast.LENGTH_LONG).show();
				break;
				
			case MsgConstant.NOT_CHANNEL:
				Toast.makeText(mContext, mContext.getString(R.string.tv_no_channel), Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		}
	};
 }
}
