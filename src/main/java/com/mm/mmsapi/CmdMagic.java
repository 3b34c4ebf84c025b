/*
 * Builds the handshake command, which carries a version string, a device ID, a MAC address array,
 * a connection type and an avatar ID that defaults to 0. Each construction fills a public list
 * with the integer type codes of twenty-two commands, and this list is what the command advertises
 * as supported. The command line shows only the version, the device ID and the first MAC address.
 * Equality looks only at the version and the device ID.
 */
package com.mm.mmsapi;

import java.util.ArrayList;
import java.util.List;

public class CmdMagic extends Command
{

  /**
   * COMMAND: MMMagic
   * PARAMS:
   *       1. version of MM
   *       2. device ID
   * RETURN: List of supported commands
   * FILE TRANSFER: N/A
   */

  public static final long serialVersionUID = 8L;

  public static final String CMD_NAME = Constants.CMD_MAGIC;
  public static final int CMD_TYPE = Constants.CMD_I_MAGIC;

  private String mmVersion;
  private int deviceID;
  private String[] devMacAddr;
  private short connectiontype;
  /**
   * This is a raw, public and mutable list of Integer type codes. Code holding the object can
   * change it, and equals ignores it.
   */
  public List supportedCommands;
  private int avatarID;

  /**
   * Delegates to the five-argument constructor with avatar ID 0, so the supported list is built on
   * a single path.
   */
  public CmdMagic(String mmVersion, int deviceID, String[] macAddr, short connectiontype)
  {
    this(mmVersion, deviceID, macAddr, connectiontype, 0);
  }

  /**
   * Creates the command with an avatar ID.
   * @param mmVersion String
   * @param deviceID int
   * @param macAddr String[]
   * @param connectiontype short
   * @param avatarID int
   */

  public CmdMagic(String mmVersion, int deviceID, String[] macAddr, short connectiontype, int avatarID)
  {
    this.mmVersion = mmVersion;
    this.deviceID = deviceID;
    this.devMacAddr = macAddr;
    this.connectiontype = connectiontype;
    this.avatarID = avatarID;
    // Each instance gets a fresh list, filled in a fixed order. A command added or removed here
    // changes what every instance advertises.
    this.supportedCommands = new ArrayList();
    // The list is raw, so each code is boxed explicitly. The handshake's own code comes first.
    this.supportedCommands.add(new Integer(Constants.CMD_I_MAGIC));
    this.supportedCommands.add(new Integer(Constants.CMD_I_EXIT));
    this.supportedCommands.add(new Integer(Constants.CMD_I_RECONN));
    this.supportedCommands.add(new Integer(Constants.CMD_I_SLEEP));
    this.supportedCommands.add(new Integer(Constants.CMD_I_UPGRADE));
    this.supportedCommands.add(new Integer(Constants.CMD_I_DOWNLOAD_USING_BITTORRENT));
    this.supportedCommands.add(new Integer(Constants.CMD_I_DOWNLOAD_USING_MEDIA_SERVER));
    this.supportedCommands.add(new Integer(Constants.CMD_I_SERVE_USING_BITTORRENT));
    this.supportedCommands.add(new Integer(Constants.CMD_I_DOWNLOAD_PARTIAL_USING_BITTORRENT));
    this.supportedCommands.add(new Integer(Constants.CMD_I_PRE_FETCH_USING_BITTORRENT));
    this.supportedCommands.add(new Integer(Constants.CMD_I_STOPDNLD));
    this.supportedCommands.add(new Integer(Constants.CMD_I_STOPDNLD_USING_MEDIA_SERVER));
    this.supportedCommands.add(new Integer(Constants.CMD_I_STOP_UPLOAD));
    this.supportedCommands.add(new Integer(Constants.CMD_I_RET_DOWNLOAD_STAT));
    this.supportedCommands.add(new Integer(Constants.CMD_I_RET_UPLOAD_STAT));
    this.supportedCommands.add(new Integer(Constants.CMD_I_RET_SERVING_STAT));
    this.supportedCommands.add(new Integer(Constants.CMD_I_METAINFO));
    this.supportedCommands.add(new Integer(Constants.CMD_I_CREATE_TORRENT));
    this.supportedCommands.add(new Integer(Constants.CMD_I_UPLOAD_MEDIA));
    this.supportedCommands.add(new Integer(Constants.CMD_I_GETSTAT));
    this.supportedCommands.add(new Integer(Constants.CMD_I_GETDEVSTAT));
    this.supportedCommands.add(new Integer(Constants.CMD_I_UPDATE_DEVICEID));
  }

  public String getMMVersion()
  {
    return this.mmVersion;
  }

  public int getDeviceID()
  {
    return this.deviceID;
  }

  public String[] getAllMacAddr()
  {
    return this.devMacAddr;
  }

  public short getConnectionTypte()
  {
    return this.connectiontype;
  }

  public int getAvatarId()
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
    // A null or empty MAC array prints an empty last field. For example, version x and device 5
    // with no MACs give the name, x, 5 and a trailing space.
    String firstMacAddr= "";
    if(devMacAddr== null || devMacAddr.length==0)
        firstMacAddr= "";
   else
        firstMacAddr = devMacAddr[0];

    return CMD_NAME + " " + mmVersion + " " + deviceID + " " + firstMacAddr;
  }

  public boolean equals(final Object other)
  {
    if (other instanceof CmdMagic)
    {
      CmdMagic alter = (CmdMagic) other;

      // A null version matches only another null version; otherwise equals is called on the
      // argument's version. MAC addresses, connection type, avatar ID and the supported list are
      // not compared. So two handshakes with the same version and device are equal even when
      // everything else differs.
      if ( (alter.mmVersion == null ? this.mmVersion != null
                                    : !alter.mmVersion.equals(this.mmVersion)) ||
          (alter.deviceID != this.deviceID))
        return false;

      return true;
    }
    else
    {
      return false;
    }
  }

}
