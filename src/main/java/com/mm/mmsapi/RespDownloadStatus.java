package com.mm.mmsapi;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
  * A class representing a response-download-status command.
*/
public class RespDownloadStatus extends Command {
  /**
   * Serialization index.
   */
  public static final long serialVersionUID = 8976L;
  /**
   * The command mnemonic.
   */
  public static final String CMD_NAME = Constants.RESP_DOWNLOAD_STATUS;
  /**
   * The command value.
   */
  public static final int CMD_TYPE = Constants.RESP_I_DOWNLOAD_STATUS;
  /**
   * Internal map.
   */
  private HashMap map = null;

  /** 
   * Empty constructor initializes map. 
  */
  public RespDownloadStatus() {
    this.map = new HashMap();
  }
  
  /** 
   * A class defining data which needs to be associated
   * with download status attached to every avatar
   * from the request.
  */
  public class ResponseData implements Serializable {
          /**
           * Serialization index.
           */
          public static final long serialVersionUID = 4521677009262150554L;
          public int status;
          public int whoAmI;
          public int downloadType;
          public String detailedStatus;
          public long httpDownloaded;
          public long uploaded;
          public int peerCount;

          /**
           * Argument order differs from addItem: the fifth value is uploaded bytes and the sixth
           * is HTTP-downloaded bytes.
           */
          public ResponseData(int stat, int who, int dlType, String detail, long upl, long dl, int peerCount) {
                  this.status = stat;
                  this.whoAmI = who;
                  this.uploaded = upl;
                  this.downloadType = dlType;
                  this.detailedStatus = detail;
                  this.httpDownloaded = dl;
                  this.peerCount = peerCount;
          }

          public boolean equals(Object other) {
                  if (!(other instanceof ResponseData))
                          return false;
                  ResponseData alter = (ResponseData) other;
                  return alter.status == this.status && alter.whoAmI == this.whoAmI && alter.downloadType == this.downloadType &&
                          java.util.Objects.equals(alter.detailedStatus, this.detailedStatus) && alter.httpDownloaded == this.httpDownloaded &&
                          alter.uploaded == this.uploaded && alter.peerCount == this.peerCount;
          }
  }

  /** Adds download status for a particular avatar. 
   * 
   *  @param avatarID          The avatar ID to add.
   *  @param downloadStatus    The status string.
   *  @param myInfo            Who-am-I value.
   *  @param dlType            Download type.
   *  @param uploaded          Uploaded bytes.
   *  @param httpDownloaded    Downloaded bytes from HTTP.
   *  @param peerCount         Number of peers.
   */
  public void addItem(Integer avatarID, String downloadStatus, int myInfo, int dlType, long uploaded, long httpDownloaded, int peerCount) {
          int statusCode=19; // UNKNOWN
          // Matches on the prefix only, in this order; a string starting with none of these keeps
          // code 19. A null status string throws here.
          if (downloadStatus.startsWith("Serving")) statusCode=5;
          else if (downloadStatus.startsWith("Downloading")) statusCode=11;
          else if (downloadStatus.startsWith("Initializing")) statusCode=9;
          else if (downloadStatus.startsWith("Denied")) statusCode=13;
          else if (downloadStatus.startsWith("Error")) statusCode=10;

          // Replaces any earlier entry for the same avatar ID, so the map holds only the latest
          // status per avatar.
          map.put(avatarID, new ResponseData(statusCode, myInfo, dlType, downloadStatus, uploaded, httpDownloaded, peerCount));
  }

  /**
   * Returns the live map, not a copy; changes made by callers show up in getCmdLine and equals.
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
    return RespDownloadStatus.CMD_TYPE;
  }

  /**
   * Returns command's standard command-line representation.
   *
   * @return String extracted from HashMap.
   */
  public String getCmdLine() {
    String r = CMD_NAME+" "+map.size()+" {";
    Iterator it = map.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry pairs = (Map.Entry)it.next();
      Integer key = (Integer)pairs.getKey();
      ResponseData value = (ResponseData)pairs.getValue();
      // Byte counts and peer count are left out, and each entry ends with ", " and no closing
      // brace, e.g. 7={stat=5,who=1,typ=2,detail="Serving", for one entry.
      r += key+"={stat="+value.status+",who="+value.whoAmI+",typ="+value.downloadType+",detail=\""+value.detailedStatus+"\", ";
    }
    r += "}";
    return r;
  } //getCmdLine

  /**
   * Compare command against another one.
   * Ensure the commands are of the same type and have
   * the same command variables.
   *
   * @param other The object to compare with this command 
   */
  public boolean equals(Object other) {
    // A null argument fails instanceof and yields false.
    if (other instanceof RespDownloadStatus) {
      RespDownloadStatus alter = (RespDownloadStatus) other;
      if (alter.map.size() == this.map.size()) {
        Iterator it = alter.map.keySet().iterator();
        // Ensure every element on other map is on hashmap
        while (it.hasNext()) {
          Object key = it.next();
          // ResponseData compares its values, so two separately built commands with matching
          // values are equal. A key absent from this map still compares as unequal rather than
          // throwing.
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
  }
} /*RespDownloadStatus */
