package com.mm.mmsapi;

/**
 * Asks the device to copy content from a media server path. The path must use the same server and
 * protocol as the device's own media server.
 */
public class CmdDownloadUsingMediaServer extends Command {
    /**
     * COMMAND: download-using-media-server
     * PARAMS: avatarID (required)
     *         full path of content on media server (must be on the same server, and same protocol as the media
     *          server in use on this device, ie: file://<IP of media server>/<path to content>)
     * RETURN: sucess or error message based on what stage of download the MMS is
     * FILE TRANSFER: N/A
     */
    public static final long serialVersionUID = 976L;

    public static final String CMD_NAME = Constants.CMD_DOWNLOAD_USING_MEDIA_SERVER;
    public static final int CMD_TYPE = Constants.CMD_I_DOWNLOAD_USING_MEDIA_SERVER;

    private String avatarID;
    private String mediaServerURL;
    private String avatarFileName;
    private long size;
    private double duration;
    /**
     * Starting point given as a percentage of the content. Nothing in this class checks its range.
     */
    private int startPercent;

    public CmdDownloadUsingMediaServer(String avatarID, String mediaServerURL, String avatarFileName, long size, double duration, int startPercent) {
        this.avatarID = avatarID;
        this.mediaServerURL = mediaServerURL;
        this.avatarFileName = avatarFileName;
        this.size = size;
        this.duration = duration;
        this.startPercent = startPercent;
    }

    public String getAvatarID() {
        return this.avatarID;
    }

    public String getMediaServerURL() {
        return this.mediaServerURL;
    }

    public String getAvatarFileName() {
        return this.avatarFileName;
    }

    public long getSize() {
        return this.size;
    }

    public double getDuration() {
        return this.duration;
    }

    public int getStartPercent() {
        return this.startPercent;
    }

    public String getCmdName() {
        return CMD_NAME;
    }

    public int getCmdType() {
        return CMD_TYPE;
    }

    public String getCmdLine() {
        // The file name, size and duration are not shown in the line, but the URL and start
        // percent are.
        return CMD_NAME + " " + this.avatarID + " " + this.mediaServerURL + " " + this.startPercent;
    }

    public boolean equals(Object other) {
        if (other instanceof CmdDownloadUsingMediaServer) {
            CmdDownloadUsingMediaServer alter = (CmdDownloadUsingMediaServer) other;

            // Duration is the only field left out of equality. A null string field on the argument
            // throws NullPointerException.
            if (!alter.avatarID.equals(this.avatarID) || !alter.mediaServerURL.equals(this.mediaServerURL) ||
                    !alter.avatarFileName.equals(this.avatarFileName) || alter.size != this.size ||
                    alter.startPercent != this.startPercent)
                return false;

            return true;
        }
        else
            return false;
    }
}
