package com.ibm.athene.uuid;

import java.security.SecureRandom;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An object of this type represents a randomly-generated (version 4) UUID.
 */
public final class RandomBasedUUID
  extends UUID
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
  logger.logp(Level.FINEST, "", "", "$URL:  $ $Rev:  $");
}

/**
 * The UUID version number (4) assigned to this type of UUID.
 */
public final static int VERSION = 0x4;

/**
 * The variant number (2) assigned to this type of UUID.
 */
public final static int VARIANT = 0x2;

/**
 * A flag to indicate if initialization has been performed
 */
private static volatile boolean initialized = false;

/**
 * A Randomizer, used to produce pseudo-random integers
 */
private static Random randomizer;

/**
 * The true random bytes
 */
private byte[] trueRandomBytes;

/**
 * The default constructor, generating a new, randomly-generated UID
 */
public RandomBasedUUID()
{
super();

// The SecureRandom is created once, on the first construction, and every later instance shares it.
if (!initialized)
  initialize();

// The random bytes must be filled before the field setters run, because each setter copies from
// them.
setTrueRandomBytes();
setTimeLow();
setTimeMid();
setTimeHiAndVersion();
setClockSeqLow();
setClockSeqHiAndReserved();
setNode();
}

/**
 * Initialize randomizer
 */
private synchronized void initialize()
{

synchronized (RandomBasedUUID.class)
  {
  if (!initialized)
    {
    randomizer = new SecureRandom();
    initialized = true;
    }
  }
}

/**
 * Set the true random bytes
 */
private synchronized void setTrueRandomBytes()
{

// Four nextInt calls fill the 16 bytes. The loop steps by 4, so the length must stay a multiple of
// 4.
trueRandomBytes = new byte[16];

for (int i=0; i<trueRandomBytes.length; i+=4)
  {
  byte[] splitInt = splitInt(getPseudoRandom());
  trueRandomBytes[i] = splitInt[0];
  trueRandomBytes[i+1] = splitInt[1];
  trueRandomBytes[i+2] = splitInt[2];
  trueRandomBytes[i+3] = splitInt[3];
  }

}

/**
 * Split an integer into an array of bytes
 */
private byte[] splitInt(int number)
{

byte[] splitInt = new byte[4];

// The lowest byte goes first: 0x11223344 splits into {0x44, 0x33, 0x22, 0x11}.
splitInt[0] = (byte)number;
splitInt[1] = (byte)(number >>> 8);
splitInt[2] = (byte)(number >>> 16);
splitInt[3] = (byte)(number >>> 24);

return splitInt;
}

/**
 * Get a pseudo-random integer
 */
private int getPseudoRandom()
{

int pseudoRandom = randomizer.nextInt();
return pseudoRandom;
}

/**
 * Set the time_low field from the true random bytes
 */
private void setTimeLow()
{
// The bytes are copied in reverse order. Because they are random, the order does not change the
// result's distribution.
timeLow[3] = trueRandomBytes[0];
timeLow[2] = trueRandomBytes[1];
timeLow[1] = trueRandomBytes[2];
timeLow[0] = trueRandomBytes[3];
}

/**
 * Set the time_mid field from the true random bytes
 */
private void setTimeMid()
{
timeMid[1] = trueRandomBytes[4];
timeMid[0] = trueRandomBytes[5];
}

/**
 * Set the time_hi_and_version field from the true random bytes
 */
private void setTimeHiAndVersion()
{
timeHiAndVersion[1] = trueRandomBytes[6];

// The top nibble of output byte 6 becomes the version: 0x4 << 4 = 0x40. For a random byte 0xD3,
// the low nibble 0x3 is kept, giving 0x43. Sign extension of temp is removed by the mask.
int version = (VERSION << 4);
int temp = trueRandomBytes[7];
temp &= 0x0F;
timeHiAndVersion[0] = (byte)(version | temp);
}

/**
 * Set the clock_seq_low field from the true random bytes
 */
private void setClockSeqLow()
{
clockSeqLow = trueRandomBytes[8];
}

/**
 * Set the clock_seq_hi_and_reserved field from the true random bytes
 */
private void setClockSeqHiAndReserved()
{
// The top two bits of output byte 8 become binary 10: 0x2 << 6 = 0x80. For a random byte 0xFF, the
// low six bits 0x3F are kept, giving 0xBF.
int variant = (VARIANT << 6);
int temp = trueRandomBytes[9];
temp &= 0x3F;
clockSeqHiAndReserved = (byte)(variant | temp);
}

/**
 * Set the node field from the true random bytes
 */
private void setNode()
{
node[5] = trueRandomBytes[10];
node[4] = trueRandomBytes[11];
node[3] = trueRandomBytes[12];
node[2] = trueRandomBytes[13];
node[1] = trueRandomBytes[14];
node[0] = trueRandomBytes[15];
}

}
