/*
 * Shows a fixed list of programs, with channel, program name, times, a reservation button and a
 * local channel number on each row. The list given to the constructor is shown as is and never
 * reloaded here. For each row, getView checks the current time to see whether the program has
 * started. If it has, the row shows a progress bar and the end time; if not, both are hidden and
 * the weekday, start and end are joined into the start-time text. YuyueOperate.operate and
 * LocalIdStatus.localChannelId get this adapter along with the row's views.
 */
package com.evteren.phoneepg.adatper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evteren.phoneepg.R;
import com.evteren.phoneepg.model.LocalIdHolder;
import com.evteren.phoneepg.model.WeekTime;
import com.evteren.phoneepg.paser.ProgramDetail;
import com.evteren.phoneepg.ui.AppointUtil;
import com.evteren.phoneepg.ui.LocalIdStatus;
import com.evteren.phoneepg.ui.YuyueOperate;
import com.evteren.phoneepg.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 全部跨天的adapter
 */

public class AcrossAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Rows are read from this list by position, and getCount treats a null list as empty.
     */
    private ArrayList<ProgramDetail> programTemp = new ArrayList<ProgramDetail>();

    public AcrossAdapter(Context c, ArrayList<ProgramDetail> programs) {
        mContext = c;
        programTemp = programs;
    }

    /**
     * 根据同一频道的节目或频道 和 同一开始时间过滤.
     */
    private HashMap<String, ProgramDetail> filterProgram(
            ArrayList<ProgramDetail> programTemp) {
        HashMap<String, ProgramDetail> tempPro = new HashMap<>();
        for (int i = 0; i < programTemp.size(); i++) {
            WeekTime week = new WeekTime();
            ProgramDetail pro = programTemp.get(i);
            String totalName = pro.getCname() + pro.getPstime();
            if (tempPro.containsKey(totalName)) {
                week.setWeek(String.valueOf(pro.getPweekday()));
                String tempName = tempPro.get(totalName).getPweekday() + "、"
                        + week.getWeek(mContext);
                pro.setPweekday(tempName);
                tempPro.put(totalName, pro);
            } else {
                week.setWeek(String.valueOf(pro.getPweekday()));
                pro.setPweekday(week.getWeek(mContext));
                tempPro.put(totalName, pro);
            }
        }
        return tempPro;
    }

    @Override
    public int getCount() {
        return programTemp == null ? 0 : programTemp.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder is built on each call but kept only when a row is inflated. A recycled row
        // brings back its own holder from its tag, so every view in it is set again below rather
        // than assumed blank.
        ViewHodler hodler = new ViewHodler();
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.layout_tablist_item,
                    null);

            hodler.localId.channelId = (TextView) convertView
                    .findViewById(R.id.channel_logo);
            hodler.localId.defaultImage = (ImageView) convertView
                    .findViewById(R.id.channel_image);
            hodler.channelName = (TextView) convertView
                    .findViewById(R.id.channel_name);
            hodler.programName = (TextView) convertView
                    .findViewById(R.id.program_name);
            hodler.startTime = (TextView) convertView
                    .findViewById(R.id.start_time);
            hodler.finshTime = (TextView) convertView
                    .findViewById(R.id.finsh_time);
            hodler.pb = (ProgressBar) convertView.findViewById(R.id.pip_pb);
            hodler.operate = (ImageView) convertView
                    .findViewById(R.id.image_button_operate);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }

        ProgramDetail program = programTemp.get(position);
        hodler.channelName.setText(program.getCname());

        // The trailing "c" ties the match to the end, so only a final ":00" is cut. For example,
        // "20:30:00" becomes "20:30  ", with two spaces of padding.
        String st = (program.getPstime() + "c").replace(":00c", "  ");
        hodler.startTime.setText(st);
        String et = (program.getPftime() + "c").replace(":00c", "");
        hodler.programName.setText(program.getPn());
        // Both values feed the percentage below; for example, 30 passed out of 120 gives 100 *
        // 0.25 = 25.
        int passedTime = TimeUtil.getProgramPassedTime(program, mContext);
        int programTimeLength = TimeUtil.getProgramTimeLength(program);
        // Both branches set the visibility of the bar and the end time, because a recycled row may
        // still show the other branch's state.
        if (showPB(program)) {
            int progress = (int) (100 * ((float) passedTime / (float) programTimeLength));
            hodler.pb.setProgress(progress);
            hodler.pb.setVisibility(View.VISIBLE);
            et = "  " + et;
            hodler.finshTime.setText(et);
            hodler.finshTime.setVisibility(View.VISIBLE);
        } else {
            hodler.pb.setVisibility(View.GONE);
            hodler.finshTime.setVisibility(View.GONE);
            WeekTime week = new WeekTime();
            week.setWeek(String.valueOf(program.getPweekday()));
            // For a program that has not started, the start-time view carries the whole span: the
            // weekday, then for example "20:30  - 21:15".
            String time = week.getWeek(mContext) + " " + st + "- " + et;
            hodler.startTime.setText(time);
        }
        hodler.operate.setVisibility(View.VISIBLE);
        // The flag from appointIsShow decides how YuyueOperate draws and handles the reservation
        // button for this program.
        int flag = AppointUtil.appointIsShow(mContext, program, program.getCid()
                + "");
        YuyueOperate.operate(this, hodler.operate, program, flag, mContext);
        // wholeId must be set before localChannelId runs, since that call works from this holder
        // to fill the row's channel number and image views.
        hodler.localId.wholeId = program.getCid() + "";
        LocalIdStatus.localChannelId(this, hodler.localId);
        return convertView;
    }

    /**
     * 判断进度条是否显示，如果节目未开始，则不现实
     */
    @SuppressLint("SimpleDateFormat")
    private boolean showPB(ProgramDetail program) {
        // 当前时间
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        // The current time is a 14-digit yyyyMMddHHmmss string, passed through
        // TimeUtil.localZone2G8 with the same pattern.
        String currentTime = TimeUtil.localZone2G8("yyyyMMddHHmmss",
                format.format(new Date()));
        // Date and start time are joined with no separator and stripped of '-' and ':'. With a
        // yyyy-MM-dd date and an HH:mm:ss time, this gives the same 14-digit form, so the two
        // compare as numbers and the bar shows once now is at or past the start.
        String st = (program.getDate() + program.getPstime()).replace("-", "")
                .replace(":", "");
        return Long.valueOf(currentTime) >= Long.valueOf(st);
    }

    /**
     * Holds the cached child views of one row and is stored as the row's tag; localId groups the
     * views that LocalIdStatus fills.
     */
    class ViewHodler {
        TextView channelName;
        TextView programName;
        TextView startTime;
        TextView finshTime;
        ProgressBar pb;
        LocalIdHolder localId = new LocalIdHolder();
        ImageView operate;
    }

}
