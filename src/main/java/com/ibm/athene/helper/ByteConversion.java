/*
 * Converts between byte arrays and upper-case hexadecimal text. Each byte becomes two digits from
 * the txt table, high nibble first, and decoding looks each character up in byteInterp.
 */
package com.ibm.athene.helper;

public class ByteConversion {
    private static final String txt[] = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};
    /**
     * Indexed by character code; only '0'-'9' and 'A'-'F' are set, so any other character decodes
     * as 0.
     */
    private static final byte[] byteInterp = new byte[256];

    static {
        byteInterp['0'] = 0;
        byteInterp['1'] = 1;
        byteInterp['2'] = 2;
        byteInterp['3'] = 3;
        byteInterp['4'] = 4;
        byteInterp['5'] = 5;
        byteInterp['6'] = 6;
        byteInterp['7'] = 7;
        byteInterp['8'] = 8;
        byteInterp['9'] = 9;
        byteInterp['A'] = 10;
        byteInterp['B'] = 11;
        byteInterp['C'] = 12;
        byteInterp['D'] = 13;
        byteInterp['E'] = 14;
        byteInterp['F'] = 15;
    }

    public static String ByteToHex(byte... bs) {
        StringBuffer buffer = new StringBuffer();
        for (byte b : bs) {
            // The mask and unsigned shift keep the index in 0..15 for negative bytes, so
            // (byte)0xAF gives "A" then "F".
            buffer.append(txt[(b & 0xf0) >>> 4]);
            buffer.append(txt[b & 0xf]);
        }
        return buffer.toString();
    }

    public static byte[] HexToByte(String hex) {
        // Rounding up lets odd-length input decode: "ABC" gives two bytes, 0xAB and 0xC0, with the
        // last digit filling only the high nibble.
        int bl = (hex.length() + 1) / 2;
        byte[] bs = new byte[bl];
        int index = 0;
        for (int i = 0; i < bl; i++) {
            bs[i] = (byte) ((byteInterp[hex.charAt(index++)] & 0xf) << 4);
            if (index < hex.length())
                bs[i] += byteInterp[(byte) hex.charAt(index++)];
        }
        return bs;
    }

    public static final String copyrightStatement =
            "Licensed Materials - Property of Example Org\n\n" +
                    "5724-N72 5655-WBS\n\n" +
                    "Copyright Example Org 2009, 2010 All Rights Reserved.\n\n" +
                    "US Government Users Restricted Rights - Use, duplication or\n" +
                    "disclosure restricted by GSA ADP Schedule Contract with\n" +
                    "Example Org.";

}
