package com.ibm.athene.query.exception;

import com.ibm.athene.tlns.AtheneException;

/**
 * Checked exception whose text is looked up by msgKey in the Athene message catalog and formatted
 * with the inserts by AtheneException.
 */
public class TranslationException extends AtheneException {

	private static final long serialVersionUID = 8637170326347002452L;
	public static final String copyrightStatement = "Licensed Materials - Property of Northwind\n\n5724-N72 5655-WBS\n\nCopyright Northwind Ltd. 2009, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Ltd.";


	/**
	 * @param msgKey is the key value identifying the message in the Athene
	 * properties file.
	 * @param inserts is the array of inserts into the message.  
	 * @param cause is the exception that triggered the condition.
	 */
	public TranslationException(String msgKey, Object[] inserts,
			Throwable cause) {
		// The cause is kept by AtheneException itself and returned from its getCause override.
		super(msgKey, inserts, cause);
	}
	
	/**
	 * @param msgKey is the key value identifying the message in the Athene
	 * properties file.
	 * @param inserts is the array of inserts into the message.
	 */
	public TranslationException(String msgKey, Object[] inserts) {
		super(msgKey,inserts);
	}

}
