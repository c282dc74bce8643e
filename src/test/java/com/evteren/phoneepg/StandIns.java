/*
 * Starts a GuideServer and a TvStandIn on loopback once per JVM and points the guide URLs of
 * EPGWeb and EPGNet at the guide. idleUntil lets tests wait, with a deadline, on work that runs
 * through the main looper.
 */
package com.evteren.phoneepg;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import com.evteren.phoneepg.db.network.EPGWeb;
import com.evteren.pip.others.EPGNet;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubs.GuideServer;
import stubs.TvStandIn;

/**
 * Brings up the stand-ins of stubs/ once per test JVM, on loopback, and points the app's settings at them.
 */
public final class StandIns {
	public static final Path DATA = Paths.get("stubs/guide-data.txt");
	public static GuideServer guide;
	public static TvStandIn tv;

	public static synchronized void up() throws IOException {
		// The null check makes later calls reuse the servers. The TV is given the path of the
		// config file the guide wrote, so the guide must start first.
		if (guide == null) {
			guide = GuideServer.start(0, DATA);
			Path config = Paths.get("target/stubs/libvdc_live_epg_default").toAbsolutePath();
			guide.writeLauncherConfig(config);
			tv = TvStandIn.start("127.0.0.1", DATA, config.toString());
		}
		// Reassigned on every call, because a test may point EPGNet.msgurl at its own server.
		EPGWeb.epgUrl = guide.url();
		EPGNet.msgurl = guide.url();
	}

	/** Runs the main looper until done holds, for at most ms milliseconds; returns done's last answer. */
	public static boolean idleUntil(BooleanSupplier done, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// Each round advances the main looper by 100 ms of its clock, then sleeps 20 ms of
			// real time. With done always false, the call is just a wait of ms that returns false.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}
}
