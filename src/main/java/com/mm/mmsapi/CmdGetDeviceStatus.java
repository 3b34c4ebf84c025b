package com.mm.mmsapi;

/**
 * Takes no parameters. The reply is a comma-separated status string in the field order listed
 * below.
 */
public class CmdGetDeviceStatus extends Command {
    /**
     * COMMAND: get-device-status
     * PARAMS: None
     * RETURN: String object (comma separated values for
     * devicename, disk1_total, disk1_used, disk2_total, disk2_used, cpu_util, snrstatus, snrlock, cpulock
     * FILE TRANSFER: N/A
     */
    public static final long serialVersionUID = 8L;

    public static final String CMD_NAME = Constants.CMD_GETDEVSTAT;
    public static final int CMD_TYPE = Constants.CMD_I_GETDEVSTAT;

    public String getCmdName() {
        return CMD_NAME;
    }

    public int getCmdType() {
        return CMD_TYPE;
    }

    public String getCmdLine() {
        return CMD_NAME;
    }

    public boolean equals(final Object other) {
        // All instances are equal because the command carries no fields.
        if (other instanceof CmdGetDeviceStatus)
        return true;
         else
              return false;
    }
}
