/*
 * A parameterless query for serving status. It holds no fields, so its command line is the bare
 * name and all instances compare equal.
 */
package com.mm.mmsapi;

public class CmdReturnServingStatus extends Command {
    /**
     *
     * COMMAND: return-serving-status
     * PARAMS: none
     * RETURN: int serving status.
     * FILE TRANSFER: N/A
     */

    public static final long serialVersionUID = 1L;

    public static final String CMD_NAME = Constants.CMD_RET_SERVING_STAT;
    public static final int CMD_TYPE = Constants.CMD_I_RET_SERVING_STAT;

    public CmdReturnServingStatus() {
    }

    public String getCmdName() {
        return CMD_NAME;
    }

    public int getCmdType() {
        return CMD_TYPE;
    }

    public String getCmdLine() {
        return CMD_NAME;
    }

    /**
     * Equality rests on the type alone. A null argument gives false because instanceof rejects
     * null, and subclass instances pass.
     */
    public boolean equals(final Object other) {
        if (other instanceof CmdReturnServingStatus) {
            return true;
        } else {
            return false;
        }
    }

}
