/*
 * Talks to a local service on port SERVICE_HOST_PORT_VD. It can add, delete and list appointments,
 * and it can ask for a channel change. Each call opens its own SocketClient. It sends one
 * big-endian frame that starts with a 4-byte command code. It reads a 4-byte reply code, and if
 * that is the expected reply it reads the 4-byte ints that follow. It disconnects at the end.
 * Transport failures come back as default return values rather than exceptions; only the list call
 * can throw, on bad JSON. getSerialNumber keeps a class-wide counter of its own.
 */
package com.evteren.phoneepg.appointment;

import com.evteren.phoneepg.db.protocal.CAEProtocol;
import com.evteren.phoneepg.paser.ProgramDetail;
import com.evteren.phoneepg.util.Constant;
import com.evteren.phoneepg.util.MsgConstant;
import com.evteren.phoneepg.util.SLog;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VDUtil {

	private static final String TAG = "Constant";
	private static int SERIAL_SIZE = 65536;// 0-65535
	private static int SERIAL_NUMBER = 0;

	/**
	 * get serial number for the request
	 * 
	 * @return
	 */
	static synchronized int getSerialNumber() {

		// Wraps to 0 after 65535: from 65535, ++ gives 65536 and 65536 % 65536 is 0. The first
		// call returns 1. Synchronized so concurrent callers never step the counter at the same
		// time.
		SERIAL_NUMBER = (++SERIAL_NUMBER) % SERIAL_SIZE;
		return SERIAL_NUMBER;
	}

	/**
	 * read a payload of the given length from the socket in chunks, stopping
	 * early when the connection delivers no more data
	 */
	private static byte[] readPayload(SocketClient client, int length) {
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		int remaining = length;
		// Each pass asks for at most 4096 bytes and lowers remaining by the count actually read.
		// For example, 10000 bytes with full reads takes 4096, 4096, then 1808. A zero or negative
		// length returns an empty array.
		while (remaining > 0) {
			byte[] part = new byte[Math.min(remaining, 4096)];
			int read = client.receiveData(part);
			// A read of 0 or less (closed, error or not ready) ends the loop, so the result can be
			// shorter than length.
			if (read <= 0) {
				break;
			}
			payload.write(part, 0, read);
			remaining -= read;
		}
		return payload.toByteArray();
	}

	static public int appointmentProgram(String channelID, String channelName, ProgramDetail program, int forceUpdate) {

		// Stays -1 when program is null, the connection is not ready, the send falls short or the
		// reply code does not match.
		int result = -1;
		if (program != null) {

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("ProgramID", program.getPid());
				jsonObject.put("ProgramName", program.getPn());
				jsonObject.put("ChannelID", channelID);
				// Date and time are joined with one space for both start and end.
				jsonObject.put("StartTime", program.getDate() + " " + program.getPstime());
				jsonObject.put("EndTime", program.getDate() + " " + program.getPftime());
				jsonObject.put("ChannelName", channelName);
				SLog.i("soul", "channelName = " + channelName + " channelId = " + channelID);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String jsonString = jsonObject.toString();
			// Length in bytes of the default charset, matching the bytes put into the buffer, so
			// multi-byte names are framed correctly.
			int jsonLength = jsonString.getBytes().length;
			SocketClient client = new SocketClient(CAEProtocol.LOCAL_HOST, CommandConstants.SERVICE_HOST_PORT_VD);
			client.connect();
			if (client.getStatus() == SocketClient.SOCKET_STATUS_READY) {
				// 12 covers three 4-byte ints: command, forceUpdate and JSON length. A 100-byte
				// JSON gives a 112-byte frame.
				int dataSize = jsonLength + 12;
				ByteBuffer sBuffer = ByteBuffer.allocate(dataSize);
				sBuffer.put(BigEndianConvertor.toBytes(CommandConstants.CMD_UMW_RESERVE_ADD));
				sBuffer.put(BigEndianConvertor.toBytes(forceUpdate));
				sBuffer.put(BigEndianConvertor.toBytes(jsonLength));
				sBuffer.put(jsonString.getBytes());
				int count = client.sendData(sBuffer.array());
				// sendData returns either the full length or 0, so this equality means the whole
				// frame went out.
				if (count == dataSize) {
					byte[] rBuffer = new byte[4];
					count = client.receiveData(rBuffer);
					SLog.i("soul", "count1 = " + count);
					if (count == 4 && BigEndianConvertor.toInteger(rBuffer) == CommandConstants.CMD_UMW_RESERVE_ADD_RE) {
						client.receiveData(rBuffer);
						// The int after the reply code is the service's result for the add.
						result = BigEndianConvertor.toInteger(rBuffer);
						SLog.i("soul", "result1 = " + result);
					}

				}
				sBuffer.clear();
			}
			// Runs whether or not the connection became ready, closing whatever connect opened.
			client.disconnect();
		}
		return result;
	}

	static public int cancelProgramAppointment(ProgramDetail program) {

		// Unlike the add, the default here is 0, returned for a null program or pid and for any
		// transport failure.
		int result = 0;
		if (program != null && program.getPid() != null) {

			int programIDLength = program.getPid().getBytes().length;
			SocketClient client = new SocketClient(CAEProtocol.LOCAL_HOST, CommandConstants.SERVICE_HOST_PORT_VD);
			client.connect();
			if (client.getStatus() == SocketClient.SOCKET_STATUS_READY) {
				// 8 covers the command code and the pid length; the pid bytes follow.
				int dataSize = programIDLength + 8;
				ByteBuffer sBuffer = ByteBuffer.allocate(dataSize);
				sBuffer.put(BigEndianConvertor.toBytes(CommandConstants.CMD_UMW_RESERVE_DELETE));
				sBuffer.put(BigEndianConvertor.toBytes(programIDLength));
				sBuffer.put(program.getPid().getBytes());

				int count = client.sendData(sBuffer.array());
				if (count == dataSize) {
					byte[] rBuffer = new byte[4];
					count = client.receiveData(rBuffer);

					if (count == 4 && BigEndianConvertor.toInteger(rBuffer) == CommandConstants.CMD_UMW_RESERVE_DELETE_RE) {
						client.receiveData(rBuffer);
						result = BigEndianConvertor.toInteger(rBuffer);
					}

				}
				sBuffer.clear();
			}
			client.disconnect();
		}
		return result;
	}

	/**
	 * Static synchronized, so list requests run one at a time and share the class lock with
	 * getSerialNumber. Any transport failure gives an empty list. A JSONException from a malformed
	 * payload or a missing key reaches the caller.
	 */
	static public synchronized List<AppointmentChannelInfo> getAppointmentProgramList() throws JSONException {

		List<AppointmentChannelInfo> apointmentChannelInfos = new ArrayList<AppointmentChannelInfo>();

		SocketClient client = new SocketClient(CAEProtocol.LOCAL_HOST, CommandConstants.SERVICE_HOST_PORT_VD);
		client.connect();
		if (client.getStatus() == SocketClient.SOCKET_STATUS_READY) {
			// The request is the bare 4-byte command with no body.
			int dataSize = 4;
			ByteBuffer sBuffer = ByteBuffer.allocate(dataSize);
			sBuffer.put(BigEndianConvertor.toBytes(CommandConstants.CMD_UMW_RESERVE_GET_APPOINTMENT_LIST));

			int count = client.sendData(sBuffer.array());
			if (count == dataSize) {

				SLog.d(TAG, "Receive socket .......");
				byte[] rBuffer = new byte[4];
				count = client.receiveData(rBuffer);

				if (count == 4) {
					int command = BigEndianConvertor.toInteger(rBuffer);

					if (command == CommandConstants.CMD_UMW_RESERVE_GET_APPOINTMENT_LIST_RE) {

						// skip one 4-byte field
						client.receiveData(rBuffer);

						// payload length
						client.receiveData(rBuffer);
						// The third int after sending, after the reply code and the skipped field,
						// gives the payload byte count.
						int length = BigEndianConvertor.toInteger(rBuffer);

						// May be shorter than length if the connection stops delivering.
						rBuffer = readPayload(client, length);

						String result = "";
						try {
							// The payload is decoded as UTF-8.
							result = new String(rBuffer, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						SLog.i(TAG, "result = " + result);
						// An empty payload leaves the list empty.
						if (result != null && !"".equals(result)) {
							JSONArray jsonArray = new JSONArray(result);
							SLog.d(TAG, "JSONArray create.......");
							if (jsonArray != null && jsonArray.length() > 0) {
								// Each element needs all six keys; getString throws JSONException
								// for a missing one.
								for (int i = 0; i < jsonArray.length(); i++) {
									AppointmentChannelInfo info = new AppointmentChannelInfo();
									JSONObject object = jsonArray.getJSONObject(i);
									info.setChannelName(object.getString("ChannelName"));
									info.setChannelId(object.getString("ChannelID"));
									info.setProgramId(object.getString("ProgramID"));
									info.setProgramName(object.getString("ProgramName"));
									String startTime = object.getString("StartTime");
									String endTime = object.getString("EndTime");

									info.setStartTime(startTime);
									info.setEndTime(endTime);
									apointmentChannelInfos.add(info);
								}
							}
						}

					}
				}

			}

			sBuffer.clear();

		}
		client.disconnect();
		SLog.d(TAG, "appointP===>" + apointmentChannelInfos.size());
		return apointmentChannelInfos;

	}

	/**
	 * Returns CHANGE_SUPPORT_NOT when Constant.nonsupport(), and NOT_CHANNEL when the local id is
	 * below 1. Otherwise it returns the int after the reply code, or -1. A non-numeric localId makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	static public int notifyToChangeChannel(int cid) {
		int changeMsg = -1;
		if (Constant.nonsupport()) {
			changeMsg = MsgConstant.CHANGE_SUPPORT_NOT;
		} else {
			int source = CAEProtocol.getTVSignalSource();
			SLog.i("soul", "wcid = " + cid);
			// cid goes over as its decimal string, looked up against the current signal source.
			String localId = CAEProtocol.getLocalChannelID(source, cid + "");
			SLog.i("soul", "localId = " + localId);
			if (Integer.valueOf(localId) < 1) {
				changeMsg = MsgConstant.NOT_CHANNEL;
			} else {

				SocketClient client = new SocketClient(CAEProtocol.LOCAL_HOST,
						CommandConstants.SERVICE_HOST_PORT_VD);
				client.connect();
				byte[] body = (cid + "").getBytes();
				if (client.getStatus() == SocketClient.SOCKET_STATUS_READY) {
					// The body is the decimal text of cid and 8 covers command and length. For cid
					// 1234 that gives a 4-byte body in a 12-byte frame.
					int dataSize = (cid + "").getBytes().length + 8;
					ByteBuffer sBuffer = ByteBuffer.allocate(dataSize);
					sBuffer.put(BigEndianConvertor.toBytes(CommandConstants.CMD_UMW_CHANGE_CHANNEL));
					sBuffer.put(BigEndianConvertor.toBytes(body.length));
					sBuffer.put(body);
					int count = client.sendData(sBuffer.array());
					if (count == dataSize) {

						byte[] rBuffer = new byte[4];
						count = client.receiveData(rBuffer);

						if (count == 4
								&& BigEndianConvertor.toInteger(rBuffer) == (CommandConstants.CMD_UMW_CHANGE_CHANNEL_RE)) {
							client.receiveData(rBuffer);
							changeMsg = BigEndianConvertor.toInteger(rBuffer);
							SLog.i("soul", "changeMsg = " + changeMsg);
						}

					}

					sBuffer.clear();

				}

				// Closes the connection on every path that opened one, including a non-ready
				// connect.
				client.disconnect();
			}

		}
		return changeMsg;
	}

}
