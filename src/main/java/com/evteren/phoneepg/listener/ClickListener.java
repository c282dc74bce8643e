/*
 * Handles taps on program rows: one button cancels an appointment on a background thread and
 * reports through a Handler, while the channel and program areas open the program list or program
 * detail screen with the tapped program's data, the platform and the host address.
 */
package com.evteren.phoneepg.listener;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.evteren.phoneepg.ProgramDetailsActivity;
import com.evteren.phoneepg.ProgramListActivity;
import com.evteren.phoneepg.R;
import com.evteren.phoneepg.appointment.AppointmentChannelInfo;
import com.evteren.phoneepg.appointment.VDUtil;
import com.evteren.phoneepg.db.protocal.CAEProtocol;
import com.evteren.phoneepg.paser.ProgramDetail;
import com.evteren.phoneepg.ui.AppointUtil;
import com.evteren.phoneepg.util.Constant;
import com.evteren.phoneepg.util.MsgConstant;

public class ClickListener implements View.OnClickListener {
	private Context mContext;
	private ProgramDetail program;
	private AppointmentChannelInfo appoint;
	private Handler mHandler;

	/**
	 * Used for the channel and program taps; appoint and mHandler stay null, so the cancel button
	 * cannot use a listener built this way.
	 */
	public ClickListener(ProgramDetail program, Context context) {
		this.program = program;
		this.mContext = context;
	}

	/**
	 * Used for the cancel button; program stays null, so the channel and program taps need the
	 * other constructor.
	 */
	public ClickListener(AppointmentChannelInfo appoint, Context mContext,
			Handler handler) {
		this.appoint = appoint;
		this.mContext = mContext;
		this.mHandler = handler;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.image_button_operate:
			// The cancel runs off the UI thread. The handler gets Q_YU_YUE_SUC only when the cancel
			// returns 1; an exception ends the thread without sending a message.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The cancel call needs only the program id, so a fresh ProgramDetail
						// carries just that.
						ProgramDetail appointProgram = new ProgramDetail();
						appointProgram.setPid(appoint.getProgramId());
						int state = VDUtil.cancelProgramAppointment(appointProgram);
						if (state == 1) {
							AppointUtil.refreshAppoint(mContext, appoint);
							mHandler.sendEmptyMessage(MsgConstant.Q_YU_YUE_SUC);
						}
					} catch (Exception e) {
					}
				}
			}).start();
			break;
		case R.id.channel_click:
			intent = new Intent(mContext, ProgramListActivity.class);
			intent.putExtra("chaName", program.getCname());
			intent.putExtra("cid", program.getCid());
			intent.putExtra("platform",  Constant.platform);
			intent.putExtra("address", CAEProtocol.LOCAL_HOST);
			// FLAG_ACTIVITY_NEW_TASK lets the activity start even when mContext is not an
			// Activity.
			intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK); 
			mContext.startActivity(intent);
			break;
		case R.id.program_click:
			// The detail screen gets name, channel id, program id, picture URL, start time and
			// type from the tapped program.
			intent = new Intent(mContext, ProgramDetailsActivity.class);
			intent.putExtra("pName", program.getPn());
			intent.putExtra("channelId", program.getCid());
			intent.putExtra("pid", program.getPid());
			intent.putExtra("imageUrl", program.getPicurl());
			intent.putExtra("startTime", program.getPstime());
			intent.putExtra("pType", program.getPtype());
			intent.putExtra("platform",  Constant.platform);
			intent.putExtra("address", CAEProtocol.LOCAL_HOST);
			intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK); 
			mContext.startActivity(intent);
			break;
		}
	}
}
