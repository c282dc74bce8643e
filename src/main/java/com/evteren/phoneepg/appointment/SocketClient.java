package com.evteren.phoneepg.appointment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Simple blocking TCP socket client. Errors are not thrown but reported
 * through getStatus() and getErrors().
 */
public final class SocketClient {

	/**
	 * Socket states
	 */
	public static final int SOCKET_STATUS_CLOSED = 0;
	/**
	 * READY means both streams exist. sendData and receiveData act only in READY.
	 */
	public static final int SOCKET_STATUS_CONNECTED = 1;
	public static final int SOCKET_STATUS_READY = 2;

	/**
	 * Socket error states
	 */
	public static final int SOCKET_ERRORS_NONE = 2048;
	public static final int SOCKET_ERRORS_UNKNOWN_HOST = 2049;
	public static final int SOCKET_ERRORS_IO = 2050;
	public static final int SOCKET_ERRORS_EMPTY_DATA = 2051;
	public static final int SOCKET_ERRORS_INVALID_BUFFER = 2052;
	public static final int SOCKET_ERRORS_NOT_READY = 2053;
	public static final int SOCKET_ERRORS_DISCONNECT = 2054;

	/**
	 * Socket read
	 */
	private boolean isReading = false;
	private int timeout_reading = 1;
	private int timeout_reading_tick = 0;

	/**
	 * Socket variables
	 */
	private String host = null;
	private int port = -1;

	private Socket client = null;
	private BufferedOutputStream output = null;
	private BufferedInputStream input = null;

	private int status = SocketClient.SOCKET_STATUS_CLOSED;
	private int errors = SocketClient.SOCKET_ERRORS_NONE;

	/**
	 * Constructor
	 * 
	 * @param host
	 *            Host to connect
	 * @param port
	 *            Port to connect
	 */
	public SocketClient(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * Fetch error message
	 * 
	 * @param errors
	 *            Error code
	 * @return Error message
	 */
	public static String getErrorsMessage(int errors) {
		String msg = "";

		switch (errors) {
		// If connect fails with an exception other than the two caught, status stays CLOSED while
		// errors stays NONE, so NONE reads as a connect failure.
		case SocketClient.SOCKET_ERRORS_NONE:
			msg = "Can not connect to server";
			break;
		case SocketClient.SOCKET_ERRORS_UNKNOWN_HOST:
			msg = "Unknown host error";
			break;
		case SocketClient.SOCKET_ERRORS_IO:
			msg = "Input or Output error";
			break;
		case SocketClient.SOCKET_ERRORS_EMPTY_DATA:
			msg = "Sending empty data error";
			break;
		case SocketClient.SOCKET_ERRORS_INVALID_BUFFER:
			msg = "Invalid data buffer error";
			break;
		case SocketClient.SOCKET_ERRORS_NOT_READY:
			msg = "Client is not ready";
			break;
		case SocketClient.SOCKET_ERRORS_DISCONNECT:
			msg = "Client is disconnect";
			break;
		}

		return msg;
	}

	/**
	 * get the socket inputstream
	 * 
	 * @return Insteam
	 */
	public BufferedInputStream getInputStream() {
		return input;
	}

	/**
	 * Fetch status
	 * 
	 * @return Socket status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Fetch errors
	 * 
	 * @return Socket errors
	 */
	public int getErrors() {
		return errors;
	}

	/**
	 * Connect to host
	 */
	public void connect() {
		// Closes any previous socket first and resets status and errors, so connect can be called
		// again.
		disconnect();

		// Create the socket
		try {
			// Blocks until connected; no connect timeout is given.
			client = new Socket(host, port);
			status = SocketClient.SOCKET_STATUS_CONNECTED;
		} catch (UnknownHostException e) {
			errors = SocketClient.SOCKET_ERRORS_UNKNOWN_HOST;
		} catch (IOException e) {
			errors = SocketClient.SOCKET_ERRORS_IO;
		} catch (Exception e) {// just ignore
		}
		// Create I/O
		if (status == SocketClient.SOCKET_STATUS_CONNECTED) {
			try {
				output = new BufferedOutputStream(client.getOutputStream());
				input = new BufferedInputStream(client.getInputStream());
				status = SocketClient.SOCKET_STATUS_READY;
			} catch (IOException e) {
				// disconnect resets errors to NONE, so the IO error must be set after it.
				disconnect();
				errors = SocketClient.SOCKET_ERRORS_IO;
			} catch (Exception e) {// just ignore
			}
		}
	}

	/**
	 * Send data
	 * 
	 * @param data
	 *            Data to send
	 * @return Real sent data size
	 */
	public int sendData(byte[] data) {
		// Preconditions
		int sent = 0;
		// Reset on each call, so getErrors describes only this send.
		errors = SocketClient.SOCKET_ERRORS_NONE;

		// Check available data
		if (data == null || data.length == 0) {
			errors = SocketClient.SOCKET_ERRORS_EMPTY_DATA;
			return sent;
		}

		// Send data
		sent = data.length;

		if (status == SocketClient.SOCKET_STATUS_READY) {
			try {
				output.write(data);
				output.flush();
			} catch (IOException e) {
				errors = SocketClient.SOCKET_ERRORS_IO;
				sent = 0;
			} catch (Exception e) {// just ignore
			}
		} else {
			errors = SocketClient.SOCKET_ERRORS_NOT_READY;
			sent = 0;
		}

		return sent;
	}

	/**
	 * Begin read
	 */
	public synchronized void beginRead() {
		isReading = true;
		timeout_reading_tick = 0;
	}

	/**
	 * End read
	 */
	public synchronized void endRead() {
		isReading = false;
		timeout_reading_tick = 0;
	}

	/**
	 * Receive data
	 * 
	 * @param buffer
	 *            Buffer to save data
	 * @return Real received data size
	 */
	public int receiveData(byte[] buffer) {
		// Preconditions
		int read = 0;
		errors = SocketClient.SOCKET_ERRORS_NONE;

		if (buffer == null) {
			errors = SocketClient.SOCKET_ERRORS_INVALID_BUFFER;
			return read;
		}

		// Read data
		if (status == SocketClient.SOCKET_STATUS_READY) {
			beginRead();

			try {
				// Blocks until at least one byte arrives or the stream ends, and may fill less
				// than the buffer. Callers needing an exact count must loop.
				read = input.read(buffer);
				if (-1 == read) {
					errors = SocketClient.SOCKET_ERRORS_DISCONNECT;
				}
			} catch (IOException e) {
				errors = SocketClient.SOCKET_ERRORS_IO;
				read = -1;
			} catch (Exception e) {// just ignore
			}

			endRead();
		}

		return read;
	}

	/**
	 * Disconnect from host
	 */
	public synchronized void disconnect() {
		// Each close is in its own try, so one failure does not skip the rest.
		try {
			if (input != null) {
				input.close();
				input = null;
			}
		} catch (Exception e) {
			// just ignore
		}
		try {
			if (output != null) {
				output.close();
				output = null;
			}
		} catch (Exception e) {
			// just ignore
		}
		if (client != null) {
			try {
				client.shutdownInput();
			} catch (Exception e) {
				// just ignore
			}
			try {
				client.shutdownOutput();
			} catch (Exception e) {
				// just ignore
			}
		}
		try {
			if (client != null) {
				client.close();
				client = null;
			}
		} catch (Exception e) {
			// just ignore
		} finally {
			// Always ends CLOSED with errors NONE, so any error recorded before disconnect is
			// lost.
			status = SocketClient.SOCKET_STATUS_CLOSED;
			errors = SocketClient.SOCKET_ERRORS_NONE;
			isReading = false;
		}

	}

	/**
	 * Release source and disconnect
	 */
	public void release() {
		isReading = false;
		disconnect();
	}
}
