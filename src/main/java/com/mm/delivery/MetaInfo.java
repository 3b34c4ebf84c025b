/*
 * Parses a bencoded torrent into its tracker URL, name, piece size, per-piece SHA-1 hashes and
 * file list. The info hash is the SHA-1 of the info value's raw bytes, as located by the decoder.
 * A single-file torrent is treated as a list holding the info dictionary itself. The constructor
 * rejects a torrent whose hash string is not 20 bytes per piece.
 */
package com.mm.delivery;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A torrent's metainfo: its tracker, info hash, pieces and files.
 */
public class MetaInfo
{
	final String announce;
	final byte[] infoHash;
	final String name;
	final int pieceLength;
	private final byte[] pieceHashes;
	//file paths as in the torrent ("/"-joined), their paths under the root, and their lengths
	final String[] paths;
	final String[] files;
	final long[] lengths;
	private long totalLength;

	MetaInfo(byte[] torrent)
	{
		BDecoder decoder = new BDecoder(torrent);
		Map<?,?> map = (Map<?,?>)decoder.read();
		announce = new String((byte[])map.get("announce"), StandardCharsets.UTF_8);
		// Hashes the exact bytes as received, so nothing depends on re-encoding the dictionary.
		infoHash = sha1(Arrays.copyOfRange(torrent, decoder.infoStart, decoder.infoEnd));
		Map<?,?> info = (Map<?,?>)map.get("info");
		name = new String((byte[])info.get("name"), StandardCharsets.UTF_8);
		pieceLength = ((Long)info.get("piece length")).intValue();
		pieceHashes = (byte[])info.get("pieces");
		List<?> list = (List<?>)info.get("files");
		if(list == null)
			list = Arrays.asList(info);
		paths = new String[list.size()];
		files = new String[list.size()];
		lengths = new long[list.size()];
		for(int i = 0; i < list.size(); i++)
		{
			Map<?,?> file = (Map<?,?>)list.get(i);
			lengths[i] = (Long)file.get("length");
			totalLength += lengths[i];
			if(file == info)
				paths[i] = files[i] = name;
			else
			{
				StringBuilder path = new StringBuilder();
				for(Object part : (List<?>)file.get("path"))
					path.append(path.length() == 0 ? "" : "/").append(new String((byte[])part, StandardCharsets.UTF_8));
				paths[i] = path.toString();
				files[i] = name + "/" + paths[i];
			}
		}
		// Runs after all lengths are summed, since getPieces depends on totalLength.
		if(pieceLength <= 0 || pieceHashes.length != 20 * getPieces())
			throw new IllegalArgumentException("pieces do not match the torrent's length");
	}

	public long getTotalLength()
	{
		return totalLength;
	}

	//the last piece is shorter
	public int getPieceLength(int index)
	{
		// With totalLength 1000 and pieceLength 256, piece 3 gets 1000 - 768 = 232 bytes.
		return (int)Math.min(pieceLength, totalLength - (long)index * pieceLength);
	}

	int getPieces()
	{
		// Ceiling division: (1000 + 255) / 256 = 4 pieces.
		return (int)((totalLength + pieceLength - 1) / pieceLength);
	}

	boolean check(int index, byte[] piece)
	{
		// Compares against the 20-byte slice at offset 20 * index in the pieces string.
		return Arrays.equals(sha1(piece), Arrays.copyOfRange(pieceHashes, 20 * index, 20 * index + 20));
	}

	static byte[] sha1(byte[] data)
	{
		try
		{
			return MessageDigest.getInstance("SHA-1").digest(data);
		}
		catch(NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
