/*
 * Talks to a device service on LOCAL_HOST, which must be set before any call, over three
 * transports: SocketPackage short sockets on port 7204 for location and channel list, SocketClient
 * with little-endian fields for the signal source, and Sender/Host big-endian request–reply pairs
 * for channel change and lookups. Requests and replies use paired codes such as 40048/40049.
 * Failures surface as defaults rather than exceptions: null, -1, 0 or "0".
 */
package com.evteren.phoneepg.db.protocal;

import com.evteren.lib.cae.Data;
import com.evteren.lib.cae.Result;
import com.evteren.lib.cae.Sender;
import com.evteren.lib.net.EnumHostType;
import com.evteren.lib.net.Host;
import com.evteren.lib.net.SocketConnector;
import com.evteren.phoneepg.appointment.CaeCommand;
import com.evteren.phoneepg.appointment.CommandConstants;
import com.evteren.phoneepg.appointment.SmallEndianConvertor;
import com.evteren.phoneepg.appointment.SocketClient;
import com.evteren.phoneepg.util.SLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class CAEProtocol {
	public static String LOCAL_HOST = null;	// 本地连接IP
	/**
	 * Shared counter advanced only through getSerialNumber.
	 */
	private static int SERIAL_NUMBER = 0;
	private final static String TAG = null;

	/**
	 * Both short-socket methods go through this one shared instance.
	 */
	private static SocketPackage socketPackage = SocketPackage.getInstance();
	
	// 获取设备当地省份与城市信息
	public static LocalCode getLocalCode() {
		LocalCode localInfo = null;
		// If the socket cannot be created, nothing is sent and null is returned.
		if (socketPackage.createShortSocket(LOCAL_HOST, 7204)) {
			ByteBuffer data = PackageOperation.groupDeviceInfoPackage();
			try {
				// Request code 40062 is answered by 40063; any exception is swallowed and the
				// socket is closed in finally.
				socketPackage.sendPacket(40062, 0, data);
				localInfo = socketPackage.getDeviceLocalInfo(40063);
			} catch (IOException e) {
			} catch (Exception e) {
			} finally {
				if (socketPackage != null) {
					socketPackage.closeSocket();
				}
			}
		}
		return localInfo;
	}

	// 获取TV信号源信息
	public static int getTVSignalSource() {
		boolean status = false;
		String error = "";
		int source = -1; // Unknown
		SocketClient client = new SocketClient(LOCAL_HOST, CaeCommand.HOST_PORT_7888);
		client.connect();
		if (client.getStatus() == SocketClient.SOCKET_STATUS_READY) {
			// 20 bytes hold five 4-byte little-endian ints: command, serial number, reserve, data
			// length 4 and a zero payload.
			int dataSize = 20;
			ByteBuffer sBuffer = ByteBuffer.allocate(dataSize);
			sBuffer.put(SmallEndianConvertor.toBytes(CaeCommand.CMD_VD_REQ_CURRENT_SIG_SOURCE)); // command
			sBuffer.put(SmallEndianConvertor.toBytes(getSerialNumber())); // Serial
																			// number
			sBuffer.put(SmallEndianConvertor.toBytes(0)); // Reserve
			sBuffer.put(SmallEndianConvertor.toBytes(4)); // Data length
			sBuffer.put(SmallEndianConvertor.toBytes(0)); // receive data array
			// The reply is parsed only if all 20 bytes were sent and a full 4-byte command word
			// came back.
			if (client.sendData(sBuffer.array()) == dataSize) {
				byte[] rBuffer = new byte[4];
				if (client.receiveData(rBuffer) == 4) {
					int rMessageId = SmallEndianConvertor.toInteger(rBuffer); // Message
																				// command
					if (rMessageId == CaeCommand.CMD_VD_REQ_CURRENT_SIG_SOURCE_RE) // Check back message command
					{
						// Words are read four bytes at a time into the same buffer; the source is
						// decoded from the sixth word counting the command, the one read just
						// before, and a seventh word is then consumed.
						client.receiveData(rBuffer); // Serial number
						client.receiveData(rBuffer); // Reserve
						client.receiveData(rBuffer); // Reserve
						client.receiveData(rBuffer); // Reserve
						client.receiveData(rBuffer); // Reserve
						source = SmallEndianConvertor.toInteger(rBuffer); // Source
						client.receiveData(rBuffer); // Reserve
						status = true;
					} else {
						error = "Invalid command back";
					}
				}
			}
			sBuffer.clear();
		}
		client.disconnect();
		if (!status && error.length() == 0) {
			error = SocketClient.getErrorsMessage(client.getErrors());
		}
		return source;
	}

	// 手机遥控器通知cae跳台
	public static void notifyToChangeChannel(final int cid) {
		Host host = Host.getHost(LOCAL_HOST, CommandConstants.SERVICE_HOST_PORT_VD, EnumHostType.BigEndian);
		Sender.send(host, new Data(CommandConstants.CMD_UMW_CHANGE_CHANNEL, CommandConstants.CMD_UMW_CHANGE_CHANNEL_RE),
				new Sender.OnSendingListener() {
					@Override
					public void onPrepare(SocketConnector conn, Data data) {
						// Payload: two zero ints, an empty array as long as cid's decimal text
						// (cid 123 gives 3 bytes), then cid itself.
						conn.setReadingTimeout(3);
						data.addInteger(0);// source id
						data.addInteger(0);// time out
						data.addEmptyArray(("" + cid).getBytes().length);
						data.addInteger(cid);// channel id
					}

					@Override
					public void onReceive(SocketConnector conn) {
						conn.skipHeader();

						try {
							int returnCode = conn.readInteger();
							// A return code that is a multiple of 100 counts as success, e.g. 200
							// passes and 201 does not; the channel int is then read and discarded.
							if (returnCode % 100 == 0) {
								conn.readInteger();// channel
							}
						} catch (Exception e) {
						}
					}
				});
	}

	/**
	 * Synchronized so concurrent callers get distinct values; the first call returns 1 and after
	 * 65535 the next is 0, since 65536 % 65536 wraps.
	 */
	static synchronized int getSerialNumber() {
		return (SERIAL_NUMBER = ++SERIAL_NUMBER % 65536);
	}
	
	/**
	 * 
	 * @return 0：unknow channel
	 */
	public static int getCurrentChannel(){
		// Result is a mutable holder the anonymous listener can write to; it starts at 0, so a
		// failed or unsuccessful reply returns 0.
		final Result result = new Result();
		result.Data = 0;
		Host host = Host.getHost(LOCAL_HOST, 7204, EnumHostType.BigEndian);
		Sender.send(host, new Data(40048, 40049), new Sender.OnSendingListener() {
			@Override
			public void onPrepare(SocketConnector conn, Data data) {
				conn.setReadingTimeout(1);
				// The payload is a 32-byte block of zeros.
				ByteBuffer byteMsg = ByteBuffer.allocate(32); // RecvMsg
				data.addArray(byteMsg.array());
			}

			@Override
			public void onReceive(SocketConnector conn) {
				conn.skipHeader();

				try {
					int returnCode = conn.readInteger();
					if (returnCode % 100 == 0) {
						int currentId =conn.readShort();
							result.Data = currentId;
					}	
				} catch (Exception e) {
				}
			}
		});
		return (Integer)result.Data;
	}
	
	/**
	 * 
	 * @param mode 标识序号类型
	 * @param cid 频道全局ID 16bit
	 * @return 本地频道号，失败时为"0"
	 */
	public static String getLocalChannelID(final int mode, final String cid){
		final Result result = new Result();
		result.Data = "0";
		Host host = Host.getHost(LOCAL_HOST, 7204, EnumHostType.BigEndian);
		Sender.send(host, new Data(40084, 40085), new Sender.OnSendingListener() {
			@Override
			public void onPrepare(SocketConnector conn, Data data) {
				conn.setReadingTimeout(3);
				data.addInteger(mode);
				// cid is parsed as a decimal int and cut to 16 bits, e.g. "70000" becomes 4464;
				// non-numeric text throws NumberFormatException inside onPrepare.
				data.addShort((short) Integer.parseInt(cid));
				// 64 zero bytes follow the id.
				data.addEmptyArray(32*2);
			}

			@Override
			public void onReceive(SocketConnector conn) {
				conn.skipHeader();

				try {
					int returnCode = conn.readInteger();
					if (returnCode % 100 == 0) {
						// One int is skipped before the short holding the local channel number.
						conn.readInteger();
						result.Data = String.valueOf(conn.readShort());

					}
				} catch (Exception e) {
				}
			}
		});
		return (String)result.Data;
	}
	
	/**
	 *  获取电视频道信息
	 * @param userName 用户名
	 * @param deviceType 设备类型
	 * @param chaType 频道类型
	 * @param reserve 保留字段
	 * @return LocChannel结构List数组
	 */
	public static ArrayList<LocChannel> getTvChannelsFromCae(String userName , int deviceType,int chaType,String reserve) {
		ArrayList<LocChannel> channels = null;
		
		// Returns null when the socket cannot be created; an IOException is logged and also leaves
		// null.
		if (socketPackage.createShortSocket(LOCAL_HOST, 7204)) {
			ByteBuffer data = PackageOperation.getTvChannelsFromCae(userName, deviceType, chaType, reserve);
			try {
				socketPackage.sendPacket(40064, 0, data);
				channels = socketPackage.getTvChannelsFromCae();
			} catch (IOException e) {
				SLog.e(TAG, "IOException occurred");
			}
		} 
		if (channels != null) {
			SLog.d(TAG, "nation channel.size == "+channels.size());
		}
			
		return channels;
	}

}
