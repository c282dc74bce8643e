package com.evteren.lib.net;

/**
 * Socket 错误类型
 * */
public enum EnumSocketError {

	/**
	 * Holds only the latest call's outcome; read and write reset it first.
	 */
	None, // 无错误
	UnknownHost, // 未知主机
	InputOrOutput, // 输入或输出
	EmptyData, // 空数据
	ConnectionNotReady, // 连接未准备好
	InvalidBuffer, // 无效缓冲
	ReadingTimeout // 读取超时

}
