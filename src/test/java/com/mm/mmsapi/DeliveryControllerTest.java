/*
 * Integration tests that run DeliveryController instances against a real BitTorrent tracker on
 * loopback and, for some cases, a small local HTTP media server. One tracker serves the whole
 * class. Before each test the peer port range is reset, a random file of four and a half pieces is
 * written under a fresh seed root, and its torrent is announced. After each test every controller
 * started through start is shut down and every media server stopped. Controllers are started and
 * joined as threads, then tests poll their status text, peer counts and byte counters until the
 * expected state appears or 30 seconds pass.
 */
package com.mm.mmsapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.turn.ttorrent.common.Torrent;
import com.turn.ttorrent.tracker.TrackedPeer;
import com.turn.ttorrent.tracker.TrackedTorrent;
import com.turn.ttorrent.tracker.Tracker;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DeliveryControllerTest
{
	/**
	 * Piece size used to lay out the content and to turn byte offsets into piece indexes; the
	 * expected byte counts and piece orders below are figured in these units.
	 */
	private static final int PIECE = 512 * 1024;
	/**
	 * First port of the BitTorrent range handed to setBTPorts; tests bind it themselves to force
	 * controllers onto later ports.
	 */
	private static final int PORT = 47001;
	private static Tracker tracker;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final List<DeliveryController> controllers = new ArrayList<>();
	private final List<HttpServer> servers = new ArrayList<>();
	/**
	 * Piece indexes of the Range requests the media server received, in arrival order; the HTTP
	 * server's handler threads add to it under a lock on the list.
	 */
	private final List<Integer> ranges = new ArrayList<>();
	/**
	 * Tracker-side record of the torrent announced last, read to see which peers registered and on
	 * which ports.
	 */
	private TrackedTorrent tracked;
	private File seedRoot;
	private byte[] content;
	private byte[] torrent;

	@BeforeClass
	public static void startTracker() throws Exception
	{
		// Borrows an ephemeral port and frees it at once, so the tracker binds a port that was
		// free a moment ago.
		int port;
		try(ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		tracker = new Tracker(new InetSocketAddress("127.0.0.1", port));
		tracker.start();
	}

	@AfterClass
	public static void stopTracker()
	{
		tracker.stop();
	}

	//a seed root holding media.bin: 4.5 pieces of random bytes, and its torrent
	@Before
	public void makeContent() throws Exception
	{
		// Reset before each test because the port range is static and noFreePortIsAnError narrows
		// it to a single port.
		DeliveryController.setBTPorts(PORT, PORT + 9);
		seedRoot = folder.newFolder();
		// 4 * 524288 + 262144 = 2359296 bytes, so the fifth and last piece is half full.
		content = new byte[4 * PIECE + PIECE / 2];
		// A fixed seed gives the same bytes on every run.
		new Random(1).nextBytes(content);
		File media = new File(seedRoot, "media.bin");
		Files.write(media.toPath(), content);
		// Built with this tracker's announce URL so every controller for it registers here.
		torrent = track(Torrent.create(media, tracker.getAnnounceUrl().toURI(), "test"));
	}

	@After
	public void stopAll()
	{
		for(DeliveryController controller : controllers)
			controller.shutdown();
		for(HttpServer server : servers)
			server.stop(0);
	}

	private byte[] track(Torrent made) throws Exception
	{
		// The tracker must know the torrent before peers announce it; each call replaces tracked,
		// so later asserts read the latest torrent.
		tracked = tracker.announce(new TrackedTorrent(made));
		return made.getEncoded();
	}

	/**
	 * Registers the controller for cleanup before starting it, so a failed start is still shut
	 * down; join waits for the controller's thread to end before the caller reads its state.
	 */
	private DeliveryController start(DeliveryController controller) throws InterruptedException
	{
		controllers.add(controller);
		controller.start();
		controller.join();
		return controller;
	}

	private DeliveryController seed() throws InterruptedException
	{
		// The seed works on seedRoot, which already holds the whole file.
		return start(new DeliveryController(null, torrent, Constants.I_AM_DEV0, seedRoot, 1, 1, 60000.0, null));
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// The condition is checked before the deadline, so one already true returns at once;
		// otherwise it is polled every 50 ms until 30 seconds pass.
		long end = System.currentTimeMillis() + 30000;
		while(!condition.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	private static void assertServes(DeliveryController controller) throws InterruptedException
	{
		waitFor(() -> controller.return_status().startsWith("Serving"));
	}

	//a media server on 127.0.0.1 that answers Range requests for content with 206, or always with status
	private String mediaServer(int status) throws Exception
	{
		// Port 0 lets the system pick a free port, read back to build the returned URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/media.bin", exchange -> {
			// A header such as "bytes=0-524287" yields inclusive bounds 0 and 524287.
			String[] range = exchange.getRequestHeaders().getFirst("Range").replace("bytes=", "").split("-");
			int from = Integer.parseInt(range[0]);
			int to = Integer.parseInt(range[1]);
			synchronized(ranges)
			{
				// Recorded before the status check, so requests that get an error answer are
				// listed too.
				ranges.add(from / PIECE);
			}
			if(status != 206)
			{
				// A length of -1 sends the headers with no body.
				exchange.sendResponseHeaders(status, -1);
				exchange.close();
				return;
			}
			// Bounds are inclusive, so 0-524287 sends 524288 bytes.
			exchange.sendResponseHeaders(206, to - from + 1);
			try(OutputStream out = exchange.getResponseBody())
			{
				out.write(content, from, to - from + 1);
			}
		});
		server.start();
		servers.add(server);
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/media.bin";
	}

	@Test
	public void consumerDownloadsFromTheSeedOnTheFirstFreePorts() throws Exception
	{
		// One-element array so the callback lambda can store the speed it is given.
		int[] speed = new int[1];
		File root = folder.newFolder();
		// Holding PORT makes both controllers skip it, so the tracker must see the two peers on
		// PORT + 1 and PORT + 2.
		try(ServerSocket taken = new ServerSocket(PORT))
		{
			DeliveryController consumer = start(new DeliveryController(null, torrent, Constants.I_AM_CONSUMER, root, 2, 2, 60000.0,
				s -> speed[0] = s));
			// With no seed yet, the status must report 0 of 2359296 bytes.
			assertTrue(consumer.return_status(), consumer.return_status().matches("Downloading : .*\\. Got 0 / " + content.length + " bytes"));
			DeliveryController seed = seed();
			assertServes(consumer);

			assertArrayEquals(content, Files.readAllBytes(new File(root, "media.bin").toPath()));
			assertEquals(content.length, consumer.getDownloaded());
			assertEquals(0, consumer.getLeft());
			assertEquals(100, consumer.getDownloadPercent());
			// The seed's single peer is the consumer, so it uploaded exactly the whole content.
			assertEquals(content.length, seed.getUploaded());
			assertEquals(1, consumer.getPeerCount());
			assertTrue(speed[0] > 0);
			Set<Integer> ports = new HashSet<>();
			for(TrackedPeer peer : tracked.getPeers().values())
				ports.add(peer.getPort());
			assertEquals(new HashSet<>(Arrays.asList(PORT + 1, PORT + 2)), ports);
		}
	}

	@Test
	public void shutdownStopsTheEngineAndTellsTheTracker() throws Exception
	{
		DeliveryController seed = seed();
		// Shutdown is tested only after the seed has registered with the tracker.
		waitFor(() -> tracked.getPeers().size() == 1);
		seed.shutdown();

		assertTrue(seed.return_status().startsWith("Stopped"));
		assertFalse(seed.isActive());
		// Shutdown must have announced a stop, since the tracker no longer lists the peer.
		assertTrue(tracked.getPeers().isEmpty());
		// Binding PORT succeeds only once the seed has released its listening port.
		new ServerSocket(PORT).close();
	}

	@Test
	public void unresolvableAnnounceHostIsAnError() throws Exception
	{
		// The reserved .invalid top-level domain never resolves, so the seed cannot reach its
		// announce host.
		torrent = track(Torrent.create(new File(seedRoot, "media.bin"), new URI("http://tracker.invalid:6969/announce"), "test"));
		assertTrue(seed().return_status().startsWith("Error"));
	}

	@Test
	public void noFreePortIsAnError() throws Exception
	{
		try(ServerSocket taken = new ServerSocket(PORT))
		{
			// A one-port range whose only port is already held leaves no port to bind.
			DeliveryController.setBTPorts(PORT, PORT);
			assertTrue(seed().return_status().startsWith("Error"));
		}
	}

	@Test
	public void mediaServerDownloadCountsItsBytes() throws Exception
	{
		File root = folder.newFolder();
		DeliveryController consumer = start(new DeliveryController(null, torrent, Constants.I_AM_MEDIA_SERVER_DOWNLOADER, root, 2, 2, 60000.0,
			null, mediaServer(206), (short)1));
		assertServes(consumer);

		assertArrayEquals(content, Files.readAllBytes(new File(root, "media.bin").toPath()));
		assertEquals(content.length, consumer.getHttpDownloaded());
		// Returns the count since its previous call and resets it, so the next call gives 0.
		assertEquals(content.length, consumer.getHttpDownloadedSinceLast());
		assertEquals(0, consumer.getHttpDownloadedSinceLast());
	}

	@Test
	public void failingMediaServerLeavesTheDownloadToPeers() throws Exception
	{
		File root = folder.newFolder();
		DeliveryController consumer = start(new DeliveryController(null, torrent, Constants.I_AM_CONSUMER, root, 2, 2, 60000.0,
			null, mediaServer(404), (short)1));
		// A 404 for every range must show up in the status text; the seed then supplies all
		// pieces, so nothing counts as HTTP bytes.
		waitFor(() -> consumer.return_status().contains("Media server failed"));
		seed();
		assertServes(consumer);

		assertArrayEquals(content, Files.readAllBytes(new File(root, "media.bin").toPath()));
		assertEquals(0, consumer.getHttpDownloaded());
	}

	@Test
	public void partialDownloadSkipsTheExcludedFile() throws Exception
	{
		File dir = new File(seedRoot, "set");
		dir.mkdir();
		List<File> files = new ArrayList<>();
		// Sizes 525288, 1572864 and 174762 total 2272914 bytes; f1 runs from offset 525288 to
		// 2098151, so its two whole pieces, 1048576 bytes, are never fetched and 1224338 bytes are
		// downloaded.
		int[] sizes = {PIECE + 1000, 3 * PIECE, PIECE / 3};
		for(int i = 0; i < sizes.length; i++)
		{
			files.add(new File(dir, "f" + i));
			Files.write(files.get(i).toPath(), Arrays.copyOfRange(content, 0, sizes[i]));
		}
		torrent = track(Torrent.create(dir, files, tracker.getAnnounceUrl().toURI(), "test"));
		File root = folder.newFolder();
		DeliveryController consumer = start(new DeliveryController(null, torrent, Constants.I_AM_CONSUMER, root, 2, 2, 60000.0,
			null, (short)1, new String[] {"f1"}));
		seed();
		assertServes(consumer);

		// Only f0 and f2 are compared, each holding a prefix of content.
		for(int i : new int[] {0, 2})
			assertArrayEquals(Arrays.copyOfRange(content, 0, sizes[i]), Files.readAllBytes(new File(root, "set/f" + i).toPath()));
		//f1 spans pieces 1 to 4, of which 2 and 3 lie wholly in it
		assertEquals(sizes[0] + sizes[1] + sizes[2] - 2 * PIECE, consumer.getDownloaded());
	}

	@Test
	public void servingEngineFetchesOnlyWhenRequested() throws Exception
	{
		File root = folder.newFolder();
		// The serving side already holds the first two pieces, leaving 1310720 bytes to fetch.
		Files.write(new File(root, "media.bin").toPath(), Arrays.copyOfRange(content, 0, 2 * PIECE));
		DeliveryController serving = start(new DeliveryController(null, torrent, Constants.I_AM_SEED, root, 2, 2, 60000.0,
			null, true, (short)1));
		seed();
		waitFor(() -> serving.getPeerCount() == 1);
		// With a peer connected, a one-second pause shows that nothing is fetched before requested
		// is called.
		Thread.sleep(1000);
		assertEquals(0, serving.getDownloaded());

		serving.requested();
		assertServes(serving);
		assertArrayEquals(content, Files.readAllBytes(new File(root, "media.bin").toPath()));
		// Only the missing 2.5 pieces, 2359296 - 1048576 = 1310720 bytes, come over the network.
		assertEquals(content.length - 2 * PIECE, serving.getDownloaded());
	}

	@Test
	public void uploadSwitchedOffUploadsNothing() throws Exception
	{
		// Set up like the serving controller in the previous test, but with 0 as the last
		// argument; the consumer connects, yet neither side moves a byte within a second.
		DeliveryController noUpload = start(new DeliveryController(null, torrent, Constants.I_AM_SEED, seedRoot, 1, 1, 60000.0,
			null, true, (short)0));
		DeliveryController consumer = start(new DeliveryController(null, torrent, Constants.I_AM_CONSUMER, folder.newFolder(), 2, 2,
			60000.0, null));
		waitFor(() -> consumer.getPeerCount() == 1);
		Thread.sleep(1000);

		assertEquals(0, consumer.getDownloaded());
		assertEquals(0, noUpload.getUploaded());
	}

	@Test
	public void playFetchesInIndexOrderFromThePlayPosition() throws Exception
	{
		File root = folder.newFolder();
		DeliveryController player = start(new DeliveryController(null, torrent, Constants.I_AM_CONSUMER, root, 2, 2, 60000.0,
			null, (short)1, null, mediaServer(206), true, (short)1));
		// Nothing has been fetched yet, so the buffer is empty and playback is not ready.
		assertEquals(0, player.getAvailableBuffer());
		assertFalse(player.readyToPlay());

		// Position 1048586 lies in piece 2, so pieces 2, 3 and 4 must be fetched before 0 and 1,
		// as the recorded ranges show.
		player.getBytes(2 * PIECE + 10);
		player.requested();
		assertServes(player);
		assertEquals(Arrays.asList(2, 3, 4, 0, 1), ranges);
		// The buffer counts from the start of the play position's piece to the end: 2359296 -
		// 1048576 = 1310720 bytes.
		assertEquals(content.length - 2 * PIECE, player.getAvailableBuffer());
		assertTrue(player.readyToPlay());
	}
}
