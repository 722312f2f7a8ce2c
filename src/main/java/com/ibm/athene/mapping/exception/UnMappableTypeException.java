/*
 * Exception built from a message ID and insert values, forwarded unchanged to AtheneException,
 * with a variant that also chains the throwable behind the mapping failure.
 */
package com.ibm.athene.mapping.exception;

import com.ibm.athene.tlns.AtheneException;

/**
 * An indication that an artifact cannot be mapped.
 */
public class UnMappableTypeException extends AtheneException {

	public static final String copyrightStatement=
		"Licensed Materials - Property of Example Holdings\n\n5724-N72 5655-WBS\n\nCopyright Example Holdings 2009, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Holdings.";

	private static final long serialVersionUID = 7900361133381237416L;

	public UnMappableTypeException(String messageID, Object[] inserts, Throwable throwable) {
		super(messageID, inserts,throwable);
	}

	/**
	 * Form for failures found directly, with no underlying throwable to chain.
	 */
	public UnMappableTypeException(String messageID, Object[] inserts) {
		super(messageID, inserts);
	}

}
