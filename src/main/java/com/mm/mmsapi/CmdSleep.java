package com.mm.mmsapi;

/**
 * Puts the device to sleep for a number of minutes.
 */
public class CmdSleep extends Command
{
  /**
   * The <code>CmdSleep</code> sets the MMS to sleep.
   * <p/>
   * COMMAND: sleep
   * PARAMS: sleep time (required)
   * RETURN: success or error message
   * FILE TRANSFER: N/A
   */

  public static final long serialVersionUID = 8L;

  public static final String CMD_NAME = Constants.CMD_SLEEP;
  public static final int CMD_TYPE = Constants.CMD_I_SLEEP;

  /**
   * The value is stored as given. Zero or a negative number is not rejected here.
   */
  private int sleepTimeInMinutes;

  public CmdSleep(int sleepTime)
  {
    this.sleepTimeInMinutes = sleepTime;
  }

  public int getSleepTimeInMinutes()
  {
    return this.sleepTimeInMinutes;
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
    return CMD_NAME + " " + this.sleepTimeInMinutes;
  }

  public boolean equals(final Object other)
  {
    if (other instanceof CmdSleep)
    {
      CmdSleep alter = (CmdSleep) other;

      // The sleep time is the only field, so it alone decides equality.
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
