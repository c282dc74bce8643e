/*
 * Each constant pairs a command id with a reply id one higher and owns one Data built for that
 * pair, shared by all its users.
 */
package com.evteren.lib.cae;

/**
 * 标示枚举
 */
public enum EnumCommand {
    CMD_DEFAULT_NONE(0);

    private int cmd = -1;
    private int rly = -1;
    private Data data = null;

    EnumCommand(int valueCommand) {
        this.cmd = valueCommand;
        this.rly = valueCommand + 1;
        this.data = new Data(this.cmd, this.rly);
    }

    public int getCommand() {
        return cmd;
    }

    public int getReply() {
        return rly;
    }

    public Data getData() {
        return this.data;
    }
}
