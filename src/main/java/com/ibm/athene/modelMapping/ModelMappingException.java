package com.ibm.athene.modelMapping;

/**
 * Simple exception class for RDF Athene model mapping.
 */

public class ModelMappingException extends Exception {
	/** Copyright Statement. */
	public static final String copyrightStatement =
			"Licensed Materials - Property of Acme" +
					"\n\n5724-N72 5655-WBS" +
					"\n\nCopyright Acme Ltd. 2013 All Rights Reserved." +
					"\n\nUS Government Users Restricted Rights - Use, duplication or" +
					"\ndisclosure restricted by GSA ADP Schedule Contract with" +
					"\nAcme Ltd.";

	/**
	 * A fixed serialVersionUID keeps serialized instances readable across compatible changes to
	 * this class. Change it only when the serialized form must break.
	 */
	private static final long serialVersionUID = 8995451339959007003L;

	/**
	 * Construct a new exception with a specified message and cause.
	 * @param msg Error message
	 * @param cause Exception/Error that caused this exception to be thrown
	 */
	public ModelMappingException(String msg, Throwable cause) {
		super(msg, cause);
	}

	/**
	 * Construct a new exception with a specified message.
	 * @param msg Error message
	 */
	public ModelMappingException(String msg) {
		super(msg);
	}
}
