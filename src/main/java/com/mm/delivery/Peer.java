package com.mm.delivery;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.BitSet;

import org.apache.log4j.Logger;

/**
 * One connection to a remote peer: the handshake, then the bitfield, have, interested, choke,
 * unchoke, request and piece messages. Its thread reads the messages and hands them to the coordinator.
 */
public class Peer implements Runnable
{
	private static Logger logger = Logger.getLogger(Peer.class);

	static final int CHOKE = 0, UNCHOKE = 1, INTERESTED = 2, HAVE = 4, BITFIELD = 5, REQUEST = 6, PIECE = 7;
	/**
	 * The first byte, octal 023 (19), is the length of the protocol string.
	 */
	private static final byte[] PROTOCOL = "\023BitTorrent protocol".getBytes(StandardCharsets.US_ASCII);

	private final PeerCoordinator coordinator;
	private final Socket socket;
	private DataOutputStream out;
	byte[] id;
	//the pieces the peer has
	final BitSet has = new BitSet();
	//the peer chokes us; we unchoked the peer; we told the peer we are interested
	boolean choked = true;
	boolean unchoked;
	boolean interesting;
	//the piece being fetched from the peer, its bytes and the blocks still to come
	int piece = -1;
	byte[] buffer;
	int pending;

	Peer(PeerCoordinator coordinator, Socket socket)
	{
		this.coordinator = coordinator;
		this.socket = socket;
	}

	public void run()
	{
		try
		{
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			MetaInfo meta = coordinator.getMetaInfo();
			// Each side writes its handshake before reading, so neither waits on the other.
			out.write(PROTOCOL);
			out.write(new byte[8]);
			out.write(meta.infoHash);
			out.write(coordinator.getID());
			out.flush();
			// 68 bytes: 20 of protocol, 8 reserved (ignored), 20 of info hash and 20 of peer id.
			byte[] handshake = new byte[68];
			in.readFully(handshake);
			if(!Arrays.equals(Arrays.copyOfRange(handshake, 0, 20), PROTOCOL) ||
				!Arrays.equals(Arrays.copyOfRange(handshake, 28, 48), meta.infoHash))
				throw new IOException("bad handshake");
			id = Arrays.copyOfRange(handshake, 48, 68);
			// addPeer returns false when halted, for this engine itself or for a duplicate id. The
			// finally block then closes the socket.
			if(!coordinator.addPeer(this))
				return;
			while(true)
			{
				int length = in.readInt();
				// Length 0 is a keep-alive.
				if(length == 0)
					continue;
				// Caps a message at 1 MiB before allocating its buffer.
				if(length < 0 || length > (1 << 20))
					throw new IOException("bad message length " + length);
				byte[] message = new byte[length];
				in.readFully(message);
				handle(message[0], ByteBuffer.wrap(message, 1, length - 1));
			}
		}
		catch(IOException e)
		{
			logger.debug(socket + ": " + e);
		}
		finally
		{
			// Runs on every exit, handshake failure included. removePeer ignores a peer that was
			// never added.
			close();
			coordinator.removePeer(this);
		}
	}

	private void handle(byte type, ByteBuffer payload) throws IOException
	{
		switch(type)
		{
		case CHOKE:
			coordinator.choked(this, true);
			break;
		case UNCHOKE:
			coordinator.choked(this, false);
			break;
		case INTERESTED:
			coordinator.interested(this);
			break;
		case HAVE:
			coordinator.has(this, payload.getInt(), null);
			break;
		case BITFIELD:
			byte[] bits = new byte[payload.remaining()];
			payload.get(bits);
			coordinator.has(this, -1, bits);
			break;
		case REQUEST:
			int index = payload.getInt(), begin = payload.getInt();
			// null when the peer is choked, the piece is not held or the length is over the limit.
			// Then no reply is sent.
			byte[] block = coordinator.block(this, index, begin, payload.getInt());
			if(block != null)
				send(PIECE, ByteBuffer.allocate(8 + block.length).putInt(index).putInt(begin).put(block).array());
			break;
		case PIECE:
			index = payload.getInt();
			begin = payload.getInt();
			block = new byte[payload.remaining()];
			payload.get(block);
			coordinator.received(this, index, begin, block);
			break;
		default:
			//not interested, cancel and other messages need nothing here
		}
	}

	void send(int type, byte[] payload) throws IOException
	{
		// Other threads send on this peer too (HAVE from store, for one). out exists only once
		// run() has opened it, which happens before addPeer lets anyone else send.
		synchronized(out)
		{
			out.writeInt(1 + payload.length);
			out.writeByte(type);
			out.write(payload);
			out.flush();
		}
	}

	void close()
	{
		try
		{
			socket.close();
		}
		catch(IOException e)
		{
			logger.debug(e);
		}
	}

	public String toString()
	{
		return "Peer " + socket.getRemoteSocketAddress();
	}
}
