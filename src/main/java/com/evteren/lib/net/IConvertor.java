package com.evteren.lib.net;

/**
 * 数据转换器接口
 * 
 * */
public interface IConvertor {

	// 转换掩码
	short MASK = 0xFF;

	/**
	 * Arrays passed to the to* methods must hold at least the stated number of bytes.
	 */
	byte[] toBytes(long data); // 将长整型数据转换为8个字节长度的字节数组
	byte[] toBytes(int data); // 将整型数据转换为4个字节长度的字节数组
	byte[] toBytes(short data); // 将短整型数据转换为2个字节长度的字节数组
	
	long toLong(byte[] data); // 将8个字节长度的字节数组转换为长整型数据
	int toInteger(byte[] data); // 将4个字节长度的字节数组转换为整型数据
	short toShort(byte[] data); // 将2个字节长度的字节数组转换为短整型数据

}
