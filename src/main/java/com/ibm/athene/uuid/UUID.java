package com.ibm.athene.uuid;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An object of this type represents a general UUID.
 */
public class UUID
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
  logger.logp(Level.FINEST, "", "", "$URL:  $ $Rev: $");
}

/**
 * field time_low
 */
protected byte[] timeLow = new byte[4];

/**
 * field time_mid
 */
protected byte[] timeMid = new byte[2];

/**
 * field time_hi_and_version
 */
protected byte[] timeHiAndVersion = new byte[2];

/**
 * field clock_seq_low
 */
protected byte clockSeqLow;

/**
 * field clock_seq_hi_and_reserved
 */
protected byte clockSeqHiAndReserved;

/**
 * field node
 */
protected byte[] node = new byte[6];

/**
 * The default constructor, creating a NULL UUID
 */
public UUID()
{
super();
// A UUID built without input has all sixteen bytes zero, so isNull returns true for it.
setToNull();
}

/**
 * A constructor for a UUID, taking the UUID as a string of hexadecimal
 * characters
 *
 * @param    stringUUID    The UUID represented as a string (eg: 
 *                         "41c5e4e1-f5c4-3b7e-a637-d3551a4d5870")
 */
public UUID(String stringUUID)
{
super();

// Lowercasing is required because isHexDigit and hexStringToByte accept only '0'-'9' and 'a'-'f'.
// A null string throws NullPointerException here.
stringUUID = stringUUID.toLowerCase();
// Input that fails validation does not throw. It yields the all-zero UUID, which cannot be told
// apart from a valid all-zero string.
boolean isValid = validate(stringUUID);
if (isValid)
  loadFields(stringUUID);
else
  setToNull();
}

/**
 * A constructor for a UUID, taking the UUID as an array of bytes
 *
 * @param    byteArrayUUID    The UUID represented as a byte array
 */
public UUID(byte[] byteArrayUUID)
{
super();

// Only the length is checked, so any 16 bytes are accepted, even if their version and variant bits
// are not set. A null array throws NullPointerException.
boolean isValid = validate(byteArrayUUID);
if (isValid)
  loadFields(byteArrayUUID);
else
  setToNull();
}

/**
 * Determine if this UUID is a "NULL" UUID (all zeroes)
 *
 * @return    true if this is a NULL UUID; false if this is not
 */
public boolean isNull()
{
// True only when all 16 bytes are zero. This includes UUIDs built from rejected constructor input.
boolean result = true;
byte[] byteArray = toByteArray();
for (int i=0; i<byteArray.length; i++)
  if (byteArray[i] != 0)
    {
    result = false;
    break;
    }
return result;
}

/**
 * Returns the time_low field
 *
 * @return the time_low field
 */
public byte[] getTimeLow()
{
// The internal array itself is returned, so writes through it change this UUID.
return timeLow;
}

/**
 * Returns the time_mid field
 *
 * @return the time_mid field
 */
public byte[] getTimeMid()
{
return timeMid;
}

/**
 * Returns the time_hi_and_version field
 *
 * @return the time_hi_and_version field
 */
public byte[] getTimeHiAndVersion()
{
return timeHiAndVersion;
}

/**
 * Returns the clock_seq_low field
 *
 * @return the clock_seq_low field
 */
public byte getClockSeqLow()
{
return clockSeqLow;
}

/**
 * Returns the clock_seq_hi_and_reserved field
 *
 * @return the clock_seq_hi_and_reserved field
 */
public byte getClockSeqHiAndReserved()
{
return clockSeqHiAndReserved;
}

/**
 * Returns the node field
 *
 * @return the node field
 */
public byte[] getNode()
{
return node;
}

/**
 * Zeros out all the fields in this object
 */
private void setToNull()
{
timeLow[0] = 0;
timeLow[1] = 0;
timeLow[2] = 0;
timeLow[3] = 0;
timeMid[0] = 0;
timeMid[1] = 0;
timeHiAndVersion[0] = 0;
timeHiAndVersion[1] = 0;
clockSeqLow = 0;
clockSeqHiAndReserved = 0;
node[0] = 0;
node[1] = 0;
node[2] = 0;
node[3] = 0;
node[4] = 0;
node[5] = 0;
}

/**
 * Return the UUID as a string of hexadecimal characters
 *
 * @return   The UUID as a hexadecimal string (eg: 
 *           "41c5e4e1-f5c4-3b7e.a637.d3551a4d5870")
 */
public String toString()
{
// The output is 36 characters: 32 lowercase hex digits, with '-' before bytes 4 and 6 and '.'
// before bytes 8 and 10.
String stringValue = "";

byte[] byteArray = toByteArray();

for (int i=0; i<byteArray.length; i++)
  {
  if ((i == 4) || (i == 6))
    stringValue += "-";
  else
    if ((i == 8) || (i == 10))
      stringValue += ".";
  stringValue += UUIDUtility.byteToHexString(byteArray[i]);
  }

return stringValue;
}

/**
 * Return the UUID as a byte array 
 *
 * @return   The UUID as a byte array
 */
public byte[] toByteArray()
{
// A new array is built on each call. Byte 0 is the most significant, and clock_seq_hi_and_reserved
// comes before clock_seq_low.
byte[] byteArray = new byte[16];

byteArray[0]   = timeLow[0];
byteArray[1]   = timeLow[1];
byteArray[2]   = timeLow[2];
byteArray[3]   = timeLow[3];
byteArray[4]   = timeMid[0];
byteArray[5]   = timeMid[1];
byteArray[6]   = timeHiAndVersion[0];
byteArray[7]   = timeHiAndVersion[1];
byteArray[8]   = clockSeqHiAndReserved;
byteArray[9]   = clockSeqLow;
byteArray[10]  = node[0];
byteArray[11]  = node[1];
byteArray[12]  = node[2];
byteArray[13]  = node[3];
byteArray[14]  = node[4];
byteArray[15]  = node[5];

return byteArray;
}

/**
 * Validate a string-based UUID
 */
private boolean validate(String stringUUID)
{
boolean isValid = true;

// Only a length of 36 is accepted, with '-' at indexes 8, 13, 18 and 23 and a lowercase hex digit
// everywhere else.
if (stringUUID.length() == 36)
  for (int i=0; i<stringUUID.length(); i++)
    {
    if ((i == 8) || (i == 13) || (i == 18) || (i == 23))
      {
      if (stringUUID.charAt(i) != '-')
        {
        isValid = false;
        break;
        }
      }

    else
      {
      if (!UUIDUtility.isHexDigit(stringUUID.charAt(i)))
        {
        isValid = false;
        break;
        }
      }
    }

else
  isValid = false;

return isValid;
}

/**
 * Validate a byte array-based UUID
 */
private boolean validate(byte[] byteArrayUUID)
{
boolean result = byteArrayUUID.length == 16;
return result;
}

/**
 * Load the fields, taking values from the string-based UUID
 */
private void loadFields(String stringUUID)
{
// The substring offsets skip the dashes at 8, 13, 18 and 23. Validation has already ensured that
// each pair is two hex digits.
timeLow[0]             = UUIDUtility.hexStringToByte(stringUUID.substring(0, 2));
timeLow[1]             = UUIDUtility.hexStringToByte(stringUUID.substring(2, 4));
timeLow[2]             = UUIDUtility.hexStringToByte(stringUUID.substring(4, 6));
timeLow[3]             = UUIDUtility.hexStringToByte(stringUUID.substring(6, 8));
timeMid[0]             = UUIDUtility.hexStringToByte(stringUUID.substring(9, 11));
timeMid[1]             = UUIDUtility.hexStringToByte(stringUUID.substring(11, 13));
timeHiAndVersion[0]    = UUIDUtility.hexStringToByte(stringUUID.substring(14, 16));
timeHiAndVersion[1]    = UUIDUtility.hexStringToByte(stringUUID.substring(16, 18));
clockSeqHiAndReserved  = UUIDUtility.hexStringToByte(stringUUID.substring(19, 21));
clockSeqLow            = UUIDUtility.hexStringToByte(stringUUID.substring(21, 23));
node[0]                = UUIDUtility.hexStringToByte(stringUUID.substring(24, 26));
node[1]                = UUIDUtility.hexStringToByte(stringUUID.substring(26, 28));
node[2]                = UUIDUtility.hexStringToByte(stringUUID.substring(28, 30));
node[3]                = UUIDUtility.hexStringToByte(stringUUID.substring(30, 32));
node[4]                = UUIDUtility.hexStringToByte(stringUUID.substring(32, 34));
node[5]                = UUIDUtility.hexStringToByte(stringUUID.substring(34));
}

/**
 * Load the fields, taking values from the byte array-based UUID
 */
private void loadFields(byte[] byteArrayUUID)
{
timeLow[0]             = byteArrayUUID[0];
timeLow[1]             = byteArrayUUID[1];
timeLow[2]             = byteArrayUUID[2];
timeLow[3]             = byteArrayUUID[3];
timeMid[0]             = byteArrayUUID[4];
timeMid[1]             = byteArrayUUID[5];
timeHiAndVersion[0]    = byteArrayUUID[6];
timeHiAndVersion[1]    = byteArrayUUID[7];
clockSeqHiAndReserved  = byteArrayUUID[8];
clockSeqLow            = byteArrayUUID[9];
node[0]                = byteArrayUUID[10];
node[1]                = byteArrayUUID[11];
node[2]                = byteArrayUUID[12];
node[3]                = byteArrayUUID[13];
node[4]                = byteArrayUUID[14];
node[5]                = byteArrayUUID[15];
}

/**
 * Compare this UUID to another UUID, returning an equality result
 */
public boolean equals(UUID uuid)
{
// Equal only when all 16 bytes match.
int result = compareTo(uuid);

boolean booleanResult;

if (result == 0)
  booleanResult = true;
else
  booleanResult = false;

return booleanResult;
}

/**
 * Compare this UUID to another UUID, returning a comparison result
 */
public int compareTo(UUID uuid)
{
// Orders byte by byte from byte 0, treating each byte as unsigned and stopping at the first
// difference. A null argument throws NullPointerException.
int result = 0;

byte[] uuid1 = this.toByteArray();
byte[] uuid2 = uuid.toByteArray();

for (int i=0; i<uuid1.length; i++)
  {
  result = compareBytes(uuid1[i], uuid2[i]);
  if (result != 0)
    break;
  }

return result;
}

/**
 * Compare two bytes as unsigned values
 */
private int compareBytes(byte b1, byte b2)
{
int result = 0;

// Negative byte values stand for 0x80-0xFF, so they rank above any non-negative byte: (byte)0x80
// against 0x7F gives 1. When both bytes have the same sign, signed order equals unsigned order.
if (b1 != b2)
  if (b1 < 0)
    if (b2 < 0)
      if (b1 < b2)
        result = -1;
      else
        result = 1;
    else
      result = 1;
  else
    if (b2 < 0)
      result = -1;
    else
      if (b1 < b2)
        result = -1;
      else
        result = 1;

return result;
}

}
