/*
 * Runs OpenLiveEPGForLauncher against the GuideServer and TvStandIn brought up by StandIns. The
 * tests cover the sample activity, the channel-list and picture cycle with pause, resume and stop,
 * posters and TV calls. They then cover the time and state rules and the refetch of a cut-off
 * programme list. Recorder gathers what the library delivers, and StandIns.idleUntil turns those
 * asynchronous deliveries into waits with deadlines. setUp puts the TV on channel 1 with signal
 * source 0, 28, 28 before each test; two tests run their own HttpServer to shape the guide's
 * answers.
 */
package com.evteren.pip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.evteren.phoneepg.R;
import com.evteren.phoneepg.StandIns;
import com.evteren.pip.data.ChannelInfo;
import com.evteren.pip.data.PosterInfo;
import com.evteren.pip.data.ProgramInfo;
import com.evteren.pip.others.EPGNet;
import com.evteren.pip.others.Program;
import com.evteren.pip.others.ProgramManager;
import com.evteren.pip.others.ProgramState;
import com.evteren.phoneepg.util.TimeUtil;
import com.evteren.test.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * One test for each job of the launcher library, run against the stand-ins of stubs/, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherJobsTest {
	private Application app;

	/** Records what the library hands its listener. */
	static class Recorder implements OnWorkEventListener {
		/**
		 * Synchronized because the listener may add entries while the test reads between looper
		 * steps; readers take a toArray snapshot before iterating.
		 */
		final List<List<String>> lists = Collections.synchronizedList(new ArrayList<List<String>>());
		final List<Object[]> pictures = Collections.synchronizedList(new ArrayList<Object[]>());

		/**
		 * Keeps only the channel ids of each delivered list, in order, so whole lists compare with
		 * assertEquals.
		 */
		public void onLoadChannelListFinished(ArrayList<ChannelInfo> list) {
			List<String> ids = new ArrayList<String>();
			for (ChannelInfo c : list) {
				ids.add(c.getChannelID());
			}
			lists.add(ids);
		}

		public void onChannelPictureUpdated(int index, String cid, Bitmap pic, ProgramInfo info) {
			// Each event is stored as index, cid, bitmap and programme info, the positions the
			// tests index into.
			pictures.add(new Object[] { index, cid, pic, info });
		}
	}

	@Before
	public void setUp() throws Exception {
		StandIns.up();
		StandIns.tv.setCurrentChannel(1);
		StandIns.tv.setSignalSource(0, 28, 28);
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void exampleShowsEachChannelsPicture() {
		// setup() takes the activity through creation to resume. Each of its six image views must
		// then hold a decoded bitmap within 20 s.
		org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric
				.buildActivity(MainActivity.class).setup();
		Activity example = controller.get();
		for (int id : new int[] { R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05, R.id.image06 }) {
			ImageView image = (ImageView) example.findViewById(id);
			assertTrue(StandIns.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable, 20000));
		}
		controller.destroy();
	}

	@Test
	public void startMergesTheChannelListAndDeliversLogosThenLivePicturesWithTheProgrammeOnAir() {
		Recorder rec = new Recorder();
		OpenLiveEPGForLauncher epg = new OpenLiveEPGForLauncher(app);
		epg.setOnWorkEventListener(rec);
		// The final list below holds eight ids, matching the last argument given here before
		// start.
		epg.setParameters(0, 1, 1, 8);
		epg.start();
		// Two list deliveries are awaited: first the launcher config's defaults, then the merged
		// list.
		assertTrue(StandIns.idleUntil(() -> rec.lists.size() >= 2, 20000));
		assertEquals("the config's defaults first", Arrays.asList("1", "6", "46", "44", "43", "81"), rec.lists.get(0));
		assertEquals("recommended, customer, top, defaults; cut to the count",
				Arrays.asList("1", "46", "44", "6", "43", "81", "592", "3"), rec.lists.get(rec.lists.size() - 1));
		// The first picture is a logo, with no programme info and a 64-pixel-wide bitmap. Live
		// pictures come later, carry the programme on air and are 160 wide.
		Object[] logo = rec.pictures.get(0);
		assertNull(logo[3]);
		assertEquals(64, ((Bitmap) logo[2]).getWidth());

		assertTrue(StandIns.idleUntil(() -> {
			for (Object[] p : rec.pictures.toArray(new Object[0][])) {
				if (p[3] != null && !((ProgramInfo) p[3]).getProgramName().isEmpty()) {
					return true;
				}
			}
			return false;
		}, 20000));
		Object[] live = rec.pictures.get(rec.pictures.size() - 1);
		assertEquals("the picture is decoded", 160, ((Bitmap) live[2]).getWidth());

		// After pause, the first 2.5 s let any delivery already under way arrive; no picture may
		// come in the 4.5 s that follow.
		epg.pause();
		StandIns.idleUntil(() -> false, 2500);
		int paused = rec.pictures.size();
		StandIns.idleUntil(() -> false, 4500);
		assertEquals(paused, rec.pictures.size());
		// After setSingleUpdate(2) and resume, the latest picture is for index 2, which in the
		// merged list is "44".
		epg.setSingleUpdate(2);
		epg.resume();
		assertTrue(StandIns.idleUntil(() -> rec.pictures.size() > paused + 1, 10000));
		assertEquals(2, rec.pictures.get(rec.pictures.size() - 1)[0]);
		assertEquals("44", rec.pictures.get(rec.pictures.size() - 1)[1]);

		// stop is checked the same way as pause.
		epg.stop();
		StandIns.idleUntil(() -> false, 2500);
		int stopped = rec.pictures.size();
		StandIns.idleUntil(() -> false, 4500);
		assertEquals(stopped, rec.pictures.size());
	}

	@Test
	public void posterOfTheProgrammeOnAirOrTheBundledOne() throws Exception {
		OpenLiveEPGForLauncher epg = new OpenLiveEPGForLauncher(app);
		// Channel 6 has a programme on air, so its poster carries the name and a 160-wide picture.
		// A channel with no programmes gives null.
		PosterInfo onAir = epg.getProgramPoster("6");
		assertFalse(onAir.getProgramName().isEmpty());
		assertEquals(160, onAir.getPosterPic().getWidth());
		assertNull("no programmes", epg.getProgramPoster("9999"));

		String today = String.valueOf(TimeUtil.getWeek());
		String tomorrow = String.valueOf(TimeUtil.getWeek() % 7 + 1);
		// Each request gets one programme from 00:00:00 to 23:59:59 on today's weekday, except
		// requests for channel 1, which get tomorrow's; getWeek() % 7 + 1 wraps 7 round to 1.
		// Matching "cid=1&", or a body ending in "cid=1", keeps cid=10 or cid=11 from counting as
		// channel 1.
		HttpServer guide = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		guide.createContext("/", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String day = body.contains("cid=1&") || body.endsWith("cid=1") ? tomorrow : today;
			byte[] xml = ("<programs><program><pid>x</pid><pweekday>" + day + "</pweekday><pstime>00:00:00</pstime>"
					+ "<pftime>23:59:59</pftime><pn>通宵剧场</pn><spicurl>http://127.0.0.1:1/none.png</spicurl></program></programs>")
					.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, xml.length);
			ex.getResponseBody().write(xml);
			ex.close();
		});
		guide.start();
		try {
			// Overrides the guide URL that StandIns.up set; the next setUp points it back.
			EPGNet.msgurl = "http://127.0.0.1:" + guide.getAddress().getPort() + "/";
			// Channel 1 has nothing on air, so the name is null and the bundled picture is
			// returned. Channel 2's programme is on air and its picture address is loopback port
			// 1, yet the poster still carries the name and a 160-wide picture.
			PosterInfo none = epg.getProgramPoster("1");
			assertNull("nothing on air", none.getProgramName());
			assertNotNull("the bundled poster", none.getPosterPic());
			PosterInfo failed = epg.getProgramPoster("2");
			assertEquals("通宵剧场", failed.getProgramName());
			assertEquals(160, failed.getPosterPic().getWidth());
		} finally {
			guide.stop(0);
		}
	}

	@Test
	public void tvCalls() {
		OpenLiveEPGForLauncher epg = new OpenLiveEPGForLauncher(app);
		// Under source 0, getLocalChannelID maps channel 3 to "2" and gives "0" for 593.
		StandIns.tv.setCurrentChannel(43);
		assertEquals("43", epg.getCurrentChannelID());
		assertEquals("2", epg.getLocalChannelID(0, "3"));
		assertEquals("0", epg.getLocalChannelID(0, "593"));

		// Of the pairs tried, only 23, 23 makes currentSignalSourceIsSTB true; changing the first
		// number to 24 makes it false.
		StandIns.tv.setSignalSource(0, 23, 23);
		assertTrue(epg.currentSignalSourceIsSTB());
		StandIns.tv.setSignalSource(0, 24, 23);
		assertFalse("the cloud source differs", epg.currentSignalSourceIsSTB());
		StandIns.tv.setSignalSource(0, 28, 28);
		assertFalse("digital TV is not a set-top box", epg.currentSignalSourceIsSTB());
		StandIns.tv.setSignalSource(0, 99, 99);
		assertFalse("an unknown source", epg.currentSignalSourceIsSTB());

		// changeChannel returns a code whose remainder by 100 is 0 on success, after which the TV
		// reports 46.
		assertEquals(0, epg.changeChannel("46") % 100);
		assertEquals("46", epg.getCurrentChannelID());
		assertTrue("the TV lacks 593", epg.changeChannel("593") % 100 != 0);

		// changeToProgram sends a broadcast, and the last intent sent carries the channel id as
		// its CID extra.
		epg.changeToProgram("81");
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("81", sent.get(sent.size() - 1).getStringExtra("CID"));
	}

	static Program program(String weekDay, String start, String end) {
		Program p = new Program();
		p.setWeekDay(weekDay);
		p.setStime(start);
		p.setFtime(end);
		return p;
	}

	@Test
	public void programmeTimesAndStates() {
		// The getBiggerTime results are pinned: 9:05 against 10:00 gives 1 despite the missing
		// leading zero, 21:00 against 20:59 gives 0, and a null first argument gives -1. The cases
		// with extra seconds or a bare hour give the values listed.
		assertEquals(1, ProgramManager.getBiggerTime("9:05", "10:00"));
		assertEquals(-1, ProgramManager.getBiggerTime("20:30:59", "20:30"));
		assertEquals(0, ProgramManager.getBiggerTime("21:00", "20:59"));
		assertEquals(0, ProgramManager.getBiggerTime("10:00", "10"));
		assertEquals(-1, ProgramManager.getBiggerTime(null, "10:00"));

		// getWeek numbers the days 1 to 7, as getProgramState reads them. A programme whose start
		// and end are both the current minute counts as on air. Tomorrow and yesterday are checked
		// only when they stay within 1 to 7 without wrapping.
		int today = TimeUtil.getWeek();
		String now = new SimpleDateFormat("HH:mm").format(new Date());
		assertEquals(ProgramState.isshow, ProgramManager.getProgramState(program("" + today, "00:00:00", "23:59:59")));
		assertEquals(ProgramState.isshow, ProgramManager.getProgramState(program("" + today, now, now)));
		if (today < 7) {
			assertEquals(ProgramState.willshow, ProgramManager.getProgramState(program("" + (today + 1), "00:00", "01:00")));
		}
		if (today > 1) {
			assertEquals(ProgramState.outdate, ProgramManager.getProgramState(program("" + (today - 1), "00:00", "23:59")));
		}
	}

	@Test
	public void aProgrammeListThatBreaksOffIsCachedAsItsSentinelAndFetchedAgain() throws Exception {
		// An array, so the server's handler can count requests.
		int[] asked = new int[1];
		HttpServer guide = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		guide.createContext("/", ex -> {
			asked[0]++;
			// Every answer breaks off inside the second pitem.
			byte[] xml = "<pitems><pitem><pid>1</pid><p_n>早间新闻</p_n></pitem><pitem><p_n>".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, xml.length);
			ex.getResponseBody().write(xml);
			ex.close();
		});
		guide.start();
		// ulk is the ProgramInfo the task hands on when a programme list cannot be read; the
		// checks compare against this exact object.
		ProgramInfo ulk = new ProgramInfo("", "节目单缺失");
		List<Object[]> sent = Collections.synchronizedList(new ArrayList<Object[]>());
		Handler handler = new Handler(Looper.getMainLooper(), msg -> sent.add((Object[]) msg.obj));
		ArrayList<ChannelInfo> list = new ArrayList<ChannelInfo>(Arrays.asList(new ChannelInfo("1", "CCTV-1")));
		// The picture address is loopback port 1 and the guide address is the local server.
		PictureTimerTask task = new PictureTimerTask(handler, list, true, "http://127.0.0.1:1/", "7000", "mac", "11",
				"http://127.0.0.1:" + guide.getAddress().getPort() + "/", ulk, new ProgramInfo(), new ProgramInfo());
		try {
			// prepare runs before the first run, which sends one message after one guide request.
			// After a short pause, the second run sends ulk with a null picture, and the guide is
			// asked again. That shows the cut-off list was cached as the sentinel and fetched
			// anew.
			task.prepare();
			task.run();
			assertTrue(StandIns.idleUntil(() -> sent.size() == 1 && asked[0] == 1, 5000));
			StandIns.idleUntil(() -> false, 300);
			task.run();
			assertTrue(StandIns.idleUntil(() -> sent.size() == 2, 5000));
			assertNull("the picture failed", sent.get(1)[2]);
			assertTrue("the sentinel itself", sent.get(1)[3] == ulk);
			assertTrue("a sentinel is fetched again", StandIns.idleUntil(() -> asked[0] == 2, 5000));
		} finally {
			// Runs even when an assertion fails, stopping the task before the server.
			task.stop();
			guide.stop(0);
		}
	}
}
