package com.mm.mmsapi;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
  * A class representing a response-media-upload-status command.
*/
public class RespUploadMediaStatus extends Command {
  /**
   * Serialization index.
   */
  public static final long serialVersionUID = 975L;
  /**
   * The command mnemonic.
   */
  public static final String CMD_NAME = Constants.RESP_MEDIA_UPLOAD_STATUS;
  /**
   * The command value.
   */
  public static final int CMD_TYPE = Constants.RESP_I_MEDIA_SERVER_UPLOAD_STATUS;
  public static final int OK=0, NOK=-1;
  /**
   * Internal map.
   */
  private HashMap map = null;

  /** 
   * Empty constructor initializes map. 
  */
  public RespUploadMediaStatus() {
    this.map = new HashMap();
  } /*RespUploadMediaStatus */

  /** 
   * A class defining data which needs to be associated
   * with upload status attached to every avatar
   * from the request.
  */
  public class UploadData implements Serializable {
    public static final long serialVersionUID = -5432930259307404333L;
    public int status;
    public short chunksUploaded;
    public String detailedStatus;

    /**
     * The percentage argument is stored in chunksUploaded and printed as "percentage" in
     * getCmdLine.
     */
    public UploadData(int stat, short percentage, String detail) {
      this.status = stat;
      this.chunksUploaded = percentage;
      this.detailedStatus = detail;
    } /*UploadData */

    public boolean equals(Object other) {
      if (!(other instanceof UploadData))
        return false;
      UploadData alter = (UploadData) other;
      return alter.status == this.status && alter.chunksUploaded == this.chunksUploaded &&
          java.util.Objects.equals(alter.detailedStatus, this.detailedStatus);
    } /*equals*/
  } /*UploadData*/

  /** Adds upload status for a particular avatar. 
   * 
   *  @param avatarID           The avatar ID to add.
   *  @param chunksUploadedPerc Chunks uploaded so far.
   *  @param uploadStatus       The status string.
   */
  public void addItem(Integer avatarID, short chunksUploadedPerc, String uploadStatus) {
    // Code 0x21 is shared by the unknown case and the "Error" prefix, so the two cannot be told
    // apart by code.
    int statusCode=0x21; // UNKNOWN
    // "Uploading" is tested before "Uploaded"; they share the prefix "Upload" but differ after it,
    // so order does not change the result. A null status throws.
    if (uploadStatus.startsWith("Uploading")) statusCode=0x17;
    else if (uploadStatus.startsWith("Uploaded")) statusCode=0x18;
    else if (uploadStatus.startsWith("Error")) statusCode=0x21;

    // A later call for the same avatar ID overwrites the earlier entry.
    map.put(avatarID, new UploadData(statusCode, chunksUploadedPerc, uploadStatus));
  } /*addItem */

  /**
   * Returns the live map; callers can change the command's contents through it.
   */
  public HashMap getMap() {
    return this.map; 
  } /*getMap*/

  public String getCmdName() {
    return CMD_NAME;
  }
  
  /**
   * Returns command's symbolic value.
   *
   * @return the value
   */
  public int getCmdType() {
    return RespUploadMediaStatus.CMD_TYPE;
  }

  /**
   * Returns command's standard command-line representation.
   *
   * @return String extracted from detailed status.
   */
  public String getCmdLine() {
    String r = CMD_NAME+" "+map.size()+" {";
    Iterator it = map.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry pairs = (Map.Entry)it.next();
      Integer key = (Integer)pairs.getKey();
      UploadData value = (UploadData)pairs.getValue();
      // Each entry ends with ", " and no closing brace, e.g.
      // 3={stat=23,percentage=40,detail="Uploading", for one entry.
      r += key+"={stat="+value.status+",percentage="+value.chunksUploaded+",detail=\""+value.detailedStatus+"\", ";
    }
    r += "}";
    return r;
  } /*getCmdLine*/

  /**
   * Compare command against another one.
   * Ensure the commands are of the same type and have
   * the same command variables.
   *
   * @param other The object to compare with this command 
   */
  public boolean equals(Object other) {
    if (other instanceof RespUploadMediaStatus) {
      RespUploadMediaStatus alter = (RespUploadMediaStatus) other;
      if (alter.map.size() == this.map.size()) {
        Iterator it = alter.map.keySet().iterator();
        // Ensure every element on other map is on hashmap
        while (it.hasNext()) {
          Object key = it.next();
          // UploadData compares its values, so separately built entries with the same values
          // match; a missing key gives false.
          if (!(alter.map.get(key).equals(this.map.get(key))))
                return(false);
        } /* for all keys */
        return(true);
      } else {
          // Not the same size of hashmap. 
          return false;
      }
    }
    return(false);
  } /*equals*/
} /*RespUploadMediaStatus */
