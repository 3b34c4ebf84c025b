/*
 * Carries a request to change the device ID. It holds one integer, which forms the command line
 * and decides equality.
 */
package com.mm.mmsapi;

public class CmdUpdateDeviceID extends Command {
    /**
     * COMMAND: update-deviceId
     * PARAMS: deviceId (required)
     * RETURN: true/false
     * FILE TRANSFER: N/A
     */
    public static final long serialVersionUID = 8L;

    public static final String CMD_NAME = Constants.CMD_UPDATE_DEVICEID;
    public static final int CMD_TYPE = Constants.CMD_I_UPDATE_DEVICEID;

    /**
     * Stored as given, with no validation, so zero and negative IDs are accepted.
     */
    private int deviceId;
    public CmdUpdateDeviceID(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getDeviceId() { return this.deviceId; }

    public String getCmdName() { return CMD_NAME; }

    public int getCmdType() { return CMD_TYPE; }

    public String getCmdLine() {
        // For example, device ID 42 yields the command name, a space and 42.
        return CMD_NAME + " " + deviceId;
    }

    public boolean equals(final Object other)
    {
        if (other instanceof CmdUpdateDeviceID) {
            CmdUpdateDeviceID alter = (CmdUpdateDeviceID) other;

            // Only the ID is compared. A null argument or another command type fails the
            // instanceof test and returns false.
            if (alter.deviceId != this.deviceId)
                return false;

            return true;
        } else {
            return false;
        }
    }
}
