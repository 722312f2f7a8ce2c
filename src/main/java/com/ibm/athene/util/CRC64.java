/*
 * Computes a 64-bit CRC by XORing each input byte into the running value and then shifting it
 * right eight times, XORing in a fixed polynomial whenever a 1 bit drops off the low end. The
 * string overload encodes to UTF-8 through UTF8.bytesForString and then calls the byte-array
 * overload.
 */
package com.ibm.athene.util;

/**
 * Compute a CRC for a string using an algorithm equivalent to a linear feedback
 * shift register
 * 
 *
 */
public class CRC64
{
    public static final String copyrightStatement =
            "Licensed Materials - Property of Example Corp.\n\n" +
                    "5724-N72 5655-WBS\n\n" +
                    "Copyright Example Corp. 2009, 2011 All Rights Reserved.\n\n" +
                    "US Government Users Restricted Rights - Use, duplication or\n" +
                    "disclosure restricted by GSA ADP Schedule Contract with\n" +
                    "Example Corp.";

    /**
     * Polynomial XORed into the shifted value each time the bit shifted out is 1.
     */
    private static final long DEVISOR = 0xD800000000000000L;

    public static long generate(String forString)
    {
        byte[] valueBytes = UTF8.bytesForString(forString);
        return generate(valueBytes);
    }

    public static long generate(byte[] inputByteArray)
    {
        // An empty array never enters the loop, so the result is 0.
        long crc = 0;

        for (int byteIndex = 0; byteIndex < inputByteArray.length; byteIndex++)
        {
            crc = crc ^ (long) inputByteArray[byteIndex];

            // Eight shifts per byte consume every bit of the byte just XORed in.
            for (int i = 0; i < 8; i++)
            {
                if (1 == (crc & 1))
                {
                    crc = (crc >> 1) ^ DEVISOR;
                }
                else
                {
                    crc = (crc >> 1);
                }
            }
        }

        return crc;
    }
}
