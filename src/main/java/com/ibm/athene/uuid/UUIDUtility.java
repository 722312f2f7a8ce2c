package com.ibm.athene.uuid;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An object of this type represents support code for the UUID types
 */
public class UUIDUtility
{

/**
 * A copyright statement.
 */
public final static String copyrightStatement = 
  ( "Licensed Materials - Property of IBM\n" +
    "\n" +
    "5724-N72 5655-WBS\n" + 
    "\n" +
    "Copyright IBM Corp. 2006, 2010 All Rights Reserved.\n" +
    "\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with\n" +
    "IBM Corp."
  ); 

/**
 * The logging/tracing subsystem
 */
private static Logger logger = Logger.getLogger("com.ibm.athene.uuid");

static
{
if (logger.isLoggable(Level.FINEST))
  logger.logp(Level.FINEST, "", "", "$URL:  $ $Rev: 1 $");
}

/**
 * Set of valid hex characters
 */
private static final char[] HEX_CHARS = 
  { '0', '1', '2', '3', '4', '5', '6', '7', 
    '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

/**
 * Set of binary strings
 */
private static final String[] BINARY = 
  { "0000", "0001", "0010", "0011", 
    "0100", "0101", "0110", "0111", 
    "1000", "1001", "1010", "1011", 
    "1100", "1101", "1110", "1111"  };

/**
 * Determine if the supplied character is a hex digit
 *
 * @param    digit    The char, for which a test is performed
 *
 * @return   A flag to indicate if the char is/is not a valid hex digit
 */
public static boolean isHexDigit(char digit)
{
boolean isHexDigit = false;

// 57 is '9', so a difference of 0 to 9 covers '0' to '9'.
int difference = 57 - digit;
if ((difference >= 0) && (difference < 10))
  isHexDigit = true;

if (!isHexDigit)
  {
  // 102 is 'f', so a difference of 0 to 5 covers 'a' to 'f'. Uppercase letters are rejected.
  difference = 102 - digit;
  if ((difference >= 0) && (difference < 6))
    isHexDigit = true;
  }

return isHexDigit;
}

/**
 * Using the supplied byte, generate a hex string
 *
 * @param    b    The byte, from which a hex is to be generated
 *
 * @return   The string containing the hex digits
 */
public static String byteToHexString(byte b)
{
// Masking with 0xFF first stops negative bytes from being sign-extended: (byte)0xA7 splits into 10
// and 7, giving "a7".
int hex1 = (b & 0xFF) >>> 4;
int hex2 = b & 0x0F;

char[] hex_string = new char[2];
hex_string[0] = HEX_CHARS[hex1];
hex_string[1] = HEX_CHARS[hex2];

String result = new String(hex_string);
return result;
}

/**
 * Using the supplied hex string, generate a byte
 *
 * @param    s    The string, from which a byte is to be generated
 *
 * @return   A byte containing the binary representation of the supplied
 *           hex string
 */
public static byte hexStringToByte(String s)
{
char char1 = s.charAt(0);
char char2 = s.charAt(1);

int hex1 = 0;
int hex2 = 0;

// A character not in HEX_CHARS, including an uppercase letter, leaves its nibble as 0. "a7" gives
// 0xA0 | 0x07 = 0xA7, stored as -89.
for (int i=0; i<HEX_CHARS.length; i++)
  if (char1 == HEX_CHARS[i])
    {
    hex1 = i << 4;
    break;
    }

for (int i=0; i<HEX_CHARS.length; i++)
  if (char2 == HEX_CHARS[i])
    {
    hex2 = i;
    break;
    }

byte result = (byte)(hex1 | hex2);
return result;
}

/**
 * Using the supplied byte, generate a binary string
 *
 * @param    b    The byte, from which a binary string is to be generated
 *
 * @return   The string containing the binary string
 */
public static String byteToBinaryString(byte b)
{
String hex = byteToHexString(b);

char char0 = hex.charAt(0);
char char1 = hex.charAt(1);

// byteToHexString emits only HEX_CHARS, so hexCharToInt never returns -1 here. For 0xA7 the result
// is "10100111".
String result = BINARY[hexCharToInt(char0)] + BINARY[hexCharToInt(char1)];

return result;
}

/**
 * Using the supplied hex character, generate an int
 *
 * @param    c    The char, from which an int is to be generated
 *
 * @return   The numeric value of the char, or -1 if it is not a hex digit
 */
public static int hexCharToInt(char c)
{
// Returns -1 for any character outside '0'-'9' and 'a'-'f'.
int result = -1;

for (int i=0; i<HEX_CHARS.length; i++)
  if (c == HEX_CHARS[i])
    {
    result = i;
    break;
    }
return result;
}

}
