package com.ibm.athene.uuid;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A class used to generate WSRR IDs.
 */
public class WSRRIDGenerator
{

/**
 * A copyright statement.
 */
public final static String copyrightStatement =
    "Licensed Materials - Property of IBM\n" + "\n" + "5724-N72 5655-WBS\n" + "\n"
            + "Copyright IBM Corp. 2006, 2010 All Rights Reserved.\n" + "\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with\n"
            + "IBM Corp.";

/**
 * The logging/tracing subsystem.
 */
private static Logger logger = Logger.getLogger("com.ibm.athene.uuid");
static
{
	if (logger.isLoggable(Level.FINEST))
		logger.logp(Level.FINEST, "", "", "$URL:  $ $Rev:  $");
}

/**
 * Create a unique ID for use by WSRR.
 * 
 * @return A random based (version 4) UUID in the form of a hex String.
 */
public static String createUniqueID()
{
    // Every call builds a new RandomBasedUUID, so each ID draws fresh bytes from the shared
    // SecureRandom. The result is 36 characters in the UUID.toString format, with the version 4
    // and variant bits set.
    RandomBasedUUID uuidObject = new RandomBasedUUID();
    String uuid = uuidObject.toString();
    return uuid;
}

}
