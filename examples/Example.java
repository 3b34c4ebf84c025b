import com.mm.mmsapi.CmdDownloadUsingBitTorrent;
import com.mm.mmsapi.Command;
import com.mm.mmsapi.Constants;
import com.mm.mmsapi.DeliveryController;
import com.mm.mmsapi.RespDownloadStatus;
import com.turn.ttorrent.common.Torrent;
import com.turn.ttorrent.tracker.TrackedTorrent;
import com.turn.ttorrent.tracker.Tracker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

/**
 * The caller's part: a controller sends a download command, a device reads it and fetches the media
 * by BitTorrent from a seed, through a tracker on 127.0.0.1.
 */
public class Example
{
	public static void main(String[] args) throws Exception
	{
		File dir = Files.createTempDirectory("mmsapi").toFile();
		File seedRoot = new File(dir, "seed");
		File deviceRoot = new File(dir, "device");
		// The seed folder must exist before the media file is written into it at the next steps.
		seedRoot.mkdir();
		// 3 * 1024 * 1024 + 1234 = 3,146,962 bytes, so the size is not a whole number of
		// mebibytes.
		byte[] media = new byte[3 * 1024 * 1024 + 1234];
		new Random().nextBytes(media);
		Files.write(new File(seedRoot, "media.bin").toPath(), media);

		Tracker tracker = new Tracker(new InetSocketAddress("127.0.0.1", 6969));
		tracker.start();
		// The announce URL comes from the tracker just started, so both controllers reach it on
		// 127.0.0.1.
		Torrent torrent = Torrent.create(new File(seedRoot, "media.bin"), tracker.getAnnounceUrl().toURI(), "mmsapi example");
		// Registers the torrent with the tracker so that announces for this info hash are
		// answered.
		tracker.announce(new TrackedTorrent(torrent));
		DeliveryController seed = new DeliveryController(null, torrent.getEncoded(), Constants.I_AM_DEV0, seedRoot, 1, 1, 60000.0, null);
		seed.start();

		//the controller sends the command
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(sent);
		// A byte array stands in for the channel between controller and device, so the command
		// goes through a real serialize and deserialize cycle.
		out.writeObject(new CmdDownloadUsingBitTorrent("2", torrent.getEncoded(), Constants.I_AM_CONSUMER, media.length, 60000.0, (short)1));
		out.close();

		//the device reads it and downloads
		CmdDownloadUsingBitTorrent cmd = (CmdDownloadUsingBitTorrent)Command.getCommand(new ObjectInputStream(new ByteArrayInputStream(sent.toByteArray())));
		System.out.println("device got: " + cmd.getCmdLine());
		DeliveryController device = new DeliveryController(null, cmd.getTorrent(), cmd.get_whoAmI(), deviceRoot, Integer.parseInt(cmd.getAvatarID()), 2,
			cmd.getDuration(), speed -> System.out.println("download speed: " + speed + " bps"), cmd.getMediaServerURL(), cmd.getUploadEnabled());
		device.start();

		// Deadline of 60 seconds; the loop also stops as soon as the status begins with SERVING.
		long end = System.currentTimeMillis() + 60000;
		String status = "";
		while(!status.startsWith(DeliveryController.SERVING) && System.currentTimeMillis() < end)
		{
			Thread.sleep(1000);
			status = device.return_status();
			// A fresh reply is built on each poll and used only for printing.
			RespDownloadStatus reply = new RespDownloadStatus();
			reply.addItem(device.getAvatarId(), status, device.whoAmI, cmd.getCmdType(), device.getUploaded(), device.getHttpDownloaded(), device.getPeerCount());
			System.out.println(status);
			System.out.println(reply.getCmdLine());
		}
		// The && means the copy is read only when the status reached SERVING; otherwise the
		// missing file is never touched.
		boolean same = status.startsWith(DeliveryController.SERVING) && Arrays.equals(media, Files.readAllBytes(new File(deviceRoot, "media.bin").toPath()));
		System.out.println(same ? "the copy equals the media" : "the download did not complete");
		// The device and seed stop before the tracker, so their last announces can still reach it.
		device.shutdown();
		seed.shutdown();
		tracker.stop();
		System.out.println("device: " + device.return_status() + ", seed: " + seed.return_status());
		// The exit code tells a calling script whether the copy matched.
		System.exit(same ? 0 : 1);
	}
}
