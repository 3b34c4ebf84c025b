package com.mm.delivery;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.BitSet;

/**
 * The torrent's files under the root: root/name for one file, root/name/path... for several.
 * A file is opened when it exists or when a piece is first written to it.
 */
public class Storage
{
	private final MetaInfo meta;
	private final File root;
	private final RandomAccessFile[] open;

	Storage(MetaInfo meta, File root)
	{
		// An existing directory is used as is; otherwise it is created, or the constructor throws.
		if(!root.isDirectory() && !root.mkdirs())
			throw new IllegalArgumentException("unusable root " + root);
		this.meta = meta;
		this.root = root;
		this.open = new RandomAccessFile[meta.files.length];
	}

	public MetaInfo getMetaInfo()
	{
		return meta;
	}

	//the pieces already on disk that match their SHA-1
	BitSet check() throws IOException
	{
		BitSet have = new BitSet();
		for(int i = 0; i < meta.getPieces(); i++)
		{
			byte[] piece = new byte[meta.getPieceLength(i)];
			// A missing or short file leaves the piece unset, and a wrong one fails its hash.
			if(io(false, (long)i * meta.pieceLength, piece, piece.length) && meta.check(i, piece))
				have.set(i);
		}
		return have;
	}

	synchronized byte[] read(int index, int begin, int length) throws IOException
	{
		byte[] block = new byte[length];
		// begin and length must stay inside the piece, or the read throws.
		if(begin < 0 || length < 0 || begin + length > meta.getPieceLength(index) ||
			!io(false, (long)index * meta.pieceLength + begin, block, length))
			throw new IOException("cannot read piece " + index);
		return block;
	}

	synchronized void write(int index, byte[] piece) throws IOException
	{
		io(true, (long)index * meta.pieceLength, piece, piece.length);
	}

	//reads or writes the bytes at offset across the files; false when a file to read is missing or short
	private boolean io(boolean write, long offset, byte[] buf, int length) throws IOException
	{
		long fileStart = 0;
		int done = 0;
		// Files of 100 and 50 bytes, offset 80, length 40: 20 bytes go to file 0 at 80 and 20 to
		// file 1 at 0.
		for(int i = 0; i < meta.files.length && done < length; i++)
		{
			long fileEnd = fileStart + meta.lengths[i];
			if(offset < fileEnd)
			{
				// Fits in an int because it never exceeds length - done.
				int n = (int)Math.min(length - done, fileEnd - offset);
				File file = new File(root, meta.files[i]);
				if(open[i] == null && (write || file.exists()))
				{
					// Only a write or an existing file gets opened, so "rw" never creates a file
					// just to read it.
					file.getParentFile().mkdirs();
					open[i] = new RandomAccessFile(file, "rw");
				}
				// For reads, a file shorter than the bytes needed counts as missing. A write
				// extends the file.
				if(open[i] == null || (!write && open[i].length() < offset - fileStart + n))
					return false;
				open[i].seek(offset - fileStart);
				if(write)
					open[i].write(buf, done, n);
				else
					open[i].readFully(buf, done, n);
				offset += n;
				done += n;
			}
			fileStart = fileEnd;
		}
		return true;
	}

	public synchronized void close() throws IOException
	{
		for(int i = 0; i < open.length; i++)
			if(open[i] != null)
			{
				open[i].close();
				open[i] = null;
			}
	}
}
