package com.mm.mmsapi;

/**
 * Prefetch variant of the BitTorrent download. It has the same fields as the download command but
 * no upload flag.
 */
public class CmdPreFetchUsingBitTorrent extends Command {
    /**
     * COMMAND: prefetch-using-bittorrent
     * PARAMS: avatarID (required)
     *         torrent file in base 64 encoding (required)
     * RETURN: sucess or error message based on what stage of download the MMS is
     * FILE TRANSFER: N/A
     */
    public static final long serialVersionUID = 976L;

    public static final String CMD_NAME = Constants.CMD_PRE_FETCH_USING_BITTORRENT;
    public static final int CMD_TYPE = Constants.CMD_I_PRE_FETCH_USING_BITTORRENT;

    private String avatarID;
    private byte[] torrent;
    private int whoAmI;
    private long size;
    private double duration;
    private String mediaServerURL;

    /**
     * With this constructor, mediaServerURL stays null.
     */
    public CmdPreFetchUsingBitTorrent(String avatarID, byte[] torrent, int whoAmI, long size, double duration) {
        this.avatarID = avatarID;
        this.torrent = torrent;
        this.whoAmI = whoAmI;
        this.size = size;
        this.duration = duration;
    }

    public CmdPreFetchUsingBitTorrent(String avatarID, byte[] torrent, int whoAmI, long size, double duration, String mediaServerURL) {
        this.avatarID = avatarID;
        this.torrent = torrent;
        this.whoAmI = whoAmI;
        this.size = size;
        this.duration = duration;
        this.mediaServerURL = mediaServerURL;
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

    public String getCmdName() {
        return CMD_NAME;
    }

    public int getCmdType() {
        return CMD_TYPE;
    }

    public String getCmdLine() {
        // Only the name and avatar appear in the line.
        return CMD_NAME + " " + this.avatarID;
    }

    public boolean equals(Object other) {
        if (other instanceof CmdPreFetchUsingBitTorrent) {
            CmdPreFetchUsingBitTorrent alter = (CmdPreFetchUsingBitTorrent) other;

            // Only avatar, torrent and size decide equality. whoAmI, duration and mediaServerURL
            // are ignored. The torrents are compared by content. A null avatar on the argument
            // throws NullPointerException.
            if (!alter.avatarID.equals(this.avatarID) || !java.util.Arrays.equals(alter.torrent, this.torrent) ||
                alter.size != this.size)
                return false;

            return true;
        }
        else
            return false;
    }
}
