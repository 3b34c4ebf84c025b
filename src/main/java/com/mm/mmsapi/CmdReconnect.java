/*
 * Carries a reconnect request that holds one integer delay. The delay forms the command line and
 * decides equality.
 */
package com.mm.mmsapi;

public class CmdReconnect extends Command
{
  /**
   *
   * COMMAND: reconnect-after
   * PARAMS: sleep time (required)
   * RETURN: sucess or error message
   * FILE TRANSFER: N/A
   */

  public static final long serialVersionUID = 8L;

  public static final String CMD_NAME = Constants.CMD_RECONN;
  public static final int CMD_TYPE = Constants.CMD_I_RECONN;

  /**
   * Stored exactly as passed, with no range check, so 0 or a negative value reaches the command
   * line unchanged.
   */
  private int sleepTimeInMinutes;

  public CmdReconnect(int sleepTime)
  {
    this.sleepTimeInMinutes = sleepTime;
  }

  public int getSleepTimeInMinutes()
  {
    return sleepTimeInMinutes;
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
    // For example, a delay of 15 yields the command name, a space and 15.
    return CMD_NAME + " " + sleepTimeInMinutes;
  }

  public boolean equals(final Object other)
  {
    if (other instanceof CmdReconnect)
    {
      CmdReconnect alter = (CmdReconnect) other;

      if (alter.sleepTimeInMinutes != this.sleepTimeInMinutes)
        return false;

      return true;
    }
    else
    {
      return false;
    }
  }

}
