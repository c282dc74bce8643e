/*
 * Lists one channel's programs for the date held by a GridPager page. It reads a local table first
 * and asks the network only when that table has nothing for the date. getData marks the tab as
 * downloading, shows the progress bar and runs the load on a worker thread. The result reaches the
 * main thread through a Handler, either as PROGRAM_DATA_SUC with a non-empty list or as
 * PROGRAM_DATA_FAIL. Each row shows the name, the time span and a reservation button.
 */
package com.evteren.phoneepg.adatper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evteren.phoneepg.R;
import com.evteren.phoneepg.db.DbSQLiter;
import com.evteren.phoneepg.db.network.EPGWeb;
import com.evteren.phoneepg.db.network.WebData;
import com.evteren.phoneepg.model.GridPager;
import com.evteren.phoneepg.paser.ProgramDetail;
import com.evteren.phoneepg.ui.AppointUtil;
import com.evteren.phoneepg.ui.YuyueOperate;
import com.evteren.phoneepg.util.MsgConstant;
import com.evteren.phoneepg.util.SLog;
import com.evteren.phoneepg.util.TimeUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public final class ListProgramAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<ProgramDetail> programs = new ArrayList<ProgramDetail>();
    private static final String TAG = "ListProgramAdapter";
    private Handler mHandler;
    private GridPager gridPager;
    private View mParent;

    public ListProgramAdapter(View currentView, GridPager gridPager) {
        this.mContext = gridPager.mContext;
        // The page view passed in, where the progress bar and loading text are looked up.
        this.mParent = currentView;
        this.gridPager = gridPager;
        initHandler();
    }

    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // On success the handler hides the bar, marks the tab through setBottomShow
                    // and swaps in the list.
                    case MsgConstant.PROGRAM_DATA_SUC: // 请求数据成功
                        mParent.findViewById(R.id.bar_on_cha).setVisibility(View.INVISIBLE);
                        gridPager.tabAdapter.setBottomShow(gridPager.index);
                        programs = (ArrayList<ProgramDetail>) msg.obj;
                        if (programs != null && programs.size() > 0) {
                            notifyDataSetChanged();
                        }
                        break;
                    case MsgConstant.PROGRAM_DATA_FAIL: // 请求数据失败
                        mParent.findViewById(R.id.bar_on_cha).setVisibility(View.INVISIBLE);
                        TextView loadingTv = (TextView) mParent
                                .findViewById(R.id.loading_tv);
                        // The loading text, which getData hid, now serves as the failure notice.
                        loadingTv.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }

        };
    }

    public void getData() {
        mParent.findViewById(R.id.bar_on_cha).setVisibility(View.VISIBLE);
        mParent.findViewById(R.id.loading_tv).setVisibility(View.INVISIBLE);
        // The tab is marked as downloading before the work starts; a later success calls
        // setBottomShow for the same index.
        gridPager.tabAdapter.setDownload(gridPager.index);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DbSQLiter dbdata = new DbSQLiter();
                    dbdata.getInstance(mContext);
                    // 删除前一天的数据
                    dbdata.deletePrograms(
                            TimeUtil.getCurrentDate("yyyy-MM-dd"),
                            "same_channel_program");
                    // gridPager.param selects the channel for the table reads and for the network
                    // fetch, and date narrows the reads to one day.
                    String date = gridPager.date;
                    // Local rows are used first; the network is only asked when this date has
                    // none. The rows stay with this thread; the handler makes them the adapter's
                    // data on the main thread.
                    ArrayList<ProgramDetail> rows = dbdata.findProgramByDate(gridPager.param,
                            date, "same_channel_program");
                    // A non-empty local result is shown as it is, and the network is skipped.
                    if (rows != null && rows.size() > 0) {
                        SLog.d(TAG, "programs---->" + rows.size());
                        mHandler.obtainMessage(MsgConstant.PROGRAM_DATA_SUC, rows).sendToTarget();
                    } else {
                        // With no local rows and no network, the load fails without sending a
                        // request.
                        if (!WebData.getNetworkInfo(mContext)) {
                            mHandler.sendEmptyMessage(MsgConstant.PROGRAM_DATA_FAIL);
                            return;
                        }
                        // The channel's whole program list is fetched and stored, then read back
                        // filtered by date, so only gridPager.date rows are shown; the whole list never
                        // becomes the adapter's data.
                        ArrayList<ProgramDetail> week = EPGWeb.getProgramList(mContext, gridPager.param);
                        try {
                            // A failed store is only logged, and the read below then decides the
                            // outcome.
                            dbdata.addPrograms(week, "same_channel_program");
                        } catch (Exception e) {
                            SLog.d(TAG, "====" + e.toString());
                        }
                        rows = dbdata.findProgramByDate(gridPager.param, date,
                                "same_channel_program");
                        if (rows != null && rows.size() > 0) {
                            mHandler.obtainMessage(MsgConstant.PROGRAM_DATA_SUC, rows).sendToTarget();
                            SLog.d(TAG, "programs---->" + rows.size());
                        } else {
                            mHandler.sendEmptyMessage(MsgConstant.PROGRAM_DATA_FAIL);
                        }
                    }

                } catch (ClientProtocolException e) {
                    // Request and read errors both end as PROGRAM_DATA_FAIL, so the handler still
                    // hides the bar.
                    mHandler.sendEmptyMessage(MsgConstant.PROGRAM_DATA_FAIL);
                    e.printStackTrace();
                } catch (IOException e) {
                    mHandler.sendEmptyMessage(MsgConstant.PROGRAM_DATA_FAIL);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    class ViewHodler {
        TextView programName;
        TextView Time;
        ImageView operate;
    }

    @Override
    public int getCount() {
        return programs != null ? programs.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler hodler = new ViewHodler();
        if (convertView == null) {
            convertView = View.inflate(mContext,
                    R.layout.layout_list_program_item, null);
            hodler.programName = (TextView) convertView
                    .findViewById(R.id.text_program_name);
            hodler.Time = (TextView) convertView
                    .findViewById(R.id.text_program_time);
            hodler.operate = (ImageView) convertView
                    .findViewById(R.id.image_button_operate);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }
        ProgramDetail program = programs.get(position);
        hodler.programName.setText(program.getPn());
        // The end-anchored cut trims ":00" from both times: "20:30:00" and "21:15:00" give "20:30
        // -21:15". After the first replace the start part has no "c" left, so the second replace
        // can only hit the end time.
        String time = (program.getPstime() + "c").replace(":00c", "");
        time = (time + " -" + program.getPftime() + "c").replace(":00c", "");
        hodler.Time.setText(time);
        // Reservation state here is keyed by gridPager.param rather than by the program's channel
        // id.
        int flag = AppointUtil.appointIsShow(mContext, program, gridPager.param);
        YuyueOperate.operate(this, hodler.operate, program, flag, mContext);
        return convertView;
    }

}
