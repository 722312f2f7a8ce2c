package com.ibm.athene.util;

/**
 * Enum-like class used to make encoding UTF8 declarative
 *
 */
public final class UTF8CodeRange
{
	public static final String copyrightStatement =
			"Licensed Materials - Property of Example Corp.\n\n"+
			"5724-N72 5655-WBS\n\n"+
			"Copyright Example Corp. 2009, 2010 All Rights Reserved.\n\n"+
			"US Government Users Restricted Rights - Use, duplication or\n"+
			"disclosure restricted by GSA ADP Schedule Contract with\n"+
			"Example Corp.";
	
	/**
	 * Returns null for continuation bytes (10xxxxxx) and for 0xF8 to 0xFF.
	 */
	public static UTF8CodeRange forStartByte(byte example)
	{
		UTF8CodeRange range = null;

		for (int i = 0; i < ALL.length; i++)
		{
			UTF8CodeRange candidate = ALL[i];

			if (candidate.isStartByte(example))
			{
				range = candidate;
				break;
			}
		}

		return range;
	}

	/**
	 * The patterns 0xxxxxxx, 110xxxxx, 1110xxxx and 11110xxx are disjoint, so the order in ALL
	 * does not change the result.
	 */
	public static final UTF8CodeRange FIRST = new UTF8CodeRange(
			(byte) 0x80, (byte) 0x00, 1);
	public static final UTF8CodeRange SECOND = new UTF8CodeRange(
			(byte) 0xE0, (byte) 0xC0, 2);
	public static final UTF8CodeRange THIRD = new UTF8CodeRange(
			(byte) 0xF0, (byte) 0xE0, 3);
	public static final UTF8CodeRange FOURTH = new UTF8CodeRange(
			(byte) 0xF8, (byte) 0xF0, 4);

	private static final UTF8CodeRange[] ALL =
		{ FIRST, SECOND, THIRD, FOURTH };

	private final byte _template;
	private final byte _mask;

	private final int _bytesInEncoding;

	/**
	 * Constructor for UTF8CodeRange
	 * 
	 * @param mask
	 *            mask to test first byte of utf8 input
	 * @param template
	 *            match to test first byte of utf8 input
	 * @param bytesInEncoding
	 *            bytes used by encoding format (not for entire character for
	 *            last byte in range)
	 */
	private UTF8CodeRange(byte mask, byte template, int bytesInEncoding)
	{
		_template = template;
		_mask = mask;
		_bytesInEncoding = bytesInEncoding;
	}

	public boolean isStartByte(byte potentialStartByte)
	{
		if (((potentialStartByte & _mask) ^ _template) == 0x00)
		{
			return true;
		}

		return false;
	}

	public int bytesInEncoding()
	{
		return _bytesInEncoding;
	}
}
