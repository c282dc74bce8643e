/*
 * Exercises the socket library against a local ServerSocket. Sender frames a Data body behind a
 * 16-byte header of command, serial, a zero and the body length, in the host's byte order; it
 * writes the frame and then hands the reply to the listener. Further cases cover the reading timer
 * closing a connection, LongSocketConnector pooling connections by key, Field padding and
 * truncation, and how Data hands out serials.
 */
package com.evteren.lib.cae;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.evteren.lib.net.EnumHostType;
import com.evteren.lib.net.EnumSocketError;
import com.evteren.lib.net.EnumSocketState;
import com.evteren.lib.net.Host;
import com.evteren.lib.net.LongSocketConnector;
import com.evteren.lib.net.SocketConnector;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The socket library that the phone guide and the launcher library both use.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketLibraryTest {

	/** A peer that records each request (up to want bytes) and answers it with reply, or not at all if reply is null. */
	static ServerSocket peer(List<byte[]> requests, int want, byte[] reply) throws Exception {
		ServerSocket server = new ServerSocket(0);
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					new Thread(() -> {
						try (Socket socket = s) {
							InputStream in = socket.getInputStream();
							while (true) {
								ByteArrayOutputStream got = new ByteArrayOutputStream();
								// A request is exactly want bytes; if the stream ends before that,
								// the connection ends without recording a partial request.
								while (got.size() < want) {
									int b = in.read();
									if (b < 0) {
										return;
									}
									got.write(b);
								}
								requests.add(got.toByteArray());
								// With no reply, the peer holds the connection open for 5 seconds,
								// longer than the 3-second bound in the timeout case, so only the
								// client's own timer can end the read.
								if (reply == null) {
									Thread.sleep(5000);
									return;
								}
								// The loop then reads the next request on the same socket, which
								// lets a pooled connection send twice.
								socket.getOutputStream().write(reply);
								socket.getOutputStream().flush();
							}
						} catch (Exception e) {
						}
					}).start();
				} catch (Exception e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
		return server;
	}

	/**
	 * The body is int 7, short 8 and "ab" padded to 4 bytes, 10 bytes in all, so with the 16-byte
	 * header a request is 26 bytes, the want the tests give. The first int after the reply's
	 * header lands in read[0], or -1 if reading fails.
	 */
	static Sender.OnSendingListener listener(int[] read) {
		return new Sender.OnSendingListener() {
			public void onPrepare(SocketConnector conn, Data data) {
				data.addInteger(7);
				data.addShort((short) 8);
				data.addString("ab", 4);
			}

			public void onReceive(SocketConnector conn) {
				conn.skipHeader();
				try {
					read[0] = conn.readInteger();
				} catch (Exception e) {
					read[0] = -1;
				}
			}
		};
	}

	@Test
	public void shortConnectionsFrameInTheHostsByteOrder() throws Exception {
		for (ByteOrder order : new ByteOrder[] { ByteOrder.BIG_ENDIAN, ByteOrder.LITTLE_ENDIAN }) {
			List<byte[]> got = Collections.synchronizedList(new ArrayList<byte[]>());
			// The reply is header [6, 0, 0, 4] and one int, 20 bytes in the order under test, so
			// 4242 comes back only if the client decodes in the host's order.
			byte[] reply = ByteBuffer.allocate(20).order(order).putInt(6).putInt(0).putInt(0).putInt(4).putInt(4242).array();
			try (ServerSocket server = peer(got, 26, reply)) {
				Data data = new Data(5, 6);
				data.setHeadSerial(9);
				int[] read = new int[1];
				EnumHostType type = order == ByteOrder.BIG_ENDIAN ? EnumHostType.BigEndian : EnumHostType.SmallEndian;
				Sender.send(Host.getHost("127.0.0.1", server.getLocalPort(), type), data, listener(read));
				assertEquals(4242, read[0]);
				// The expected frame is command 5 from Data(5, 6), serial 9 as pinned, 0 and body
				// length 10, followed by the body.
				ByteBuffer expected = ByteBuffer.allocate(26).order(order).putInt(5).putInt(9).putInt(0).putInt(10).putInt(7)
						.putShort((short) 8).put(new byte[] { 'a', 'b', 0, 0 });
				assertArrayEquals(order.toString(), expected.array(), got.get(0));
				assertEquals("the body is built afresh by each send", 0, data.getBodySize());
			}
		}
	}

	@Test
	public void aReplyThatNeverComesTimesOut() throws Exception {
		try (ServerSocket server = peer(new ArrayList<byte[]>(), 16, null)) {
			SocketConnector conn = new SocketConnector(Host.getHost("127.0.0.1", server.getLocalPort()));
			// The peer records the 16 bytes written and never answers, so readInteger must fail,
			// and the timer must close the connection within 3 seconds of the write.
			conn.setReadingTimeout(1);
			conn.connect();
			conn.write(new byte[16]);
			long start = System.currentTimeMillis();
			try {
				conn.readInteger();
				fail("no reply came");
			} catch (Exception expected) {
			}
			assertTrue(System.currentTimeMillis() - start < 3000);
			while (conn.getSocketState() != EnumSocketState.Closed && System.currentTimeMillis() - start < 3000) {
				Thread.sleep(10);
			}
			assertEquals("the timer closes the connection", EnumSocketState.Closed, conn.getSocketState());
		}
	}

	@Test
	public void longConnectionsArePooledWhileConnected() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		List<byte[]> got = Collections.synchronizedList(new ArrayList<byte[]>());
		// The reply is in ByteBuffer's default big-endian order and the host is made without a
		// type, so reading 1 back requires such a host to read big-endian.
		byte[] reply = ByteBuffer.allocate(20).putInt(6).putInt(0).putInt(0).putInt(4).putInt(1).array();
		try (ServerSocket server = peer(got, 26, reply)) {
			Host host = Host.getHost("127.0.0.1", server.getLocalPort());
			LongSocketConnector idle = LongSocketConnector.create(context, "a", host);
			// Before any connect, a second create with the same key returns a new object in place
			// of the unconnected one.
			assertNotSame("an unconnected entry is replaced", idle, LongSocketConnector.create(context, "a", host));
			int[] read = new int[1];
			Sender.sendWithLongSocket(context, "a", host, new Data(5, 6), listener(read));
			LongSocketConnector open = LongSocketConnector.create(context, "a", host);
			assertEquals(EnumSocketState.Connected, open.getSocketState());
			Sender.sendWithLongSocket(context, "a", host, new Data(5, 6), listener(read));
			// Once connected, create with key "a" returns the pooled connector, and got holds both
			// 26-byte requests.
			assertSame(open, LongSocketConnector.create(context, "a", host));
			assertEquals(1, read[0]);
			assertEquals(2, got.size());
			LongSocketConnector.removeAll();
			assertEquals(EnumSocketState.Closed, open.getSocketState());
			assertEquals(EnumSocketError.None, open.getSocketError());
		}
	}

	@Test
	public void fieldsPadTruncateAndRefuse() {
		assertEquals(4, Field.getString("abc").getLength());
		// Leading spaces are dropped and the rest is cut to 4 bytes, so "  abcdef " gives "abcd".
		assertArrayEquals("abcd".getBytes(), (byte[]) Field.getString("  abcdef ", 4).getData());
		assertArrayEquals("a multi-byte character goes whole", new byte[] { 'a', 0, 0 }, (byte[]) Field.getString("a中", 3).getData());
		assertArrayEquals(new byte[] { 1, 2, 0, 0 }, (byte[]) Field.getArray(new byte[] { 1, 2 }, 4).getData());
		assertArrayEquals(new byte[] { 1 }, (byte[]) Field.getArray(new byte[] { 1, 2 }, 1).getData());
		// Each of these must throw InvalidParameterException: an empty array, a length of 0, an
		// empty string, and "x" in a 1-byte field.
		for (Runnable refused : Arrays.<Runnable>asList(() -> Field.getArray(new byte[0]), () -> Field.getArray(new byte[] { 1 }, 0),
				() -> Field.getEmptyArray(0), () -> Field.getString(""), () -> Field.getString("x", 1))) {
			try {
				refused.run();
				fail();
			} catch (InvalidParameterException expected) {
			}
		}
	}

	@Test
	public void serialsWrapAt65536UnlessPinned() {
		Data data = new Data(1, 2);
		boolean wrapped = false;
		int max = 0;
		// 70000 calls pass 65536, so the counter must reach 65535 and come back to 0.
		for (int i = 0; i < 70000; i++) {
			int serial = data.getSerial();
			max = Math.max(max, serial);
			wrapped |= serial == 0;
		}
		assertTrue(wrapped);
		assertEquals(65535, max);
		// A pinned serial is returned on every call instead of advancing.
		data.setHeadSerial(77);
		assertEquals(77, data.getSerial());
		assertEquals(77, data.getSerial());
	}
}
