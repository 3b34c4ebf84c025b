/*
 * Checks that commands survive Java object serialization and that status replies map their text to
 * numeric codes and command lines. Every command is written to one in-memory stream and read back
 * in the same order through Command.getCommand. Each one read must match the one sent in class,
 * name, type, line and equality. Streams holding a plain string, bytes that form no object, or a
 * reply whose map holds a foreign value must instead raise MMCmdRetrieveException.
 */
package com.mm.mmsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CommandTest
{
	/**
	 * Serializes the objects in order and returns a reader over the bytes; closing the writer
	 * first flushes its buffered block data, so the reader sees every object.
	 */
	private static ObjectInputStream written(Object... objects) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		for(Object o : objects)
			out.writeObject(o);
		out.close();
		return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
	}

	@Test
	public void everyCommandComesBackWithItsNameTypeAndLine() throws Exception
	{
		byte[] torrent = {1, 2, 3};
		RespDownloadStatus download = new RespDownloadStatus();
		download.addItem(7, "Serving : done", Constants.I_AM_CONSUMER, 2, 10L, 20L, 3);
		RespUploadMediaStatus upload = new RespUploadMediaStatus();
		upload.addItem(3, (short)40, "Uploading");
		List<Command> commands = Arrays.asList(
			new CmdMagic("1.0", 5, new String[] {"00:11:22:33:44:55"}, (short)Constants.CONNECT_NORMAL, 9),
			new CmdExit(CmdExit.REASON_ILLEGAL_DEVICE), new CmdReconnect(5), new CmdSleep(6), new CmdUpgrade("http://127.0.0.1/up"),
			new CmdDownloadUsingBitTorrent("7", torrent, Constants.I_AM_CONSUMER, 3L, 60.0, "http://127.0.0.1/m", (short)1),
			new CmdDownloadUsingMediaServer("7", "file://127.0.0.1/m", "m.mp4", 3L, 60.0, 10),
			new CmdServeUsingBitTorrent("7", torrent, Constants.I_AM_SEED, 3L, 60.0, (short)1),
			new CmdDownloadPartialUsingBitTorrent("7", torrent, Constants.I_AM_CONSUMER, 3L, 60.0, (short)1, new String[] {"a"}),
			new CmdPreFetchUsingBitTorrent("7", torrent, Constants.I_AM_CONSUMER, 3L, 60.0, "http://127.0.0.1/m"),
			new CmdStopDownload(7), new CmdStopUpload(7), new CmdReturnDownloadStatus(), new CmdReturnUploadStatus(),
			new CmdReturnServingStatus(), new CmdGetFileMetaInfo("m.mp4"), new CmdCreateTorrentAndSize(7, "m.mp4", "http://127.0.0.1/a"),
			new CmdUploadMedia("7", "/m.mp4", "n.mp4", "http://127.0.0.1/u", "key", (short)2), new CmdGetDeviceStatus(),
			new CmdUpdateDeviceID(12), new RespCreateTorrentAndSize(RespCreateTorrentAndSize.OK, "ok", torrent, 3L),
			new RespDeviceStatus(new byte[] {127, 0, 0, 1}, 4443), new RespFileMetaInfo("m.mp4", 3L, "mp4", 60.0, 480, 640, 800, RespFileMetaInfo.S_OK),
			download, upload);
		// All commands share one stream, so each getCommand call must consume exactly one object
		// for the next read to line up with the next list element.
		ObjectInputStream in = written(commands.toArray());
		for(Command sent : commands)
		{
			Command read = Command.getCommand(in);
			assertEquals(sent.getClass(), read.getClass());
			assertEquals(sent.getCmdName(), read.getCmdName());
			assertEquals(sent.getCmdType(), read.getCmdType());
			assertEquals(sent.getCmdLine(), read.getCmdLine());
			assertEquals(sent, read);
		}
	}

	@Test
	public void aStreamWithoutACommandGivesMMCmdRetrieveException() throws Exception
	{
		// The stream header (magic 0xACED, version 5) is valid, but the four bytes after it are
		// not a valid object record.
		byte[] garbage = new byte[] {(byte)0xAC, (byte)0xED, 0, 5, 1, 2, 3, 4};
		RespDownloadStatus foreign = new RespDownloadStatus();
		// A Date placed in the reply's map makes the otherwise well-formed reply one that
		// getCommand must reject.
		foreign.getMap().put(1, new java.util.Date());
		// Each of the three streams must throw MMCmdRetrieveException; a normal return reaches
		// fail, and any other exception type escapes and fails the test.
		for(ObjectInputStream in : new ObjectInputStream[] {written("not a command"), new ObjectInputStream(new ByteArrayInputStream(garbage)), written(foreign)})
			try
			{
				Command.getCommand(in);
				fail("no exception");
			}
			catch(MMCmdRetrieveException e)
			{
				// expected
			}
	}

	@Test
	public void statusRepliesGiveTheirCodes()
	{
		RespDownloadStatus download = new RespDownloadStatus();
		String[] statuses = {"Serving : x", "Downloading : x", "Initializing", "Denied", "Error : x", "Stopped"};
		// Matched by index with the texts above, so "Serving : x" must give 5, "Initializing" 9
		// and "Stopped" 19.
		int[] codes = {5, 11, 9, 13, 10, 19};
		for(int i = 0; i < statuses.length; i++)
		{
			download.addItem(i, statuses[i], 1, 2, 0L, 0L, 0);
			assertEquals(codes[i], ((RespDownloadStatus.ResponseData)download.getMap().get(i)).status);
		}
		// Cleared so the expected line holds a single entry.
		download.getMap().clear();
		download.addItem(7, "Serving", 1, 2, 10L, 20L, 3);
		// stat=5 comes from the "Serving" text, and who and typ come from the third and fourth
		// arguments; the byte counts passed in do not appear in the line.
		assertEquals("response-download-status 1 {7={stat=5,who=1,typ=2,detail=\"Serving\", }", download.getCmdLine());

		RespUploadMediaStatus upload = new RespUploadMediaStatus();
		String[] uploads = {"Uploading", "Uploaded", "Error", "Waiting"};
		// "Error" and "Waiting" share 0x21; "Uploading" is 0x17, which the command line below
		// prints in decimal as stat=23.
		int[] uploadCodes = {0x17, 0x18, 0x21, 0x21};
		for(int i = 0; i < uploads.length; i++)
		{
			upload.addItem(i, (short)40, uploads[i]);
			assertEquals(uploadCodes[i], ((RespUploadMediaStatus.UploadData)upload.getMap().get(i)).status);
		}
		upload.getMap().clear();
		upload.addItem(3, (short)40, "Uploading");
		assertEquals("response-media-upload-status 1 {3={stat=23,percentage=40,detail=\"Uploading\", }", upload.getCmdLine());
	}
}
