/*
 * Keeps a static pool of connectors keyed by package, caller id and host, so calls with equal keys
 * share one connection while it stays connected. create reuses a pooled entry only in the
 * Connected state and otherwise stores a new one; remove disconnects a connector before dropping
 * it from the pool.
 */
package com.evteren.lib.net;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 长连接 Socket 连接器
 * */
public final class LongSocketConnector extends SocketConnector {

	// Key 的格式 ( 包名-名称@地址:端口 )
	private static final String KeyFormat = "%s-%s@%s:%d";

	// Connector 连接池
	private static final HashMap<String, LongSocketConnector> ConnectorPool = new HashMap<String, LongSocketConnector>();

	// 创建 Connector
	public static LongSocketConnector create(Context context, String id, Host host) {
		LongSocketConnector connector = null;
		if (context == null || host == null) return null;
		String key = String.format(KeyFormat, context.getPackageName(), id, host.getAddress(), host.getPort());
		if (ConnectorPool.containsKey(key)) {
			connector = ConnectorPool.get(key);
			if (connector.getSocketState() == EnumSocketState.Connected)
				return connector;
		}
		// A new connector starts Closed, so callers must call connect before reading or writing.
		connector = new LongSocketConnector(host);
		ConnectorPool.put(key, connector);
		return connector;
	}

	// 移除指定的 Connector
	private static void remove(String key) {
		// Null or blank keys are ignored.
		if (key == null || key.trim().length() == 0) return;
		if (ConnectorPool.containsKey(key)) {
			LongSocketConnector connector = ConnectorPool.get(key);
			connector.disconnect();
			ConnectorPool.remove(key);
		}
	}

	// 移除 Connector
	public static void remove(Context context, String id, Host host) {
		if (context == null || host == null) return;
		final String key = String.format(KeyFormat, context.getPackageName(), id, host.getAddress(), host.getPort());
		remove(key);
	}

	// 清空连接器连接池（遍历键的副本，以便在遍历时移除）
	public static void removeAll() {
		Iterator<String> i = new ArrayList<String>(ConnectorPool.keySet()).iterator();
		while (i.hasNext()) {
			final String name = i.next();
			remove(name);
		}
	}

	// 构造方法
	private LongSocketConnector(Host host) {
		super(host);
	}

	// 长连接不使用读取超时
	@Override
	public int getReadingTimeout() {
		// A value of 0 makes SocketConnector.read take the plain blocking read path, so a value
		// given to setReadingTimeout has no effect here.
		return 0;
	}

}
