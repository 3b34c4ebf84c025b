/*
 * Carries the create-torrent request as a fixed set of values: an integer avatar ID, a media file
 * name and a tracker URL, all set once by the constructor and read through getters. The command's
 * name and type code come from shared constants. Equality requires all three fields to match.
 */
package com.mm.mmsapi;

public class CmdCreateTorrentAndSize extends Command {
    /**
     * COMMAND: create-torrent
     * PARAMS: avatarID (required)
     *         media file name (required)
     *         tracker URL (required)
     * RETURN: media size for the media. (bytes)
     * FILE TRANSFER: N/A
     */
    public static final long serialVersionUID = 975L;

    public static final String CMD_NAME = Constants.CMD_CREATE_TORRENT;
    public static final int CMD_TYPE = Constants.CMD_I_CREATE_TORRENT;

    private int avatarID;
    private String mediaFileName;
    private String trackerURL;

    public CmdCreateTorrentAndSize(int avatarID, String mediaName, String trackerURL) {
        this.avatarID = avatarID;
        this.mediaFileName = mediaName;
        this.trackerURL = trackerURL;
    }

    public int getAvatarID() {
        return this.avatarID;
    }

    public String getMediaFileName() {
        return this.mediaFileName;
    }

    public String getTrackerURL() {
        return this.trackerURL;
    }

    public String getCmdName() {
        return CMD_NAME;
    }

    public int getCmdType() {
        return CMD_TYPE;
    }

    public String getCmdLine() {
        // The media file name is not part of this line. For example, avatar 7 with tracker t
        // prints the name, a space, 7, a space and t, whatever the file name is.
        return CMD_NAME + " " + avatarID + " " + trackerURL;
    }

    public boolean equals(final Object other) {
        if (other instanceof CmdCreateTorrentAndSize) {
            CmdCreateTorrentAndSize alter = (CmdCreateTorrentAndSize) other;

            // A null tracker URL or file name in the argument throws NullPointerException.
            if ((alter.avatarID != this.avatarID) ||
                !alter.trackerURL.equals(this.trackerURL) ||
                !alter.mediaFileName.equals(this.mediaFileName))
                return false;

            return true;
        } else {
            return false;
        }
    }

}
