/*
 * Talks to a device over a short-lived TCP socket using a big-endian binary protocol.
 * createShortSocket opens the socket and wraps its streams, sendPacket frames a request behind a
 * 16-byte header, and getTvChannelsFromCae or getDeviceLocalInfo parse the reply from the same
 * input stream. The socket and both streams are instance state shared by every method, so
 * createShortSocket must succeed before any send or read. getTvChannelsFromCae always closes the
 * connection itself. getDeviceLocalInfo closes it only when its urgent-byte probe fails, so
 * otherwise callers end with closeSocket.
 */
package com.evteren.phoneepg.db.protocal;

import com.evteren.phoneepg.appointment.BigEndianConvertor;
import com.evteren.phoneepg.util.SLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class SocketPackage {
	private static final String TAG = "SocketPackage";
	private DataOutputStream dos = null;
	private DataInputStream dis = null;

	private Socket socket;
	
	/**
	 * Holds the last response code read by getDeviceLocalInfo; each call overwrites it.
	 */
	int responseCode = 0;// 收cae返回信息码

	/**
	 * getDeviceLocalInfo parses the device fields only when the response code equals this value;
	 * any other code yields a LocalCode holding just that code.
	 */
	private final int LOCALINFO_RETURN_CODE = 4006300;


	// 单例初始化及访问
	private static SocketPackage instance = null;


	public SocketPackage() {
	}

	/**
	 * Lazily creates one shared instance on first call; the public constructor still lets callers
	 * build separate instances, each with its own socket.
	 */
	public static SocketPackage getInstance() {
		if (instance == null) {
			instance = new SocketPackage();
		}
		return instance;
	}

	/**
	 * 短连接
	 */
	public boolean createShortSocket(String ipString, int port) {
		boolean flag = false;
		try {
			// A connection still open from an earlier call is closed first, so one instance holds
			// at most one socket.
			if (socket != null && !socket.isClosed()) {
				socket.close();
			}
			socket = new Socket(ipString, port);
			// Reads block for at most 3000 ms; a timeout surfaces as an IOException in the read
			// methods, which then return null.
			socket.setSoTimeout(3000);

			if (socket != null) {
				dos = new DataOutputStream(socket.getOutputStream());
				dis = new DataInputStream(socket.getInputStream());
				flag = true;
			}
		} catch (IOException e) {
			// A failure to connect is only logged, and the method returns false.
			SLog.i(TAG, e.toString());
		}
		return flag;
	}

	/**
	 * 关闭短连接
	 */
	public void closeSocket() {
		SLog.d(TAG, "close socket method");
		// Each close is tried on its own, so a failure closing the socket still lets both streams
		// close.
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				SLog.i(TAG, e.toString());
			}
		}

		if (dis != null) {
			try {
				dis.close();
			} catch (Exception e) {
				SLog.i(TAG, e.toString());
			}
		}

		if (dos != null) {
			try {
				dos.close();
			} catch (Exception e) {
				SLog.i(TAG, e.toString());
			}
		}
	}

	// 返回一个32字节的空数据包
	public static ByteBuffer groupDeviceInfoPackage() {
		// The buffer is all zeros; passed to sendPacket it gives a 48-byte packet whose length
		// field is 32.
		int capacity = 32;
		ByteBuffer byteMsg = ByteBuffer.allocate(capacity);
		return byteMsg;
	}

	public void sendPacket(int cmd_ID, int msgnum, ByteBuffer data)
			throws IOException {
		// The body length comes from the whole backing array, not the buffer's position or limit,
		// so every byte of the array is sent.
		int packageLength = data.array().length;
		ByteBuffer byteBuffer = ByteBuffer.allocate(16 + packageLength);

		// Header order is cmd_ID, msgnum, four zero reserve bytes, then the body length, each int
		// converted by BigEndianConvertor; the body follows directly.
		byte[] idByte = BigEndianConvertor.toBytes(cmd_ID);
		byteBuffer.put(idByte);
		byte[] msgnumByte = BigEndianConvertor.toBytes(msgnum);
		byteBuffer.put(msgnumByte);
		byte[] reserveByte = new byte[4];
		byteBuffer.put(reserveByte);
		byte[] packagelength = BigEndianConvertor.toBytes(packageLength);
		byteBuffer.put(packagelength);
		byte[] sb = data.array();
		byteBuffer.put(sb);
		sb = byteBuffer.array();

		SLog.d(TAG, "socketpackte.sendpacket.send");
		dos.write(sb);
		byteBuffer.clear();
		dos.flush();
		SLog.d(TAG, "socketpackte.sendpacket.send finish");
	}

	// 将所有频道信息返回
	public ArrayList<LocChannel> getTvChannelsFromCae() {
		ArrayList<LocChannel> channelModelList = null;
		try {
			SLog.d("data", "ShortSocketPacket---------getTvChannelsFromCae----start");
			// Discards input until the value 40065 arrives: each other positive value is followed
			// by skipping 18 bytes, while zero or negative values just move on to the next int.
			do{
				int cmd = dis.readInt();
				SLog.d(TAG, "ShortSocketpackte.getTvChannelsFromCae.cmd == " + cmd);
				if(cmd>0){
					if(cmd == 40065){
						break;
					}else{
						dis.readFully(new byte[18]);
					}
				}
			}while(true);
			
			// The list exists from here on, so a reply with no body or an unexpected response code
			// returns an empty list rather than null.
			channelModelList = new ArrayList<LocChannel>();
			
			// The next three ints complete the header; only the body length is used.
			int sendID2 = dis.readInt();
			
			int msgNum = dis.readInt();
			
			// 有返回数据
			int packageLength = dis.readInt();
			if(packageLength > 0){
				int responseCode = dis.readInt();// 响应码
				SLog.d(TAG, "getTvChannelsFromCae.responseCode == " + responseCode);
				// Channel records are parsed only for response code 4006500.
				if(responseCode == 4006500){
					// 频道总数
					int channelNums = dis.readShort();
					SLog.d(TAG, "getTvChannelsFromCae.channelNums == " + channelNums);
					// The count is a signed 16-bit value, so a negative count leaves the list
					// empty.
					if(channelNums >= 0){
						// Each record is a 2-byte global id, a 64-byte name field and a 2-byte
						// local id, 68 bytes in all.
						for(int i = 0; i < channelNums; i++){
							//频道对象
							LocChannel channelModel = new LocChannel();
							
							// 获取频道全局CId
							channelModel.wholeCid = dis.readShort();
							
							// 获取频道名称，以0结尾
							byte[] temp64 = new byte[64];
							int position = -1;
							dis.readFully(temp64);
							int len = temp64.length;
							if(len > 0){
								// The name ends at the first zero byte: for bytes 'A','B','C',0
								// the position is 3 and the name is "ABC"; with no zero byte all
								// 64 bytes are used.
								for(int j = 0; j<len;j++){
									if(temp64[j]==0){
										position = j;
										break;
									}
								}
							}
							if(position == -1){
								channelModel.cname = new String(temp64, 0, temp64.length);
							}else{
								channelModel.cname = new String(temp64, 0, position);
							}
							temp64 = null;
							
							// 获取频道局域网ID
							channelModel.LocalNum = dis.readShort();
							channelModelList.add(channelModel);
						}
					}
				}
			}
		} catch (IOException e) {
			// Any read failure, including a timeout or an early end of stream, drops the partial
			// list and returns null.
			channelModelList = null;
			SLog.e(TAG, "e.getmessage == " + e.getMessage());
		}finally{
			// The connection is closed on every path, so the next request needs a new
			// createShortSocket call.
			closeSocket();
		}
		SLog.d(TAG, "getTvChannelsFromCae.channelModelList == " + channelModelList);
		return channelModelList;
	}

	/**
	 * 获取设备本地信息
	 * 
	 * @param cmdCaeAppGetLocalCodeRe
	 *            响应命令
	 */
	public LocalCode getDeviceLocalInfo(int cmdCaeAppGetLocalCodeRe) {
		try {
			LocalCode LocalInfo = null;
			// The header is consumed first; the body is read only when the command matches and the
			// declared length is positive.
			boolean flag = recevicePacket(cmdCaeAppGetLocalCodeRe);
			if (flag) {
				LocalInfo = new LocalCode();

				responseCode = dis.readInt();
				LocalInfo.setReturnCode(responseCode);
				SLog.d(TAG,
						"getDeviceLocalInfo.return_code == " + responseCode);

				if (responseCode == LOCALINFO_RETURN_CODE) {
					

					byte[] byte32 = new byte[32];
					// The MAC string is built from the first 31 of the 32 bytes and trimmed of
					// surrounding whitespace.
					dis.read(byte32);
					LocalInfo.setMac(new String(byte32, 0, byte32.length-1).trim());
					SLog.d(TAG, "getDeviceLocalInfo.setMac == "
							+ LocalInfo.getMac());

					byte[] byte32_user = new byte[32];
					// The account string is cut at its first NUL character, or kept whole if none
					// appears; its length is whatever read returned, up to 32 bytes.
					int len_user = dis.read(byte32_user);
					String count32 = new String(byte32_user, 0, len_user);
					int index = count32.length();
					for(int j = 0;j<count32.length(); j++){
						if(count32.charAt(j)==0){
							index = j;
							break;
						}
					}
					String user_account = count32.substring(0, index);
					LocalInfo.setUserAccount(user_account);
					SLog.d(TAG, "getDeviceLocalInfo.setUserAccount == "
							+ LocalInfo.getUserAccount());

					byte[] byte8 = new byte[8];
					// The version field is handled the same way, from up to 8 bytes.
					int len_version = dis.read(byte8);
					String version8 = new String(byte8, 0, len_version);
					int index_version = version8.length();
					for(int j = 0;j<version8.length(); j++){
						if(version8.charAt(j)==0){
							index_version = j;
							break;
						}
					}
					String version = version8.substring(0, index_version);
					LocalInfo.setVersion(version);
					SLog.d(TAG, "getDeviceLocalInfo.setVersion == "
							+ LocalInfo.getVersion());

					// Four ints follow in fixed order: state, province, city and street.
					LocalInfo.setState(dis.readInt());
					SLog.d(TAG, "getDeviceLocalInfo.setState == "
							+ LocalInfo.getState());

					LocalInfo.setProvince(dis.readInt());
					SLog.d(TAG, "getDeviceLocalInfo.setProvince == "
							+ LocalInfo.getProvince());

					LocalInfo.setCity(dis.readInt());
					SLog.d(TAG, "getDeviceLocalInfo.setCity == "
							+ LocalInfo.getCity());

					LocalInfo.setStreet(dis.readInt());
					SLog.d(TAG, "getDeviceLocalInfo.setStreet == "
							+ LocalInfo.getStreet());
				}
			} else {
				try {
					// When no matching packet arrived, one urgent byte probes the link; if that
					// fails the socket is closed and null returned, otherwise a null LocalCode is
					// returned with the socket left open.
					socket.sendUrgentData(0xFF);
				} catch (IOException e) {
					closeSocket();
					SLog.i(TAG, e.toString());
					return null;
				}
			}
			return LocalInfo;
		} catch (IOException e) {
			// Read errors here return null without closing the socket.
			SLog.i(TAG, e.toString());
			return null;
		}
	}

	/**
	 * 是否有数据
	 * 
	 * @param cmdCaeAppGetTvIdRe
	 *            相应的命令id
	 * @throws IOException
	 */
	private boolean recevicePacket(int cmdCaeAppGetTvIdRe) throws IOException {
		boolean flag = false;
		// On a mismatched command only these 4 bytes are consumed; on a match the whole 16-byte
		// header is read before the length decides the result.
		int cmd = dis.readInt(); // 命令
		SLog.d(TAG, "socketpackte.cmd == " + cmd);
		if (cmd == cmdCaeAppGetTvIdRe) {

			int sendID2 = dis.readInt();

			dis.readInt();

			int packageLength = dis.readInt();

			if (packageLength > 0) {
				flag = true;
			}
		}
		return flag;
	}

	
}
