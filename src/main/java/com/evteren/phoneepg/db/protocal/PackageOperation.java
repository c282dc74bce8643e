/*
 * Builds fixed-size request payloads for the device socket protocol: a zero-filled 32-byte
 * device-info query and a 72-byte channel-list request.
 */
package com.evteren.phoneepg.db.protocal;

import com.evteren.phoneepg.appointment.BigEndianConvertor;

import java.nio.ByteBuffer;

public class PackageOperation {
	// 获取设备本地信息报文组装
	public static ByteBuffer groupDeviceInfoPackage() {
		// All 32 bytes stay zero.
		ByteBuffer byteMsg = ByteBuffer.allocate(32);
		return byteMsg;
	}

	/**
	 * 组装获取电视频道信息的报文
	 * @param userName
	 *            用户名，占32字节
	 * @param deviceType
	 *            设备类型
	 * @param channelType
	 *            频道类型
	 * @param reserve
	 *            保留字段，占32字节
	 * @return 72字节报文
	 */
	public static ByteBuffer getTvChannelsFromCae(String userName,
			int deviceType, int channelType, String reserve) {
		// 72 = 32 bytes of user name + 4 of device type + 4 of channel type + 32 of reserve.
		ByteBuffer byteBuffer = ByteBuffer.allocate(72);
		byte[] tempByte = new byte[32];
		// Default-charset bytes, truncated to 32 and zero-padded, so "abc" gives 3 bytes followed
		// by 29 zeros.
		byte[] strByte2 = userName.getBytes();
		int j = 0;
		for (j = 0; j < strByte2.length && j < tempByte.length; j++) {
			tempByte[j] = strByte2[j];
		}
		byteBuffer.put(tempByte);
		
		// Written big-endian, unlike the little-endian fields of the SocketClient request.
		byte[] deviceByte = BigEndianConvertor.toBytes(deviceType);
		byteBuffer.put(deviceByte);
		
		byte[] channeltypeByte = BigEndianConvertor.toBytes(channelType);
		byteBuffer.put(channeltypeByte);
		
		strByte2 = reserve.getBytes();
		byte[] temp = new byte[32];
		for (j = 0; j < strByte2.length && j < temp.length; j++) {
			temp[j] = strByte2[j];
		}
		byteBuffer.put(temp);
		
		// The buffer is returned with its position at 72 and is not flipped.
		return byteBuffer;

	}
}
