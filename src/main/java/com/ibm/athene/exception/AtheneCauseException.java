/*
 * Defines a checked exception, since it extends Exception directly, that carries only a message
 * text. Loading the class also writes one FINEST record when that level is enabled.
 */
package com.ibm.athene.exception;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AtheneCauseException extends Exception {

	public static final String copyrightStatement=
		"Licensed Materials - Property of Example Holdings\n\n5724-N72 5655-WBS\n\nCopyright Example Holdings 2006, 2007 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Holdings.";
	
	private static final long serialVersionUID = 3799753718356828002L;
	private static Logger logger = Logger.getLogger("com.ibm.athene.tlns");
	static {
		if ( logger.isLoggable(Level.FINEST) ) {
			logger.logp(Level.FINEST, "", "", "$URL:  $ $Rev: $");
		}
	}

	/**
	 * No cause is kept, so getCause returns null unless initCause is called later.
	 */
	public AtheneCauseException(String message) {
		super(message);
	}
}
