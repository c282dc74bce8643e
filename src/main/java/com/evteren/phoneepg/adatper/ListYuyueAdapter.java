/*
 * Shows the shared list AppointUtil.appointP as list rows, one per appointment, read fresh on
 * every count and bind. Each row gets the channel name, the program name, a weekday plus start–end
 * time line, a local channel id filled in through LocalIdStatus, and a delete icon whose click
 * goes to a ClickListener built from the row's appointment, the context and the handler. Row views
 * are reused through a ViewHodler kept as the view's tag.
 */
package com.evteren.phoneepg.adatper;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evteren.phoneepg.R;
import com.evteren.phoneepg.appointment.AppointmentChannelInfo;
import com.evteren.phoneepg.listener.ClickListener;
import com.evteren.phoneepg.model.LocalIdHolder;
import com.evteren.phoneepg.model.WeekTime;
import com.evteren.phoneepg.ui.AppointUtil;
import com.evteren.phoneepg.ui.LocalIdStatus;
import com.evteren.phoneepg.util.TimeUtil;

public final class ListYuyueAdapter extends BaseAdapter {

	private Context mContext;
	private Handler mHandler;

	public ListYuyueAdapter(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return AppointUtil.appointP == null ? 0 : AppointUtil.appointP.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the appointment; callers look the entry up in
		// AppointUtil.appointP.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		// Only the inflate branch fills this new holder; for a reused view it is replaced by the
		// one stored in the tag.
		ViewHodler hodler = new ViewHodler();
		if (view == null) {
			view = View.inflate(mContext, R.layout.layout_list_yuyue_item, null);

			hodler.localId.channelId = (TextView) view.findViewById(R.id.text_channel_local_id);
			hodler.localId.defaultImage = (ImageView) view.findViewById(R.id.channel_image);
			hodler.channelName = (TextView) view.findViewById(R.id.text_channel_name);
			hodler.programName = (TextView) view.findViewById(R.id.text_program_name);
			hodler.Time = (TextView) view.findViewById(R.id.text_program_time);
			hodler.operate = (ImageView) view.findViewById(R.id.image_button_operate);
			view.setTag(hodler);
		} else {
			hodler = (ViewHodler) view.getTag();
		}

		// The icon is set before the range check, so a reused row always shows the delete icon.
		hodler.operate.setImageResource(R.drawable.tvapp_icon_delete_nor);
		// Guards against the list shrinking after getCount; an out-of-range row keeps the texts
		// its reused view already had.
		if (AppointUtil.appointP.size() > position) {
			AppointmentChannelInfo appoint = AppointUtil.appointP.get(position);

			hodler.channelName.setText(appoint.getChannelName());
			hodler.programName.setText(appoint.getProgramName());

			WeekTime weekT = TimeUtil.getDateTime(appoint.getStartTime());
			StringBuilder time = new StringBuilder();
			// Builds "<week>  <start> - <end>", where the weekday comes only from the start time.
			time.append(weekT.getWeek(mContext)).append("  ").append(weekT.getTime()).append(" - ")
					.append(TimeUtil.getDateTime(appoint.getEndTime()).getTime());
			hodler.Time.setText(time.toString());
			// wholeId is set before LocalIdStatus.localChannelId receives the holder, so the
			// lookup works on this row's channel.
			hodler.localId.wholeId = appoint.getChannelId();
			LocalIdStatus.localChannelId(this, hodler.localId);
			// A new listener on every bind, so a reused view acts on its current appointment and
			// not an earlier one.
			hodler.operate.setOnClickListener(new ClickListener(appoint, mContext, mHandler));
		}
		return view;
	}

	class ViewHodler {
		TextView channelName;
		TextView programName;
		TextView Time;
		LocalIdHolder localId = new LocalIdHolder();
		ImageView operate;
	}

}
