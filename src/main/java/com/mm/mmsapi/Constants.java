/*
 * Holds the shared protocol values. Each numeric code CMD_I_x or RESP_I_x pairs with a text name
 * CMD_x or RESP_x, which Command subclasses return from getCmdType and getCmdName. Default ports,
 * the BitTorrent port range, and role and connection codes sit alongside them.
 */
package com.mm.mmsapi;

public class Constants 
{
	public static final String ident = "$Id: Constants.java,v 1.24 2008-09-03 14:55:38 devuser Exp $";

	//default

	public static final int TRANSPORT_VERSION = 1;

	public static final String TRANSPORT_SERVER_DEFAULT = "transport.example";

	/**
	 * Unlike the other ports this one is not final, so code can change it at run time for every
	 * user of the class.
	 */
	public static int CONTROLLER_SERVER_PORT = 4443;

	public static final int TRANSPORT_SERVER_PORT_BASE = 4400;

	// Range of Transport server ports between BASE to BASE + NUM_SERVER_PORTS
	public static final int NUM_SERVER_PORTS = 1;
 
	//These are the min and max limits for BitTorrent ports
	public static final int MIN_BT_PORT = 6881;
	/**
	 * DeliveryController starts its port range at these two bounds until setBTPorts replaces them.
	 */
	public static final int MAX_BT_PORT = 6889;

	//command codes
	public static final int CMD_I_MAGIC = 0;
	/**
	 * Codes are spaced in groups of ten from CMD_I_MAGIC, leaving room for related commands: Exit
	 * is 1, reconnect 10, sleep 20, upgrade 30.
	 */
	public static final int CMD_I_EXIT = CMD_I_MAGIC + 1;
	public static final int CMD_I_RECONN = CMD_I_MAGIC + 10;
	public static final int CMD_I_SLEEP = CMD_I_MAGIC + 20;
	public static final int CMD_I_UPGRADE = CMD_I_MAGIC + 30;
	
	public static final int CMD_I_DOWNLOAD_USING_BITTORRENT = CMD_I_MAGIC + 40;
	public static final int CMD_I_DOWNLOAD_USING_MEDIA_SERVER =  CMD_I_MAGIC + 41;
	/**
	 * Derived from the bittorrent download code, 40 + 2 = 42, so it sits between the media-server
	 * download (41) and the partial download (43).
	 */
	public static final int CMD_I_SERVE_USING_BITTORRENT = CMD_I_DOWNLOAD_USING_BITTORRENT + 2;
	
	public static final int CMD_I_DOWNLOAD_PARTIAL_USING_BITTORRENT = CMD_I_MAGIC + 43;
	public static final int CMD_I_PRE_FETCH_USING_BITTORRENT = CMD_I_MAGIC + 44;
	
	public static final int CMD_I_STOPDNLD = CMD_I_MAGIC + 50;
	public static final int CMD_I_STOPDNLD_USING_MEDIA_SERVER = CMD_I_MAGIC + 51;
	public static final int CMD_I_STOP_UPLOAD = CMD_I_MAGIC + 52;
	/**
	 * Status queries are offset from stop-download: 50 + 10, 11 and 12 give 60, 61 and 62.
	 */
	public static final int CMD_I_RET_DOWNLOAD_STAT = CMD_I_STOPDNLD + 10;
	public static final int CMD_I_RET_UPLOAD_STAT = CMD_I_STOPDNLD + 11;
	public static final int CMD_I_RET_SERVING_STAT = CMD_I_STOPDNLD + 12;
	//following internal commands for downloading meta-info
	public static final int CMD_I_METAINFO = CMD_I_MAGIC + 70;
	//following internal commands for creating torrent
	public static final int CMD_I_CREATE_TORRENT = CMD_I_MAGIC + 80;
	//following internal commands for uploading media file
	public static final int CMD_I_UPLOAD_MEDIA = CMD_I_MAGIC + 81;
	//internal command to get avatar status.
	public static final int CMD_I_GETSTAT = CMD_I_MAGIC + 90;
	//internal command to get device status.
	public static final int CMD_I_GETDEVSTAT = CMD_I_MAGIC + 100;
	//internal command to update deviceId.
	public static final int CMD_I_UPDATE_DEVICEID = CMD_I_MAGIC + 110;

	//following commands are for status and response
	public static final int RESP_I_MEDIA_SERVER_UPLOAD_STATUS = CMD_I_MAGIC + 500;
	/**
	 * RespCreateTorrentAndSize uses this code, 501, together with the text name
	 * RESP_TORRENT_CREATE.
	 */
	public static final int RESP_I_TORRENT_UPLOAD_STATUS = CMD_I_MAGIC + 501;
	/**
	 * Download, metainfo and device-status responses continue the ten-step spacing at 510, 520 and
	 * 530.
	 */
	public static final int RESP_I_DOWNLOAD_STATUS = CMD_I_MAGIC + 510;
	public static final int RESP_I_METAINFO = CMD_I_MAGIC + 520;
	public static final int RESP_I_DEV_STATUS = CMD_I_MAGIC + 530;
	//commands

	public static final String CMD_MAGIC = "MMMagic";
	/**
	 * Text names line up with the numeric codes above, starting with CMD_MAGIC for code 0 and Exit
	 * for code 1.
	 */
	public static final String CMD_EXIT = "Exit";
	public static final String CMD_RECONN = "reconnect-after";
	public static final String CMD_SLEEP = "sleep";
	public static final String CMD_UPGRADE = "upgrade";

	public static final String CMD_DOWNLOAD_USING_BITTORRENT = "download-using-bittorrent";
	public static final String CMD_DOWNLOAD_USING_MEDIA_SERVER = "download-using-media-server";
	public static final String CMD_SERVE_USING_BITTORRENT = "serve-using-bittorrent";
	public static final String CMD_DOWNLOAD_PARTIAL_USING_BITTORRENT = "download-partial-using-bittorrent";
	public static final String CMD_PRE_FETCH_USING_BITTORRENT = "prefetch-using-bittorrent";
	public static final String CMD_STOPDNLD = "stop-download";
	public static final String CMD_STOPDNLD_USING_MEDIA_SERVER = "stop-download-from-media-server";
	public static final String CMD_STOP_UPLOAD = "stop-upload";
	public static final String CMD_RET_DOWNLOAD_STAT = "return-download-status";
	public static final String CMD_RET_UPLOAD_STAT = "return-upload-status";
	public static final String CMD_RET_SERVING_STAT = "return-serving-status";
	public static final String CMD_METAINFO = "get-file-metainfo";
	public static final String CMD_CREATE_TORRENT = "create-torrent";
	public static final String CMD_UPLOAD_MEDIA = "upload-media-file";
	public static final String CMD_GETSTAT = "get-status";
	public static final String CMD_GETDEVSTAT = "get-device-status";
	public static final String CMD_UPDATE_DEVICEID = "update-deviceId";

	//following commands are for status and response
	public static final String RESP_MEDIA_UPLOAD_STATUS = "response-media-upload-status";
	public static final String RESP_TORRENT_CREATE = "response-torrent-create";
	public static final String RESP_DOWNLOAD_STATUS = "response-download-status";
	public static final String RESP_METAINFO = "response-file-metainfo";
	public static final String RESP_DEV_STATUS = "response-device-status";

	/**
	 * Role codes for DeliveryController.whoAmI. Only I_AM_DEV0 (99) changes behavior there: it
	 * selects the DeliveryManager constructor that takes no partial, exclusion or CDN settings.
	 */
	public static final int I_AM_PUBLISHER = 1;
	public static final int I_AM_SEED = 2;
	public static final int I_AM_CONSUMER = 3;
	public static final int I_AM_MEDIA_SERVER_DOWNLOADER = 4;
	public static final int I_AM_DEV0 = 99;

	public static final int CONNECT_NORMAL = 1;
	public static final int CONNECT_DOWNLOAD = 2;
	public static final int CONNECT_STOPPED = 3;
	public static final int FETCH_TORRENT = 4;
};
