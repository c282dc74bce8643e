// Working replacement for the guide's web servers, which can't be had here (not the real service).
// It computes every answer from guide-data.txt, the clock (China time) and the request.
// Alone: java stubs/GuideServer.java PORT [stubs/guide-data.txt] [launcher config JSON to write]
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Loads channels, shows and named lists from a pipe-separated data file, then answers requests on
 * a local HTTP server whose handlers run on a cached thread pool. Paths under /pic and /liveEpg
 * return generated one-colour PNGs, and the /liveEpg one has its first bytes XORed with
 * PICTURE_KEY. A download=1 parameter returns a small zip, and any other request is dispatched on
 * serviceno to build an XML answer. Each show ends where the next show of its channel starts, or
 * at midnight for the last one, and every show repeats daily from today through the next six days
 * in China time. Each airing is identified by a pid made of the channel id, the date and the start
 * time, and a runtime exception while handling a request becomes a 400 reply.
 */
public final class GuideServer {
	static final ZoneId CHINA = ZoneId.of("Asia/Shanghai");
	/** The launcher library XORs the first bytes of a channel picture with this key (PictureTimerTask). */
	static final byte[] PICTURE_KEY = "evteren_auth".getBytes(StandardCharsets.UTF_8);
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm:ss");

	record Channel(String id, String name, int type, String province, int index) {}

	record Show(Channel channel, LocalTime start, LocalTime end, String title, String programme, String actors) {}

	/** One airing of a show on one day; pid is unique per airing. */
	record Airing(Show show, LocalDate date) {
		String pid() {
			return show.channel.id + date.format(DateTimeFormatter.BASIC_ISO_DATE) + show.start.format(DateTimeFormatter.ofPattern("HHmm"));
		}

		LocalDateTime start() {
			return date.atTime(show.start);
		}

		LocalDateTime end() {
			return show.end.equals(LocalTime.MIDNIGHT) ? date.plusDays(1).atStartOfDay() : date.atTime(show.end);
		}
	}

	final Map<String, Channel> channels = new LinkedHashMap<>();
	final List<Show> shows = new ArrayList<>();
	final Map<String, List<String>> lists = new HashMap<>();
	private HttpServer http;

	GuideServer(Path data) throws IOException {
		Map<String, List<String[]>> byChannel = new LinkedHashMap<>();
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			if (f[0].equals("channel")) {
				channels.put(f[1], new Channel(f[1], f[2], Integer.parseInt(f[3]), f[4], channels.size()));
			} else if (f[0].equals("show")) {
				byChannel.computeIfAbsent(f[1], k -> new ArrayList<>()).add(f);
			} else {
				lists.put(f[0], Arrays.asList(f).subList(1, f.length));
			}
		}
		for (List<String[]> line : byChannel.values()) {
			for (int i = 0; i < line.size(); i++) {
				String[] f = line.get(i);
				LocalTime end = i + 1 < line.size() ? LocalTime.parse(line.get(i + 1)[2]) : LocalTime.MIDNIGHT;
				shows.add(new Show(channels.get(f[1]), LocalTime.parse(f[2]), end, f[3], f[4], f[5]));
			}
		}
	}

	public static GuideServer start(int port, Path data) throws IOException {
		GuideServer server = new GuideServer(data);
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.http.createContext("/", server::handle);
		server.http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	public String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** The address that the phone app and the launcher library post to (EPGWeb.epgUrl, EPGNet, CIP_URL). */
	public String url() {
		return base() + "/ci_service";
	}

	/** Writes the launcher library's config file, pointing it at this server. */
	public void writeLauncherConfig(Path file) throws IOException {
		StringBuilder chs = new StringBuilder();
		for (String id : lists.get("defaults")) {
			chs.append(chs.length() == 0 ? "" : ",").append("{\"CID\":\"").append(id).append("\",\"CNAME\":\"")
					.append(channels.get(id).name).append("\"}");
		}
		String json = "{\"CIP_URL\":\"" + url() + "\",\"LIV_URL\":\"" + base() + "/liveEpg/pipservlet\",\"LIV_SVR\":\"7000\","
				+ "\"DEF_LST\":\"" + String.join(",", channels.keySet()) + "\",\"DEF_CHS\":[" + chs + "],"
				+ "\"EPG_ULK\":{\"PNAME\":\"节目单缺失\"},\"EPG_COT\":{\"PNAME\":\"连接超时\"},\"EPG_ROT\":{\"PNAME\":\"读取超时\"},"
				+ "\"PLATFORM\":\"MS6A818C\"}";
		Files.createDirectories(file.toAbsolutePath().getParent());
		Files.write(file, json.getBytes(StandardCharsets.UTF_8));
	}

	/** Today and the next six days, China time. */
	List<Airing> week() {
		LocalDate today = LocalDate.now(CHINA);
		List<Airing> week = new ArrayList<>();
		for (int d = 0; d < 7; d++) {
			for (Show show : shows) {
				week.add(new Airing(show, today.plusDays(d)));
			}
		}
		return week;
	}

	Airing onAir(Channel channel) {
		LocalDateTime now = LocalDateTime.now(CHINA);
		for (Airing a : week()) {
			if (a.show.channel == channel && !now.isBefore(a.start()) && now.isBefore(a.end())) {
				return a;
			}
		}
		return null;
	}

	Airing airing(String pid) {
		for (Airing a : week()) {
			if (a.pid().equals(pid)) {
				return a;
			}
		}
		return null;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> p = params(ex);
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/pic")) {
				send(ex, 200, "image/png", picture(p.get("pid").hashCode()));
			} else if (path.startsWith("/liveEpg")) {
				livePicture(ex, channels.get(p.get("channelID")));
			} else if ("1".equals(p.get("download"))) {
				send(ex, 200, "application/vnd.android.package-archive", packageBytes());
			} else {
				send(ex, 200, "text/xml; charset=utf-8", answer(p).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	String answer(Map<String, String> p) {
		String service = p.getOrDefault("serviceno", "");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		if (service.equals("7010")) {
			List<String> v = lists.get("version");
			boolean newer = Integer.parseInt(v.get(0)) > Integer.parseInt(p.getOrDefault("versionCode", "0"));
			xml.append("<haier><is_down>").append(newer).append("</is_down><valid>1</valid><id>").append(v.get(0))
					.append("</id><name>").append(esc(p.get("package"))).append("</name><level>1</level><v_n>")
					.append(esc(v.get(1))).append("</v_n><desc>").append(esc(v.get(2))).append("</desc></haier>");
		} else if (service.equals("6110")) {
			xml.append("<Channels>");
			for (String id : lists.get("1".equals(p.get("recommendflag")) ? "recommend" : "customer")) {
				xml.append("<Channel><channelID>").append(id).append("</channelID><channelName>")
						.append(esc(channels.get(id).name)).append("</channelName></Channel>");
			}
			xml.append("</Channels>");
		} else if (service.equals("7001")) {
			xml.append("<urls><url name=\"liveepg\" serviceno=\"7000\">").append(base())
					.append("/liveEpg/pipservlet</url></urls>");
		} else if (service.equals("4034")) {
			Airing a = onAir(channels.get(p.get("cid")));
			xml.append("<pitems>");
			if (a != null) {
				DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
				xml.append("<pitem><pid>").append(a.pid()).append("</pid><p_n>").append(esc(a.show.title)).append("</p_n><p_st>")
						.append(a.start().format(f)).append("</p_st><p_et>").append(a.end().minusSeconds(1).format(f))
						.append("</p_et></pitem>");
			}
			xml.append("</pitems>");
		} else if (service.equals("4040")) {
			programmes(p, xml);
		} else {
			throw new IllegalArgumentException("unknown serviceno " + service);
		}
		return xml.toString();
	}

	private void programmes(Map<String, String> p, StringBuilder xml) {
		List<Airing> found = new ArrayList<>();
		if ("4".equals(p.get("searchtype"))) {
			Airing of = airing(p.get("fid"));
			String locid = p.getOrDefault("locid", "0");
			for (Airing a : week()) {
				Channel c = a.show.channel;
				if (of != null && a.show.programme.equals(of.show.programme) && (c.type != 3 || c.province.equals(locid))) {
					found.add(a);
				}
			}
		} else if ("10".equals(p.get("epgflag"))) {
			Airing a = airing(p.get("id"));
			xml.append("<stars>");
			for (String name : a == null || a.show.actors.isEmpty() ? new String[0] : a.show.actors.split(",")) {
				xml.append("<starItem><starID>").append(Math.abs(name.hashCode())).append("</starID><starName>").append(esc(name))
						.append("</starName><starType>1</starType><playerName></playerName></starItem>");
			}
			xml.append("</stars>");
			return;
		} else if ("2".equals(p.get("epgflag"))) {
			int type = Integer.parseInt(p.get("CHtype"));
			for (Channel c : channels.values()) {
				Airing a = c.type == type && (type != 3 || c.province.equals(p.get("locid"))) ? onAir(c) : null;
				if (a != null) {
					found.add(a);
				}
			}
		} else if ("5".equals(p.get("epgflag"))) {
			for (Airing a : week()) {
				if (a.show.channel.id.equals(p.get("cid"))) {
					found.add(a);
				}
			}
		} else {
			throw new IllegalArgumentException("unknown epgflag " + p.get("epgflag"));
		}
		xml.append("<programs>");
		for (Airing a : found) {
			Show s = a.show;
			String pic = base() + "/pic?pid=" + a.pid();
			String end = s.end.equals(LocalTime.MIDNIGHT) ? "23:59:00" : s.end.format(CLOCK);
			xml.append("<program><pid>").append(a.pid()).append("</pid><pweekday>").append(a.date.getDayOfWeek().getValue())
					.append("</pweekday><date>").append(a.date.format(DAY)).append("</date><lastupdate>")
					.append(LocalDate.now(CHINA).format(DAY)).append("</lastupdate><pstime>").append(s.start.format(CLOCK))
					.append("</pstime><pftime>").append(end).append("</pftime><pn>").append(esc(s.title)).append("</pn><cname>")
					.append(esc(s.channel.name)).append("</cname><cid>").append(s.channel.id).append("</cid><epgid>")
					.append(s.channel.id).append("</epgid><ptype>0</ptype><precommend>0</precommend><pictype>1</pictype><picurl>")
					.append(pic).append("</picurl><spicrul>").append(pic).append("</spicrul><spicurl>").append(pic)
					.append("</spicurl><fid>").append(s.programme).append("</fid><fid2></fid2><js></js></program>");
		}
		xml.append("</programs>");
	}

	private void livePicture(HttpExchange ex, Channel channel) throws IOException {
		Airing a = onAir(channel);
		byte[] png = picture(channel.index * 47 + (a == null ? 0 : a.show.programme.hashCode() % 7));
		for (int i = 0; i < PICTURE_KEY.length; i++) {
			png[i] ^= PICTURE_KEY[i];
		}
		ex.getResponseHeaders().add("haierFlag", a == null ? "-1" : a.pid());
		ex.getResponseHeaders().add("offset", "0");
		send(ex, 200, "application/octet-stream", png);
	}

	/** A plain picture of one solid colour, chosen by seed. */
	static byte[] picture(int seed) throws IOException {
		BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
		int rgb = java.awt.Color.HSBtoRGB(Math.floorMod(seed, 360) / 360f, 0.6f, 0.85f);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** The newest package, as a zip that names its version. */
	byte[] packageBytes() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(("versionCode=" + lists.get("version").get(0) + "\nversionName=" + lists.get("version").get(1) + "\n")
					.getBytes(StandardCharsets.UTF_8));
		}
		return out.toByteArray();
	}

	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void main(String[] args) throws IOException {
		GuideServer server = start(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/guide-data.txt"));
		if (args.length > 2) {
			server.writeLauncherConfig(Paths.get(args[2]));
		}
		System.out.println("Guide servers at " + server.url());
	}
}
