package com.evteren.phoneepg.appointment;

/**
 * Tools to convert between computer memory and big endian.
 * 
 * Currently supports: INT SHORT
 * 
 */
public final class BigEndianConvertor {
	/**
	 * Use bit operations, so ignore the difference between big Endian and
	 * little Endian in converter process
	 */
	private BigEndianConvertor() {
	};

	/**
	 * Convert INT to bytes of network order
	 * 
	 * @param data
	 *            INT to convert
	 * @return Bytes in network order
	 */
	public static byte[] toBytes(int data) {
		byte[] result = new byte[4];

		// Most significant byte first, e.g. 0x01020304 becomes {0x01, 0x02, 0x03, 0x04}.
		result[3] = (byte) (data & 0xFF);
		result[2] = (byte) ((data >> 8) & 0xFF);
		result[1] = (byte) ((data >> 16) & 0xFF);
		result[0] = (byte) ((data >>> 24) & 0xFF);

		return result;
	}

	/**
	 * Convert SHORT to bytes of network order
	 * 
	 * @param data
	 *            SHORT to convert
	 * @return Bytes in network order
	 */
	public static byte[] toBytes(short data) {
		byte[] result = new byte[2];

		result[1] = (byte) (data & 0xFF);
		result[0] = (byte) ((data >>> 8) & 0xFF);

		return result;
	}

	/**
	 * Convert bytes in network order to INT
	 * 
	 * @param data
	 *            Bytes in network order
	 * @return INT
	 */
	public static int toInteger(byte[] data) {
		// Reads data[0..3] only. A shorter array throws ArrayIndexOutOfBoundsException, and extra
		// bytes are ignored.
		int result = 0;

		// Masks undo the sign extension of widened bytes, e.g. byte 0x80 widens to 0xFFFFFF80 and
		// is masked back to 0x80.
		result |= ((((int) data[3]) & 0xFF));
		result |= ((((int) data[2]) << 8) & 0xFF00);
		result |= ((((int) data[1]) << 16) & 0xFF0000);
		result |= ((((int) data[0]) << 24) & 0xFF000000);

		return result;
	}

	/**
	 * Mask
	 */
	private static final short MASK = 0x00FF;

	/**
	 * Convert bytes in network order to SHORT
	 * 
	 * @param data
	 *            Bytes in network order
	 * @return SHORT
	 */
	public static short toShort(byte[] data) {
		short result = 0;

		// data[0] is the high byte and data[1] the low byte, e.g. {0x12, 0x34} gives 0x1234.
		result |= ((((short) data[1]) & MASK));
		result |= ((((short) data[0]) << 8) & 0xFF00);

		return result;
	}
}
