package com.evteren.pip.others;

/**
 * Listed in time order: already shown, showing now, not yet shown.
 */
public enum ProgramState {
	outdate,//已显示
	isshow,//显示中
	willshow//待显示
}
