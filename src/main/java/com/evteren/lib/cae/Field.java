package com.evteren.lib.cae;

import java.nio.ByteBuffer;
import java.security.InvalidParameterException;
import java.util.Arrays;

/**
 * 字段
 * 字段中的数据内容，将依照类型要求转换为字节数组并发送到服务器
 * 为了方便使用，内部已经封装封装了基本的数据
 * 可以使用静态方法来创建 Field 对象
 * 使用 getByte、getShort、getInteger、getLong、getArray、getString 创建特定数据类型的 Field 对象
 */
@SuppressWarnings("UnusedAssignment")
final class Field {
    /**
     * 数据类型
     */
    private EnumFieldType dataType;

    EnumFieldType getType() {
        return this.dataType;
    }

    /**
     * 数据长度
     * 创建一些固定长度的类型和数组类型的Field对象时，长度是已知的
     */
    private int length = -1;

    /**
     * Fixed at creation; Data.getBodySize sums these values.
     */
    int getLength() {
        return this.length;
    }

    /**
     * 数据内容
     */
    private Object data = null;

    Object getData() {
        return this.data;
    }

    /**
     * 创建 Field 对象
     *
     * @param fieldType 数据类型
     * @param length    字段长度
     * @param data      字段内容
     */
    private Field(EnumFieldType fieldType, int length, Object data) {
        this.dataType = fieldType;
        this.length = length;
        this.data = data;
    }

    /**
     * 创建字节类型 Field 对象
     *
     * @param data 数据
     * @return Field 对象
     */
    static Field getByte(byte data) {
        return new Field(EnumFieldType.Byte, 1, data);
    }

    /**
     * 创建两字节类型 Field 对象
     *
     * @param data 数据
     * @return Field 对象
     */
    static Field getShort(short data) {
        return new Field(EnumFieldType.Short, 2, data);
    }

    /**
     * 创建四字节类型 Field 对象
     *
     * @param data 数据
     * @return Field 对象
     */
    static Field getInteger(int data) {
        return new Field(EnumFieldType.Integer, 4, data);
    }

    /**
     * 创建八字节类型 Field 对象
     *
     * @param data 数据
     * @return Field 对象
     */
    public static Field getLong(long data) {
        return new Field(EnumFieldType.Long, 8, data);
    }

    /**
     * 创建数组类型 Field 对象
     *
     * @param data 数据
     * @return Field 对象
     */
    static Field getArray(byte[] data) throws InvalidParameterException {
        // Null or zero-length arrays are rejected. Otherwise the field length equals the array
        // length.
        if (data == null || data.length == 0)
            throw new InvalidParameterException("Array is Null or Empty");

        return getArray(data, data.length);
    }

    /**
     * 创建数组类型 Field 对象
     *
     * @param data   数据
     * @param length 数据长度
     * @return Field 对象
     */
    static Field getArray(byte[] data, int length) throws InvalidParameterException {
        if (data == null || data.length == 0)
            throw new InvalidParameterException("Array is Null or Empty");

        if (length <= 0)
            throw new InvalidParameterException("Array Length is Zero");

        // The copy is always exactly length bytes. Longer input is truncated; shorter input is
        // zero-padded, e.g. 3 bytes into length 5 gives the data followed by two zeros.
        byte[] buffer = new byte[length];
        Arrays.fill(buffer, (byte) 0);
        System.arraycopy(data, 0, buffer, 0, data.length <= length ? data.length : length);

        return new Field(EnumFieldType.Array, length, buffer);
    }

    /**
     * 创建空的固定长度数组类型 Field 对象
     *
     * @param length 数据长度
     * @return Field 对象
     */
    static Field getEmptyArray(int length) {
        // Zero or negative lengths throw; the field is length zero bytes.
        if (length <= 0)
            throw new InvalidParameterException("Length is Zero");

        byte[] buffer = new byte[length];
        Arrays.fill(buffer, (byte) 0);

        return new Field(EnumFieldType.Array, length, buffer);
    }

    /**
     * 创建字符串类型 Field 对象
     * 长度设置成数据的实际长度加 1
     *
     * @param data 数据
     * @return Field 对象
     */
    static Field getString(String data) throws InvalidParameterException {
        if (data == null || data.length() == 0)
            throw new InvalidParameterException("String is Null or Empty");

        // One extra byte leaves room for a trailing zero, e.g. "abc" gives 4. The count uses the
        // platform default charset.
        int length = data.getBytes().length + 1;

        return getString(data, length);
    }

    /**
     * 创建字符串类型 Field 对象
     * 超过指定的长度后，字符串将被直接截取为规定的长度
     *
     * @param data   数据
     * @param length 数据长度
     * @return Field 对象
     */
    static Field getString(String data, int length) throws InvalidParameterException {
        if (data == null || data.length() == 0)
            throw new InvalidParameterException("String is Null or Empty");

        // Explicit lengths below 2 are rejected.
        if (length <= 1)
            throw new InvalidParameterException("String Length is not Enough");

        // Surrounding whitespace is trimmed, and characters are dropped from the end until the
        // encoded bytes fit, so a multi-byte character is removed whole. A string that encodes to
        // exactly length bytes has no trailing zero. A whitespace-only string becomes all zero
        // bytes.
        String tmp = new String(data.trim());
        while (tmp.getBytes().length > length) {
            tmp = tmp.substring(0, tmp.length() - 1);
        }

        // Bytes that are not written stay zero, padding the string to length.
        ByteBuffer buffer = ByteBuffer.allocate(length);
        buffer.put(tmp.getBytes());

        return new Field(EnumFieldType.String, length, buffer.array());
    }
}
