/*
 * Helpers that place a Program relative to the current moment: which day's list it belongs to, and
 * whether it is past, on air or upcoming. getProgramState compares weekDay with TimeUtil.getWeek()
 * first, and only for today's entries compares the clock with stime and ftime through
 * getBiggerTime, which looks at hours and minutes only.
 */
package com.evteren.pip.others;

import android.text.format.Time;

import com.evteren.phoneepg.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ProgramManager {

	/**
	 * 取得节目的当前状态是显示、已显示或待显示
	 */
	public static ProgramState getProgramState(Program program) {
		ProgramState state = null;
		// 取得当前时间
		Time t = new Time();
		t.setToNow();
		
		int day = TimeUtil.getWeek();
		// Uses the same numbering as TimeUtil.getWeek(). A non-numeric weekDay throws
		// NumberFormatException.
		if(Integer.parseInt(program.getWeekDay()) < day){
			state = ProgramState.outdate;
		}else if(Integer.parseInt(program.getWeekDay()) > day){
			state = ProgramState.willshow;
		}else{
			// Only the hour and minute of this string count; getBiggerTime ignores the seconds.
			SimpleDateFormat   formatter   =   new   SimpleDateFormat ("HH:mm:ss");
			Date   curDate   =   new   Date(System.currentTimeMillis());//获取当前时间
			String str   =   formatter.format(curDate);
			// Example: at 20:15 with stime 20:30 the result is 1, so willshow; at 20:30 it is -1,
			// which falls through and counts as started.
			if(getBiggerTime(str, program.getStime())==1){//如果小于开始播放时间， 则是waitshow状态
				state = ProgramState.willshow;
			}else{//否则还有可能是isshow或者outdate状态
				// At exactly ftime the result is -1, so the program stays isshow until the
				// following minute.
				if(getBiggerTime(str, program.getFtime())==0){//如果大于结束播放时间，则是outdate状态
					state = ProgramState.outdate;
				}else{//否则是isshow状态
					state = ProgramState.isshow;
				}
			}
		}
		
		return state;
	}
	
	/**
	 * 比较两个时间（只比较小时和分钟）。
	 * 如果time1早于time2，返回1；晚于的话返回0；如果两个时间相等，返回-1
	 * @return 1:time1 is earlier;0:time1 is later or the times can't be compared;-1:equal or a time is null
	 */
	public static int getBiggerTime(String time1, String time2){
		if(time1 == null || time2 == null){
			return -1;
		}else{
			String[] time1Array = time1.split(":");
			String[] time2Array = time2.split(":");
			int result = 0;
			// An hour part with an inner space, or a time2 without ':', cannot be compared and
			// yields 0.
			if(time2Array.length==1 || time1Array[0].trim().contains(" ") || time2Array[0].trim().contains(" ")){
				result = 0;
			}else{
				if(Integer.parseInt(time1Array[0].trim())<Integer.parseInt(time2Array[0].trim())){
					result = 1;
				}else if(Integer.parseInt(time1Array[0].trim())==Integer.parseInt(time2Array[0].trim())){
					if(Integer.parseInt(time1Array[1].trim())<Integer.parseInt(time2Array[1].trim())){
						result = 1;
					}else if(Integer.parseInt(time1Array[1].trim())==Integer.parseInt(time2Array[1].trim())){
						result = -1;
					}else{
						result = 0;
					}
				}else{
					result = 0;
				}
			}
			return result;
		}
	}

	/**
	 * 取得节目单当前所处的某天的某个时间段 比如一个电视节单的某个节目对应的播放时间位于某个时间段内(12点到13点就是12点整个时间段)
	 *
	 */
	public static int getPosOfCurrTime() {
		Time t = new Time();
		t.setToNow();
		int hour = t.hour;//0-23

		return hour;
	}

	/**
	 * 获取一个日子集合的每日程单
	 *
	 * @param allpros  所获取的得到的节目单集合
	 * @param day      0表示周日~~~6周六（当前的某天）
	 *
	 */
	public static ArrayList<Program> getProgramsOfDay(ArrayList<Program> allpros,String day){
		ArrayList<Program> currPros = new ArrayList<Program>();
		for (Program pro : allpros) {
			System.out.println(pro);
			// Null entries are skipped, but allpros and day must not be null, and matching is
			// exact string equality.
			if (pro == null) {
				continue;
			}
			if(day.equals(pro.getWeekDay())){
				currPros.add(pro);
			}
		}
		return currPros;
	}
	

}
