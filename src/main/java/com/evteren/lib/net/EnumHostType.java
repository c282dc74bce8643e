package com.evteren.lib.net;

/**
 * 服务器类型
 * */
public enum EnumHostType {
	/**
	 * Selects the converter in Host.getConvertor; Host defaults to BigEndian.
	 */
	SmallEndian, // 小端
	BigEndian // 大端
}
