/*
 * A parameterless status query: it holds no fields, its command line is the bare name, and any two
 * instances are equal.
 */
package com.mm.mmsapi;

public class CmdReturnDownloadStatus extends Command
{
  /**
   * COMMAND: return-download-status
   * PARAMS: none
   * RETURN: TorrentStats object
   * FILE TRANSFER: N/A
   */

  public static final long serialVersionUID = 8L;

  public static final String CMD_NAME = Constants.CMD_RET_DOWNLOAD_STAT;
  public static final int CMD_TYPE = Constants.CMD_I_RET_DOWNLOAD_STAT;

  public CmdReturnDownloadStatus()
  {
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
    return CMD_NAME;
  }

  /**
   * With no state to compare, equality depends only on type, so a subclass instance also counts as
   * equal. A null argument gives false.
   */
  public boolean equals(final Object other)
  {
    if (other instanceof CmdReturnDownloadStatus)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

}
