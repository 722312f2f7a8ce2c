/*
 * Exception for a rejected locale, built from a message ID plus insert values that are handed
 * unchanged to AtheneRuntimeException, with or without a chained cause.
 */
package com.ibm.athene.exception;

import com.ibm.athene.tlns.AtheneRuntimeException;

/**
 * An indication that the locale (language) specified by the caller is invalid. 
 */
public class InvalidLocaleException extends AtheneRuntimeException {
	
	public static final String copyrightStatement=
		"Licensed Materials - Property of Example Holdings\n\n5724-N72 5655-WBS\n\nCopyright Example Holdings 2009, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Holdings.";

	private static final long serialVersionUID = -5055748456393847006L;

	/**
	 * Use this form when the locale failure came from another throwable, so that throwable stays
	 * chained as the cause.
	 */
	public InvalidLocaleException(String messageID, Object[] inserts, Throwable throwable) {
		super(messageID, inserts, throwable);
	}
	public InvalidLocaleException(String messageID, Object[] inserts) {
		super(messageID, inserts);
	}
}
