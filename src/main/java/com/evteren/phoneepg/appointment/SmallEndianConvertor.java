package com.evteren.phoneepg.appointment;

/**
 * Tools to convert between computer memory and little endian.
 * 
 * Currently supports: INT SHORT
 * 
 */
public final class SmallEndianConvertor {
	/**
	 * Use bit operations, so ignore the difference between big Endian and
	 * little Endian in converter process
	 */
	private SmallEndianConvertor() {
	};

	/**
	 * Convert INT to bytes of little endian order
	 * 
	 * @param data
	 *            INT to convert
	 * @return Bytes in little endian order
	 */
	public static byte[] toBytes(int data) {
		// Least significant byte first, the reverse of BigEndianConvertor, e.g. 0x01020304 becomes
		// {0x04, 0x03, 0x02, 0x01}.
		byte[] result = { (byte) (data & 0xFF), (byte) ((data >> 8) & 0XFF), (byte) ((data >> 16) & 0XFF),
				(byte) ((data >>> 24) & 0XFF) };
		return result;
	}

	/**
	 * Convert SHORT to bytes of little endian order
	 * 
	 * @param data
	 *            SHORT to convert
	 * @return Bytes in little endian order
	 */
	public static byte[] toBytes(short data) {
		byte[] result = { (byte) (data & 0xFF), (byte) ((data >>> 8) & 0XFF) };
		return result;
	}

	/**
	 * Convert bytes in little endian order to INT
	 * 
	 * @param data
	 *            Bytes in little endian order
	 * @return INT
	 */
	public static int toInteger(byte[] data) {
		// Needs at least four bytes, and data[0] is the lowest byte. Masks undo the sign extension
		// of each widened byte.
		int result = 0;

		result |= ((((int) data[0]) & 0xFF));
		result |= ((((int) data[1]) << 8) & 0xFF00);
		result |= ((((int) data[2]) << 16) & 0xFF0000);
		result |= ((((int) data[3]) << 24) & 0xFF000000);

		return result;
	}

	/**
	 * Mask
	 */
	private static final short MASK = 0x00FF;

	/**
	 * Convert bytes in little endian order to SHORT
	 * 
	 * @param data
	 *            Bytes in little endian order
	 * @return SHORT
	 */
	public static short toShort(byte[] data) {
		short result = 0;

		// data[0] is the low byte, e.g. {0x34, 0x12} gives 0x1234.
		result |= ((((short) data[0]) & MASK));
		result |= ((((short) data[1]) << 8) & 0xFF00);

		return result;
	}
}
