package com.mm.mmsapi;

/**
 * Takes no parameters. The reply is a HashMap of the upload graphs and statistics.
 */
public class CmdReturnUploadStatus extends Command
{
  /**
   * COMMAND: return-upload-status
   * PARAMS: none
   * RETURN: HashMap containing all uploading graphs and stats.
   * FILE TRANSFER: N/A
   */

  public static final long serialVersionUID = 976L;

  public static final String CMD_NAME = Constants.CMD_RET_UPLOAD_STAT;
  public static final int CMD_TYPE = Constants.CMD_I_RET_UPLOAD_STAT;

  public CmdReturnUploadStatus()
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

  public boolean equals(final Object other)
  {
    if (other instanceof CmdReturnUploadStatus)
    {
      // All instances are equal because the command carries no fields.
      return true;
    }
    else
    {
      return false;
    }
  }

}
