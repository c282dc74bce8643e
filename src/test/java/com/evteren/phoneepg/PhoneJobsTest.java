/*
 * Drives each job of the phone guide through its activities, service and broadcasts under
 * Robolectric, with StandIns answering as TV and servers. It checks what the user would see: rows,
 * icons, toasts, dialogs and the bookings table. Much state is static and outlives a test
 * (CAEProtocol.LOCAL_HOST, AppointUtil.appointP, LocalIdStatus.ids, EPGWeb.epgUrl, Constant
 * values). setUp resets the address, the bookings and the ids, and some tests change them on
 * purpose to reach failure paths. Asynchronous work is awaited with StandIns.idleUntil under a
 * time limit.
 */
package com.evteren.phoneepg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evteren.phoneepg.adatper.ListProgramPagerAdapter;
import com.evteren.phoneepg.appointment.AppointmentChannelInfo;
import com.evteren.phoneepg.appointment.VDUtil;
import com.evteren.phoneepg.db.DbSQLiter;
import com.evteren.phoneepg.db.network.EPGWeb;
import com.evteren.phoneepg.db.protocal.CAEProtocol;
import com.evteren.phoneepg.paser.ProgramDetail;
import com.evteren.phoneepg.ui.AppointUtil;
import com.evteren.phoneepg.ui.LocalIdStatus;
import com.evteren.phoneepg.update.UpDateUtil;
import com.evteren.phoneepg.util.Constant;

import java.io.File;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * One test for each job of the phone guide, run from its start against the stand-ins of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneJobsTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		StandIns.up();
		// The TV always starts on channel 1 with the same signal source, so icon and channel
		// checks have a known starting point.
		StandIns.tv.setCurrentChannel(1);
		StandIns.tv.setSignalSource(0, 28, 28);
		CAEProtocol.LOCAL_HOST = "127.0.0.1";
		// A fresh list replaces any bookings left by an earlier test before appointDataNotify
		// runs.
		AppointUtil.appointP = new ArrayList<AppointmentChannelInfo>();
		AppointUtil.appointDataNotify();
		// LocalIdStatus.ids is static too and would otherwise carry entries into the next test.
		LocalIdStatus.ids.clear();
		app = RuntimeEnvironment.getApplication();
	}

	static ProgramMenuActivity menu() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.evteren.phoneepg").putExtra("address", "127.0.0.1");
		return Robolectric.buildActivity(ProgramMenuActivity.class, main).setup().get();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static int art(View view, int id) {
		// getCreatedFromResId names the drawable resource an icon came from, so assertions compare
		// R.drawable ids rather than pixels.
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The row of list whose view textId shows text, drawn afresh; null if none. */
	static View row(ListView list, int textId, String text) {
		// getView with no recycled view draws each row afresh, so rows are found even when the
		// list was never laid out; the first match wins.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text.equals(text(row, textId))) {
				return row;
			}
		}
		return null;
	}

	static ListView findList(View view, int textId, String text) {
		// Searches depth first from view: a ListView holding the row wins before its children are
		// searched, and null means there is no such list anywhere.
		if (view instanceof ListView && row((ListView) view, textId, text) != null) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView found = findList(((ViewGroup) view).getChildAt(i), textId, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static ListView waitList(Activity activity, int textId, String text) {
		ListView[] found = new ListView[1];
		// The found list leaves the lambda through a one-element array; the test fails if no such
		// list appears within 20 seconds.
		assertTrue("a list shows " + text, StandIns.idleUntil(
				() -> (found[0] = findList(activity.getWindow().getDecorView(), textId, text)) != null, 20000));
		return found[0];
	}

	static boolean toast(int id) {
		return StandIns.idleUntil(() -> ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(id)), 15000);
	}

	static String day(int plus) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, plus);
		// plus shifts today by whole days, so day(6) is six days on, in the yyyy-MM-dd form the
		// programme table is queried with.
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	static ProgramListActivity week(String cid, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProgramListActivity.class)
				.putExtra("chaName", name).putExtra("cid", Integer.parseInt(cid)).putExtra("address", "127.0.0.1");
		return Robolectric.buildActivity(ProgramListActivity.class, intent).setup().get();
	}

	/** The adapter of the week's day tab, once that day's programmes are shown. */
	static ListView dayList(ProgramListActivity week, int day) {
		ViewPager pager = (ViewPager) week.findViewById(R.id.vp);
		GridView days = (GridView) week.findViewById(R.id.gridview_select);
		// Clicking a day tab loads that day; the page's adapter is waited for until it has rows,
		// then wrapped in a new ListView so row can search it.
		days.performItemClick(null, day, day);
		ListProgramPagerAdapter pages = (ListProgramPagerAdapter) pager.getAdapter();
		assertTrue(StandIns.idleUntil(() -> pages.mAdapter[day] != null && pages.mAdapter[day].getCount() > 0, 20000));
		ListView list = new ListView(week);
		list.setAdapter(pages.mAdapter[day]);
		return list;
	}

	static int bookingsInTable() {
		// Opens the app's database file directly and counts the rows of appoint_list, so bookings
		// are checked where they are stored and not only in memory.
		Cursor c = RuntimeEnvironment.getApplication().openOrCreateDatabase("tvnowDB.db", 0, null)
				.rawQuery("select count(*) from appoint_list", null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void menuTabsListTheirChannelsWithTheProgrammeOnAir() throws Exception {
		ProgramMenuActivity menu = menu();
		ListView cctv = waitList(menu, R.id.channel_name, "CCTV-1");
		assertEquals(4, cctv.getAdapter().getCount());
		// The logo text is filled in after the rows appear, so it is waited for; "2" is what
		// CCTV-2's row shows.
		assertTrue(StandIns.idleUntil(() -> "2".equals(text(row(cctv, R.id.channel_name, "CCTV-2"), R.id.channel_logo)), 10000));
		View row = row(cctv, R.id.channel_name, "CCTV-2");
		// The start time is HH:mm followed by two spaces and the end time is two spaces followed
		// by HH:mm; the progress bar stays within 0 to 100.
		assertTrue(text(row, R.id.start_time).matches("\\d\\d:\\d\\d {2}"));
		assertTrue(text(row, R.id.finsh_time).matches(" {2}\\d\\d:\\d\\d"));
		assertFalse(text(row, R.id.program_name).isEmpty());
		int progress = ((ProgressBar) row.findViewById(R.id.pip_pb)).getProgress();
		assertTrue(progress >= 0 && progress <= 100);

		GridView tabs = (GridView) menu.findViewById(R.id.gridview_select);
		// A tab click and a pager move both change the page; each page's list is found by a
		// channel it must show.
		tabs.performItemClick(null, 1, 1);
		assertEquals(4, waitList(menu, R.id.channel_name, "湖南卫视").getAdapter().getCount());
		ViewPager pager = (ViewPager) menu.findViewById(R.id.vp);
		pager.setCurrentItem(2);
		ListView local = waitList(menu, R.id.channel_name, "北京新闻");
		assertEquals("the TV lacks 北京文艺, and 上海新闻综合 is not local", 1, local.getAdapter().getCount());
		// Changing the signal source and moving away and back makes the local page fetch again;
		// Thread.sleep does not run the main looper, so the count cannot have changed yet.
		StandIns.tv.setSignalSource(2, 28, 28);
		pager.setCurrentItem(1);
		pager.setCurrentItem(2);
		Thread.sleep(1000);
		assertEquals("a refetch changes the rows only on the main thread", 1, local.getAdapter().getCount());
	}

	@Test
	public void menuWithNoProgrammesShowsTheLoadingText() {
		// Nothing listens on port 1, so every programme fetch fails and the menu is left showing
		// its loading text.
		EPGWeb.epgUrl = "http://127.0.0.1:1/ci_service";
		ProgramMenuActivity menu = menu();
		View loading = menu.findViewById(R.id.loading_tv);
		assertTrue(StandIns.idleUntil(() -> loading.getVisibility() == View.VISIBLE, 15000));
	}

	@Test
	public void rowButtonSwitchesTheTvAndTheMenuFollowsTheTv() throws Exception {
		ProgramMenuActivity menu = menu();
		ListView cctv = waitList(menu, R.id.channel_name, "CCTV-2");
		View row = row(cctv, R.id.channel_name, "CCTV-2");
		assertEquals(R.drawable.tvapp_icon_view_nor, art(row, R.id.image_button_operate));
		// The change_ing toast shows at once on the click, while change_suc comes only after the
		// TV answers; CCTV-2 is channel 3 on the TV.
		row.findViewById(R.id.image_button_operate).performClick();
		assertTrue(ShadowToast.showedToast(app.getString(R.string.change_ing)));
		assertTrue(toast(R.string.change_suc));
		assertEquals(3, CAEProtocol.getCurrentChannel());
		assertEquals(R.drawable.tvapp_icon_view_sel, art(row(cctv, R.id.channel_name, "CCTV-2"), R.id.image_button_operate));

		// A channel change made on the TV side alone must reach the menu, which marks CCTV-5's row
		// as current within 10 seconds.
		StandIns.tv.setCurrentChannel(6);
		assertTrue(StandIns.idleUntil(() -> art(row(cctv, R.id.channel_name, "CCTV-5"),
				R.id.image_button_operate) == R.drawable.tvapp_icon_view_sel, 10000));
	}

	@Test
	public void channelAreaOpensTheWeekWhichIsFetchedOnceAndThenReadFromTheTable() throws Exception {
		ProgramMenuActivity menu = menu();
		ListView cctv = waitList(menu, R.id.channel_name, "CCTV-5");
		row(cctv, R.id.channel_name, "CCTV-5").findViewById(R.id.channel_click).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(ProgramListActivity.class.getName(), intent.getComponent().getClassName());
		ProgramListActivity week = Robolectric.buildActivity(ProgramListActivity.class, intent).setup().get();
		ListProgramPagerAdapter pages = (ListProgramPagerAdapter) ((ViewPager) week.findViewById(R.id.vp)).getAdapter();
		assertTrue(StandIns.idleUntil(() -> pages.mAdapter[0] != null, 5000));
		int before = pages.mAdapter[0].getCount();
		Thread.sleep(1000);
		assertEquals("the day's rows change only on the main thread", before, pages.mAdapter[0].getCount());
		assertEquals(7, ((GridView) week.findViewById(R.id.gridview_select)).getAdapter().getCount());
		waitList(week, R.id.text_program_name, "天下足球");

		DbSQLiter db = new DbSQLiter();
		db.getInstance(week);
		// The whole week was stored during the first load, so six programmes for channel "6" on
		// the seventh day are already in the table.
		assertEquals(6, db.findProgramByDate("6", day(6), "same_channel_program").size());
		// With the server unreachable, day 1 still shows six rows, so they come from the table and
		// not the network.
		EPGWeb.epgUrl = "http://127.0.0.1:1/ci_service";
		assertEquals(6, dayList(week, 1).getCount());
	}

	@Test
	public void weekRowsBookAndCancelOnTheTv() throws Exception {
		ListView tomorrow = dayList(week("44", "江苏卫视"), 1);
		View row = row(tomorrow, R.id.text_program_name, "非诚勿扰");
		assertEquals(R.drawable.tvapp_icon_time_1_nor, art(row, R.id.image_button_operate));
		// The first click books on the TV and stores the booking both in memory and in the table.
		row.findViewById(R.id.image_button_operate).performClick();
		assertTrue(toast(R.string.yu_yue_suc));
		assertEquals(1, AppointUtil.appointP.size());
		assertEquals(1, bookingsInTable());
		// The same row view, drawn before the booking, is clicked again; the booking already
		// exists, so the answer is yu_yue_already and not a second booking.
		row.findViewById(R.id.image_button_operate).performClick();
		assertTrue(toast(R.string.yu_yue_already));

		// A row drawn afresh shows the booked icon, and its click cancels on the TV as well as in
		// the in-memory list.
		View booked = row(tomorrow, R.id.text_program_name, "非诚勿扰");
		assertEquals(R.drawable.tvapp_icon_time_1_sel, art(booked, R.id.image_button_operate));
		booked.findViewById(R.id.image_button_operate).performClick();
		assertTrue(toast(R.string.q_yu_yue_suc));
		assertTrue(AppointUtil.appointP.isEmpty());
		assertTrue(VDUtil.getAppointmentProgramList().isEmpty());
	}

	@Test
	public void bookingFailsWhenTheTvRefusesAndIsRefusedForAChannelTheTvLacks() throws Exception {
		// The TV has no 北京文艺, so the booking is refused before anything is stored.
		View row = row(dayList(week("593", "北京文艺"), 1), R.id.text_program_name, "戏曲精选");
		row.findViewById(R.id.image_button_operate).performClick();
		assertTrue(toast(R.string.tv_no_channel));
		assertTrue(AppointUtil.appointP.isEmpty());

		// This row is drawn while the TV address is still loopback; only the booking click goes to
		// 127.0.0.2.
		View other = row(dayList(week("43", "浙江卫视"), 1), R.id.text_program_name, "奔跑吧");
		// Each of the three ports gets its own fixed reply, and the booking must fail against
		// them; the servers close when the try block ends, and the next setUp restores the
		// address.
		try (FakeTv refusing = new FakeTv("127.0.0.2", (port, request) -> port == 7888
				? FakeTv.framed(ByteOrder.LITTLE_ENDIAN, 40017, 4001700, 0, 0, 0, 28, 0, 28)
				: port == 7204 ? FakeTv.framed(ByteOrder.BIG_ENDIAN, 40085, 4008500, 0, (short) 23)
						: new byte[] { 0, 15, 66, 67, 0, 0, 0, 7 }, 7204, 7888, 29808)) {
			CAEProtocol.LOCAL_HOST = "127.0.0.2";
			other.findViewById(R.id.image_button_operate).performClick();
			assertTrue(toast(R.string.yu_yue_fail));
		}
		assertTrue(AppointUtil.appointP.isEmpty());
	}

	@Test
	public void programmeAreaOpensTheDetailsWithActorsPictureAndOtherAirings() throws Exception {
		ProgramMenuActivity menu = menu();
		ListView cctv = waitList(menu, R.id.channel_name, "CCTV-1");
		View row = row(cctv, R.id.channel_name, "CCTV-1");
		String name = text(row, R.id.program_name);
		row.findViewById(R.id.program_click).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		ProgramDetailsActivity details = Robolectric.buildActivity(ProgramDetailsActivity.class, intent).setup().get();
		ListView airings = (ListView) details.findViewById(R.id.tab_list);
		assertTrue(StandIns.idleUntil(() -> airings.getAdapter() != null && airings.getAdapter().getCount() > 0, 20000));
		assertTrue(StandIns.idleUntil(() -> ((ImageView) details.findViewById(R.id.image_program_pic))
				.getDrawable() instanceof BitmapDrawable, 10000));
		assertEquals(name, text(details.getWindow().getDecorView(), R.id.text_program_name));
		assertTrue(text(details.getWindow().getDecorView(), R.id.text_program_start_time).startsWith("播出时间："));
		String actors = "";
		// The expected cast comes from StandIns.DATA: on a "show" line, field 3 is the programme
		// name and field 5 its comma-separated actors; the limit of -1 keeps trailing empty
		// fields.
		for (String line : Files.readAllLines(StandIns.DATA)) {
			String[] f = line.split("\\|", -1);
			if (f[0].equals("show") && f[3].equals(name)) {
				actors = f[5];
			}
		}
		String shown = text(details.getWindow().getDecorView(), R.id.text_program_actor);
		// Only the first shown word is compared: the first actor, or actor_no when the line lists
		// none.
		assertEquals(actors.isEmpty() ? app.getString(R.string.actor_no) : actors.split(",")[0], shown.split(" +")[0]);
		int later = -1, started = -1;
		for (int i = 0; i < airings.getAdapter().getCount(); i++) {
			// Airings still to come start with a weekday "周"; any other row is one already
			// started.
			if (text(airings.getAdapter().getView(i, null, airings), R.id.start_time).startsWith("周")) {
				later = i;
			} else {
				started = i;
			}
		}
		assertTrue("later airings show their weekday", later >= 0);
		// A later airing's row is passed back as the recycled view for a started airing, so the
		// end time must be visible on a reused view and not only on a new one.
		View recycled = airings.getAdapter().getView(later, null, airings);
		assertEquals("a row drawn again for a started airing shows its end", View.VISIBLE,
				airings.getAdapter().getView(started, recycled, airings).findViewById(R.id.finsh_time).getVisibility());

		airings.performItemClick(null, 0, 0);
		Intent week = shadowOf(details).getNextStartedActivity();
		assertEquals(ProgramListActivity.class.getName(), week.getComponent().getClassName());
		assertTrue(week.getIntExtra("cid", 0) > 0);
	}

	@Test
	public void titleButtonOpensMyBookingsWhichListCancelAndRetry() throws Exception {
		// The last airing of channel "81" is booked straight through VDUtil before any screen
		// opens, so the bookings screen must read it back.
		ArrayList<ProgramDetail> days = EPGWeb.getProgramList(app, "81");
		ProgramDetail program = days.get(days.size() - 1);
		assertEquals(1, VDUtil.appointmentProgram("81", program.getCname(), program, 0));

		ProgramMenuActivity menu = menu();
		menu.findViewById(R.id.title_right).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(YuyueActivity.class.getName(), intent.getComponent().getClassName());
		YuyueActivity bookings = Robolectric.buildActivity(YuyueActivity.class, intent).setup().get();
		ListView list = waitList(bookings, R.id.text_program_name, program.getPn());
		View row = row(list, R.id.text_program_name, program.getPn());
		// The booking time reads as a weekday, two spaces, then the start and end times as HH:mm.
		assertTrue(text(row, R.id.text_program_time).matches("周. {2}\\d\\d:\\d\\d - \\d\\d:\\d\\d"));
		// The local id text fills in after the row appears, so it is polled; for this booking it
		// shows "24".
		assertTrue(StandIns.idleUntil(() -> "24".equals(text(row(list, R.id.text_program_name, program.getPn()),
				R.id.text_channel_local_id)), 10000));
		row.findViewById(R.id.image_button_operate).performClick();
		assertTrue(StandIns.idleUntil(() -> ShadowToast.showedToast("取消预约"), 10000));
		assertTrue(VDUtil.getAppointmentProgramList().isEmpty());

		// A second screen built after the cancel finds nothing and shows server_no_data in its
		// loading text.
		YuyueActivity empty = Robolectric.buildActivity(YuyueActivity.class, intent).setup().get();
		assertTrue(StandIns.idleUntil(() -> app.getString(R.string.server_no_data)
				.equals(text(empty.getWindow().getDecorView(), R.id.loading_tv)), 10000));

		try (FakeTv garbled = new FakeTv("127.0.0.2", (port, request) -> new byte[] { 0, 15, 66, 71, 0, 0, 0, 0, 0, 0, 0, 3,
				'{', '{', '{' }, 29808)) {
			CAEProtocol.LOCAL_HOST = "127.0.0.2";
			YuyueActivity failing = Robolectric.buildActivity(YuyueActivity.class, intent).setup().get();
			ImageView retry = (ImageView) failing.findViewById(R.id.title_right);
			assertTrue(StandIns.idleUntil(() -> retry.getVisibility() == View.VISIBLE, 10000));
			assertEquals(R.drawable.tvapp_icon_progress, shadowOf(retry.getDrawable()).getCreatedFromResId());
			// The address returns to loopback and the booking is made again, so the retry click
			// finds it.
			CAEProtocol.LOCAL_HOST = "127.0.0.1";
			assertEquals(1, VDUtil.appointmentProgram("81", program.getCname(), program, 0));
			retry.performClick();
			waitList(failing, R.id.text_program_name, program.getPn());
		}
		// Cancelled at the end so that no booking is left on the TV for other tests.
		VDUtil.cancelProgramAppointment(program);
	}

	@Test
	public void reminderToastsABookingThatStartsThisMinuteAndDropsIt() throws Exception {
		// In the last 5 seconds of a minute, the test waits into the next minute, so the start
		// time below stays the current minute while the service runs.
		if (Calendar.getInstance().get(Calendar.SECOND) > 55) {
			Thread.sleep(6000);
		}
		AppointmentChannelInfo soon = new AppointmentChannelInfo();
		soon.setChannelId("1");
		soon.setChannelName("CCTV-1");
		soon.setProgramId("reminded");
		soon.setProgramName("焦点访谈");
		// The start is this minute at second 00 and the end is far off, so the service sees a
		// booking that starts now.
		soon.setStartTime(new SimpleDateFormat("yyyyMMddHHmm").format(new Date()) + "00");
		soon.setEndTime("20991231000000");
		AppointUtil.appointP.add(soon);
		DbSQLiter db = new DbSQLiter();
		db.getInstance(app);
		db.addAppoints(AppointUtil.appointP);

		// Starting AppointServer with a command runs the check; the reminder then drops the
		// booking from memory and from the table.
		Robolectric.buildService(AppointServer.class).create().startCommand(0, 1);
		assertTrue(StandIns.idleUntil(() -> ShadowToast.showedToast("您预约的焦点访谈要播放了"), 10000));
		assertTrue(AppointUtil.appointP.isEmpty());
		assertEquals(0, bookingsInTable());
	}

	@Test
	public void broadcastsSetTheTvAddressAndSwitchChannels() throws Exception {
		CAEProtocol.LOCAL_HOST = null;
		app.sendBroadcast(new Intent("com.topx.devonline").putExtra("ip", "127.0.0.1"));
		StandIns.idleUntil(() -> false, 300);
		assertEquals("127.0.0.1", CAEProtocol.LOCAL_HOST);

		// With noShowToast, the change_ing toast still shows and the channel changes, but
		// change_suc must not appear within 3 more seconds.
		app.sendBroadcast(new Intent("com.topx.changechannel2").putExtra("countryCid", "6")
				.putExtra("noShowToast", "noShowToast").putExtra("address", "127.0.0.1"));
		assertTrue(StandIns.idleUntil(() -> ShadowToast.showedToast(app.getString(R.string.change_ing)), 5000));
		assertTrue(StandIns.idleUntil(() -> CAEProtocol.getCurrentChannel() == 6, 10000));
		StandIns.idleUntil(() -> false, 3000);
		assertFalse(ShadowToast.showedToast(app.getString(R.string.change_suc)));

		app.sendBroadcast(new Intent("com.topx.changechannel2").putExtra("countryCid", "3").putExtra("address", "127.0.0.1"));
		assertTrue(toast(R.string.change_suc));
		assertEquals(3, CAEProtocol.getCurrentChannel());
	}

	@Test
	public void newerVersionOffersTheUpdateAndDownloadsItForTheInstaller() throws Exception {
		ProgramMenuActivity menu = menu();
		// The menu checks for an update on start, and the offer dialog appears without any click.
		assertTrue(StandIns.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.app_name) + " " + app.getString(R.string.find_apk), shadowOf(offer).getTitle());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(StandIns.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog, 5000));
		Intent[] install = new Intent[1];
		// Accepting downloads the package behind a ProgressDialog, then starts the installer with
		// a view intent for the saved, non-empty file.
		assertTrue(StandIns.idleUntil(() -> (install[0] = shadowOf(menu).getNextStartedActivity()) != null, 15000));
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertTrue(new File(install[0].getData().getPath()).length() > 0);

		ShadowAlertDialog.reset();
		UpDateUtil.checkUpDateInfo(menu);
		assertTrue(StandIns.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000));
		// Port 1 refuses the download, so the progress dialog closes and no installer starts.
		Constant.downLoadUrl = "http://127.0.0.1:1/ci_service?serviceno=7010";
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(StandIns.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 15000));
		assertNull("a failed download reaches no installer", shadowOf(menu).getNextStartedActivity());

		ShadowAlertDialog.reset();
		// With versionCode raised to 2, the check shows no dialog within 2 seconds.
		Constant.pinfo.versionCode = 2;
		UpDateUtil.checkUpDateInfo(menu);
		StandIns.idleUntil(() -> false, 2000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void operationActivityOpensAndFinishes() {
		assertTrue(Robolectric.buildActivity(OperationActivity.class).setup().get().isFinishing());
	}
}
