package com.mm.mmsapi;

/**
 * Asks the device to fetch media described by a torrent. The reply reports which stage of the
 * download was reached.
 */
public class CmdDownloadUsingBitTorrent extends Command {
    /**
     * COMMAND: download-using-bittorrent
     * PARAMS: avatarID (required)
     *         torrent file in base 64 encoding (required)
     * RETURN: sucess or error message based on what stage of download the MMS is
     * FILE TRANSFER: N/A
     */
    public static final long serialVersionUID = 976L;

    public static final String CMD_NAME = Constants.CMD_DOWNLOAD_USING_BITTORRENT;
    public static final int CMD_TYPE = Constants.CMD_I_DOWNLOAD_USING_BITTORRENT;

    private String avatarID;
    private byte[] torrent;
    private int whoAmI;
    private long size;
    private double duration;
    private String mediaServerURL;
    /**
     * Defaults to 0 unless a constructor that takes the flag is used.
     */
    private short uploadEnabled = 0;

    /**
     * With this constructor, mediaServerURL stays null and uploadEnabled stays 0.
     */
    public CmdDownloadUsingBitTorrent(String avatarID, byte[] torrent, int whoAmI, long size, double duration) {
        this.avatarID = avatarID;
        this.torrent = torrent;
        this.whoAmI = whoAmI;
        this.size = size;
        this.duration = duration;
    }

    public CmdDownloadUsingBitTorrent(String avatarID, byte[] torrent, int whoAmI, long size, double duration, short uploadEnabled) {
        this.avatarID = avatarID;
        this.torrent = torrent;
        this.whoAmI = whoAmI;
        this.size = size;
        this.duration = duration;
        this.uploadEnabled = uploadEnabled;
    }

    /**
     * This is the only constructor that sets mediaServerURL; with the other two it stays null.
     */
    public CmdDownloadUsingBitTorrent(String avatarID, byte[] torrent, int whoAmI, long size, double duration, String mediaServerURL, short uploadEnabled) {
        this.avatarID = avatarID;
        this.torrent = torrent;
        this.whoAmI = whoAmI;
        this.size = size;
        this.duration = duration;
        this.mediaServerURL = mediaServerURL;
        this.uploadEnabled = uploadEnabled;
    }

    public String getAvatarID() {
        return this.avatarID;
    }

    public byte[] getTorrent() {
        return this.torrent;
    }

    public int get_whoAmI() {
        return this.whoAmI;
    }

    public long getSize() {
        return this.size;
    }

    public double getDuration() {
        return this.duration;
    }

    public String getMediaServerURL() {
        return this.mediaServerURL;
    }

    public short getUploadEnabled() {
        return this.uploadEnabled;
    }

    public String getCmdName() {
        return CMD_NAME;
    }

    public int getCmdType() {
        return CMD_TYPE;
    }

    public String getCmdLine() {
        // Only the name and avatar appear in the line. The torrent bytes and size are not shown.
        return CMD_NAME + " " + this.avatarID;
    }

    public boolean equals(Object other) {
        if (other instanceof CmdDownloadUsingBitTorrent) {
            CmdDownloadUsingBitTorrent alter = (CmdDownloadUsingBitTorrent) other;

            // Only avatar, torrent and size decide equality. whoAmI, duration, mediaServerURL and
            // the upload flag are ignored. The torrents are compared by content. A null avatar on
            // the argument throws NullPointerException.
            if (!alter.avatarID.equals(this.avatarID) || !java.util.Arrays.equals(alter.torrent, this.torrent) ||
                alter.size != this.size)
                return false;

            return true;
        }
        else
            return false;
    }
}
