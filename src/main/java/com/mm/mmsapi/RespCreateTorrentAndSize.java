/*
 * Response to a torrent-creation request, carrying a status code, status text, the torrent bytes
 * and a length. Its text line holds only the code and the status.
 */
package com.mm.mmsapi;

//response-torrent-create <statusCode> <status>
public class RespCreateTorrentAndSize extends Command {
	public static final long serialVersionUID = 975L; 

	public static final String CMD_NAME = Constants.RESP_TORRENT_CREATE;
	public static final int CMD_TYPE = Constants.RESP_I_TORRENT_UPLOAD_STATUS;

	/**
	 * Values for statusCode: OK is 0 and NOK is -1.
	 */
	public static final int OK = 0;
	public static final int NOK = -1;

	private int statusCode;
	private String status;
	private byte torrent[];
	/**
	 * Carried alongside the torrent but left out of equals and getCmdLine.
	 */
	private long length;

	//##############################################################################//

	public RespCreateTorrentAndSize(int code, String status, byte[] torrent, long length) 
	{
		super();
		this.statusCode = code;
		this.status = status;
		this.torrent = torrent;
		this.length = length;
	}

	//##############################################################################//

	public String getStatus() {
		return status;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public long getLength() {
		return length;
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
		return CMD_NAME + " " + statusCode + " " + status;
	}

	//##############################################################################//

	@Override
	public boolean equals(Object other) 
	{
		if(other instanceof RespCreateTorrentAndSize) 
		{
			RespCreateTorrentAndSize alter = (RespCreateTorrentAndSize)other;
			// Torrent bytes are compared by content through Arrays.equals, so two null torrents
			// also match; length is not compared.
			if(alter.statusCode ==this.statusCode && 
				alter.status.equals(this.status) &&
				java.util.Arrays.equals(alter.torrent, this.torrent) )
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

	public byte[] getTorrent ()
	{
		// Returns the stored array itself, so changes made by the caller show in this response.
		return this.torrent;
	}
}
