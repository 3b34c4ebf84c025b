package com.mm.delivery;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Keeps the pieces and the peers of one torrent: which pieces are wanted, held and being fetched,
 * which piece each peer fetches next, and the counts of what came and went.
 */
public class PeerCoordinator
{
	private static Logger logger = Logger.getLogger(PeerCoordinator.class);

	/**
	 * Blocks are 16 KiB. block() refuses requests over 8 blocks (131,072 bytes).
	 */
	static final int BLOCK = 16384;

	private final MetaInfo meta;
	private final Storage storage;
	private final CoordinatorListener listener;
	private final byte[] id = new byte[20];
	private final BitSet have;
	private final BitSet wanted = new BitSet();
	private final BitSet inProgress = new BitSet();
	private final List<Peer> peers = new ArrayList<>();
	private final Set<InetSocketAddress> connecting = new HashSet<>();
	private final boolean uploadEnabled;
	private final long startTime = System.currentTimeMillis();
	private long downloaded;
	private long uploaded;
	private long httpDownloaded;
	//fetching: pieces are requested at all; playOrder: in index order from playPiece
	private boolean fetching;
	private boolean playOrder;
	private int playPiece;
	volatile boolean halted;

	PeerCoordinator(Storage storage, CoordinatorListener listener, String[] exclusionList, boolean fetching, boolean uploadEnabled) throws IOException
	{
		this.meta = storage.getMetaInfo();
		this.storage = storage;
		this.listener = listener;
		this.fetching = fetching;
		this.uploadEnabled = uploadEnabled;
		new Random().nextBytes(id);
		// The first 8 bytes become "-MM0100-"; the other 12 stay random.
		System.arraycopy("-MM0100-".getBytes(), 0, id, 0, 8);
		long offset = 0;
		for(int i = 0; i < meta.paths.length; i++)
		{
			// Marks every piece that a non-empty, non-excluded file touches, so a piece shared
			// with an excluded file is still wanted. With pieceLength 100, a file at offset 150 of
			// length 100 sets pieces 1 and 2 (150/100 and 249/100).
			if(meta.lengths[i] > 0 && (exclusionList == null || !Arrays.asList(exclusionList).contains(meta.paths[i])))
				wanted.set((int)(offset / meta.pieceLength), (int)((offset + meta.lengths[i] - 1) / meta.pieceLength) + 1);
			offset += meta.lengths[i];
		}
		// Pieces already on disk count as held, so only the rest is fetched.
		have = storage.check();
	}

	public MetaInfo getMetaInfo()
	{
		return meta;
	}

	public byte[] getID()
	{
		return id;
	}

	public synchronized long getDownloaded()
	{
		return downloaded;
	}

	public synchronized long getUploaded()
	{
		return uploaded;
	}

	public synchronized long getHttpDownloaded()
	{
		return httpDownloaded;
	}

	public synchronized int getPeerCount()
	{
		return peers.size();
	}

	//bytes of the wanted pieces not held yet
	public synchronized long getLeft()
	{
		long left = 0;
		BitSet missing = missing();
		for(int i = missing.nextSetBit(0); i >= 0; i = missing.nextSetBit(i + 1))
			left += meta.getPieceLength(i);
		return left;
	}

	public synchronized boolean completed()
	{
		return missing().isEmpty();
	}

	//the wanted pieces not held yet
	private BitSet missing()
	{
		BitSet missing = (BitSet)wanted.clone();
		missing.andNot(have);
		return missing;
	}

	//bytes held without a gap from the play position
	public synchronized long getAvailableBuffer()
	{
		long buffer = 0;
		// Stops at the first missing piece.
		for(int i = playPiece; i < meta.getPieces() && have.get(i); i++)
			buffer += meta.getPieceLength(i);
		return buffer;
	}

	//plays from the piece that holds startByte: pieces are taken in index order from there
	public synchronized void getBytes(long startByte)
	{
		// startByte 250,000 at pieceLength 100,000 starts play from piece 2.
		playPiece = (int)(startByte / meta.pieceLength);
		playOrder = true;
	}

	//bits per second received since the start
	public synchronized int getDownloadSpeed()
	{
		// At least 1 ms, so there is no division by zero. 1,000,000 bytes in 2,000 ms gives
		// 4,000,000 bps. The result is capped at Integer.MAX_VALUE.
		long elapsed = Math.max(1, System.currentTimeMillis() - startTime);
		return (int)Math.min(Integer.MAX_VALUE, (downloaded + httpDownloaded) * 8000 / elapsed);
	}

	public synchronized String getStatus()
	{
		return "Peers: " + peers.size() + " Downloaded: " + downloaded + " Uploaded: " + uploaded + " Left: " + getLeft() +
			" HTTP: " + httpDownloaded + " Speed: " + getDownloadSpeed() + " bps";
	}

	/**
	 * Closing the sockets ends each peer thread, which then removes its peer.
	 */
	public synchronized void halt()
	{
		halted = true;
		for(Peer peer : peers)
			peer.close();
	}

	//from now on pieces are fetched, in play order
	synchronized void downloadForPlay()
	{
		fetching = true;
		playOrder = true;
		for(Peer peer : peers)
			try
			{
				interest(peer);
			}
			catch(IOException e)
			{
				peer.close();
			}
	}

	void addConnection(Socket socket)
	{
		Thread thread = new Thread(new Peer(this, socket), "Peer");
		thread.setDaemon(true);
		thread.start();
	}

	synchronized void connect(InetSocketAddress address)
	{
		// Skips an address already being dialed or connected. It is removed when that connection
		// ends, so it can be dialed again.
		if(halted || !connecting.add(address))
			return;
		Thread thread = new Thread(() -> {
			try
			{
				Socket socket = new Socket();
				// 10 s connect timeout. The Peer then runs on this thread until it disconnects.
				socket.connect(address, 10000);
				new Peer(this, socket).run();
			}
			catch(IOException e)
			{
				logger.debug("cannot connect to " + address + ": " + e);
			}
			synchronized(this)
			{
				connecting.remove(address);
			}
		}, "Peer");
		thread.setDaemon(true);
		thread.start();
	}

	//false when halted, or when the peer is this engine or connected already
	synchronized boolean addPeer(Peer peer) throws IOException
	{
		// Refuses a connection to this engine itself and a second connection with a known id.
		if(halted || Arrays.equals(peer.id, id))
			return false;
		for(Peer other : peers)
			if(Arrays.equals(other.id, peer.id))
				return false;
		if(!have.isEmpty())
		{
			// Bit 7 of byte 0 is piece 0, so piece 9 sets 0x40 in byte 1. Nothing is sent when
			// nothing is held.
			byte[] bits = new byte[(meta.getPieces() + 7) / 8];
			for(int i = have.nextSetBit(0); i >= 0; i = have.nextSetBit(i + 1))
				bits[i / 8] |= 0x80 >> (i % 8);
			// Sent under the lock before the peer joins peers, so no HAVE can come before it.
			peer.send(Peer.BITFIELD, bits);
		}
		peers.add(peer);
		listener.peerChange(this, peer);
		return true;
	}

	synchronized void removePeer(Peer peer)
	{
		if(!peers.remove(peer))
			return;
		release(peer);
		listener.peerChange(this, peer);
	}

	synchronized void choked(Peer peer, boolean choked) throws IOException
	{
		peer.choked = choked;
		// A choke frees the piece in progress for other sources. An unchoke asks for the next
		// piece.
		if(choked)
			release(peer);
		else
			request(peer);
	}

	//with uploads on, a peer that is interested is unchoked
	synchronized void interested(Peer peer) throws IOException
	{
		// Unchoked at most once, and no path here chokes it again.
		if(uploadEnabled && !peer.unchoked)
		{
			peer.unchoked = true;
			peer.send(Peer.UNCHOKE, new byte[0]);
		}
	}

	//a have (index) or a bitfield (bits) from the peer
	synchronized void has(Peer peer, int index, byte[] bits) throws IOException
	{
		// The same bit order as addPeer: the high bit of byte 0 is piece 0.
		if(bits == null)
			peer.has.set(index);
		else
			for(int i = 0; i < bits.length * 8; i++)
				if((bits[i / 8] >> (7 - i % 8) & 1) != 0)
					peer.has.set(i);
		interest(peer);
	}

	//the block a peer asked for, or null when it is choked or the piece is not held
	synchronized byte[] block(Peer peer, int index, int begin, int length) throws IOException
	{
		if(!peer.unchoked || !have.get(index) || length > 8 * BLOCK)
			return null;
		byte[] block = storage.read(index, begin, length);
		uploaded += length;
		return block;
	}

	synchronized void received(Peer peer, int index, int begin, byte[] block) throws IOException
	{
		downloaded += block.length;
		// Counted above even when dropped. Blocks for a piece no longer assigned to this peer
		// (freed by a choke), or ones outside its buffer, are ignored.
		if(index != peer.piece || begin < 0 || begin + block.length > peer.buffer.length)
			return;
		System.arraycopy(block, 0, peer.buffer, begin, block.length);
		// The piece is stored only when every requested block has arrived.
		if(--peer.pending > 0)
			return;
		peer.piece = -1;
		// A piece that fails its hash is freed in store and picked again later.
		store(index, peer.buffer, false);
		request(peer);
	}

	private void interest(Peer peer) throws IOException
	{
		BitSet useful = missing();
		useful.and(peer.has);
		// INTERESTED goes once per peer and is never withdrawn here.
		if(!peer.interesting && !useful.isEmpty())
		{
			peer.interesting = true;
			peer.send(Peer.INTERESTED, new byte[0]);
		}
		request(peer);
	}

	//asks an unchoking peer for every block of the next piece it can give
	private void request(Peer peer) throws IOException
	{
		// One piece per peer at a time, with all its blocks requested at once.
		if(!fetching || halted || peer.choked || peer.piece >= 0)
			return;
		int index = pick(peer.has);
		if(index < 0)
			return;
		peer.piece = index;
		peer.buffer = new byte[meta.getPieceLength(index)];
		peer.pending = 0;
		// A 40,000-byte piece is asked for as 16,384, 16,384 and 7,232 bytes.
		for(int begin = 0; begin < peer.buffer.length; begin += BLOCK)
		{
			peer.pending++;
			int length = Math.min(BLOCK, peer.buffer.length - begin);
			peer.send(Peer.REQUEST, ByteBuffer.allocate(12).putInt(index).putInt(begin).putInt(length).array());
		}
	}

	private void release(Peer peer)
	{
		if(peer.piece >= 0)
			release(peer.piece);
		peer.piece = -1;
	}

	synchronized void release(int index)
	{
		inProgress.clear(index);
	}

	/**
	 * Takes the next wanted piece that is neither held nor being fetched, among those in source
	 * (null: any): in play order the lowest index from the play position on, then from the start;
	 * otherwise the rarest among the connected peers, the lowest index first.
	 */
	synchronized int pick(BitSet source)
	{
		if(!fetching)
			return -1;
		int pieces = meta.getPieces();
		int best = -1;
		int bestCount = Integer.MAX_VALUE;
		for(int k = 0; k < pieces; k++)
		{
			// In play order the scan wraps: with playPiece 5 of 8 pieces it tries 5, 6, 7, 0, 1
			// and so on.
			int i = playOrder ? (playPiece + k) % pieces : k;
			if(!wanted.get(i) || have.get(i) || inProgress.get(i) || (source != null && !source.get(i)))
				continue;
			if(playOrder)
			{
				best = i;
				break;
			}
			int count = 0;
			for(Peer peer : peers)
				if(peer.has.get(i))
					count++;
			// Strict < keeps the lowest index on a tie. With source null (HTTP) a piece no peer
			// has counts 0 and goes first.
			if(count < bestCount)
			{
				best = i;
				bestCount = count;
			}
		}
		// Marked so that no other peer or the HTTP thread takes the same piece.
		if(best >= 0)
			inProgress.set(best);
		return best;
	}

	//checks a fetched piece against its SHA-1, writes it and tells the peers
	synchronized boolean store(int index, byte[] piece, boolean http) throws IOException
	{
		// Cleared first, so a bad or duplicate piece can be picked again.
		inProgress.clear(index);
		if(halted || have.get(index))
			return false;
		if(!meta.check(index, piece))
		{
			logger.warn("piece " + index + " does not match its SHA-1");
			return false;
		}
		storage.write(index, piece);
		have.set(index);
		if(http)
			httpDownloaded += piece.length;
		byte[] message = ByteBuffer.allocate(4).putInt(index).array();
		// A peer whose send fails is closed, and its own thread removes it.
		for(Peer peer : peers)
			try
			{
				peer.send(Peer.HAVE, message);
			}
			catch(IOException e)
			{
				peer.close();
			}
		listener.pieceDownloaded(this);
		return true;
	}
}
