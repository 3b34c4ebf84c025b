/*
 * Runs a daemon thread that announces to the torrent's HTTP tracker. It announces "started" at
 * once, plain updates at the tracker's interval, and "completed" when the coordinator first
 * reports completion. A failed announce is retried after 5 seconds, and an event is cleared only
 * once an announce succeeds. Each response may change the interval, and every peer it lists is
 * passed to coordinator.connect, in compact or dictionary form. halt stops the loop, waits for it
 * to end and then sends "stopped" from the caller's thread.
 */
package com.mm.delivery;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Announces to the HTTP tracker: started, then at the tracker's interval, completed when the last
 * wanted piece arrives, and stopped on halt. The peers it names are handed to the coordinator.
 */
public class TrackerClient extends Thread
{
	private static Logger logger = Logger.getLogger(TrackerClient.class);

	private final PeerCoordinator coordinator;
	private final int port;
	private volatile boolean halted;
	private int interval = 60;

	TrackerClient(PeerCoordinator coordinator, int port)
	{
		super("TrackerClient");
		this.coordinator = coordinator;
		this.port = port;
		setDaemon(true);
		start();
	}

	public void run()
	{
		// Taken at the start, so an engine that already holds everything never sends "completed".
		boolean complete = coordinator.completed();
		String event = "started";
		// Zero makes the first timed announce due at once.
		long next = 0;
		while(!halted)
		{
			if(!complete && coordinator.completed())
			{
				complete = true;
				event = "completed";
			}
			// A pending event forces an announce regardless of the timer.
			if(event != null || System.currentTimeMillis() >= next)
				try
				{
					announce(event);
					// Cleared only after success, so a failed "started" or "completed" is sent
					// again.
					event = null;
					next = System.currentTimeMillis() + interval * 1000L;
				}
				catch(IOException e)
				{
					logger.warn("announce failed: " + e);
					next = System.currentTimeMillis() + 5000;
				}
			try
			{
				// Without a pending event it wakes every second to notice completion; with one
				// left by a failure it sleeps until the retry time.
				Thread.sleep(event == null ? 1000 : Math.max(0, next - System.currentTimeMillis()));
			}
			catch(InterruptedException e)
			{
				//halted
			}
		}
	}

	private void announce(String event) throws IOException
	{
		MetaInfo meta = coordinator.getMetaInfo();
		String announce = meta.announce;
		// Appends with "?" or "&" depending on whether the announce URL already has a query.
		URL url = new URL(announce + (announce.indexOf('?') < 0 ? "?" : "&") + "info_hash=" + escape(meta.infoHash) +
			"&peer_id=" + escape(coordinator.getID()) + "&port=" + port + "&uploaded=" + coordinator.getUploaded() +
			"&downloaded=" + coordinator.getDownloaded() + "&left=" + coordinator.getLeft() + "&compact=1" +
			(event == null ? "" : "&event=" + event));
		HttpURLConnection connection = (HttpURLConnection)url.openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		byte[] body;
		try(InputStream in = connection.getInputStream())
		{
			body = in.readAllBytes();
		}
		Map<?,?> response = (Map<?,?>)new BDecoder(body).read();
		if(response.get("failure reason") != null)
			throw new IOException(new String((byte[])response.get("failure reason"), StandardCharsets.UTF_8));
		// The tracker's value replaces the default of 60 seconds for later timed announces.
		if(response.get("interval") != null)
			interval = ((Long)response.get("interval")).intValue();
		// A "stopped" announce connects to no peers.
		if("stopped".equals(event))
			return;
		Object peers = response.get("peers");
		if(peers instanceof byte[])
		{
			byte[] compact = (byte[])peers;
			// Each entry is 6 bytes: an IPv4 address, then a big-endian port, so 0x1B 0x39 gives
			// 6969; an incomplete trailing entry is skipped.
			for(int i = 0; i + 6 <= compact.length; i += 6)
				coordinator.connect(new InetSocketAddress(InetAddress.getByAddress(Arrays.copyOfRange(compact, i, i + 4)),
					(compact[i + 4] & 0xff) << 8 | (compact[i + 5] & 0xff)));
		}
		else if(peers != null)
			for(Object peer : (List<?>)peers)
			{
				Map<?,?> map = (Map<?,?>)peer;
				coordinator.connect(new InetSocketAddress(new String((byte[])map.get("ip"), StandardCharsets.UTF_8),
					((Long)map.get("port")).intValue()));
			}
	}

	private static String escape(byte[] bytes)
	{
		StringBuilder escaped = new StringBuilder();
		// Every byte is percent-encoded; & 0xff keeps negative bytes from printing as ints, so -1
		// gives "%FF".
		for(byte b : bytes)
			escaped.append(String.format("%%%02X", b & 0xff));
		return escaped.toString();
	}

	//stops announcing and tells the tracker this engine stopped
	public void halt()
	{
		halted = true;
		// The interrupt cuts the sleep short, and join makes "stopped" follow the loop's last
		// announce.
		interrupt();
		try
		{
			join();
			announce("stopped");
		}
		catch(IOException | InterruptedException e)
		{
			logger.warn("stopped announce failed: " + e);
		}
	}
}
