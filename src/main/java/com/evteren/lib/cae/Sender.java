/*
 * Frames and writes one protocol message over a socket. Each send first clears the Data body and
 * lets the listener's onPrepare fill it through the Data add methods. It then connects. If the
 * connection is up, it writes the command, serial, reserved word and body length as int values,
 * followed by each body field encoded through the connector's convertor. After that it calls
 * onReceive so the listener can handle the connection. send makes a new SocketConnector for each
 * call and closes it by default; sendWithLongSocket gets a LongSocketConnector from the context
 * and tag and by default leaves it open.
 */
package com.evteren.lib.cae;

import android.content.Context;

import com.evteren.lib.L;
import com.evteren.lib.net.EnumHostType;
import com.evteren.lib.net.EnumSocketState;
import com.evteren.lib.net.Host;
import com.evteren.lib.net.LongSocketConnector;
import com.evteren.lib.net.SocketConnector;

import java.nio.ByteBuffer;

/**
 * Socket协议发送器类
 */
public final class Sender {
    private Sender() {
    }

    public interface OnSendingListener {
        void onPrepare(final SocketConnector socketConnector, final Data data);

        void onReceive(final SocketConnector socketConnector);
    }

    /**
     * A preset host on port 7204 marked BigEndian; HOST_7888 below is marked SmallEndian.
     */
    public static final Host HOST_7204 = Host.getHost(7204, EnumHostType.BigEndian);

    public static final Host HOST_7888 = Host.getHost(7888, EnumHostType.SmallEndian);

    // 获取字段对应的字节数组
    private static byte[] getFieldArray(final SocketConnector socketConnector, final Field data) {
        byte[] value = null;
        // Byte, Array and String fields already hold bytes and are returned as stored. Short,
        // Integer and Long values go through this connection's convertor. Each cast relies on
        // Field's factory methods storing a boxed value that matches the field's type.
        switch (data.getType()) {
            case Byte:
                byte b = (Byte) data.getData();
                value = new byte[]{b};
                break;
            case Short:
                short s = (Short) data.getData();
                value = socketConnector.getConvertor().toBytes(s);
                break;
            case Integer:
                int i = (Integer) data.getData();
                value = socketConnector.getConvertor().toBytes(i);
                break;
            case Long:
                long l = (Long) data.getData();
                value = socketConnector.getConvertor().toBytes(l);
                break;
            case Array:
                value = (byte[]) data.getData();
                break;
            case String:
                value = (byte[]) data.getData();
                break;
        }
        return value;
    }

    /**
     * 发送数据 - 短连接
     *
     * @param host              目标地址
     * @param data              数据对象
     * @param onSendingListener 回调
     * @param immediateClose    是否立即关闭
     */
    public static void send(final Host host, final Data data, final OnSendingListener onSendingListener, final boolean immediateClose) {
        L.i(Sender.class, "Begin Send");

        // A null host or data ends the call after a debug line; nothing connects and the listener
        // is never called.
        if (host == null) {
            L.d(Sender.class, "Host Parameter is Null");
            return;
        }

        if (data == null) {
            L.d(Sender.class, "Data Parameter is Null");
            return;
        }

        // 是否有回调函数需要执行
        boolean hasCallBack = onSendingListener != null;

        // 清空数据内容
        data.getList().clear();

        // 创建连接
        SocketConnector socketConnector = new SocketConnector(host);

        // onPrepare runs before connect, so body fields must be added here. The clear just above
        // drops fields left over from earlier use of this Data, which can happen because each
        // EnumCommand constant shares one Data.
        if (hasCallBack)
            onSendingListener.onPrepare(socketConnector, data);

        // 连接
        socketConnector.connect();

        // 检测连接有效性
        if (socketConnector.getSocketState() == EnumSocketState.Connected) {
            // 计算数据长度
            int dataSize = data.getBodySize();

            // Reserves 16 bytes for the header plus the summed field lengths; for example, one
            // short and addString("ab") give 16 + 2 + 3 = 21 bytes.
            ByteBuffer buffer = ByteBuffer.allocate(16 + dataSize);

            // 命令标识
            buffer.put(socketConnector.getConvertor().toBytes(data.getCommand()));
            // 自增量
            buffer.put(socketConnector.getConvertor().toBytes(data.getSerial()));
            // 保留字
            buffer.put(socketConnector.getConvertor().toBytes(data.getHeadRetetion()));
            // 长度
            buffer.put(socketConnector.getConvertor().toBytes(dataSize));
            // 数据
            if (dataSize > 0) {
                Field field;
                // This loop empties the body, so onPrepare must fill the same Data again before it
                // can be resent.
                while ((field = data.getBodyField()) != null) {
                    buffer.put(getFieldArray(socketConnector, field));
                }
            }

            // Reached only when the state is Connected; otherwise nothing is written and onReceive
            // is skipped.
            socketConnector.write(buffer.array());

            // onReceive runs while the socket is still open, before the optional disconnect below.
            if (hasCallBack)
                onSendingListener.onReceive(socketConnector);
        }

        // The disconnect also runs when connecting failed, as long as immediateClose is true.
        if (immediateClose) {
            socketConnector.disconnect();
            L.i(Sender.class, "Sending Finished and Connection Closed");
        }
    }

    /**
     * 发送数据 - 短连接
     * 发送消息后由客户端马上关闭Socket
     *
     * @param host              目标地址
     * @param data              数据对象
     * @param onSendingListener 回调
     */
    public static void send(final Host host, final Data data, final OnSendingListener onSendingListener) {
        // The short-connection default: the socket is closed right after onReceive returns.
        send(host, data, onSendingListener, true);
    }


    /**
     * 发送数据 - 长连接
     *
     * @param context           Context
     * @param tag               tag
     * @param host              目标
     * @param data              数据
     * @param onSendingListener 回调
     * @param immediateClose    是否立即关闭
     */
    public static void sendWithLongSocket(final Context context, final String tag, final Host host, final Data data, final OnSendingListener onSendingListener, final boolean immediateClose) {
        L.i(Sender.class, "Begin Send With Long Socket");

        // A null context, host or data ends the call after a debug line, before any connector is
        // created.
        if (context == null) {
            L.d(Sender.class, "Context Parameter is Null");
            return;
        }

        if (host == null) {
            L.d(Sender.class, "Host Parameter is Null");
            return;
        }

        if (data == null) {
            L.d(Sender.class, "Data Parameter is Null");
            return;
        }

        // 是否有回调函数需要执行
        boolean hasCallBack = onSendingListener != null;

        // 清空数据内容
        data.getList().clear();

        // Unlike send, the connector comes from LongSocketConnector.create with the context and
        // tag rather than from a new SocketConnector.
        LongSocketConnector socketConnector = LongSocketConnector.create(context, tag, host);

        if (hasCallBack)
            onSendingListener.onPrepare(socketConnector, data);

        // 连接
        socketConnector.connect();

        // 检测连接有效性
        if (socketConnector.getSocketState() == EnumSocketState.Connected) {
            // 计算数据长度
            int dataSize = data.getBodySize();
            // Same framing as in send: 16 header bytes plus the body.
            ByteBuffer buffer = ByteBuffer.allocate(16 + dataSize);

            // 命令标识
            buffer.put(socketConnector.getConvertor().toBytes(data.getCommand()));
            // 自增量
            buffer.put(socketConnector.getConvertor().toBytes(data.getSerial()));
            // 保留字
            buffer.put(socketConnector.getConvertor().toBytes(data.getHeadRetetion()));
            // 长度
            buffer.put(socketConnector.getConvertor().toBytes(dataSize));
            // 数据
            if (dataSize > 0) {
                Field field;
                while ((field = data.getBodyField()) != null) {
                    buffer.put(getFieldArray(socketConnector, field));
                }
            }

            socketConnector.write(buffer.array());

            if (hasCallBack)
                onSendingListener.onReceive(socketConnector);
        }

        // The five-argument overload passes false, so the long connection stays open unless a
        // caller asks otherwise.
        if (immediateClose) {
            socketConnector.disconnect();
            L.i(Sender.class, "Long Socket Connection Closed");
        }
    }

    /**
     * 发送数据 - 长连接
     *
     * @param context           Context
     * @param tag               tag
     * @param host              目标
     * @param data              数据
     * @param onSendingListener 回调
     */
    public static void sendWithLongSocket(final Context context, final String tag, final Host host, final Data data, final OnSendingListener onSendingListener) {
        // Passes immediateClose as false, so the connection stays open after onReceive.
        sendWithLongSocket(context, tag, host, data, onSendingListener, false);
    }
}
