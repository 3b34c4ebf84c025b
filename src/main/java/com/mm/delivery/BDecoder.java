package com.mm.delivery;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads bencoded data: integers as Long, strings as byte[], lists as List and dictionaries as Map
 * with String keys. It remembers where the top dictionary's "info" value lies, for the info hash.
 */
class BDecoder
{
	private final byte[] data;
	private int pos;
	private int depth;
	/**
	 * Byte range of the top-level "info" value, end exclusive; -1 until one is read.
	 */
	int infoStart = -1;
	int infoEnd = -1;

	BDecoder(byte[] data)
	{
		this.data = data;
	}

	/**
	 * Reads one value at pos and leaves pos just after it. Input that ends early throws
	 * ArrayIndexOutOfBoundsException.
	 */
	Object read()
	{
		byte c = data[pos];
		if(c == 'i')
		{
			int end = indexOf('e');
			long value = Long.parseLong(new String(data, pos + 1, end - pos - 1, StandardCharsets.US_ASCII));
			pos = end + 1;
			return value;
		}
		if(c == 'l')
		{
			pos++;
			List<Object> list = new ArrayList<>();
			while(data[pos] != 'e')
				list.add(read());
			pos++;
			return list;
		}
		if(c == 'd')
		{
			pos++;
			// depth counts the open dictionaries, so only the outermost "info" key is recorded,
			// not a nested one.
			depth++;
			Map<String,Object> map = new HashMap<>();
			while(data[pos] != 'e')
			{
				String key = new String((byte[])read(), StandardCharsets.UTF_8);
				// Taken after the key is read, so the range covers the value only, which is what
				// the info hash needs.
				int start = pos;
				map.put(key, read());
				if(depth == 1 && key.equals("info"))
				{
					infoStart = start;
					infoEnd = pos;
				}
			}
			pos++;
			depth--;
			return map;
		}
		int colon = indexOf(':');
		int length = Integer.parseInt(new String(data, pos, colon - pos, StandardCharsets.US_ASCII));
		pos = colon + 1 + length;
		if(length < 0 || pos > data.length)
			throw new IllegalArgumentException("bad bencoded string length " + length);
		return Arrays.copyOfRange(data, colon + 1, pos);
	}

	private int indexOf(char c)
	{
		int i = pos;
		while(data[i] != c)
			i++;
		return i;
	}
}
