/*
 * Exception for conditions the code does not expect to reach, formed from a message ID and insert
 * values that go unchanged to AtheneRuntimeException.
 */
package com.ibm.athene.exception;

import com.ibm.athene.tlns.AtheneRuntimeException;

/**
 * An indication that an unexpected runtime condition has been detected.
 */
public class UnexpectedRuntimeException extends AtheneRuntimeException {

	public static final String copyrightStatement=
		"Licensed Materials - Property of Example Holdings\n\n5724-N72 5655-WBS\n\nCopyright Example Holdings 2009, 2001 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Holdings.";
	

	private static final long serialVersionUID = -5313971632127529811L;

	public UnexpectedRuntimeException(String messageID, Object[] inserts) {
		super(messageID, inserts);
	}

	/**
	 * Adds the triggering throwable t as the chained cause; the two-argument form above passes no
	 * cause.
	 */
	public UnexpectedRuntimeException(String messageID, Object[] inserts, Throwable t) {
		super(messageID, inserts, t);
	}
}
