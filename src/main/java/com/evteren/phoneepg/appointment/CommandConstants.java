package com.evteren.phoneepg.appointment;

/**
 * 命令常量类.
 * 
 */
public final class CommandConstants {

	/**
	 * VD 进程监听端口29808
	 */
	public static final int SERVICE_HOST_PORT_VD = 29808;

	/**
	 * CMD_UMW_RESERVE_ADD 1000002
	 */
	public static final int CMD_UMW_RESERVE_ADD = 1000002;
	/**
	 * CMD_UMW_RESERVE_ADD_RE 1000003
	 */
	public static final int CMD_UMW_RESERVE_ADD_RE = 1000003;
	/**
	 * CMD_UMW_RESERVE_DELETE 1000004
	 */
	public static final int CMD_UMW_RESERVE_DELETE = 1000004;
	/**
	 * CMD_UMW_RESERVE_DELETE_RE 1000005
	 */
	public static final int CMD_UMW_RESERVE_DELETE_RE = 1000005;
	/**
	 * CMD_UMW_RESERVE_GET_APPOINTMENT_LIST 1000006
	 */
	public static final int CMD_UMW_RESERVE_GET_APPOINTMENT_LIST = 1000006;
	/**
	 * CMD_UMW_RESERVE_GET_APPOINTMENT_LIST_RE 1000007
	 */
	public static final int CMD_UMW_RESERVE_GET_APPOINTMENT_LIST_RE = 1000007;

	/**
	 * CMD_UMW_CHANGE_CHANNEL 1000010
	 */
	public static final int CMD_UMW_CHANGE_CHANNEL = 1000010;
	/**
	 * CMD_UMW_CHANGE_CHANNEL_RE 1000011
	 */
	public static final int CMD_UMW_CHANGE_CHANNEL_RE = 1000011;
}
