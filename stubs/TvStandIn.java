// Plain stand-in for the TV (a device: not rebuilt). It answers the three socket services that the phone app
// and the launcher library talk to, with just the state that their jobs read and change.
// Alone: java stubs/TvStandIn.java [address, 127.0.0.1] [stubs/guide-data.txt] [path of the launcher config file]
package stubs;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens on three TCP ports and keeps the channels numbered above zero in the data file, the
 * current channel, the signal source and the bookings that their commands read and change. Ports
 * 7204 and 7888 use a 16-byte header of four ints, big-endian on 7204 and little-endian on 7888,
 * and reply with cmd+1, the same serial and a body. Port 29808 reads bare big-endian ints and
 * length-prefixed UTF-8 strings and replies with cmd+1 and a result. Each connection runs on its
 * own daemon thread until the peer closes it or sends an unknown command.
 */
public final class TvStandIn {
	public static final int PORT_CAE = 7204, PORT_SOURCE = 7888, PORT_VD = 29808;
	static final DateTimeFormatter JSON_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter LIST_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

	/** Channel id to the TV's own number; channels the TV lacks are absent. */
	final Map<Integer, Integer> numbers = new LinkedHashMap<>();
	final Map<Integer, String> names = new LinkedHashMap<>();
	final List<Map<String, String>> bookings = new ArrayList<>();
	String mac = "";
	int province, city;
	volatile int currentChannel;
	volatile int source = 0, cloudSource = 28, tvSource = 28;
	final String configPath;
	private final List<ServerSocket> servers = new ArrayList<>();

	TvStandIn(Path data, String configPath) throws IOException {
		this.configPath = configPath;
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|", -1);
			if (f[0].equals("tv")) {
				mac = f[1];
				province = Integer.parseInt(f[2]);
				city = Integer.parseInt(f[3]);
			} else if (f[0].equals("channel") && Integer.parseInt(f[5]) > 0) {
				numbers.put(Integer.parseInt(f[1]), Integer.parseInt(f[5]));
				names.put(Integer.parseInt(f[1]), f[2]);
			}
		}
		currentChannel = numbers.keySet().iterator().next();
	}

	public static TvStandIn start(String address, Path data, String configPath) throws IOException {
		TvStandIn tv = new TvStandIn(data, configPath);
		InetAddress host = InetAddress.getByName(address);
		for (int port : new int[] { PORT_CAE, PORT_SOURCE, PORT_VD }) {
			ServerSocket server = new ServerSocket();
			server.setReuseAddress(true);
			server.bind(new java.net.InetSocketAddress(host, port));
			tv.servers.add(server);
			Thread accept = new Thread(() -> tv.accept(server, port), "tv-" + port);
			accept.setDaemon(true);
			accept.start();
		}
		return tv;
	}

	public void stop() throws IOException {
		for (ServerSocket s : servers) {
			s.close();
		}
	}

	/** The channel on the TV's screen now. */
	public void setCurrentChannel(int cid) {
		currentChannel = cid;
	}

	/** The signal source that 40016 reports: source (6th int), cloud source and tv source. */
	public void setSignalSource(int source, int cloudSource, int tvSource) {
		this.source = source;
		this.cloudSource = cloudSource;
		this.tvSource = tvSource;
	}

	private void accept(ServerSocket server, int port) {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				Thread t = new Thread(() -> serve(s, port));
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s, int port) {
		try (Socket socket = s) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				byte[] reply = port == PORT_VD ? vd(in) : framed(in, port == PORT_SOURCE ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN, port);
				if (reply == null) {
					return;
				}
				socket.getOutputStream().write(reply);
				socket.getOutputStream().flush();
			}
		} catch (IOException e) {
			// the app closed the connection
		}
	}

	/** Ports 7204 and 7888: a 16-byte header [cmd, serial, reserved, length] and a body, both ways. */
	private byte[] framed(DataInputStream in, ByteOrder order, int port) throws IOException {
		byte[] head = new byte[16];
		try {
			in.readFully(head);
		} catch (EOFException e) {
			return null;
		}
		ByteBuffer h = ByteBuffer.wrap(head).order(order);
		int cmd = h.getInt(), serial = h.getInt();
		h.getInt();
		byte[] bodyIn = new byte[h.getInt()];
		in.readFully(bodyIn);
		ByteBuffer req = ByteBuffer.wrap(bodyIn).order(order);
		ByteBuffer out = ByteBuffer.allocate(4096).order(order);
		int ok = (cmd + 1) * 100;
		if (port == PORT_CAE && cmd == 40062) {
			out.putInt(4006300).put(fixed(mac, 32)).put(fixed("guest", 32)).put(fixed("1.0", 8));
			out.putInt(1).putInt(province).putInt(city).putInt(0);
		} else if (port == PORT_CAE && cmd == 40048) {
			out.putInt(ok).putShort((short) currentChannel);
		} else if (port == PORT_CAE && cmd == 40084) {
			int mode = req.getInt();
			out.putInt(ok).putInt(mode).putShort((short) (int) numbers.getOrDefault((int) req.getShort(), 0));
		} else if (port == PORT_CAE && cmd == 40160) {
			req.getInt();
			int count = req.getInt(), index = req.getInt();
			List<Integer> ids = new ArrayList<>(numbers.keySet());
			ids.sort((a, b) -> numbers.get(a) - numbers.get(b));
			ids = ids.subList(Math.min(Math.max(index - 1, 0), ids.size()), Math.min(ids.size(), Math.max(index - 1, 0) + count));
			out.putInt(ok).putInt(ids.size());
			for (int id : ids) {
				out.putShort((short) id).put(fixed(names.get(id), 64)).putInt(numbers.get(id)).putInt(0);
			}
		} else if (port == PORT_CAE && cmd == 40044) {
			req.getInt();
			int cid = req.getShort();
			boolean has = numbers.containsKey(cid);
			if (has) {
				currentChannel = cid;
			}
			out.putInt(has ? ok : ok + 1);
		} else if (port == PORT_SOURCE && cmd == 40016) {
			out.putInt(ok).putInt(source).putInt(0).putInt(0).putInt(cloudSource).putInt(0).putInt(tvSource);
		} else if (port == PORT_SOURCE && cmd == 6070) {
			byte[] path = configPath.getBytes(StandardCharsets.UTF_8);
			out.putInt(0).putInt(0).putInt(0).putInt(path.length + 8).putInt(ok).putInt(0).put(path);
		} else {
			return null;
		}
		ByteBuffer reply = ByteBuffer.allocate(16 + out.position()).order(order);
		reply.putInt(cmd + 1).putInt(serial).putInt(0).putInt(out.position()).put(out.array(), 0, out.position());
		return reply.array();
	}

	/** Port 29808: big-endian ints and no header; bookings and channel switches. */
	private byte[] vd(DataInputStream in) throws IOException {
		int cmd;
		try {
			cmd = in.readInt();
		} catch (EOFException e) {
			return null;
		}
		ByteBuffer out = ByteBuffer.allocate(65536).putInt(cmd + 1);
		if (cmd == 1000002) {
			in.readInt();
			Map<String, String> b = parseObject(text(in));
			int result;
			synchronized (bookings) {
				b.put("StartTime", LocalDateTime.parse(b.get("StartTime"), JSON_TIME).format(LIST_TIME));
				b.put("EndTime", LocalDateTime.parse(b.get("EndTime"), JSON_TIME).format(LIST_TIME));
				result = numbers.containsKey(Integer.parseInt(b.get("ChannelID"))) ? 1 : -1;
				for (Map<String, String> old : bookings) {
					if (old.get("ProgramID").equals(b.get("ProgramID")) && old.get("StartTime").equals(b.get("StartTime"))) {
						result = 0;
					}
				}
				if (result == 1) {
					bookings.add(b);
				}
			}
			out.putInt(result);
		} else if (cmd == 1000004) {
			String pid = text(in);
			synchronized (bookings) {
				out.putInt(bookings.removeIf(b -> b.get("ProgramID").equals(pid)) ? 1 : 0);
			}
		} else if (cmd == 1000006) {
			StringBuilder json = new StringBuilder("[");
			synchronized (bookings) {
				for (Map<String, String> b : bookings) {
					json.append(json.length() > 1 ? "," : "").append('{');
					int n = 0;
					for (Map.Entry<String, String> e : b.entrySet()) {
						json.append(n++ > 0 ? "," : "").append(quote(e.getKey())).append(':').append(quote(e.getValue()));
					}
					json.append('}');
				}
			}
			byte[] list = json.append(']').toString().getBytes(StandardCharsets.UTF_8);
			out.putInt(0).putInt(list.length).put(list);
		} else if (cmd == 1000010) {
			int cid = Integer.parseInt(text(in));
			boolean has = numbers.containsKey(cid);
			if (has) {
				currentChannel = cid;
			}
			out.putInt(has ? 1 : 0);
		} else {
			return null;
		}
		return java.util.Arrays.copyOf(out.array(), out.position());
	}

	private static String text(DataInputStream in) throws IOException {
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		return new String(b, StandardCharsets.UTF_8);
	}

	private static byte[] fixed(String s, int length) {
		return java.util.Arrays.copyOf(s.getBytes(StandardCharsets.UTF_8), length);
	}

	private static String quote(String s) {
		return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}

	/** A flat JSON object of strings, as the app writes a booking. */
	static Map<String, String> parseObject(String json) {
		Map<String, String> map = new LinkedHashMap<>();
		int i = json.indexOf('{') + 1;
		while (i < json.length()) {
			i = json.indexOf('"', i);
			if (i < 0) {
				break;
			}
			StringBuilder key = new StringBuilder(), value = new StringBuilder();
			i = readString(json, i, key);
			i = readString(json, json.indexOf('"', json.indexOf(':', i)), value);
			map.put(key.toString(), value.toString());
		}
		return map;
	}

	private static int readString(String json, int quote, StringBuilder into) {
		int i = quote + 1;
		while (json.charAt(i) != '"') {
			char c = json.charAt(i++);
			if (c == '\\') {
				c = json.charAt(i++);
				if (c == 'u') {
					c = (char) Integer.parseInt(json.substring(i, i + 4), 16);
					i += 4;
				} else if ("nrtbf".indexOf(c) >= 0) {
					c = "\n\r\t\b\f".charAt("nrtbf".indexOf(c));
				}
			}
			into.append(c);
		}
		return i + 1;
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		String address = args.length > 0 ? args[0] : "127.0.0.1";
		Path data = Paths.get(args.length > 1 ? args[1] : "stubs/guide-data.txt");
		String config = args.length > 2 ? args[2] : Paths.get("target/stubs/libvdc_live_epg_default").toAbsolutePath().toString();
		start(address, data, config);
		System.out.println("TV stand-in on " + address + " ports " + PORT_CAE + ", " + PORT_SOURCE + ", " + PORT_VD);
		Thread.currentThread().join();
	}
}
