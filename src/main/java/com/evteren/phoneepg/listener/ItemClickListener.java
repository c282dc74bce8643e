/*
 * Opens the program list screen for the channel of the tapped row, passing its name and id with
 * the platform and host address.
 */
package com.evteren.phoneepg.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.evteren.phoneepg.ProgramListActivity;
import com.evteren.phoneepg.db.protocal.CAEProtocol;
import com.evteren.phoneepg.paser.ProgramDetail;
import com.evteren.phoneepg.util.Constant;

import java.util.ArrayList;

public class ItemClickListener implements AdapterView.OnItemClickListener {
	private Context mContext;
	private ArrayList<ProgramDetail> programs;

	public ItemClickListener(Context mContext,
			ArrayList<ProgramDetail> programs) {
		super();
		this.mContext = mContext;
		this.programs = programs;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row position indexes programs directly, so the list must be in the same order as the
		// adapter's rows.
		ProgramDetail program = programs.get(position);
		Intent intent = new Intent(mContext, ProgramListActivity.class);
		intent.putExtra("chaName", program.getCname());
		intent.putExtra("cid", program.getCid());
		intent.putExtra("platform",  Constant.platform);
		intent.putExtra("address", CAEProtocol.LOCAL_HOST);
		// FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an Activity.
		intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK); 
		mContext.startActivity(intent);
	}
}
