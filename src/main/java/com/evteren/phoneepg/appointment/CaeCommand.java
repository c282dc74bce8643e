package com.evteren.phoneepg.appointment;

/**
 * Each reply code is its request code plus one, e.g. 40016 and 40017.
 */
public class CaeCommand {

	public static final int HOST_PORT_7888 = 7888;

	// request for the current signal source
	public static final int CMD_VD_REQ_CURRENT_SIG_SOURCE = 40016;
	// reply to the current signal source request
	public static final int CMD_VD_REQ_CURRENT_SIG_SOURCE_RE = 40017;

}
