package com.mm.mmsapi;

/**
 * Upgrades the device. The URL is optional and may be null.
 */
public class CmdUpgrade extends Command
{
  /**
   * The <code>CmdUpgrade</code> upgrades the MMS from a given URL.
   * <p/>
   * - COMMAND: upgrade
   * - PARAMS: server URL for upgrading (optional)
   * - RETURN: success or error message
   * - FILE TRANSFER: N/A
   */
  public static final long serialVersionUID = 8L;

  public static final String CMD_NAME = Constants.CMD_UPGRADE;
  public static final int CMD_TYPE = Constants.CMD_I_UPGRADE;

  private String url = null;

  public CmdUpgrade(String url)
  {
    this.url = url;
  }

  public String getUrl()
  {
    return url;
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
    // The URL is left out of the line.
    return CMD_NAME;
  }

  public boolean equals(final Object other)
  {
    if (other instanceof CmdUpgrade)
    {
      // All instances are equal whatever their URL.
      return true;
    }
    else
    {
      return false;
    }
  }

}
