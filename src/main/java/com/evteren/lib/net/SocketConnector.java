package com.evteren.lib.net;

import com.evteren.lib.L;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeoutException;

/**
 * Socket 连接器
 * 
 * */
public class SocketConnector {

	/**
	 * Byte order of every multi-byte read and write comes from the host's converter, fixed at
	 * construction.
	 */
	private Host hostServer = null;
	private String hostUri = null;

	private EnumSocketState linkState = EnumSocketState.Closed;
	private EnumSocketError linkError = EnumSocketError.None;
	private IConvertor dataConvertor = null;

	private Socket link = null;
	private BufferedInputStream input = null;
	private BufferedOutputStream output = null;
	/**
	 * Set while a connect is in progress so a second call returns at once.
	 */
	private Boolean doConnecting = false;

	// 读取超时
	private int readingTimeout = 0;

	// 带超时的读取，超时后关闭连接
	private static class Reader extends TimerTask {
		private SocketConnector connector = null;
		private int timeout = 0; // 单位: 秒
		private Timer timer = new Timer();
		private Boolean isTimeout = false;
		private Boolean isValid = false;

		// 构造方法
		public Reader(SocketConnector connector, int timeout) {
			this.connector = connector;
			this.timeout = timeout;
		}

		// 读取
		public int read(byte[] buffer) throws IOException, TimeoutException {
			// If the blocking read outlasts the timeout, run() closes the connector, which ends
			// the blocked read.
			timer.schedule(this, timeout * 1000); // 设置超时时长，设置为毫秒
			int count = -1;
			try {
				count = connector.input.read(buffer);
			} finally {
				// Locks as run() does, and marks the read as done so a timer firing afterwards
				// leaves the connection open.
				synchronized (this) {
					isValid = true;
				}
				cancel();
				// Cancelling the Timer ends its background thread, also when the read throws.
				timer.cancel();
				timer = null;
				// A read ended by the timer's close is a timeout, not an IO error.
				if (isTimeout)
					throw new TimeoutException();
			}
			return count;
		}

		// 主要用来检测是否超时
		public synchronized void run() {
			if (!isValid) { // 读取尚未完成
				isTimeout = true; // 标记读取超时
				connector.close(); // 释放资源
			}
		}

	}

	// 构造方法
	public SocketConnector(Host host) {
		hostServer = host;
		hostUri = String.format("%s:%d", hostServer.getAddress(), hostServer.getPort());
		dataConvertor = host.getConvertor();
	}

	public IConvertor getConvertor() {
		return dataConvertor;
	}

	/**
	 * 方法: connect
	 * <p>
	 * 功能: 连接
	 * <p>
	 * 参数: 无
	 * <p>
	 * 返回: 无
	 * */
	public void connect() {
		// 若已经连接，则取消本次连接操作
		if (getSocketState() == EnumSocketState.Connected) return;

		// 若有连接进程，则退出
		synchronized (doConnecting) {
			if (doConnecting) return;
			doConnecting = true;
		}

		// 断开当前连接
		disconnect();

		// 连接
		boolean success = false;
		try {
			L.i(getClass(), String.format("Connecting to %s", hostUri));
			link = new Socket(hostServer.getAddress(), hostServer.getPort());
			success = true;
		} catch (IOException ex) {
			linkError = EnumSocketError.InputOrOutput;
			L.d(getClass(), String.format("IO Error - %s", hostUri), ex);
		} catch (Exception ex) {
			// Non-IO failures, such as IllegalArgumentException for a port outside 0..65535, are
			// recorded here.
			linkError = EnumSocketError.UnknownHost;
			L.d(getClass(), String.format("Unknown Host - %s", hostUri), ex);
		}

		// 若连接成功，则获取输入输出流
		if (success) {
			try {
				input = new BufferedInputStream(link.getInputStream());
				output = new BufferedOutputStream(link.getOutputStream());
				// Connected is set only after both streams exist, so read and write never see a
				// null stream while Connected.
				linkState = EnumSocketState.Connected;
				linkError = EnumSocketError.None;
				doConnecting = false;
				L.i(getClass(), String.format("Input and Output ready - %s", hostUri));
			} catch (IOException e) {
				// close() resets the error to None, so the error is set after it.
				disconnect();
				linkError = EnumSocketError.InputOrOutput;
				L.d(getClass(), String.format("IO Error - %s", hostUri), e);
			}
		}

		// 连接失败时也结束连接进程，以便再次连接
		doConnecting = false;
	}

	/**
	 * 方法: disconnect
	 * <p>
	 * 功能: 调用close()
	 * <p>
	 * 参数: 无
	 * <p>
	 * 返回: 无
	 * */
	public synchronized void disconnect() {
		close();
	}

	/**
	 * 方法: close
	 * <p>
	 * 功能: 关闭资源
	 * <p>
	 * 参数: 无
	 * <p>
	 * 返回: 无
	 * */
	private void close() {
		// Each resource is closed in its own try so one failure does not skip the rest.
		if (input != null) {
			try {
				input.close();
				input = null;
			} catch (Exception ex) {
			}
		}
		if (output != null) {
			try {
				output.close();
				output = null;
			} catch (Exception ex) {
			}
		}
		if (link != null) {
			try {
				link.shutdownInput();
			} catch (Exception e) {
			}
			try {
				link.shutdownOutput();
			} catch (Exception e) {
			}
			try {
				link.close();
			} catch (Exception e) {
			} finally {
				link = null;
			}
		}
		// Closing always clears the error; read getSocketError before any later disconnect.
		linkState = EnumSocketState.Closed;
		linkError = EnumSocketError.None;
		L.i(getClass(), String.format("Connection Closed - %s", hostUri));
	}

	/**
	 * 方法: write
	 * <p>
	 * 功能: 写资源
	 * <p>
	 * 参数: byte[] data 数据
	 * <p>
	 * 返回: int
	 * */
	public int write(byte[] data) {
		linkError = EnumSocketError.None;
		if (data == null || data.length == 0) {
			linkError = EnumSocketError.EmptyData;
			L.d(getClass(), String.format("Writing Empty Data - ", hostUri));
			return -1;
		}
		int count = -1;
		if (linkState == EnumSocketState.Connected) {
			try {
				output.write(data);
				// Without flush the bytes could stay in the BufferedOutputStream buffer.
				output.flush();
				count = data.length;
				L.i(getClass(), String.format("Writed Data Lenght: %d - %s", count, hostUri));
			} catch (IOException e) {
				linkError = EnumSocketError.InputOrOutput;
				L.d(getClass(), String.format("IO Error - %s", hostUri));
			}
		} else {
			linkError = EnumSocketError.ConnectionNotReady;
			L.d(getClass(), String.format("Connection Not Ready - %s", hostUri));
		}
		// Returns data.length on success, -1 otherwise; getSocketError tells why.
		return count;
	}

	/**
	 * 方法: writeByte
	 * <p>
	 * 功能: 写字节
	 * <p>
	 * 参数: byte data 要写的字节
	 * <p>
	 * 返回: int
	 * */
	public int writeByte(byte data) {
		L.i(getClass(), String.format("Write Byte: %d - %s", data, hostUri));
		return write(new byte[] { data });
	}

	/**
	 * 方法: writeShort
	 * <p>
	 * 功能: 写短整型
	 * <p>
	 * 参数: short data 要写的短整型
	 * <p>
	 * 返回: int
	 * */
	public int writeShort(short data) {
		L.i(getClass(), String.format("Write Short: %d - %s", data, hostUri));
		return write(dataConvertor.toBytes(data));
	}

	/**
	 * 方法: writeInteger
	 * <p>
	 * 功能: 写整型
	 * <p>
	 * 参数: int data 要写的整型
	 * <p>
	 * 返回: int
	 * */
	public int writeInteger(int data) {
		L.i(getClass(), String.format("Write Integer: %d - %s", data, hostUri));
		return write(dataConvertor.toBytes(data));
	}

	/**
	 * 方法: writeLong
	 * <p>
	 * 功能: 写长整型
	 * <p>
	 * 参数: long data 要写的长整型
	 * <p>
	 * 返回: int
	 * */
	public int writeLong(long data) {
		L.i(getClass(), String.format("Write Long: %d - %s", data, hostUri));
		return write(dataConvertor.toBytes(data));
	}

	/**
	 * 方法: read
	 * <p>
	 * 功能: 读资源
	 * <p>
	 * 参数: byte[] buffer 数据缓冲区
	 * <p>
	 * 返回: int
	 * */
	public int read(byte[] buffer) {
		linkError = EnumSocketError.None;
		if (buffer == null || buffer.length == 0) {
			linkError = EnumSocketError.InvalidBuffer;
			L.d(getClass(), String.format("Reading Buffer Invalid - %s", hostUri));
			return -1;
		}
		int count = -1;
		if (linkState == EnumSocketState.Connected) {
			try {
				// Zero means no timeout: the read blocks until data, end of stream or close.
				if (getReadingTimeout() == 0)
					count = input.read(buffer);
				else
					count = new Reader(this, getReadingTimeout()).read(buffer);
				L.i(getClass(), String.format("Reading Data Length: %d - %s", count, hostUri));
			} catch (IOException e) {
				linkError = EnumSocketError.InputOrOutput;
				L.d(getClass(), String.format("IO Error - %s", hostUri));
			} catch (TimeoutException e) {
				linkError = EnumSocketError.ReadingTimeout;
				L.d(getClass(), String.format("Reading Timeout Error - %s", hostUri));
			}
		}
		// May return fewer bytes than buffer.length, or -1 at end of stream or when not connected.
		return count;
	}

	/**
	 * 方法: readShort
	 * <p>
	 * 功能: 读短整型
	 * <p>
	 * 参数: 无
	 * <p>
	 * 返回: short
	 * */
	public short readShort() throws Exception {
		byte[] buffer = new byte[2];
		// A short read counts as failure; bytes already consumed are not put back.
		if (read(buffer) != buffer.length) throw new Exception("Reading Exception");
		short data = dataConvertor.toShort(buffer);
		L.i(getClass(), String.format("Read Short: %d - %s", data, hostUri));
		return data;
	}

	/**
	 * 方法: readInteger
	 * <p>
	 * 功能: 读整型
	 * <p>
	 * 参数: 无
	 * <p>
	 * 返回: int
	 * */
	public int readInteger() throws Exception {
		byte[] buffer = new byte[4];
		if (read(buffer) != buffer.length) throw new Exception("Reading Exception");
		int data = dataConvertor.toInteger(buffer);
		L.i(getClass(), String.format("Read Integer: %d - %s", data, hostUri));
		return data;
	}

	/**
	 * 方法: readLong
	 * <p>
	 * 功能: 读长整型
	 * <p>
	 * 参数: 无
	 * <p>
	 * 返回: long
	 * */
	public long readLong() throws Exception {
		byte[] buffer = new byte[8];
		if (read(buffer) != buffer.length) throw new Exception("Reading Exception");
		long data = dataConvertor.toLong(buffer);
		L.i(getClass(), String.format("Read Long: %d - %s", data, hostUri));
		return data;
	}

	/**
	 * 方法: readString
	 * <p>
	 * 功能: 读字符串
	 * <p>
	 * 参数: int length 字符串长度
	 * <p>
	 * 返回: String
	 * */
	public String readString(int length) {
		String s = "";
		if (length > 0) {
			byte[] buffer = new byte[length];
			// Stops at the first zero byte; later bytes are still consumed. Returns "" for a
			// non-positive length, a failed read or a leading zero.
			if (read(buffer) > 0) {
				int index = 0;
				while (index < buffer.length) {
					if (buffer[index] == 0) break;
					index ++;
				}
				if (index > 0) {
					byte[] newBuffer = new byte[index];
					System.arraycopy(buffer, 0, newBuffer, 0, index);
					// Decoded with the platform default charset.
					s = new String(newBuffer);
				}
			}
		}
		return s;
	}

	// 获取连接状态
	public EnumSocketState getSocketState() {
		return linkState;
	}

	// 获取错误状况
	public EnumSocketError getSocketError() {
		return linkError;
	}

	// 获取输入流
	public BufferedInputStream getInputStream() {
		return input;
	}

	// 获取输出流
	public BufferedOutputStream getOutputStream() {
		return output;
	}

	// 设置读取超时
	public void setReadingTimeout(int seconds) {
		// Unit is seconds; negative values are ignored and 0 disables the timer.
		if (seconds >= 0) this.readingTimeout = seconds;
	}

	// 获取读取超时
	public int getReadingTimeout() { return this.readingTimeout; }

	// 跳过长度
	public byte[] skip(int length) {
		byte[] buffer = null;
		if (length > 0) {
			buffer = new byte[length];
			// The count is not checked, so fewer than length bytes may be skipped; returns null
			// when length is not positive.
			read(buffer);
		}
		return buffer;
	}

	// 跳过头
	public byte[] skipHeader() {
		// The header is a fixed 16 bytes.
		return skip(16);
	}

}
