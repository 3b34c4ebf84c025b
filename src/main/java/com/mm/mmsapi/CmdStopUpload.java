package com.mm.mmsapi;

/**
 * Stops the upload for one avatar. The ID is boxed, so it can be null.
 */
public class CmdStopUpload extends Command
{
  /**
   * COMMAND: stop-upload
   * PARAMS: Integer avatarID (required)
   * RETURN: sucess or error message based on what stage of download the MMS is
   * FILE TRANSFER: N/A
   */
  public static final long serialVersionUID = 975L;

  public static final String CMD_NAME = Constants.CMD_STOP_UPLOAD;
  public static final int CMD_TYPE = Constants.CMD_I_STOP_UPLOAD;

  private Integer avatarID;

  public CmdStopUpload(Integer avatarID)
  {
    this.avatarID = avatarID;
  }

  public Integer getAvatarID()
  {
    return this.avatarID;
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
    // A null avatar ID is printed as "null".
    return CMD_NAME + " " + this.avatarID;
  }

  public boolean equals(Object other)
  {
    if (other instanceof CmdStopUpload)
    {
      CmdStopUpload alter = (CmdStopUpload) other;

      // Two null avatar IDs are equal; a null on one side only is unequal.
      if (!java.util.Objects.equals(alter.avatarID, this.avatarID))
        return false;

      return true;
    }
    else
    {
      return false;
    }
  }
}
