package com.mm.delivery;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

/**
 * Fetches and serves one torrent by BitTorrent: it checks what the root holds, listens for peers,
 * announces to the tracker and, given a media server (CDN) URL, also fetches missing pieces from it
 * over HTTP. The constructors start all of it.
 */
public class DeliveryManager implements Runnable
{
	private static Logger logger = Logger.getLogger(DeliveryManager.class);

	public PeerCoordinator coordinator;
	public Storage storage;
	public ConnectionAcceptor acceptor;
	public TrackerClient trackerclient;
	//what it is doing now
	public String activity;

	private String cdnURL;

	//the whole torrent, no media server, uploads on
	public DeliveryManager(byte[] torrent, CoordinatorListener listener, File root, int portBegin, int portEnd) throws UnknownHostException
	{
		// A null exclusion list, no media server, not serving, uploads on.
		this(torrent, listener, root, portBegin, portEnd, (short)0, null, null, false, (short)1);
	}

	/**
	 * With partialRequest != 0 the files named in exclusionList are not fetched; with serving the root
	 * holds the content and nothing is fetched until downloadForPlay(); with uploadEnabled == 0 no peer
	 * is unchoked.
	 */
	public DeliveryManager(byte[] torrent, CoordinatorListener listener, File root, int portBegin, int portEnd, short partialRequest, String[] exclusionList, String cdnURL, boolean serving, short uploadEnabled) throws UnknownHostException
	{
		activity = "Reading torrent";
		MetaInfo meta = new MetaInfo(torrent);
		// Resolves the tracker host first, so an unknown host fails the constructor with
		// UnknownHostException before anything starts.
		InetAddress.getByName(URI.create(meta.announce).getHost());
		activity = "Checking " + root;
		// Creates the root if it is absent.
		storage = new Storage(meta, root);
		try
		{
			// Hashes every piece already on disk. The constructor declares only
			// UnknownHostException, so IOException is rethrown unchecked. A serving engine does
			// not fetch.
			coordinator = new PeerCoordinator(storage, listener, partialRequest != 0 ? exclusionList : null, !serving, uploadEnabled != 0);
		}
		catch(IOException e)
		{
			throw new UncheckedIOException(e);
		}
		// Binds before the tracker client starts, because each announce carries the bound port.
		acceptor = new ConnectionAcceptor(coordinator, portBegin, portEnd);
		trackerclient = new TrackerClient(coordinator, acceptor.getPort());
		activity = "Sharing " + meta.name + " on port " + acceptor.getPort();
		this.cdnURL = cdnURL;
		// Only with a media server URL does a second thread fetch pieces over HTTP alongside the
		// peers.
		if(cdnURL != null)
		{
			Thread thread = new Thread(this, "MediaServerDownload");
			thread.setDaemon(true);
			thread.start();
		}
	}

	//from now on pieces are taken in play order, and a serving engine fetches what it lacks
	public void downloadForPlay()
	{
		coordinator.downloadForPlay();
	}

	//fetches the missing wanted pieces from the media server with HTTP Range requests
	public void run()
	{
		MetaInfo meta = storage.getMetaInfo();
		try
		{
			while(!coordinator.halted && !coordinator.completed())
			{
				// pick marks the piece in progress, so no peer asks for it too. It returns -1 when
				// nothing is free or fetching is off, and the thread then waits 200 ms.
				int index = coordinator.pick(null);
				if(index < 0)
				{
					Thread.sleep(200);
					continue;
				}
				// Long arithmetic: index 3000 times 1 MiB is past Integer.MAX_VALUE.
				long start = (long)index * meta.pieceLength;
				byte[] piece = new byte[meta.getPieceLength(index)];
				try
				{
					HttpURLConnection connection = (HttpURLConnection)new URL(cdnURL).openConnection();
					// The range is inclusive at both ends: piece 2 of 16384 bytes at pieceLength
					// 16384 asks for bytes=32768-49151.
					connection.setRequestProperty("Range", "bytes=" + start + "-" + (start + piece.length - 1));
					// Anything but 206 Partial Content fails, a full 200 body included.
					if(connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
						throw new IOException("HTTP " + connection.getResponseCode() + " from " + cdnURL);
					try(InputStream in = connection.getInputStream())
					{
						new DataInputStream(in).readFully(piece);
					}
				}
				catch(IOException e)
				{
					// Frees the piece so a peer can take it, then rethrows. The loop ends, and
					// only peers fetch from then on.
					coordinator.release(index);
					throw e;
				}
				// A piece that fails its SHA-1 is dropped and freed, so it is picked again.
				coordinator.store(index, piece, true);
			}
		}
		catch(IOException e)
		{
			logger.warn("media server failed: " + e);
			activity = "Media server failed (" + e.getMessage() + "), sharing with peers only";
		}
		catch(InterruptedException e)
		{
			logger.debug(e);
		}
	}
}
