/*
 * Extends the BitTorrent download request with a partial flag and an exclusion list. The parent
 * keeps the avatar, the torrent bytes, whoAmI, size and duration. The constructor passes those
 * five values up first and then stores the two extra fields. Equality repeats the parent's avatar,
 * torrent and size test through its getters, and also requires an equal flag and lists that are
 * equal element by element.
 */
package com.mm.mmsapi;

public class CmdDownloadPartialUsingBitTorrent extends CmdDownloadUsingBitTorrent {
    /**
     * COMMAND: download-partial-using-bittorrent
     * PARAMS: avatarID (required)
     *         torrent file in base 64 encoding (required)
     *         whether torrent is partial or not
     *         exclusion list
     * RETURN: sucess or error message based on what stage of download the MMS is
     * FILE TRANSFER: N/A
     */
    public static final long serialVersionUID = 975L;

    public static final String CMD_NAME = Constants.CMD_DOWNLOAD_PARTIAL_USING_BITTORRENT;
    public static final int CMD_TYPE = Constants.CMD_I_DOWNLOAD_PARTIAL_USING_BITTORRENT;

    /**
     * Both extra fields are stored as passed, with no checks. The array is kept by reference.
     */
    private short isPartial;
    private String[] exclusionList;

    public CmdDownloadPartialUsingBitTorrent(String avatarID, byte[] torrent, int whoAmI, long size, double duration, short isPartial, String[] exclusionList) {
        super(avatarID, torrent, whoAmI, size, duration);
        this.isPartial = isPartial;
        this.exclusionList = exclusionList;
    }

    public short getIsPartial() {
        return this.isPartial;
    }

    public String[] getExclusionList() {
        return this.exclusionList;
    }
    public String getCmdName() {
        return CMD_NAME;
    }

    public int getCmdType() {
        return CMD_TYPE;
    }

    public String getCmdLine() {
        // Only the name and the avatar are printed, so the flag and the exclusion list do not
        // appear in the line.
        return CMD_NAME + " " + getAvatarID();
    }

    public boolean equals(Object other) {
        if (other instanceof CmdDownloadPartialUsingBitTorrent) {
            CmdDownloadPartialUsingBitTorrent alter = (CmdDownloadPartialUsingBitTorrent) other;

            if (!alter.getAvatarID().equals(this.getAvatarID()) || !java.util.Arrays.equals(alter.getTorrent(), this.getTorrent()) || 
                alter.getSize() != this.getSize() ||
                alter.isPartial != this.isPartial)
                return false;

            // Two null lists are equal. A null on one side only is unequal, which also keeps the
            // length check below from touching null.
            if (alter.exclusionList == null && this.exclusionList == null)
                return true;

            if (alter.exclusionList == null || this.exclusionList == null)
                return false;

            if (alter.exclusionList.length != this.exclusionList.length)
                return false;

            // Lists of equal length are compared position by position, so order matters: [a, b]
            // and [b, a] differ. A null element in the argument's list throws
            // NullPointerException.
            for (int i=0; i<this.exclusionList.length; i++) {
                if (!alter.exclusionList[i].equals(this.exclusionList[i]))
                    return false;
            }

            return true;
        }
        else
            return false;
    }
}
