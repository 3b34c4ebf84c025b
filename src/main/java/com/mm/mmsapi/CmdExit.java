/*
 * Carries an exit request that holds a free-text reason. The reason forms the command line and
 * decides equality, ignoring case.
 */
package com.mm.mmsapi;

public class CmdExit extends Command
{
  /**
     * COMMAND: Exit
     * PARAMS: reason for exit (required)
     * RETURN: sucess or error message
     * FILE TRANSFER: N/A
     */

  public static final String CMD_NAME = Constants.CMD_EXIT;
  public static final int CMD_TYPE = Constants.CMD_I_EXIT;
  /**
   * This is a fixed reason text callers can pass to the constructor. Because equality ignores
   * case, a reason of "illegal device" matches it.
   */
  public static final String REASON_ILLEGAL_DEVICE
      = "ILLEGAL DEVICE";

  private String reason;

  public CmdExit(String error)
  {
    reason = error;
  }

  public String getReason()
  {
    return reason;
  }

  public String getCmdName()
  {
    return CMD_NAME;
  }

  public int getCmdType()
  {
    return CMD_TYPE;
  }

  public String getCmdLine()
  {
    return CMD_NAME + " " + reason;
  }

  public boolean equals(final Object other)
  {
    if (other instanceof CmdExit)
    {
      CmdExit alter = (CmdExit) other;

      // A null reason in the argument throws NullPointerException. A null reason on this side only
      // gives false.
      if (!alter.reason.equalsIgnoreCase(this.reason))
        return false;

      return true;
    }
    else
    {
      return false;
    }
  }

}
