/*
 * Checks, under Robolectric, the rules behind the phone guide's booking marks, time arithmetic,
 * XML parsers, SQLite tables, TV requests, local channel numbers and tab adapter. Every test
 * starts from setUp, which brings up StandIns and resets the static state the tests share: the
 * TV's signal source, CAEProtocol.LOCAL_HOST, the AppointUtil booking list and Constant.platform.
 * The helpers airing and at build ProgramDetail values, either relative to the current clock or
 * from fixed strings. Because of airing, several checks adapt to the hour the suite runs at. A
 * test that changes a static field either restores it or leaves that to the next setUp.
 */
package com.evteren.phoneepg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evteren.phoneepg.adatper.SelectTabAdapter;
import com.evteren.phoneepg.appointment.AppointmentChannelInfo;
import com.evteren.phoneepg.appointment.VDUtil;
import com.evteren.phoneepg.db.DbSQLiter;
import com.evteren.phoneepg.db.protocal.CAEProtocol;
import com.evteren.phoneepg.db.protocal.LocChannel;
import com.evteren.phoneepg.db.protocal.SocketPackage;
import com.evteren.phoneepg.model.GridPager;
import com.evteren.phoneepg.model.WeekTime;
import com.evteren.phoneepg.paser.ActorsPaser;
import com.evteren.phoneepg.paser.ProgramDetail;
import com.evteren.phoneepg.paser.ProgramPaser;
import com.evteren.phoneepg.paser.UpdateInfoPaser;
import com.evteren.phoneepg.ui.AppointUtil;
import com.evteren.phoneepg.ui.LocalIdStatus;
import com.evteren.phoneepg.util.Constant;
import com.evteren.phoneepg.util.TimeUtil;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules that the phone guide's jobs rest on, related cases grouped.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneRulesTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		// StandIns.up must come first, because StandIns.tv stays null until the first call creates
		// it.
		StandIns.up();
		StandIns.tv.setSignalSource(0, 28, 28);
		CAEProtocol.LOCAL_HOST = "127.0.0.1";
		// AppointUtil.appointP is static, so bookings made in one test would still count as booked
		// in the next. appointDataNotify follows the reset, the same order the booking test keeps
		// after adding a booking.
		AppointUtil.appointP = new ArrayList<AppointmentChannelInfo>();
		AppointUtil.appointDataNotify();
		// Cleared here because the TV-request test sets a platform string, and the channel-change
		// result differs while it is set.
		Constant.platform = null;
		app = RuntimeEnvironment.getApplication();
	}

	/** A programme on channel cid starting minutes from now (China time) and lasting length minutes. */
	static ProgramDetail airing(int cid, String pid, int minutes, int length) {
		// Start is now plus minutes and end is start plus length, both from one Calendar. Seconds
		// are written as 00, so a programme at 20:07:43 with length 30 becomes 20:07:00 to
		// 20:37:00. The date comes from the start alone, so a span that crosses midnight gets an
		// end time earlier than its start time.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, minutes);
		Date start = c.getTime();
		c.add(Calendar.MINUTE, length);
		ProgramDetail p = new ProgramDetail();
		p.setCid(cid);
		p.setPid(pid);
		p.setPn("节目" + pid);
		p.setCname("频道" + cid);
		p.setDate(new SimpleDateFormat("yyyy-MM-dd").format(start));
		p.setPstime(new SimpleDateFormat("HH:mm:00").format(start));
		p.setPftime(new SimpleDateFormat("HH:mm:00").format(c.getTime()));
		p.setPweekday("1");
		return p;
	}

	/**
	 * Builds a programme holding only a date and start and end strings, for checks that need fixed
	 * times rather than times relative to the clock.
	 */
	static ProgramDetail at(String date, String start, String end) {
		ProgramDetail p = new ProgramDetail();
		p.setDate(date);
		p.setPstime(start);
		p.setPftime(end);
		return p;
	}

	@Test
	public void bookingStateFollowsTheTimeWindowTheBookingsAndTheTvAddress() {
		// The TV and the application both report channel 5, so "5" is the channel being watched
		// and "6" is another.
		StandIns.tv.setCurrentChannel(5);
		((EpgApplication) app).setCurrentChannelID(5);
		ProgramDetail later = airing(5, "later", 120, 30);
		ProgramDetail past = airing(5, "past", -300, 30);
		ProgramDetail now = airing(5, "now", -5, 30);
		// This programme started five minutes ago and ends 25 minutes on. If that crosses
		// midnight, its end string sorts before its start and the on-air checks are skipped, since
		// the HH:mm:00 strings compare in time order only within one day.
		if (now.getPftime().compareTo(now.getPstime()) > 0) {
			// On air on the watched channel gives ITEM_TV_BLUE; the same programme asked about for
			// channel 6 gives ITEM_TV_GRAY.
			assertEquals(AppointUtil.ITEM_TV_BLUE, AppointUtil.appointIsShow(app, now, "5"));
			assertEquals(AppointUtil.ITEM_TV_GRAY, AppointUtil.appointIsShow(app, now, "6"));
		}
		// Two hours ahead and not booked gives ITEM_GRAY. Once changeToAppoint's record is in
		// appointP and appointDataNotify has run, the same question gives ITEM_BLUE. A programme
		// that ended hours ago gives ITEM_OLD.
		assertEquals(AppointUtil.ITEM_GRAY, AppointUtil.appointIsShow(app, later, "5"));
		AppointUtil.appointP.add(AppointUtil.changeToAppoint(later));
		AppointUtil.appointDataNotify();
		assertEquals(AppointUtil.ITEM_BLUE, AppointUtil.appointIsShow(app, later, "5"));
		assertEquals(AppointUtil.ITEM_OLD, AppointUtil.appointIsShow(app, past, "5"));

		// With LOCAL_HOST set to a name instead of loopback, even the booked future programme
		// reads ITEM_OLD and the TV status reads ITEM_TV_OLD. A null host also gives ITEM_TV_OLD,
		// and setUp restores loopback for the next test.
		CAEProtocol.LOCAL_HOST = "tv.local";
		assertEquals(AppointUtil.ITEM_OLD, AppointUtil.appointIsShow(app, later, "5"));
		assertEquals(AppointUtil.ITEM_TV_OLD, AppointUtil.tvStatus(app, "5"));
		CAEProtocol.LOCAL_HOST = null;
		assertEquals(AppointUtil.ITEM_TV_OLD, AppointUtil.tvStatus(app, "5"));

		// IPisCorrect needs four dotted parts, each at most 255: 254 passes, 256 fails, and an
		// address of three parts fails.
		assertTrue(AppointUtil.IPisCorrect("192.168.1.254"));
		assertFalse(AppointUtil.IPisCorrect("192.168.1.256"));
		assertFalse(AppointUtil.IPisCorrect("192.168.1"));
	}

	@Test
	public void timeUtilLengthsFiltersAndDates() {
		// Lengths are in minutes, so 20:00 to 21:30 gives 90. An end before the start is taken as
		// the next day, so 23:00 to 01:00 gives two hours, and the range accepts a result one
		// minute short.
		assertEquals(90, TimeUtil.getProgramTimeLength(at("2026-01-01", "20:00:00", "21:30:00")));
		int acrossMidnight = TimeUtil.getProgramTimeLength(at("2026-01-01", "23:00:00", "01:00:00"));
		assertTrue(acrossMidnight >= 119 && acrossMidnight <= 120);

		// One programme ended 90 minutes ago and the other starts a day ahead. filterByTime drops
		// the first and returns a list equal to just the second.
		ProgramDetail ended = airing(1, "ended", -120, 30);
		ProgramDetail coming = airing(1, "coming", 24 * 60, 30);
		List<ProgramDetail> kept = TimeUtil.filterByTime(new ArrayList<ProgramDetail>(Arrays.asList(ended, coming)));
		assertEquals(Arrays.asList(coming), kept);

		// getDateTime reads a 14-digit yyyyMMddHHmmss string and its time is HH:mm, so 193000
		// becomes 19:30. getWeek takes the application and gives the Chinese weekday name. Asking
		// twice on one WeekTime must give the same name, and a string four days later gives
		// Sunday's name.
		assertEquals("19:30", TimeUtil.getDateTime("20261216193000").getTime());
		WeekTime wednesday = TimeUtil.getDateTime("20261216193000");
		assertEquals("周三", wednesday.getWeek(app));
		assertEquals("a day's name asked for again", "周三", wednesday.getWeek(app));
		assertEquals("周日", TimeUtil.getDateTime("20261220080000").getWeek(app));
	}

	/**
	 * Wraps XML text as UTF-8 bytes, the stream the parsers take.
	 */
	static ByteArrayInputStream xml(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void parsersOnBrokenAnswers() {
		// good lacks the closing </programs>. Adding that tag gives a whole document with one
		// programme of cid 6. Adding the start of a second programme instead gives a document cut
		// off inside a tag.
		String good = "<programs><program><pid>a</pid><cid>6</cid><pn>体育新闻</pn></program>";
		assertEquals(1, new ProgramPaser(xml(good + "</programs>")).getContent().size());
		assertEquals(6, new ProgramPaser(xml(good + "</programs>")).getContent().get(0).getCid());
		assertNull("a cid that is no number drops the list", new ProgramPaser(xml(
				"<programs><program><cid>CCTV</cid></program></programs>")).getContent());
		assertNull("a cut-off answer drops the list", new ProgramPaser(xml(good + "<program><pid>b")).getContent());

		// Unlike ProgramPaser, ActorsPaser returns what it read before a cut-off answer (here one
		// star) rather than null.
		List<?> actors = new ActorsPaser(xml("<stars><starItem><starName>撒贝宁</starName></starItem><starItem><starName>"))
				.getContent();
		assertEquals("actors read before the fault stay", 1, actors.size());
		// UpdateInfoPaser returns null when the document breaks off, and keeps is_down as the text
		// "true" when the document is whole.
		assertNull(new UpdateInfoPaser(xml("<haier><is_down>true</is_down><desc>")).getContent());
		assertEquals("true", new UpdateInfoPaser(xml("<haier><is_down>true</is_down></haier>")).getContent().getIsDown());
	}

	@Test
	public void tableReplacesByChannelFiltersTodayMatchesTheMinuteAndDeletesOldDays() throws Exception {
		// Every table call below comes after getInstance has been given the application.
		DbSQLiter db = new DbSQLiter();
		db.getInstance(app);
		String today = TimeUtil.getCurrentDate("yyyy-MM-dd");
		// On channel 7, one programme ended 150 minutes ago and one starts in an hour.
		ProgramDetail ended = airing(7, "ended", -180, 30);
		ProgramDetail coming = airing(7, "coming", 60, 30);
		// Near midnight either programme can fall on another date. Both are then moved onto today
		// at the first and last seconds of the day, so one is still over and one still to come.
		if (!ended.getDate().equals(today) || !coming.getDate().equals(today)) {
			ended.setDate(today);
			ended.setPstime("00:00:00");
			ended.setPftime("00:00:01");
			coming.setDate(today);
			coming.setPstime("23:59:58");
			coming.setPftime("23:59:59");
		}
		// findProgramByDate returns only today's programmes that have not ended, so of the two
		// rows just "coming" comes back.
		db.addPrograms(new ArrayList<ProgramDetail>(Arrays.asList(ended, coming)), "programs");
		List<ProgramDetail> shown = db.findProgramByDate("7", today, "programs");
		assertEquals(1, shown.size());
		assertEquals("coming", shown.get(0).getPid());
		// Adding a list for channel 7 again replaces that channel's rows, so afterwards the single
		// row is "only" rather than both "coming" and "only".
		ProgramDetail only = at(today, coming.getPstime(), coming.getPftime());
		only.setCid(7);
		only.setPid("only");
		db.addPrograms(new ArrayList<ProgramDetail>(Arrays.asList(only)), "programs");
		assertEquals("only", db.findProgramByDate("7", today, "programs").get(0).getPid());
		assertEquals(1, db.findProgramByDate("7", today, "programs").size());

		// deletePrograms with today's date removes rows from earlier days, so the old row on
		// channel 8 is gone afterwards.
		ProgramDetail old = at("2000-01-01", "10:00:00", "11:00:00");
		old.setCid(8);
		db.addPrograms(new ArrayList<ProgramDetail>(Arrays.asList(old)), "programs");
		db.deletePrograms(today, "programs");
		assertTrue(db.findProgramByDate("8", "2000-01-01", "programs").isEmpty());

		// findAppoint matches start times to the current minute. When fewer than five seconds of
		// the minute remain, the test waits six seconds, so building the records and asking happen
		// within one minute.
		if (Calendar.getInstance().get(Calendar.SECOND) > 55) {
			Thread.sleep(6000);
		}
		AppointmentChannelInfo thisMinute = new AppointmentChannelInfo();
		thisMinute.setProgramId("m");
		// Start times are yyyyMMddHHmm followed by "00". The second record lies two minutes ahead,
		// so with only it stored findAppoint returns null. Once the current-minute record is
		// added, findAppoint returns "m".
		thisMinute.setStartTime(new SimpleDateFormat("yyyyMMddHHmm").format(new Date()) + "00");
		AppointmentChannelInfo nextMinute = new AppointmentChannelInfo();
		nextMinute.setProgramId("n");
		nextMinute.setStartTime(new SimpleDateFormat("yyyyMMddHHmm").format(new Date(System.currentTimeMillis() + 120000)) + "00");
		db.addAppoints(Arrays.asList(nextMinute));
		assertNull(db.findAppoint());
		db.addAppoints(Arrays.asList(nextMinute, thisMinute));
		assertEquals("m", db.findAppoint().getProgramId());
	}

	@Test
	public void vdRequestsAgainstTheTv() throws Exception {
		// The programme starts a day from now, so the booking lies in the future. Booking it gives
		// 1 and booking it a second time gives 0. The TV then lists one booking whose start time
		// is the date and start time with dashes and colons removed, 14 digits.
		ProgramDetail p = airing(46, "vd-test", 60 * 24, 45);
		assertEquals(1, VDUtil.appointmentProgram("46", "湖南卫视", p, 0));
		assertEquals(0, VDUtil.appointmentProgram("46", "湖南卫视", p, 0));
		List<AppointmentChannelInfo> list = VDUtil.getAppointmentProgramList();
		assertEquals(1, list.size());
		assertEquals(p.getDate().replace("-", "") + p.getPstime().replace(":", ""), list.get(0).getStartTime());
		assertEquals("湖南卫视", list.get(0).getChannelName());
		// Cancelling gives 1 while the programme is booked and 0 once the booking is gone.
		assertEquals(1, VDUtil.cancelProgramAppointment(p));
		assertEquals(0, VDUtil.cancelProgramAppointment(p));

		// The exact result codes are pinned: one value for channel 593, and another for channel 46
		// while Constant.platform is set. With no platform, the change returns 1 and
		// getCurrentChannel reads 46 back.
		assertEquals(100016, VDUtil.notifyToChangeChannel(593));
		Constant.platform = "mstar6a818";
		assertEquals(100015, VDUtil.notifyToChangeChannel(46));
		Constant.platform = null;
		assertEquals(1, VDUtil.notifyToChangeChannel(46));
		assertEquals(46, CAEProtocol.getCurrentChannel());
	}

	@Test
	public void tvChannelListIsReadWholeWhenItArrivesInPieces() throws Exception {
		// The reply is big-endian, as ByteBuffer writes by default, and totals 16 + 6 + 136 = 158
		// bytes. It opens with four header ints; the fourth, 142, is the count of bytes after
		// those 16. Then comes an int and a short equal to the two entries that follow. Each entry
		// is a short id, a name zero-padded to 64 bytes and a short local number, 68 bytes in all.
		ByteBuffer reply = ByteBuffer.allocate(16 + 6 + 2 * 68);
		reply.putInt(40065).putInt(1).putInt(0).putInt(6 + 2 * 68).putInt(4006500).putShort((short) 2);
		reply.putShort((short) 1).put(Arrays.copyOf("CCTV-1".getBytes(StandardCharsets.UTF_8), 64)).putShort((short) 11);
		reply.putShort((short) 46).put(Arrays.copyOf("湖南卫视".getBytes(StandardCharsets.UTF_8), 64)).putShort((short) 12);
		// The server listens on a free loopback port with a backlog of one.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket s = server.accept()) {
					OutputStream out = s.getOutputStream();
					// Only the first 40 bytes go out, which stops 16 bytes into the first entry's
					// name. The rest follows 300 ms later, so getTvChannelsFromCae must keep
					// reading until the whole length has arrived in order to return both entries.
					out.write(reply.array(), 0, 40);
					out.flush();
					Thread.sleep(300);
					out.write(reply.array(), 40, reply.capacity() - 40);
				} catch (Exception e) {
				}
			}).start();
			SocketPackage tv = new SocketPackage();
			// createShortSocket must succeed on this SocketPackage before the channel list is
			// asked for.
			assertTrue(tv.createShortSocket("127.0.0.1", server.getLocalPort()));
			List<LocChannel> channels = tv.getTvChannelsFromCae();
			assertEquals(11, channels.get(0).LocalNum);
			assertEquals("湖南卫视", channels.get(1).cname);
			assertEquals(12, channels.get(1).LocalNum);
		}
	}

	@Test
	public void localNumbersDependOnTheSignalSource() {
		ArrayList<ProgramDetail> channels = new ArrayList<ProgramDetail>();
		for (int cid : new int[] { 1, 3, 593 }) {
			channels.add(airing(cid, "c" + cid, 0, 10));
		}
		// getCid keeps the channels that have a local number on the current source. Under sources
		// 0 and 4 only channel 3 is kept; under source 2 none is.
		StandIns.tv.setSignalSource(0, 28, 28);
		List<ProgramDetail> dtv = LocalIdStatus.getCid(channels);
		assertEquals("numbers above 1 only: CCTV-2 is 2, CCTV-1 is 1, 593 is absent", 1, dtv.size());
		assertEquals(3, dtv.get(0).getCid());
		StandIns.tv.setSignalSource(4, 28, 28);
		assertEquals(1, LocalIdStatus.getCid(channels).size());
		StandIns.tv.setSignalSource(2, 28, 28);
		assertTrue("an HDMI source has no local numbers", LocalIdStatus.getCid(channels).isEmpty());
		// getCidbySource fills the static map LocalIdStatus.ids, keyed by cid as text; under
		// source 2, channel 3 maps to "0".
		LocalIdStatus.getCidbySource(channels);
		assertEquals("0", LocalIdStatus.ids.get("3"));
	}

	@Test
	public void tabMarkerShowsOnlyOnTheSelectedLoadedTabAndIgnoresBadIndexes() {
		ArrayList<GridPager> tabs = new ArrayList<GridPager>();
		for (String name : new String[] { "央视", "卫视", "地方" }) {
			GridPager g = new GridPager();
			g.navigation = name;
			tabs.add(g);
		}
		SelectTabAdapter adapter = new SelectTabAdapter(app, tabs);
		FrameLayout parent = new FrameLayout(app);
		// Selections of 3 and -1 lie outside the three tabs and leave the selection at 1.
		adapter.setSelection(1);
		adapter.setSelection(3);
		adapter.setSelection(-1);
		// The marker shows only where the bottomShow position equals the selected tab. With 3 it
		// stays hidden on tab 1; with 1 it shows on tab 1 but not on tab 0. setDownload(1) then
		// hides it again.
		adapter.setBottomShow(3);
		assertEquals(View.INVISIBLE, marker(adapter, 1, parent));
		adapter.setBottomShow(1);
		assertEquals(View.VISIBLE, marker(adapter, 1, parent));
		assertEquals(View.INVISIBLE, marker(adapter, 0, parent));
		adapter.setDownload(1);
		assertEquals(View.INVISIBLE, marker(adapter, 1, parent));
	}

	static int marker(SelectTabAdapter adapter, int position, FrameLayout parent) {
		// Builds a fresh row for position, with no view to reuse, and reports the visibility of
		// its type_select image.
		return ((ImageView) adapter.getView(position, null, parent).findViewById(R.id.type_select)).getVisibility();
	}
}
