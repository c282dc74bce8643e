/*
 * Listens on chosen ports of one local address with one daemon thread per port, and answers each
 * connection once with bytes computed from the port and the request; framed builds such replies.
 * close closes every server, and each thread returns once its accept fails on the closed server.
 */
package com.evteren.phoneepg;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.function.BiFunction;

/**
 * A test's own TV on another loopback address, answering each request with what the test gives, so that
 * failure paths can be reached.
 */
final class FakeTv implements AutoCloseable {
	private final ServerSocket[] servers;

	/** answer gets the port and the request's bytes, and returns the reply's bytes. */
	FakeTv(String address, BiFunction<Integer, byte[], byte[]> answer, int... ports) throws IOException {
		servers = new ServerSocket[ports.length];
		for (int i = 0; i < ports.length; i++) {
			ServerSocket server = new ServerSocket();
			// Reuse lets the fixed ports be bound again soon after an earlier instance closed
			// them.
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(address, ports[i]));
			servers[i] = server;
			int port = ports[i];
			Thread t = new Thread(() -> {
				while (true) {
					try (Socket s = server.accept()) {
						InputStream in = s.getInputStream();
						byte[] buffer = new byte[4096];
						// Only the first read counts as the request, at most 4096 bytes; a read of
						// -1 becomes an empty request through Math.max.
						int n = in.read(buffer);
						s.getOutputStream().write(answer.apply(port, Arrays.copyOf(buffer, Math.max(n, 0))));
						s.getOutputStream().flush();
						// Output is shut after the reply and input is drained until the client
						// closes, so the client sees end of stream only after the whole reply.
						s.shutdownOutput();
						while (in.read() >= 0) {
						}
					} catch (IOException e) {
						if (server.isClosed()) {
							return;
						}
					}
				}
			});
			t.setDaemon(true);
			t.start();
		}
	}

	/** A framed reply: header [cmd, serial, 0, length] and the given ints and shorts. */
	static byte[] framed(ByteOrder order, int cmd, Number... body) {
		ByteBuffer b = ByteBuffer.allocate(256).order(order);
		b.putInt(cmd).putInt(1).putInt(0).putInt(0);
		for (Number n : body) {
			if (n instanceof Short) {
				b.putShort((Short) n);
			} else {
				b.putInt(n.intValue());
			}
		}
		// The length slot at offset 12 is patched to the number of bytes after the 16-byte header;
		// for two ints and (short) 23 that is 10, giving a 26-byte reply.
		b.putInt(12, b.position() - 16);
		return Arrays.copyOf(b.array(), b.position());
	}

	@Override
	public void close() throws IOException {
		for (ServerSocket s : servers) {
			s.close();
		}
	}
}
