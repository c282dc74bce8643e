/*
 * Builds one protocol message from a command id and a reply id fixed at construction, a serial
 * number, a reserved header word and an ordered list of body Fields. The add methods append typed
 * Fields. getBodySize sums their lengths for the length header. getBodyField hands them back one
 * at a time and removes each, so a single pass uses up the body. Serial numbers come from a
 * counter shared by the whole class, unless setHeadSerial fixes one for this object.
 */
package com.evteren.lib.cae;

import java.security.InvalidParameterException;
import java.util.ArrayList;

/**
 * 协议数据
 */
public final class Data {
    /**
     * Socket通讯协议内容
     *
     * @param cmd 命令标识
     * @param rly 应答命令标识
     */
    public Data(int cmd, int rly) {
        this.caeCommand = cmd;
        this.caeCommandReply = rly;
    }

    /**
     * 命令标识
     */
    private int caeCommand = 0;

    /*
    命令标识
    */
    public int getCommand() {
        return this.caeCommand;
    }

    /**
     * 应答命令标识
     */
    private int caeCommandReply = 0;

    public int getCommandReply() {
        return this.caeCommandReply;
    }

    /**
     * 自定义的序列号
     */
    private int customSerialNumber = 0;
    /**
     * 是否使用自定义的序列号
     */
    private boolean usingCustomSerialNumber = false;

    /**
     * Once this is called, getSerial returns this value every time and no longer advances the
     * shared counter for this object.
     */
    public void setHeadSerial(int value) {
        this.usingCustomSerialNumber = true;
        this.customSerialNumber = value;
    }

    private static int SerialNumber = 0;

    public synchronized int getSerial() {
        if (this.usingCustomSerialNumber) {
            return this.customSerialNumber;
        }

        // The counter is shared by all Data objects, so it is advanced under the class's lock.
        synchronized (Data.class) {
            int num = ++SerialNumber;
            // Keeps the serial within 0..65535. The first call in a process yields 1, and after
            // 65535 the increment gives 65536, which wraps to 0.
            num %= 65536;
            SerialNumber = num;
            return num;
        }
    }

    /**
     * 保留字
     */
    private int retentionNumber = 0;

    public void setHeadRetetion(int value) {
        this.retentionNumber = value;
    }

    public int getHeadRetetion() {
        return this.retentionNumber;
    }

    /**
     * Sums the Field lengths. For example, a byte, an integer and addString("ab") give 1 + 4 + 3 =
     * 8, and an empty list gives 0.
     */
    public int getBodySize() {
        int result = 0;
        if (this.bodyFields != null && this.bodyFields.size() != 0) {
            for (int i = 0; i < this.bodyFields.size(); i++) {
                result += bodyFields.get(i).getLength();
            }
        }
        return result;
    }

    /**
     * 协议内容
     */
    private ArrayList<Field> bodyFields = new ArrayList<Field>();

    private void add(Field field) {
        this.bodyFields.add(field);
    }

    public void addByte(byte data) {
        this.add(Field.getByte(data));
    }

    public void addShort(short data) {
        this.add(Field.getShort(data));
    }

    public void addInteger(int data) {
        this.add(Field.getInteger(data));
    }

    public void addLong(long data) {
        this.add(Field.getLong(data));
    }

    public void addArray(byte[] data) throws InvalidParameterException {
        this.add(Field.getArray(data));
    }

    public void addArray(byte[] data, int length) throws InvalidParameterException {
        this.add(Field.getArray(data, length));
    }

    public void addEmptyArray(int length) {
        this.add(Field.getEmptyArray(length));
    }

    public void addString(String data) throws InvalidParameterException {
        this.add(Field.getString(data));
    }

    public void addString(String data, int length) throws InvalidParameterException {
        this.add(Field.getString(data, length));
    }

    ArrayList<Field> getList() {
        return this.bodyFields;
    }

    /**
     * Takes fields from the front, so they come out in the order they were added and the list ends
     * up empty; the null returned when none remain ends the sender's loop.
     */
    Field getBodyField() {
        if (this.bodyFields == null || this.bodyFields.size() == 0)
            return null;

        Field field = this.bodyFields.get(0);
        this.bodyFields.remove(0);
        return field;
    }
}
