package com.evteren.lib.net;

/**
 * Socket 状态
 * */
public enum EnumSocketState {

	/**
	 * Only a successful connect sets Connected; close always sets Closed.
	 */
	Closed, // 关闭
	Connected // 已连接

}
