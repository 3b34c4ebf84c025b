package com.mm.mmsapi;

/**
 * Asks the device to serve content by BitTorrent. Here the upload flag is a required constructor
 * argument.
 */
public class CmdServeUsingBitTorrent extends Command
{
  /**
   * COMMAND: serve-using-bittorrent
   * PARAMS: avatarID (required)
   *         torrent file in base 64 encoding (required)
   *         int whoAmI
   *         long size
   *         double duration
   *         short upload enabled/on
   * RETURN: success or error message based on what stage of download the MMS is
   * FILE TRANSFER: N/A
   */
  public static final long serialVersionUID = 976L;

  public static final String CMD_NAME = Constants.CMD_SERVE_USING_BITTORRENT;
  public static final int CMD_TYPE = Constants.CMD_I_SERVE_USING_BITTORRENT;

  private String avatarID;
  private byte[] torrent;
  private int whoAmI;
  private long size;
  private double duration;
  private short uploadEnabled;

  public CmdServeUsingBitTorrent(String avatarID, byte[] torrent, int whoAmI,
                                   long size, double duration, short uploadEnabled)
  {
    this.avatarID = avatarID;
    this.torrent = torrent;
    this.whoAmI = whoAmI;
    this.size = size;
    this.duration = duration;
    this.uploadEnabled = uploadEnabled;
  }

  public String getAvatarID()
  {
    return this.avatarID;
  }

  public byte[] getTorrent()
  {
    return this.torrent;
  }

  public int get_whoAmI()
  {
    return this.whoAmI;
  }

  public long getSize()
  {
    return this.size;
  }

  public double getDuration()
  {
    return this.duration;
  }

  public short getUploadEnabled()
  {
      return this.uploadEnabled;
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
    // Only the name and avatar appear in the line.
    return CMD_NAME + " " + this.avatarID;
  }

  public boolean equals(Object other)
  {
    if (other instanceof CmdServeUsingBitTorrent)
    {
      CmdServeUsingBitTorrent alter = (CmdServeUsingBitTorrent) other;

      // Only avatar, torrent and size decide equality. whoAmI, duration and the upload flag are
      // ignored. The torrents are compared by content. A null avatar on the argument throws
      // NullPointerException.
      if (!alter.avatarID.equals(this.avatarID) ||
          !java.util.Arrays.equals(alter.torrent, this.torrent) ||
          alter.size != this.size )
        return false;

      return true;
    }
    else
    {
      return false;
    }
  }
}
