/*
 * Little-endian IConvertor, returned by Host for SmallEndian hosts. It mirrors EndianB, putting
 * the least significant byte at index 0 both when writing and when reading back.
 */
package com.evteren.lib.net;

/**
 * 小端字节序的接口实现
 * */
final class EndianS implements IConvertor {

	// 将长整型数据转换为8个字节长度的字节数组
	public byte[] toBytes(long data) {
		byte[] result = new byte[8];
		result[0] = (byte)(data & MASK);
		result[1] = (byte)(data >> 8 & MASK);
		result[2] = (byte)(data >> 16 & MASK);
		result[3] = (byte)(data >> 24 & MASK);
		result[4] = (byte)(data >> 32 & MASK);
		result[5] = (byte)(data >> 40 & MASK);
		result[6] = (byte)(data >> 48 & MASK);
		result[7] = (byte)(data >>> 56 & MASK); // 使用无符号右移
		return result;
	}

	// 将整型数据转换为4个字节长度的字节数组
	public byte[] toBytes(int data) {
		// Example: 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}.
		byte[] result = new byte[4];
		result[0] = (byte)(data & MASK);
		result[1] = (byte)(data >> 8 & MASK);
		result[2] = (byte)(data >> 16 & MASK);
		result[3] = (byte)(data >>> 24 & MASK); // 使用无符号右移
		return result;
	}

	// 将短整型数据转换为2个字节长度的字节数组
	public byte[] toBytes(short data) {
		byte[] result = new byte[2];
		result[0] = (byte)(data & MASK);
		result[1] = (byte)(data >>> 8 & MASK); // 使用无符号右移
		return result;
	}

	// 将8个字节长度的字节数组转换为长整型数据
	public long toLong(byte[] data) {
		long result = 0;
		// Example of the masking: byte 0xFF is promoted to -1, that is all ones, and & 0xFF leaves
		// only 0xFF in the lowest slot.
		result |= 0x00000000000000FFl & data[0];
		result |= 0x000000000000FF00l & data[1] << 8;
		result |= 0x0000000000FF0000l & data[2] << 16;
		result |= 0x00000000FF000000l & data[3] << 24;
		// The cast to long must come before the shift, because an int shift counts modulo 32:
		// data[4] << 32 on an int would not move at all.
		result |= 0x000000FF00000000l & (long) data[4] << 32;
		result |= 0x0000FF0000000000l & (long) data[5] << 40;
		result |= 0x00FF000000000000l & (long) data[6] << 48;
		result |= 0xFF00000000000000l & (long) data[7] << 56; // 提升时，负数会自动补1，因为要用0将负数对应的前面的位填充，所以要使用此公式
		return result;
	}

	// 将4个字节长度的字节数组转换为整型数据
	public int toInteger(byte[] data) {
		int result = 0;
		// Example: {0x78, 0x56, 0x34, 0x12} gives 0x12345678.
		result |= 0x000000FF & data[0];
		result |= 0x0000FF00 & data[1] << 8;
		result |= 0x00FF0000 & data[2] << 16;
		result |= 0xFF000000 & data[3] << 24;
		return result;
	}

	// 将2个字节长度的字节数组转换为短整型数据
	public short toShort(byte[] data) {
		// The |= narrows each int back to short. Example: {0xFE, 0xFF} gives 0xFFFE, which is -2.
		short result = 0;
		result |= 0x00FF & data[0];
		result |= 0xFF00 & data[1] << 8;
		return result;
	}

}
