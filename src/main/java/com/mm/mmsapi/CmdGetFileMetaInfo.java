package com.mm.mmsapi;

/**
 * Asks for the metadata of one file. The reply string holds the size, the last modified time and
 * the file mode, separated by commas.
 */
public class CmdGetFileMetaInfo extends Command {
    /**
     * COMMAND: get-file-metainfo
     * PARAMS: filename (required)
     * RETURN: DetailedReturnWithString where string field is String object which is comma separated values for filesize, lastmodifiedtime, filemode(NEWLY_ADDED/DELETED/MODIFIED/UNKNOWN/ERROR)
     * FILE TRANSFER: N/A
     */
    public static final long serialVersionUID = 8L;

    public static final String CMD_NAME = Constants.CMD_METAINFO;
    public static final int CMD_TYPE = Constants.CMD_I_METAINFO;

    private String filename;
    public CmdGetFileMetaInfo(String filename) {
        this.filename = filename;
    }

    public String getFilename() {
        return this.filename;
    }

    public String getCmdName() {
        return CMD_NAME;
    }

    public int getCmdType() {
        return CMD_TYPE;
    }

    public String getCmdLine() {
        return CMD_NAME + " " + filename;
    }

    public boolean equals(final Object other) {
        if (other instanceof CmdGetFileMetaInfo) {
            CmdGetFileMetaInfo alter = (CmdGetFileMetaInfo) other;

            // Equality depends only on the filename. Names are compared case-sensitively, and a
            // null name on the argument throws NullPointerException.
            if (!alter.filename.equals(this.filename))
                return false;

            return true;
        }
        else
            return false;
    }
}
