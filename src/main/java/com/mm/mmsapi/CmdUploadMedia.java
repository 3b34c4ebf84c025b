/*
 * Carries an upload-media-file request as a serializable command. The constructor fixes every
 * field and the getters expose them. The type code and name come from Constants. getCmdLine
 * renders a space-separated text form, while equals compares all six fields.
 */
package com.mm.mmsapi;

public class CmdUploadMedia extends Command 
{
	public static final long serialVersionUID = 8L; 


	//cmdUploadMedia <avatar-id> <MediaFileName> <URL> [startChunk]
	private String avatarID;
	/**
	 * Source file to send; getCmdLine emits it as the second argument, after the avatar ID.
	 */
	private String filenameToUpload;//fullPathFileContainerToUpload

	private String mediaServerURL;	//mediaServerInfo

	private String newFileName;	//newFileName
	/**
	 * Travels with the request and takes part in equals, but is left out of getCmdLine.
	 */
	private String encKey;

	/**
	 * Chunk position the upload begins at; getCmdLine always prints it as the final field, even
	 * though the usage note marks it optional.
	 */
	private short startChunk;

	public static final String CMD_NAME = Constants.CMD_UPLOAD_MEDIA;
	public static final int CMD_TYPE = Constants.CMD_I_UPLOAD_MEDIA;

	//##############################################################################//

	public CmdUploadMedia(String avatarID, String filenameToUpload, String newFileName, String mediaServerURL, String encKey, short startChunk)
	{
		super();
		this.avatarID = avatarID;
		this.filenameToUpload = filenameToUpload;
		this.mediaServerURL = mediaServerURL;
		this.newFileName = newFileName;

		this.encKey = encKey;

		this.startChunk = startChunk;
	}

	//##############################################################################//

	public String getAvatarID()
	{
		return this.avatarID;
	}

	public String getFilenameToUpload()
	{
		return this.filenameToUpload;
	}

	public String getMediaServerURL()
	{
		return this.mediaServerURL;
	}

	public String getNewFileName()
	{
		return this.newFileName;
	}

	public String getEncKey()
	{
		return this.encKey;
	}

	public short getStartChunk()
	{
		return this.startChunk;
	}

	//##############################################################################//

	@Override
	public String getCmdName() 
	{
		return CMD_NAME;
	}

	@Override
	public int getCmdType() 
	{
		return CMD_TYPE;
	}

	@Override
	public String getCmdLine() 
	{
		// Example: avatar a1, file f.mp4, URL u and chunk 3 give "upload-media-file a1 f.mp4 u 3";
		// newFileName and encKey do not appear.
		return CMD_NAME + " " + avatarID + " " + filenameToUpload + " " + mediaServerURL + " " + startChunk;
	}

	//##############################################################################//

	@Override
	public boolean equals(Object other) 
	{
		if(other instanceof CmdUploadMedia) 
		{
			CmdUploadMedia alter = (CmdUploadMedia)other;

			// Strings are compared by content and startChunk by value, so two separately built
			// commands with the same six values are equal.
			if(	alter.avatarID.equals(this.avatarID) &&
				alter.filenameToUpload.equals(this.filenameToUpload) &&
				alter.mediaServerURL.equals(this.mediaServerURL) &&
				alter.newFileName.equals(this.newFileName) &&
				alter.encKey.equals(this.encKey) &&
				alter.startChunk==this.startChunk)
			{
				return true;
			}
			else
				return false;
		}
		else
		{
			return false;
		}
	}

	//##############################################################################//
}
