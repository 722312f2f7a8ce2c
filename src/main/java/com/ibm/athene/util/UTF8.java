/*
 * Converts between String and UTF-8 bytes, and cuts strings to a UTF-8 byte budget without
 * splitting a multi-byte character. The conversions log the checked UnsupportedEncodingException
 * through AthnMsgs and rethrow it unchecked. substring encodes once, finds a lead byte near the
 * limit with findStartOfPreviousCharacter, then steps forward one whole character at a time using
 * UTF8CodeRange lengths.
 */
package com.ibm.athene.util;

import com.ibm.athene.tlns.AthnMsgs;

import java.io.UnsupportedEncodingException;
import java.util.logging.Logger;

/**
 * 
 * Class to handle conversions and operations on UTF8 encoded data
 *
 */
public final class UTF8 {
	public static final String copyrightStatement =
			"Licensed Materials - Property of Example Corp.\n\n"+
			"5724-N72 5655-WBS\n\n"+
			"Copyright Example Corp. 2009, 2011 All Rights Reserved.\n\n"+
			"US Government Users Restricted Rights - Use, duplication or\n"+
			"disclosure restricted by GSA ADP Schedule Contract with\n"+
			"Example Corp.";
	private static final String CLASS_NAME = UTF8.class.getName();
	private static final Logger logger = Logger.getLogger("com.ibm.athene.util");
	
	private static final String UTF_8 = "UTF-8";
	private static final String EMPTY_STRING = "";
	
	/**
	 * Counts encoded bytes rather than chars, so "é" gives 2.
	 */
	public static long lengthInBytes(String value) {
		return bytesForString(value).length;
	}
	
	public static String stringForBytes(byte [] bytes) {
		
		try {
			return new String(bytes,UTF_8);
		} catch (UnsupportedEncodingException e) {
			final String METHOD_NAME = "stringForBytes";
			AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 61, e);
			throw new RuntimeException(e);
		}
	}

	public static String stringForBytes(byte [] bytes, int offset, int length) {
		
		try {
			return new String(bytes,offset,length,UTF_8);
		} catch (UnsupportedEncodingException e) {
			final String METHOD_NAME = "stringForBytes";
			AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 70, e);
			throw new RuntimeException(e);
		}
	}
	
	public static byte [] bytesForString(String value) {
		
		try {
			return value.getBytes(UTF_8);
		} catch (UnsupportedEncodingException e) {
			final String METHOD_NAME = "bytesForString";
			AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 79, e);
			throw new RuntimeException();
		}
	}
	
	/**
	 * return the substring of value that fits in maxBytes of UTF8 encoding 
	 * @param value
	 * @param maxBytes
	 * @return substring  
	 */
	public static String substring(String value, int maxBytes)
	{
		String subString;
		
		byte [] bytes = UTF8.bytesForString(value);
		
		// An empty value or a maxBytes of zero or less returns "".
		if(bytes.length > 0 && maxBytes > 0)
		{
			// We know that the bytes array is > 0 so the end index is valid
			int maxIndex = Math.min(bytes.length-1,maxBytes-1);
			
			// Starting a few bytes before the limit lets the backward search land on a lead byte
			// at or before the last character that could fit.
			int startIndex = maxBytes - 5;
			if(startIndex < 0)
			{
				startIndex = 0;
			}
			// Never start scanning beyond the last usable byte
			if(startIndex > maxIndex)
			{
				startIndex = maxIndex;
			}
					
			int curr;
			int candidate;
			
			candidate = findStartOfPreviousCharacter(bytes,startIndex);
			curr = (candidate + UTF8CodeRange.forStartByte(bytes[candidate]).bytesInEncoding()) - 1;
			// A character that does not fit within maxBytes is left out entirely
			if(curr > maxIndex)
			{
				curr = candidate - 1;
			}
			
			
			// Trace for "aé" (bytes 61 C3 A9) with maxBytes 2: maxIndex is 1, startIndex clamps to
			// 0, curr is 0, and the 2-byte lead C3 would end at 2, past maxIndex, so the loop
			// stops and the result is "a".
			while((curr + 1) <= maxIndex)
			{
				candidate = (curr + UTF8CodeRange.forStartByte(bytes[curr + 1]).bytesInEncoding());
				
				if(candidate> maxIndex)
				{
					break;
				}
				else
				{
					curr = candidate;
				}
			}
			
			subString = stringForBytes(bytes,0,curr+1);
		}
		else
		{
			subString = EMPTY_STRING;
		}
		
		return subString;
	}

	/**
	 * Continuation bytes match no UTF8CodeRange, so this steps back over them until it reaches a
	 * lead byte.
	 */
	static private int findStartOfPreviousCharacter(byte [] bytes, int index)
	{
		int curr = index;
		
		while(UTF8CodeRange.forStartByte(bytes[curr]) == null)
		{
			curr--;
		}
		
		return curr;
	}
	
	/**
	 * Only the static methods are used, so instances are never created.
	 */
	private UTF8(){;}

}
