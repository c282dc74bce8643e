/*
 * Lists the programs of one navigation type on one pager page, loading them on a worker thread and
 * showing them on the main thread through a Handler. getData shows the page's progress bar and
 * fetches with EPGWeb.getProgramByType. It then posts PROGRAM_DATA_SUC with a non-empty list, or
 * PROGRAM_DATA_FAIL in any other case. The handler either swaps in the list and redraws, or shows
 * the loading text. The handler is also given to EpgApplication, so CHANNEL_CHANGE messages sent
 * to it redraw the rows.
 */
package com.evteren.phoneepg.adatper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evteren.phoneepg.EpgApplication;
import com.evteren.phoneepg.R;
import com.evteren.phoneepg.db.network.EPGWeb;
import com.evteren.phoneepg.db.network.WebData;
import com.evteren.phoneepg.listener.ClickListener;
import com.evteren.phoneepg.model.GridPager;
import com.evteren.phoneepg.model.LocalIdHolder;
import com.evteren.phoneepg.paser.ProgramDetail;
import com.evteren.phoneepg.ui.AppointUtil;
import com.evteren.phoneepg.ui.LocalIdStatus;
import com.evteren.phoneepg.ui.YuyueOperate;
import com.evteren.phoneepg.util.MsgConstant;
import com.evteren.phoneepg.util.SLog;
import com.evteren.phoneepg.util.TimeUtil;

import java.util.ArrayList;

public class ChannelAdapter extends BaseAdapter {

    private static final String TAG = "LocalIdStatus";

    private Context mContext;
    /**
     * Replaced as a whole by the handler on each successful load; only the handler assigns it
     * after construction.
     */
    private ArrayList<ProgramDetail> programs = new ArrayList<ProgramDetail>();
    private Handler mHandler;
    private GridPager gridPager;
    /**
     * The page's root view, where the progress bar and loading text are looked up.
     */
    private View mParent;

    public ChannelAdapter(View currentView, GridPager gridPager) {
        // currentView is not kept; both the page view and the context are taken from gridPager.
        this.mContext = gridPager.mContext;
        this.mParent = gridPager.view;
        this.gridPager = gridPager;
        // The handler must exist before getData runs, because the worker thread posts its results
        // to it.
        initHandler();
    }

    private void initHandler() {
        // The handler is created on the thread running the constructor, so its messages are
        // handled there. The same handler is then registered with EpgApplication through
        // setProgramMenuHandler.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every message hides the progress bar first, CHANNEL_CHANGE included.
                mParent.findViewById(R.id.bar_on_cha).setVisibility(View.INVISIBLE);
                switch (msg.what) {
                    case MsgConstant.PROGRAM_DATA_SUC: // 请求数据成功
                        // Marks this page's tab through the shared tab adapter before the rows
                        // change.
                        gridPager.tabAdapter.setBottomShow(gridPager.index);
                        programs = (ArrayList<ProgramDetail>) msg.obj;
                        if (programs != null && programs.size() > 0) {
                            notifyDataSetChanged();
                        }
                        break;
                    case MsgConstant.PROGRAM_DATA_FAIL: // 请求数据失败
                        // The loading text, which getData hid, is shown again as the failure
                        // notice.
                        mParent.findViewById(R.id.loading_tv).setVisibility(View.VISIBLE);
                        break;
                    case MsgConstant.CHANNEL_CHANGE:
                        notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }

        };
        ((EpgApplication) mContext.getApplicationContext())
                .setProgramMenuHandler(mHandler);
    }

    class ViewHodler {
        TextView channelName;
        TextView programName;
        TextView startTime;
        TextView finshTime;
        ProgressBar pb;
        LocalIdHolder localId = new LocalIdHolder();
        LinearLayout channelClick;
        LinearLayout programClick;
        ImageView operate;
    }

    public void getData() {
        // The bar and loading text are reset on the calling thread before the worker starts, and
        // the handler reverses them when a result arrives.
        mParent.findViewById(R.id.bar_on_cha).setVisibility(View.VISIBLE);
        mParent.findViewById(R.id.loading_tv).setVisibility(View.INVISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The fetched list stays with this thread; the handler makes it the adapter's data
                // on the main thread.
                ArrayList<ProgramDetail> fetched = null;
                try {
                    // Without a network, the load fails at once, before any request is sent.
                    if (!WebData.getNetworkInfo(mContext)) {
                        mHandler.sendEmptyMessage(MsgConstant.PROGRAM_DATA_FAIL);
                        return;
                    }
                    fetched = EPGWeb.getProgramByType(mContext, gridPager.navigationType + "");
                    if (fetched != null) {
                        SLog.d(TAG, "programs---->" + fetched.size());
                        // For type 3, the list returned by LocalIdStatus.getCid replaces the
                        // fetched one.
                        if (gridPager.navigationType == 3) { // 获取本地编号
                            fetched = LocalIdStatus.getCid(fetched);
                        }
                        // An empty list counts as failure, so the handler only ever receives a
                        // non-empty list with PROGRAM_DATA_SUC.
                        if (fetched.size() > 0) {
                            mHandler.obtainMessage(MsgConstant.PROGRAM_DATA_SUC, fetched).sendToTarget();
                        } else {
                            mHandler.sendEmptyMessage(MsgConstant.PROGRAM_DATA_FAIL);
                        }
                    } else {
                        mHandler.sendEmptyMessage(MsgConstant.PROGRAM_DATA_FAIL);
                    }
                } catch (Exception e) {
                    // Any exception in the block, from the network or from getCid, ends as
                    // PROGRAM_DATA_FAIL.
                    mHandler.sendEmptyMessage(MsgConstant.PROGRAM_DATA_FAIL);
                    e.printStackTrace();
                }
                // Runs after success, failure or exception alike, whenever a non-empty list was
                // fetched.
                if(fetched != null && fetched.size() > 0){
                    // This call runs on the worker thread, after the result message has already
                    // been posted.
                    LocalIdStatus.getCidbySource(fetched);
                }
            }
        }).start();
    }

    @Override
    public int getCount() {
        return programs == null ? 0 : programs.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler hodler = new ViewHodler();
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.layout_tablist_item, null);

            hodler.localId.channelId = (TextView) convertView
                    .findViewById(R.id.channel_logo);
            hodler.localId.defaultImage = (ImageView) convertView
                    .findViewById(R.id.channel_image);
            hodler.channelName = (TextView) convertView.findViewById(R.id.channel_name);
            hodler.programName = (TextView) convertView.findViewById(R.id.program_name);
            hodler.startTime = (TextView) convertView.findViewById(R.id.start_time);
            hodler.finshTime = (TextView) convertView.findViewById(R.id.finsh_time);
            hodler.pb = (ProgressBar) convertView.findViewById(R.id.pip_pb);
            hodler.channelClick = (LinearLayout) convertView
                    .findViewById(R.id.channel_click);
            hodler.operate = (ImageView) convertView.findViewById(R.id.image_button_operate);
            hodler.programClick = (LinearLayout) convertView
                    .findViewById(R.id.program_click);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }
        try {
            setView(position, hodler);
        } catch (Exception e) {
        }

        return convertView;
    }

    private void setView(int position, ViewHodler hodler) {
        // Rows are read by position; getCount keeps the position within the list's size.
        ProgramDetail program = programs.get(position);
        hodler.channelName.setText(program.getCname());
        String time = (program.getPstime() + "c").replace(":00c", "  ");
        hodler.startTime.setText(time);
        // This is the same end-anchored cut as for the start time: "21:15:00" becomes "  21:15"
        // once the padding is added.
        time = (program.getPftime() + "c").replace(":00c", "");
        time = "  " + time;
        hodler.finshTime.setText(time);
        hodler.programName.setText(program.getPn());
        int passedTime = TimeUtil.getProgramPassedTime(program, mContext);
        int programTimeLength = TimeUtil.getProgramTimeLength(program);
        // The bar is filled for every row here, with no start-time check; for example, 45 passed
        // out of 90 gives 50.
        int progress = (int) (100 * ((float) passedTime / (float) programTimeLength));
        hodler.pb.setProgress(progress);

        // New listeners are attached on each bind, so a recycled row acts on the program it shows
        // now.
        hodler.channelClick.setOnClickListener(new ClickListener(program, mContext));
        hodler.programClick.setOnClickListener(new ClickListener(program, mContext));

        String wholeId = program.getCid() + "";
        // Here the button state comes from AppointUtil.tvStatus, keyed by the channel id alone.
        int flag = AppointUtil.tvStatus(mContext, wholeId);
        YuyueOperate.operate(this, hodler.operate, program, flag, mContext);
        // Set before localChannelId, which fills this row's channel number and image views from
        // the holder.
        hodler.localId.wholeId = wholeId;
        LocalIdStatus.localChannelId(this, hodler.localId);
    }

}
