/*
 * Stores TV programme schedules and reminder entries in a local SQLite database and reads them
 * back. getInstance must run first because it creates the helper that every other method uses to
 * open the database. Each public method is synchronized, reopens the shared db field, does its
 * work and closes db, either directly or through a cursor reader that closes the cursor and then
 * db. The programme methods take a table name, so the same code serves both tables that share the
 * full programme schema.
 */
package com.evteren.phoneepg.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evteren.phoneepg.appointment.AppointmentChannelInfo;
import com.evteren.phoneepg.paser.ProgramDetail;
import com.evteren.phoneepg.util.SLog;
import com.evteren.phoneepg.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DbSQLiter {
	private static final String TAG = "AppointServer";
	private static final String DB_NAME = "tvnowDB.db";
	private static final String TB_PROGRAMS = "programs";
	private static final String TB_APPOINT = "appoint_list";
	private static final String TB_NAME = "same_channel_program";

	private static final String F_ID = "_id";
	private static final String F_CNAME = "cname";
	private static final String F_CID = "cid";
	private static final String F_PID = "pid";
	private static final String F_PN = "pn";
	private static final String F_PSTIME = "pstime";
	private static final String F_PFTIME = "pftime";
	private static final String F_PWEEKDAY = "pweekday";
	private static final String F_DATE = "date";
	private static final String F_EPGID = "epgid";
	private static final String F_LASTUPDATE = "lastupdate";
	private static final String F_PTYPE = "ptype";
	private static final String F_PRECOMMEND = "precommend";
	private static final String F_PICTYPE = "pictype";
	private static final String F_PICURL = "picurl";
	private static final String F_SPICURL = "spicurl";
	private static final String F_FID = "fid";
	private static final String F_FID2 = "fid2";
	private static final String F_JS = "js";

	/**
	 * Created once by getInstance; stays null until then, so any query or insert before that call
	 * throws a NullPointerException.
	 */
	private DBHelper dbHelper;
	/**
	 * Reassigned on every call and closed at the end of each operation, so no open handle is kept
	 * between calls.
	 */
	private SQLiteDatabase db;

	/**
	 * Builds the helper only if it is missing, so repeated calls keep the first Context; the
	 * database itself is opened later, on the first getWritableDatabase.
	 */
	public void getInstance(Context cxt) {
		if (dbHelper == null) {
			dbHelper = new DBHelper(cxt, DB_NAME, null, 4);
		}
	}

	/**
	 * The tables are created on first open at version 4.
	 */
	class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context) {
			super(context, DB_NAME, null, 4);
		}

		public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			// Both constructors always open the database file DB_NAME at version 4; the name,
			// factory and version arguments are not used.
			super(context, DB_NAME, null, 4);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Every column is text, so times, dates and ids are compared as strings in the queries
			// below.
			String sql = "create table " + TB_APPOINT
					+ "( _id integer primary key AUTOINCREMENT,cname VARCHAR(60) ,cid VARCHAR(60) ,pid VARCHAR(60),pn VARCHAR(60) ,pstime VARCHAR(60),pftime VARCHAR(60))";
			SLog.d("ssc", "create sql:" + sql);
			db.execSQL(sql);
			sql = "create table "
					+ TB_PROGRAMS
					+ "( _id integer primary key AUTOINCREMENT,cname VARCHAR(60) ,cid VARCHAR(60) ,pid VARCHAR(60),pn VARCHAR(60),pstime VARCHAR(60),pftime VARCHAR(60),pweekday VARCHAR(60),date VARCHAR(60),lastupdate VARCHAR(60),epgid VARCHAR(60),ptype VARCHAR(60),precommend VARCHAR(60),pictype VARCHAR(60),picurl VARCHAR(60),spicurl VARCHAR(60),fid VARCHAR(60),fid2 VARCHAR(60),js VARCHAR(60))";
			SLog.d("ssc", "create sql:" + sql);

			db.execSQL(sql);
			// Same columns as the programs table, which is why addPrograms and findProgramByDate
			// accept either table name.
			sql = "create table "
					+ TB_NAME
					+ "( _id integer primary key AUTOINCREMENT,cname VARCHAR(60) ,cid VARCHAR(60) ,pid VARCHAR(60),pn VARCHAR(60),pstime VARCHAR(60),pftime VARCHAR(60),pweekday VARCHAR(60),date VARCHAR(60),lastupdate VARCHAR(60),epgid VARCHAR(60),ptype VARCHAR(60),precommend VARCHAR(60),pictype VARCHAR(60),picurl VARCHAR(60),spicurl VARCHAR(60),fid VARCHAR(60),fid2 VARCHAR(60),js VARCHAR(60))";
			SLog.d("ssc", "create sql:" + sql);

			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops all three tables and recreates them, so stored programmes
			// and reminders are lost rather than migrated.
			db.execSQL("drop table if exists " + TB_NAME);
			db.execSQL("drop table if exists " + TB_PROGRAMS);
			db.execSQL("drop table if exists " + TB_APPOINT);
			onCreate(db);
		}

	}

	/**
	 * 查找即将要播出的预约节目
	 */
	public synchronized AppointmentChannelInfo findAppoint() {
		Cursor c = null;
		db = dbHelper.getWritableDatabase();
		if (db != null && db.isOpen()) {
			String columns[] = { F_CID, F_CNAME, F_PID, F_PN, F_PSTIME,
					F_PFTIME };
			// Exact string match, so a reminder is found only during the single minute whose
			// formatted value equals its stored start time.
			String selection = F_PSTIME + "=?";

			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
			Date curDate = new Date(System.currentTimeMillis());
			String time = sdf.format(curDate);

			// The local time is converted by TimeUtil.localZone2G8 in the same yyyyMMddHHmm
			// pattern, and "00" is added for seconds, giving a 14-character value such as
			// yyyyMMddHHmm00 that must match the stored pstime text exactly.
			String now = TimeUtil.localZone2G8("yyyyMMddHHmm", time);
			now = now + "00";
			SLog.d(TAG, "currentTime-->" + now);
			String[] selectArgs = new String[] { now };

			// The first argument true makes the query DISTINCT, so duplicate reminder rows
			// collapse into one.
			c = db.query(true, TB_APPOINT, columns, selection, selectArgs,
					null, null, null, null);
		}
		// Stays null if the database was not open, and also when no row matches, because
		// getAppointFromDB returns null for an empty cursor.
		AppointmentChannelInfo array = null;
		if (c != null) {
			array = getAppointFromDB(c);
		} else {
			db.close();
		}
		return array;

	}

	/**
	 * 添加预约节目（预约表）
	 */
	public synchronized void addAppoints(List<AppointmentChannelInfo> appoints) {
		db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		AppointmentChannelInfo d = null;
		String sql = "insert into " + TB_APPOINT
				+ " (cid,cname,pid,pn,pstime,pftime) values (?,?,?,?,?,?) ";
		try {
			// Deleting all rows before inserting means the list replaces the whole reminder table;
			// an empty list leaves the table empty.
			int dc = db.delete(TB_APPOINT, null, null);
			SLog.d(TAG, "appoint num--->" + dc);
			for (int i = 0; i < appoints.size(); i++) {
				d = appoints.get(i);
				Object[] bindArgs = new Object[] { d.getChannelId(),
						d.getChannelName(), d.getProgramId(), d.getProgramName(),
						d.getStartTime(), d.getEndTime()};
				if (db != null && db.isOpen())
					db.execSQL(sql, bindArgs);
			}
			SLog.d(TAG, "sql appoint num--->" + appoints.size());
			// Any exception in the loop skips this, so endTransaction rolls back and the earlier
			// reminders, including the deleted ones, are kept.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			SLog.i(TAG, e.toString());
		} finally {
			db.endTransaction();
			db.close();
		}

	}

	private AppointmentChannelInfo getAppointFromDB(Cursor c) {
		AppointmentChannelInfo d = null;
		// Each row overwrites d, so if several reminders start in the same minute only the last
		// row read is returned.
		while (c.moveToNext()) {
			d = new AppointmentChannelInfo();
			d.setChannelId(c.getString(c.getColumnIndex(F_CID)));
			d.setChannelName(c.getString(c.getColumnIndex(F_CNAME)));
			d.setProgramId(c.getString(c.getColumnIndex(F_PID)));
			d.setProgramName(c.getString(c.getColumnIndex(F_PN)));
			d.setStartTime(c.getString(c.getColumnIndex(F_PSTIME)));
			d.setEndTime(c.getString(c.getColumnIndex(F_PFTIME)));
		}

		c.close();
		db.close();
		return d;
	}

	/**
	 * 添加节目（节目表）
	 */
	public synchronized void addPrograms(ArrayList<ProgramDetail> array,
			String tabName) {

		db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		ProgramDetail d = null;
		String sql = "insert into "
				+ tabName
				+ " (cid,cname,pid,pn,pstime,pftime,pweekday,date,epgid,lastupdate,ptype,precommend,pictype,picurl,spicurl,fid,fid2,js) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
		try {
			// The whole batch is assumed to belong to the channel of its first element: only that
			// channel's rows are deleted before the insert. An empty list makes get(0) throw,
			// which is caught below and rolls the transaction back.
			String cid = String.valueOf(array.get(0).getCid());
			db.delete(tabName, "cid = ?", new String[] { cid });

			for (int i = 0; i < array.size(); i++) {
				d = array.get(i);
				// Start and end times are trimmed before storing so that the string comparisons in
				// findProgramByDate are not thrown off by surrounding spaces.
				Object[] bindArgs = new Object[] { d.getCid(), d.getCname(),
						d.getPid(), d.getPn(), d.getPstime().trim(),
						d.getPftime().trim(), d.getPweekday(), d.getDate(),
						d.getEpgid(), d.getLastupdate(), d.getPtype(),
						d.getPrecommend(), d.getPictype(), d.getPicurl(),
						d.getSpicurl(), d.getFid(), d.getFid2(), d.getJs() };
				if (db != null && db.isOpen())
					db.execSQL(sql, bindArgs);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			SLog.i(TAG, e.toString());
		} finally {
			db.endTransaction();
			db.close();
		}

	}

	/**
	 * 查找节目
	 */
	public synchronized ArrayList<ProgramDetail> findProgramByDate(String cid, String date,
			String tabName) {
		Cursor c = null;
		db = dbHelper.getWritableDatabase();
		if (db != null && db.isOpen()) {
			String columns[] = { F_CID, F_CNAME, F_PID, F_PN, F_PSTIME,
					F_PFTIME, F_PWEEKDAY, F_DATE, F_EPGID, F_LASTUPDATE,
					F_PTYPE, F_PRECOMMEND, F_PICTYPE, F_PICURL, F_SPICURL,
					F_FID, F_FID2, F_JS };
			String selection = F_CID + "=? and " + F_DATE + " = ?";
			String[] selectArgs = new String[] { cid, date };
			// Today's date is taken through the same localZone2G8 conversion, so the date argument
			// has to be in the converted yyyy-MM-dd form for the filter below to apply.
			String nowDate = TimeUtil.localZone2G8("yyyy-MM-dd",
					new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			// 查询当天节目时只取尚未结束的节目
			if (nowDate.equals(date)) {
				// For today only, a programme is kept if its end or start time is later than now.
				// These are string comparisons, so they order correctly only for zero-padded
				// HH:mm:ss values, where "09:05:00" < "21:30:00".
				selection = selection + " and (" + F_PFTIME + ">? or "
						+ F_PSTIME + ">?)";
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				String time = sdf.format(curDate);
				String uSTime = TimeUtil.localZone2G8("HH:mm:ss", time);
				selectArgs = new String[] { cid, date, uSTime, uSTime };
			}

			// Sorting on the text start time gives chronological order for same-length zero-padded
			// times.
			String orderBy = F_PSTIME + " asc";
			c = db.query(true, tabName, columns, selection, selectArgs, null,
					null, orderBy, null);
		}
		// Null only when the database could not be opened; otherwise an empty list means no
		// matching programmes.
		ArrayList<ProgramDetail> array = null;
		if (c != null) {
			array = getProgramFromDB(c);
		} else {
			db.close();
		}
		return array;
	}

	private ArrayList<ProgramDetail> getProgramFromDB(Cursor c) {
		ArrayList<ProgramDetail> array = new ArrayList<ProgramDetail>();
		while (c.moveToNext()) {
			ProgramDetail d = new ProgramDetail();
			d.setPid(c.getString(c.getColumnIndex(F_PID)));
			d.setPweekday(c.getString(c.getColumnIndex(F_PWEEKDAY)));
			d.setDate(c.getString(c.getColumnIndex(F_DATE)));
			d.setLastupdate(c.getString(c.getColumnIndex(F_LASTUPDATE)));
			String startTime = c.getString(c.getColumnIndex(F_PSTIME));
			String endTime = c.getString(c.getColumnIndex(F_PFTIME));
			d.setPstime(startTime);
			d.setPftime(endTime);
			d.setPn(c.getString(c.getColumnIndex(F_PN)));
			d.setEpgid(c.getString(c.getColumnIndex(F_EPGID)));
			// The cid column is declared as text but is read with getInt, so SQLite converts the
			// stored value to an integer.
			d.setCid(c.getInt(c.getColumnIndex(F_CID)));
			d.setCname(c.getString(c.getColumnIndex(F_CNAME)));
			d.setPtype(c.getString(c.getColumnIndex(F_PTYPE)));
			d.setPrecommend(c.getString(c.getColumnIndex(F_PRECOMMEND)));
			d.setPictype(c.getString(c.getColumnIndex(F_PICTYPE)));
			d.setPicurl(c.getString(c.getColumnIndex(F_PICURL)));
			d.setSpicurl(c.getString(c.getColumnIndex(F_SPICURL)));
			d.setFid(c.getString(c.getColumnIndex(F_FID)));
			d.setFid2(c.getString(c.getColumnIndex(F_FID2)));
			d.setJs(c.getString(c.getColumnIndex(F_JS)));
			array.add(d);
		}

		c.close();
		db.close();
		return array;

	}

	/**
	 * 删除早于指定日期的节目
	 */
	public synchronized void deletePrograms(String date, String tabName) {

		db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		// The table name is placed directly into the SQL text, while the date is bound as a
		// parameter. The comparison is on text, so yyyy-MM-dd values order by calendar date.
		String sql = String.format("delete from %s where %s < ?", tabName,
				F_DATE);
		// There is no catch here: a failed delete is rolled back, the database is closed, and the
		// exception reaches the caller.
		try {
			db.execSQL(sql, new Object[] { date });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}

	}
}
