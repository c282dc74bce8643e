/*
 * Works in the fixed GMT+8 zone of Constant.TIME_ZONE for program scheduling: weekday numbers with
 * Sunday as 7, program length and elapsed minutes across midnight, dropping finished programs, and
 * SharedPreferences day markers telling callers when stored data is due for clearing. Most helpers
 * format the current Date in the default zone, shift the string with localZone2G8, then split or
 * parse it again, so the format passed in must match the strings it is applied to. Parse failures
 * are mostly swallowed.
 */
package com.evteren.phoneepg.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.evteren.phoneepg.db.network.WebData;
import com.evteren.phoneepg.model.WeekTime;
import com.evteren.phoneepg.paser.ProgramDetail;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {
	private static final String TAG = "TimeUtil";

	//获取一周 中的第几天
	public static int getWeek() {

		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		String currentDate;
		try {
			currentDate = df.format(new Date());

			SLog.d(TAG, currentDate + "");
			currentDate = localZone2G8("yyyy-MM-dd-HH:mm:ss", currentDate);
			SLog.d(TAG, currentDate + "");
			// The GMT+8 string is parsed back in the default zone, so the Calendar's fields show
			// the GMT+8 wall clock and the weekday below is the GMT+8 one.
			c.setTime(df.parse(currentDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// 周日返回7
		int week = c.getTime().getDay();
		// Date.getDay() gives 0 for Sunday; mapping it to 7 yields Monday=1 through Sunday=7.
		if (week == 0) {
			week = 7;
		}
		return week;
	}

	/***
	 * 跨零点的时候返回
	 */
	@SuppressLint("CommitPrefEdits")
	public static boolean isDeleteProgram(Context context) {
		boolean isDelete = false;

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String currentDay = df.format(new Date());
		String yesterdayTemp = context.getSharedPreferences("yesterday",
				Context.MODE_PRIVATE).getString("yesterday", "nodate");
		String yesterday;
		SharedPreferences.Editor toSP = context.getSharedPreferences(
				"yesterday", Context.MODE_PRIVATE).edit();
		// First call: stores today and returns true, so data is cleared once on first run.
		if (yesterdayTemp.equals("nodate")) {
			yesterday = currentDay;
			toSP.putString("yesterday", yesterday);
			toSP.commit();
			isDelete = true;
		} else {
			yesterday = yesterdayTemp;
			try {
				long currentDayLong = df.parse(currentDay).getTime();
				long yesterdayLong = df.parse(yesterday).getTime();
				// Compared at day precision; true only when the stored day differs from today and
				// WebData.getNetworkInfo returns true, otherwise the old marker stays and the next
				// call checks again.
				if ((currentDayLong != yesterdayLong)
						&& WebData.getNetworkInfo(context)) {
					yesterday = currentDay;
					toSP.putString("yesterday", yesterday);
					toSP.commit();
					isDelete = true;
				}
			} catch (ParseException e) {
			}

		}

		return isDelete;
	}

	/***
	 * 7天返回
	 */
	@SuppressLint("CommitPrefEdits")
	public static boolean isDeleteItem(Context context) {
		boolean isDelete = false;

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String currentDay = df.format(new Date());

		SharedPreferences.Editor toSP = context.getSharedPreferences(
				"yesterday", Context.MODE_PRIVATE).edit();
		String dayTemp = context.getSharedPreferences("yesterday",
				Context.MODE_PRIVATE).getString("day", "nodate");

		String day;
		long seven = 1000 * 60 * 60 * 24 * 7;
		// Uses key "day" in the same "yesterday" preference file; unlike isDeleteProgram, the
		// first call only records today and returns false.
		if (dayTemp.equals("nodate")) {
			day = currentDay;
			toSP.putString("day", day);
			toSP.commit();
			isDelete = false;
		} else {
			day = dayTemp;
			try {
				long currentDayLong = df.parse(currentDay).getTime();
				long dayLong = df.parse(day).getTime();
				dayLong = dayLong + seven;
				if (!WebData.getNetworkInfo(context)) {

				} else {

					// Strictly greater: with a stored day D, day D+7 still returns false and D+8
					// is the first day returning true.
					if (currentDayLong > dayLong) {
						day = currentDay;
						toSP.putString("day", day);
						toSP.commit();
						isDelete = true;
					}
				}
			} catch (ParseException e) {
			}

		}
		return isDelete;
	}

	/**
	 * Returns minutes from pstime to pftime, seconds ignored; e.g. 20:00 to 21:30 gives 90, while
	 * 23:30 to 00:45 crosses midnight and gives (1440 - 1410) + 45 = 75.
	 */
	public static int getProgramTimeLength(ProgramDetail pro) {
		String startTime = pro.getPstime();
		String[] startArray = startTime.split(":");
		int startHH = Integer.valueOf(startArray[0].trim());
		int startMinute = startHH * 60
				+ Integer.valueOf(startArray[1].trim());

		/*************** 节目的结束时间 *********/

		String endTime = pro.getPftime();
		String[] endArray = endTime.split(":");
		int endHH = Integer.valueOf(endArray[0].trim());
		int endMinute = endHH * 60
				+ Integer.valueOf(endArray[1].trim());
		int lastTime;

		// isCriticalDay parses with HH:mm:ss, so times lacking seconds fail there and are treated
		// as same-day.
		if (!isCriticalDay(startTime, endTime)) {// 正常情况
			lastTime = endMinute - startMinute;
		} else {
			// 00点结束
			String dayEndTime = "24:00:00";
			String[] endArray1 = dayEndTime.split(":");
			int endHH1 = Integer.valueOf(endArray1[0]);
			int endMinute1 = endHH1 * 60
					+ Integer.valueOf(endArray1[1]);
			int fistMinute = endMinute1 - startMinute;

			lastTime = fistMinute + endMinute;
		}
		return lastTime;
	}

	public static int getProgramPassedTime(ProgramDetail pro, Context context) {
		String startTime = pro.getPstime();
		String[] startArray = startTime.split(":");
		int startHH = Integer.valueOf(startArray[0].trim());
		int startMinute = startHH * 60
				+ Integer.valueOf(startArray[1].trim());

		/*************** 节目的已播时长 *********/

		String endTime = pro.getPftime();
		int passedTime;

		if (!isCriticalDay(startTime, endTime)) {// 正常情况
			// Negative while the program has not yet started; e.g. start 20:00 at current GMT+8
			// time 20:45 gives 45.
			passedTime = getCurrentMinute("HH:mm:ss") - startMinute;
		} else {
			// 00点结束
			String dayEndTime = "24:00:00";
			String[] endArray1 = dayEndTime.split(":");
			int endHH1 = Integer.valueOf(endArray1[0]);
			int endMinute1 = endHH1 * 60
					+ Integer.valueOf(endArray1[1]);
			int fistMinute = endMinute1 - startMinute;

			passedTime = fistMinute + getCurrentMinute("HH:mm:ss");
		}
		return passedTime;
	}

	/**
	 * 判断是否需要跨天
	 * 
	 * @param startTime
	 * @param endTime
	 * @return 需要则返回true
	 */
	private static boolean isCriticalDay(String startTime, String endTime) {

		boolean isCritical = false;
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
		try {
			long startTimeLong = df.parse(startTime).getTime();
			long endTimeLong = df.parse(endTime).getTime();
			// A start after the end means the program finishes the next day; on a parse failure
			// the result stays false.
			if (startTimeLong > endTimeLong) {
				isCritical = true;
			} else {
				isCritical = false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return isCritical;
	}

	/***
	 * 获得网络上的当前时间 北京时间 转换成分钟
	 * 
	 * @return
	 */
	public static int getNetCurrentTime() {
		// Blocking network call, so callers must stay off the main thread; it returns 0 on
		// IOException, and a response without a Date header makes getDate() 0, which reads as
		// 08:00 (480) in GMT+8.
		int currentMinute = 0;
		try {
			URL url = new URL("http://www.bjtime.cn");
			URLConnection uc = url.openConnection();// 生成连接对象
			uc.connect(); // 发出连接
			long ld = uc.getDate(); // 取得网站日期时间

			Calendar date = Calendar.getInstance(TimeZone.getTimeZone(Constant.TIME_ZONE));
			date.setTimeInMillis(ld); // 北京时间
			currentMinute = date.get(Calendar.HOUR_OF_DAY) * 60 + date.get(Calendar.MINUTE);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return currentMinute;
	}

	// 获取当前小时数 分钟数 hh:mm:ss
	public static int getCurrentMinute(String format) {
		String currentTime;

		Date currentDate = new Date();
		SimpleDateFormat df = new SimpleDateFormat(format);
		currentTime = df.format(currentDate);
		currentTime = localZone2G8(format, currentTime);

		// format must start with HH:mm so the split yields hours and minutes; e.g. 14:05:30 in
		// GMT+8 gives 14*60 + 5 = 845.
		String[] currentArray = currentTime.split(":");
		int currentHH = Integer.valueOf(currentArray[0]);
		int currentMinute = currentHH * 60
				+ Integer.valueOf(currentArray[1]);
		return currentMinute;
	}

	// 本地时间转换成GMT+8时间
	public static String localZone2G8(String format, String currentTime) {
		// Parses in the default zone and formats in GMT+8, moving the wall clock by the zone
		// difference; e.g. on a UTC device "10:00:00" becomes "18:00:00". Unparsable input is
		// returned unchanged.
		SimpleDateFormat df = new SimpleDateFormat(format);

		SimpleDateFormat g8Format = new SimpleDateFormat(format);

		g8Format.setTimeZone(TimeZone.getTimeZone(Constant.TIME_ZONE));

		try {
			long currentL = df.parse(currentTime).getTime();
			currentTime = g8Format.format(new Date(currentL));
		} catch (ParseException e) {
		}
		return currentTime;

	}

	// GMT+8时间转本地时间
	public static String change2LocalZone(String format, String time) {
		// Shifts back using raw offsets only, so daylight saving is not counted; e.g. on a UTC
		// device diffTime is 8 hours and "18:00:00" becomes "10:00:00".
		int diffTime = TimeZone.getTimeZone(Constant.TIME_ZONE).getRawOffset()
				- TimeZone.getDefault().getRawOffset();
		// utc时间差值
		if (diffTime != 0) {
			SimpleDateFormat dfSS = new SimpleDateFormat(format);

			try {
				long newStime = dfSS.parse(time).getTime();
				newStime = newStime - diffTime;
				time = dfSS.format(new Date(newStime));
			} catch (ParseException e) {

			}
		}
		return time;
	}

	// xml获得真正时间的算法
	public static WeekTime getDateTime(String dateString) {
		// Expects a 14-character yyyyMMddHHmmss string: characters 8 to 11 are HHmm, so a string
		// ending in 213000 yields "21:30".
		String time = dateString.substring(8, dateString.length() - 2);
		time = time.substring(0, 2) + ":" + time.substring(2, 4);
		WeekTime weekT = new WeekTime();
		weekT.setTime(time);

		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		try {
			// If parsing fails the Calendar keeps the current time, so the weekday then reflects
			// today rather than the string.
			c.setTime(df.parse(dateString));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// 周日返回7
		int week = c.getTime().getDay();
		if (week == 0) {
			week = 7;
		}
		weekT.setWeek("" + week);
		return weekT;
	}

	/***
	 * //经过过滤可以直接登入到数据库的programs
	 * 
	 * @return
	 */
	public static ArrayList<ProgramDetail> filterByTime(
			ArrayList<ProgramDetail> programs) {
		// Keeps only programs whose date plus pftime, read as yyyy-MM-dd-HH:mm:ss, lies after the
		// current GMT+8 time; entries that do not parse are dropped.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		String currentTime;
		currentTime = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss")
				.format(new Date());
		currentTime = localZone2G8("yyyy-MM-dd-HH:mm:ss", currentTime);

		ArrayList<ProgramDetail> programsTemp = new ArrayList<ProgramDetail>();
		for (int i = 0; i < programs.size(); i++) {

			ProgramDetail program = programs.get(i);
			String finshProgram = program.getDate().trim() + "-"
					+ program.getPftime().trim();
			/**
			 * //判断当前时间是否 ＜ 本节目的结束时间
			 *****/

			try {
				if (df.parse(currentTime).getTime() < df.parse(finshProgram)
						.getTime()) {
					programsTemp.add(program);
				}
				/**** 过滤过期的预约节目 ***/
			} catch (ParseException e) {
			}
		}
		return programsTemp;
	}

	public static String getCurrentDate(String format) {
		return getCurrentDate(format, new Date());
	}

	public static String getCurrentDate(String format, Date date) {
		SimpleDateFormat df = new SimpleDateFormat(format);
		String currentDate = "";
		// Formats the Date straight in GMT+8 instead of the parse round trip that localZone2G8
		// uses.
		df.setTimeZone(TimeZone.getTimeZone(Constant.TIME_ZONE));
		currentDate = df.format(date);
		return currentDate;
	}

}
