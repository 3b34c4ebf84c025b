package com.mm.mmsapi;

/**
  * A class representing a response-file-metainfo command.
*/
public class RespFileMetaInfo extends Command {
  /**
   * Serialization index.
   */
  public static final long serialVersionUID = 975L;
  /**
   * The command mnemonic.
   */
  public static final String CMD_NAME = Constants.RESP_METAINFO;
  /**
   * The command value.
   */
  public static final int CMD_TYPE = Constants.RESP_I_METAINFO;
  /**
   * An invalid file length.
   */
  public static final long INVALID_SIZE = -1;

  /**
   * An invalid duration.
   */
  public static final double INVALID_DURATION = -1.0;

  /* Valid status values */
  public static final String S_OK = "OK";
  /**
   * When status is S_NOK, one of the messages below gives the reason.
   */
  public static final String S_NOK = "Not OK";

  /* S_NOK status specified error messages */
  public static final String S_ENOEXIST = "File does not exist";
  public static final String S_ENOREGFILE = "Not a regular file";
  public static final String S_EUNREADABLE = "Cannot read file";
  public static final String S_ENODURATION = "Object duration unknown";

  /**
   * The file name whose info is being sent. Should match
   * original.
  */
  private String filename;

  /**
   * The file length in bytes.
  */
  private long size;

  /**
   * The file's duration in seconds.
  */
  private double duration;

  /**
   * The file's format.
  */
  private String format;

  /**
   * The file's height.
  */
  private int height;

  /**
   * The file's width.
  */
  private int width;

  /**
   * The file's bitrate.
  */
  private int bitrate;

  /**
   * The file's status.
  */
  private String status;

  /** 
   * Base constructor. 
   *
   *  @param _filename            The file name.
   *  @param _size                The file's length in bytes.
   *  @param _format              The file's format.
   *  @param _duration            The file's duration in seconds.
   *  @param _height              The file's height.
   *  @param _width               The file's width.
   *  @param _bitrate             The file's bitrate.
   *  @param _status              The file's status.
  */
  public RespFileMetaInfo(String _filename, long _size, String _format, double _duration, int _height, int _width, int _bitrate, String _status) {
    // Values are stored as given with no range check; INVALID_SIZE and INVALID_DURATION mark
    // unknown values.
    this.filename = _filename;
    this.size = _size;
    this.format = _format;
    this.duration = _duration;
    this.height = _height;
    this.width = _width;
    this.bitrate = _bitrate;
    this.status = _status;
  } /*RespFileMetaInfo */

  public String getFilename() { return this.filename; } /*getFilename*/
  public String getFormat() { return this.format; } /*getFormat*/
  public double getDuration() { return this.duration; } /*getDuration*/
  public long getSize() { return this.size; } /*getSize*/
  public int getHeight() { return this.height; } /*getHeight*/
  public int getWidth() { return this.width; } /*getWidth*/
  public int getBitrate() { return this.bitrate; } /*getBitrate*/
  public String getStatus() { return this.status; } /*getStatus*/

  /**
   * Returns command's standard tag representation.
   *
   * @return String The command's mnemonic.
   */
  public String getCmdName() {
    return CMD_NAME;
  }
  
  /**
   * Returns command's symbolic value.
   *
   * @return the value
   */
  public int getCmdType() {
    return RespFileMetaInfo.CMD_TYPE;
  }

  /**
   * Returns command's standard command-line representation.
   *
   * @return String extracted from detailed status.
   */
  public String getCmdLine() { 
    // One field per line with a unit word after it; status is the only quoted value, and filename
    // or format print as "null" when unset.
    return CMD_NAME + "\n" + filename + "\n" + size + " bytes\n" +
             duration + " seconds\n" + format + " format\n" + bitrate + " bitrate\n" + 
             height + " height\n" + width + " width\n" +
             '\"' + status + '\"' + " status\n";
  } //getCmdLine

  /**
   * Compare command against another one.
   * Ensure the commands are of the same type and have
   * the same command variables.
   *
   * @param other The object to compare with this command
   */
  public boolean equals(Object other) {
    // Also false for null.
    if (other instanceof RespFileMetaInfo) {
      RespFileMetaInfo alter = (RespFileMetaInfo) other;
      // Only filename, size, duration and status take part; format, height, width and bitrate are
      // ignored. A null filename or status on the argument throws.
      if (alter.filename.equals(this.filename) &&
          alter.size == this.size &&
          alter.duration == this.duration &&
          alter.status.equals(this.status))
        return(true);
      else return(false);
    }
    return(false);
  }
} /*RespFileMetaInfo */
